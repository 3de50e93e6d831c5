package com.xs.zybce.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.xs.zybce.charts.entity.OHLCEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Candle chart: shows maxSticksNum bars of the OHLC data from startIndex on.
 */
public class CandleStickChart extends GridChart {
	private static final int DEFAULT_MAX_STICKS_NUM = 50;

	private List<OHLCEntity> OHLCData;
	private int maxSticksNum = DEFAULT_MAX_STICKS_NUM;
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
		onUpdate();
		super.onDraw(canvas);
	}

	/**
	 * Settles the window before drawing: a startIndex of -1 becomes the newest window, then the
	 * value range of that window is computed.
	 */
	protected void onUpdate() {
		int size = OHLCData == null ? 0 : OHLCData.size();
		if (getStartIndex() < 0 && size > 0) {
			setStartIndex(Math.max(0, size - maxSticksNum));
		}
		initMaxAndMin();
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
				&& i < start + maxSticksNum; i++) {
			OHLCEntity ohlc = OHLCData.get(i);
			if (i == start || ohlc.getHigh() > maxValue) {
				maxValue = ohlc.getHigh();
			}
			if (i == start || ohlc.getLow() < minValue) {
				minValue = ohlc.getLow();
			}
		}
	}

	@Override
	protected float getItemWidth() {
		return (getWidth() - getAxisMarginLeft() - 2 * getAxisMarginRight())
				/ maxSticksNum;
	}

	/**
	 * Keeps a copy: the caller passes a view of a list that the next reply clears.
	 */
	public void setOHLCData(List<OHLCEntity> OHLCData) {
		this.OHLCData = new ArrayList<OHLCEntity>(OHLCData);
	}

	public int getMaxSticksNum() {
		return maxSticksNum;
	}

	public void setMaxSticksNum(int maxSticksNum) {
		this.maxSticksNum = maxSticksNum;
	}

	public double getMaxValue() {
		return maxValue;
	}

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
