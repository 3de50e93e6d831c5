/*
 * A fragment that lists the application's ChiCang positions, each joined with the realtime market
 * entry that has the same symbolId, and keeps the list current from socket events.
 * onActivityCreated wires the host activity's title and menu buttons, binds mList to an
 * ItemProceedsAdapter, fills it once, and registers this fragment on both the quote and trade
 * connections. onDestroy unregisters it from both. onTextMessage rebuilds the list when a
 * successful message carries one of three events.
 */
package com.xs.zybce;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChiCangDetailFragment extends SherlockFragment implements SocketEventListener {
	private static final String TAG = "ChiCangDetailActivity";
	private ItemProceedsAdapter mAdapter;
	/**
	 * Shared with mAdapter. updateChiCang clears and refills this same list instead of replacing
	 * it, so the adapter sees each change after notifyDataSetChanged.
	 */
	private ArrayList<JSONObject> mList;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_chi_cang, null);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Views are looked up on the host activity, not in this fragment's inflated layout, so the
        // activity must contain main_title, both menu buttons and listview.
        TextView title = (TextView)getActivity().findViewById(R.id.main_title);
        title.setText(R.string.chi_cang_detail);
        
        ImageButton btn = (ImageButton)getActivity().findViewById(R.id.main_menu);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The host activity must be a SlidingActivity, or this cast fails when a menu
				// button is clicked.
				SlidingActivity act = (SlidingActivity)getActivity();
				act.showLeftMenu();
			}
		});
        
        btn = (ImageButton)getActivity().findViewById(R.id.setting_menu);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SlidingActivity act = (SlidingActivity)getActivity();
				act.showRightMenu();
			}
		});
        
        
        ListView listview = (ListView)getActivity().findViewById(R.id.listview);
        mList = new ArrayList<JSONObject>();
        mAdapter = new ItemProceedsAdapter(getActivity(), mList);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(mAdapter);
        
        updateChiCang();
        XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}
	
	private void updateChiCang() {
        try {
        	XApplication app = XApplication.getInstance();
    		app.updateProfitInfo();
        	List<JSONObject> realMarket = app.getRealtimeMarket();
        	JSONArray chicang = app.getChiCangList();  
        	mList.clear();
        	for(int i = 0; i < chicang.length(); i++) {
            	JSONObject obj = chicang.getJSONObject(i);
            	// An entry is added before any match is searched for, so a position whose symbolId
            	// has no realtime market entry shows up as an empty JSONObject. If several market
            	// entries match, later matches overwrite the earlier fields.
            	JSONObject data = new JSONObject();
            	mList.add(data);
            	for(int j=0;j< realMarket.size();j++){
            		JSONObject market = realMarket.get(j);
            		if(obj.getString("symbolId").compareTo(market.getString("symbolId")) == 0) {
            			data.put("symbolId", market.getString("symbolId"));
            			data.put("symbolName", market.getString("symbolName"));
            			data.put("priceCurrent", market.getString("priceCurrent"));
            			data.put("pointAsk", market.getString("pointAsk"));
            			data.put("pointBid", market.getString("pointBid"));
            			
            			data.put("bsCode", obj.getString("bsCode"));
            			data.put("quantityHold", obj.getString("quantityHold"));
            			data.put("priceHold", obj.getString("priceHold"));
            			data.put("priceOpen", obj.getString("priceOpen"));
            			data.put("orderCode", obj.getString("orderCode"));
            			data.put("symbolCode", obj.getString("symbolCode"));
            			data.put("priceTakeProfit", obj.getString("priceTakeProfit"));
            			data.put("priceStopLose", obj.getString("priceStopLose"));
            			data.put("accId", obj.getString("accId"));
            			// The stop-loss and take-profit points come from the market entry, while
            			// the stop-loss and take-profit prices come from the position.
            			data.put("pointStopLose", market.getString("pointStopLose"));
						data.put("pointTakeProfit", market.getString("pointTakeProfit"));
						
						data.put("total_profit_value", obj.getDouble("total_profit_value"));
            			data.put("decimal", market.getDouble("decimal"));
            			data.put("ask", market.getDouble("ask"));
            			data.put("bid", market.getDouble("bid"));
            			data.put("openDate", obj.getString("openDate"));
            			
						data.put("chargeOpen", obj.getString("chargeOpen"));

						data.put("chargeInterest", obj.getString("chargeInterest"));
            		}          		
            	}
            	// Called once per position inside the outer loop. A missing key throws
            	// JSONException, which ends the whole rebuild and leaves the list holding the rows
            	// added so far.
            	mAdapter.notifyDataSetChanged();
        	}
        } catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
    }
    
    /**
     * Open, close, raw and binary notices need no action on this screen; only parsed text messages
     * trigger a rebuild.
     */
    @Override
    public void onOpen() {	
    	
    }

	@Override
	public void onTextMessage(JSONObject payload) {
		try {
			// Only messages whose retCode is "0" count. A missing retCode or event key throws and
			// is only logged.
			if (payload.getString("retCode").compareTo("0") == 0) {
				String event = payload.getString("event");
				if (event.compareTo(Event.RealTimeMarket) == 0 ||
					event.compareTo(Event.ChiCangR) == 0 ||
					event.compareTo(Event.HoldBillChange) == 0) {
					updateChiCang();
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

	@Override
	public void onClose(int code, String reason) {
	
	}
}
