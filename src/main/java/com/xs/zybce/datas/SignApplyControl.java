/*
 * Builds JSON requests to sign and unsign a pay account, query the signing state and pay ports,
 * and move money, then sends each one over a connection from XApplication. Each event wraps a data
 * object holding sid, uid and an action, plus a one-element children array where needed. Every
 * method ends with the same send step: a toast if the link is reconnecting or down, otherwise a
 * progress dialog and sendData. Replies are not read here. Exceptions are caught, and only sign
 * prints them, so a failed build sends nothing.
 */
package com.xs.zybce.datas;

import android.content.Context;

import com.xs.zybce.R;
import com.xs.zybce.XApplication;
import com.xs.zybce.XConnection;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.Operation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignApplyControl {
	/**
	 * The event and data envelopes come from XApplication helpers; the applyData fields are added
	 * to one child entry, and infoIDType is always sent as "1".
	 */
	public void sign(Context context, SignApplyData applyData) {
		XApplication app = XApplication.getInstance();
		try {
			JSONObject event = app.getSignBaseEvent(Event.APPLYSIGN);
			JSONObject data = app.getSignMessageData(
					app.getSID(), app.getUID());
			JSONObject children = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			children.put("payAccountName", applyData.getPayAccountName());
			children.put("infoIDCard", applyData.getInfoIDCard());
			children.put("monyPwd", applyData.getMonyPwd());
			children.put("payAccount", applyData.getPayAccount());
			children.put("bankPwd", applyData.getBankPwd());
			children.put("infoIDType", "1");
			// accId comes from the application's current account, not from applyData.
			children.put("accId", XApplication.getInstance().getCurrentACCID());
			children.put("payPortId", applyData.getPayPortId());
			jsonArray.put(children);
			data.put("children", jsonArray);
			event.put("data", data);
			XConnection connection = app.getTradeConnection();
			// isConnecting is checked first, so a reconnecting link shows the reconnecting toast
			// even when isConnectedToServer would also be false.
			if (connection.isConnecting()) {
				app.showToast(R.string.reconnecting);
			} else if (!connection.isConnectedToServer()) {					
				app.showToast(R.string.network_unavailable);
			} else {
				// The dialog is shown before sending, and nothing in this class dismisses it.
				app.showProgressDialog(context);
				connection.sendData(event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The envelope is built by hand here, with token, msgOrder and encrypt "0", and payPortId is
	 * sent as a string.
	 */
	public void unSign(Context context, String moneyPwd, String payPortId, String bankPwd) {
			XApplication app = XApplication.getInstance();
        	try {
				JSONObject event = new JSONObject();
        		event.put("event", Event.APPLYUNSIGN);
				event.put("token", app.getToken());
				event.put("msgOrder", app.getEventOrder());
				event.put("encrypt", "0");
				JSONObject data = new JSONObject();
				// The action is the literal "1" here, while the query methods use Operation.Query.
				data.put("action", "1");
				data.put("sid", app.getSID());
				data.put("uid", app.getUID());
				JSONArray childrens = new JSONArray();
				JSONObject children = new JSONObject(); 					
				children.put("monyPwd", moneyPwd);
				children.put("bankPwd", bankPwd);
				children.put("payPortId", payPortId);
				childrens.put(children);
				data.put("children", childrens);
				event.put("data", data);
				XConnection connection = app.getTradeConnection();
				if (connection.isConnecting()) {
					app.showToast(R.string.reconnecting);
				} else if (!connection.isConnectedToServer()) {					
					app.showToast(R.string.network_unavailable);
				} else {
					app.showProgressDialog(context);
					connection.sendData(event);
				}
			} catch (Exception e) {   
			}  
	}
	
	public void querySignd(Context context) {
		XApplication app = XApplication.getInstance();
		try {
			// Only the event envelope comes from getQuerySignd; data carries sid, uid and the
			// query action, with no children.
			JSONObject event = app.getQuerySignd(Event.QUERYSIGN);
			JSONObject data = new JSONObject();
			data.put("sid", app.getSID());
			data.put("uid", app.getUID());
			data.put("action", Operation.Query);
			event.put("data", data);
			XConnection connection = app.getTradeConnection();
			if (connection.isConnecting()) {
				app.showToast(R.string.reconnecting);
			} else if (!connection.isConnectedToServer()) {					
				app.showToast(R.string.network_unavailable);
			} else {
				app.showProgressDialog(context);
				connection.sendData(event);
			}
		} catch (Exception e) {			
		}
	}
	
	/**
	 * Sends a bare query with no children; its reply is not handled in this class.
	 */
	public void queryPayMessages(Context context) {
		XApplication app = XApplication.getInstance();
    	try {
			JSONObject event = new JSONObject();
			event.put("event", Event.QUERYPAYMESSAGE);
			event.put("token", app.getToken());
			event.put("encrypt", "0");
			event.put("msgOrder", app.getEventOrder());
			JSONObject data = new JSONObject();
			data.put("action", Operation.Query);
			data.put("uid", app.getUID());
			data.put("sid", app.getSID());
			event.put("data", data);
			XConnection connection = app.getTradeConnection();
			if (connection.isConnecting()) {
				app.showToast(R.string.reconnecting);
			} else if (!connection.isConnectedToServer()) {					
				app.showToast(R.string.network_unavailable);
			} else {
				app.showProgressDialog(context);
				connection.sendData(event);
			}
		} catch (Exception e) {   
		} 
	}
	
	public void accessMoney(Context context, AccessMoneyData accessMoneyData) {
		XApplication app = XApplication.getInstance();
	    try {
	    	JSONObject event = new JSONObject();
	    	event.put("event", Event.ACCESSMONEY);
	    	event.put("token", app.getToken());
	    	event.put("encrypt", "0");
	    	event.put("msgOrder", app.getEventOrder());
	    	JSONObject data = new JSONObject();
	    	data.put("sid", app.getSID());
	    	data.put("uid", app.getUID());
	    	data.put("action", "1");
	    	JSONObject children = new JSONObject();
	    	JSONArray childrens = new JSONArray();
	    	// userId repeats, inside the child entry, the uid already set in data.
	    	children.put("userId", app.getUID());
	    	children.put("amType", accessMoneyData.getAmType());
	    	children.put("memo", accessMoneyData.getMemo());
	    	children.put("accId", accessMoneyData.getAccId());
	    	children.put("pwd", accessMoneyData.getPwd());
	    	children.put("amChange", accessMoneyData.getAmChange());
	    	children.put("changeDate", accessMoneyData.getChangeDate());
	    	children.put("bankPwd", accessMoneyData.getBankPwd());
	    	childrens.put(children);
	    	data.put("children", childrens);
	    	event.put("data", data);
	    	// Unlike the other requests, this one goes over the login connection rather than the
	    	// trade connection.
	    	XConnection connection = app.getLoginConnection();
			if (connection.isConnecting()) {
				app.showToast(R.string.reconnecting);
			} else if (!connection.isConnectedToServer()) {					
				app.showToast(R.string.network_unavailable);
			} else {
				app.showProgressDialog(context);
				connection.sendData(event);
			}
	    } catch (Exception e) {
	    	
	    } 
	}
}
