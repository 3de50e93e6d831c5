package com.xs.zybce.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
 * axisMarginTop down to getHeight() - axisMarginBottom - axisMarginTop.
 */
public class GridChart extends View implements ITouchEventResponse,
		GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {
	private static final int DEFAULT_LATITUDE_NUM = 4;
	private static final int DEFAULT_LONGITUDE_NUM = 3;
	private static final int DEFAULT_DECIMAL_NUM = 2;
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_AXIS_Y_MAX_TITLE_LENGTH = 5;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;

	private String tasLastPrice = "";
	private boolean can_move = false;
	/** 第一个显示的数据的索引，-1 表示显示最新的数据 */
	private int startIndex = -1;
	private int latitudeNum = DEFAULT_LATITUDE_NUM;
	private int longitudeNum = DEFAULT_LONGITUDE_NUM;
	private List<String> axisXTitles = new ArrayList<String>();
	private List<String> axisYTitles = new ArrayList<String>();
	private int decimalNum = DEFAULT_DECIMAL_NUM;
	private int axisYMaxTitleLength = DEFAULT_AXIS_Y_MAX_TITLE_LENGTH;
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private int latitudeFontSize = DEFAULT_FONT_SIZE;
	private int longitudeFontSize = DEFAULT_FONT_SIZE;

	private float axisMarginLeft = 0f;
	private float axisMarginRight = 5f;
	private float axisMarginTop = 5f;
	private float axisMarginBottom = DEFAULT_FONT_SIZE + 4f;
	/** 其他Chart传来的左边距 */
	private float notifyAxisMarginLeft = 0f;
	/** 最后一个绘制的点之后的x坐标 */
	private float maxDatasLength = 0f;
	/** 实际数据的个数 */
	private int linesData = 0;
	/** 移动事件通知期间的移动距离 */
	private float touchDistanceX = 0f;
	private float clickPostX = 0f;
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
		drawChart(canvas);
	}

	/**
	 * 绘制数据，子类实现
	 */
	protected void drawChart(Canvas canvas) {
	}

	/**
	 * 数据点在全部数据中的位置，子类实现；没有数据时为 -1
	 */
	public int getAxisXPos(Object value) {
		return -1;
	}

	/**
	 * x坐标对应的标题，子类实现
	 */
	public String getAxisXValue(Object value) {
		return "";
	}

	/**
	 * x坐标在绘图区宽度中的比例（0..1），value 为 x坐标（Number）
	 */
	public String getAxisXGraduate(Object value) {
		float width = getWidth() - axisMarginLeft - 2 * axisMarginRight;
		if (width <= 0) {
			return String.valueOf(0f);
		}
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
		return String.valueOf((height + axisMarginTop - y) / height);
	}

	protected boolean zoomIn() {
		return false;
	}

	protected boolean zoomOut() {
		return false;
	}

	/**
	 * 每个数据点占用的宽度，子类按数据个数计算；这里为整个绘图区宽度
	 */
	protected float getItemWidth() {
		return getWidth() - axisMarginLeft - 2 * axisMarginRight;
	}

	public void addNotify(ITouchEventResponse response) {
		notifyList.add(response);
	}

	public void notifyEventAll(int eventId, GridChart chart) {
		for (int i = 0; i < notifyList.size(); i++) {
			notifyList.get(i).notifyEvent(eventId, chart);
		}
	}

	@Override
	public void notifyEvent(int eventId, GridChart chart) {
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

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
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
		this.startIndex = startIndex;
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
