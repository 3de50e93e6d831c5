/*
 * Builds one deposit or withdrawal request as JSON and sends it over the trade connection. Session
 * values (token, message order, sid, uid, account id) come from the XApplication singleton, while
 * the form values come from AccessMoneyData.
 */
package control;

import android.content.Context;

import com.xs.zybce.R;
import com.xs.zybce.XApplication;
import com.xs.zybce.XConnection;
import com.xs.zybce.datas.AccessMoneyData;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.Operation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装入金的处理 入金包括 入金和出金
 *
 */
public class AccessMoneyControl {

	/**
	 * 入金
	 * 
	 * @param context 当前的界面
	 * @param accessMoneyProtocol 入金或出金的数据：类型、备注、帐户密码、金额、日期、银行帐户密码
	 */
	public void accessMoney(Context context, AccessMoneyData accessMoneyProtocol) {
		
		XApplication application = XApplication.getInstance();
		// Any exception, such as a JSONException from put, is swallowed, so a failed build sends
		// nothing and shows nothing.
		try {
			// The envelope carries event, token, msgOrder and encrypt; the payload goes under
			// "data" once it is built.
			JSONObject container = new JSONObject();
			container.put("event", Event.ACCESSMONEY);

			container.put("token", application.getToken());
			container.put("msgOrder", application.getEventOrder());
			container.put("encrypt", "1");
			JSONObject data = new JSONObject();
			
			data.put("sid", application.getSID());
			data.put("uid", application.getUID());
			data.put("action", Operation.Add);
			// The single money record sits in a one-element "children" array.
			JSONArray contents = new JSONArray();
			JSONObject moneyProtocol = new JSONObject();
			
			moneyProtocol.put("userId", application.getUID());
			moneyProtocol.put("amType", accessMoneyProtocol.getAmType());
			moneyProtocol.put("memo", accessMoneyProtocol.getMemo());
			moneyProtocol.put("accId", application.getCurrentACCID());
			moneyProtocol.put("pwd", accessMoneyProtocol.getPwd());
			moneyProtocol.put("amChange", accessMoneyProtocol.getAmChange());
			moneyProtocol.put("changeDate", accessMoneyProtocol.getChangeDate());
			moneyProtocol.put("bankPwd", accessMoneyProtocol.getBankPwd());
			contents.put(moneyProtocol);
			
			data.put("children", contents);
			
			container.put("data", data);
			
			XConnection connection = application.getTradeConnection();
			// Sends only when connected and not reconnecting; otherwise a toast is shown and the
			// request is dropped, not queued.
			if (connection.isConnecting()) {
				application.showToast(R.string.reconnecting);
			} else if (!connection.isConnectedToServer()) {
				application.showToast(R.string.network_unavailable);
			} else {
				application.showProgressDialog(context);
				connection.sendData(container);
			}
		} catch (Exception e) {
		}
	}
}
