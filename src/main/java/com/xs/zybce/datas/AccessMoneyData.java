/*
 * Holds the fields of a money transfer request, which SignApplyControl.accessMoney copies into the
 * request's child object. Every field starts empty, and every setter except setPwd turns null into
 * an empty string.
 */
package com.xs.zybce.datas;

public class AccessMoneyData {
	private String amType = "";
	private String accId = "";
	private String pwd = "";
	private String amChange = "";
	private String changeDate = "";
	private String bankPwd = "";
	private String memo = "";
	public String getAmType() {
		return amType;
	}	
	public void setAmType(String amType) {
		this.amType = amType == null ? "" : amType;
	}	
	public String getAccId() {
		return accId;
	}	
	public void setAccId(String accId) {
		this.accId = accId == null ? "" : accId;
	}	
	public String getAmChange() {
		return amChange;
	}	
	public void setAmChange(String amChange) {
		this.amChange = amChange == null ? "" : amChange;
	}	
	public String getChangeDate() {
		return changeDate;
	}	
	public void setChangeDate(String changeDate) {
		this.changeDate = changeDate == null ? "" : changeDate;
	}	
	public String getBankPwd() {
		return bankPwd;
	}	
	public void setBankPwd(String bankPwd) {
		this.bankPwd = bankPwd == null ? "" : bankPwd;
	}	
	public String getMemo() {
		return memo;
	}	
	public void setMemo(String memo) {
		this.memo = memo == null ? "" : memo;
	}	
	public String getPwd() {
		return pwd;
	}
	/**
	 * Unlike the other setters, this one stores null as given; accessMoney would then leave pwd
	 * out, because JSONObject.put with a null value removes the key.
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}	
}
