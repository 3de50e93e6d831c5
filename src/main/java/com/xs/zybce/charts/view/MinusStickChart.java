/*
 * Draws the lower chart: one stick per bar reaching from the zero line, plus indicator lines by
 * bar index. It keeps its own window fields, which the GridChart events can copy from another
 * chart, and computes its value range in onDraw before the base draws the grid and calls
 * drawChart, which maps values with that range.
 */
package com.xs.zybce.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.xs.zybce.XApplication;
import com.xs.zybce.charts.entity.LineEntity;
import com.xs.zybce.charts.entity.StickEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lower chart under the candles: sticks from the zero line plus indicator lines, over the same
 * window as the candle chart.
 */
public class MinusStickChart extends GridChart {
	private List<StickEntity> stickData;
	private List<LineEntity> lineData;
	private int stickBorderColor;
	private int stickFillColor;
	private double maxValue;
	private double minValue;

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
	 * The range covers the zero line and every stick and line value in the window.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		checkStartIndex();
		// Starting from 0 keeps the zero line inside the range: stick highs up to 3, lows down to
		// -2 and a line value of 5 give -2..5.
		maxValue = 0;
		minValue = 0;
		int start = getStartIndex();
		// stickData sets the window; line values are read at the same bar index, and shorter lines
		// are skipped past their end.
		for (int i = start; i < getDataSize() && i < start + getMaxSticksNum(); i++) {
			maxValue = Math.max(maxValue, stickData.get(i).getHigh());
			minValue = Math.min(minValue, stickData.get(i).getLow());
			for (int j = 0; lineData != null && j < lineData.size(); j++) {
				List<Double> values = lineData.get(j).getLineData();
				if (values != null && i < values.size()) {
					maxValue = Math.max(maxValue, values.get(i));
					minValue = Math.min(minValue, values.get(i));
				}
			}
		}
		// Set before super.onDraw so the grid draws titles for this range.
		setAxisYRange(minValue, maxValue);
		super.onDraw(canvas);
	}

	/**
	 * Sticks red above the zero line and in the fill colour below it, then the lines. With RSI
	 * (XApplication.ticketType 1) the sticks only span the 0..100 axis and are not drawn.
	 */
	@Override
	protected void drawChart(Canvas canvas) {
		float width = getItemWidth();
		int start = getStartIndex();
		float zero = getValueY(0, maxValue, minValue);
		Paint paint = new Paint();
		for (int i = start; XApplication.getInstance().ticketType != 1
				&& i < getDataSize() && i < start + getMaxSticksNum(); i++) {
			StickEntity stick = stickData.get(i);
			float x = 2 + (i - start) * width;
			// Taking min and max with the zero y makes each stick reach the zero line even when
			// both its ends lie on one side of it.
			RectF rect = new RectF(x - width * 0.4f,
					Math.min(getValueY(stick.getHigh(), maxValue, minValue), zero), x + width * 0.4f,
					Math.max(getValueY(stick.getLow(), maxValue, minValue), zero));
			paint.setStyle(Paint.Style.FILL);
			// A high of exactly 0 uses the fill colour.
			paint.setColor(stick.getHigh() > 0 ? Color.RED : stickFillColor);
			canvas.drawRect(rect, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(stickBorderColor);
			canvas.drawRect(rect, paint);
		}
		for (int j = 0; lineData != null && j < lineData.size(); j++) {
			List<Double> values = lineData.get(j).getLineData();
			paint.setColor(lineData.get(j).getLineColor());
			paint.setAntiAlias(true);
			// Each segment joins bar i - 1 to bar i, so the loop starts one past the window start
			// and the segment into the first shown bar is not drawn; lines are bounded by their
			// own length, not getDataSize.
			for (int i = start + 1; values != null && i < values.size()
					&& i < start + getMaxSticksNum(); i++) {
				float x = 2 + (i - start) * width;
				canvas.drawLine(x - width, getValueY(values.get(i - 1), maxValue, minValue),
						x, getValueY(values.get(i), maxValue, minValue), paint);
			}
		}
	}

	@Override
	protected int getDataSize() {
		return stickData == null ? 0 : stickData.size();
	}

	/**
	 * Keeps a copy: the caller may pass a view of a list that the next reply changes.
	 */
	public void setStickData(List<StickEntity> stickData) {
		this.stickData = new ArrayList<StickEntity>(stickData);
	}

	public void setLineData(List<LineEntity> lineData) {
		// Copies only the outer list; the LineEntity objects and their value lists stay shared
		// with the caller.
		this.lineData = new ArrayList<LineEntity>(lineData);
	}

	public void setStickBorderColor(int stickBorderColor) {
		// Colours default to 0, fully transparent, until set.
		this.stickBorderColor = stickBorderColor;
	}

	public void setStickFillColor(int stickFillColor) {
		this.stickFillColor = stickFillColor;
	}
}
