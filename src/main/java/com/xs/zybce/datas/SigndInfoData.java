/*
 * Holds one signed account entry: the ID card and its type, the pay account and its name, the
 * access type and the pay port id. All setters store values as given except setPayPortId.
 */
package com.xs.zybce.datas;

public class SigndInfoData {
	private String infoIDCard = "";
	private String payAccount = "";
	private String payPortId = "";
	private String payAccountName = "";
	private String payAccessType = "";
	private String infoIDType = "";
	public String getInfoIDCard() {
		return infoIDCard;
	}
	public void setInfoIDCard(String infoIDCard) {
		this.infoIDCard = infoIDCard;
	}
	public String getPayAccount() {
		return payAccount;
	}
	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}
	public String getPayPortId() {
		return payPortId;
	}
	public void setPayPortId(String payPortId) {
		// Null or empty input becomes "0", so getPayPortId never returns null or an empty string;
		// for example "" is stored as "0" and "3" as "3".
		this.payPortId = payPortId == null || (payPortId != null && 
				payPortId.equals("")) ? "0" : payPortId;
	}
	public String getPayAccountName() {
		return payAccountName;
	}
	public void setPayAccountName(String payAccountName) {
		this.payAccountName = payAccountName;
	}
	public String getPayAccessType() {
		return payAccessType;
	}
	public void setPayAccessType(String payAccessType) {
		this.payAccessType = payAccessType;
	}
	public String getInfoIDType() {
		return infoIDType;
	}
	public void setInfoIDType(String infoIDType) {
		this.infoIDType = infoIDType;
	}
}
