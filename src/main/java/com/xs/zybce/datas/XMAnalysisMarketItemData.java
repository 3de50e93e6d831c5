/*
 * Holds the text of one analysis-market row as strings, and every field starts empty, so a row
 * made with the default constructor draws blank cells.
 */
package com.xs.zybce.datas;

/**
 * One row of adapters/XMAnalysisMarketAdapter.
 */
public class XMAnalysisMarketItemData {
	private String time = "";
	private String goodsName = "";
	private String buy = "";
	private String sale = "";
	private String deviationAt = "";
	private String low = "";
	private String height = "";
	private String status = "";
	/**
	 * The getters return the stored text as it is, with no formatting or parsing.
	 */
	public String getTime() {
		return time;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getBuy() {
		return buy;
	}
	public String getSale() {
		return sale;
	}
	public String getDeviationAt() {
		return deviationAt;
	}
	public String getLow() {
		return low;
	}
	public String getHeight() {
		return height;
	}
	public String getStatus() {
		return status;
	}
}
