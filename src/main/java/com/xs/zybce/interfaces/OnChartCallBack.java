/*
 * Lets chart code report a chosen goods JSON, read the selected button and fetch keyed chart data.
 */
package com.xs.zybce.interfaces;

import com.xs.zybce.charts.XChartDatas;

import java.util.HashMap;

import org.json.JSONObject;

public interface OnChartCallBack {

	public void choiceGoods(JSONObject good);
	
	public int getSelectButton();
	
	public HashMap<Integer, XChartDatas> getxChartMaps();
}
