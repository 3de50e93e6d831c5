/*
 * Wraps double arithmetic in BigDecimal built from each double's shortest decimal text, so
 * differences and quotients come back as the decimal result rounded once.
 */
package com.xs.zybce.charts;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on doubles through BigDecimal, so results carry no binary rounding noise.
 */
public final class Arith {
	private static final int DIV_SCALE = 10;

	private Arith() {
	}

	public static double sub(double v1, double v2) {
		// For example sub(0.3, 0.1) yields 0.2, where plain double subtraction gives
		// 0.19999999999999998.
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2))
				.doubleValue();
	}

	/**
	 * Rounds the quotient half-up to 10 decimals. The divisor must not be 0.
	 */
	public static double div(double v1, double v2) {
		return BigDecimal.valueOf(v1)
				.divide(BigDecimal.valueOf(v2), DIV_SCALE, RoundingMode.HALF_UP)
				.doubleValue();
	}

	/**
	 * Rounds number text half-up to scale decimals, e.g. "12.345" with 2 gives "12.35".
	 */
	public static String round(String v, int scale) {
		return new BigDecimal(v).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}
}
