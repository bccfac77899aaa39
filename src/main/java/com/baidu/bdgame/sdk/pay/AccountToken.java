/*
 * Holds a saved login credential made of an id type, an account id and an auto-login sign, and
 * carries it across Parcel boundaries. getType, getLoginType and getState all return the id type,
 * and getPassword and setPassword read and write the sign. Parceling writes the three fields in a
 * fixed order and reads them back in the same order.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountToken implements Parcelable {
	private int accountIdType;
	private String accountId;
	private String autoLoginSign;

	public int getAccountIdType() {
		return accountIdType;
	}

	public void setAccountIdType(int accountIdType) {
		this.accountIdType = accountIdType;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAutoLoginSign() {
		return autoLoginSign;
	}

	public void setAutoLoginSign(String autoLoginSign) {
		this.autoLoginSign = autoLoginSign;
	}

	/**
	 * The id type under the names other code reads it by: 0 platform, 1 DK, 2 91.
	 */
	public int getType() {
		return getAccountIdType();
	}

	public int getLoginType() {
		return getAccountIdType();
	}

	public int getState() {
		return getAccountIdType();
	}

	/**
	 * The auto-login sign, under the name the saved-account panels use.
	 */
	public String getPassword() {
		return getAutoLoginSign();
	}

	public void setPassword(String password) {
		setAutoLoginSign(password);
	}

    /**
     * The sign appears in the output in full; a null sign prints as empty, while a null id prints
     * as "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Token {");
        builder.append("uid:")
               .append(accountId)
               .append(", ");
        builder.append("type:")
               .append(accountIdType)
               .append(", ");
        builder.append("sign:")
               .append(autoLoginSign == null ? "" : autoLoginSign);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Two tokens match when id type and account id are equal, whatever their signs. Because equals
     * is called on this token's id, that id and the argument must be non-null.
     */
    public boolean isSameAccount(AccountToken token) {
        boolean typeMatched = (getAccountIdType() == token.getAccountIdType());
        boolean idMatched = getAccountId().equals(token.getAccountId());
        return idMatched && typeMatched;
    }

	/**
	 * Reads an int and then two strings, the same order writeToParcel uses; changing one side
	 * without the other would shift every field.
	 */
	public static final Creator<AccountToken> CREATOR = new Creator<AccountToken>() {

		@Override
		public AccountToken createFromParcel(Parcel in) {
			AccountToken token = new AccountToken();
			token.accountIdType = in.readInt();
			token.accountId = in.readString();
			token.autoLoginSign = in.readString();
			return token;
		}
		
		@Override
		public AccountToken[] newArray(int length) {
			return new AccountToken[length];
		}
	};

	@Override
	public int describeContents() {
		// Zero signals that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(accountIdType);
		out.writeString(accountId);
		out.writeString(autoLoginSign);
	}
}
