/*
 * Adapts a list of JSON quote rows to the market list view and handles taps on rows. Rows come
 * from the list passed in, by default the application's realtime market list, rather than from
 * ArrayAdapter's own storage, so getCount, getItem and getView all read mList. Each row shows the
 * symbol name, the last update time, two prices at the row's decimal places and a trend marker. A
 * tap starts MarketCreateActivity with the row's JSON text.
 */
package com.xs.zybce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xs.zybce.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MarketListAdapter extends ArrayAdapter<JSONObject> implements AdapterView.OnItemClickListener
{
	private static final String TAG = "MarketListAdapter";
	private List<JSONObject> mList;
	private Context mContext;

	public MarketListAdapter(Context context, int textViewResourceId) {
		// Uses the list XApplication returns as it is; a later notifyDataSetChanged redraws from
		// whatever that list then holds.
		this(context, textViewResourceId, XApplication.getInstance().getRealtimeMarket());
	}

	/**
	 * Shows the given rows instead of the realtime market list.
	 */
	public MarketListAdapter(Context context, int textViewResourceId, List<JSONObject> rows) {
		// getView inflates list_item_market itself and never uses this resource id; MarketFragment
		// passes 0.
		super(context, textViewResourceId);
		
		mContext = context;
		mList = rows;
	}
	
	/**
	 * Holds the holder for the row being bound in the current getView call; it is reassigned on
	 * every call.
	 */
	private HolderView holderView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A freshly inflated row stores its five text views in its tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_market, null);
			holderView.item_name = (TextView) convertView.findViewById(R.id.item_name);
			holderView.last_time = (TextView) convertView.findViewById(R.id.last_time);
			holderView.xm_ask = (TextView) convertView.findViewById(R.id.xm_ask);
			holderView.xm_bid = (TextView) convertView.findViewById(R.id.xm_bid);
			holderView.xm_trend = (TextView) convertView.findViewById(R.id.xm_trend);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		JSONObject item = mList.get(position);
		holderView.item_name.setText(item.optString("symbolName").trim());
		
		// lastTime is in seconds
		long lastTime = item.optLong("lastTime");
		// optLong gives 0 when lastTime is missing, and that shows the placeholder. Example: 3600
		// becomes 3,600,000 ms, which formats as 01:00:00 in UTC and shifts with the device's
		// default time zone.
		if (lastTime != 0) {
			try {
				Date date = new Date(lastTime * 1000L);
				String formattedDate = new SimpleDateFormat("HH:mm:ss").format(date);
				holderView.last_time.setText(formattedDate);
			} catch (Exception e) {
				holderView.last_time.setText("--:--:--");
				XApplication.getInstance().errorMsg(TAG, e.getMessage());
			}
		} else {
			holderView.last_time.setText("--:--:--");
		}

		// A missing decimal reads as 0 and a missing price as NaN, and both are passed on to
		// Utils.formatDouble.
		int priceDecimal = item.optInt("decimal");
		String askString = Utils.formatDouble(item.optDouble("bid"), priceDecimal);
		holderView.xm_ask.setText(convertView.getResources().getString(R.string.xm_market_ask) + askString);
		
		String bidString = Utils.formatDouble(item.optDouble("ask"), priceDecimal);
		holderView.xm_bid.setText(convertView.getResources().getString(R.string.xm_market_bid) + bidString);
		
		int trend = item.optInt("trend");
		// The sign of trend picks the glyph and the background colour, which is applied to the
		// parents of both the trend view and the second price view; a missing trend reads as 0 and
		// shows the grey dash.
		if (trend == 0) {
			holderView.xm_trend.setText("—");
			((View) holderView.xm_trend.getParent()).setBackgroundColor(Color.GRAY);
			((View) holderView.xm_bid.getParent()).setBackgroundColor(Color.GRAY);
		} else if (trend < 0) {
			holderView.xm_trend.setText("▲");
			((View) holderView.xm_trend.getParent()).setBackgroundColor(Color.RED);
			((View) holderView.xm_bid.getParent()).setBackgroundColor(Color.RED);
		} else {
			holderView.xm_trend.setText("▼");
			((View) holderView.xm_trend.getParent()).setBackgroundColor(Color.GREEN);
			((View) holderView.xm_bid.getParent()).setBackgroundColor(Color.GREEN);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows its empty view instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the row at the position as JSON text.
	 */
	public String getItemValue(int position) {
		return mList.get(position).toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent();
			intent.setClass(getContext(), MarketCreateActivity.class);
			intent.putExtra("marketItem", mList.get(position).toString());
			getContext().startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	private class HolderView {
		TextView item_name;
		TextView last_time;
		TextView xm_ask;
		TextView xm_bid;
		TextView xm_trend;
	}
}
