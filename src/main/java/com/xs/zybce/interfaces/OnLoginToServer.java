/*
 * Callback delivering a login attempt's integer result code with its JSON data.
 */
package com.xs.zybce.interfaces;

import org.json.JSONObject;

public interface OnLoginToServer {
	public void onResult(int result, JSONObject data);
}
