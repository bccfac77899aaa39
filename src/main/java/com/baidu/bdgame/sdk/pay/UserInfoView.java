/*
 * Holds a user's name, mail account, phone account and numeric account type, and carries them
 * between screens as a Parcelable. fromAccountInfo builds an instance from a UserAccount, and
 * getDisplayName chooses which field to show, masking phone numbers.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserInfoView implements Parcelable, PasswordAccount  {
    /**
     * Reads the fields in the same order writeToParcel writes them: userName, mailAccount,
     * accountType, phoneAccount. Changing the order in one place without the other mixes up the
     * values.
     */
    public static final Parcelable.Creator<UserInfoView> CREATOR = new Parcelable.Creator<UserInfoView>() {
        @Override
        public UserInfoView createFromParcel(Parcel in) {
            UserInfoView userInfoView = new UserInfoView();
            userInfoView.userName = in.readString();
            userInfoView.mailAccount=in.readString();
            userInfoView.accountType=in.readInt();
            userInfoView.phoneAccount = in.readString();
            return userInfoView;
        }

        @Override
        public UserInfoView[] newArray(int size) {
            return new UserInfoView[size];
        }
    };
    private String userName;
    private String mailAccount;
    private String phoneAccount;
    private int accountType;

    /**
     * Private, so instances come only from fromAccountInfo or CREATOR.
     */
    private UserInfoView(){

    }

    /**
     * Maps getBaiduAccountName to userName, the UserAccount user name to mailAccount, the
     * credential type to accountType and the extra info to phoneAccount.
     */
    public static UserInfoView fromAccountInfo(UserAccount account){
        UserInfoView userInfoView=new UserInfoView();
        userInfoView.setUserName(account.getBaiduAccountName());
        userInfoView.setMailAccount(account.getUserName());
        userInfoView.setAccountType(account.getCredential().getType());
        userInfoView.setPhoneAccount(account.getExtraInfo());

        return userInfoView;
    }

    public void setPhoneAccount(String phoneAccount) {
        this.phoneAccount = phoneAccount;
    }

    /**
     * Types 0, 1 and 2 answer isNormalType, isDkType and is91Type; any other value makes all three
     * return false.
     */
    public boolean isNormalType(){
        if (accountType==0){
            return true;
        }else {
            return false;
        }
    }

    public boolean is91Type(){
        if (accountType==2){
            return true;
        }else {
            return false;
        }
    }

    public boolean isDkType(){
        if (accountType==1){
            return true;
        }else {
            return false;
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMailAccount(String mailAccount) {
        this.mailAccount = mailAccount;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    /**
     * Takes the first non-empty value among phone, mail and user name, or an empty string if all
     * are empty. The result is masked only when it is a valid phone number, so a mail account is
     * returned unchanged.
     */
    public String getDisplayName(){
        String displayName="";
        if (!TextUtils.isEmpty(phoneAccount)) {
            displayName = phoneAccount;
        }else if(!TextUtils.isEmpty(mailAccount)){
            displayName=mailAccount;
        }else if(!TextUtils.isEmpty(userName)){
            displayName=userName;
        }

        if (PhoneUtils.isValidPhone(displayName)){
            displayName = PhoneUtils.maskPhone(displayName);

        }
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay in step with the read order in CREATOR.
        parcel.writeString(userName);
        parcel.writeString(mailAccount);
        parcel.writeInt(accountType);
        parcel.writeString(phoneAccount);
    }
}
