/*
 * Turns each text frame of a quote stream into the JSON reply shape that listeners receive. An
 * empty frame or a bare pair of quotes is dropped. When mIsDecrypt is nonzero, the frame is first
 * Base64-decoded and decrypted with Crypto. The plain text is split on commas into one
 * RealTimeMarket child with retCode "0" and passed to every registered SocketEventListener.
 */
package com.xs.zybce;

import android.util.Base64;
import android.util.Log;

import com.xs.zybce.common.Crypto;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotedConnection extends XConnection {

	public void onTextMessage(String payload) {

		if (payload.length() == 0 || payload.compareTo("\"\"") == 0) {
			return;
		}
		

		String receveMsg = payload;
		
		try {
			
			if (mIsDecrypt != 0) {
				byte[] encrypted = null;
				try {
					encrypted = Base64.decode(payload, Base64.DEFAULT);

					Crypto crypto = new Crypto();
					receveMsg = crypto.decrypt("YOUR_16_CHAR_KEY", encrypted);
				} catch (Exception e) {
					Log.e("Connection", "Connection: " + e.toString());
					return;
				}
			}
			
			// At least 12 fields are needed, so a shorter line is dropped. Index 0 is never read.
			String val[] = receveMsg.split(",");
			if (val.length < 12) {
				return;
			}
			
			JSONObject response = new JSONObject();	
			
			response.put("event", Event.RealTimeMarket);
			response.put("retCode", "0");
			
			JSONObject data = new JSONObject();	
			response.put("data", data);
			
			JSONArray children = new JSONArray();
			data.put("children", children);
			
			JSONObject item = new JSONObject();
			
			children.put(item);
			
			// Fields 1 to 11 map by position: time, exchange, symbol code, five prices, daily high
			// and low, then volume. Bid and ask volumes, change and amount are not in the frame
			// and are set to "0".
			item.put("lastTime", val[1]);
			item.put("exchange_name", val[2]);
			item.put("symbolCode", val[3]);
			
			item.put("priceCurrent", val[4]);
			item.put("priceOpen", val[5]);
			item.put("priceHighest", val[6]);
			item.put("priceLowest", val[7]);
			item.put("priceClose", val[8]);
			item.put("dailyHight", val[9]);
			item.put("dailyLow", val[10]);
			item.put("volume", val[11]);
			
			item.put("bidVolume", "0");
			item.put("askVolume", "0");
			item.put("upOrDown", "0");
			item.put("amount", "0");
			
			if (response.getString("retCode").compareTo("0") != 0) {
				Log.e("Connection", response.getString("event") + " error " + response.getString("message"));
			}
			
			if (response.getString("event").compareTo(Event.LoginSystemR) == 0) {
				mToken = response.getJSONObject("data").optString("token", null);
			}
			
			// Handlers run in registration order, one after another, on the thread that delivered
			// the frame.
			for (int i = 0; i < super.mSocketEventHandlers.size(); i++) {
				SocketEventListener handler = super.mSocketEventHandlers.get(i);
				handler.onTextMessage(response);
			}
		
		} catch (JSONException e) {

			Log.e("Connection", "Connection: " + e.toString());
		}
	}
}
