/*
 * Wraps a WebSocketClient and passes its events to registered SocketEventListener handlers.
 * Callbacks from the socket's own thread are posted to the main looper through post, which drops
 * those of a socket that has since been replaced or closed, so handlers run only on the main
 * thread and only for the current socket. mIsConnecting is set from connect until open or close,
 * mIsOpen while the socket is open, and mIsConnectedToServer only through setConnectedToServer.
 * connect has to run before sendData.
 */
package com.xs.zybce;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.xs.zybce.common.Crypto;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import org.json.JSONObject;

/**
 * Websocket client of one server connection. Socket events are handed to the handlers on the
 * main thread, in the order they were added. With the flags set, a frame is AES then Base64 both
 * ways.
 */
public class XConnection {
	private static final String TAG = "XConnection";
	private static final String KEY = "YOUR_16_CHAR_KEY";

	/**
	 * Nonzero means each incoming frame is Base64-decoded and decrypted before parsing; zero
	 * passes it through unchanged.
	 */
	protected int mIsDecrypt;
	/**
	 * Token from the latest LoginSystemR reply, or null when that reply carries none.
	 */
	protected String mToken;
	protected List<SocketEventListener> mSocketEventHandlers = new ArrayList<SocketEventListener>();

	/**
	 * Nonzero means outgoing text is encrypted and then Base64-encoded without line breaks.
	 */
	private int mIsEncrypt;
	private String mUrl;
	private WebSocketClient mClient;
	private boolean mIsOpen, mIsConnecting, mIsConnectedToServer;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void setEncrpt(int encrypt) {
		mIsEncrypt = encrypt;
	}

	public void setDecrpt(int decrypt) {
		mIsDecrypt = decrypt;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * Opens the socket unless it is open or opening; onOpen, or onClose when it fails, follows.
	 */
	public void connect() {
		// A non-null client means a socket is open or opening; onClose and disconnect clear it so
		// a later call can connect again.
		if (mClient != null) {
			return;
		}
		mIsConnecting = true;
		mClient = new WebSocketClient(URI.create(mUrl)) {

			@Override
			public void onOpen(ServerHandshake handshake) {
				post(this, new Runnable() {
					public void run() {
						mIsConnecting = false;
						mIsOpen = true;
						for (SocketEventListener handler : getHandlers()) {
							handler.onOpen();
						}
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				post(this, new Runnable() {
					public void run() {
						onTextMessage(message);
					}
				});
			}

			@Override
			public void onClose(final int code, final String reason, boolean remote) {
				post(this, new Runnable() {
					public void run() {
						// Clearing mClient lets connect run again after the server or the network
						// drops the link.
						mClient = null;
						mIsOpen = false;
						mIsConnecting = false;
						mIsConnectedToServer = false;
						for (SocketEventListener handler : getHandlers()) {
							handler.onClose(code, reason);
						}
					}
				});
			}

			@Override
			public void onError(Exception e) {
				// Errors are only logged; the state flags change only in onOpen, onClose and
				// disconnect.
				Log.e(TAG, "onError: " + e.toString());
			}
		};
		mClient.connect();
	}

	/**
	 * Runs on the main thread what a socket reports, unless that socket was dropped since.
	 */
	private void post(final WebSocketClient client, final Runnable runnable) {
		mHandler.post(new Runnable() {
			public void run() {
				// After disconnect or a new connect, mClient no longer equals this client, so late
				// events from the old socket are discarded.
				if (client == mClient) {
					runnable.run();
				}
			}
		});
	}

	/**
	 * Closes the socket and drops every handler; the object can connect again.
	 */
	public void disconnect() {
		// Handlers are cleared before the close, so no onClose reaches them, and post also drops
		// that callback because mClient is null by then.
		mSocketEventHandlers.clear();
		if (mClient != null) {
			mClient.close();
			mClient = null;
		}
		mIsOpen = false;
		mIsConnecting = false;
		mIsConnectedToServer = false;
	}

	public boolean isConnected() {
		return mIsOpen;
	}

	public boolean isConnecting() {
		return mIsConnecting;
	}

	public boolean isConnectedToServer() {
		return mIsConnectedToServer;
	}

	public void setConnectedToServer(boolean connectedToServer) {
		mIsConnectedToServer = connectedToServer;
	}

	public void addSocketEventHandler(SocketEventListener handler) {
		mSocketEventHandlers.add(handler);
	}

	public void removeSocketEventHandler(SocketEventListener handler) {
		mSocketEventHandlers.remove(handler);
	}

	/**
	 * The handlers at the time of the call, so that one may remove itself, and one added meanwhile
	 * waits for the next event.
	 */
	private List<SocketEventListener> getHandlers() {
		return new ArrayList<SocketEventListener>(mSocketEventHandlers);
	}

	public void sendData(JSONObject data) {
		try {
			String text = data.toString();
			if (mIsEncrypt != 0) {
				text = Base64.encodeToString(new Crypto().encrypt(KEY, text), Base64.NO_WRAP);
			}
			// Any failure here, sending with no client included, is only logged and the caller is
			// not told.
			mClient.send(text);
		} catch (Exception e) {
			Log.e(TAG, "sendData: " + e.toString());
		}
	}

	/**
	 * Called through post on the main thread; a frame that fails to decrypt or parse is logged and
	 * reaches no handler.
	 */
	public void onTextMessage(String payload) {
		try {
			String text = payload;
			if (mIsDecrypt != 0) {
				text = new Crypto().decrypt(KEY, Base64.decode(payload, Base64.DEFAULT));
			}
			JSONObject response = new JSONObject(text);
			// The token is stored before handlers run, so a handler of the login reply can already
			// read it.
			if (response.optString("event").compareTo(Event.LoginSystemR) == 0) {
				mToken = response.getJSONObject("data").optString("token", null);
			}
			for (SocketEventListener handler : getHandlers()) {
				// A handler removed by an earlier one gets nothing more.
				if (mSocketEventHandlers.contains(handler)) {
					handler.onTextMessage(response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onTextMessage: " + e.toString());
		}
	}
}
