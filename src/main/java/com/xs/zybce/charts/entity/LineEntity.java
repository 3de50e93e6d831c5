/*
 * Describes one indicator line for MinusStickChart, which draws lineData by bar index in
 * lineColor.
 */
package com.xs.zybce.charts.entity;

import java.util.List;

/**
 * One chart line: its values by bar index, optional time labels, colour and title.
 */
public class LineEntity {
	private String title;
	private int lineColor;
	/**
	 * Index i pairs with bar i of the stick data.
	 */
	private List<Double> lineData;
	private List<String> lineTime;
	/**
	 * Starts true and this class has no setter for it, so every line reports itself shown.
	 */
	private boolean display = true;

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public List<Double> getLineData() {
		return lineData;
	}

	public void setLineData(List<Double> lineData) {
		this.lineData = lineData;
	}

	public List<String> getLineTime() {
		return lineTime;
	}

	public void setLineTime(List<String> lineTime) {
		this.lineTime = lineTime;
	}

	public boolean isDisplay() {
		return display;
	}
}
