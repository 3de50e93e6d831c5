/*
 * A start screen with two buttons that pick the user mode (0 or 1 in XApplication.entryModule) and
 * then run a chained login. The login connection is used first. Its success sets the URLs of the
 * trade, quote, history and message connections from gateway data. The trade login then triggers
 * the items request, the ChiCang query, and the quote and message logins. Four boolean flags
 * record the replies, and loginSuccess, called after each one, opens MainFragmentActivity and
 * finishes this activity only when all four are set.
 */
package com.xs.zybce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xs.zybce.interfaces.OnServerResponse;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.Operation;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Each flag is set once by its own callback and is not cleared within this activity. Whichever
	 * callback sets the last one causes the switch to the main screen.
	 */
	private boolean mIsGetItems = false;
	private boolean mIsConnectToQuote = false;
	private boolean mIsConnectToMsg = false;
	private boolean mIsGetChiCangList = false;

	private Button xm_formal;
	private  Button xm_simulate;
	
	@Override  
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.xm_login_main_activity);
		XApplication.exit=false;//标记退出
		XApplication.getInstance().isLoginTrade=false; //标记trade连接
		initViews();
		initListeners();
	}
	
	private void initViews(){
		xm_simulate=(Button) findViewById(R.id.xm_simulate);
		xm_formal=(Button) findViewById(R.id.xm_formal);
	}
	
	private void initListeners(){
		xm_simulate.setOnClickListener(this);
		xm_formal.setOnClickListener(this);
	}	

	public Button getXm_formal(){
		return xm_formal;
	}

	public void setXm_formal(Button xm_formal){
		this.xm_formal = xm_formal;
	}

	public  Button getXm_simulate(){
		return xm_simulate;
	}

	public void setXm_simulate(Button xm_simulate){
		this.xm_simulate = xm_simulate;
	}

	@Override
	public synchronized void onClick(View v) {
		switch(v.getId()){
		case R.id.xm_simulate:
			XApplication.entryModule=0;//0为体验用户
			break;
		case R.id.xm_formal:
			XApplication.entryModule=1;//1为正式用户
			break;
		}
		
		XApplication.getInstance().getPayMessageDatas().clear();
		login();
	}
	
	private void login () {
    	XApplication app = XApplication.getInstance();

    	// Without a network, no connection is reset and no progress dialog is shown.
    	if(!app.isNetworkConnected()) {
			app.showToast(R.string.network_unavailable);
			return;
		}

       app.resetConnect();
       app.showProgressDialog(EntryActivity.this);
		
		String logincode;
		String pwd;
		// Mode 1 picks the real login code, the real token and the server string. Any other mode
		// picks the default code and token and test_server.
		if (XApplication.entryModule==1){
			logincode=XApplication.getInstance().getMarket_in_real();
		}
		else{
			logincode=XApplication.getInstance().getMarket_in();
		}
		
		if (XApplication.entryModule==1){
			pwd=XApplication.getInstance().getDefaultToken_real();
		}
		else{
			pwd=XApplication.getInstance().getDefaultToken();
		}
		app.setLoginData(logincode, pwd);
		String url;
		if (XApplication.entryModule==1){
			 url = getString(R.string.server);
		}else{
			 url = getString(R.string.test_server);
		}
		
		XConnection conn = app.getLoginConnection();
		conn.setUrl(url);

		
		app.loginToServer(conn, new OnServerResponse() {
			@Override
			public void onResult(final int result, JSONObject retObject) {
				XApplication app = XApplication.getInstance();

				if(result == 0) {
					// Each connection's URL is set from the gateway data here. This happens before
					// getItems logs into the trade connection, whose success callback then logs
					// into the quote and message connections.
					app.getTradeConnection().setUrl(app.getGetWayDataByKey("tradeproxy"));
					app.getQuoteConnection().setUrl(app.getGetWayDataByKey("new_quotedproxy"));
					app.getHisConnection().setUrl(app.getGetWayDataByKey("hisQuoted"));
					app.getMsgConnection().setUrl(app.getGetWayDataByKey("messageProxy"));
					getItems();
				} else if(result == -1024) {
					// The toast is posted through runOnUiThread, since this result may be
					// delivered off the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							XApplication app = XApplication.getInstance();
							app.showToast(R.string.connect_to_server_failed);
						}
					});
				}
			}
		}, false);
	}
	private void getItems() {
		XApplication app = XApplication.getInstance();
		XConnection conn = app.getTradeConnection();
		// The listener is registered before the trade login so it is already in place for the
		// GetItemsR and ChiCangR events. It removes itself only after both have been seen. For
		// example, GetItemsR arriving first sets mIsGetItems; ChiCangR then sets mIsGetChiCangList
		// and, finding mIsGetItems true, removes the listener.
		conn.addSocketEventHandler(new SocketEventListener() {
			
			@Override
			public void onTextMessage(JSONObject retData) {
				XApplication app = XApplication.getInstance();
				String command = retData.optString("event");
				if(Event.GetItemsR.compareTo(command) == 0) {
					mIsGetItems = true;
					if(mIsGetChiCangList) {
						app.getTradeConnection().removeSocketEventHandler(this);
					}
					loginSuccess();
				}
				if(Event.ChiCangR.compareTo(command) == 0) {
					mIsGetChiCangList = true;
					if(mIsGetItems) {
						app.getTradeConnection().removeSocketEventHandler(this);
					}
					loginSuccess();
				}
			}
			
			@Override
			public void onRawTextMessage(byte[] payload) {
			
			}
			
			@Override
			public void onOpen() {	
				
			}
			
			@Override
			public void onClose(int code, String reason) {
				
			}

			@Override
			public void onBinaryMessage(byte[] payload) {
				
			}
		});
		
		app.loginToServer(conn, new OnServerResponse() {
			
			@Override
			public void onResult(int result, JSONObject retData) {
				if(result == 0) {
					XApplication app = XApplication.getInstance();
					// The items request and the ChiCang query go out on the trade connection while
					// the quote and message logins run alongside, so their replies can arrive in
					// any order.
					app.sendGetItems();
					getChiCangList();
					connectToQuote();
					connectToMsg();
				} else {
					loginFailed();
				}
			}
		});
	}
	
	private boolean loginSuccess() {
		if(mIsConnectToQuote && mIsGetChiCangList && mIsGetItems && mIsConnectToMsg) {
			XApplication app = XApplication.getInstance();
			app.dismissProgressDialog();
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.setClass(this, MainFragmentActivity.class);
			startActivity(intent);
			finish();
			return true;
		}else{
			
		return false;
		}
	}
	
	private void loginFailed() {
	}
	
	private void getChiCangList() {
		XApplication app = XApplication.getInstance();
		XConnection conn = app.getTradeConnection();
			try {
				// The query is a ChiCang command whose data holds the base event data with action
				// Query. The listener added in getItems waits for the matching ChiCangR event.
				JSONObject msg = app.getBaseCMD(Event.ChiCang);
				JSONObject msgdata = app.getBaseEventData();
				msg.put("data", msgdata);
				msgdata.put("action", Operation.Query);
				conn.sendData(msg);
			} catch (JSONException e) {
			}
	}
	
	private void connectToQuote() {
		XApplication app = XApplication.getInstance();
		XConnection conn = app.getQuoteConnection();
		
		app.loginToServer(conn, new OnServerResponse() {
			
			@Override
			public void onResult(int result, JSONObject retData) {
				if(result == 0) {
					mIsConnectToQuote = true;
					loginSuccess();
				} else {
					loginFailed();
				}
			}
		});
	}
	
	private void connectToMsg() {
		XApplication app = XApplication.getInstance();
		XConnection conn = app.getMsgConnection();
			
		app.loginToServer(conn, new OnServerResponse() {
			
			@Override
			public void onResult(int result, JSONObject retData) {
				if(result == 0) {
					mIsConnectToMsg = true;
					loginSuccess();
				} else {
					loginFailed();
				}
			}
		});
	}
	
	@Override
	public void onBackPressed () {
		super.onBackPressed();
		// After the default back handling, the whole process is ended.
		System.exit(0);
	}

}
