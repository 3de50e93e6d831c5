/*
 * Dialog for changing either the login password or the account password over the trade connection.
 * The confirm button checks the three fields, sends a ChangePassword request and shows a progress
 * dialog. The reply is handled in onTextMessage, which is only registered between onStart and
 * onStop. A failed reply shows the server's message and keeps the dialog open, while a success
 * closes it.
 */
package com.xs.zybce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordDlg extends AlertDialog implements SocketEventListener {
	private static final String TAG = "ChangePasswordDlg";

	private EditText mOldPwd;
	private EditText mNewPwd;
	private EditText mNewPwdAg;

	/**
	 * Values sent as pwdType: 1 when the login radio button is checked, and 2 for any other
	 * choice.
	 */
	private static final int TypeLogin = 1;
	private static final int TypeAccount = 2;

	protected ChangePasswordDlg(Context context) {
		super(context);

		View view = LayoutInflater.from(context).inflate(R.layout.change_password, null);
		setTitle(R.string.change_password);

		RadioGroup rg = (RadioGroup)view.findViewById(R.id.type);
		// Switching password type empties all three fields. The fields are assigned further down,
		// but this only runs after construction, when they are set.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mOldPwd.setText("");
				mNewPwd.setText("");
				mNewPwdAg.setText("");
			}
		});

		Button button = (Button)view.findViewById(R.id.confirm);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = mOldPwd.getText().toString();
				// The old and new passwords must be non-empty. The confirmation only has to equal
				// the new password exactly, so an empty confirmation fails whenever the new
				// password is non-empty.
				if (str.length() <= 0) {
					Toast.makeText(getContext(), R.string.old_password_empty, Toast.LENGTH_SHORT).show();
					mOldPwd.requestFocus();
					return;
				}

				String oldPwd = str;
				str = mNewPwd.getText().toString();
				if (str.length() <= 0) {
					Toast.makeText(getContext(), R.string.new_password_empty, Toast.LENGTH_SHORT).show();
					mNewPwd.requestFocus();
					return;
				}

				String newPwd = str;
				str = mNewPwdAg.getText().toString();
				if (str.compareTo(newPwd) != 0) {
					Toast.makeText(getContext(), R.string.new_password_is_not_equal, Toast.LENGTH_SHORT).show();
					mNewPwdAg.requestFocus();
					return;
				}

				XApplication app = XApplication.getInstance();
				XConnection connection = app.getTradeConnection();
				// A connection that is reconnecting or not connected stops here, before anything
				// is sent or the progress dialog appears.
				if (connection.isConnecting()) {
					app.showToast(R.string.reconnecting);
					return;
				} else if (!connection.isConnectedToServer()) {
					app.showToast(R.string.network_unavailable);
					return;
				}

				// In the request, data carries action "1" and a one-element children array holding
				// pwdType, newPWD, oldPWD and the account id as userId.
				try {
					JSONObject msg = app.getBaseCMD(Event.ChangePassword);
					JSONObject data = app.getBaseEventData();
					msg.put("data", data);
					data.put("action", "1");
					JSONArray children = new JSONArray();
					data.put("children", children);
					JSONObject child = new JSONObject();
					children.put(child);
					RadioGroup rg = (RadioGroup)findViewById(R.id.type);
					child.put("pwdType", rg.getCheckedRadioButtonId() == R.id.login ? TypeLogin : TypeAccount);
					child.put("newPWD", newPwd);
					child.put("oldPWD", oldPwd);
					child.put("userId", app.getAccountID());

					connection.sendData(msg);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}

				// The progress dialog is closed in onTextMessage when the ChangePasswordR reply
				// arrives.
				app.showProgressDialog(getContext());
			}
		});

		button = (Button)view.findViewById(R.id.cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangePasswordDlg.this.dismiss();
			}
		});

		mOldPwd = (EditText)view.findViewById(R.id.old_password);
		mNewPwd = (EditText)view.findViewById(R.id.new_password);
		mNewPwdAg = (EditText)view.findViewById(R.id.new_password_confirm);

		setView(view);

		// The context must be an Activity, because it is cast to one to read the display width.
		// The view is given 90% of that width, for example 648 px on a 720 px display.
		WindowManager wm = ((Activity)context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		view.setMinimumWidth((int)(display.getWidth() * 0.9));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		XApplication app = XApplication.getInstance();
		// Registered only while the dialog is started, so a reply that arrives after onStop is not
		// seen here.
		app.getTradeConnection().addSocketEventHandler(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		XApplication app = XApplication.getInstance();
		app.getTradeConnection().removeSocketEventHandler(this);
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose(int code, String reason) {
	}

	@Override
	public void onTextMessage(JSONObject response) {
		try {
			// Other events are ignored. A missing event or retCode key throws, and the exception
			// only reaches the log.
			if (response.getString("event").compareTo(Event.ChangePasswordR) == 0) {
				XApplication app = XApplication.getInstance();
				app.dismissProgressDialog();

				// Any non-zero retCode shows the server's message and leaves the dialog open for
				// another try.
				int result = response.getInt("retCode");
				if (result != 0) {
					Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), R.string.change_password_success, Toast.LENGTH_SHORT).show();
					dismiss();
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
	}
}
