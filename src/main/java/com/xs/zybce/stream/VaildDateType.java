/*
 * Order validity codes, one day or persistent, as strings.
 */
package com.xs.zybce.stream;

public class VaildDateType {

	/** 当日 */
	public static final String OneDay = "1";
	/** 持续 */
	public static final String Persistent = "2";
	
}
