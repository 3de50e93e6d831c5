/*
 * Shows one held position, lets the user set a quantity and a point offset, and sends a
 * market-close order on the trade connection. updateCloseInfo derives the close price from mData
 * and runs again on each real-time quote for the same symbolCode, so the order carries the price
 * last shown. A submit goes through commitClose, which may ask for confirmation, and then
 * commitCloseImpl, which checks input and connection state before it builds the command. The
 * MarketCloseR reply shows the result. Handlers registered on both connections in onCreate are
 * removed in onDestroy, so a finished screen stops getting events.
 */
package com.xs.zybce;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xs.zybce.common.Utils;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.OrderType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Closes a held position at market. The position row comes in the "marketClose" extra; it is
 * closed at the bid when bought and at the ask when sold, and that price follows the quotes.
 */
public class MarketPriceCloseActivity extends BaseActivity {
	private static final String TAG = "MarketPriceCloseActivity";

	/**
	 * The position row; quotes overwrite its ask and bid in place, and every other field stays as
	 * the extra delivered it.
	 */
	private JSONObject mData = null;
	private EditText mTradeCount;
	private EditText mDiffOffset;
	/**
	 * Price the close order is sent with: the bid for a bought position and the ask for a sold
	 * one, as last set by updateCloseInfo.
	 */
	private double mClosePrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_close);

		try {
			mData = new JSONObject(getIntent().getStringExtra("marketClose"));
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
		titleText.setText(getString(R.string.label_close) + "-" + mData.optString("symbolName").trim());

		TextView count = (TextView) findViewById(R.id.count);
		count.setText(getString(R.string.count) + getString(isBuyin() ? R.string.buyin : R.string.sellout)
				+ mData.optInt("quantityHold"));

		// The whole held quantity is offered; the offset starts from the same setting as at opening.
		mTradeCount = (EditText) findViewById(R.id.trade_count_quantity);
		mTradeCount.setText("" + mData.optInt("quantityHold"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mDiffOffset = (EditText) findViewById(R.id.diff_offset_value);
		// The preference is stored as a string; when nothing is saved the offset field shows 5.
		mDiffOffset.setText("" + prefs.getString("pref_key_diff_offset", "5"));

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitClose();
			}
		});

		// Must run before the first submit, because commitCloseImpl sends mClosePrice as it is and
		// never recomputes it.
		updateCloseInfo();

		// Quotes refresh the price and trade replies carry the close result; onDestroy removes
		// both handlers.
		XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}

	private boolean isBuyin() {
		// Any bsCode other than exactly "b", a missing one included, counts as a sold position.
		return mData.optString("bsCode").compareTo("b") == 0;
	}

	private void updateCloseInfo() {
		// A bought position is closed by selling, so it takes the bid, and the label therefore
		// names the sell price for a buy; optDouble gives NaN when the field is missing.
		mClosePrice = isBuyin() ? mData.optDouble("bid") : mData.optDouble("ask");
		TextView price = (TextView) findViewById(R.id.newest_price);
		price.setText(getString(isBuyin() ? R.string.newest_sellout_price : R.string.newest_buyin_price)
				+ Utils.formatDouble(mClosePrice, mData.optInt("decimal")));
	}

	/**
	 * Asks first unless pref_key_one_step_create is set, as MarketCreateActivity does.
	 */
	private void commitClose() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean("pref_key_one_step_create", false)) {
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.hint)
			.setMessage(R.string.market_create_confirm)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							commitCloseImpl();
						}
					})
			.setNegativeButton(android.R.string.no, null)
			.show();
		} else {
			commitCloseImpl();
		}
	}

	private void commitCloseImpl() {
		XApplication app = XApplication.getInstance();

		String count = mTradeCount.getText().toString();
		// An empty count or offset stops the submit with a toast and puts focus on that field.
		if (count.length() <= 0) {
			app.showToast(getString(R.string.countCantBeNull));
			mTradeCount.requestFocus();
			return;
		}

		String diff = mDiffOffset.getText().toString();
		if (diff.length() <= 0) {
			app.showToast(getString(R.string.offsetCantBeNull));
			mDiffOffset.requestFocus();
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
			JSONObject jsonCMD = app.getBaseCMD(Event.MarketClose);
			JSONObject data = app.getBaseEventData();
			jsonCMD.put("data", data);
			// The order goes inside a one-element children array, the same envelope XianJiaAdapter
			// and XianJiaCreateActivity use.
			data.put("action", "1");

			JSONArray datas = new JSONArray();
			data.put("children", datas);

			JSONObject closeData = new JSONObject();
			datas.put(closeData);
			// Fields put after this call replace any fields of the same name that it filled in.
			app.fillTradeItemInfo(closeData, mData);
			closeData.put("orderCode", mData.getString("orderCode"));
			// The quantity is whatever the field holds, so entering 3 while 10 are held sends
			// orderQuantity 3.
			closeData.put("orderQuantity", Integer.parseInt(count));
			closeData.put("bsCode", mData.getString("bsCode"));
			closeData.put("orderPrice", mClosePrice);
			closeData.put("pointOffset", Integer.parseInt(diff));
			closeData.put("orderType", OrderType.MarketClose);

			// The dialog stays up until onTextMessage sees a failed reply or the MarketCloseR
			// event.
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
			// Any reply with a non-zero retCode, from either connection, ends the wait and shows
			// its message.
			if (data.getString("retCode").compareTo("0") != 0) {
				app.dismissProgressDialog();
				app.showToast(data.getString("message"));
				return;
			}

			String event = data.getString("event");
			if (event.compareTo(Event.RealTimeMarket) == 0) {
				List<JSONObject> realtimeMarket = app.getRealtimeMarket();
				// Only the first entry with a matching symbolCode is used; quotes for other
				// symbols change nothing.
				for (int i = 0; i < realtimeMarket.size(); i++) {
					JSONObject goods = realtimeMarket.get(i);
					if (goods.getString("symbolCode").compareTo(mData.getString("symbolCode")) == 0) {
						// The prices are stored as strings; optDouble in updateCloseInfo still
						// parses them into numbers.
						mData.put("ask", goods.optString("ask"));
						mData.put("bid", goods.optString("bid"));
						updateCloseInfo();
						break;
					}
				}
			} else if (event.compareTo(Event.MarketCloseR) == 0) {
				// bizRet 0 means the position was closed; OK then closes this screen.
				final int retCode = data.getJSONObject("data").getInt("bizRet");
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.hint)
				.setMessage(retCode == 0 ? R.string.bill_commit_success : R.string.bill_commit_failed)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (retCode == 0)
									finish();
							}
						})
				.show();
				// Runs after the dialog is shown, on success and on failure alike.
				app.dismissProgressDialog();
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
}
