package com.xs.zybce.stream;

/**
 * A limit price with stop-loss and take-profit values.
 */
public class MODLimitPrice {

	public double limitPrice;
	public double stopLose;
	public double takeProfit;
	
	/**
	 * The text forms are kept beside the doubles, and nothing here keeps the two in step.
	 */
	public String tpStr;//止盈
	public String slStr;//止损
}
