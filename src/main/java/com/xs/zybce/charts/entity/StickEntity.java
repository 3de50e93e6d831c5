/*
 * Holds one lower-chart value span, from low to high, that MinusStickChart draws against the zero
 * line.
 */
package com.xs.zybce.charts.entity;

/**
 * One stick of the lower chart, drawn from low to high.
 */
public class StickEntity {
	private double high;
	private double low;
	/**
	 * Set only through the constructor; no getter reads it.
	 */
	private int date;

	public StickEntity() {
	}

	public StickEntity(double high, double low, int date) {
		this.high = high;
		this.low = low;
		this.date = date;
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
}
