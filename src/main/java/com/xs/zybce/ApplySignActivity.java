/*
 * Collects the fields for a sign-up request that links a bank account to the trade account, and
 * sends it over the trade connection. onCreate registers the activity for socket events, binds
 * views and listeners, then fills the form. The form is prefilled either from a "signInfo" JSON
 * extra or from the first pay-port entry kept by the application. The chosen pay port is stored as
 * the tag of the bank label. The send button validates the inputs and passes a SignApplyData to
 * SignApplyControl. The APPLYSIGNRESPOND reply in onTextMessage reports the result and, on
 * success, closes the screen after a delay.
 */
package com.xs.zybce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xs.zybce.datas.QueryPayMessageData;
import com.xs.zybce.datas.SignApplyControl;
import com.xs.zybce.datas.SignApplyData;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请签约
 */
public class ApplySignActivity extends Activity implements View.OnClickListener,
		SocketEventListener {

	private TextView wt_bank_name_port;
	private Button xm_back;
	private TextView xm_title;

	private EditText wt_accountName;
	private EditText wt_bankCard;
	private EditText wt_infoCard;
	private EditText wt_moneyPWD;
	private EditText wt_bankPWD;
	private Button wt_send;

	/**
	 * Stays "" unless a signInfo extra supplies it; it is used only to pick the matching pay-port
	 * entry in initDatas.
	 */
	private String payPortId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_sign_activity);

		XApplication.getInstance().getTradeConnection()
				.addSocketEventHandler(this);

		initViews();
		initListeners();
		initDatas();
	}

	private void initDatas() {
		xm_title.setText(R.string.wt_apply_sign);

		XApplication app = XApplication.getInstance();
		Intent intent = getIntent();

		if (intent != null) {
			// With a signInfo extra the form is prefilled from it; without one, setDatas selects
			// the first pay port and the text fields start empty.
			if (intent.getStringExtra("signInfo") != null) {
				try {
					JSONObject signInfo = new JSONObject(intent
							.getStringExtra("signInfo"));
					wt_accountName.setText(signInfo
							.getString("payAccountName"));
					wt_bankCard.setText(signInfo.getString("payAccount"));
					wt_infoCard.setText(signInfo.getString("infoIDCard"));

					// If parsing fails before this line, payPortId keeps its previous value and
					// normally matches no entry, leaving the bank label and its tag unset.
					payPortId = signInfo.getString("payPortId");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				ArrayList<QueryPayMessageData> payMessageData = app
						.getPayMessageDatas();
				if (!payMessageData.isEmpty()) {
					// Compares the string form of each entry's numeric payPortId; there is no
					// break, so the last matching entry wins.
					for (int i = 0; i < payMessageData.size(); i++) {
						if (payPortId != null
								&& payPortId.equals(String
										.valueOf(payMessageData.get(i)
												.getPayPortId()))) {
							wt_bank_name_port.setText(payMessageData.get(i)
									.getPayPortPipesName()
									+ "-"
									+ payMessageData.get(i).getPayPortName());
							// The tag carries the selected QueryPayMessageData; the send handler
							// reads it back and refuses to send when it is null.
							wt_bank_name_port.setTag(payMessageData.get(i));
						}
					}
				}
			} else {
				setDatas();
			}
		}
	}

	private void setDatas() {
		xm_title.setText(R.string.wt_apply_sign);

		XApplication app = XApplication.getInstance();
		ArrayList<QueryPayMessageData> payMessageData = app
				.getPayMessageDatas();
		// With an empty pay-port list nothing is selected and the tag stays null, so sending is
		// later rejected with the pay-message toast.
		if (!payMessageData.isEmpty()) {
			wt_bank_name_port.setText(
					payMessageData.get(0).getPayPortPipesName() + "-"
							+ payMessageData.get(0).getPayPortName());
			wt_bank_name_port.setTag(payMessageData.get(0));
		}
	}

	private void initViews() {
		wt_bank_name_port = (TextView) findViewById(R.id.wt_bank_name_port);
		xm_back = (Button) findViewById(R.id.xm_back);
		xm_title = (TextView) findViewById(R.id.xm_title);

		wt_accountName = (EditText) findViewById(R.id.wt_accountName);
		wt_bankCard = (EditText) findViewById(R.id.wt_bankCard);
		wt_infoCard = (EditText) findViewById(R.id.wt_infoCard);
		wt_moneyPWD = (EditText) findViewById(R.id.wt_moneyPWD);
		wt_bankPWD = (EditText) findViewById(R.id.wt_bankPWD);
		wt_send = (Button) findViewById(R.id.wt_send);
	}

	private void initListeners() {
		xm_back.setOnClickListener(this);
		wt_send.setOnClickListener(this);
		wt_bank_name_port.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wt_bank_name_port:
			// Labels are rebuilt from the application's pay-port list on every click, in the form
			// "pipesName-portName", so the dialog's indexes line up with that list.
			String[] bankNames = new String[XApplication.getInstance()
					.getPayMessageDatas().size()];
			for (int i = 0; i < XApplication.getInstance()
					.getPayMessageDatas().size(); i++) {
				bankNames[i] = XApplication.getInstance()
						.getPayMessageDatas().get(i).getPayPortPipesName()
						+ "-"
						+ XApplication.getInstance().getPayMessageDatas()
								.get(i).getPayPortName();
			}
			if (bankNames.length == 0) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.wt_bank_names);
			// The first entry is always preselected, whatever port is currently chosen.
			builder.setSingleChoiceItems(bankNames, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							wt_bank_name_port.setText(XApplication
									.getInstance().getPayMessageDatas()
									.get(which).getPayPortPipesName()
									+ "-"
									+ XApplication.getInstance()
											.getPayMessageDatas()
											.get(which).getPayPortName());
							wt_bank_name_port.setTag(XApplication.getInstance()
									.getPayMessageDatas().get(which));
							dialog.dismiss();
						}
					});
			builder.create();
			if (!isFinishing()) {
				builder.show();
			}
			break;
		case R.id.wt_send:
			// Fields are checked in a fixed order (account name, ID card, money password, bank
			// card); the first empty one shows a toast and stops. The bank password is not among
			// the required fields.
			if (wt_accountName.getText().toString().trim().equals("")) {
				Toast.makeText(
						ApplySignActivity.this,
						String.format(
								getString(R.string.wt_input_error),
								getString(R.string.wt_account_name)),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (wt_infoCard.getText().toString().trim().equals("")) {
				Toast.makeText(
						ApplySignActivity.this,
						String.format(getString(R.string.wt_input_error),
								getString(R.string.wt_info_card)),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (wt_moneyPWD.getText().toString().trim().equals("")) {
				Toast.makeText(
						ApplySignActivity.this,
						String.format(getString(R.string.wt_input_error),
								getString(R.string.wt_money_pwd)),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (wt_bankCard.getText().toString().trim().equals("")) {
				Toast.makeText(
						ApplySignActivity.this,
						String.format(getString(R.string.wt_input_error),
								getString(R.string.wt_bank_card)),
						Toast.LENGTH_LONG).show();
				return;
			}
			QueryPayMessageData payMessageData = (QueryPayMessageData) wt_bank_name_port
					.getTag();
			if (payMessageData == null) {
				XApplication.getInstance().showToast(R.string.wt_pay_message_error);
				return;
			}
			// Every text value is trimmed before it goes into the request, and the pay-port id is
			// converted to its string form.
			SignApplyControl applyControl = new SignApplyControl();
			SignApplyData applyData = new SignApplyData();
			applyData.setBankPwd(wt_bankPWD.getText().toString().trim());
			applyData.setInfoIDCard(wt_infoCard.getText().toString().trim());
			applyData.setMonyPwd(wt_moneyPWD.getText().toString().trim());
			applyData.setPayAccount(wt_bankCard.getText().toString().trim());
			applyData.setPayAccountName(wt_accountName.getText().toString()
					.trim());
			applyData.setPayPortId(String.valueOf(payMessageData.getPayPortId()));
			applyControl.sign(this, applyData);
			break;
		case R.id.xm_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose(int code, String message) {
	}

	@Override
	public void onTextMessage(JSONObject payload) {
		// Replies that arrive after the activity has started finishing are ignored.
		if (isFinishing()) {
			return;
		}

		// Messages without an event field are dropped before any handling.
		String eventCode = payload.optString("event");
		if (eventCode == null || "".equals(eventCode)) {
			return;
		}

		final XApplication app = XApplication.getInstance();
		if (Event.APPLYSIGNRESPOND.equals(eventCode)) {
			String status = payload.optString("retCode");
			String msg = null;
			try {
				msg = payload.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (status == null) {
				return;
			}
			// On failure the progress dialog is closed and the server's message is shown, or an
			// empty toast if the reply had none.
			if (!"0".equals(status)) {
				app.dismissProgressDialog();
				if (msg == null) {
					msg = "";
				}
				app.showToast(msg);
			} else {
				app.showToast(R.string.wt_hold);
				// On success a toast is shown first; after 3000 ms the progress dialog is
				// dismissed and the activity finishes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						app.dismissProgressDialog();
						finish();
					}
				}, 3000);
			}
		} else if (Event.PUSH_PAYPORT_INFO.equals(eventCode)) {
			
		} else if (Event.PUSH_BANK_IN_URL.equals(eventCode)) {
			
		}
	}

	@Override
	public void onBinaryMessage(byte[] data) {
	}

	@Override
	public void onRawTextMessage(byte[] data) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no socket events reach this activity after
		// it is destroyed.
		XApplication.getInstance().getTradeConnection()
				.removeSocketEventHandler(this);
	}
}
