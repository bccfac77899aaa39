package com.bridetra.platform.bean;

/**
 * The user last logged in through the SDK, as kept in its user database: the platform and DK
 * user ids, the DK session token, the 91 account's id, token, session and key, the user name and
 * the kind of login.
 */
public class SynLoginUserInfo {

	public enum LoginType {
		USER_LOGINTYPE_VISITOR,
		USER_LOGINTYPE_BRIDETRA,
		USER_LOGINTYPE_91,
		USER_LOGINTYPE_BAIDU
	}

	private String bduid;
	private String dkuid;
	private String dktoken;
	private String uid_91;
	private String token_91;
	private String sessionid_91;
	private String ramseckey_91;
	private String username;
	private LoginType logintype;

	public void setBduid(String bduid) {
		this.bduid = bduid;
	}

	public void setDkuid(String dkuid) {
		this.dkuid = dkuid;
	}

	public String getDktoken() {
		return dktoken;
	}

	public void setDktoken(String dktoken) {
		this.dktoken = dktoken;
	}

	public void setUid_91(String uid_91) {
		this.uid_91 = uid_91;
	}

	public void setToken_91(String token_91) {
		this.token_91 = token_91;
	}

	public void setSessionid_91(String sessionid_91) {
		this.sessionid_91 = sessionid_91;
	}

	public void setRamseckey_91(String ramseckey_91) {
		this.ramseckey_91 = ramseckey_91;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setLogintype(LoginType logintype) {
		this.logintype = logintype;
	}
}
