/*
 * Sums the account's open positions into one row per symbol and side and keeps that summary
 * current. updateTouCun refreshes profits through XApplication, groups getChiCangList by symbolId
 * and bsCode, and rewrites mList in place so the SimpleAdapter built in onActivityCreated shows
 * the new rows. The fragment listens on both the quote and the trade connection and rebuilds on
 * price updates and position changes, so onDestroy has to remove both handlers.
 */
package com.xs.zybce;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.xs.zybce.common.Utils;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头寸: the held positions summed per symbol and side, with the average hold price and the floating
 * profit of that side. Rebuilt on the same events as ChiCangDetailFragment.
 */
public class TouCunFragment extends SherlockFragment implements SocketEventListener {
	private static final String TAG = "TouCunFragment";
	private SimpleAdapter mAdapter;
	/**
	 * Backing list of the adapter. It is cleared and refilled, never replaced, because
	 * SimpleAdapter keeps the list it was created with.
	 */
	private List<Map<String, String>> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_chi_cang, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The title and menu buttons belong to the hosting activity's layout, and the clicks cast
		// the host to SlidingActivity.
		TextView title = (TextView)getActivity().findViewById(R.id.main_title);
		title.setText(R.string.tou_cun);

		ImageButton btn = (ImageButton)getActivity().findViewById(R.id.main_menu);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SlidingActivity)getActivity()).showLeftMenu();
			}
		});

		btn = (ImageButton)getActivity().findViewById(R.id.setting_menu);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SlidingActivity)getActivity()).showRightMenu();
			}
		});

		ListView listview = (ListView)getActivity().findViewById(R.id.listview);
		mList = new ArrayList<Map<String, String>>();
		mAdapter = new SimpleAdapter(getActivity(), mList, R.layout.list_item_tou_cun,
				new String[] {"name", "count", "price", "proceeds"},
				new int[] {R.id.name, R.id.count, R.id.price, R.id.proceeds});
		listview.setAdapter(mAdapter);

		// Fills the list once from current data before any event arrives.
		updateTouCun();
		XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}

	/**
	 * One row per symbolId and bsCode, in the order they first appear: the summed quantityHold,
	 * the quantity-weighted priceHold and that side's profit from updateProfitInfo.
	 */
	private void updateTouCun() {
		try {
			XApplication app = XApplication.getInstance();
			// Runs first so the per-symbol profits read below reflect the latest quotes.
			app.updateProfitInfo();
			JSONArray chicang = app.getChiCangList();
			Map<String, double[]> sums = new LinkedHashMap<String, double[]>();
			for (int i = 0; i < chicang.length(); i++) {
				JSONObject obj = chicang.getJSONObject(i);
				// symbolId must not contain a comma, because the key is split on commas again
				// below.
				String key = obj.getString("symbolId") + "," + obj.getString("bsCode");
				// sum[0] is the total quantity and sum[1] the sum of quantity times price;
				// holdings of 2 at 10.0 and 3 at 12.0 give 5 and 56.0, so the row shows an average
				// of 11.2.
				double[] sum = sums.containsKey(key) ? sums.get(key) : new double[2];
				sum[0] += obj.getDouble("quantityHold");
				sum[1] += obj.getDouble("quantityHold") * obj.getDouble("priceHold");
				sums.put(key, sum);
			}
			// The list is cleared only after grouping succeeds, so a JSONException earlier leaves
			// the old rows on screen.
			mList.clear();
			for (Map.Entry<String, double[]> entry : sums.entrySet()) {
				String symbolId = entry.getKey().split(",")[0];
				// Only bsCode "b" counts as a buy; every other code is shown as a sell.
				boolean isBuyin = entry.getKey().endsWith(",b");
				JSONObject market = app.getRealMarketItemInfo(symbolId);
				double[] sum = entry.getValue();
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", market.getString("symbolName").trim());
				row.put("count", getString(R.string.count) + getString(isBuyin ? R.string.buyin : R.string.sellout)
						+ (int) sum[0]);
				row.put("price", getString(R.string.create_price) + Utils.formatDouble(sum[1] / sum[0], market.optInt("decimal")));
				// Profit is taken per symbol and side, not per position, and always has two
				// decimals whatever the symbol's decimal setting is.
				row.put("proceeds", String.format("%.2f", isBuyin ? app.getBuyProfitBySymbolId(symbolId)
						: app.getSellProfitBySymbolId(symbolId)));
				mList.add(row);
			}
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onTextMessage(JSONObject payload) {
		try {
			// Failed replies are ignored here; only successful quote, position-list and
			// position-change events trigger a rebuild.
			if (payload.getString("retCode").compareTo("0") == 0) {
				String event = payload.getString("event");
				if (event.compareTo(Event.RealTimeMarket) == 0 ||
					event.compareTo(Event.ChiCangR) == 0 ||
					event.compareTo(Event.HoldBillChange) == 0) {
					updateTouCun();
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Connection lifecycle and raw frames need no reaction from this view.
	 */
	@Override
	public void onOpen() {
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
}
