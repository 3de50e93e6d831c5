/*
 * Shows one trading day of prices as a line chart with a close-price line and a running average,
 * plus a readout of one bar's open, high, low and close. onCreate reads the market item JSON from
 * the host activity's intent for trade hours and prices, and asks an XChartDataMode built with
 * this fragment as listener for bars of the given type and period. Rows arrive in
 * onChartDataReturn and are parsed into the XChartDatas that the callback holds for the current
 * tab. A handler message then rebuilds both lines in refreshTimeChart. The chart reports events to
 * notifyEvent, which reads bars from the same xChartDatas.
 */
package com.xs.zybce.charts;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xs.zybce.R;
import com.xs.zybce.charts.entity.LineEntity;
import com.xs.zybce.charts.entity.OHLCEntity;
import com.xs.zybce.charts.event.ITouchEventResponse;
import com.xs.zybce.charts.interfaces.onChartDataReturnListener;
import com.xs.zybce.charts.view.GridChart;
import com.xs.zybce.charts.view.LineChart;
import com.xs.zybce.interfaces.OnChartCallBack;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XTimeChartFragment extends Fragment implements ITouchEventResponse, onChartDataReturnListener{
    private View view;
    private TextView x_gkds,x_title;
    private LineChart x_time_line;
    private List<String> listTime;
    /**
     * These stay as JSON strings. setTimeData parses the high and low with Double.parseDouble for
     * the y range, and passes the previous close and last price to initAxisY as text.
     */
    private String tasPreprice = "0", lastPrice = "0", tas_high = "", tas_low = ""; // 昨收价,最新价,最高价,最低价
    /**
     * Null until the first non-empty onChartDataReturn; notifyEvent checks for null before reading
     * bars.
     */
    private XChartDatas xChartDatas;
    private XChartDataMode xChartDataMode = null;
    /**
     * type and perid are passed unchanged to XChartDataMode.setPackageData in initChartplans.
     */
    private String type = XChartDataMode.PeriodFiveMin;
    private String perid = XChartDataMode.PeriodFiveMin;
    /**
     * Replaced by xChartDataMode.getDecimal() on each data delivery; sets the digits of the
     * readout and the title.
     */
    private int mDecimalNum = 2;
    /**
     * Only read and written through getStatus and setStatus.
     */
    private int status = 0;
    private String selectData = "";
    /**
     * Holds the single entry built from the market item; getListTime, initMinuts and
     * onChartDataReturn all read index 0.
     */
    private List<ChartsPlans> chartsPlans;
    private OnChartCallBack onChartCallBack;

    /**
     * Sets the bar type and period that onCreate requests from XChartDataMode.
     */
    public XTimeChartFragment(String type,String perid){
        this.type=type;
        this.perid=perid;
    }

    /**
     * Android re-creates a restored fragment with this one; it keeps type and period "5" and
     * takes its host as the callback in onCreate.
     */
    public XTimeChartFragment(){
    }

    public XChartDataMode getxChartDataMode() {
        return xChartDataMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A callback set through setOnChartCallBack before onCreate is kept. Otherwise the host
        // activity must implement OnChartCallBack, or the cast throws ClassCastException.
        if (onChartCallBack == null) {
            onChartCallBack = (OnChartCallBack) getActivity();
        }
        chartsPlans = new ArrayList<>();
        // Must exist before initChartplans sends the request through it; the mode reports back to
        // onChartDataReturn.
        xChartDataMode=new XChartDataMode(this);
        initChartplans();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.x_chart_time,container,false);
        // initViews configures the chart and registers for its events; bar data arrives later
        // through onChartDataReturn.
        initViews();
        initListeners();
        initDatas();
        return view;
    }

    private void initDatas() {

    }

    /**
     * Each getString throws on a missing key, so a failure leaves the earlier prices updated and
     * the later ones unchanged.
     */
    public void setPricesData(JSONObject jsonObject){
        try {
            tasPreprice=jsonObject.getString("priceClose");
            lastPrice=jsonObject.getString("priceCurrent");
            tas_high = jsonObject.getString("dailyHight");
            tas_low=jsonObject.getString("dailyLow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initChartplans() {
        try {
            // The begin and end trade times read here must be in yyyy-MM-dd HH:mm:ss, the format
            // getListTime and onChartDataReturn parse them with.
            selectData=getActivity().getIntent().getStringExtra("marketItem");
            JSONObject jsonObject = new JSONObject(selectData);
            ChartsPlans chartsPlan = new ChartsPlans();
            chartsPlan.setBeginTradeTime(jsonObject.get("beginTradeTime").toString());
            chartsPlan.setEndTradeTime(jsonObject.get("endTradeTime").toString());
            chartsPlans.add(chartsPlan);
            tasPreprice=jsonObject.getString("priceClose");
            lastPrice=jsonObject.getString("priceCurrent");
            tas_high = jsonObject.getString("dailyHight");
            tas_low = jsonObject.getString("dailyLow");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is made whenever the extra is non-empty, even if parsing above failed
        // partway.
        if (!"".equals(selectData)) {
            xChartDataMode.setPackageData(selectData,type,perid);
        }
    }

    private void initListeners() {
    }

    private void initViews() {
        x_title=(TextView) view.findViewById(R.id.x_title);
        x_gkds = (TextView) view.findViewById(R.id.x_gkds);
        x_time_line= (LineChart) view.findViewById(R.id.x_time_line);
        initTimeChart();
    }

    private void initTimeChart() {
        x_time_line.setAxisXColor(Color.YELLOW);
        x_time_line.setAxisYColor(Color.YELLOW);
        x_time_line.setBorderColor(Color.YELLOW);

        int fontSize = getActivity().getResources().getDimensionPixelSize(R.dimen.s_font_size);

        x_time_line.setLongitudeFontSize(fontSize);
        x_time_line.setLatitudeFontSize(fontSize);
        x_time_line.setLongitudeColor(Color.YELLOW);
        x_time_line.setLongitudeFontColor(Color.GRAY);

        x_time_line.setLatitudeNum(4);
        x_time_line.setLongitudeNum(1);
        x_time_line.setStartIndex(-1);

        x_time_line.setLatitudeColor(Color.GRAY);
        x_time_line.setLatitudeFontColor(Color.GRAY);

        //坐标轴显示数据的最大数量
        x_time_line.setMaxPointNum(800);

        x_time_line.setDisplayAxisXTitle(true);
        x_time_line.setDisplayAxisYTitle(true);
        x_time_line.setDisplayLatitude(true);
        x_time_line.setDisplayLongitude(true);
        x_time_line.setDisplayCrossXOnTouch(true);
        x_time_line.setDisplayCrossYOnTouch(true);
        // Registers this fragment so the chart's events reach notifyEvent.
        x_time_line.addNotify(this);
    }

    private void getListTime() {
        long step = 300000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time_end;
        long time_begin;
        time_end = 0;
        time_begin = 0;
        try {
            // A parse failure leaves begin and end at 0, which yields a single label.
            time_end = format.parse(chartsPlans.get(0).getEndTradeTime()).getTime();
            time_begin = format.parse(chartsPlans.get(0).getBeginTradeTime()).getTime();
        } catch (ParseException e){
            e.printStackTrace();
        }

        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        if(listTime==null){
            listTime=new ArrayList<>();
        }
        // Cleared so that repeated refreshes rebuild the labels rather than append to them.
        listTime.clear();
        // Labels step every 300000 ms (5 minutes) from begin. The "+ step - 1" bound includes the
        // end time when it falls on a step and otherwise adds one label past it, e.g. 09:00 to
        // 09:10 gives 09:00, 09:05 and 09:10, while 09:00 to 09:12 also adds 09:15.
        for(long i = time_begin; i<time_end+step-1; i+=step) {
            String timeStr = df.format(new Date(i));
            listTime.add(timeStr);
        }
    }

    /**
     * Always 0, so it adds nothing where it is summed with the chart size below.
     */
    public int getOpenlength(XChartDatas xChartDatas) {

        return 0;
    }

    /**
     * Empty data returns early, which leaves the chart's previous lines in place for
     * refreshTimeChart to read.
     */
    private void setTimeData(LineChart chart, XChartDatas xChartDatas) {
        if (xChartDatas.getChartSize() == 0 || xChartDatas.getOhlcEntities().size() == 0) {
            return;
        }
        getListTime();
        List<LineEntity> lines=new ArrayList<>();
        LineEntity minuts=new LineEntity();
        minuts.setTitle("M5");
        minuts.setLineColor(0xff66CCFF);
        // The close line has one value per time label, not per bar, so it spans the whole session.
        minuts.setLineData(initMinuts(xChartDatas));
        minuts.setLineTime(listTime);
        lines.add(minuts);

        LineEntity AVG10=new LineEntity();
        AVG10.setTitle("AVG10");
        AVG10.setLineColor(Color.YELLOW);
        // Here days equals the bar count, so initMA takes its i < days branch for every bar and
        // each point is the average of all closes so far.
        AVG10.setLineData(initMA(xChartDatas.getChartSize()+getOpenlength(xChartDatas),xChartDatas));
        AVG10.setLineTime(listTime);
        lines.add(AVG10);

        chart.setDecimalNum(mDecimalNum);
        // The y range comes from the daily high and low, not from the bars themselves.
        chart.setMaxValue(Double.parseDouble(tas_high));
        chart.setMinValue(Double.parseDouble(tas_low));
        chart.initAxisY(tasPreprice, lastPrice);

        chart.setLineData(lines);
        chart.setLinesData(xChartDatas.getChartSize());
        chart.setDatasNum(getOpenlength(xChartDatas)+xChartDatas.getChartSize());

    }

    /**
     * Returns null for empty data or when the chart size exceeds the entity count. Otherwise it
     * returns one value per listTime label, so getListTime must run first.
     */
    private List<Double> initMinuts(XChartDatas xChartDatas) {
        List<Double> MinutsValues = null;
        if (xChartDatas.getChartSize() == 0 || xChartDatas.getOhlcEntities().size() == 0||
                xChartDatas.getChartSize()>xChartDatas.getOhlcEntities().size()){

            return MinutsValues;
        }

        MinutsValues=new ArrayList<>();
        SimpleDateFormat df2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
        DateFormat dateFormat = new SimpleDateFormat("MM-dd",Locale.CHINA);
        Calendar ca = Calendar.getInstance();
        //获取当前时间并放入日历对象
        ca.setTime(new Date());
        //获取到日历当前时间
        Date now = ca.getTime();
        //当前系统时间
        String nowDay = dateFormat.format(now);
        // The first bar's time is epoch milliseconds as text, as set in onChartDataReturn.
        String time = xChartDatas.getOhlcEntities().get(0).getTime();
        MinutsValues.clear();
        try {
            long firstBarTime=Long.parseLong(time);
            double currentValue = 0;
            int minutesIndex = 0;
            int count = xChartDatas.getChartSize();
            String dateNumber =chartsPlans.get(0).getBeginTradeTime();
            for(int i=0; i< listTime.size(); i++) {
                String listTm = listTime.get(i);
                // Labels are "MM-dd HH:mm", so split(" ")[1] keeps only the clock time. When this
                // branch holds, the slot takes the previous close and minutesIndex and count
                // shift. For example, if only label 0 matches, minutesIndex becomes 1 and count
                // the chart size, so label 1 reads entity 0.
                if (df2.parse(listTm.split(" ")[1]).getTime() < firstBarTime && dateFormat.parse(nowDay).getTime() == dateFormat.parse(dateNumber).getTime() && getOnChartCallBack().getSelectButton() == R.id.x_time_char) {
                    currentValue =Double.parseDouble(tasPreprice);
                    minutesIndex = i + 1;
                    count = xChartDatas.getChartSize() + i;
                } else if (i < count) {
                    if (xChartDatas.getOhlcEntities().size() == 0) {
                        return null;
                    }
                    // Subtracting minutesIndex skips the slots filled with the previous close, so
                    // bars are read from entity 0 onward.
                    currentValue = xChartDatas.getOhlcEntities().get(i - minutesIndex).getClose();
                }
                // 超出数据范围时沿用上一个值
                MinutsValues.add(currentValue);
            }
        } catch (ParseException e) {
            // On a parse failure the list keeps the values added before it.
            e.printStackTrace();
        }
        return MinutsValues;
    }

    //按指定小数位数格式化
    public static NumberFormat getNumberFormat(int num) {
        // Fixed digit count without grouping: getNumberFormat(2).format(3.5) gives "3.50" in the
        // default locale's symbols.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(num);
        nf.setMinimumFractionDigits(num);
        return nf;
    }

    public NumberFormat getNumberFormat(String price) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        int num = 0;
        nf.setMaximumFractionDigits(num);
        nf.setMinimumFractionDigits(num);

        if (price != null) {
            // Counts digits after the point: "12.345" gives 6 - 2 - 1 = 3. Without a point,
            // indexOf is -1, so num equals the length and the format keeps 0 digits. "12." also
            // keeps 0 digits.
            num = price.length() - price.indexOf(".") - 1;
            if (num < price.length() && num > 0) {
                nf.setMaximumFractionDigits(num);
                nf.setMinimumFractionDigits(num);
            }
        }
        return nf;
    }

    /**
     * While i is below days, each value is the mean of the first i+1 closes, so closes 10, 12, 14
     * give 10, 11, 12. After that, a window of days closes slides by adding the new close and
     * dropping the one days back.
     */
    private List<Double> initMA(int days, XChartDatas xChartDatas) {
        List<Double> maValues = null;
        if (days < 2) {
            return maValues;
        }else if (xChartDatas.getChartSize() == 0 || xChartDatas.getOhlcEntities().size() == 0||
                xChartDatas.getChartSize()>xChartDatas.getOhlcEntities().size()){
            return maValues;
        }
        maValues = new ArrayList<>();
        double sum = 0;

        // The returned value is not used.
        getOnChartCallBack().getSelectButton();

        for (int i = 0; i < xChartDatas.getChartSize(); i++) {
            if (xChartDatas.getOhlcEntities().size() > 0){
                double close = xChartDatas.getOhlcEntities().get(i).getClose();
                double ma_value;
                if (i < days) {
                    sum = sum + close;
                    ma_value = sum / (i + 1f);
                } else {
                    sum = sum + close - xChartDatas.getOhlcEntities().get(i - days).getClose();
                    ma_value = sum / days;
                }
                // 保留3位小数
                maValues.add(Double.parseDouble(roundNum(ma_value, 3)));
            }
        }

        return maValues;
    }

    /**
     * Each case fixes the digit count; 5, and any value above 4 or below 0, uses five digits.
     * DecimalFormat rounds half-even by default, so roundNum(11.3333, 3) gives "11.333".
     */
    public String roundNum(double value, int num) {
        String pattern;
        switch (num) {
            case 0: {
                pattern = "0";
            }
            break;
            case 1: {
                pattern = "0.0";
            }
            break;
            case 2: {
                pattern = "0.00";
            }
            break;
            case 3: {
                pattern = "0.000";
            }
            break;
            case 4: {
                pattern = "0.0000";
            }
            break;
            case 5:
            default: {
                pattern = "0.00000";
            }
            break;
        }
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(value);
    }

    @Override
    public void notifyEvent(int eventId, GridChart chart) {
        // Only event ids 2 and 3 are handled; other ids are ignored.
        switch (eventId) {
            case 2: {
                // The click position is shifted by the left axis margin before getAxisXPos turns
                // it into a bar index.
                float postX = chart.getClickPostX() + chart.getAxisMarginLeft();
                // The touched x position maps to a bar index, which is used only once the first
                // bars are in and when it falls inside the entity list.
                if (xChartDatas != null && chart.getAxisXPos(postX) < xChartDatas.getOhlcEntities().size() && chart.getAxisXPos(postX) >= 0 && xChartDatas.getOhlcEntities().size() > 0) {
                    try {
                        setGKDSText(x_gkds,
                                xChartDatas.getOhlcEntities().get(chart.getAxisXPos(postX)).getHigh(),
                                xChartDatas.getOhlcEntities().get(chart.getAxisXPos(postX)).getOpen(),
                                xChartDatas.getOhlcEntities().get(chart.getAxisXPos(postX)).getLow(),
                                xChartDatas.getOhlcEntities().get(chart.getAxisXPos(postX)).getClose());
                    } catch (Exception ex) {
                        // Any exception while building the readout just drops that update.
                        return;
                    }
                }
            }
            break;
            case 3: {
               // Event 3 swaps the readout back to the title line.
               x_gkds.setVisibility(View.GONE);
                x_title.setVisibility(View.VISIBLE);
            }
            break;
        }
    }
    /***
     * 设置高开低收显示
     */
    public void setGKDSText(TextView curLineTV, double gao, double kai, double di, double shou) {
            // Showing the readout hides the title; case 3 of notifyEvent reverses this.
            curLineTV.setVisibility(View.VISIBLE);
            x_title.setVisibility(View.GONE);
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(mDecimalNum);
        nf.setMinimumFractionDigits(mDecimalNum);
        String _gao = nf.format(gao);
        String _kai = nf.format(kai);
        String _di = nf.format(di);
        String _shou = nf.format(shou);
        String source = getString(R.string.open_price) + " : %s " + getString(R.string.tas_high_title) + ": %s "
                + getString(R.string.tas_low_title) + " : %s " + getString(R.string.shou) + " : %s ";
        // Values are placed as open, high, low, close to match the labels, although the parameters
        // arrive in high, open, low, close order.
        String strHtml = String.format(source, _kai, _gao, _di, _shou);
        curLineTV.setText(Html.fromHtml(strHtml));
        System.gc();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void onChartDataReturn(JSONArray jsonArray) {
        // Null or empty deliveries keep the current bars and send no refresh.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        // The bar list is shared through the callback's map, keyed by the current tab, and is
        // cleared and refilled in place.
        XChartDatas chartDatas = getOnChartCallBack().getxChartMaps().get(xChartDataMode.getCurrentTab());
        mDecimalNum=xChartDataMode.getDecimal();
        chartDatas.getOhlcEntities().clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++){
                String row = jsonArray.getString(i);
                String[] fields = row.split("\\,");
                ChartData chartData=new ChartData();
                 // Field 0 is cut after the first quote, any character, quote match and then at
                 // the first dot. The remaining digits are seconds, which are turned into
                 // milliseconds.
                 Date date=new Date(Long.parseLong(fields[0].split("\".\"")[1].split("\\.")[0])*1000);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Only bars strictly after the session's begin time are kept; if the begin
                    // time fails to parse, the row is dropped.
                    if (dateFormat.parse(chartsPlans.get(0).getBeginTradeTime()).compareTo(date)<0) {
                        chartData.setTime((Long.parseLong(fields[0].split("\".\"")[1].split("\\.")[0]) * 1000) + "");
                        // Fields 2 to 5 are open, high, low and close; empty fields count as 0.
                        chartData.setOpen(Double.parseDouble("".equals(fields[2]) ? "0" : fields[2]));
                        chartData.setHigh(Double.parseDouble("".equals(fields[3]) ? "0" : fields[3]));
                        chartData.setLow(Double.parseDouble("".equals(fields[4])? "0" : fields[4]));
                        chartData.setClose(Double.parseDouble("".equals(fields[5]) ? "0" : fields[5]));
                        chartDatas.getOhlcEntities().add(chartData);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // chartSize records the kept rows, which the line builders compare with the entity
            // count. If a JSONException stops the loop, neither chartSize nor xChartDatas is
            // updated, but the list keeps its partial rows.
            chartDatas.setChartSize(chartDatas.getOhlcEntities().size());
            xChartDatas=chartDatas;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //异步通知
        Message msg = handler.obtainMessage();
        msg.sendToTarget();
    }


    /**
     * The Handler binds to the looper of the thread that created the fragment, so refreshTimeChart
     * runs there rather than on the thread delivering data.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshTimeChart();
            super.handleMessage(msg);
        }
    };

    private void refreshTimeChart() {
        setTimeData(x_time_line, xChartDatas);
        x_time_line.invalidate();
        if(x_time_line.getLineData().size()==0){
            return;
        }
        // Index 0 is the close line and index 1 the average, in the order setTimeData adds them;
        // the title shows the last point of each.
        LineEntity minuts = x_time_line.getLineData().get(0);
        LineEntity avg10=x_time_line.getLineData().get(1);
        if (minuts.getLineData() != null && avg10.getLineData() != null) {
            double m5 = minuts.getLineData().get(minuts.getLineData().size() - 1);
            double dAVG10 = avg10.getLineData().get(avg10.getLineData().size() - 1);
            setTimeText(x_title,m5,dAVG10);
        }

    }

    public void setTimeText(TextView curLineTV, double m5, double avg10) {
        // Both values use the decimal count the data mode last reported.
        NumberFormat nf = getNumberFormat(mDecimalNum);
        String source = "<font color='#66CCFF'>M5 %s </font><font color='#FFFF00'>AVG10 %s</font>";
        String strHtml = String.format(source, nf.format(m5), nf.format(avg10));
        curLineTV.setText(Html.fromHtml(strHtml));

    }

    public OnChartCallBack getOnChartCallBack() {
        return onChartCallBack;
    }

    /**
     * Setting this before onCreate keeps onCreate from casting the host activity.
     */
    public void setOnChartCallBack(OnChartCallBack onChartCallBack) {
        this.onChartCallBack = onChartCallBack;
    }
}
