/*
 * Builds and sends the history-quote query for one instrument and passes the returned bars to an
 * onChartDataReturnListener. setPackageData parses the instrument JSON, keeps its "decimal" value
 * and the object itself, then calls requestData. requestData reads that stored item, so if no item
 * has been set, its optString call throws inside the try and is only logged. The reply comes back
 * through the callback given to XApplication.getHisQuoted; on success only the data.children array
 * reaches the listener, and on an error code it is logged and the listener is not called.
 */
package com.xs.zybce.charts;

import android.util.Log;

import com.xs.zybce.XApplication;
import com.xs.zybce.charts.interfaces.onChartDataReturnListener;
import com.xs.zybce.interfaces.OnServerResponse;
import com.xs.zybce.stream.Operation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XChartDataMode{


    /**
     * Period codes as strings: requestData parses its chartTab argument into currentTab, while the
     * updateType string is sent as the query's period value.
     */
    public static final String PeriodPerBill = "0";                 //分时
    public static final String PeriodPerBillIncrease = "1";         //分时增量
    public static final String PeriodOneSec = "2";                  //1秒
    public static final String PeriodTenSec = "3";                  //10秒
    public static final String PeriodOneMin = "4";                  //1分钟
    public static final String PeriodFiveMin = "5";                 //5分钟
    public static final String PeriodFifteenMin = "6";              //15分钟
    public static final String PeriodThirtyMin = "7";               //30分钟
    public static final String PeriodOneHour = "8";                 //1小时
    public static final String PeriodDayLine = "9";                 //日线
    public static final String PeriodWeekLine = "10";               //周线
    public static final String PeriodMonthLine = "11";              //月线
    public static final String PeriodYearLine = "12";               //年线


    private static final String TAG = "ChartFragment";
    private JSONArray mData;
    private JSONObject mMarketItem;
    /**
     * Starts at 4, the same number as PeriodOneMin, until requestData parses a tab.
     */
    private int currentTab = 4;
    private String mQuoteData;
    private onChartDataReturnListener returnListener = null;
    /**
     * Digits taken from the item's "decimal" key; optInt turns a missing key into 0.
     */
    private int decimal = 0;

    public XChartDataMode(onChartDataReturnListener listener) {
        this.returnListener = listener;
    }

    /**
     * If the JSON fails to parse, the previous item and decimal stay as they were, no request is
     * sent, and the error goes to app.errorMsg.
     */
    public void setPackageData(String marketItemData, String updateType, String period) {
        XApplication app = XApplication.getInstance();
        try {
            JSONObject marketItem = new JSONObject(marketItemData);
            setDecimal(marketItem.optInt("decimal"));
            mMarketItem = marketItem;
            requestData(updateType, period);
        } catch (JSONException e) {
            app.errorMsg(TAG, e.toString());
        }
    }

    public void requestData(String updateType,String chartTab){
        try{
            // A chartTab that is not a number throws NumberFormatException here, which the catch
            // below logs, so nothing is sent and currentTab keeps its old value.
            currentTab = Integer.parseInt(chartTab);
            JSONObject marketItem = mMarketItem;
            XApplication app = XApplication.getInstance();
            JSONObject eventData = app.getBaseEventData();
            eventData.put("action", Operation.Query);
            JSONArray children = new JSONArray();
            eventData.put("children", children);
            JSONArray params = new JSONArray();
            // Each filter added below is a key/value pair joined with "and", appended in the order
            // symbol, bar count, period, market id.
            eventData.put("parames", params);
            JSONObject symbolParam = new JSONObject();
            symbolParam.put("operator", "and");
            symbolParam.put("key", "symbolCode");
            symbolParam.put("value", marketItem.optString("symbolCode"));
            params.put(symbolParam);
            JSONObject barCountParam = new JSONObject();
            barCountParam.put("operator", "and");
            barCountParam.put("key", "barCount");
            barCountParam.put("value", -300);
            params.put(barCountParam);
            JSONObject periodParam = new JSONObject();
            periodParam.put("operator", "and");
            periodParam.put("key", "period");
            periodParam.put("value", updateType);
            params.put(periodParam);
            JSONObject marketIdParam = new JSONObject();
            marketIdParam.put("operator", "and");
            marketIdParam.put("key", "tradeMarketId");
            marketIdParam.put("value", "");
            params.put(marketIdParam);
            app.getHisQuoted(eventData, new OnServerResponse() {
                @Override
                public void onResult(int err, JSONObject data) {
                    if (err != 0) {
                        Log.e(TAG, "getHisQuoted error: " + err);
                    } else {
                        // A reply whose "data" object lacks "children" hands the listener null.
                        JSONArray dataArray = data.optJSONObject("data").optJSONArray("children");
                        // The constructor accepts any listener, null included; with null the reply
                        // is dropped.
                        if (returnListener != null){
                            returnListener.onChartDataReturn(dataArray);
                        }

                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "requestData : " + e.toString());
        }
    }

    public JSONObject getmMarketItem() {
        return mMarketItem;
    }

    public void setmMarketItem(JSONObject mMarketItem) {
        this.mMarketItem = mMarketItem;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }


}
