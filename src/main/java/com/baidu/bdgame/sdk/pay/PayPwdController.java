/*
 * Backs the set-pay-password screen. It builds a SetPwdViewController for each orientation and
 * holds the state those views share: the account name, the title, the listeners and the password
 * typed so far. The views call back into it to check the password length, to submit or skip, and
 * to save the input while the orientation changes.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class PayPwdController extends PayCenterViewController {
    private String payTitle;

    private String accountName;

    private Action cancelListener;

    private ResultCallback pwdListener;

    private String cachedPwd;
    private boolean cachedChecked;

    public PayPwdController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        SetPwdViewController con = new SetPwdViewController(manager, this);
        con.setLandscape(true);
        return con;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        SetPwdViewController con = new SetPwdViewController(manager, this);
        con.setLandscape(false);
        return con;
    }

    @Override
    protected void onResume(boolean firstResume, Bundle bundle) {
        super.onResume(firstResume, bundle);
    }

    /**
     * No data is fetched here; content is reported as loaded at once with null data, and refresh
     * just repeats this step.
     */
    @Override
    protected void onLoadContent() {
        onDataLoaded((Object) null);
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getPayTitle() {
        return payTitle;
    }

    public void setPayTitle(String payTitle) {
        this.payTitle = payTitle;
    }

    /**
     * Accepts 6 to 16 characters, both ends inclusive, so 5 characters fail and 16 pass; a null
     * password throws.
     */
    public boolean isValidPwdLength(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 16;
    }

    public void submitPassword(String pwd) {
        // Does nothing when no listener is set.
        if (pwdListener != null) {
            pwdListener.onFailure(pwd);
        }
    }

    public void skipVerification() {
        if (pwdListener != null) {
            pwdListener.onCancel();
        }
    }

    public void refresh() {
        onLoadContent();
    }

    @Override
    public void onLoadingFinished() {
        // When loading finishes, the cancel listener runs if one has been set.
        if (cancelListener != null) {
            cancelListener.perform();
        }
    }

    public void setCancelListener(Action cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setPwdListener(ResultCallback pwdListener) {
        this.pwdListener = pwdListener;
    }

    /**
     * Tells why the balance could not be loaded; an empty text tells nothing.
     */
    public void setBalanceError(String error) {
        if (!TextUtils.isEmpty(error)) {
            ToastHelper.showShortToast(getContext(), error);
        }
    }

    /**
     * Tells that the request could not be sent.
     */
    public void showRequestError(String error) {
        // Unlike setBalanceError, this shows the text without checking whether it is empty.
        ToastHelper.showShortToast(getContext(), error);
    }

    /**
     * The view leaving an orientation writes these values and the view entering the new
     * orientation reads them back, because each orientation has its own view controller.
     */
    public void cachePassword(String pwd, boolean showPwd) {
        cachedPwd = pwd;
        cachedChecked = showPwd;
    }

    public String getCachedPwd() {
        return cachedPwd;
    }

    public boolean isCachedChecked() {
        return cachedChecked;
    }

}
