/*
 * Lists the account's XianJia records from the trade connection and keeps their prices live.
 * onActivityCreated wires the menu, delete and complete buttons, builds mList with an
 * XianJiaAdapter over it, sends one Query request and registers this fragment on both the quote
 * and trade connections. onDestroy unregisters it. onTextMessage fills mList from the XianJiaR
 * reply, joined to the application's cached market by symbolCode. It overwrites priceCurrent on
 * RealTimeMarket pushes and removes rows by orderCode when a DeleteXianJiaR reply succeeds. The
 * adapter reads mList directly, so each change is followed by notifyDataSetChanged.
 */
package com.xs.zybce;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.Operation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XianJiaFragment extends SherlockFragment implements SocketEventListener {

	private final static String TAG = "XianJiaActivity";
	
	private XianJiaAdapter mAdapter;
	/**
	 * Shared with mAdapter, so rows added or edited here show up after notifyDataSetChanged. Both
	 * fields stay null until onActivityCreated runs.
	 */
	private ArrayList<JSONObject> mList;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout attributes from the XML are not resolved
		// against the container.
		return inflater.inflate(R.layout.activity_xian_jia, null);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Found through the activity's view hierarchy rather than through this fragment's own
        // view.
        ImageButton imgBtn = (ImageButton)getActivity().findViewById(R.id.main_menu);
        imgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes the host is a SlidingActivity; any other host throws ClassCastException
				// on click.
				SlidingActivity act = (SlidingActivity)getActivity();
				act.showLeftMenu();
			}
		});
        
        ImageButton deleteMenu = (ImageButton)getActivity().findViewById(R.id.delete_menu);
        deleteMenu.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the adapter into delete mode and swaps this button for the complete button.
				// The complete button's listener reverses both steps.
				mAdapter.showDeleteMenu(true);
				v.setVisibility(View.GONE);
				Button button = (Button)getActivity().findViewById(R.id.complte_menu);
				button.setVisibility(View.VISIBLE);
			}
        });
        
        Button completeMenu = (Button)getActivity().findViewById(R.id.complte_menu);
        completeMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdapter.showDeleteMenu(false);
				v.setVisibility(View.GONE);
				ImageButton button = (ImageButton)getActivity().findViewById(R.id.delete_menu);
				button.setVisibility(View.VISIBLE);
				
			}
        });
        
        ListView lv = (ListView)getActivity().findViewById(R.id.listview);
        
        // A new list is made on every onActivityCreated, so rows from an earlier view are dropped
        // and the query below refills it.
        mList = new ArrayList<JSONObject>();
        mAdapter = new XianJiaAdapter(getActivity(), mList);
        lv.setAdapter(mAdapter);
        // The adapter also receives row clicks.
        lv.setOnItemClickListener(mAdapter);

        XApplication app = XApplication.getInstance();
        XConnection connection = app.getTradeConnection();
        try {
            JSONObject request = app.getBaseCMD(Event.XianJia);
            JSONObject data = app.getBaseEventData();
            // The data object is attached before it is filled. request keeps a reference to it, so
            // the action added next is part of what sendData sends.
            request.put("data", data);

            data.put("action", Operation.Query);

            connection.sendData(request);
        }
        catch(JSONException e)
        {
            // On a JSON error nothing is sent and the list stays empty.
            Log.e(TAG, e.toString());
        }
        
        // Registered on both connections because onTextMessage handles price pushes, query replies
        // and delete replies without checking which connection delivered them.
        XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
        XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose(int code, String reason) {
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
	}

	@Override
	public void onTextMessage(JSONObject response) {
		try
		{
			// Any reply whose retCode is not "0" is ignored. A missing retCode or event throws
			// JSONException, which is only logged.
			if(response.getString("retCode").compareTo("0") != 0)
				return;
			
			String eventId = response.getString("event");
			// 接收到实时最新价格数据推送
			if(eventId.compareTo(Event.RealTimeMarket) == 0)
			{
				JSONObject data = response.getJSONObject("data");
				JSONArray children = data.getJSONArray("children");

				for (int i = 0; i < children.length(); i++)
				{
					JSONObject obj = children.getJSONObject(i);
					String goodsCode = obj.getString("symbolCode");
					
					// Every row with the pushed symbolCode gets the price, so two orders on one
					// symbol both update. optString stores "" when the push has no priceCurrent.
					for(int j = 0; j < mList.size(); j++)
					{
						JSONObject theData = mList.get(j);
						if(goodsCode.compareTo(theData.getString("symbolCode")) == 0)
						{
							JSONObject goods = children.getJSONObject(i);

							theData.put("priceCurrent", goods.optString("priceCurrent"));
						}
					}
				}
				
				mAdapter.notifyDataSetChanged();
			}
			// 全部已持仓
			else if(eventId.compareTo(Event.XianJiaR) == 0)
			{
				JSONObject data = response.getJSONObject("data");
				JSONArray children = data.getJSONArray("children");

				// Each new row is enriched from the app-wide market cache by symbolCode. A row
				// with no matching symbol keeps only the fields the reply gave it.
				List<JSONObject> realtimeMarket = XApplication.getInstance().getRealtimeMarket();
				for (int i = 0; i < children.length(); i++)
				{
					JSONObject obj = children.getJSONObject(i);
					
					for (int j = 0; j < realtimeMarket.size(); j++) {
						JSONObject market = realtimeMarket.get(j);
						// A matching cache entry without symbolName or priceCurrent throws here.
						// The rows added before it stay in mList, and the notify below is skipped.
						if(obj.getString("symbolCode").compareTo(market.getString("symbolCode")) == 0){
							obj.put("symbolName", market.getString("symbolName"));
							obj.put("priceCurrent", market.getString("priceCurrent"));
						}
					}
					
					
					// Rows are appended, so a second XianJiaR reply adds its rows after the
					// existing ones instead of replacing them.
					mList.add(obj);
				}

				mAdapter.notifyDataSetChanged();
			}else if(eventId.compareTo(Event.DeleteXianJiaR) == 0){
				JSONObject dataValue = response.getJSONObject("data");
				String code = dataValue.getString("bizRet");
				// Rows are removed only when bizRet is "0". Each child's orderCode is handed to
				// the adapter, which does the removal.
				if(code.compareTo("0") == 0){
					
					JSONArray childrenJsonArray = dataValue.getJSONArray("children");
					
					for (int i = 0; i < childrenJsonArray.length(); i++) {
						JSONObject object = childrenJsonArray.getJSONObject(i);
						mAdapter.onItemDelete(object.getString("orderCode"));
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		catch(JSONException e)
		{
			Log.e(TAG, e.toString());
		}
	}
	
}
