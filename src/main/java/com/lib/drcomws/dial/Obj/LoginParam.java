package com.lib.drcomws.dial.Obj;

/**
 * What DrLogin gets, as JSON.
 */
public class LoginParam {
	private LoginInfo loginInfo;
	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}
}
