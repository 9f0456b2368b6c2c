/*
 * Holds the logged-in user's id, login name and display name. All values are set in the
 * constructor, and there are no setters.
 */
package ths.jdp.core.model;

import java.io.Serializable;

/**
 * 当前登录用户
 */
public class LoginUserModel implements Serializable {
	private static final long serialVersionUID = 1L;
	//用户Id
	private String userId;
	//登录名
	private String loginName;
	//用户名称
	private String userName;

	public LoginUserModel(String userId, String loginName, String userName) {
		this.userId = userId;
		this.loginName = loginName;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}
	public String getLoginName() {
		return loginName;
	}
	public String getUserName() {
		return userName;
	}
}
