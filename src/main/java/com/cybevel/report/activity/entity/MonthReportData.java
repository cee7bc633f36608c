/*
 * Holds the text fields of one month report as mutable Strings. Nothing is validated or defaulted,
 * so each getter returns null until its setter has run. The class implements Serializable, so an
 * instance can go through Java serialization with all of its String fields.
 */
package com.cybevel.report.activity.entity;

import java.io.Serializable;

public class MonthReportData implements Serializable{
	
	/**
	 * Month is kept as free-form text, and no format is checked here or in setMonth.
	 */
	private String month;
	private String remark;
	private String issue;
	private String trouble;
	private String content;
	private String totalFinish;
	private String contactPerson;
	private String projId;
	/**
	 * Token, picurl and annual sit beside the report text, so one instance carries all of them
	 * together.
	 */
	private String token;
	private String picurl;
	private String annual;
	
	public String getAnnual() {
		return annual;
	}
	public void setAnnual(String annual) {
		this.annual = annual;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getProjId() {
		return projId;
	}
	public void setProjId(String projId) {
		this.projId = projId;
	}
	public String getContactPerson() {
		return contactPerson;
	}
	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}
	public String getTotalFinish() {
		return totalFinish;
	}
	public void setTotalFinish(String totalFinish) {
		this.totalFinish = totalFinish;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTrouble() {
		return trouble;
	}
	public void setTrouble(String trouble) {
		this.trouble = trouble;
	}
	public String getIssue() {
		return issue;
	}
	public void setIssue(String issue) {
		this.issue = issue;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}

}
