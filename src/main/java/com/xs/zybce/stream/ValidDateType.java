/*
 * Same validity codes as VaildDateType, with identical string values.
 */
package com.xs.zybce.stream;

public class ValidDateType {

	/** 当日 */
	public static final String OneDay="1";
	/** 持续 */
	public static final String Persistent="2";
	
}
