/*
 * Carries a report record with snake_case fields plus a list of Pic entries. Fields are
 * package-private, so code in this package can read them without the accessors. Every value,
 * including dates and states, stays a String and is never parsed. The nested Pic class is not
 * static, so each Pic needs an enclosing instance, created as outer.new Pic().
 */
package com.cybevel.report.activity.entity;

import java.util.ArrayList;

public class MonthReportRequestData {
	
	/**
	 * ReportId and report_id are two separate fields with no link, so setting one never changes
	 * the other.
	 */
	String reportId;
	String annual;
	String remark;
	String issue;
	String trouble;
	String content;
	String total_finish;
	String contact_person;
	String proj_id;
	String proj_name;
	String verify_state;
	String back_user;
	String report_id;
	/**
	 * Create_date and modify_date are plain text, and no ordering between them is enforced.
	 */
	String create_date;
	String modify_date;
	String delete_state;
	String month;

	/**
	 * Piclist stays null until setPiclist runs, so callers must check for null before iterating.
	 */
	ArrayList<Pic> piclist;
	
	
	
	public String getReportId() {
		return reportId;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public String getAnnual() {
		return annual;
	}
	public void setAnnual(String annual) {
		this.annual = annual;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getIssue() {
		return issue;
	}
	public void setIssue(String issue) {
		this.issue = issue;
	}
	public String getModify_date() {
		return modify_date;
	}
	public void setModify_date(String modify_date) {
		this.modify_date = modify_date;
	}
	public String getContact_person() {
		return contact_person;
	}
	public void setContact_person(String contact_person) {
		this.contact_person = contact_person;
	}
	public String getProj_id() {
		return proj_id;
	}
	public void setProj_id(String proj_id) {
		this.proj_id = proj_id;
	}
	public String getProj_name() {
		return proj_name;
	}
	public void setProj_name(String proj_name) {
		this.proj_name = proj_name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getBack_user() {
		return back_user;
	}
	public void setBack_user(String back_user) {
		this.back_user = back_user;
	}
	public String getTrouble() {
		return trouble;
	}
	public void setTrouble(String trouble) {
		this.trouble = trouble;
	}
	public String getCreate_date() {
		return create_date;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getVerify_state() {
		return verify_state;
	}
	public void setVerify_state(String verify_state) {
		this.verify_state = verify_state;
	}
	public String getTotal_finish() {
		return total_finish;
	}
	public void setTotal_finish(String total_finish) {
		this.total_finish = total_finish;
	}

	public String getReport_id() {
		return report_id;
	}
	public void setReport_id(String report_id) {
		this.report_id = report_id;
	}
	public String getDelete_state() {
		return delete_state;
	}
	public void setDelete_state(String delete_state) {
		this.delete_state = delete_state;
	}
	
	

	public ArrayList<Pic> getPiclist() {
		return piclist;
	}
	/**
	 * The list reference is stored as given, not copied, so the caller's later changes to it show
	 * up here.
	 */
	public void setPiclist(ArrayList<Pic> piclist) {
		this.piclist = piclist;
	}

	/**
	 * Because Pic is an inner class, each instance keeps a reference to the MonthReportRequestData
	 * that created it.
	 */
	public class Pic{
		String pic_path;
		String picture_id;
		public String getPicture_id() {
			return picture_id;
		}
		public void setPicture_id(String picture_id) {
			this.picture_id = picture_id;
		}
		public String getPic_path() {
			return pic_path;
		}
		public void setPic_path(String pic_path) {
			this.pic_path = pic_path;
		}
		
		
	}
}
