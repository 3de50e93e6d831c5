/*
 * String codes naming how positions are picked for closing, sent as protocol values.
 */
package com.xs.zybce.stream;

public class COTType {

	/** 先进先出 */
	public static final String Fifo = "1";
	/** 后进先出 */
	public static final String Lifo = "2";
	public static final String Tpfo = "3";
	public static final String Slfo = "4";
	/** 全部平仓，不勾选止盈止损的意思 */
	public static final String Allkl = "5";
	
	/**全部平仓*/
	public static final String All = "6";
}
