/*
 * Holds the user input for a signing request, which SignApplyControl.sign copies field by field
 * into the request's child object. Every setter turns null into a default, so no getter returns
 * null.
 */
package com.xs.zybce.datas;

public class SignApplyData {
	private String payAccountName = "";
	private String infoIDCard = "";
	private String monyPwd = "";
	private String payAccount = "";
	private String bankPwd = "";
	/**
	 * Starts as "1", and setPayPortId restores "1" rather than an empty string when given null.
	 */
	private String payPortId = "1";
	public String getPayAccountName() {
		return payAccountName;
	}
	public void setPayAccountName(String payAccountName) {
		this.payAccountName = payAccountName == null ? "" : payAccountName;
	}
	public String getInfoIDCard() {
		return infoIDCard;
	}
	public void setInfoIDCard(String infoIDCard) {
		this.infoIDCard = infoIDCard == null ? "" : infoIDCard;
	}
	public String getMonyPwd() {
		return monyPwd;
	}
	public void setMonyPwd(String monyPwd) {
		this.monyPwd = monyPwd == null ? "" : monyPwd;
	}
	public String getPayAccount() {
		return payAccount;
	}
	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount == null ? "" : payAccount;
	}
	public String getBankPwd() {
		return bankPwd;
	}
	public void setBankPwd(String bankPwd) {
		this.bankPwd = bankPwd == null ? "" : bankPwd;
	}
	public String getPayPortId() {
		return payPortId;
	}
	public void setPayPortId(String payPortId) {
		this.payPortId = payPortId == null ? "1" : payPortId;
	}
}
