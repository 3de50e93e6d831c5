/*
 * A LinearLayout that shows a price chart for one market item. The constructor reads the item as
 * JSON from the host activity's intent extras, starts a history query for it, and loads a local
 * HTML page into a WebView. The query callback turns each returned row into a numeric array and
 * stores the whole set as a JSON string in mQuoteData. Drawing happens in updateChartView, which
 * both the page-load callback and the query callback call. It acts only once the page has loaded
 * and data has arrived, so the two can finish in either order.
 */
package com.xs.zybce;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.xs.zybce.interfaces.OnServerResponse;
import com.xs.zybce.stream.Operation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartFragment extends LinearLayout {
	private static final String TAG = "ChartFragment";
	private Activity mActivity;
	private JSONObject mMarketItem;
	private View mParent;
	JSONArray mData;
	JSONArray testData;
	JSONArray testData1;
	
	private WebView mChartView;
	/**
	 * Set only by onPageFinished. Until then updateChartView does nothing. Because requestData is
	 * started before mChartView is assigned, this also keeps a quick reply from touching a null
	 * mChartView.
	 */
	private boolean mIsLoadedPage;
	private String mQuoteData;
	
	/**
	 * Period codes passed as the "period" value in requestData; the constructor asks for
	 * PeriodOneMin.
	 */
	public static final String PeriodPerBill = "0";
	public static final String PeriodPerBillIncrease = "1";
	public static final String PeriodOneSec = "2";
	public static final String PeriodTenSec = "3";
	public static final String PeriodOneMin = "4";
	public static final String PeriodFiveMin = "5";
	public static final String PeriodFifteenMin = "6";
	public static final String PeriodThirtyMin = "7";
	public static final String PeriodOneHour = "8";
	public static final String PeriodDayLine = "9";
	public static final String PeriodWeekLine = "10";
	public static final String PeriodMonthLine = "11";
	public static final String PeriodYearLine = "12";
	
	public ChartFragment(Context context) {
		super(context);
		
		// The context must be an Activity, since the market item is read from its intent; any
		// other Context fails this cast.
		this.mActivity = (Activity)context;
		
		XApplication app = XApplication.getInstance();
		
		Bundle bundle = mActivity.getIntent().getExtras();
		String marketItemString = bundle.getString("marketItem");
		try {
			mMarketItem = new JSONObject(marketItemString);
			requestData(PeriodOneMin);
		} catch (JSONException e) {
			app.errorMsg(TAG, e.toString());
		}
		
		LayoutInflater li = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mParent = li.inflate(R.layout.fragment_chart, null);
		addView(mParent, new LayoutParams(LayoutParams.MATCH_PARENT
				, LayoutParams.MATCH_PARENT));
		mChartView = (WebView)findViewById(R.id.webview);
		mChartView.getSettings().setJavaScriptEnabled(true);
		mChartView.loadUrl("file:///android_asset/chart.htm");
		// The page stays hidden until it has finished loading; onPageFinished then makes it
		// visible and draws any data already received.
		mChartView.setVisibility(View.INVISIBLE);
		mChartView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	mIsLoadedPage = true;
		    	view.setVisibility(View.VISIBLE);
		    	updateChartView();
		    }
		});
	}
	
	public void requestData(String updateType) {
		try {
			final JSONObject marketItem = mMarketItem;
			final XApplication app = XApplication.getInstance();
			final JSONObject msg = app.getBaseEventData();
			msg.put("action", Operation.Query);
			JSONArray children = new JSONArray();
			msg.put("children", children);
			JSONArray parames = new JSONArray();
			msg.put("parames", parames);
			
			JSONObject kv = new JSONObject();
			kv.put("operator", "and");
			kv.put("key", "symbolCode");
			kv.put("value", marketItem.optString("symbolCode"));
			parames.put(kv);
			kv = new JSONObject();
			kv.put("operator", "and");
			kv.put("key", "barCount");
			kv.put("value", -300);
			parames.put(kv);
			kv = new JSONObject();
			kv.put("operator", "and");
			kv.put("key", "period");
			kv.put("value", updateType);
			parames.put(kv);
			kv = new JSONObject();
			kv.put("operator", "and");
			kv.put("key", "tradeMarketId");
			kv.put("value", "");
			parames.put(kv);
			
			app.getHisQuoted(msg, new OnServerResponse() {
				
				@Override
				public void onResult(int result, JSONObject retData) {
					if(result == 0) {
						JSONArray tmpLines = retData.optJSONObject("data").optJSONArray("children");	

						mData = new JSONArray();
						for(int i=0;i<tmpLines.length();i++)
						{
							JSONObject temObject =  tmpLines.optJSONObject(i);
							if(temObject != null)
							{
								// Each child carries one bar as a comma-separated row. Fields 0,
								// 2, 3, 4 and 5 are kept as doubles and field 1 is skipped. A row
								// with fewer than six fields, or with a non-numeric field, throws
								// inside the try and is dropped without stopping the loop; for
								// example "1,x,2,3,4" parses four values and then fails at index
								// 5, so nothing is added for it.
								String AllValues[] = temObject.optString("row").split(",");
								if (AllValues.length > 0)
								{
									try {
										JSONArray values = new JSONArray();
										
										values.put(Double.parseDouble(AllValues[0]));
										values.put(Double.parseDouble(AllValues[2]));
										values.put(Double.parseDouble(AllValues[3]));
										values.put(Double.parseDouble(AllValues[4]));
										values.put(Double.parseDouble(AllValues[5]));
										mData.put(values);		
										
									} catch (Exception e) {
										Log.e(TAG, e.toString());
									}
								}
							}
						}
						
						// mData is rebuilt from scratch on each successful reply, so mQuoteData
						// holds only the bars of the latest reply.
						mQuoteData = mData.toString();
						updateChartView();
					} else {
						Log.e(TAG, "getHisQuoted error: " + result);
					}
				}
			});
		} catch (Exception e) {
			Log.d(TAG, "requestData : " + e.toString());
		}
	}

	private void updateChartView() {
		if(mIsLoadedPage && mQuoteData != null) {
			// The array text is placed into a javascript: URL as the quoted argument of the page's
			// testDraw function.
			String url = "javascript:testDraw(\""+mQuoteData+"\")";
			mChartView.loadUrl(url);
		}
	}
}
