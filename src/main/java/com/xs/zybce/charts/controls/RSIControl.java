/*
 * Turns the bar closes of an XChartDatas into a relative strength series the lower chart can plot,
 * one value per chart slot.
 */
package com.xs.zybce.charts.controls;

import com.xs.zybce.charts.XChartDatas;
import com.xs.zybce.charts.entity.OHLCEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Relative strength index of the closes.
 */
public class RSIControl {
	private static final int PERIOD = 14;

	/**
	 * Returns one value in 0..100 per bar in [0, chartSize), by bar index. Each value is 100 times
	 * the rises over the rises plus the falls of the last 14 close-to-close changes; the first bars
	 * use the changes they have. With no change at all (the first bar, a flat run or a missing
	 * bar) the value is 50.
	 */
	public List<Double> getRSI14(XChartDatas xChartDatas) {
		List<OHLCEntity> ohlc = xChartDatas.getOhlcEntities();
		int size = xChartDatas.getChartSize();
		List<Double> values = new ArrayList<Double>();
		for (int i = 0; i < size; i++) {
			double gain = 0;
			double loss = 0;
			// Starting at max(1, …) skips bar 0, which has no previous close; e.g. closes 10, 12,
			// 11 at i = 2 give gain 2, loss 1 and 100 * 2 / 3 = 66.67.
			for (int j = Math.max(1, i - PERIOD + 1); j <= i && j < ohlc.size(); j++) {
				double change = ohlc.get(j).getClose() - ohlc.get(j - 1).getClose();
				if (change > 0) {
					gain += change;
				} else {
					// A zero change lands here and adds nothing.
					loss -= change;
				}
			}
			if (gain + loss > 0) {
				values.add(100 * gain / (gain + loss));
			} else {
				values.add(50d);
			}
		}
		return values;
	}
}
