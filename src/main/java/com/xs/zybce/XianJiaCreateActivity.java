/*
 * Builds and submits a limit order for one symbol. The side radio group drives fillPrices, which
 * asks XApplication.getLimitWithSymbol for a suggested limit, stop-loss and take-profit based on
 * the current ask or bid and writes them, in the symbol's decimals, into editable fields.
 * commitBill checks the fields and the trade connection and then sends an XianJiaCreate command;
 * onTextMessage waits for XianJiaCreateR and closes with RESULT_OK on success. The handler added
 * on the trade connection in onCreate is removed in onDestroy.
 */
package com.xs.zybce;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xs.zybce.common.Utils;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.MODLimitPrice;
import com.xs.zybce.stream.OrderType;
import com.xs.zybce.stream.ValidDateType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places a limit order for the "marketItem" extra. MarketCreateActivity starts it with request
 * 101 and closes as well when this screen returns RESULT_OK.
 */
public class XianJiaCreateActivity extends BaseActivity {
	private static final String TAG = "XianJiaCreateActivity";

	/**
	 * The symbol as passed in; quotes never refresh it, so suggested prices reflect the moment
	 * fillPrices ran.
	 */
	private JSONObject mData = null;
	private RadioGroup mBsCode;
	private EditText mLimitPrice;
	private EditText mTradeCount;
	private EditText mStopLose;
	private EditText mTakeProfit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xian_jia_create);

		try {
			mData = new JSONObject(getIntent().getStringExtra("marketItem"));
		} catch (JSONException e) {
			XApplication.getInstance().errorMsg(TAG, e.toString());
		}

		findViewById(R.id.back_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getString(R.string.xian_jia) + "-" + mData.optString("symbolName"));

		mLimitPrice = (EditText) findViewById(R.id.limit_price);
		mTradeCount = (EditText) findViewById(R.id.trade_count_quantity);
		mTradeCount.setText("" + PreferenceManager.getDefaultSharedPreferences(this)
				.getString("pref_key_create_count", "1"));
		mStopLose = (EditText) findViewById(R.id.stop_lose);
		mTakeProfit = (EditText) findViewById(R.id.take_profit);

		// A buy starts at the ask and a sell at the bid; each side change fills the prices again.
		mBsCode = (RadioGroup) findViewById(R.id.bs_code);
		mBsCode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				fillPrices();
			}
		});
		// Called directly once, because the listener fires only on a later change of side.
		fillPrices();

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitBill();
			}
		});

		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
	}

	private String getBsCode() {
		// Anything other than the buy button, no checked button included, counts as a sell.
		return mBsCode.getCheckedRadioButtonId() == R.id.buyin ? "b" : "s";
	}

	private void fillPrices() {
		String bsCode = getBsCode();
		int decimal = mData.optInt("decimal");
		MODLimitPrice limit = XApplication.getInstance().getLimitWithSymbol(mData,
				mData.optDouble(bsCode.compareTo("b") == 0 ? "ask" : "bid"), bsCode);
		// Overwrites any price the user typed, so switching sides discards those edits.
		mLimitPrice.setText(Utils.formatDouble(limit.limitPrice, decimal));
		mStopLose.setText(Utils.formatDouble(limit.stopLose, decimal));
		mTakeProfit.setText(Utils.formatDouble(limit.takeProfit, decimal));
		((TextView) findViewById(R.id.sl_str)).setText(limit.slStr);
		((TextView) findViewById(R.id.tp_str)).setText(limit.tpStr);
	}

	private void commitBill() {
		XApplication app = XApplication.getInstance();

		String price = mLimitPrice.getText().toString();
		// Only the limit price and the quantity are required; stop-loss and take-profit may stay
		// empty.
		if (price.length() <= 0) {
			app.showToast(String.format(getString(R.string.wt_input_error), getString(R.string.limit_price)));
			mLimitPrice.requestFocus();
			return;
		}

		String count = mTradeCount.getText().toString();
		if (count.length() <= 0) {
			app.showToast(getString(R.string.countCantBeNull));
			mTradeCount.requestFocus();
			return;
		}

		XConnection connection = app.getTradeConnection();
		// A reconnecting link and a link not yet marked connected to the server both block the
		// order, each with its own message.
		if (connection.isConnecting()) {
			app.showToast(R.string.reconnecting);
			return;
		} else if (!connection.isConnectedToServer()) {
			app.showToast(R.string.network_unavailable);
			return;
		}

		try {
			JSONObject jsonCMD = app.getBaseCMD(Event.XianJiaCreate);
			JSONObject data = app.getBaseEventData();
			jsonCMD.put("data", data);
			data.put("action", "1");

			JSONArray datas = new JSONArray();
			data.put("children", datas);

			JSONObject newData = new JSONObject();
			datas.put(newData);
			app.fillTradeItemInfo(newData, mData);
			newData.put("bsCode", getBsCode());
			newData.put("orderQuantity", Integer.parseInt(count));
			newData.put("orderPrice", Double.parseDouble(price));
			// An empty stop-loss or take-profit is sent as 0, which sets none.
			newData.put("priceStopLose", mStopLose.getText().length() > 0 ? Double.parseDouble(mStopLose.getText().toString()) : 0);
			newData.put("priceTakeProfit", mTakeProfit.getText().length() > 0 ? Double.parseDouble(mTakeProfit.getText().toString()) : 0);
			// Anything other than the one-day button is sent as persistent.
			RadioGroup validDate = (RadioGroup) findViewById(R.id.valid_date);
			newData.put("validDateType", validDate.getCheckedRadioButtonId() == R.id.one_day
					? ValidDateType.OneDay : ValidDateType.Persistent);
			newData.put("orderType", OrderType.LimitOrder);

			// The dialog stays up until onTextMessage sees a failed reply or the create reply.
			app.showProgressDialog(this);
			connection.sendData(jsonCMD);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onTextMessage(JSONObject data) {
		try {
			XApplication app = XApplication.getInstance();
			// Any failed reply on the trade connection ends the wait, even one this order did not
			// cause.
			if (data.getString("retCode").compareTo("0") != 0) {
				app.dismissProgressDialog();
				app.showToast(data.getString("message"));
			} else if (data.getString("event").compareTo(Event.XianJiaCreateR) == 0) {
				app.dismissProgressDialog();
				if (data.getJSONObject("data").getInt("bizRet") == 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					// On failure the screen stays open with the fields as entered, so the user can
					// submit again.
					app.showToast(getString(R.string.bill_commit_failed));
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
}
