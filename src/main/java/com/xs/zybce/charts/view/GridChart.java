/*
 * Provides the shared grid, title and gesture machinery for the charts and keeps a group of them
 * in step. A subclass supplies getDataSize, the titles and drawChart; the base keeps the window as
 * startIndex and maxSticksNum, changes it on scroll and pinch, and maps values and touches between
 * data and pixels. Every change it makes is broadcast to the charts registered with addNotify,
 * whose notifyEvent copies the window, margin or crosshair and redraws without broadcasting again,
 * so charts linked both ways do not echo.
 */
package com.xs.zybce.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.xs.zybce.charts.event.ITouchEventResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the charts: the grid settings, the margins around the plot and the event list the
 * charts notify each other through.
 * 
 * The plot starts at the left edge and is getWidth() - axisMarginLeft - 2 * axisMarginRight wide;
 * the Y titles lie in the axisMarginLeft wide strip to its right. Vertically the plot runs from
 * axisMarginTop down to getHeight() - axisMarginBottom - axisMarginTop. onDraw paints the grid and
 * titles, then drawChart, then the crosshair while a finger is down.
 */
public class GridChart extends View implements ITouchEventResponse,
		GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {
	/**
	 * Four latitude intervals give five horizontal lines and five Y titles.
	 */
	private static final int DEFAULT_LATITUDE_NUM = 4;
	private static final int DEFAULT_LONGITUDE_NUM = 3;
	private static final int DEFAULT_DECIMAL_NUM = 2;
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_AXIS_Y_MAX_TITLE_LENGTH = 5;
	private static final int DEFAULT_MAX_STICKS_NUM = 50;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;

	private String tasLastPrice = "";
	private boolean can_move = false;
	/** 第一个显示的数据的索引，-1 表示显示最新的数据 */
	private int startIndex = -1;
	private int latitudeNum = DEFAULT_LATITUDE_NUM;
	private int longitudeNum = DEFAULT_LONGITUDE_NUM;
	private List<String> axisXTitles = new ArrayList<String>();
	/**
	 * Index 0 is the bottom title; drawLatitudes draws one line per entry when the list is not
	 * empty.
	 */
	private List<String> axisYTitles = new ArrayList<String>();
	private int decimalNum = DEFAULT_DECIMAL_NUM;
	private int axisYMaxTitleLength = DEFAULT_AXIS_Y_MAX_TITLE_LENGTH;
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private int latitudeFontSize = DEFAULT_FONT_SIZE;
	private int longitudeFontSize = DEFAULT_FONT_SIZE;

	/**
	 * Grows to the widest Y title plus 10 in setAxisYRange or to a wider margin sent by another
	 * chart; the plot's right edge is the view width minus this and axisMarginRight.
	 */
	private float axisMarginLeft = 0f;
	private float axisMarginRight = 5f;
	private float axisMarginTop = 5f;
	/**
	 * Leaves room below the plot for the X titles, whose baseline is bottom + axisMarginTop +
	 * longitudeFontSize.
	 */
	private float axisMarginBottom = DEFAULT_FONT_SIZE + 4f;
	/** 其他Chart传来的左边距 */
	private float notifyAxisMarginLeft = 0f;
	/** 最后一个绘制的点之后的x坐标 */
	private float maxDatasLength = 0f;
	/** 实际数据的个数 */
	private int linesData = 0;
	/** 移动事件通知期间的移动距离 */
	private float touchDistanceX = 0f;
	/**
	 * Last touch position in view pixels; X is also copied from other charts on event 2 so the
	 * vertical lines line up.
	 */
	private float clickPostX = 0f;
	private float clickPostY = 0f;
	/** 十字线正在显示 */
	private boolean displayCross = false;
	/** 显示的数据个数 */
	private int maxSticksNum = DEFAULT_MAX_STICKS_NUM;
	private boolean enableCrossOnTouch = true;

	private int axisXColor = Color.RED;
	private int axisYColor = Color.RED;
	private int latitudeColor = Color.GRAY;
	private int longitudeColor = Color.GRAY;
	private int borderColor = Color.RED;
	private int longitudeFontColor = Color.WHITE;
	private int latitudeFontColor = Color.WHITE;

	private boolean displayLatitude = true;
	private boolean displayLongitude = true;
	private boolean displayCrossXOnTouch = false;
	private boolean displayCrossYOnTouch = false;

	/**
	 * Listeners are called in the order added, and nothing stops the same chart being added twice,
	 * which would notify it twice.
	 */
	private List<ITouchEventResponse> notifyList = new ArrayList<ITouchEventResponse>();

	public GridChart(Context context) {
		super(context);
		initDetectors(context);
	}

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDetectors(context);
	}

	public GridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDetectors(context);
	}

	private void initDetectors(Context context) {
		gestureDetector = new GestureDetector(context, this);
		scaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float right = getWidth() - axisMarginLeft - axisMarginRight;
		// Example: a 300-pixel view with the default margins gives bottom = 300 - 16 - 5 = 279,
		// and the X titles sit at baseline 296.
		float bottom = getHeight() - axisMarginBottom - axisMarginTop;
		Paint paint = getPaint(borderColor, 0);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(1, axisMarginTop, right, bottom, paint);
		canvas.drawLine(1, bottom, right, bottom, getPaint(axisXColor, 0));
		canvas.drawLine(right, axisMarginTop, right, bottom, getPaint(axisYColor, 0));
		// Grid and titles first, then drawChart over them, and the crosshair last so it stays on
		// top.
		drawLatitudes(canvas, right, bottom);
		drawLongitudes(canvas, right, bottom);
		drawChart(canvas);
		if (displayCross) {
			drawCross(canvas, right, bottom);
		}
	}

	private Paint getPaint(int color, int textSize) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		if (textSize > 0) {
			paint.setTextSize(textSize);
		}
		return paint;
	}

	/**
	 * 纬线和Y轴标题：标题自下而上，每条纬线一个
	 */
	private void drawLatitudes(Canvas canvas, float right, float bottom) {
		// Without titles latitudeNum + 1 lines are drawn; with titles the title count decides,
		// e.g. five titles over a 274-pixel plot give a 68.5-pixel step.
		int counts = axisYTitles.isEmpty() ? latitudeNum + 1 : axisYTitles.size();
		float step = (bottom - axisMarginTop) / (counts - 1);
		Paint line = getPaint(latitudeColor, 0);
		Paint font = getPaint(latitudeFontColor, latitudeFontSize);
		for (int i = 0; i < counts; i++) {
			float y = bottom - i * step;
			if (displayLatitude) {
				canvas.drawLine(1, y, right, y, line);
			}
			if (displayAxisYTitle && i < axisYTitles.size()) {
				// Half a font size below the line centres the text on it, and the clamp keeps the
				// top and bottom titles inside the view.
				canvas.drawText(axisYTitles.get(i), right + 5, Math.min(
						Math.max(y + latitudeFontSize / 2f, latitudeFontSize), getHeight()), font);
			}
		}
	}

	/**
	 * 经线和X轴标题：第一个靠左，最后一个靠右
	 */
	private void drawLongitudes(Canvas canvas, float right, float bottom) {
		int counts = Math.max(axisXTitles.size(), longitudeNum + 1);
		// Lines run from x = 2 to the right edge, so a 400-pixel plot and four lines give a step
		// of 132.67.
		float step = (right - 2) / (counts - 1);
		Paint line = getPaint(longitudeColor, 0);
		Paint font = getPaint(longitudeFontColor, longitudeFontSize);
		for (int i = 0; i < counts; i++) {
			float x = 2 + i * step;
			if (displayLongitude) {
				canvas.drawLine(x, axisMarginTop, x, bottom, line);
			}
			if (displayAxisXTitle && i < axisXTitles.size()) {
				// End alignment keeps the first and last titles inside the plot instead of half
				// over its edges.
				font.setTextAlign(i == 0 ? Paint.Align.LEFT
						: i == counts - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
				canvas.drawText(axisXTitles.get(i), x, bottom + axisMarginTop
						+ longitudeFontSize, font);
			}
		}
	}

	/**
	 * 十字线及其标题，标题在深色底上
	 */
	private void drawCross(Canvas canvas, float right, float bottom) {
		Paint line = getPaint(Color.WHITE, 0);
		Paint font = getPaint(Color.WHITE, latitudeFontSize);
		Paint box = getPaint(Color.DKGRAY, 0);
		if (displayCrossXOnTouch) {
			canvas.drawLine(clickPostX, axisMarginTop, clickPostX, bottom, line);
			// The margin is added back because getAxisXGraduate subtracts it before turning x into
			// a fraction.
			String title = getAxisXValue(clickPostX + axisMarginLeft);
			if (!"".equals(title)) {
				// The label box is clamped between x = 2 and the right edge, so it shifts left
				// near the end instead of crossing the Y title strip.
				float x = Math.max(2, Math.min(clickPostX, right - font.measureText(title)));
				canvas.drawRect(x, axisMarginTop, x + font.measureText(title),
						axisMarginTop + latitudeFontSize + 2, box);
				canvas.drawText(title, x, axisMarginTop + latitudeFontSize, font);
			}
		}
		if (displayCrossYOnTouch) {
			canvas.drawLine(1, clickPostY, right, clickPostY, line);
			// The base returns a 0..1 fraction; subclasses such as CandleStickChart override it to
			// return a price.
			String title = getAxisYGraduate(clickPostY);
			// The label box spans the Y title strip from the plot edge to the view edge.
			canvas.drawRect(right, clickPostY - latitudeFontSize / 2f - 1, getWidth(),
					clickPostY + latitudeFontSize / 2f + 1, box);
			canvas.drawText(title, right + 5, clickPostY + latitudeFontSize / 2f, font);
		}
	}

	/**
	 * 绘制数据，子类实现
	 */
	protected void drawChart(Canvas canvas) {
	}

	/**
	 * 数值在绘图区中的y坐标：max在顶端，min在底端
	 */
	protected float getValueY(double value, double max, double min) {
		// Example: top 5, bottom 16 and a 300-pixel view leave 274 pixels, so min maps to y = 279
		// and the midpoint to y = 142.
		return axisMarginTop + (float) ((1 - (value - min) / (max - min))
				* (getHeight() - axisMarginBottom - 2 * axisMarginTop));
	}

	/**
	 * Y轴标题：从min到max自下而上 latitudeNum + 1 个；标题比其他Chart传来的左边距宽时加大左边距并通知它们
	 */
	protected void setAxisYRange(double min, double max) {
		List<String> titles = new ArrayList<String>();
		Paint font = getPaint(latitudeFontColor, latitudeFontSize);
		float widest = 0f;
		for (int i = 0; i <= latitudeNum; i++) {
			// Titles run from min to max in equal steps: min 10, max 20 and four intervals give
			// 10.00, 12.50, 15.00, 17.50, 20.00.
			String title = getNumberFormat().format(min + i * (max - min) / latitudeNum);
			titles.add(title);
			// The extra 10 pixels include the 5-pixel gap drawLatitudes leaves before each title.
			widest = Math.max(widest, font.measureText(title) + 10f);
		}
		axisYTitles = titles;
		if (displayAxisYTitle && widest > notifyAxisMarginLeft) {
			axisMarginLeft = widest;
			// touchDistanceX is 0 outside onScroll, so listeners read this event 0 as a margin
			// sync, not a move; redrawing any chart can thus widen the margins of all.
			notifyEventAll(0, this);
		}
	}

	/**
	 * 数据个数，子类给出；K线图和柱状图按它移动和缩放显示窗口
	 */
	protected int getDataSize() {
		// Zero here makes the base window empty: checkStartIndex sets startIndex to 0.
		return 0;
	}

	/**
	 * startIndex 为 -1 或窗口超出数据时，显示最新的 maxSticksNum 个数据
	 */
	protected void checkStartIndex() {
		// Example: 120 bars and a 50-bar window give start 70; startIndex -1 or 100 becomes 70, 30
		// is kept, and fewer bars than the window give 0.
		int start = getDataSize() - maxSticksNum;
		if (getStartIndex() < 0 || getStartIndex() > start) {
			setStartIndex(Math.max(0, start));
		}
	}

	/**
	 * 手指下的数据在全部数据中的位置；第 k 个数据画在 x = 2 + k * getItemWidth()
	 */
	public int getAxisXPos(Object value) {
		float graduate = Float.valueOf(getAxisXGraduate(value));
		// Rounds to the nearest slot and clamps to the window: fraction 0.5 with 50 slots gives
		// floor(25.5) = 25. The result is an absolute index and can pass the last bar when the
		// window is not full, so CandleStickChart checks it against the data size.
		int pos = (int) Math.floor(graduate * maxSticksNum + 0.5f);
		return Math.max(0, Math.min(maxSticksNum - 1, pos)) + getStartIndex();
	}

	/**
	 * x坐标对应的标题，子类实现
	 */
	public String getAxisXValue(Object value) {
		return "";
	}

	/**
	 * x坐标在绘图区宽度中的比例（0..1）；绘图区从左边开始，value 为触摸的x坐标加上 axisMarginLeft
	 */
	public String getAxisXGraduate(Object value) {
		float width = getWidth() - axisMarginLeft - 2 * axisMarginRight;
		// Before layout the width is 0, so the fraction is 0 instead of a division by zero.
		if (width <= 0) {
			return String.valueOf(0f);
		}
		// value must be a Number; any other type throws ClassCastException.
		float x = ((Number) value).floatValue();
		return String.valueOf((x - axisMarginLeft) / width);
	}

	/**
	 * y坐标在绘图区高度中自下而上的比例（0..1），value 为 y坐标（Number）
	 */
	public String getAxisYGraduate(Object value) {
		float height = getHeight() - axisMarginBottom - 2 * axisMarginTop;
		if (height <= 0) {
			return String.valueOf(0f);
		}
		float y = ((Number) value).floatValue();
		// y = axisMarginTop gives 1 and y = axisMarginTop + height, the plot bottom, gives 0.
		return String.valueOf((height + axisMarginTop - y) / height);
	}

	protected boolean zoomIn() {
		// Steps of 3 stop once the window is 10 or smaller: from 50 it goes 47, 44 … 11, 8.
		return maxSticksNum > 10 && zoom(-3);
	}

	protected boolean zoomOut() {
		// Grows only while the larger window still fits in the data.
		return maxSticksNum + 3 <= getDataSize() && zoom(3);
	}

	/** 窗口的右端不动 */
	private boolean zoom(int step) {
		// Moving the start by the opposite of the step keeps start + maxSticksNum fixed: start 70,
		// window 50 and step -3 give 73 and 47, still ending at 120. When the start clamps at 0
		// the right end moves out instead.
		setStartIndex(Math.max(0, getStartIndex() - step));
		maxSticksNum += step;
		return true;
	}

	/**
	 * 每个数据点占用的宽度
	 */
	protected float getItemWidth() {
		// Example: a 410-pixel view, left margin 0 and right margin 5 give 400 / 50 = 8 pixels per
		// bar; maxSticksNum must stay positive.
		return (getWidth() - axisMarginLeft - 2 * axisMarginRight) / maxSticksNum;
	}

	public void addNotify(ITouchEventResponse response) {
		notifyList.add(response);
	}

	public void notifyEventAll(int eventId, GridChart chart) {
		for (int i = 0; i < notifyList.size(); i++) {
			notifyList.get(i).notifyEvent(eventId, chart);
		}
	}

	/**
	 * 跟随发出通知的Chart：0 移动（距离为0时只同步左边距），1 缩放，2 十字线，3 松开
	 */
	@Override
	public void notifyEvent(int eventId, GridChart chart) {
		switch (eventId) {
		case 0:
			if (chart.getTouchDistanceX() == 0) {
				// Taking the max lets the chart with the widest Y titles set the margin for every
				// chart.
				axisMarginLeft = Math.max(axisMarginLeft, chart.getAxisMarginLeft());
				// Lets this chart's own setAxisYRange broadcast only when its titles are wider
				// than the sender's.
				notifyAxisMarginLeft = chart.getAxisMarginLeft();
				break;
			}
			// 移动时与缩放一样跟随窗口
		case 1:
			maxSticksNum = chart.getMaxSticksNum();
			setStartIndex(chart.getStartIndex());
			break;
		case 2:
			// Only X is copied; clickPostY keeps this chart's own last touch, so its horizontal
			// line stays where it was.
			clickPostX = chart.getClickPostX();
			displayCross = true;
			break;
		case 3:
			displayCross = false;
			break;
		}
		invalidate();
	}

	/**
	 * 按下和移动时显示十字线并通知（2），松开时隐藏（3）；ACTION_DOWN 总是接收，之后的事件才会到来
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		scaleGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// A single pointer only, so a pinch does not drag the crosshair.
			if (enableCrossOnTouch && event.getPointerCount() == 1) {
				clickPostX = event.getX();
				clickPostY = event.getY();
				displayCross = true;
				invalidate();
				notifyEventAll(2, this);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			displayCross = false;
			invalidate();
			notifyEventAll(3, this);
			break;
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 按整数个数据移动窗口并通知（0）
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceX is the previous minus the current x, so dragging left moves the window to
		// later bars; with 8-pixel bars a 20-pixel step moves round(2.5) = 3 bars, and a step
		// under 4 pixels rounds to 0 and is dropped. The clamp keeps the window inside the data,
		// or at 0 when the data is shorter than the window.
		int start = Math.max(0, Math.min(getDataSize() - maxSticksNum,
				getStartIndex() + Math.round(distanceX / getItemWidth())));
		if (start != getStartIndex()) {
			setStartIndex(start);
			invalidate();
			// The distance is set only for the broadcast and reset after, so listeners can tell
			// this move from a margin sync.
			setTouchDistanceX(distanceX);
			notifyEventAll(0, this);
			setTouchDistanceX(0f);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * 两指张开显示更少的数据，合拢显示更多，5像素以内不动；缩放后通知（1）
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float ps = detector.getPreviousSpan();
		float cs = detector.getCurrentSpan();
		// Returning false when nothing changed lets the detector keep accumulating span, so a slow
		// pinch still passes the 5-pixel threshold.
		if (ps > cs + 5 && zoomOut() || ps < cs - 5 && zoomIn()) {
			invalidate();
			notifyEventAll(1, this);
			return true;
		}
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	public NumberFormat getNumberFormat() {
		// A new instance in the default locale on every call, without grouping: in an English
		// locale 1234.5 becomes 1234.50 at two decimals.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(decimalNum);
		nf.setMinimumFractionDigits(decimalNum);
		return nf;
	}

	public ScaleGestureDetector getScaleGestureDetector() {
		return scaleGestureDetector;
	}

	public String getTasLastPrice() {
		return tasLastPrice;
	}

	public void setTasLastPrice(String tasLastPrice) {
		this.tasLastPrice = tasLastPrice;
	}

	public void setCan_move(boolean can_move) {
		this.can_move = can_move;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		// CandleStickChart and MinusStickChart correct an out-of-range value through
		// checkStartIndex when they next draw.
		this.startIndex = startIndex;
	}

	public int getMaxSticksNum() {
		return maxSticksNum;
	}

	public void setMaxSticksNum(int maxSticksNum) {
		this.maxSticksNum = maxSticksNum;
	}

	public int getLatitudeNum() {
		return latitudeNum;
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public int getLongitudeNum() {
		return longitudeNum;
	}

	public void setLongitudeNum(int longitudeNum) {
		this.longitudeNum = longitudeNum;
	}

	public void setAxisXTitles(List<String> axisXTitles) {
		this.axisXTitles = axisXTitles;
	}

	public List<String> getAxisYTitles() {
		return axisYTitles;
	}

	public void setAxisYTitles(List<String> axisYTitles) {
		this.axisYTitles = axisYTitles;
	}

	public int getDecimalNum() {
		return decimalNum;
	}

	public void setDecimalNum(int decimalNum) {
		this.decimalNum = decimalNum;
	}

	public int getAxisYMaxTitleLength() {
		return axisYMaxTitleLength;
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
	}

	public boolean isDisplayAxisYTitle() {
		return displayAxisYTitle;
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
	}

	public int getLatitudeFontSize() {
		return latitudeFontSize;
	}

	public void setLatitudeFontSize(int latitudeFontSize) {
		this.latitudeFontSize = latitudeFontSize;
	}

	public void setLongitudeFontSize(int longitudeFontSize) {
		this.longitudeFontSize = longitudeFontSize;
	}

	public float getAxisMarginLeft() {
		return axisMarginLeft;
	}

	public void setAxisMarginLeft(float axisMarginLeft) {
		this.axisMarginLeft = axisMarginLeft;
	}

	public float getAxisMarginRight() {
		return axisMarginRight;
	}

	public void setAxisMarginRight(float axisMarginRight) {
		this.axisMarginRight = axisMarginRight;
	}

	public float getAxisMarginTop() {
		return axisMarginTop;
	}

	public void setAxisMarginTop(float axisMarginTop) {
		this.axisMarginTop = axisMarginTop;
	}

	public float getAxisMarginBottom() {
		return axisMarginBottom;
	}

	public void setAxisMarginBottom(float axisMarginBottom) {
		this.axisMarginBottom = axisMarginBottom;
	}

	public float getNotifyAxisMarginLeft() {
		return notifyAxisMarginLeft;
	}

	public void setNotifyAxisMarginLeft(float notifyAxisMarginLeft) {
		this.notifyAxisMarginLeft = notifyAxisMarginLeft;
	}

	public void setMaxDatasLength(float maxDatasLength) {
		this.maxDatasLength = maxDatasLength;
	}

	public void setLinesData(int linesData) {
		this.linesData = linesData;
	}

	public float getTouchDistanceX() {
		return touchDistanceX;
	}

	public void setTouchDistanceX(float touchDistanceX) {
		this.touchDistanceX = touchDistanceX;
	}

	public float getClickPostX() {
		return clickPostX;
	}

	public void setEnableCrossOnTouch(boolean enableCrossOnTouch) {
		this.enableCrossOnTouch = enableCrossOnTouch;
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public void setDisplayCrossXOnTouch(boolean displayCrossXOnTouch) {
		this.displayCrossXOnTouch = displayCrossXOnTouch;
	}

	public void setDisplayCrossYOnTouch(boolean displayCrossYOnTouch) {
		this.displayCrossYOnTouch = displayCrossYOnTouch;
	}
}
