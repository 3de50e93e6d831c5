/*
 * Feeds a ListView with rows of market analysis data held in a private copy of the caller's list.
 * getView inflates a row once, caches its TextViews in a HolderView stored as the row's tag, and
 * reuses both for recycled rows. setDatas(int) then writes the item at that position into the
 * cached views, with buy and sale styled by getTextString. setDatas with a list swaps in a new
 * copy and asks the list to redraw.
 */
package com.xs.zybce.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xs.zybce.R;
import com.xs.zybce.datas.XMAnalysisMarketItemData;

import java.util.ArrayList;

public class XMAnalysisMarketAdapter extends BaseAdapter {


    /**
     * A shallow copy: adding or removing items in the caller's list does not change the rows, but
     * the item objects are shared.
     */
    private ArrayList<XMAnalysisMarketItemData> itemDatas;
    private Context context;
    /**
     * Holder of the row being bound. getView sets it and setDatas(int) reads it straight after, so
     * the two must run in that order within one call.
     */
    private HolderView holderView;


    public XMAnalysisMarketAdapter(ArrayList<XMAnalysisMarketItemData> itemDatas, Context context) {
        this.itemDatas = (ArrayList<XMAnalysisMarketItemData>) itemDatas.clone();
        this.context = context;
    }

    /**
     * 替换数据并刷新列表
     *
     * @param itemDatas
     * @param context
     */
    public void setDatas(ArrayList<XMAnalysisMarketItemData> itemDatas, Context context) {
        // Copies the new list as the constructor does. notifyDataSetChanged then makes the list
        // call getCount and getView again.
        this.itemDatas = (ArrayList<XMAnalysisMarketItemData>) itemDatas.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return itemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id can point to a different item after setDatas.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holderView = new HolderView();

            // Inflated without a parent, so the root layout parameters in the item XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.xm_analysis_lis_item, null);
            holderView.xm_analysis_time = (TextView) convertView.findViewById(R.id.xm_analysis_time);
            holderView.xm_analysis_goodsname = (TextView) convertView.findViewById(R.id.xm_analysis_goodsname);
            holderView.xm_analysis_buy = (TextView) convertView.findViewById(R.id.xm_analysis_buy);
            holderView.xm_analysis_sale = (TextView) convertView.findViewById(R.id.xm_analysis_sale);
            holderView.xm_analysis_deviationAt = (TextView) convertView.findViewById(R.id.xm_analysis_deviationAt);
            holderView.xm_analysis_low = (TextView) convertView.findViewById(R.id.xm_analysis_low);
            holderView.xm_analysis_height = (TextView) convertView.findViewById(R.id.xm_analysis_height);
            holderView.xm_up_down = (TextView) convertView.findViewById(R.id.xm_up_down);

            convertView.setTag(holderView);
        } else {
            // A recycled row already carries its holder, so the findViewById lookups are not
            // repeated.
            holderView = (HolderView) convertView.getTag();
        }

        setDatas(position);
        return convertView;
    }


    private void setDatas(int position) {

        // Only buy and sale get the red two-digit styling. The other fields show their strings as
        // returned.
        holderView.xm_analysis_time.setText(itemDatas.get(position).getTime());
        holderView.xm_analysis_goodsname.setText(itemDatas.get(position).getGoodsName());
        holderView.xm_analysis_buy.setText(getTextString(itemDatas.get(position).getBuy(), Color.RED));
        holderView.xm_analysis_sale.setText(getTextString(itemDatas.get(position).getSale(), Color.RED));
        holderView.xm_analysis_deviationAt.setText(itemDatas.get(position).getDeviationAt());
        holderView.xm_analysis_low.setText(itemDatas.get(position).getLow());
        holderView.xm_analysis_height.setText(itemDatas.get(position).getHeight());
        holderView.xm_up_down.setText(itemDatas.get(position).getStatus());
    }

    /**
     * 得到一个SpannableStringBuilder，末两位着色
     */
    private SpannableStringBuilder getTextString(String string, int color) {
        ColorStateList colors = ColorStateList.valueOf(color);
        SpannableStringBuilder style = new SpannableStringBuilder(string);
        // Colours and resizes (32 px) the last two characters: "3521.45" marks "45". Math.max keeps
        // the start at 0 for a shorter string. EXCLUSIVE_INCLUSIVE extends the span to text
        // appended at the end.
        style.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, 32, colors, null), Math.max(0, string.length() - 2), string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * Holds the eight TextViews of one row, filled once per inflated view.
     */
    private class HolderView {
        public TextView xm_analysis_time;
        public TextView xm_analysis_goodsname;
        public TextView xm_analysis_buy;
        public TextView xm_analysis_sale;
        public TextView xm_analysis_deviationAt;
        public TextView xm_analysis_low;
        public TextView xm_analysis_height;
        public TextView xm_up_down;
    }

}
