/*
 * Overlays LineEntity series on the candlestick chart using the same window (getStartIndex and
 * getMaxSticksNum) as the sticks, so the lines stay aligned with them. New series wait in a
 * pending list set by setLineData and are moved into lineData by onUpdate before the parent update
 * runs. initMaxAndMin widens the parent's value range so the lines fit, and drawLines maps each
 * value into that range.
 */
package com.xs.zybce.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.xs.zybce.charts.entity.LineEntity;

import java.util.ArrayList;
import java.util.List;

public class MACandleStickChart extends CandleStickChart {
	private List<LineEntity> lineData;
	/**
	 * Pending series; they replace lineData only when isChangeLineData is set.
	 */
	private List<LineEntity> newLineData;
	private boolean isChangeLineData = false;

	public MACandleStickChart(Context context) {
		super(context);
	}

	public MACandleStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MACandleStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onUpdate() {
		// Swapping first lets the parent update, and the range it computes, see the new series.
		updateLineData();
		super.onUpdate();
	}

	@Override
	protected void drawChart(Canvas canvas) {
		super.drawChart(canvas);

		if (lineData != null && lineData.size() != 0) {
			drawLines(canvas);
		}
	}

	@Override
	protected void initMaxAndMin() {
		// Runs after the parent sets its range, and only widens it to include line values inside
		// the visible window.
		super.initMaxAndMin();
		if (this.lineData != null) {
			for (int i = 0; i < this.lineData.size(); i++) {
				LineEntity line = this.lineData.get(i);
				if (line.isDisplay()) { // 曲线显示
					List<Double> lineData = line.getLineData();
					if (lineData != null) {
						// The bounds guard against a negative start and short series.
						for (int j = getStartIndex(); j >= 0
								&& j < lineData.size()
								&& j < getStartIndex() + getMaxSticksNum(); j++) {
							float value = lineData.get(j).floatValue();
							if (value > getMaxValue()) {
								setMaxValue(value);
							} else if (value < getMinValue()) {
								setMinValue(value);
							}
						}
					}
				}
			}

		}
	}

	public void setDeicmal(int decimal) {
		setDecimalNum(decimal);
	}

	protected void drawLines(Canvas canvas) {
		final float lineLength = getItemWidth();

		// 遍历每一条曲线
		for (int i = 0; i < this.lineData.size(); i++) {
			LineEntity line = this.lineData.get(i);
			if (line.isDisplay()) { // 曲线显示
				Paint mPaint = new Paint();
				mPaint.setColor(line.getLineColor());
				mPaint.setAntiAlias(true);
				List<Double> lineData = line.getLineData();
				// 开始绘制点（左下角位置）
				float startX = 2;
				PointF ptFirst = null;

				if (lineData != null) {
					// 显示该线上的每一个数据点

					for (int j = getStartIndex(); j >= 0
							&& j < lineData.size()
							&& j < getStartIndex() + getMaxSticksNum(); j++) {
						float value = lineData.get(j).floatValue();
						// The scaling factors cancel to (value-min)/(max-min), so the lines share
						// the candle's vertical scale.
						float valueY = super.getAxisMarginTop()
								+ (float) ((1 - (value - super.getMinValue())
										* 10000000
										/ ((super.getMaxValue() - super
												.getMinValue()) * 10000) / 1000)
										* (super.getHeight()
												- super.getAxisMarginBottom() - 2 * super
												.getAxisMarginTop()));

						// Segments start from the second visible point and join each point to the
						// previous one.
						if (j > getStartIndex()) {
							// 从第二个点开始绘制
							canvas.drawLine(ptFirst.x, ptFirst.y, startX,
									valueY, mPaint); // 绘制曲线
						}
						ptFirst = new PointF(startX, valueY);
						startX += lineLength;
					}
				}
			}
		}

	}

	public void updateLineData() {
		if (lineData == null) {
			lineData = new ArrayList<LineEntity>();
		}
		if (isChangeLineData) {
			isChangeLineData = false;

			if (newLineData != null) {
				lineData.clear();
				lineData.addAll(newLineData);
			}

		}
	}

	public List<LineEntity> getLineData() {
		if (newLineData == null) {
			newLineData = new ArrayList<LineEntity>();
		}
		return newLineData;
	}

	/**
	 * The caller's elements are added directly; a null argument throws NullPointerException.
	 */
	public void setLineData(List<LineEntity> lineData) {
		if (newLineData == null) {
			newLineData = new ArrayList<LineEntity>();
		}
		newLineData.clear();
		newLineData.addAll(lineData);
		isChangeLineData = true;
	}

}
