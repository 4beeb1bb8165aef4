/*
 * One UserInfo shared by the whole app, null until setUserData is called.
 */
package com.wellebex.team;

import android.app.Application;

import com.wellebex.dataitem.UserInfo;

/**
 * 应用程序对象，保存登录用户的信息
 */
public class WeiApplication extends Application {
	private UserInfo userData;

	public UserInfo getUserData() {
		return userData;
	}

	public void setUserData(UserInfo userData) {
		this.userData = userData;
	}
}
