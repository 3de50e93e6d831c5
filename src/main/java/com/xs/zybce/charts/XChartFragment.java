/*
 * Shows one market item as a candlestick chart with 5, 10 and 15 bar moving averages, plus a lower
 * chart that shows either MACD or RSI 14. onCreate builds an XChartDataMode with the intent's
 * market item JSON and this fragment as its listener. Each batch of rows comes back through
 * onChartDataReturn, which fills the callback's XChartDatas for the current tab, computes MACD,
 * and posts to a Handler that redraws both charts. The two charts notify each other and this
 * fragment on touch, and notifyEvent swaps the header text to show the touched bar's prices. The
 * lower chart's mode lives in XApplication's ticketType, so it outlasts this fragment.
 */
package com.xs.zybce.charts;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xs.zybce.R;
import com.xs.zybce.XApplication;
import com.xs.zybce.charts.controls.RSIControl;
import com.xs.zybce.charts.entity.LineEntity;
import com.xs.zybce.charts.entity.OHLCEntity;
import com.xs.zybce.charts.entity.StickEntity;
import com.xs.zybce.charts.event.ITouchEventResponse;
import com.xs.zybce.charts.interfaces.onChartDataReturnListener;
import com.xs.zybce.charts.view.GridChart;
import com.xs.zybce.charts.view.MACandleStickChart;
import com.xs.zybce.charts.view.MinusStickChart;
import com.xs.zybce.interfaces.OnChartCallBack;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XChartFragment extends Fragment implements
		onChartDataReturnListener, ITouchEventResponse {
	// 可显示的最大条数
	private static int MAXSTICKNUM = 52;
	/**
	 * Digits shown in every price text; replaced by the data mode's decimal count on each
	 * non-empty data return.
	 */
	private int mDecimalNum = 2;

	private String MA_5 = "MA5";
	private String MA_10 = "MA10";
	private String MA_15 = "MA15";

	/**
	 * These match the hex colours hard-coded in setCandleStickText, so legend text and lines
	 * agree.
	 */
	private int MA_5_color = Color.parseColor("#FFCC00");
	private int MA_10_color = Color.parseColor("#00CC00");
	private int MA_15_color = Color.parseColor("#663399");

	private XChartDataMode xChartDataMode = null;

	/**
	 * Null until the first non-empty batch arrives; the popup handlers, the Handler and
	 * notifyEvent all check or rely on it.
	 */
	private XChartDatas xChartDatas;
	private MACandleStickChart x_macandlestx;
	private MinusStickChart x_minusstc;

	private TextView x_minusstc_itle;
	private TextView x_chart_text;

	private String type = XChartDataMode.PeriodOneMin;
	private String perid = XChartDataMode.PeriodOneMin;

	private View view;
	private OnChartCallBack onChartCallBack;

	/**
	 * Parsed from the intent JSON; optDouble gives NaN when the key is absent.
	 */
	private double preClose;

	/**
	 * An empty type or period falls back to the one-minute period constant.
	 */
	public XChartFragment(String type, String perid) {
		super();
		this.type = "".equals(type) ? XChartDataMode.PeriodOneMin : type;
		this.perid = "".equals(perid) ? XChartDataMode.PeriodOneMin : perid;
	}

	/**
	 * Android re-creates a restored fragment with this one; it keeps type and period "4" and
	 * takes its host as the callback in onCreate.
	 */
	public XChartFragment() {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A callback set through setOnChartCallBack before onCreate is kept; otherwise the host
		// activity must implement OnChartCallBack or the cast throws.
		if (onChartCallBack == null) {
			onChartCallBack = (OnChartCallBack) getActivity();
		}
		// The data mode reports back to this fragment through onChartDataReturn, so it must exist
		// before any data request.
		xChartDataMode = new XChartDataMode(this);
		String marketItemData = getActivity().getIntent().getStringExtra(
				"marketItem");
		if (!"".equals(marketItemData)) {
			// Hands the raw market item and the chosen type and period to the data mode, which
			// drives the later data return.
			xChartDataMode.setPackageData(marketItemData, type, perid);
			try {
				preClose = new JSONObject(marketItemData).optDouble("preClose");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews needs this field set, since it looks up every child through it.
		view = inflater.inflate(R.layout.x_chart_fragment, container, false);
		initViews();
		return view;
	}

	private void initViews() {
		x_macandlestx = (MACandleStickChart) view
				.findViewById(R.id.x_macandlestx);
		x_chart_text = (TextView) view.findViewById(R.id.x_chart_text);
		// Axis and colour setup happens once here; data is applied later by setMACandleStickData.
		initMACandleStickChart(x_macandlestx);

		x_minusstc = (MinusStickChart) view.findViewById(R.id.x_minusstc);
		x_minusstc.setOnTouchListener(new View.OnTouchListener() {
			// Per-gesture state: where the finger went down and whether it has since travelled
			// more than 5 px on either axis.
			private float firstX = 0, firstY = 0;
			private boolean moved = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					firstX = event.getX();
					firstY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// A release without a drag counts as a tap and opens the indicator popup at
					// the touch point; after a drag the flag is only reset for the next gesture.
					if (!moved) {
						showPopUp(x_minusstc, (int) event.getX(),
								(int) event.getY());
					} else {
						moved = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (Math.abs(event.getX() - firstX) > 5
							|| Math.abs(event.getY() - firstY) > 5)
						moved = true;
					break;
				}
				// Returning false leaves the event to the chart's own touch handling as well.
				return false;
			}

		});
		x_minusstc_itle = (TextView) view.findViewById(R.id.x_minusstc_itle);
		initMinusStickChart(x_minusstc);

		initKChart();
	}

	private PopupWindow popupWindow;

	private void showPopUp(View v, int xPosition, int yPosition) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.chart_popup, null);
		Button xm_rsi = (Button) view.findViewById(R.id.xm_rsi);
		Button xm_macd = (Button) view.findViewById(R.id.xm_macd);
		xm_rsi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing the mode already shown only closes the popup; otherwise the RSI data is
				// drawn and ticketType 1 is stored so later redraws keep RSI.
				if (x_minusstc_itle.getText().toString().equals("RSI 14")) {
					if (popupWindow != null)
						popupWindow.dismiss();
				} else {
					setRSI14Data(x_minusstc, xChartDatas);
					XApplication.getInstance().ticketType = 1;
					x_minusstc_itle.setText("RSI 14");
					x_minusstc_itle.setTextColor(Color.YELLOW);
					if (popupWindow != null)
						popupWindow.dismiss();
				}
			}
		});
		xm_macd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern for MACD, stored as ticketType 0.
				if (x_minusstc_itle.getText().toString().equals("MACD")) {
					if (popupWindow != null)
						popupWindow.dismiss();
				} else {
					x_minusstc_itle.setText("MACD");
					XApplication.getInstance().ticketType = 0;
					x_minusstc_itle.setTextColor(Color.WHITE);
					setMinusStickData(x_minusstc, xChartDatas);
					if (popupWindow != null)
						popupWindow.dismiss();
				}
			}
		});
		// Only one popup is kept; the old one is closed before the field is replaced.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// Fixed size of 150 by 180 px; a background drawable is set so outside touches can close
		// it.
		popupWindow = new PopupWindow(view, 150, 180);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(50, 52,
				53, 55)));

		int[] location = new int[2];

		v.getLocationOnScreen(location);

		// The popup's y is the chart's own y plus the touch y plus the chart height, so it appears
		// below the tap point.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xPosition,
				(int) (v.getY() + yPosition + v.getHeight()));
	}

	private void initKChart() {
		// Links the charts both ways: a touch on the candlestick chart is passed to the lower
		// chart and to this fragment's notifyEvent, and a touch on the lower chart is passed back.
		x_macandlestx.addNotify(x_minusstc);
		x_macandlestx.addNotify(this);
		x_minusstc.addNotify(x_macandlestx);
	}

	/**
	 * 设置K线图均线数据
	 * 
	 * @param macandlestickchart
	 */
	private void setMACandleStickData(MACandleStickChart macandlestickchart) {
		// The line order MA5, MA10, MA15 matters: the Handler and showValue read them back by
		// index 0, 1 and 2.
		List<LineEntity> lines = new ArrayList<LineEntity>();

		LineEntity MA5 = new LineEntity();
		MA5.setTitle(MA_5);
		MA5.setLineColor(MA_5_color);
		MA5.setLineData(initDatas(5, xChartDatas));
		lines.add(MA5);

		LineEntity MA10 = new LineEntity();
		MA10.setTitle(MA_10);
		MA10.setLineColor(MA_10_color);
		MA10.setLineData(initDatas(10, xChartDatas));
		lines.add(MA10);

		LineEntity MA15 = new LineEntity();
		MA15.setTitle(MA_15);
		MA15.setLineColor(MA_15_color);
		MA15.setLineData(initDatas(15, xChartDatas));
		lines.add(MA15);

		macandlestickchart.setMaxSticksNum(MAXSTICKNUM);
		// A start index of -1 is passed to both charts on every setup and redraw.
		macandlestickchart.setStartIndex(-1);
		macandlestickchart.setLineData(lines);
		// Only the first chartSize bars, the current batch, are drawn.
		macandlestickchart.setOHLCData(xChartDatas.getOhlcEntities().subList(0,
				xChartDatas.getChartSize()));
		macandlestickchart.setDecimalNum(mDecimalNum);
		macandlestickchart.postInvalidate();
	}

	/**
	 * 初始化K线图横纵坐标
	 * 
	 * @param macandlestickchart
	 */
	private void initMACandleStickChart(MACandleStickChart macandlestickchart) {

		int fontSize = getActivity().getResources().getDimensionPixelSize(
				R.dimen.s_font_size);
		macandlestickchart.setLongitudeFontSize(fontSize);
		macandlestickchart.setLatitudeFontSize(fontSize);

		macandlestickchart.setAxisXColor(Color.YELLOW);
		macandlestickchart.setAxisYColor(Color.YELLOW);
		macandlestickchart.setLatitudeColor(Color.GRAY);
		macandlestickchart.setLongitudeColor(Color.YELLOW);
		macandlestickchart.setBorderColor(Color.YELLOW);
		macandlestickchart.setLongitudeFontColor(Color.GRAY);
		macandlestickchart.setLatitudeFontColor(Color.GRAY);

		macandlestickchart.setAxisMarginRight(1f);
		macandlestickchart.setMaxSticksNum(MAXSTICKNUM);

		macandlestickchart.setLatitudeNum(4);
		macandlestickchart.setLongitudeNum(1);
		macandlestickchart.setStartIndex(-1);

		macandlestickchart.setDisplayAxisXTitle(true);
		macandlestickchart.setDisplayAxisYTitle(true);
		macandlestickchart.setDisplayLatitude(true);// 纬线
		macandlestickchart.setDisplayLongitude(true);// 经线
		macandlestickchart.setBackgroundColor(Color.BLACK);
		macandlestickchart.setDisplayCrossXOnTouch(true);
		macandlestickchart.setDisplayCrossYOnTouch(true);
	}

	/**
	 * 根据样本数据 计算均线保存到集合中
	 * 
	 * @return 均线数据，数据无效时为null
	 */
	private List<Double> initDatas(int days, XChartDatas xChartDatas) {
		// Stays null when there are no bars or chartSize exceeds the stored bars; the Handler
		// checks for null before reading the last value.
		List<Double> MAValues = null;

		if (xChartDatas.getChartSize() != 0
				&& xChartDatas.getOhlcEntities().size() != 0
				&& xChartDatas.getChartSize() <= xChartDatas.getOhlcEntities()
						.size()) {
			double ave = 0;
			double sum = 0;

			MAValues = new ArrayList<Double>();
			// Keeps a running sum over a sliding window. With days 5 and closes 1 to 6, index 4
			// gives 15/5 = 3 and index 5 drops the first close, giving 20/5 = 4.
			for (int i = 0; i < xChartDatas.getChartSize(); i++) {
				if (xChartDatas.getOhlcEntities().size() > 0) {
					sum = sum
							+ xChartDatas.getOhlcEntities().get(i).getClose();
					if (i < days) {
						// Before a full window exists the average covers only the bars seen so
						// far, so index 1 with closes 1 and 2 gives 1.5 rather than a zero or gap.
						ave = sum / (float) (i + 1);
					} else {
						sum = sum
								- xChartDatas.getOhlcEntities().get(i - days)
										.getClose();
						ave = sum / (float) days;
					}
					// Rounded to three decimals through roundNum, then turned back into a number.
					MAValues.add(Double.parseDouble(roundNum(ave, 3)));
				}
			}
		}

		return MAValues;
	}

	/**
	 * 设置MACD图形数据
	 * 
	 * @param minusstickchart
	 */
	private void setMinusStickData(MinusStickChart minusstickchart,
			XChartDatas xChartDatas) {
		// Before the first bars the popup's choice is only kept; the bars draw it when they come.
		if (xChartDatas == null)
			return;

		// DEA and DIF come from values updateMinusStickData already stored on each ChartData, so
		// that method must run first on the same data.
		List<LineEntity> lines = new ArrayList<LineEntity>();

		LineEntity DEA = new LineEntity();
		DEA.setLineColor(Color.YELLOW);

		LineEntity DIF = new LineEntity();
		DIF.setLineColor(Color.WHITE);

		List<Double> DEAValues = new ArrayList<Double>();
		List<Double> DIFValues = new ArrayList<Double>();

		// Each OHLC entry is cast to ChartData, which holds true because onChartDataReturn fills
		// the list only with ChartData.
		for (int i = 0; i < xChartDatas.getChartSize(); i++) {
			ChartData chartData = (ChartData) xChartDatas.getOhlcEntities()
					.get(i);
			DEAValues.add(chartData.getDEA());
			DIFValues.add(chartData.getDIF());
		}

		DEA.setLineData(DEAValues);
		lines.add(DEA);

		DIF.setLineData(DIFValues);
		lines.add(DIF);

		minusstickchart.setMaxSticksNum(MAXSTICKNUM);
		minusstickchart.setStartIndex(-1);

		minusstickchart.setLineData(lines);
		// The MACD histogram sticks are the ones updateMinusStickData built, cut to the current
		// batch size.
		minusstickchart.setStickData(xChartDatas.getStickEntities().subList(0,
				xChartDatas.getChartSize()));

		minusstickchart.setDecimalNum(mDecimalNum);
		minusstickchart.postInvalidate();
	}

	/**
	 * 设置RSI14数据
	 * 
	 * @param minusstickchart
	 */
	private void setRSI14Data(MinusStickChart minusstickchart,
			XChartDatas xChartDatas) {
		if (xChartDatas == null)
			return;
		List<LineEntity> lines = new ArrayList<LineEntity>();
		LineEntity RSI = new LineEntity();
		RSI.setLineColor(Color.YELLOW);
		// RSIControl computes the line from the same data set; the lower chart then shows this
		// single line in place of DEA and DIF.
		List<Double> RSIValues = new RSIControl().getRSI14(xChartDatas);
		RSI.setLineData(RSIValues);
		lines.add(RSI);
		minusstickchart.setLineData(lines);

		List<StickEntity> entities = new ArrayList<StickEntity>();
		// One placeholder stick per bar spans 0 to 100, so the lower chart's value axis covers the
		// whole RSI range.
		for (int i = 0; i < xChartDatas.getStickEntities()
				.subList(0, xChartDatas.getChartSize()).size(); i++) {
			StickEntity entity = new StickEntity();
			entity.setHigh(100);
			entity.setLow(0);
			entities.add(entity);
		}

		minusstickchart.setStickData(entities);
		minusstickchart.setDecimalNum(mDecimalNum);
		minusstickchart.postInvalidate();
	}

	private void initMinusStickChart(MinusStickChart minusstickchart) {
		minusstickchart.setMaxSticksNum(MAXSTICKNUM);
		minusstickchart.setAxisMarginRight(1f);
		minusstickchart.setAxisMarginTop(5f);
		int fontSize = getActivity().getResources().getDimensionPixelSize(
				R.dimen.s_font_size);
		minusstickchart.setLongitudeFontSize(fontSize);
		minusstickchart.setLatitudeFontSize(fontSize);
		minusstickchart.setBorderColor(Color.YELLOW);
		minusstickchart.setAxisXColor(Color.WHITE);
		minusstickchart.setAxisYColor(Color.WHITE);
		minusstickchart.setLatitudeFontColor(Color.GRAY);
		minusstickchart.setLatitudeColor(Color.GRAY);
		minusstickchart.setLongitudeFontColor(Color.GRAY);
		minusstickchart.setLongitudeColor(Color.GRAY);
		minusstickchart.setLatitudeNum(2);
		minusstickchart.setLongitudeNum(1);
		minusstickchart.setStartIndex(-1);

		minusstickchart.setAxisMarginBottom(0f);
		minusstickchart.setDisplayAxisXTitle(false);
		minusstickchart.setDisplayAxisYTitle(true);
		minusstickchart.setDisplayLatitude(true);
		minusstickchart.setDisplayLongitude(true);
		minusstickchart.setStickBorderColor(Color.TRANSPARENT);
		minusstickchart.setStickFillColor(Color.GREEN);
		minusstickchart.setDisplayCrossXOnTouch(true);
		// Cross lines on touch are turned off here, unlike on the candlestick chart.
		minusstickchart.setEnableCrossOnTouch(false);
	}

	/**
	 * Pattern is picked by digit count: 0 to 5 digits map to that many decimal places, and any
	 * other count uses five. For example roundNum(3.14159, 3) returns "3.142".
	 */
	public String roundNum(double value, int num) {
		String format = "";
		switch (num) {
		case 0:
			format = "0";
			break;
		case 1:
			format = "0.0";
			break;
		case 2:
			format = "0.00";
			break;
		case 3:
			format = "0.000";
			break;
		case 4:
			format = "0.0000";
			break;
		case 5:
			format = "0.00000";
			break;
		default:
			format = "0.00000";
			break;
		}
		DecimalFormat decimalFormat = new DecimalFormat(format);
		return decimalFormat.format(value);
	}

	/*********************** 通过查询获得XChart数据 **********************/
	@Override
	public void onChartDataReturn(JSONArray jsonArray) {
		// Reset on each return so a shorter earlier batch cannot keep the visible bar count low.
		MAXSTICKNUM = 52;
		// The data container comes from the callback's map, keyed by the current tab.
		// The host sets it, or onCreate takes the host itself.
		XChartDatas chartDatas = this.getOnChartCallBack()
				.getxChartMaps().get(xChartDataMode.getCurrentTab());
		// An empty array leaves the previous data and charts unchanged.
		if (jsonArray.length() != 0) {
			mDecimalNum = xChartDataMode.getDecimal();
			chartDatas.setChartSize(jsonArray.length());
			// The OHLC list is rebuilt from scratch, while stick entries are reused later by
			// updateMinusStickData.
			chartDatas.getOhlcEntities().clear();
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			if (jsonArray.length() < MAXSTICKNUM) {
				MAXSTICKNUM = jsonArray.length();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				String row = "";
				try {
					row = jsonArray.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String[] fields = row.split("\\,");
				ChartData chartData = new ChartData();
				// The time comes from the first comma-separated field as whole seconds, multiplied
				// by 1000 to milliseconds and shown as month-day hour:minute.
				chartData.setTime(sdf.format(1000L * Long.parseLong(fields[0]
						.split("\".\"")[1].split("\\.")[0])));
				// Fields 2 to 5 are open, high, low and close; an empty field is read as 0.
				chartData.setOpen(Double.parseDouble("".equals(fields[2]) ? "0"
						: fields[2]));
				chartData.setHigh(Double.parseDouble("".equals(fields[3]) ? "0"
						: fields[3]));
				chartData.setLow(Double.parseDouble("".equals(fields[4]) ? "0"
						: fields[4]));
				chartData.setClose(Double.parseDouble("".equals(fields[5]) ? "0"
						: fields[5]));
				chartDatas.getOhlcEntities().add(chartData);
			}
			// MACD values are computed before xChartDatas is switched, and the Handler draws after
			// both, so drawing never sees bars without MACD.
			updateMinusStickData(xChartDataMode.getCurrentTab());
			xChartDatas = chartDatas;
			new RSIControl().getRSI14(xChartDatas);
			Message message = Message.obtain();
			// Drawing goes through the Handler so it runs on the looper thread that created this
			// fragment.
			handler.sendMessage(message);
		}
	}

	private void updateMinusStickData(int currentTab) {
		XChartDatas chartDatas = this.getOnChartCallBack()
				.getxChartMaps().get(xChartDataMode.getCurrentTab());
		int size = chartDatas.getChartSize();
		List<OHLCEntity> ohlcList = chartDatas.getOhlcEntities();
		List<StickEntity> stickList = chartDatas.getStickEntities();
		// Runs only when chartSize is positive and within the stored bars.
		if (size > 0 && ohlcList.size() != 0 && size <= ohlcList.size()) {
			for (int i = 0; i < size; i++) {
				ChartData chartData = (ChartData) ohlcList.get(i);
				double dClose = chartData.getClose();
				// 计算EMA12,EMA26,DIF,DEA,MACD
				double dEMA12, dEMA26, dDIF, dDEA, dMACD;
				// The first bar seeds both EMAs with its close and sets DIF, DEA and MACD to 0;
				// each later bar builds on the values stored on the bar before it.
				if (i == 0) {
					dEMA12 = dClose;
					dEMA26 = dClose;
					dDIF = 0;
					dDEA = 0;
					dMACD = 0;
				} else {
					ChartData prevChartData = (ChartData) ohlcList.get(i - 1);
					dEMA12 = TradeFormulaUtility.getEMA12(
							prevChartData.getEMA12(), dClose);
					dEMA26 = TradeFormulaUtility.getEMA26(
							prevChartData.getEMA26(), dClose);
					dDIF = TradeFormulaUtility.getDIF(dEMA12, dEMA26);
					dDEA = TradeFormulaUtility.getDEA(prevChartData.getDEA(),
							dDIF);
					dMACD = TradeFormulaUtility.getMACD(dDIF, dDEA);
				}
				// 更新数据
				chartData.setEMA12(dEMA12);
				chartData.setEMA26(dEMA26);
				chartData.setDIF(dDIF);
				chartData.setDEA(dDEA);
				chartData.setMACD(dMACD);
				// 更新表柱图数据
				if (i < stickList.size()) {
					if (dMACD > 0) {
						stickList.get(i).setHigh(dMACD);
						stickList.get(i).setLow(0);
					} else {
						stickList.get(i).setHigh(0);
						stickList.get(i).setLow(dMACD);
					}
				} else {
					if (dMACD > 0) {
						stickList.add(new StickEntity(dMACD, 0, 2014));
					} else {
						stickList.add(new StickEntity(0, dMACD, 2014));
					}
				}
			}
		}
	}

	public XChartDataMode getxChartDataMode() {
		return xChartDataMode;
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the fragment.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (xChartDatas != null) {
				setMACandleStickData(x_macandlestx);
				double ma5Val, ma10Val, ma15Val;
				// Indexes 0 to 2 rely on the MA5, MA10, MA15 order from setMACandleStickData.
				LineEntity MA5 = x_macandlestx.getLineData().get(0);
				LineEntity MA10 = x_macandlestx.getLineData().get(1);
				LineEntity MA15 = x_macandlestx.getLineData().get(2);

				if (MA5.getLineData() == null || MA10.getLineData() == null
						|| MA15.getLineData() == null)
					return;
				// The header shows the moving averages of the last bar in the batch.
				ma5Val = MA5.getLineData().get(MA5.getLineData().size() - 1);
				ma10Val = MA10.getLineData().get(MA10.getLineData().size() - 1);
				ma15Val = MA15.getLineData().get(MA15.getLineData().size() - 1);
				if (xChartDatas.getOhlcEntities() == null
						|| xChartDatas.getOhlcEntities().size() == 0) {
					return;
				}
				setCandleStickText(x_chart_text, xChartDatas.getOhlcEntities()
						.get(xChartDatas.getChartSize() - 1), ma5Val, ma10Val,
						ma15Val);

				// RSI
				if (XApplication.getInstance().ticketType == 1) {
					x_minusstc_itle.setText("RSI 14");
					x_minusstc_itle.setTextColor(Color.YELLOW);
					setRSI14Data(x_minusstc, xChartDatas);
				}
				// MACD
				else if (XApplication.getInstance().ticketType == 0) {
					x_minusstc_itle.setText("MACD");
					x_minusstc_itle.setTextColor(Color.WHITE);
					setMinusStickData(x_minusstc, xChartDatas);
				}

				setMinusStickText(
						x_minusstc_itle,
						(ChartData) xChartDatas.getOhlcEntities().get(
								xChartDatas.getChartSize() - 1));
				super.handleMessage(msg);
			}
		}
	};

	/*********************** 设置文本框 **********************/

	private void setCandleStickText(TextView candleStickTV, OHLCEntity ohlc,
			double ma5Val, double ma10Val, double ma15Val) {
		String source = "";
		// Each label's colour matches its line colour field.
		source += "<font color='#FFCC00'>MA5:%s </font>";
		source += "<font color='#00CC00'>MA10:%s </font>";
		source += "<font color='#663399'>MA15:%s</font>";
		// Grouping is off and min and max fraction digits are equal, so 1234.5 with 2 decimals
		// shows as 1234.50.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(mDecimalNum);
		nf.setMinimumFractionDigits(mDecimalNum);

		String ma5 = nf.format(ma5Val);
		String ma10 = nf.format(ma10Val);
		String ma15 = nf.format(ma15Val);
		String candleStickStrHtml = String.format(source, ma5, ma10, ma15);
		candleStickTV.setText(Html.fromHtml(candleStickStrHtml));
	}

	private void setMinusStickText(TextView minusStickTV, ChartData data) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(mDecimalNum);
		nf.setMinimumFractionDigits(mDecimalNum);
		String macd = nf.format(data.getMACD());
		String strMACDColor = "#FF0000";
		if (data.getMACD() < 0) {
			strMACDColor = "#00FF00";
		}
		String dif = nf.format(data.getDIF());
		String dea = nf.format(data.getDEA());

		String minusStickSource = "<font color='%s'>MACD:%s </font>";
		minusStickSource += "<font color='#FFFFFF'>DIF:%s </font>";
		minusStickSource += "<font color='#FFFF00'>DEA:%s</font>";

		String.format(minusStickSource, strMACDColor, macd, dif, dea);
	}

	public void showValue(int valueIndex) {
		// Indexes outside the stored bars are ignored.
		if (valueIndex >= 0 && valueIndex < xChartDatas.getOhlcEntities().size()) {
			ChartData ohlc = (ChartData) xChartDatas.getOhlcEntities().get(
					valueIndex);
			List<LineEntity> lines = x_macandlestx.getLineData();
			if (lines.size() > 0) {
				// Reads the three averages at the touched bar, by the same index as the OHLC
				// entry.
				double ma5 = lines.get(0).getLineData()
						.get(valueIndex);
				double ma10 = lines.get(1).getLineData()
						.get(valueIndex);
				double ma15 = lines.get(2).getLineData()
						.get(valueIndex);

				setCandleStickText(x_chart_text, ohlc, ma5, ma10, ma15);
				setMinusStickText(x_minusstc_itle, ohlc);
			}
		}
	}

	private TextView gkds = null;

	/**
	 * Arguments come in high, open, low, close order but are shown as open, high, low, close. The
	 * touched-bar line is made visible and the moving average line is hidden; notifyEvent type 3
	 * reverses this.
	 */
	public void setGKDSText(TextView curLineTV, double gao, double kai,
			double di, double shou) {
		curLineTV.setVisibility(View.VISIBLE);
		x_chart_text.setVisibility(View.GONE);
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(mDecimalNum);
		nf.setMinimumFractionDigits(mDecimalNum);

		String _gao = nf.format(gao);
		String _kai = nf.format(kai);
		String _di = nf.format(di);
		String _shou = nf.format(shou);
		String source = getString(R.string.open_price) + " : %s "
				+ getString(R.string.tas_high_title) + ": %s "
				+ getString(R.string.tas_low_title) + " : %s "
				+ getString(R.string.shou) + " : %s ";
		String strHtml = String.format(source, _kai, _gao, _di, _shou);
		curLineTV.setText(Html.fromHtml(strHtml));
		System.gc();
	}

	@Override
	public void notifyEvent(int NotifyType, GridChart fromChart) {
		// A touch before the first bars have come in shows nothing.
		if (xChartDatas == null)
			return;
		switch (NotifyType) {
		// Type 3 hides the touched-bar prices and brings back the moving average header.
		case 3:
			view.findViewById(R.id.lineTitle_t_gkds).setVisibility(View.GONE);
			x_chart_text.setVisibility(View.VISIBLE);
			setMinusStickText(
					x_minusstc_itle,
					(ChartData) xChartDatas.getOhlcEntities().get(
							xChartDatas.getChartSize() - 1));
			break;
		case 2:
			// Type 2 is a touch; the click x plus the left axis margin is turned into a bar index
			// by the chart. A position at or left of 0 shows the last bar.
			float postX = fromChart.getClickPostX()
					+ fromChart.getAxisMarginLeft();
			System.out.println(" postX " + postX);
			if (postX <= 0)
				showValue(xChartDatas.getChartSize() - 1);
			else
				showValue(fromChart.getAxisXPos(postX));
			try {
				// Price text is drawn only for an index inside the stored bars.
				if (fromChart.getAxisXPos(postX) < xChartDatas
						.getOhlcEntities().size()
						&& fromChart.getAxisXPos(postX) >= 0
						&& xChartDatas
								.getOhlcEntities().size() > 0) {
					gkds = (TextView) view.findViewById(R.id.lineTitle_t_gkds);
					// Colours the price text by the bar's direction: red when close is above open,
					// green when below, white when equal.
					if (xChartDatas.getOhlcEntities()
							.get(fromChart.getAxisXPos(postX)).getOpen() < xChartDatas
							.getOhlcEntities()
							.get(fromChart.getAxisXPos(postX)).getClose()) {
						gkds.setTextColor(Color.RED);
					} else if (xChartDatas.getOhlcEntities()
							.get(fromChart.getAxisXPos(postX)).getOpen() > xChartDatas
							.getOhlcEntities()
							.get(fromChart.getAxisXPos(postX)).getClose()) {
						gkds.setTextColor(Color.rgb(0x00, 0x99, 0x33));
					} else {
						gkds.setTextColor(Color.WHITE);
					}
					setGKDSText(
							gkds,
							xChartDatas.getOhlcEntities()
									.get(fromChart.getAxisXPos(postX))
									.getHigh(),
							xChartDatas.getOhlcEntities()
									.get(fromChart.getAxisXPos(postX))
									.getOpen(),
							xChartDatas.getOhlcEntities()
									.get(fromChart.getAxisXPos(postX)).getLow(),
							xChartDatas.getOhlcEntities()
									.get(fromChart.getAxisXPos(postX))
									.getClose());
				}

			} catch (Exception e) {
			}
			break;
		}

	}

	public OnChartCallBack getOnChartCallBack() {
		return onChartCallBack;
	}

	/**
	 * Setting this before onCreate stops onCreate from using the host activity as the callback.
	 */
	public void setOnChartCallBack(OnChartCallBack onChartCallBack) {
		this.onChartCallBack = onChartCallBack;
	}

}
