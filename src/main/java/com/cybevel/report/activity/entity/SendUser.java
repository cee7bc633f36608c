/*
 * Pairs a user_id with a firm_name and adds a selection flag.
 */
package com.cybevel.report.activity.entity;

public class SendUser {
	
	private String user_id;
	private String firm_name;
	
	/**
	 * The flag starts false and changes only through setSelected.
	 */
	private boolean isSelected = false;
	
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getFirm_name() {
		return firm_name;
	}
	public void setFirm_name(String firm_name) {
		this.firm_name = firm_name;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	

}
