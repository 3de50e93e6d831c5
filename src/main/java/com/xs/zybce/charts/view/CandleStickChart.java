/*
 * Draws candles for a sliding window of OHLC bars on top of the GridChart grid. Each draw runs
 * onUpdate first, which settles startIndex, computes the window's price range and hands the base
 * class its X and Y titles; the base onDraw then paints the grid and calls drawChart, which maps
 * prices to y with that same range. The range fields are therefore valid only after an onUpdate.
 */
package com.xs.zybce.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.xs.zybce.charts.entity.OHLCEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Candle chart: shows maxSticksNum bars of the OHLC data from startIndex on.
 */
public class CandleStickChart extends GridChart {
	private List<OHLCEntity> OHLCData;
	private double maxValue;
	private double minValue;

	public CandleStickChart(Context context) {
		super(context);
	}

	public CandleStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CandleStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// onUpdate must run before super.onDraw, because the base draws the titles and calls
		// drawChart with the range this step sets.
		onUpdate();
		super.onDraw(canvas);
	}

	/**
	 * Settles the window before drawing: a startIndex of -1 becomes the newest window, then the
	 * value range of that window is computed, then the titles: the times of the bars under the
	 * longitudes and the prices of the latitudes.
	 */
	protected void onUpdate() {
		checkStartIndex();
		initMaxAndMin();
		List<String> titles = new ArrayList<String>();
		int start = getStartIndex();
		// Last shown index, clipped to the data; with no bars it is -1 and no titles are made.
		int last = Math.min(getDataSize(), start + getMaxSticksNum()) - 1;
		for (int i = 0; i <= getLongitudeNum() && last >= start; i++) {
			// Spreads longitudeNum + 1 titles evenly over the window: start 0, last 49 and
			// longitudeNum 3 pick bars 0, 16, 32 and 49.
			titles.add(OHLCData.get(start + i * (last - start) / getLongitudeNum()).getTime());
		}
		setAxisXTitles(titles);
		setAxisYRange(minValue, maxValue);
	}

	/**
	 * maxValue is the highest high and minValue the lowest low of the shown bars; both are 0 when
	 * no bar is shown.
	 */
	protected void initMaxAndMin() {
		maxValue = 0;
		minValue = 0;
		if (OHLCData == null) {
			return;
		}
		int start = getStartIndex();
		for (int i = start; i >= 0 && i < OHLCData.size()
				&& i < start + getMaxSticksNum(); i++) {
			OHLCEntity ohlc = OHLCData.get(i);
			// The i == start test seeds both bounds from the first bar, so the starting 0 never
			// leaks into the range.
			if (i == start || ohlc.getHigh() > maxValue) {
				maxValue = ohlc.getHigh();
			}
			if (i == start || ohlc.getLow() < minValue) {
				minValue = ohlc.getLow();
			}
		}
	}

	/**
	 * Bar k of the window is centred at x = 2 + k * getItemWidth(): red when it closed above its
	 * open, green below, white level.
	 */
	@Override
	protected void drawChart(Canvas canvas) {
		super.drawChart(canvas);
		float width = getItemWidth();
		Paint paint = new Paint();
		int start = getStartIndex();
		for (int i = start; i >= 0 && i < getDataSize() && i < start + getMaxSticksNum(); i++) {
			OHLCEntity ohlc = OHLCData.get(i);
			float x = 2 + (i - start) * width;
			float open = getValueY(ohlc.getOpen(), maxValue, minValue);
			float close = getValueY(ohlc.getClose(), maxValue, minValue);
			paint.setColor(ohlc.getClose() > ohlc.getOpen() ? Color.RED
					: ohlc.getClose() < ohlc.getOpen() ? Color.GREEN : Color.WHITE);
			canvas.drawLine(x, getValueY(ohlc.getHigh(), maxValue, minValue), x,
					getValueY(ohlc.getLow(), maxValue, minValue), paint);
			// The body spans 80% of the slot, and the +1 keeps an open-equals-close candle one
			// pixel tall.
			canvas.drawRect(x - width * 0.4f, Math.min(open, close), x + width * 0.4f,
					Math.max(open, close) + 1, paint);
		}
	}

	@Override
	protected int getDataSize() {
		return OHLCData == null ? 0 : OHLCData.size();
	}

	/** 十字线所在的数据的时间 */
	@Override
	public String getAxisXValue(Object value) {
		int index = getAxisXPos(value);
		return index >= 0 && index < getDataSize() ? OHLCData.get(index).getTime() : "";
	}

	/** 十字线所在的价格 */
	@Override
	public String getAxisYGraduate(Object value) {
		float graduate = Float.valueOf(super.getAxisYGraduate(value));
		// The base gives the touch height as a bottom-up fraction; with min 10 and max 20, 0.25
		// becomes 12.5 and is shown as 12.50 at two decimals.
		return getNumberFormat().format(graduate * (maxValue - minValue) + minValue);
	}

	/**
	 * Keeps a copy: the caller passes a view of a list that the next reply clears.
	 */
	public void setOHLCData(List<OHLCEntity> OHLCData) {
		this.OHLCData = new ArrayList<OHLCEntity>(OHLCData);
	}

	public double getMaxValue() {
		return maxValue;
	}

	/**
	 * Whatever is set here is overwritten by the next onUpdate.
	 */
	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}
}
