/*
 * Lists the realtime market entries of the current account and opens a chart screen for a tapped
 * row. onCreateView runs initViews, initDatas and initListeners in that order. The title step can
 * change the current account ID through getMarketName, and initDatas then filters entries by that
 * ID, so changing the order changes which rows appear. The fragment listens on the quote
 * connection and redraws the list for RealTimeMarket or SymbolInfo events with retCode "0", then
 * unregisters in onDestroy.
 */
package com.xs.zybce.fragments;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.xs.zybce.BaseFragment;
import com.xs.zybce.MarketListAdapter;
import com.xs.zybce.R;
import com.xs.zybce.XApplication;
import com.xs.zybce.XMMarketChartActivity;
import com.xs.zybce.datas.XMAnalysisMarketItemData;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XMAnalysisMarketFragment extends BaseFragment implements SocketEventListener,
                                                        AdapterView.OnItemClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.xm_analysis_market,container, false);

        initViews();
        initDatas();
        initListeners();
        return view;
    }

    private void initViews(){
        xm_txt_title = (TextView)  view.findViewById(R.id.xm_txt_title);
        // The title, and with it the possible account switch, is set only when the realtime market
        // list is non-null and non-empty.
        if(XApplication.getInstance().getRealtimeMarket() != null && XApplication.getInstance().getRealtimeMarket().size() > 0)
            xm_txt_title.setText(getMarketName());
        Drawable myIcon = getActivity().getResources().getDrawable( R.drawable.detail_24 );
        // Using the same colour as multiplier and addend tints the icon. setBounds is required
        // because setCompoundDrawables draws with the drawable's own bounds.
        ColorFilter filter = new LightingColorFilter( 0xff03adfc, 0xff03adfc );
        myIcon.setColorFilter(filter);
        myIcon.setBounds(0, 0, myIcon.getMinimumWidth(), myIcon.getMinimumHeight());
        xm_txt_title.setCompoundDrawables(myIcon, null, null, null);
        xm_txt_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        xm_lis_analysis = (ListView)  view.findViewById(R.id.xm_lis_analysis);
    }

    /**
     * Builds a deduplicated name/accId list and makes the entry with the literal name the current
     * account. Returns "(status)-name", or "(status)" when no entry has that name; status is
     * empty when entryModule is neither 0 nor 1, giving "()-name".
     */
    private String getMarketName(){
        String status = "";

        if(XApplication.entryModule == 0){
            status = getString(R.string.xm_moni);
        }else if(XApplication.entryModule == 1){
            status = getString(R.string.xm_shipan);
        }

        if (marketList == null)
            marketList = new ArrayList<>();
        // The list is rebuilt on each call, so entries from an earlier call are not kept.
        marketList.clear();

        HashMap<String, String> currentMap = null;
        for (JSONObject mk : XApplication.getInstance().getRealtimeMarket()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", mk.optString("tradeMarketName"));
            map.put("accId", mk.optString("accId"));

            // HashMap equality compares entries, so indexOf finds an earlier map with the same
            // name and accId. For example, two rows named X with accId 3 give one entry, while X
            // with accIds 3 and 4 give two.
            if (marketList.indexOf(map) == -1) {
                marketList.add(map);

                if(mk.optString("tradeMarketName").equalsIgnoreCase("中原大宗")){
                    currentMap = map;
                }
            }
        }

        // If several distinct entries carry that name, the last one added wins. With none, the
        // current account id stays.
        if (currentMap == null)
            return "(" + status + ")";
        // accId must parse as an integer, or Integer.valueOf throws NumberFormatException and view
        // creation fails.
        XApplication.getInstance().setCurrentACCID(Integer.valueOf(currentMap.get("accId")));

        return "(" + status + ")-" + currentMap.get("name");
    }

    private void initListeners(){
        xm_lis_analysis.setOnItemClickListener(this);
    }

    private void initDatas(){
        // The filter uses optInt, so an entry with no accId counts as 0 and shows only when the
        // current account ID is 0.
        int accId = XApplication.getInstance().getCurrentACCID();
        List<JSONObject> data = new ArrayList<>();
        List<JSONObject> list = XApplication.getInstance().getRealtimeMarket();
        for (JSONObject object : list )
        {
            if (object.optInt("accId") == accId )
            {
                data.add(object);
            }
        }
        // The adapter gets only the filtered entries; the quote listener is registered before the
        // adapter is attached.
        marketAdapter = new MarketListAdapter(getActivity(), 0, data);
        XApplication.getInstance().getQuoteConnection()
                .addSocketEventHandler(this);
        xm_lis_analysis.setAdapter(marketAdapter);
    }

    @Override
    public void onBinaryMessage(byte[] payload) {
    }

    @Override
    public void onClose(int code, String reason) {
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onRawTextMessage(byte[] payload) {
    }

    @Override
    public void onTextMessage(JSONObject response) {
        try {
            String eventId = response.getString("event");
            // A message missing "event" or, for these two events, "retCode" throws JSONException,
            // which is logged. The refresh redraws rows from the list built in initDatas, which is
            // not filtered again here.
            if ((eventId.compareTo(Event.RealTimeMarket) == 0)||(eventId.compareTo(Event.SymbolInfo) == 0)) {
                String retCode = response.getString("retCode");
                if (retCode.compareTo("0") == 0) {
                    marketAdapter.notifyDataSetChanged();
                    return;
                }
            }
        } catch (JSONException e) {
            Log.e(XMAnalysisMarketFragment.class.getName(), e.toString());
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        XApplication.getInstance().getQuoteConnection()
                .removeSocketEventHandler(XMAnalysisMarketFragment.this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            MarketListAdapter adapter = (MarketListAdapter)parent.getAdapter();
            String values = adapter.getItemValue(position);
            Intent intent = new Intent();
            intent.setClass(getActivity(), XMMarketChartActivity.class);
            intent.putExtra("marketItem", values);
            getActivity().startActivity(intent);
        }catch (Exception ex){
            Log.e(XMAnalysisMarketFragment.class.getName(), ex.toString());
        }
    }

    private View view;
    private TextView xm_txt_title;
    private ListView xm_lis_analysis;
    ArrayList<XMAnalysisMarketItemData> itemDatas;
    private MarketListAdapter marketAdapter;
    /**
     * Holds the deduplicated name and accId maps from getMarketName; it is created on first use.
     */
    private List<HashMap<String, String>> marketList;
}
