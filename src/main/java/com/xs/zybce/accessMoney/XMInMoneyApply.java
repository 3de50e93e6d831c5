/*
 * Runs the deposit application screen for the trade named in the "tradeName" extra. On open it
 * registers with the trade connection and sends a GetAccount query. That query's reply picks the
 * account for the matching market, stores its accId and passes the remaining margin to
 * balanceHandler for display. The submit button validates the amount and fund password, then hands
 * an AccessMoneyData with type "1" to AccessMoneyControl. onTextMessage handles the apply reply,
 * the account reply and the status callback, and a status of "3" queries the account again.
 */
package com.xs.zybce.accessMoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xs.zybce.R;
import com.xs.zybce.XApplication;
import com.xs.zybce.XConnection;
import com.xs.zybce.charts.Arith;
import com.xs.zybce.datas.AccessMoneyData;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.Operation;

import control.AccessMoneyControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入金申请
 */
public class XMInMoneyApply extends Activity implements View.OnClickListener,SocketEventListener{

	private Button xm_back;
	private TextView xm_title;
	private TextView wt_in_trade_name;
	/**
	 * Filled from the intent extra; a null or empty extra ends the activity in onCreate.
	 */
	private String tradeName = "";
	private TextView xm_account_money;
	private EditText xm_money;
	private EditText xm_money_password;//资金密码
	private EditText xm_bank_password;//取款密码
	private Button wt_in_money;//入金
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XApplication app = XApplication.getInstance();
		XConnection connection = app.getTradeConnection();
		// Registered before the extra is checked. finish() still leads to onDestroy, which removes
		// the handler.
		connection.addSocketEventHandler(this);
		setContentView(R.layout.xm_in_money_apply);
		Intent intent = getIntent();
		if (intent != null)
		{
			tradeName = intent.getStringExtra("tradeName");
			if (tradeName == null) {
				finish();
				return;
			}else if (tradeName.equals("")) {
				finish();
				return;
			}
		}
		// Views are found before the listeners use them and before accountApply, whose reply
		// writes to xm_account_money.
		initViews();
		initListeners();
		//即时查询资金
		accountApply();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XApplication app = XApplication.getInstance();
		XConnection connection = app.getTradeConnection();
		connection.removeSocketEventHandler(this);
	}


	private void initListeners() {
		xm_back.setOnClickListener(this);
		wt_in_money.setOnClickListener(this);
	}


	private void initViews() {
		xm_account_money = (TextView)this.findViewById(R.id.xm_account_money);
		xm_money = (EditText)this.findViewById(R.id.xm_money);
		xm_money_password = (EditText)this.findViewById(R.id.xm_money_password);
		xm_bank_password = (EditText)this.findViewById(R.id.xm_bank_password);
		wt_in_money = (Button)this.findViewById(R.id.wt_in_money);
		xm_title = (TextView)this.findViewById(R.id.xm_title);
		xm_title.setText(R.string.xm_in_money_title);
		wt_in_trade_name = (TextView)this.findViewById(R.id.wt_in_trade_name);
		wt_in_trade_name.setText(tradeName);

		xm_back = (Button)this.findViewById(R.id.xm_back);
		
	}
	// 实时查询资金
	private void accountApply()
	{
		XApplication app = XApplication.getInstance();
		XConnection connection = app.getTradeConnection();

		try
		{
			
			// This dialog is dismissed by the GetAccountR branch of onTextMessage.
			app.showProgressDialog(XMInMoneyApply.this);
			JSONObject request = app.getBaseCMD(Event.GetAccount);
			JSONObject data = app.getBaseEventData();				
			// request holds a reference to data, so the action put afterwards is sent with it.
			request.put("data", data);

			data.put("action", Operation.Query);
	
			connection.sendData(request);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Created while the activity object is constructed, before onCreate runs.
	 */
	realitmeMoneyHandler balanceHandler = new realitmeMoneyHandler();
	@Override
	public void onClick(View v) {//执行入金操作
		switch (v.getId()) {
		case R.id.xm_back:
			this.finish();
			break;
		case R.id.wt_in_money:
			// Disabled for two seconds on every click, even one that fails validation below; the
			// delayed runnable re-enables it.
			wt_in_money.setEnabled(false);//避免快速重复点击
	    	new Handler().postDelayed(new Runnable() {
	    		
	    		@Override
	    		public void run() {
	    			wt_in_money.setEnabled(true);
	    		}
	    	}, 2000);
	    	final XApplication app = XApplication.getInstance();
			if (xm_money.getText().toString().trim().equals("")) {
				app.showToast(R.string.in_money_is_none);
				break;
			}else if (xm_money.getText().toString().trim().indexOf(".") >-1 && (xm_money.getText().toString().trim().length()-xm_money.getText().toString().trim().indexOf(".")) >3) {
				app.showToast(R.string.in_money_too_long);
				break;
			}else if(xm_money != null && (xm_money.getText().toString().trim().equals("") || xm_money.getText().toString().trim().equals("0"))) {
				app.showToast(getString(R.string.wt_money_no_null));
				break;
			}else if (xm_money_password != null && (xm_money_password.getText().toString().trim().equals("")|| xm_money_password.getText().toString().trim().equals("0"))) {
				app.showToast(getString(R.string.wt_money_pwd_no_null));
				break;
			}
			
			XApplication.getInstance().showProgressDialog(this);
			AccessMoneyControl control = new AccessMoneyControl();
			AccessMoneyData moneyData = new AccessMoneyData();
			moneyData.setAmType("1");
			// Each value is trimmed as in the checks above, so the amount sent is the one that was
			// validated.
			moneyData.setAmChange(xm_money.getText().toString().trim());
			moneyData.setPwd(xm_money_password.getText().toString().trim());
			moneyData.setBankPwd(xm_bank_password.getText().toString().trim());
			moneyData.setChangeDate(XApplication.getInstance().getCurrentTime());
			control.accessMoney(this, moneyData);
			
				
			break;

		default:
			break;
		}
		
	}
	

	@Override
	public void onTextMessage(JSONObject payload) {
		final XApplication app = XApplication.getInstance();
		final String event = payload.optString("event");
		final String retCode = payload.optString("retCode");
		// Left null if the reply has no message; each branch then toasts an empty string.
		String message = null;
		try {
			message = payload.getString("message");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	
		if (event.equals(Event.ACCESSMONEYRES)) {//2036为入金申请
			if (isFinishing()) {
				return;
			}
			// On success this branch does nothing, so the dialog shown in onClick stays open here.
			if (!"0".equals(retCode)) {//入金申请失败
				app.dismissProgressDialog();
				app.showToast(message == null ? "" : message);
			}
			
		} else if (event.compareTo(Event.GetAccountR) == 0) {// 查询自己帐号的互转资金变化
			if(isFinishing())
			{
				return;
			}


			if (!"0".equals(retCode)) {
				app.dismissProgressDialog();
				app.showToast(message == null ? "" : message);	
			}else {

				JSONArray array = null;
				try {
					array = payload.getJSONObject("data").getJSONArray("children");
					for(int i = 0; i < array.length(); i++)
					{
						JSONObject item = array.getJSONObject(i);
					
						String tradeModel = item.optString("tradeModel");
						String tradeMarketId = item.optString("tradeMarketId");
						String tradeMarketName = item.optString("tradeMarketName");
					
						// Items without a tradeModel are skipped, as are items whose market id is
						// not "1" and whose name does not match the given market. The break below
						// stops at the first item that passes.
						if (tradeModel == null || tradeModel.equals("")) {
							continue;
						}

						if (!(tradeMarketId.equals("1")
								|| tradeMarketName.equals("中原大宗"))) {
							// 不是中原商品
							continue;
						}
						// A missing accId throws here, which skips the dismiss and clear below.
						app.setCurrentACCID(item.getInt("accId"));// 更新当前的AccId
					
						//大厅中原可提资金变化
						final String amWithdrawable = item.optString("amMarginRemain");
						// Posted through balanceHandler, created with this activity, so the label is
						// updated on the main looper rather than the socket callback thread.
						Message msg = balanceHandler.obtainMessage();
						msg.what = 0;		
						msg.obj = (amWithdrawable == null ? "0" : amWithdrawable);
						// An older balance still waiting is dropped for this one.
						balanceHandler.removeMessages(0);
						balanceHandler.sendMessage(msg);
				
						break;
					}
					// Runs even when no item matched. It clears the input fields after every
					// successful account query, including the one made on open and the one after
					// status "3".
					app.dismissProgressDialog();	
					clear();
				
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			

		} else if (Event.ACCESSMONEYCALLBACK.equals(event)) {// 申请状态查询
			if (isFinishing()) {
				return;
			}
			JSONObject data = payload.optJSONObject("data");
			// A successful reply without a data object shows the no-data toast and leaves the
			// progress dialog open; a failed one is shown below like any failed reply.
			if (data == null && "0".equals(retCode)) {
				app.showToast(R.string.wt_nu_data_message);
				return;
			}
			JSONArray childrens = data == null ? null : data.optJSONArray("children");
			if (!"0".equals(retCode)) {//接口查询失败
				app.dismissProgressDialog();
				app.showToast(message == null ? "" : message);
				return;
			}else if (childrens == null
					|| (childrens.length() == 0)) {// 接口查询成功，但数据为空
				app.showToast(R.string.wt_nu_data_message);
				return;
			} else {// 接口查询成功，数据不为空
				try {
					// Only the first child's status is read.
					JSONObject child = childrens.getJSONObject(0);
					String status = child.optString("status");// 审批状态
				
					// Status "1" or "2" only closes the dialog; a status not listed in these
					// branches leaves it open.
					if (status != null && (status.equals("1") || status.equals("2"))) {
						// 审核通过了，但还在等待后台处理
					app.dismissProgressDialog();
					
					} else if (status != null && status.equals("3")) {
						//重新查询资金
						app.dismissProgressDialog();
						// Swaps in a dialog with the re-query text, then calls accountApply after
						// 10 ms. That call shows the dialog again, and its reply dismisses it.
						app.showProgressDialog(this,getString(R.string.wt_apply_account_money));
						app.showToast(message == null ? "" : message);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if ("0".equals(retCode)) {
									accountApply();
								}else {
									return;
								}	
							}
						}, 10);
					} else if(status != null && (status.equals("4") || status.equals("5"))){//不通过
						app.dismissProgressDialog();
						if (status.equals("4")) {
							app.showToast(child.optString("rejectMemo"));
						} else {
							app.showToast(child.optString("rejectMemo"));
						}	
					}		
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		}
		
	}
	
	/**
	 * Empties the amount and both password fields.
	 */
	private void clear(){
		xm_money.setText("");
		xm_money_password.setText("");
		xm_bank_password.setText("");
	
	}
	/**
	 * Handles only what 0, rounding the balance string to two decimals with Arith.round and
	 * showing it in xm_account_money.
	 */
	class realitmeMoneyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				xm_account_money.setText(Arith.round((String)msg.obj, 2)+"");
				xm_account_money.postInvalidate();
				break;
			default:
				break;
			}
			// The sender keeps at most one balance queued, the newest, so nothing newer is dropped
			// here.
			this.removeMessages(msg.what);
			super.handleMessage(msg);
		}
	}

	/**
	 * The connection's open, close, raw-text and binary callbacks are not used by this screen.
	 */
	@Override
	public void onOpen() {
		
	}

	@Override
	public void onClose(int code, String reason) {
		
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
		
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
		
	}
}
