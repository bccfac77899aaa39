/*
 * Holds the payment result data and creates a PayResultBodyController for each orientation,
 * passing itself as the data source. On the first resume it reads the masked account name from the
 * session and posts onLoadContent. onLoadContent reports loading as done with no data, so the body
 * fills itself from the getters. Tip and activity text stay null unless set through their setters
 * before filling.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * [概述]:支付结果页面Controller
 */
public class PayResultPageController extends PayCenterViewController {

    public static final int STATE_ONE = 1;

    public static final int STATE_TWO = 2;

    public static final int STATE_THREE = 3;

    private PayResultType resultType;

    private PayOrder3 payResult;

    private String accountName;

    private String tip;

    private String activityText;

    public PayResultPageController(ViewControllerManager viewControllerManager, PayResultType payResultType, PayOrder3 payResult) {
        super(viewControllerManager);

        this.resultType = payResultType;

        this.payResult = payResult;
    }

    /**
     * @param viewControllerManager ViewControllerManager
     * @return 横屏OrientationViewController
     */
    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager viewControllerManager) {

        // Both orientations use the same body class; only the landscape flag differs, and each
        // body reads its values back from this instance.
        PayResultBodyController result = new PayResultBodyController(viewControllerManager, this);
        result.setLandscape(true);

        return result;
    }

    /**
     * @param viewControllerManager ViewControllerManager
     * @return 竖屏OrientationViewController
     */
    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager viewControllerManager) {

        PayResultBodyController result = new PayResultBodyController(viewControllerManager, this);
        result.setLandscape(false);

        return result;
    }

    /**
     * 页面重建后继续
     *
     * @param resumeFromCreate 是否从构造函数后第一次进入
     * @param savedInstanceState 如果该页面意外被销毁，则保存的数据在此传入
     */
    @Override
    protected void onResume(boolean resumeFromCreate, Bundle savedInstanceState) {
        super.onResume(resumeFromCreate, savedInstanceState);

        // Runs only on the first resume after construction; later resumes keep the account name
        // already read.
        if (resumeFromCreate) {
            UserInfo session = SdkApi.getSession(getContext());
            // Without a session the name stays null, and the body hides the account line.
            if (session != null) {
                accountName = session.getMaskedName();
            }

            // Loading is posted rather than called inline, so onLoadContent runs after this resume
            // has returned.
            post(new Runnable() {

                @Override
                public void run() {
                    onLoadContent();
                }
            });
        }
    }

    @Override
    protected void onLoadContent() {
        // Nothing is fetched: null is passed as the loaded data, and the body reads every value
        // from this controller's getters instead.
        onDataLoaded((Object) null);
    }

    /**
     * Returns the result type given to the constructor, which the body switches on.
     */
    public PayResultType initHandler() {
        return resultType;
    }

    public PayOrder3 getPayResult() {
        return payResult;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getActivityText() {
        return activityText;
    }

    public void setActivityText(String activityText) {
        this.activityText = activityText;
    }
}
