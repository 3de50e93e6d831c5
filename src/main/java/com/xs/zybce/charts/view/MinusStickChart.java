package com.xs.zybce.charts.view;

import android.content.Context;
import android.util.AttributeSet;

import com.xs.zybce.charts.entity.LineEntity;
import com.xs.zybce.charts.entity.StickEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lower chart under the candles: sticks from the zero line plus indicator lines, over the same
 * window as the candle chart.
 */
public class MinusStickChart extends GridChart {
	private static final int DEFAULT_MAX_STICKS_NUM = 50;

	private List<StickEntity> stickData;
	private List<LineEntity> lineData;
	private int maxSticksNum = DEFAULT_MAX_STICKS_NUM;
	private int stickBorderColor;
	private int stickFillColor;

	public MinusStickChart(Context context) {
		super(context);
	}

	public MinusStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MinusStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Keeps a copy: the caller may pass a view of a list that the next reply changes.
	 */
	public void setStickData(List<StickEntity> stickData) {
		this.stickData = new ArrayList<StickEntity>(stickData);
	}

	public void setLineData(List<LineEntity> lineData) {
		this.lineData = new ArrayList<LineEntity>(lineData);
	}

	public void setMaxSticksNum(int maxSticksNum) {
		this.maxSticksNum = maxSticksNum;
	}

	public void setStickBorderColor(int stickBorderColor) {
		this.stickBorderColor = stickBorderColor;
	}

	public void setStickFillColor(int stickFillColor) {
		this.stickFillColor = stickFillColor;
	}
}
