/*
 * Carries one session's begin and end times as plain strings; nothing here parses, orders or
 * checks them.
 */
package com.xs.zybce.charts;

/**
 * A trading session window, both ends as "yyyy-MM-dd HH:mm:ss".
 */
public class ChartsPlans {
	private String beginTradeTime;
	private String endTradeTime;

	public String getBeginTradeTime() {
		return beginTradeTime;
	}

	public void setBeginTradeTime(String beginTradeTime) {
		this.beginTradeTime = beginTradeTime;
	}

	public String getEndTradeTime() {
		return endTradeTime;
	}

	public void setEndTradeTime(String endTradeTime) {
		this.endTradeTime = endTradeTime;
	}
}
