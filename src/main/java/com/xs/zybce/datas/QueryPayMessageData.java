/*
 * Plain holder for one pay port entry: its ids, names, currency code, clean type and code. Setters
 * store values as given, including null, so the empty-string defaults hold only until a setter
 * runs.
 */
package com.xs.zybce.datas;

public class QueryPayMessageData {
	private String cleanType = "";
	private String payPortPipesId = "";
	/**
	 * This is an int here, while the payPortId of SignApplyData and SigndInfoData is a string.
	 */
	private int payPortId = 0;
	private String currencyCode = "";
	private String payPortName = "";
	private String payPortPipesName = "";
	/**
	 * This is the only field with no initial value, so getPayPortCode returns null until it is
	 * set.
	 */
	private String payPortCode;
	public String getCleanType() {
		return cleanType;
	}
	public void setCleanType(String cleanType) {
		this.cleanType = cleanType;
	}
	public String getPayPortPipesId() {
		return payPortPipesId;
	}
	public void setPayPortPipesId(String payPortPipesId) {
		this.payPortPipesId = payPortPipesId;
	}
	public int getPayPortId() {
		return payPortId;
	}
	public void setPayPortId(int payPortId) {
		this.payPortId = payPortId;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public String getPayPortName() {
		return payPortName;
	}
	public void setPayPortName(String payPortName) {
		this.payPortName = payPortName;
	}
	public String getPayPortPipesName() {
		return payPortPipesName;
	}
	public void setPayPortPipesName(String payPortPipesName) {
		this.payPortPipesName = payPortPipesName;
	}
	public String getPayPortCode() {
		return payPortCode;
	}
	public void setPayPortCode(String payPortCode) {
		this.payPortCode = payPortCode;
	}
}
