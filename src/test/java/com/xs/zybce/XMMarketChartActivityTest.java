/*
 * Robolectric tests of the quote screen XMMarketChartActivity, opened from the first row of the
 * demo market overview, against the back end's bars and quotes. Native graphics mode lets the
 * charts really draw, so draw renders a view into a bitmap and pixels counts the colours in its
 * plot. The screen keeps one XChartDatas per period in getxChartMaps; the tests use key 4 for the
 * default K-line, 5 for the five-minute bars (also read by the time-share touch) and 9 for the day
 * line. Touches are sent straight to the chart views, and the expected readouts are built with the
 * first item's decimals.
 */
package com.xs.zybce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.xs.zybce.charts.TradeFormulaUtility;
import com.xs.zybce.charts.XChartDatas;
import com.xs.zybce.charts.entity.OHLCEntity;
import com.xs.zybce.charts.view.GridChart;
import com.xs.zybce.charts.view.LineChart;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The quote screen, its K-line, indicator and time-share charts, against the back end's bars. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XMMarketChartActivityTest extends ServerTest {

	@Test
	public void overviewRowOpensCandlesWithTheirAveragesAndThePricePanel() throws Exception {
		XMMarketChartActivity chart = open();
		View candles = chart.findViewById(R.id.x_macandlestx);
		// Together, more than 100 red or green pixels mean the candles were drawn.
		assertTrue(pixels(candles, Color.RED) + pixels(candles, Color.GREEN) > 100);
		// The #FFCC00 pixels are the average line drawn over the candles.
		assertTrue(pixels(candles, Color.parseColor("#FFCC00")) > 20);
		assertTrue(text(chart, R.id.x_chart_text).startsWith("MA5:"));
		assertEquals(items().getJSONObject(0).getString("symbolName"), text(chart, R.id.xm_title));
		assertFalse(text(chart, R.id.xm_buy).isEmpty());
	}

	@Test
	public void pricePanelFollowsTheLiveHighAndLow() throws Exception {
		MainFragmentActivity main = next(enterDemo(), MainFragmentActivity.class);
		ListView list = main.findViewById(R.id.xm_lis_analysis);
		// The first overview row's JSON is copied, and its high and low are set to 1 so that the
		// wait below can tell when the panel shows other values.
		JSONObject stale = new JSONObject(((MarketListAdapter) list.getAdapter()).getItemValue(0));
		stale.put("dailyHight", 1).put("dailyLow", 1);
		final XMMarketChartActivity chart = Robolectric.buildActivity(XMMarketChartActivity.class,
				new Intent().putExtra("marketItem", stale.toString())).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Both high and low must have left the value 1 written into the extra.
				return !"1".equals(text(chart, R.id.xm_height)) && !"1".equals(text(chart, R.id.xm_low));
			}
		});
		org.json.JSONObject live = XApplication.getInstance().getRealtimeMarket().get(0);
		// The live high and low come from getRealtimeMarket, and they are formatted as the panel
		// shows them.
		assertEquals(price(live.getDouble("priceHighest")), text(chart, R.id.xm_height));
		assertEquals(price(live.getDouble("priceLowest")), text(chart, R.id.xm_low));
	}

	@Test
	public void quoteWithAnUnchangedPriceShowsTheNewBidAndAsk() throws Exception {
		XMMarketChartActivity chart = open();
		org.json.JSONObject quote = new org.json.JSONObject("{\"event\":\"4002\",\"retCode\":\"0\"}");
		// The first quote sets the shown price, so the second one meets an unchanged price.
		chart.onTextMessage(quote);
		org.json.JSONObject live = XApplication.getInstance().getRealtimeMarket().get(0);
		// Only ask and bid are moved, by 7, on the object that getRealtimeMarket returns; the
		// price stays.
		live.put("ask", live.getDouble("ask") + 7).put("bid", live.getDouble("bid") + 7);
		chart.onTextMessage(quote);
		assertEquals(price(live.getDouble("ask")), text(chart, R.id.xm_buy));
		assertEquals(price(live.getDouble("bid")), text(chart, R.id.xm_sale));
	}

	@Test
	public void periodButtonAsksForThatPeriodAndRedraws() throws Exception {
		final XMMarketChartActivity chart = open();
		final GridChart candles = (GridChart) chart.findViewById(R.id.x_macandlestx);
		chart.findViewById(R.id.five_minute).performClick();
		// The five-minute button fills the map entry with key 5.
		final XChartDatas fiveMinutes = chart.getxChartMaps().get(5);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return fiveMinutes.getChartSize() > 0 && draw(candles) != null && last(fiveMinutes).getTime()
						.equals(candles.getAxisXValue(candles.getWidth()));
			}
		});
		SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm");
		List<OHLCEntity> bars = fiveMinutes.getOhlcEntities();
		// Bars one period apart differ by 300000 ms; for example, "01-02 09:00" and "01-02 09:05".
		assertEquals(5 * 60000, time.parse(bars.get(1).getTime()).getTime() - time.parse(bars.get(0).getTime()).getTime());
	}

	@Test
	public void periodButtonOnTheTimeShareBringsTheKLineInThatPeriod() throws Exception {
		final XMMarketChartActivity chart = open();
		chart.findViewById(R.id.x_time_chart).performClick();
		untilTimeShare(chart);
		chart.findViewById(R.id.day_line).performClick();
		// The day line uses map key 9.
		final XChartDatas days = chart.getxChartMaps().get(9);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The K-line view is looked up again on each poll, because it comes back only when
				// the K-line replaces the time share, and it may be null or still have zero width.
				GridChart candles = (GridChart) chart.findViewById(R.id.x_macandlestx);
				return days.getChartSize() > 0 && candles != null && candles.getWidth() > 0 && draw(candles) != null
						&& last(days).getTime().equals(candles.getAxisXValue(candles.getWidth()));
			}
		});
	}

	@Test
	public void timeShareButtonDrawsM5AndAvg10WithTheirValues() throws Exception {
		final XMMarketChartActivity chart = open();
		chart.findViewById(R.id.x_time_chart).performClick();
		untilTimeShare(chart);
		LineChart line = (LineChart) chart.findViewById(R.id.x_time_line);
		// 0xff66CCFF and yellow are the colours of the M5 and AVG10 lines.
		assertTrue(pixels(line, 0xff66CCFF) > 20);
		assertTrue(pixels(line, Color.YELLOW) > 20);
		List<Double> m5 = line.getLineData().get(0).getLineData();
		List<Double> avg10 = line.getLineData().get(1).getLineData();
		// The title shows each line's last value rounded; for example, 1234.6 shows as 1235.
		assertEquals("M5 " + Math.round(m5.get(m5.size() - 1)) + " AVG10 " + Math.round(avg10.get(avg10.size() - 1)),
				text(chart, R.id.x_title));

		// The finger in the middle of the slot of bar 10 reads bar 10.
		float slot = (line.getWidth() - line.getAxisMarginLeft() - 2 * line.getAxisMarginRight()) / line.getMaxPointNum();
		touch(line, MotionEvent.ACTION_DOWN, 10.5f * slot, 50);
		// The time-share readout takes its bars from the five-minute entry, key 5.
		assertEquals(readout(chart.getxChartMaps().get(5).getOhlcEntities().get(10)), text(chart, R.id.x_gkds));

		// The pending lines handed back as they are stay pending.
		line.setLineData(line.getLineData());
		assertEquals(2, line.getLineData().size());
	}

	@Test
	public void touchBeforeTheBarsDoesNothing() throws Exception {
		// With the back end gone the K-line's bars don't come.
		Intent row = overviewRow();
		// The overview row is read before the stop, because the market overview itself needs the
		// back end.
		backEnd.stop();
		XMMarketChartActivity fresh = Robolectric.buildActivity(XMMarketChartActivity.class, row).setup().get();
		GridChart lower = (GridChart) fresh.findViewById(R.id.x_minusstc);
		touch(fresh.findViewById(R.id.x_macandlestx), MotionEvent.ACTION_DOWN, 50, 50);
		touch(fresh.findViewById(R.id.x_macandlestx), MotionEvent.ACTION_UP, 50, 50);
		touch(lower, MotionEvent.ACTION_DOWN, 30, 20);
		touch(lower, MotionEvent.ACTION_UP, 30, 20);
		View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		choices.findViewById(R.id.xm_rsi).performClick();
		choices.findViewById(R.id.xm_macd).performClick();
		// Touches, taps and indicator choices made with no bars leave the chart text empty.
		assertEquals("", text(fresh, R.id.x_chart_text));

		backEnd.start();
		XMMarketChartActivity chart = open();
		chart.findViewById(R.id.x_time_chart).performClick();
		// The time-share fragment is attached at once, so it is touched before any of its bars can
		// come.
		chart.getSupportFragmentManager().executePendingTransactions();
		touch(chart.findViewById(R.id.x_time_line), MotionEvent.ACTION_DOWN, 50, 50);
		assertEquals(View.GONE, chart.findViewById(R.id.x_gkds).getVisibility());
	}

	@Test
	public void rebuiltScreenShowsItsChartsAgain() throws Exception {
		final ActivityController<XMMarketChartActivity> screen = Robolectric.buildActivity(XMMarketChartActivity.class,
				overviewRow()).setup();
		// The first recreate rebuilds the default K-line; the wait checks that its text comes
		// back.
		screen.recreate();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !text(screen.get(), R.id.x_chart_text).isEmpty();
			}
		});
		screen.get().findViewById(R.id.x_time_chart).performClick();
		untilTimeShare(screen.get());
		// Recreating while the time share is shown must bring back the time share, not the K-line.
		screen.recreate();
		untilTimeShare(screen.get());

		// The restored time-share is the screen's only chart, and a picked good goes to it.
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.chart)).getChildCount());
		screen.get().findViewById(R.id.xm_title).performClick();
		ListView goods = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Item 1 of the picker, clicked with a real row view from the adapter.
		goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
		assertEquals(items().getJSONObject(1).getString("symbolName"), text(screen.get(), R.id.xm_title));
	}

	@Test
	public void indirectPairsTakeTheirStopLossOffsetAndNoProfitWithoutAQuote() {
		// The normal and the indirect goods kinds must give the same buy stop-loss for these same
		// arguments.
		assertEquals(TradeFormulaUtility.LimitCreateBuySL(TradeFormulaUtility.GOODS_KIND_NORMAL, 100, 5, 10, 3, 0.1),
				TradeFormulaUtility.LimitCreateBuySL(TradeFormulaUtility.GOODS_KIND_INDIRECT, 100, 5, 10, 3, 0.1), 1e-9);
		// For an indirect pair, a first argument of 0 gives a profit of 0.
		assertEquals(0, TradeFormulaUtility.getDynProfit(0, 1.25, 1, "b", 1000, 0, TradeFormulaUtility.GOODS_KIND_INDIRECT),
				1e-9);
	}

	@Test
	public void lowerChartPopupSwitchesMacdToRsi() throws Exception {
		XMMarketChartActivity chart = open();
		GridChart lower = (GridChart) chart.findViewById(R.id.x_minusstc);
		touch(lower, MotionEvent.ACTION_DOWN, 30, 20);
		// A down and an up at the same point count as a tap, which opens the indicator popup.
		touch(lower, MotionEvent.ACTION_UP, 30, 20);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.xm_rsi).performClick();
		assertEquals("RSI 14", text(chart, R.id.x_minusstc_itle));
		// Once RSI replaces MACD, no red pixels are left in the lower chart, and the yellow RSI
		// line takes their place.
		assertEquals(0, pixels(lower, Color.RED));
		assertTrue(pixels(lower, Color.YELLOW) > 20);
		// The RSI axis runs from 0 at the first title to 100 at the last.
		assertEquals("0", lower.getAxisYTitles().get(0));
		assertEquals("100", lower.getAxisYTitles().get(lower.getAxisYTitles().size() - 1));
	}

	@Test
	public void touchOnTheKLineReadsTheBarUnderTheFinger() throws Exception {
		XMMarketChartActivity chart = open();
		GridChart candles = (GridChart) chart.findViewById(R.id.x_macandlestx);
		// Drawn once so that the chart's drawn state, such as getStartIndex, is set before the
		// touch.
		draw(candles);
		// The stick width is the plot width divided by the most sticks; for example, (480 - 40 -
		// 20) / 42 = 10 px, so x = 32 falls 2 px inside the fourth visible stick.
		float width = (candles.getWidth() - candles.getAxisMarginLeft() - 2 * candles.getAxisMarginRight())
				/ candles.getMaxSticksNum();
		touch(candles, MotionEvent.ACTION_DOWN, 2 + 3 * width, 60);
		// The fourth visible stick is bar getStartIndex() + 3 of the default K-line's entry, key
		// 4.
		OHLCEntity bar = chart.getxChartMaps().get(4).getOhlcEntities().get(candles.getStartIndex() + 3);
		assertEquals(readout(bar), text(chart, R.id.lineTitle_t_gkds));
		touch(candles, MotionEvent.ACTION_UP, 2 + 3 * width, 60);
		// Lifting the finger hides the readout.
		assertEquals(View.GONE, chart.findViewById(R.id.lineTitle_t_gkds).getVisibility());
	}

	@Test
	public void dragOnTheKLineShowsEarlierBarsInBothCharts() throws Exception {
		XMMarketChartActivity chart = open();
		GridChart candles = (GridChart) chart.findViewById(R.id.x_macandlestx);
		GridChart lower = (GridChart) chart.findViewById(R.id.x_minusstc);
		draw(candles);
		// The start index before the drag, while the newest bars are shown.
		int newest = candles.getStartIndex();
		touch(candles, MotionEvent.ACTION_DOWN, 100, 60);
		// Two moves to the right, 150 px in all, pull earlier bars into view.
		touch(candles, MotionEvent.ACTION_MOVE, 150, 60);
		touch(candles, MotionEvent.ACTION_MOVE, 250, 60);
		touch(candles, MotionEvent.ACTION_UP, 250, 60);
		assertTrue(candles.getStartIndex() < newest);
		// The lower indicator chart must scroll with the candles to the same start index.
		assertEquals(candles.getStartIndex(), lower.getStartIndex());
	}

	@Test
	public void pickerRetitlesAndReloadsTheBars() throws Exception {
		final XMMarketChartActivity chart = open();
		// Captured before the pick, so the wait below sees the same entry reloaded for the new
		// good.
		final XChartDatas bars = chart.getxChartMaps().get(4);
		chart.findViewById(R.id.xm_title).performClick();
		ListView goods = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
		final JSONObject copper = items().getJSONObject(1);
		assertEquals(copper.getString("symbolName"), text(chart, R.id.xm_title));
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Within 10% of item 1's listed price; for example, a close of 52000 against a
				// price of 50000 gives 0.04.
				return Math.abs(last(bars).getClose() / copper.getDouble("price") - 1) < 0.1;
			}
		});
		until(new Callable<Boolean>() {
			public Boolean call() {
				String ask = XApplication.getInstance().getRealtimeMarket().get(1).optDouble("ask") + "";
				// The ask is formatted as price does, with a trailing ".0" dropped.
				return text(chart, R.id.xm_buy).equals(ask.replaceAll("\\.0$", ""));
			}
		});
	}

	@Test
	public void closedScreenNoLongerListensToTheConnections() throws Exception {
		XMMarketChartActivity chart = Robolectric.buildActivity(XMMarketChartActivity.class, overviewRow())
				.setup().pause().stop().destroy().get();
		assertFalse(XApplication.getInstance().getQuoteConnection().mSocketEventHandlers.contains(chart));
		assertFalse(XApplication.getInstance().getTradeConnection().mSocketEventHandlers.contains(chart));
	}

	/** The quote screen of the first item, opened from the market overview, once its bars are in. */
	private static XMMarketChartActivity open() throws Exception {
		final XMMarketChartActivity chart = Robolectric.buildActivity(XMMarketChartActivity.class, overviewRow())
				.setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty chart text means the first bars have been drawn.
				return !text(chart, R.id.x_chart_text).isEmpty();
			}
		});
		return chart;
	}

	/** What a tap on the first row of the market overview starts. */
	private static Intent overviewRow() throws Exception {
		// The demo entry leads to the market overview, whose first row is tapped.
		MainFragmentActivity main = next(enterDemo(), MainFragmentActivity.class);
		ListView list = main.findViewById(R.id.xm_lis_analysis);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The started intent is returned, so each test builds its own screen from it.
		return started(main, XMMarketChartActivity.class);
	}

	/** Waits until the time-share chart shows its M5 and AVG10 values. */
	private static void untilTimeShare(final XMMarketChartActivity chart) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// x_title is absent until the time-share fragment is attached, so it is checked
				// for null first.
				return chart.findViewById(R.id.x_title) != null && text(chart, R.id.x_title).matches("M5 \\d+ AVG10 \\d+");
			}
		});
	}

	private static OHLCEntity last(XChartDatas datas) {
		// The last bar is taken at getChartSize() - 1, so the index follows the chart size, not
		// the list size.
		return datas.getOhlcEntities().get(datas.getChartSize() - 1);
	}

	/** A price as the panel shows it. */
	private static String price(double price) {
		// A whole price prints without its ".0": 1.0 gives "1", while 1.25 stays "1.25".
		return (price + "").replaceAll("\\.0$", "");
	}

	/** The open, high, low and close line that a touch on a chart shows, for the first item's decimals. */
	private static String readout(OHLCEntity bar) throws Exception {
		NumberFormat nf = NumberFormat.getInstance();
		// The decimals of the first item cap the digits; with 2, an open of 3.14159 prints "3.14".
		nf.setMaximumFractionDigits(items().getJSONObject(0).getInt("decimal"));
		// With grouping off, 12345 prints as "12345", not "12,345".
		nf.setGroupingUsed(false);
		return String.format("开盘 : %s 最高: %s 最低 : %s 收 : %s ", nf.format(bar.getOpen()), nf.format(bar.getHigh()),
				nf.format(bar.getLow()), nf.format(bar.getClose()));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The view drawn as the screen draws it; Robolectric leaves that to the test. */
	private static Bitmap draw(View view) {
		// The view must already be laid out, since createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** How many pixels of the view, drawn now, are within 40 of the colour in each channel, inside its plot. */
	private static int pixels(View view, int colour) {
		GridChart chart = (GridChart) view;
		Bitmap bitmap = draw(view);
		int count = 0;
		// The scan skips 4 px at the left and right edges, 8 px at the top and 4 px at the bottom,
		// and stops short of the axis margins.
		for (int x = 4; x < view.getWidth() - chart.getAxisMarginLeft() - 4; x++) {
			for (int y = 8; y < view.getHeight() - chart.getAxisMarginBottom() - 4; y++) {
				int p = bitmap.getPixel(x, y);
				// A pixel counts when every channel is within 40 of the colour; for RED (255,0,0),
				// the pixel (230,20,10) counts.
				if (Math.abs(Color.red(p) - Color.red(colour)) < 40 && Math.abs(Color.green(p) - Color.green(colour)) < 40
						&& Math.abs(Color.blue(p) - Color.blue(colour)) < 40) {
					count++;
				}
			}
		}
		return count;
	}
}
