/*
 * Draws one or more LineEntity series as polylines over the GridChart grid, showing a window of
 * getMaxPointNum() points that begins at startIndex. New series go into a pending list through
 * setLineData, and every onDraw runs onUpdate first: it moves the pending series into lineData,
 * normalizes the window, widens the value range over that window and builds the X axis titles,
 * after which drawChart draws the lines. Scroll and pinch gestures shift startIndex or change the
 * visible point count by 3. They also call notifyEventAll (0 for move, 1 for zoom), and linked
 * charts react through notifyEvent.
 */
package com.xs.zybce.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.xs.zybce.charts.entity.LineEntity;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends GridChart {
	private static final String TAG = "LineChart";
	/**
	 * 绘制第一个点的索引
	 */
	private int startIndex = 0;
	/**
	 * 绘制的点的个数
	 */
	private int datasNum;
	/**
	 * Number of points across the plot width; getItemWidth divides the width by it, and
	 * zoomIn/zoomOut change it in steps of 3.
	 */
	private int maxPointNum;

	private List<LineEntity> lineData;
	/**
	 * Pending series written by setLineData and read by getLineData; they reach lineData only on
	 * the next updateLineData.
	 */
	private List<LineEntity> newLineData;
	private double maxValue;
	private double minValue;
	/**
	 * Set by setLineData and cleared by updateLineData, so a swap happens once per new data set.
	 */
	private boolean isChangeLineData = false;

	/**
	 * While this is empty, onScale allows pinch zoom; initAxisY(String, String) and
	 * setTasLastPrice fill it.
	 */
	private String tasLastPrice = "";

	/**
	 * drawLines stops at index datasNum, so points after it are not drawn even when they fall
	 * inside the window.
	 */
	public void setDatasNum(int datasNum) {
		this.datasNum = datasNum;
	}

	public LineChart(Context context) {
		super(context);
		initDatas();
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDatas();
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDatas();
	}

	@Override
	public String getTasLastPrice() {
		return tasLastPrice;
	}

	@Override
	public void setTasLastPrice(String tasLastPrice) {
		this.tasLastPrice = tasLastPrice;
		super.setTasLastPrice(tasLastPrice);
	}

	private void initDatas() {
		setCan_move(true);
	}

	/**
	 * The order matters: the pending data must be swapped in before checkMember reads the size,
	 * and startIndex must be normalized before the range and X titles use it.
	 */
	protected void onUpdate() {
		updateLineData();
		checkMember();
		initMaxAndMin();
		initAxisX();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		onUpdate();
		super.onDraw(canvas);
	}

	@Override
	protected void drawChart(Canvas canvas) {
		super.drawChart(canvas);

		if (lineData != null) {
			drawLines(canvas);
		}
	}

	/**
	 * @Description 根据显示范围内的数据更新最大值、最小值
	 */
	protected void initMaxAndMin() {
		if (this.lineData != null) {
			for (int i = 0; i < this.lineData.size(); i++) {
				LineEntity line = this.lineData.get(i);
				if (line.isDisplay()) { // 曲线显示
					List<Double> lineData = line.getLineData();
					if (lineData != null) {
						// Pulls the window back so it ends at the last value: with 100 values and
						// 40 visible, minIndex is 60 and a startIndex of 75 becomes 60. When all
						// values fit (minIndex <= 0), nothing changes.
						int minIndex = lineData.size() - getMaxPointNum();
						if (startIndex > minIndex && minIndex > 0) {
							startIndex = minIndex;
						}

						for (int j = startIndex; j >= 0 && j < lineData.size()
								&& j < startIndex + getMaxPointNum(); j++) {
							float value = lineData.get(j).floatValue();
							// Compares against the current fields, which are not reset here, so
							// the range only grows from what it held before unless a caller resets
							// it with setMaxValue/setMinValue.
							if (value > maxValue) {
								maxValue = value;
							} else if (value < minValue) {
								minValue = value;
							}
						}
					}
				}
			}

		}
	}

	/**
	 * @Description 初始化X轴坐标 解析lineData的x轴数据来设置AxisX坐标数据
	 */

	protected void initAxisX() {
		List<String> TitleX = new ArrayList<String>();
		if (lineData != null && lineData.size() > 0) {
			List<String> listTime = lineData.get(0).getLineTime();
			if (listTime != null) {
				// Points between vertical grid lines: with 40 points and 4 lines the titles come
				// from offsets 0, 10, 20 and 30 past startIndex.
				float average = getMaxPointNum() / getLongitudeNum();
				for (int i = 0; i < getLongitudeNum(); i++) {
					int index = (int) Math.floor(i * average);
					if (index > getMaxPointNum() - 1) { // 防治数组溢出
						index = getMaxPointNum() - 1;
					}
					if (startIndex + index < listTime.size()
							&& startIndex + index >= 0) {
						TitleX.add(listTime.get(startIndex + index));
					}
				}
				// Adds the time of the last visible point as the closing title, which gives
				// getLongitudeNum()+1 titles when every index is in range.
				int end = startIndex + getMaxPointNum() - 1;
				if (end < listTime.size() && end >= 0) {
					TitleX.add(listTime.get(end));
				}
			}
		}

		super.setAxisXTitles(TitleX);
	}

	/**
	 * Builds getLatitudeNum()+1 labels from minValue in equal steps, each left-padded with spaces
	 * to getAxisYMaxTitleLength().
	 */
	protected void initAxisY() {
		// 设置y轴的标题
		List<String> TitleY = new ArrayList<String>();

		// Step = range / number of lines; min 10, max 12 and 4 lines give 0.5, so the labels are
		// 10, 10.5, 11 and 11.5, and the top label is 12.
		double average = (maxValue - minValue) * 10000 / getLatitudeNum()
				/ 10000;
		// One unit in the last shown decimal (0.01 for 2 decimals), which keeps labels distinct
		// when the data is flat.
		double minStep = Math.pow(10, -getDecimalNum());

		if (average < minStep) {
			average = minStep;
		}

		for (int i = 0; i < getLatitudeNum(); i++) {
			String value = getNumberFormat().format(minValue + i * average);
			if (value.length() < super.getAxisYMaxTitleLength()) {
				while (value.length() < super.getAxisYMaxTitleLength()) {
					value = " " + value;
				}
			}
			TitleY.add(value);
		}

		double dLast = minValue + getLatitudeNum() * average;

		// When the step was raised to minStep, the top label passes maxValue, so maxValue is
		// raised to keep the plot scale equal to the labels. With min = max = 5, 4 lines and 2
		// decimals, the step is 0.01 and maxValue becomes 5.04.
		if (dLast > maxValue) {
			maxValue = dLast;
		}

		String value_1 = getNumberFormat().format(maxValue);
		if (value_1.length() < super.getAxisYMaxTitleLength()) {
			while (value_1.length() < super.getAxisYMaxTitleLength()) {
				value_1 = " " + value_1;
			}
		}

		TitleY.add(value_1);
		super.setAxisYTitles(TitleY);
		// 设置为左边留下最大的位置.
		// 设置左边的最大值

		if (super.isDisplayAxisYTitle() && super.getAxisYTitles() != null) {
			int counts = super.getAxisYTitles().size();
			float maxAxisMarginLeft = 0f;
			Paint mPaintFont = new Paint();
			mPaintFont.setTextSize(super.getLatitudeFontSize());
			// 放大左边
			for (int i = 0; i < counts; i++) {
				float textWidth = mPaintFont
						.measureText(super.getAxisYTitles().get(i)) + 10f;
				if (textWidth > maxAxisMarginLeft) {
					maxAxisMarginLeft = textWidth;
				}
			}
			if (maxAxisMarginLeft > super.getNotifyAxisMarginLeft()) {
				super.setAxisMarginLeft(maxAxisMarginLeft);
				notifyEventAll(0, this);
			}
		}

	}

	/**
	 * @Description 以 tasPreprice 为中心初始化Y轴坐标
	 */
	public void initAxisY(String tasPreprice, String tasLastPrice) {
		this.tasLastPrice = tasLastPrice;
		super.setTasLastPrice(tasLastPrice);
		double average = Double.parseDouble(tasPreprice);

		// 设置y轴的标题
		List<String> TitleY = new ArrayList<String>();

		if (getMaxValue() > 0) {
			// Mirrors the side farther from the center: with center 10, max 12, min 9 and 4 lines,
			// min becomes 8 and the step (12-10)/2 = 1, giving labels 8, 9, 10, 11 and top 12.
			if (Math.abs(average - getMaxValue()) >= Math.abs(average
					- getMinValue())) {
				setMinValue(Math.abs(average - (getMaxValue() - average)));
				average = (getMaxValue() - average) / (getLatitudeNum() / 2);
			} else {
				if (average <= getMaxValue()) {
					setMaxValue(Math.abs(getMinValue() + average - average));
					average = Math.abs(getMinValue() - average)
							/ (getLatitudeNum() / 2);
				} else {
					setMaxValue(Math.abs(average - getMinValue() + average));
					average = Math.abs(getMinValue() - average)
							/ (getLatitudeNum() / 2);
				}
			}

			for (int i = 0; i < getLatitudeNum(); i++) {
				String value = getNumberFormat().format(
						getMinValue() + i * average);
				if (value.length() < super.getAxisYMaxTitleLength()) {
					while (value.length() < super.getAxisYMaxTitleLength()) {
						value = " " + value;
					}
				}
				TitleY.add(value);
			}

			double dLast = minValue + getLatitudeNum() * average;

			if (dLast > maxValue) {
				maxValue = dLast;
			}

			String value_1 = getNumberFormat().format(maxValue);
			if (value_1.length() < super.getAxisYMaxTitleLength()) {
				while (value_1.length() < super.getAxisYMaxTitleLength()) {
					value_1 = " " + value_1;
				}
			}

			TitleY.add(value_1);

			super.setAxisYTitles(TitleY);
			// 设置为左边留下最大的位置.
			// 设置左边的最大值

			if (super.isDisplayAxisYTitle() && super.getAxisYTitles() != null) {
				int counts = super.getAxisYTitles().size();
				float maxAxisMarginLeft = 0f;
				Paint mPaintFont = new Paint();
				mPaintFont.setTextSize(super.getLatitudeFontSize());
				// 放大左边
				for (int i = 0; i < counts; i++) {
					float textWidth = mPaintFont.measureText(super
							.getAxisYTitles().get(i)) + 10f;
					if (textWidth > maxAxisMarginLeft) {
						maxAxisMarginLeft = textWidth;
					}
				}
				if (maxAxisMarginLeft > super.getNotifyAxisMarginLeft()) {
					super.setAxisMarginLeft(maxAxisMarginLeft);
					notifyEventAll(0, this);
				}
			}
		}
	}

	/** 通过x轴的刻度，获取位于刻度上的数据点对应List中的位置 */
	@Override
	public int getAxisXPos(Object value) {

		// 通过x轴换算x轴对应的位置
		float graduate = Float.valueOf(super.getAxisXGraduate(value));
		// 获取当前的刻度
		// 刻度乘以全部的点数就得到指定的刻度的位置
		int pos = (int) Math.floor(maxPointNum * graduate);
		// Clamps to the visible window: a fraction of 1.0 with 40 points gives 40, which becomes
		// 39, and startIndex is then added.
		if (pos >= maxPointNum) {
			pos = maxPointNum - 1;
		} else if (pos < 0) {
			pos = 0;
		}
		return pos + getStartIndex();
	}

	/** 通过x轴的刻度，获取位于刻度上的数据点 */
	@Override
	public String getAxisXValue(Object value) {
		int index = getAxisXPos(value);
		String ret = "";
		// With no series the value is "0"; an index past the time list yields "".
		if (lineData.size() <= 0) {
			ret = "0";
		} else {
			List<String> listTime = lineData.get(0).getLineTime();
			if (index < listTime.size()) {
				ret = listTime.get(index);
			}
		}

		return ret;
	}

	/** 通过y轴的刻度，获取位于刻度上的数据点 */
	@Override
	public String getAxisYGraduate(Object value) {
		float graduate = Float.valueOf(super.getAxisYGraduate(value));
		// 获取当前的刻度=维度*（maxvalue-minvalue）
		double dYVal = graduate * (maxValue - minValue) + minValue;
		return getNumberFormat().format(dYVal);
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
				mPaint.setStrokeWidth(2f);
				List<Double> lineData = line.getLineData();
				// 开始绘制点（左下角位置）
				float startX = 2;
				PointF ptFirst = null;

				if (lineData != null) {
					int minIndex = lineData.size() - getMaxPointNum();
					if (startIndex > minIndex && minIndex > 0) {
						startIndex = minIndex;
					}
					// 显示该线上的每一个数据点
					for (int j = startIndex; j >= 0 && j < lineData.size()
							&& j < startIndex + getMaxPointNum()
							&& j <= datasNum; j++) {
						float value = lineData.get(j).floatValue();
						// The 10000000 / 10000 / 1000 factors cancel, leaving top margin + (1 -
						// (value-min)/(max-min)) * (height - bottom margin - 2 * top margin), so
						// max sits at the top and min at the bottom.
						float valueY = super.getAxisMarginTop()
								+ (float) ((1 - (value - getMinValue()) * 10000000
										/ ((getMaxValue() - getMinValue()) * 10000)
										/ 1000) * (super.getHeight()
										- super.getAxisMarginBottom() - 2
										* super.getAxisMarginTop()));
						// The first point only sets ptFirst; each later point draws a segment from
						// the previous one.
						if (j > startIndex) {
							// 从第二个点开始绘制
							canvas.drawLine(ptFirst.x, ptFirst.y, startX,
									valueY, mPaint); // 绘制曲线
						}
						ptFirst = new PointF(startX, valueY);
						startX += lineLength;
						// Reports the x just past the last drawn point to GridChart.
						super.setMaxDatasLength(startX);
					}
				}
			}
		}
	}

	@Override
	protected boolean zoomIn() {
		boolean ret = false;
		// Shrinks only while more than 10 points are shown, so the count can stop at 8, 9 or 10.
		if (maxPointNum > 10) {
			maxPointNum -= 3;
			ret = true;
		}
		return ret;
	}

	@Override
	protected boolean zoomOut() {
		int temp = maxPointNum;
		boolean ret = false;
		// 没有数据时不缩放
		if (lineData == null || lineData.isEmpty()
				|| lineData.get(0).getLineData() == null) {
			return ret;
		}
		LineEntity line = lineData.get(0);
		// Grows only while below the series length minus 3, and reverts when the points would be
		// closer than 2 px.
		if (maxPointNum < line.getLineData().size() - 3) {
			maxPointNum += 3;
			if (getItemWidth() < 2) {
				maxPointNum = temp;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(MotionEvent,
	 *      MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Publishes the distance while listeners are notified, then resets it to 0 so later reads
		// see no movement.
		if (moveChart(distanceX)) {
			setTouchDistanceX(distanceX);
			notifyEventAll(0, this);
			setTouchDistanceX(0f);
		}
		return true;
	}

	/**
	 * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScale(ScaleGestureDetector)
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if ("".equals(tasLastPrice)) {
			if (zoomChart(detector)) {
				this.invalidate();
				notifyEventAll(1, this);
			}
		}

		return false;
	}

	public boolean zoomChart(ScaleGestureDetector detector) {
		boolean isZoom = false;
		float ps = detector.getPreviousSpan();
		float cs = detector.getCurrentSpan();
		// A 5 px dead band ignores jitter; fingers closing by more than 5 px show more points
		// (zoomOut), spreading shows fewer.
		if (ps > cs + 5) {
			isZoom = zoomOut();
		} else if (ps < cs - 5) {
			isZoom = zoomIn();
		}
		return isZoom;
	}

	/**
	 * @Description 通知函数
	 * @param eventId
	 *            通知事件类型 0：移动事件 1：缩放事件
	 * @param chart
	 *            发出通知的Chart
	 */
	@Override
	public void notifyEvent(int eventId, GridChart chart) {
		switch (eventId) {
		case 0:// 移动事件
			// A linked chart's move applies the sender's touch distance here and adopts its left
			// margin.
			moveChart(chart.getTouchDistanceX());
			changeMarginLeft(chart.getAxisMarginLeft());
			setNotifyAxisMarginLeft(chart.getAxisMarginLeft()); // 将chart的左边距传递进本Chart。
			break;
		case 1:// 缩放事件
			zoomChart(chart.getScaleGestureDetector());
			break;
		}
	}

	// 动态修改左边边距
	private void changeMarginLeft(float marginLeft) {
		if (super.isDisplayAxisYTitle()) {
			int counts = super.getAxisYTitles().size();
			Paint mPaintFont = new Paint();
			mPaintFont.setTextSize(super.getLatitudeFontSize());
			// 放大左边
			float maxAxisMarginLeft = 0.0f;
			for (int i = 0; i < counts; i++) {
				float textWidth = mPaintFont.measureText(super
						.getAxisYTitles().get(i)) + 10f;
				if (textWidth > maxAxisMarginLeft) {
					maxAxisMarginLeft = textWidth;
				}
			}
			// Takes the sender's margin only when it is wider than this chart's widest label and
			// differs from the current margin.
			if (maxAxisMarginLeft < marginLeft
					&& marginLeft != super.getAxisMarginLeft()) {
				super.setAxisMarginLeft(marginLeft);
				super.invalidate();
			}
		}
	}

	private boolean moveChart(float distance) {
		boolean ret = false;
		// Converts pixels to whole points: 25 px with 10 px per item is 2.5, which rounds to 3; a
		// positive distance raises startIndex.
		float fMoveNum = distance / getItemWidth();
		int nMoveNum = Math.round(fMoveNum);
		int size = getSize();
		if (nMoveNum != 0) {
			int tempIdx = getStartIndex() + nMoveNum;
			// A move that would run past the end is dropped; a negative result is clamped to 0.
			if (tempIdx <= size - getMaxPointNum()) {
				setStartIndex(tempIdx);
			}
			if (getStartIndex() < 0) {
				setStartIndex(0);
			}
			super.invalidate();
			ret = true;
		}
		return ret;
	}

	@Override
	protected float getItemWidth() {
		// For example 400 px wide, 40 px left and 10 px right margins and 41 points give
		// (400-40-20)/40 = 8.5 px.
		return (super.getWidth() - super.getAxisMarginLeft() - 2f
				* super.getAxisMarginRight())
				/ (getMaxPointNum() - 1);
	}

	public void updateLineData() {
		if (lineData == null) {
			lineData = new ArrayList<LineEntity>();
		}
		if (isChangeLineData) {
			isChangeLineData = false;

			// The list object of lineData is reused; only its contents are replaced.
			if (newLineData != null) {
				lineData.clear();
				lineData.addAll(newLineData);
			}
		}
	}

	/**
	 * Returns the pending list, not the drawn one; editing it sets no change flag.
	 */
	public List<LineEntity> getLineData() {
		if (newLineData == null) {
			newLineData = new ArrayList<LineEntity>();
		}
		return newLineData;
	}

	public void setLineData(List<LineEntity> lineData) {
		if (newLineData == null) {
			newLineData = new ArrayList<LineEntity>();
		}
		// Copies the caller's list first; a null argument throws NullPointerException.
		List<LineEntity> lines = new ArrayList<LineEntity>(lineData);
		newLineData.clear();
		newLineData.addAll(lines);
		isChangeLineData = true;
	}

	public int getMaxPointNum() {
		return maxPointNum;
	}

	public void setMaxPointNum(int maxPointNum) {
		this.maxPointNum = maxPointNum;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public int getStartIndex() {
		return startIndex;
	}

	@Override
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * Size comes from the first series only, and is 0 when that series is hidden.
	 */
	private int getSize() {
		int size = 0;
		if (lineData != null && lineData.size() > 0) {
			LineEntity line = lineData.get(0);
			if (line != null && line.isDisplay()) {
				List<Double> singleLineData = line.getLineData();
				if (singleLineData != null) {
					size = singleLineData.size();
				}
			}
		}
		return size;
	}

	private void checkMember() {
		int size = getSize();
		// A negative startIndex means the latest values should show: with 100 values and 40
		// visible it becomes 60. With 30 values and 40 visible it becomes 0, and the visible count
		// shrinks to 30.
		if (startIndex < 0 && size > 0) {
			int minIndex = size - getMaxPointNum();
			if (minIndex > 0) {
				setStartIndex(minIndex);
			} else { // 数据数量不超过最大显示条数
				setStartIndex(0);
				setMaxPointNum(size);
			}
		}
	}
}
