/*
 * Action codes sent in a request's "action" field; AccessMoneyControl sends Add.
 */
package com.xs.zybce.stream;

public class Operation {

	public static final String Add = "1";
	public static final String Modify = "2";
	public static final String Delete = "3";
	public static final String Query = "4";
	//只执行协议 下单  再想取消操作
	public static final String Cancel = "5";
}
