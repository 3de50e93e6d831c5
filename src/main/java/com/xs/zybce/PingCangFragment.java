/*
 * Shows closed positions from the trade connection in an expandable list with a total profit line.
 * On activity creation the fragment wires the sliding-menu buttons, binds a PingCangAdapter to an
 * empty list, sends a PingCang query and registers for socket events. onTextMessage then fills the
 * list from PingCangR replies and merges CloseBillChange updates by symbolCode. After either kind
 * of reply, updateTotalProfit sums profitClose over the list before the adapter is notified. The
 * listener is removed in onDestroy.
 */
package com.xs.zybce;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.Operation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingCangFragment extends SherlockFragment implements SocketEventListener {
	
	private static final String TAG = "PingCangActivity";
	
	private ArrayList<JSONObject> mList;
	private PingCangAdapter mAdapter;
	
	private TextView mTotalProfit;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_ping_cang, null);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TextView title = (TextView)getActivity().findViewById(R.id.main_title);
		title.setText(R.string.ping_cang_dang);
		
		mTotalProfit = (TextView)getActivity().findViewById(R.id.total_profit);
				
		ImageButton main_menu = (ImageButton)getActivity().findViewById(R.id.main_menu);
		
		main_menu.setOnClickListener(new View.OnClickListener() {	
            public void onClick(View v) {
            	SlidingActivity act = (SlidingActivity)getActivity();
            	act.showLeftMenu();
            }
        });
		
		ImageButton setting_menu = (ImageButton)getActivity().findViewById(R.id.setting_menu);
		
		setting_menu.setOnClickListener(new View.OnClickListener() {	
            public void onClick(View v) {
            	SlidingActivity act = (SlidingActivity)getActivity();
            	act.showRightMenu();
            }
        });

		Drawable icon = getResources().getDrawable(R.drawable.arrows_back_small);
		int color = getResources().getColor(R.color.light_blue);

		// LightingColorFilter multiplies each colour channel by Color.GRAY and then adds the light
		// blue colour.
		LightingColorFilter filter = new LightingColorFilter(Color.GRAY, color);
		
		icon.setColorFilter(filter);
		
		final ExpandableListView listView = (ExpandableListView) getActivity().findViewById(R.id.listview);

		mList = new ArrayList<JSONObject>();
		
		mAdapter = new PingCangAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);

		// Keeps only one group open: expanding a different group collapses the one opened before
		// it. previousGroup starts at -1, an index no group has.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			int previousGroup = -1;
			@Override
			public void onGroupExpand(int groupPosition) {
			    if(groupPosition != previousGroup)
			        listView.collapseGroup(previousGroup);
			    previousGroup = groupPosition;
			}
		});
		
		XApplication app = XApplication.getInstance();
		XConnection connection = app.getTradeConnection();
		
        try {
			// The query carries only the Query action inside the base event data, with no paging
			// or filter fields.
			JSONObject data = app.getBaseCMD(Event.PingCang);
			
			JSONObject eventData = app.getBaseEventData();
			data.put("data", eventData);
			
			eventData.put("action", Operation.Query);
			
			connection.sendData(data);
		
		} catch (JSONException e) {

			Log.e(TAG, e.toString());
		} 

		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
	}
	
	@Override
	public void onOpen() {

	}

	@Override
	public void onClose(int code, String reason) {

	}
	
	/**
	 * Sums profitClose over every row; a missing value is NaN and turns the whole total into NaN.
	 * For example, rows of 12.5, -20 and 3 give -4.50, shown in green.
	 */
	private void updateTotalProfit() {
		double profit = 0;
		
		for (int i = 0; i < mList.size(); i++) {
			profit += mList.get(i).optDouble("profitClose");
		}
		
		mTotalProfit.setText(getString(R.string.ping_cang_total_profit) + String.format("%.2f", profit));
		
		mTotalProfit.setTextColor(profit < 0 ? Color.GREEN : profit > 0 ? Color.RED : Color.GRAY);
	}

	@Override
	public void onTextMessage(JSONObject payload) {
		try {
			XApplication app = XApplication.getInstance();
			
			if(payload.getString("retCode").compareTo("0") == 0 ) {
				String eventId = payload.getString("event");
				
				if (eventId.compareTo(Event.PingCangR) == 0 ) {
					JSONArray array = payload.getJSONObject("data").getJSONArray("children");

					List<JSONObject> realMarket = app.getRealtimeMarket();
					
					// Each incoming row takes symbolName from the realtime market entry with the
					// same symbolCode. A row with no match gets no name, and the adapter then
					// shows an empty one. getString throws if either side lacks symbolCode; the
					// rest of the reply is then skipped and only logged, while rows added before
					// that stay.
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						
						for (int j = 0; j < realMarket.size(); j++) {
							JSONObject item = realMarket.get(j);
							if (ob.getString("symbolCode").compareTo(item.getString("symbolCode")) == 0) {
								ob.put("symbolName", item.getString("symbolName"));
							}
						}

						// PingCangR rows are appended, so a repeated reply adds the same entries
						// twice.
						mList.add(ob);
					}
					
					updateTotalProfit();
					
					mAdapter.notifyDataSetChanged();
				} else if(eventId.compareTo(Event.CloseBillChange) == 0) {

					JSONArray array = payload.getJSONObject("data").getJSONArray("children");

					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						
						// Here the name is found by symbolId through getRealMarketItemInfo, not by
						// symbolCode as in the PingCangR branch.
						ob.put("symbolName", app.getRealMarketItemInfo(ob.optString("symbolId")).optString("symbolName"));
						

						// A change replaces the first row with the same symbolCode in place, or is
						// appended if there is none. For example, a change for a code held at
						// index 2 overwrites index 2 and the row count stays the same.
						boolean isUpdate = false;
						for (int j = 0; j < mList.size(); j++) {
							JSONObject item = mList.get(j);
							if (ob.getString("symbolCode").compareTo(item.getString("symbolCode")) == 0) {
										
								mList.set(j, ob);
								isUpdate = true;
								break;
							}
						}
						
						if (!isUpdate) {
							mList.add(ob);
						}
					}
					
					updateTotalProfit();

					mAdapter.notifyDataSetChanged();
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
	public void onBinaryMessage(byte[] binary) {

	}
}
