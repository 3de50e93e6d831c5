/*
 * Shows a pick-one dialog that lists the instruments from XApplication's realtime market list and
 * hands the chosen one to an OnChartCallBack. showGoodsData stores the calling Activity in a field
 * first, and the inner adapter then uses that field to inflate each row, so the adapter depends on
 * that order. The adapter takes the list reference once, when it is built inside showGoodsData,
 * and shows each entry's "symbolName" text.
 */
package com.xs.zybce.charts;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xs.zybce.R;
import com.xs.zybce.XApplication;
import com.xs.zybce.interfaces.OnChartCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectGoodsData {

    /**
     * Assigned by showGoodsData before the adapter is created; getView inflates every row from it.
     */
    private Activity context;
    private List<String> goodsName = new ArrayList<String>();

    public SelectGoodsData() {
    }


    /**
     * Shows a list dialog of the items from getRealtimeMarket(). Tapping a row passes a copy of
     * that row's JSONObject to the callback, so the screen's data is not the list's row that the
     * quote handlers compare it with. If the callback is null, tapping does nothing and the dialog
     * stays open.
     */
    public void showGoodsData(final Activity context, final OnChartCallBack onChartCallBack) {
        if (goodsName == null){
            goodsName = new ArrayList<String>();
        }

        this.context = context;
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.x_goods_data_dialog, null);
        GoodsDataAdapter adapter = new GoodsDataAdapter();
        listView.setAdapter(adapter);

        // The dialog is built before the click listener is set so that the listener can close it;
        // it has a title and the list but no buttons.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(R.string.x_choice).setView(listView).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = (JSONObject) ((GoodsDataAdapter) parent.getAdapter()).getItem(position);
                if (onChartCallBack != null) {
                    try {
                        // When rebuilding the object fails, the JSONException is swallowed and the
                        // callback is skipped, yet the dialog below is still dismissed.
                        onChartCallBack.choiceGoods(new JSONObject(jsonObject.toString()));
                    } catch (JSONException e) {
                    }
                    alertDialog.dismiss();
                }
            }
        });

        // A finishing Activity's window can no longer host a dialog, so the dialog is shown only
        // while the Activity is live; otherwise nothing appears.
        if (context != null && !context.isFinishing()) {
            alertDialog.show();
        }
    }


    private class GoodsDataAdapter extends BaseAdapter {
        List<JSONObject> jsonObjects;

        /**
         * Whatever getRealtimeMarket returns is used as is; if it were null, getCount would throw
         * on size().
         */
        public GoodsDataAdapter() {
            jsonObjects = XApplication.getInstance().getRealtimeMarket();
        }

        @Override
        public int getCount() {
            return jsonObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return jsonObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, because the rows carry no key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // Any exception while building or filling a row is dropped, so one bad entry does not
            // stop the list from drawing.
            try {
                if (convertView == null) {
                    holderView = new HolderView();
                    convertView = LayoutInflater.from(context).inflate(R.layout.x_goods_data, null);
                    // The root of the inflated row layout is itself the TextView, so the whole
                    // view is cast rather than searched for a child.
                    holderView.symbolName = (TextView) convertView;
                    convertView.setTag(holderView);
                } else {
                    holderView = (HolderView) convertView.getTag();
                }
                // A missing "symbolName" shows an empty name, not a recycled row's old one.
                holderView.symbolName.setText(jsonObjects.get(position).optString("symbolName"));
            } catch (Exception e) {

            }


            return convertView;
        }

        /**
         * Kept in the row's tag, so a recycled row reuses its TextView without a second cast.
         */
        private class HolderView {
            public TextView symbolName;
        }

    }
}
