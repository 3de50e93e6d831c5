package com.xs.zybce.stream;

/**
 * A limit price with stop-loss and take-profit values.
 */
public class MODLimitPrice {

	public double limitPrice;
	public double stopLose;
	public double takeProfit;
	
	// The comparison signs "<" / ">" shown beside the take-profit and stop-loss prices.
	public String tpStr;//止盈
	public String slStr;//止损
}
