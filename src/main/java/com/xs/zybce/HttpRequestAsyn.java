/*
 * doInBackground hands the fetch to XApplication.AsyncRequest on the task's worker thread;
 * onPostExecute, which AsyncTask runs on the UI thread, does the parsing and the callback.
 */
package com.xs.zybce;

import android.os.AsyncTask;
import android.util.Log;

import com.xs.zybce.interfaces.OnServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the URL with XApplication.AsyncRequest's request and passes the reply, parsed as JSON,
 * to the callback on the UI thread: 0 and the object, or -1 and null when there is no body or it
 * is not JSON.
 */
public class HttpRequestAsyn extends AsyncTask<String, Integer, String> {
	private static final String TAG = "HttpRequestAsyn";
	/**
	 * Set once in the constructor and called from onPostExecute.
	 */
	private OnServerResponse mCallback;

	public HttpRequestAsyn(OnServerResponse callback) {
		mCallback = callback;
	}

	@Override
	protected String doInBackground(String... urls) {
		// Only AsyncRequest's work is run here, on this task's thread; its listener is never called.
		return (String) new XApplication.AsyncRequest(urls[0], null).doInBackground();
	}

	@Override
	protected void onPostExecute(String result) {
		JSONObject json = null;
		// A null result skips parsing, so the callback gets -1; a parse error leaves json null and
		// gives the same -1.
		if (result != null) {
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
		mCallback.onResult(json != null ? 0 : -1, json);
	}
}
