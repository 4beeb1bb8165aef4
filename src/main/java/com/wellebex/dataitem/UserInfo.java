/*
 * Plain holder of the logged-in user's id, name, email, phone number and alixaccount, all strings
 * with no checks. WeiApplication keeps one instance, so every screen reads the same user.
 */
package com.wellebex.dataitem;

/**
 * 登录用户信息
 */
public class UserInfo {
	private String userid;
	private String username;
	private String useremail;
	private String userphonenum;
	private String alixaccount;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUseremail() {
		return useremail;
	}

	public void setUseremail(String useremail) {
		this.useremail = useremail;
	}

	public String getUserphonenum() {
		return userphonenum;
	}

	public void setUserphonenum(String userphonenum) {
		this.userphonenum = userphonenum;
	}

	public String getAlixaccount() {
		return alixaccount;
	}

	public void setAlixaccount(String alixaccount) {
		this.alixaccount = alixaccount;
	}
}
