/*
 * Handles the login screen and the staged sign-in that follows it. A tap on the button checks the
 * input and stores or clears the remembered account name. It then logs into the chosen login
 * server, whose gateway data supplies the URLs of the trade, quote, history and message
 * connections. After a trade login succeeds, the activity requests the item list and the
 * held-position list, and logs into the quote and message connections. Four flags record each
 * result. loginSuccess, called after every one of them, opens SlidingActivity and finishes only
 * once all four are true. On creation it also restores the saved account and starts an update
 * check.
 */
package com.xs.zybce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xs.zybce.interfaces.OnServerResponse;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.Operation;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity
	implements SocketEventListener{
	
	private final static String TAG = "LoginActivity";
	/**
	 * The four flags start false and are only ever set to true in this class. Each is set by its
	 * own server callback, and they are read together by loginSuccess.
	 */
	private boolean mIsGetItems = false;
	private boolean mIsConnectToQuote = false;
	private boolean mIsConnectToMsg = false;
	private boolean mIsGetChiCangList = false;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		final Button loginBtn = (Button)findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				XApplication app = XApplication.getInstance();
				EditText accountNameEdit = (EditText) findViewById(R.id.account_name);
				final String accountName = accountNameEdit.getText().toString();
				// Each empty-field case returns before any connection work. Dismissing the shared
				// progress dialog covers a dialog still showing from a previous attempt or from
				// the update check.
				if (accountName.length() <= 0) {
					app.showToast(getString(R.string.accountNameCantBeNull));
					accountNameEdit.requestFocus();
					app.dismissProgressDialog();
					return;
				}

				EditText accountPwdEdit = (EditText) findViewById(R.id.account_password);
				final String accountPwd = accountPwdEdit.getText().toString();
				if (accountPwd.length() <= 0) {
					app.showToast(getString(R.string.accountPasswordCantBeNull));
					accountPwdEdit.requestFocus();
					app.dismissProgressDialog();
					return;
				}
				
				if(!app.isNetworkConnected()){
					app.showToast(R.string.network_unavailable);
					return;
				}

				// The connection state is reset before the new login, so each attempt starts from
				// fresh connections.
				app.resetConnect();
				app.showProgressDialog(LoginActivity.this);
				app.setLoginData(accountName, accountPwd);
				
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(LoginActivity.this);
				SharedPreferences.Editor editor = preferences.edit();
				boolean isRemember = ((CheckBox) findViewById(R.id.remember_user_account))
						.isChecked();
				editor.putBoolean("pref_key_remmeber_account", isRemember);
				// When remember is unchecked, an empty string overwrites any previously saved
				// account name.
				editor.putString("user_account",
						isRemember ? accountName : "");
				editor.commit();

				RadioGroup type = (RadioGroup) findViewById(R.id.login_type);
				// The radio button picks between the test and the production server URL resources.
				String url = getString(type.getCheckedRadioButtonId() == R.id.test_server ? R.string.test_server
						: R.string.server);
				XConnection loginServer = app.getLoginConnection();
				loginServer.setUrl(url);

				app.loginToServer(loginServer, new OnServerResponse() {
					@Override
					public void onResult(int err, JSONObject data) {
						final XApplication app = XApplication.getInstance();
						if (err == 0) {
							// The trade, quote, history and message URLs must be set from the
							// gateway data before getItems logs into them.
							app.getTradeConnection().setUrl(
									app.getGetWayDataByKey("tradeproxy"));
							app.getQuoteConnection().setUrl(
									app.getGetWayDataByKey("new_quotedproxy"));
							app.getHisConnection().setUrl(
									app.getGetWayDataByKey("hisQuoted"));
							app.getMsgConnection().setUrl(
									app.getGetWayDataByKey("messageProxy"));
							getItems();
						} 
						else if(err == -1024){
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									app.showToast(R.string.connect_to_server_failed);
								}	
							});
						}
					}
				}, false);
			}
		});
		
		EditText pwdEdit = (EditText) findViewById(R.id.account_password);
		pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean ret = false;
				 // Only the Enter key's down event submits, so the matching up event does not
				 // trigger a second login.
				 if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
					 loginBtn.performClick();
					 ret = true;
				 }
				 return ret;
			}
		});
		
		EditText accountNameEdit = (EditText)findViewById(R.id.account_name);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		accountNameEdit.setText(preferences.getString("user_account", ""));
		
		((CheckBox)findViewById(R.id.remember_user_account)).setChecked(preferences.getBoolean("pref_key_remmeber_account",false));
		
		XApplication app = XApplication.getInstance();
		// This registration is paired with the removal in onDestroy.
		app.getLoginConnection().addSocketEventHandler(this);
		checkUpdate();
	}
	
	private void checkUpdate(){
		final XApplication app = XApplication.getInstance();
		// Without a network connection, the update check is skipped silently.
		if(app.isNetworkConnected()){
			app.showProgressDialog(this);
			//检测升级信息
			HttpRequestAsyn http = new HttpRequestAsyn(new OnServerResponse() {
				@Override
				public void onResult(int err, final JSONObject data) {
					app.dismissProgressDialog();
					try{
						if(err == 0){
							PackageManager manager = getPackageManager();
		    				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
		    				// 版本号不同时提示升级
		    				if(data.optString("ver").compareTo(info.versionName) != 0)
		    				{
		    					new AlertDialog.Builder(LoginActivity.this)
		    					.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.hint)
		    					.setMessage(R.string.is_update_to_new_version)
		    					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which) {
		    							Intent intent = new Intent();        
		    							intent.setAction(Intent.ACTION_VIEW);    
		    							Uri content_url = Uri.parse(data.optString("url")); 
		    							intent.setData(content_url);  
		    							startActivity(intent);
		    						}
		    					})
		    					.setNegativeButton(android.R.string.no, null)
		    					.show();
		    					return;
		    				}
						}else{
							app.showToast(R.string.update_error);
						}
					}catch(Exception ex){
						// Failures such as a missing package info are only logged.
						Log.e(TAG,"update: " + ex.toString());
					}
				}
			});
			http.execute(getString(R.string.update_server));
		}
	}
	
	private void getItems(){
		XApplication app = XApplication.getInstance();
		XConnection tradeConn = app.getTradeConnection();
		// The listener is registered before the trade login so no reply to the requests sent
		// afterwards is missed. It removes itself once both the item list and the position list
		// have arrived.
		tradeConn.addSocketEventHandler(new SocketEventListener(){
			@Override
			public void onOpen() {}

			@Override
			public void onClose(int code, String reason) {}

			@Override
			public void onTextMessage(JSONObject payload) {
				XApplication app = XApplication.getInstance();
				String eventId = payload.optString("event");
				//得到维护的品种列表
				if(Event.GetItemsR.compareTo(eventId) == 0){
					mIsGetItems = true;
					if(mIsGetChiCangList){
						app.getTradeConnection().removeSocketEventHandler(this);
					}
					loginSuccess();
				}
				//得到持仓订单列表
				if(Event.ChiCangR.compareTo(eventId) == 0){
					mIsGetChiCangList = true;
					if(mIsGetItems){
						app.getTradeConnection().removeSocketEventHandler(this);
					}
					loginSuccess();
				}
			}

			@Override
			public void onRawTextMessage(byte[] payload) {}

			@Override
			public void onBinaryMessage(byte[] payload) {}
		});
		
		// On success, the item and position requests and the quote and message logins are all
		// started at once. Their callbacks may arrive in any order, which is why each one calls
		// loginSuccess.
		app.loginToServer(tradeConn, new OnServerResponse(){
			@Override
			public void onResult(int err, JSONObject data) {
				if(err == 0){
					XApplication app = XApplication.getInstance();
					//取维护的品种列表
					app.sendGetItems();
					//取持仓订单列表
					getChiCangList();
					//连接行情服务器
					connectToQuote();
					//连接消息服务器
					connectToMsg();
				}else
					loginFailed();
			}
		});
	}
	
	private void getChiCangList(){
		XApplication app = XApplication.getInstance();
		XConnection tradeConn = app.getTradeConnection();
		try{
			JSONObject data = app.getBaseCMD(Event.ChiCang);
			// data holds a reference to eventData, so the "action" added after attaching it still
			// appears in the message that is sent.
			JSONObject eventData = app.getBaseEventData();
			data.put("data", eventData);
			eventData.put("action", Operation.Query);
			tradeConn.sendData(data);
		}catch(JSONException ex){
			Log.e(TAG,ex.toString());
		}
	}
	
	private void connectToQuote(){
		XApplication app = XApplication.getInstance();
		XConnection quoteConn = app.getQuoteConnection();
		app.loginToServer(quoteConn, new OnServerResponse(){
			@Override
			public void onResult(int err, JSONObject data) {
				if(err == 0){
					mIsConnectToQuote = true;
					loginSuccess();
				}else
					loginFailed();
			}
		});
	}
	
	private void connectToMsg(){
		XApplication app = XApplication.getInstance();
		XConnection msgConn = app.getMsgConnection();
		app.loginToServer(msgConn, new OnServerResponse(){
			@Override
			public void onResult(int err, JSONObject data) {
				if(err == 0){
					mIsConnectToMsg = true;
					loginSuccess();
				}else
					loginFailed();
			}
		});
	}
	
	/**
	 * The call that completes the last of the four results moves on. For example, if the quote
	 * login finishes first, the call returns false, and the later call that sets the final flag
	 * opens the main screen. It returns true only on that call.
	 */
	private boolean loginSuccess(){
		if(mIsConnectToQuote && mIsGetChiCangList &&
				mIsGetItems && mIsConnectToMsg){
			XApplication app = XApplication.getInstance();
			app.dismissProgressDialog();
			app.setLogout(false);
			app.isLoginTrade = true;
			app.startActivity(this, SlidingActivity.class);
			finish();
			return true;
		}
		return false;
	}
	
	/**
	 * The four flags are left as they are, so results already received still count toward a later
	 * attempt.
	 */
	private void loginFailed(){
		XApplication app = XApplication.getInstance();
		app.showToast(R.string.login_failed);
		app.dismissProgressDialog();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		XApplication app = XApplication.getInstance();
		app.getLoginConnection().removeSocketEventHandler(this);
	}
	
	@Override
	public void onTextMessage(JSONObject response) {
		XApplication app = XApplication.getInstance();
		try{
			// Only the presence of "retCode" is checked. A message without it is reported through
			// errorMsg, and nothing else is done with the response here.
			response.getString("retCode");
		}catch(JSONException ex){
			app.errorMsg(TAG,ex.toString());
		}
	}

	/**
	 * Open, close, raw-text and binary events from the login connection need no handling in this
	 * screen.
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
