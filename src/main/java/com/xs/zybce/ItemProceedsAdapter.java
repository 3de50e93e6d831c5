/*
 * Shows one row per open trading position held as a JSON object, and opens a close-position screen
 * when a row is tapped. The rows come from the list passed to the constructor, not from the
 * ArrayAdapter's own storage, so the count, item and view methods all read that list. Each row
 * shows the item's fields formatted to its "decimal" precision. It also shows a running total
 * built from the item's open price, its current bid or ask, and the "unit" of the matching quote
 * in the application's realtime market list.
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

import java.util.List;

import org.json.JSONObject;

/**
 * Passing 0 as the resource is harmless because getView inflates its own layout. No objects are
 * handed to the superclass.
 */
public class ItemProceedsAdapter extends ArrayAdapter<JSONObject> implements AdapterView.OnItemClickListener {
	private final static  String TAG = "ItemProceedsAdapter";
	private Context mContext;
	private List<JSONObject> mList;
	public ItemProceedsAdapter(Context context,List<JSONObject> list) {
		super(context, 0);
		mContext = context;
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 重用convertView
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.list_item_proceeds_new, parent, false);
		}
		// A "bsCode" of "b" selects the buy-in label and is treated as a buy throughout this
		// method.
		JSONObject item = mList.get(position);
		TextView name = (TextView)convertView.findViewById(R.id.name);
		name.setText(item.optString("symbolName").trim());
		
		TextView count = (TextView)convertView.findViewById(R.id.count);
		count.setText(getContext().getString(R.string.count)+
				getContext().getString((item.optString("bsCode").compareTo("b") == 0)?R.string.buyin:R.string.sellout)+item.optInt("quantityHold"));
		
		TextView price = (TextView)convertView.findViewById(R.id.price);
		price.setText(getContext().getString(R.string.create_price) + Utils.formatDouble(item.optDouble("priceHold"),item.optInt("decimal")));
		
		boolean isBuyin = (item.optString("bsCode").compareTo("b")==0);
		
		TextView newestPrice = (TextView)convertView.findViewById(R.id.newest_price);
		// A buy position shows the bid, the price it would sell at, and a sell position shows the
		// ask.
		newestPrice.setText(getContext().getString(isBuyin?R.string.newest_sellout_price:
			R.string.newest_buyin_price)+
			Utils.formatDouble((isBuyin? item.optDouble("bid"):item.optDouble("ask")), item.optInt("decimal")));
		
		TextView takeProfit = (TextView)convertView.findViewById(R.id.take_profit);
		double tp = item.optDouble("priceTakeProfit");
		// optDouble returns NaN for a missing key, and NaN is never equal to 0. So only an
		// explicit zero hides this field.
		if(tp == 0){
			takeProfit.setVisibility(View.INVISIBLE);
		}else{
			takeProfit.setVisibility(View.VISIBLE);
			takeProfit.setText(getContext().getString(R.string.stop_profit_price)+":"+ Utils.formatDouble(tp,item.optInt("decimal")));
		}
		
		TextView stopLost = (TextView)convertView.findViewById(R.id.stop_lose);
		double sl = item.optDouble("priceStopLose");
		if(sl == 0){
			stopLost.setVisibility(View.INVISIBLE);
		}else{
			stopLost.setVisibility(View.VISIBLE);
			stopLost.setText(getContext().getString(R.string.stop_loss_price)+":"+Utils.formatDouble(sl,item.optInt("decimal")));
		}
		
		double pd = item.optDouble("total_profit_value",0);
		TextView proceeds = (TextView)convertView.findViewById(R.id.proceeds);
		// For example, 12.345 displays as "12.35" in red, -3 as "-3.00" in green, and exactly 0 or
		// a missing key as "0.00" in gray.
		proceeds.setText(String.format("%.2f", pd));
		proceeds.setTextColor(pd > 0 ? Color.RED:(pd < 0 ? Color.GREEN:Color.GRAY));
		
		TextView orderTime = (TextView)convertView.findViewById(R.id.orderTime);
		orderTime.setText(item.optString("openDate"));
		
		TextView charge = (TextView)convertView.findViewById(R.id.charge);
		charge.setText(getContext().getString(R.string.charge)+Utils.formatDouble(item.optDouble("chargeOpen") ,2));
		
		TextView orderPrice = (TextView)convertView.findViewById(R.id.orderPrice);
		orderPrice.setText(getContext().getString(R.string.orderPrice)+Utils.formatDouble(item.optDouble("priceOpen"),item.optInt("decimal")));
		
		TextView store = (TextView)convertView.findViewById(R.id.store);
		store.setText(getContext().getString(R.string.store)+Utils.formatDouble(item.optDouble("chargeInterest"),2));
		
		XApplication app = XApplication.getInstance();
		List<JSONObject> marketPriceList = app.getRealtimeMarket();
		// Only quotes with the same symbolId update the total, which is empty without one. The
		// price comes from the item's own bid or ask, and only "unit" is taken from the quote.
		((TextView)convertView.findViewById(R.id.total)).setText("");
		for(int i=0;i<marketPriceList.size();i++){
			JSONObject current = marketPriceList.get(i);
			//同一个品种的行情
			if(item.optString("symbolId").compareTo(current.optString("symbolId")) == 0){
				boolean isBuy = item.optString("bsCode").compareTo("b") == 0;
				
				int dir = isBuy ? 1 : -1;
				
				double priceOpen = item.optDouble("priceOpen",0);
				
				double closePrice = isBuyin ? item.optDouble("bid"):item.optDouble("ask");
				
				// Worked case: a buy opened at 1.2000 with bid 1.2050, quantity 2 and unit 100000
				// gives 0.005 × 1 × 2 × 100000 = 1000.00. A sell flips the sign through dir.
				double totalData = (closePrice - priceOpen)*dir*item.optInt("quantityHold")*current.optInt("unit");
				
				TextView total = (TextView)convertView.findViewById(R.id.total);
				// If several quotes share the symbolId, the last match in the list sets the text.
				total.setText(getContext().getString(R.string.totalT)+Utils.formatDouble(totalData,2));
			}
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		//跳转到平仓界面
		try{
			Intent intent = new Intent();
			intent.setClass(getContext(), MarketPriceCloseActivity.class);
			// The whole position travels to the close screen as a JSON string under "marketClose".
			intent.putExtra("marketClose", mList.get(position).toString());
			getContext().startActivity(intent);
		}catch(Exception ex){
			// Any failure to build or start the intent is only logged, and the tap does nothing.
			Log.e(TAG, ex.toString());
		}
	}
}
