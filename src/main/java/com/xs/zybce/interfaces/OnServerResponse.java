/*
 * Generic callback receiving a server reply's integer result code and JSON body.
 */
package com.xs.zybce.interfaces;

import org.json.JSONObject;

public interface OnServerResponse {
	public void onResult(int result, JSONObject data);
}
