/*
 * Callback contract for handing reply rows, as a JSONArray, to the chart code.
 */
package com.xs.zybce.charts.interfaces;

import org.json.JSONArray;

/**
 * Receives the chart rows of a reply. Called on the socket thread; the array may be null.
 */
public interface onChartDataReturnListener {

	public void onChartDataReturn(JSONArray jsonArray);
}
