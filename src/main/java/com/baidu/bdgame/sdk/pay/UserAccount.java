/*
 * In-memory state of a signed-in account: identifiers, tokens, guest and third-party flags, and an
 * AccountToken credential. It parcels itself for passing between components, converts to the
 * platform's BDPlatformUser and builds a display name. LoginManager compares two instances by
 * account ID and credential to choose which broadcast to send. Most methods that read the
 * credential require it to be set.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.BDPlatformUser;

public class UserAccount implements Parcelable, UserAccount2 {

	private String accountId;

	private String baiduAccountName;

	private String userName;

	private String uid;

	private String oauthAccessToken;

	private String sessionKey;
	
	private String baiduOauthUid;

	private String bduss;

	private boolean autoLogin = false;;

	private boolean verified = false;

	/**
	 * Defaults to false, so a new account counts as a member until setGuest(true) is called.
	 */
	private boolean guest;

	private boolean thirdParty = false;
	
	private String extraInfo;

	private AccountToken credential;

	public String getBduss() {
		return bduss;
	}

	public void setBduss(String bduss) {
		this.bduss = bduss;
	}


	public String getBaiduOauthUid() {
		return baiduOauthUid;
	}

	public void setBaiduOauthUid(String baiduOauthUid) {
		this.baiduOauthUid = baiduOauthUid;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getBaiduAccountName() {
		return baiduAccountName;
	}

	public void setBaiduAccountName(String baiduAccountName) {
		this.baiduAccountName = baiduAccountName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public AccountToken getCredential() {
		return credential;
	}

	public void setCredential(AccountToken credential) {
		this.credential = credential;
	}

	public String getOauthAccessToken() {
		return oauthAccessToken;
	}

	public void setOauthAccessToken(String oauthAccessToken) {
		this.oauthAccessToken = oauthAccessToken;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	/**
	 * Always the inverse of guest; there is no separate member field.
	 */
	public boolean isMember() {
		return !guest;
	}

	public boolean isThirdParty() {
		return thirdParty;
	}

	public void setThirdParty(boolean thirdParty) {
		this.thirdParty = thirdParty;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * Returns false for a null argument; otherwise this account's credential must be non-null,
	 * because the comparison is delegated to it.
	 */
	public boolean matchesCredential(UserAccount account) {

		if (account == null) {

			return false;

		}

		return credential.isSameAccount(account.getCredential());

	}

	/**
	 * Maps credential types to user types: 0 is Baidu, 1 is Bridetra, 2 is _91, and any other value
	 * stays Unknown. The bduss and account name are copied only for type 0.
	 */
	public BDPlatformUser toPlatformUser(Context context) {

		BDPlatformUser user = new BDPlatformUser();
		// The platform uid comes from the credential's account ID, not from the uid field.
		user.setUid(credential.getAccountId());

		BDPlatformUser.UserType userType = BDPlatformUser.UserType.Unknown;

		int accountIdType = credential.getAccountIdType();

		// The three checks compare against different values, so at most one of them sets the type;
		// a value such as 3 stays Unknown.
		if (accountIdType == 0) {

			userType = BDPlatformUser.UserType.Baidu;

		} 
		 if (accountIdType == 1) {

			userType = BDPlatformUser.UserType.Bridetra;

		} 
		 if (accountIdType == 2) {

				userType = BDPlatformUser.UserType._91;

		}

		user.setUserType(userType);
		user.setBaiduOAuthAccessToken(oauthAccessToken);
		user.setGuest(guest);

		// Guests get a fixed display name from resources instead of any stored name.
		if (guest) {

			user.setDisplayName(context.getString(ResourceUtils.getStringId(context, "bdp_account_autologin_guest")));

		} else {

			user.setDisplayName(getDisplayName());
		}

		user.setThirdPartyUser(thirdParty);
		user.setBaiduOAuthUid(baiduOauthUid);
		
		if (accountIdType == 0) {
			
			user.setBaiduBDUSS(bduss);
			user.setBaiduAccountName(baiduAccountName);
		}
			
		return user;

	}
	
	/**
	 * Picks the first non-empty value among extra info, user name and Baidu account name, and
	 * returns "" when all are empty. A result that PhoneUtils accepts as a phone number is masked.
	 * For example, empty extra info plus a phone-number user name returns the masked number.
	 */
	public String getDisplayName() {
		
		String name = "";
		
		if (!TextUtils.isEmpty(getExtraInfo())) {
			
			name = getExtraInfo();
			
		} else if (!TextUtils.isEmpty(getUserName())) {
			
			name = getUserName();
			
		} else if (!TextUtils.isEmpty(getBaiduAccountName())) {
			
			name = getBaiduAccountName();
			
		}
		
		if (PhoneUtils.isValidPhone(name)) {
			
			name = PhoneUtils.maskPhone(name);
			
		}
		
		return name;
		
	}
 


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Parcel reads by position, so this order must match createFromParcel exactly; sessionKey
		// is the last field written.
		dest.writeString(accountId);
		dest.writeString(baiduAccountName);
		dest.writeString(userName);
		dest.writeString(uid);
		dest.writeString(oauthAccessToken);
		// Booleans are written as 1 or 0; the reader treats only 1 as true.
		dest.writeInt(autoLogin ? 1 : 0);
		dest.writeInt(verified ? 1 : 0);
		dest.writeInt(guest ? 1 : 0);
		dest.writeInt(thirdParty ? 1 : 0);
		dest.writeString(extraInfo);
		// The credential is written with its class name and is read back with AccountToken's class
		// loader.
		dest.writeParcelable(credential, flags);
		dest.writeString(baiduOauthUid);
		dest.writeString(bduss);
		dest.writeString(sessionKey);

	}

	public static final Parcelable.Creator<UserAccount> CREATOR = new Parcelable.Creator<UserAccount>() {

		@Override
		public UserAccount createFromParcel(Parcel source) {

			UserAccount account = new UserAccount();

			account.setAccountId(source.readString());
			account.setBaiduAccountName(source.readString());
			account.setUserName(source.readString());
			account.setUid(source.readString());
			account.setOauthAccessToken(source.readString());
			account.setAutoLogin(source.readInt() == 1);
			account.setVerified(source.readInt() == 1);
			account.setGuest(source.readInt() == 1);
			account.setThirdParty(source.readInt() == 1);
			account.setExtraInfo(source.readString());
			account.setCredential((AccountToken) source
					.readParcelable(AccountToken.class.getClassLoader()));
			account.setBaiduOauthUid(source.readString());
			account.setBduss(source.readString());
			account.setSessionKey(source.readString());

			return account;
		}

		@Override
		public UserAccount[] newArray(int size) {
			return new UserAccount[size];
		}
	};
	
}
