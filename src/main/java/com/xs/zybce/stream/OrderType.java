/*
 * Single-character string codes for order kinds, "1" to "9" then "A" for delivery, so compare them
 * with equals rather than parsing them as numbers.
 */
package com.xs.zybce.stream;

public class OrderType {

	/**市价开仓*/
	public static final String MarketOpen = "1";
	/**市价平仓*/
	public static final String MarketClose = "2";
	/**限价*/
	public static final String LimitOrder = "3";
	/**止盈 止损 单*/
	public static final String StopOrder = "4";
	
	public static final String LimitClose = "5";
	public static final String CancelLimit = "6";
	public static final String ModifyOrder = "7";
	public static final String ForceClose = "8";
	public static final String SystemCancel = "9";
	
	/**交 割*/
	public static final String DeliveryOrder = "A";
}
