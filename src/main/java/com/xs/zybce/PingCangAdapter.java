/*
 * Feeds an expandable list of closed positions: one group per JSON record in mList, and exactly
 * one detail child per group. Group rows show the symbol name, hold and close prices, close time,
 * quantity and profit. The child shows open and close times, directions, charges and a recomputed
 * total. Both views find the record's symbolId in the application's realtime market list to get
 * price decimals and the contract unit. Expanding or collapsing a group triggers
 * notifyDataSetChanged, so the arrow is redrawn.
 */
package com.xs.zybce;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.zybce.common.Utils;

import java.util.List;

import org.json.JSONObject;

public class PingCangAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "PingCangAdapter";
	
	/**
	 * mList is the caller's list, kept by reference, so rows the owner adds appear after
	 * notifyDataSetChanged.
	 */
	private Context mContext;
	private List<JSONObject> mList;
	
	public PingCangAdapter(Context context,  List<JSONObject> list) {
		mContext = context;
		mList = list;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Each group has a single child, so the child is the group's own record and childPosition
		// is not used.
		return mList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
	
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.list_item_ping_cang_child, parent, false);
		}
		
		JSONObject item = mList.get(groupPosition);
		
        TextView jianCangTime  = (TextView)view.findViewById(R.id.create_time_value);
        // Each space becomes a newline, so a date and a time separated by a space show on two
        // lines.
        jianCangTime.setText(item.optString("openDate").trim().replace(' ', '\n'));
           
        TextView pingCangTime = (TextView)view.findViewById(R.id.close_time_value);
        pingCangTime.setText(item.optString("closeDate").trim().replace(' ', '\n'));
       
        // bsCode "b" picks one label pair, and any other value, a missing one included, picks the
        // swapped pair. The open and close directions therefore always differ.
        boolean bsCodeIsB = item.optString("bsCode").compareTo("b") == 0;
        
        TextView jianCangDirect  = (TextView)view.findViewById(R.id.create_direct_value);
        jianCangDirect.setText(bsCodeIsB ? mContext.getString(R.string.sellout2) : mContext.getString(R.string.buyin2));
           
        TextView pingCangDirect = (TextView)view.findViewById(R.id.close_direct_value);
        pingCangDirect.setText(bsCodeIsB ? mContext.getString(R.string.buyin2) : mContext.getString(R.string.sellout2));
        
        TextView jianCangCost  = (TextView)view.findViewById(R.id.create_cost_value);
        // optDouble returns NaN for a missing key, so an absent charge prints as "NaN" rather than
        // 0.00.
        jianCangCost.setText(String.format("%.2f", item.optDouble("chargeOpen")));
           
        TextView pingCangCost = (TextView)view.findViewById(R.id.close_cost_value);
        pingCangCost.setText(String.format("%.2f", item.optDouble("chargeClose")));
       
        XApplication app = XApplication.getInstance();
	    
	    List<JSONObject> realMarket = app.getRealtimeMarket();
	    
	    // The market is searched by symbolId. totalT is set only on a match, and is empty without
	    // one.
	    ((TextView)view.findViewById(R.id.totalT)).setText("");
	    for (int j = 0; j < realMarket.size(); j++) {
	    	JSONObject goods = realMarket.get(j);
	    	if (item.optString("symbolId").compareTo(goods.optString("symbolId")) == 0 ) {
	    		boolean isBuyIn = item.optString("bsCode").compareTo("b") == 0;
	    		
	    		// Total = (priceClose - priceOpen) × sign × quantityClose × unit, where sign is -1
	    		// when bsCode is "b". For example, open 10.0, close 12.5, quantity 2, unit 100 and
	    		// bsCode "s" give 2.5 × 1 × 2 × 100 = 500.00. If several market entries match, the
	    		// last one wins.
	    		int sign = isBuyIn? -1 : 1;
	    				
	    		double priceOpen = item.optDouble("priceOpen");
	    		double priceClose = item.optDouble("priceClose");
    			double totalData = (priceClose - priceOpen) * sign * item.optInt("quantityClose") * goods.optInt("unit");
    			
    			TextView totalT = (TextView)view.findViewById(R.id.totalT);
			    totalT.setText(String.format("%.2f", totalData));		
	    	}
	    }
	    
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return mList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.list_item_ping_cang, parent, false);
		}
		
		ImageView imageView = (ImageView)view.findViewById(R.id.arrow_iv);
	    Matrix matrix = new Matrix();
	    imageView.setScaleType(ImageView.ScaleType.MATRIX);   //required
	    // The arrow turns about the centre of the drawable's minimum size: 270 degrees when
	    // expanded, 180 when collapsed. A new matrix on each call means rotations never add up on
	    // a recycled row.
	    matrix.postRotate(isExpanded ? 270 : 180, imageView.getDrawable().getMinimumWidth()/2, imageView.getDrawable().getMinimumHeight()/2);
	    imageView.setImageMatrix(matrix);

		JSONObject item = mList.get(groupPosition);
		
	    TextView name  = (TextView)view.findViewById(R.id.name);
	    String nameStr = item.optString("symbolName").trim();
	    name.setText(nameStr);
	    
	    XApplication app = XApplication.getInstance();
	    
	    List<JSONObject> realMarket = app.getRealtimeMarket();
	    
	    for (int j = 0; j < realMarket.size(); j++) {
	    	JSONObject goods = realMarket.get(j);
	    	if (item.optString("symbolId").compareTo(goods.optString("symbolId")) == 0 ) {
	    		
	    		TextView jianCang = (TextView)view.findViewById(R.id.jian_cang);
			    // Both prices are rounded to the matched market entry's "decimal" count of places.
			    jianCang.setText(mContext.getString(R.string.chi_cang_jia) + Utils.formatDouble(item.optDouble("priceHold"), goods.optInt("decimal"))); 
		
			    TextView pingCang = (TextView)view.findViewById(R.id.ping_cang);
			    pingCang.setText(mContext.getString(R.string.ping_cang) + Utils.formatDouble(item.optDouble("priceClose"), goods.optInt("decimal"))); 
		
		    	
	    	}
	    }
	    
	    TextView pingCangTime = (TextView)view.findViewById(R.id.ping_cang_time);
	    pingCangTime.setText(mContext.getString(R.string.ping_cang_time) + item.optString("closeDate").trim()); 
	    
	    TextView pingCangCount = (TextView)view.findViewById(R.id.count);
        pingCangCount.setText((item.optString("bsCode").compareTo("b") == 0 ? mContext.getString(R.string.ping_cang_in) : mContext.getString(R.string.ping_cang_out)) + item.optString("quantityClose").trim()); 
	   
	    TextView proceeds = (TextView)view.findViewById(R.id.proceeds);
	    // profitClose defaults to 0 here, so a missing profit shows 0.00 in grey; losses are green
	    // and gains are red.
	    double profit = item.optDouble("profitClose", 0);
	    proceeds.setText(String.format("%.2f", profit)); 
	   
	    proceeds.setTextColor(profit < 0 ? Color.GREEN : profit > 0 ? Color.RED : Color.GRAY);
	   
		return view;
	}

	@Override
	public boolean hasStableIds() {
		
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}
	
	@Override
	public final void onGroupCollapsed(int groupPosition) {
		
		// Both the collapse and expand callbacks request a redraw, so getGroupView runs again with
		// the new isExpanded and rotates the arrow.
		notifyDataSetChanged();
	}

	@Override
	public final void onGroupExpanded(int groupPosition) {
		notifyDataSetChanged();
	}	
}
