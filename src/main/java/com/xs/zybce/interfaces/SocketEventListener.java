/*
 * Receives socket lifecycle events and incoming messages, either parsed as JSON or as raw bytes.
 */
package com.xs.zybce.interfaces;

import org.json.JSONObject;

public interface SocketEventListener {

	public void onOpen();

	public void onBinaryMessage(byte[] payload);

	public void onClose(int code, String reason);

	public void onTextMessage(JSONObject json);

	public void onRawTextMessage(byte[] payload);

}
