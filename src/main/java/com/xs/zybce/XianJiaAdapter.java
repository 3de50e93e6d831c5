/*
 * Keeps the caller's ArrayList as mList, reads rows from it in getView and removes rows from it in
 * onItemDelete, so the adapter and its owner always see the same rows. One flag, set by
 * showDeleteMenu, decides whether every row shows its delete control. A tap on that control only
 * sends a request on the trade connection and leaves the row in place.
 */
package com.xs.zybce;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xs.zybce.common.Utils;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.ValidDateType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of XianJiaFragment's pending limit orders, over the fragment's own list. In delete mode each
 * row shows a delete control that asks the back end to delete that order; XianJiaFragment drops
 * the row through onItemDelete once the 3010 reply confirms it.
 */
public class XianJiaAdapter extends ArrayAdapter<JSONObject> implements AdapterView.OnItemClickListener {
	private static final String TAG = "XianJiaAdapter";
	/**
	 * The same list object passed to the superclass, so removals here change what ArrayAdapter
	 * reports; it must not be replaced.
	 */
	private ArrayList<JSONObject> mList;
	private boolean mShowDelete = false;

	public XianJiaAdapter(Context context, ArrayList<JSONObject> list) {
		super(context, 0, list);
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_xian_jia, parent, false);
		}
		final JSONObject item = mList.get(position);
		JSONObject goods = XApplication.getInstance().getRealMarketItemInfo(item.optString("symbolId"));
		// Without quote info for the symbol, prices show with 2 decimals.
		int decimal = goods == null ? 2 : goods.optInt("decimal");

		((TextView) convertView.findViewById(R.id.name)).setText(item.optString("symbolName").trim());
		((TextView) convertView.findViewById(R.id.count)).setText(getContext().getString(
				item.optString("bsCode").compareTo("b") == 0 ? R.string.buyin2 : R.string.sellout2)
				+ " " + item.optInt("orderQuantity"));
		((TextView) convertView.findViewById(R.id.price)).setText(getContext().getString(R.string.limit_price)
				+ "：" + Utils.formatDouble(item.optDouble("orderPrice"), decimal));
		((TextView) convertView.findViewById(R.id.newest_price)).setText(getContext().getString(R.string.price_current)
				+ item.optString("priceCurrent"));
		((TextView) convertView.findViewById(R.id.stop_lose)).setText(getContext().getString(R.string.stop_loss_price)
				+ ":" + Utils.formatDouble(item.optDouble("priceStopLose", 0), decimal));
		((TextView) convertView.findViewById(R.id.take_profit)).setText(getContext().getString(R.string.stop_profit_price)
				+ ":" + Utils.formatDouble(item.optDouble("priceTakeProfit", 0), decimal));
		((TextView) convertView.findViewById(R.id.valid_date)).setText(
				item.optString("validDateType").compareTo(ValidDateType.Persistent) == 0 ? R.string.persistent : R.string.one_day);

		// The listener is set on every bind; otherwise a recycled row would delete the order of
		// the item it showed before.
		View delete = convertView.findViewById(R.id.delete);
		delete.setVisibility(mShowDelete ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteXianJia(item.optString("orderCode"));
			}
		});
		return convertView;
	}

	public void showDeleteMenu(boolean show) {
		mShowDelete = show;
		// Redraws every row so the visible ones pick up the new visibility.
		notifyDataSetChanged();
	}

	private void deleteXianJia(String orderCode) {
		XApplication app = XApplication.getInstance();
		try {
			JSONObject request = app.getBaseCMD(Event.DeleteXianJia);
			JSONObject data = app.getBaseEventData();
			request.put("data", data);
			// Same envelope as order creation: a data object with action 1 and the target order in
			// a one-element children array.
			data.put("action", "1");
			JSONArray children = new JSONArray();
			data.put("children", children);
			JSONObject child = new JSONObject();
			child.put("orderCode", orderCode);
			children.put(child);
			// Nothing changes locally here; the row stays until onItemDelete is called.
			app.getTradeConnection().sendData(request);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Drops every row with this orderCode; the caller notifies the list.
	 */
	public void onItemDelete(String orderCode) {
		// An iterator allows removal while walking the list, and every row with the same orderCode
		// goes, not only the first.
		Iterator<JSONObject> rows = mList.iterator();
		while (rows.hasNext()) {
			if (rows.next().optString("orderCode").compareTo(orderCode) == 0) {
				rows.remove();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row opens nothing: an order is only deleted, through its delete control.
	}
}
