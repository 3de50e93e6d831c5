/*
 * Runs the login screen: it checks that the account name and password are filled in, then logs in
 * to a login server whose address depends on entryModule. On success it saves the remember-account
 * choice and points the trade, quote, history and message connections at gateway addresses.
 * getItems then logs in to trade, and after that requests items and the position list while
 * logging in to quote and message. Four flags record those steps, and loginSuccess opens
 * SlidingActivity once every flag is set. Each time the view is created it also checks for a newer
 * app version and registers on the login connection; onDestroy unregisters it.
 */
package com.xs.zybce.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xs.zybce.BaseFragment;
import com.xs.zybce.HttpRequestAsyn;
import com.xs.zybce.MainFragmentActivity;
import com.xs.zybce.R;
import com.xs.zybce.SlidingActivity;
import com.xs.zybce.XApplication;
import com.xs.zybce.XConnection;
import com.xs.zybce.interfaces.OnServerResponse;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.Operation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a SocketEventListener on the login connection as well as the fragment for the login
 * layout.
 */
public class LoginFragment extends BaseFragment implements
		SocketEventListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept in a field because the click and server callbacks later look
		// up widgets through LoginFragment.this.view.
		view = inflater.inflate(R.layout.activity_login, container, false);
		final Button loginBtn = (Button) view.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				XApplication app = XApplication.getInstance();
				EditText accountNameEdit = (EditText) LoginFragment.this.view
						.findViewById(R.id.account_name);
				String accountName = accountNameEdit.getText().toString();
				// An empty name only shows a toast and moves focus to the field, so no request is
				// made; a blank password at the next check is handled the same way.
				if (accountName.length() <= 0) {
					app.showToast(LoginFragment.this
							.getString(R.string.accountNameCantBeNull));
					accountNameEdit.requestFocus();
					app.dismissProgressDialog();
				} else {
					EditText accountPwdEdit = (EditText) LoginFragment.this.view
							.findViewById(R.id.account_password);
					String accountPwd = accountPwdEdit.getText().toString();
					if (accountPwd.length() <= 0) {
						app.showToast(LoginFragment.this
								.getString(R.string.accountPasswordCantBeNull));
						accountPwdEdit.requestFocus();
						app.dismissProgressDialog();
					} else { // login to server
						// Without a network only a toast appears; the progress dialog has not been
						// shown yet on this path.
						if (!app.isNetworkConnected()) {
							app.showToast(R.string.network_unavailable);
						} else {
							// resetConnect runs before the progress dialog is shown and before
							// setLoginData stores the new credentials.
							app.resetConnect();
							app.showProgressDialog(getActivity());
							app.setLoginData(accountName, accountPwd);
							RadioGroup rg = (RadioGroup) LoginFragment.this.view.findViewById(R.id.login_type);
							// The login type selector is hidden once a login starts, and nothing
							// in this class shows it again.
							rg.setVisibility(View.INVISIBLE);
							// entryModule 1 picks the server resource; any other value, 0 for
							// example, picks test_server.
							String s = XApplication.entryModule == 1?getString(R.string.server):getString(R.string.test_server);
							XConnection loginServer = app.getLoginConnection();
							loginServer.setUrl(s);
							app.loginToServer(loginServer,
									new OnServerResponse() {

										@Override
										public void onResult(int err, JSONObject data) {
											final XApplication app = XApplication
													.getInstance();
											// The remember flag is always saved, but the account
											// name only when the box is checked; otherwise a blank
											// name is stored, so the field starts empty next time.
											// commit writes synchronously.
											if (err == 0) { // login okay.
												SharedPreferences prefs = PreferenceManager
														.getDefaultSharedPreferences(getActivity());
												SharedPreferences.Editor editor = prefs
														.edit();
												boolean isRemember = ((CheckBox) LoginFragment.this.view
														.findViewById(R.id.remember_user_account))
														.isChecked();
												editor.putBoolean(
														"pref_key_remmeber_account",
														isRemember);
												EditText accountNameEdit = (EditText) LoginFragment.this.view
														.findViewById(R.id.account_name);
												String s = accountNameEdit.getText().toString();
												editor.putString("user_account", (!isRemember)?"":s);
												editor.commit();
												// All four connection URLs come from the gateway
												// data returned by this login; getItems uses the
												// trade URL next and the quote and message URLs once
												// trade login succeeds.
												app.getTradeConnection().setUrl(app.getGetWayDataByKey("tradeproxy"));
												app.getQuoteConnection().setUrl(app.getGetWayDataByKey("new_quotedproxy"));
												app.getHisConnection().setUrl(app.getGetWayDataByKey("hisQuoted"));
												app.getMsgConnection().setUrl(app.getGetWayDataByKey("messageProxy"));
												getItems();
											} else if (err == -1024) { // could not reach the server
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														app.showToast(R.string.connect_to_server_failed);
													}
												});
												Intent intent = new Intent();
												intent.setClass(getActivity(), SlidingActivity.class);
												getActivity().startActivityForResult(intent, 1024);
												getActivity().overridePendingTransition(R.anim.activity_start, 0);
											}
										}
									}, false);
						}
					}
				}
			}
		});
		EditText pwdEdit = (EditText) view.findViewById(R.id.account_password);
		pwdEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView,
							int actionId, KeyEvent event) {
						boolean handled = false;
						// Only IME_NULL with a key-down event, the Enter key, triggers the login
						// button; the actionId test comes first, so event is read only in that
						// case. Other editor actions are not consumed.
						if (actionId == EditorInfo.IME_NULL
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							loginBtn.performClick();
							handled = true;
						}
						return handled;
					}
				});
		EditText accountNameEdit = (EditText) view
				.findViewById(R.id.account_name);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Prefills the name and checkbox from the values saved after the last successful login;
		// the defaults are a blank name and unchecked.
		accountNameEdit.setText(prefs.getString("user_account", ""));
		((CheckBox) view.findViewById(R.id.remember_user_account))
				.setChecked(prefs.getBoolean("pref_key_remmeber_account", false));
		XApplication app = XApplication.getInstance();
		// Registration happens on every onCreateView and is undone in onDestroy.
		app.getLoginConnection().addSocketEventHandler(this);
		checkUpdate();
		return view;
	}

	/**
	 * Fetches update_server with HttpRequestAsyn. With err 0 it compares the returned "ver" with
	 * the installed versionName, and any difference prompts the user; OK opens the returned "url"
	 * with ACTION_VIEW. Any other err shows update_error. Exceptions such as a failed package
	 * lookup are only logged.
	 */
	private void checkUpdate() {
		final XApplication app = XApplication.getInstance();
		if (!app.isNetworkConnected()) {
			return;
		}
		app.showProgressDialog(getActivity());
		new HttpRequestAsyn(new OnServerResponse() {

			@Override
			public void onResult(int err, final JSONObject data) {
				// The dialog shown before the request is dismissed before branching, so both the
				// success and error outcomes close it.
				app.dismissProgressDialog();
				try {
					if (err == 0) {
						PackageInfo pi = getActivity().getPackageManager()
								.getPackageInfo(
										getActivity().getPackageName(), 0);
						// This is plain string inequality, not a version ordering: "1.2" against
						// "1.2.0" differs and prompts, and so does an older server version.
						if (data.optString("ver").compareTo(pi.versionName) != 0) {
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(R.string.hint)
									.setMessage(R.string.is_update_to_new_version)
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent();
													intent.setAction(Intent.ACTION_VIEW);
													Uri content_url = Uri
															.parse(data.optString("url"));
													intent.setData(content_url);
													startActivity(intent);
												}
											}).setNegativeButton(android.R.string.no, null)
									.show();
						}
					} else {
						app.showToast(R.string.update_error);
					}
				}
				catch(Exception e) {
					Log.e(LoginFragment.class.getSimpleName(), "update: " + e.toString());
				}
			}
		}).execute(getString(R.string.update_server));
	}

	/**
	 * loginSuccess proceeds only when all four flags are true. getItems sets them back to false
	 * for each login.
	 */
	private boolean mIsGetItems = false;
	private boolean mIsConnectToQuote = false;
	private boolean mIsConnectToMsg = false;
	private boolean mIsGetChiCangList = false;

	private void getItems() {
		// All four flags are cleared for each attempt, so a step finished in an earlier attempt
		// cannot count toward this one.
		mIsGetItems = mIsConnectToQuote = mIsConnectToMsg = mIsGetChiCangList = false;
		XApplication app = XApplication.getInstance();
		XConnection tradeConn = app.getTradeConnection();
		// A new listener is added on each call. It removes itself when the second of the GetItemsR
		// and ChiCangR events arrives, whichever order they come in, and each event also sets its
		// flag and calls loginSuccess.
		tradeConn.addSocketEventHandler(new SocketEventListener() {

			@Override
			public void onOpen() {

			}

			@Override
			public void onTextMessage(JSONObject payload) {
				XApplication app = XApplication.getInstance();
				String eventId = payload.optString("event");
				if (Event.GetItemsR.compareTo(eventId) == 0) {
					// get items data.
					mIsGetItems = true;
					if (mIsGetChiCangList)
						app.getTradeConnection().removeSocketEventHandler(this);
					loginSuccess();
				}
				if (Event.ChiCangR.compareTo(eventId) == 0) {
					// get chi cang list.
					mIsGetChiCangList = true;
					if (mIsGetItems)
						app.getTradeConnection().removeSocketEventHandler(this);
					loginSuccess();
				}
			}

			@Override
			public void onRawTextMessage(byte[] payload) {

			}

			@Override
			public void onClose(int code, String reason) {

			}

			@Override
			public void onBinaryMessage(byte[] payload) {

			}
		});
		app.loginToServer(tradeConn, new OnServerResponse() {

			@Override
			public void onResult(int err, JSONObject data) {
				// The items request and position query go out only after trade login succeeds;
				// their replies arrive through the listener added above. Quote and message logins
				// run at the same time and finish in any order.
				if (err == 0) { // Now, request items and log in to quote and message servers.
					XApplication app = XApplication.getInstance();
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

	/**
	 * Builds the ChiCang command with a "data" object whose "action" is Query. Setting action
	 * after the object is put still counts, because org.json stores the object reference, not a
	 * copy. A JSONException is only logged, and then no query is sent.
	 */
	private void getChiCangList() {
		XApplication app = XApplication.getInstance();
		XConnection tradeConn = app.getTradeConnection();
		try {
			JSONObject data = app.getBaseCMD(Event.ChiCang);
			JSONObject eventData = app.getBaseEventData();
			data.put("data", eventData);
			eventData.put("action", Operation.Query);
			tradeConn.sendData(data);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	private void connectToQuote() {
		XApplication app = XApplication.getInstance();
		XConnection quoteConn = app.getQuoteConnection();
		// Success sets the quote flag and calls loginSuccess; failure only dismisses the dialog,
		// and the other steps keep running.
		app.loginToServer(quoteConn, new OnServerResponse() {
			@Override
			public void onResult(int err, JSONObject data) {
				if (err == 0) {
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
		XConnection msgConn = app.getMsgConnection();
		app.loginToServer(msgConn, new OnServerResponse() {
			@Override
			public void onResult(int err, JSONObject data) {
				if (err == 0) {
					mIsConnectToMsg = true;
					loginSuccess();
				} else {
					loginFailed();
				}
			}
		});
	}

	/**
	 * Called after each of the four steps. It returns false until all flags are true, so order
	 * does not matter: with quote finishing last, the first three calls return false and the
	 * fourth opens SlidingActivity. The host activity is cast to MainFragmentActivity, so the
	 * fragment must live in that activity.
	 */
	private boolean loginSuccess() {
		boolean isSuccess = false;
		if (mIsConnectToQuote && mIsGetChiCangList && mIsGetItems && mIsConnectToMsg) {
			isSuccess = true;
			XApplication app = XApplication.getInstance();
			app.isLoginTrade = true;
			app.dismissProgressDialog();
			app.setLogout(false);
			XApplication.exit = false;
			Intent intent = new Intent();
			intent.setClass(getActivity(), SlidingActivity.class);
			getActivity().startActivityForResult(intent, 1024);
			getActivity().overridePendingTransition(R.anim.activity_start, 0);
			app.setMainFragmentActivity((MainFragmentActivity) getActivity());
		}
		return isSuccess;
	}

	/**
	 * Only the progress dialog is dismissed; the flags and listeners stay as they are, and the
	 * user retries with the button.
	 */
	private void loginFailed() {
		final XApplication app = XApplication.getInstance();
		app.dismissProgressDialog();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		XApplication app = XApplication.getInstance();
		app.getLoginConnection().removeSocketEventHandler(this);
	}

	@Override
	public void onOpen() {

	}

	@Override
	public void onTextMessage(JSONObject response) {
		XApplication app = XApplication.getInstance();
		try {
			response.getString("retCode");
		} catch (JSONException e) {
			app.errorMsg(TAG, e.toString());
		}
	}

	@Override
	public void onRawTextMessage(byte[] payload) {

	}

	@Override
	public void onBinaryMessage(byte[] payload) {

	}

	@Override
	public void onClose(int code, String reason) {

	}

	/**
	 * Log tag used by getChiCangList and onTextMessage.
	 */
	private static final String TAG = "LoginFragment";

	private View view;
}
