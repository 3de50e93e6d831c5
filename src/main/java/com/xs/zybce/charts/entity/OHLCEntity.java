/*
 * Holds one price bar that CandleStickChart draws and RSIControl reads closes from; the fields are
 * plain values with no checks, so a high below the low is kept as given.
 */
package com.xs.zybce.charts.entity;

/**
 * One bar: open, high, low and close prices plus its time text.
 */
public class OHLCEntity {
	private double open;
	private double high;
	private double low;
	private double close;
	private String time;

	public OHLCEntity() {
	}

	/**
	 * The date argument is stored as the time text that becomes the chart's X titles and crosshair
	 * label.
	 */
	public OHLCEntity(double open, double high, double low, double close,
			String date) {
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.time = date;
	}

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
