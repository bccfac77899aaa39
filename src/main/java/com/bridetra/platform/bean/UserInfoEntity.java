package com.bridetra.platform.bean;

import java.util.Date;

/**
 * One row of the SDK's user database (LoginUserDatabase): the user's ids, name, session,
 * phone, coin balance, registration and login kind, state, logout and login times, and the
 * tokens of the platform and 91 accounts.
 */
public class UserInfoEntity {

	private String bdUserId;
	private String userName;
	private String sessionId;
	private String phoneNumber;
	private String kubi;
	private int registType;
	private Date logoutTime;
	private int userState;
	private int loginType;
	private Date loginMarkTime;
	private String dkUserId;
	private String bduss;
	private String bdptoken;
	private String baidu91UserId;
	private String baidu91Token;
	private String sessionId91;
	private String ramseckey91;

	public String getBdUserId() {
		return bdUserId;
	}

	public void setBdUserId(String bdUserId) {
		this.bdUserId = bdUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getKubi() {
		return kubi;
	}

	public void setKubi(String kubi) {
		this.kubi = kubi;
	}

	public int getRegistType() {
		return registType;
	}

	public void setRegistType(int registType) {
		this.registType = registType;
	}

	public Date getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(Date logoutTime) {
		this.logoutTime = logoutTime;
	}

	public int getUserState() {
		return userState;
	}

	public void setUserState(int userState) {
		this.userState = userState;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public Date getLoginMarkTime() {
		return loginMarkTime;
	}

	public void setLoginMarkTime(Date loginMarkTime) {
		this.loginMarkTime = loginMarkTime;
	}

	public String getDkUserId() {
		return dkUserId;
	}

	public void setDkUserId(String dkUserId) {
		this.dkUserId = dkUserId;
	}

	public String getBduss() {
		return bduss;
	}

	public void setBduss(String bduss) {
		this.bduss = bduss;
	}

	public String getBdptoken() {
		return bdptoken;
	}

	public void setBdptoken(String bdptoken) {
		this.bdptoken = bdptoken;
	}

	public String getBaidu91UserId() {
		return baidu91UserId;
	}

	public void setBaidu91UserId(String baidu91UserId) {
		this.baidu91UserId = baidu91UserId;
	}

	public String getBaidu91Token() {
		return baidu91Token;
	}

	public void setBaidu91Token(String baidu91Token) {
		this.baidu91Token = baidu91Token;
	}

	public String getSessionId91() {
		return sessionId91;
	}

	public String getRamseckey91() {
		return ramseckey91;
	}
}
