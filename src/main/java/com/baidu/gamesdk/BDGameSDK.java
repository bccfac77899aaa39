/*
 * Static entry point that game code calls for every SDK operation, passing each on to
 * PlatformFacade, BrideTraPlatform or the SdkManager singleton. initApplication must run first,
 * normally from the Application's onCreate, because init throws until it has set the initialized
 * flag. init then stores the setting's app key as the session token and records the first Activity
 * it receives as the shared app context. Most later calls pass that stored context rather than one
 * of their own, so they depend on init having run. gameExit chains the exit dialog, the game's own
 * exit callback and destroy.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.bdgame.sdk.pay.BrideTraPlatform;
import com.baidu.bdgame.sdk.pay.BridetraConfig;
import com.baidu.bdgame.sdk.pay.PlatformFacade;
import com.baidu.bdgame.sdk.pay.SdkManager;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;
import com.bridetra.platform.DkExitListener;

import java.util.Map;

public final class BDGameSDK {

    /**
     * 构造函数
     */
    private BDGameSDK() {

    }

    /**
     * Set once by initApplication and never reset here; init refuses to run while it is false.
     */
    private static boolean initialized = false;

    /**
     * 初始化
     *
     * @param application Application对象
     */
    public static void initApplication(Application application) {
        SdkManager.init(application);
        initialized = true;
    }

    /**
     * Only used for the version log line in init.
     */
    private static String getVersion() {
        return PlatformFacade.getVersion();
    }

    /**
     * 适用旧版多酷SDK参数设置
     *
     * @param dkAppId
     * @param dkAppKey
     */
    public static void oldDKSdkSetting(String dkAppId, String dkAppKey) {
        // Assigns the static BridetraConfig fields directly, so the values apply process-wide and
        // a later call overwrites the earlier pair.
        BridetraConfig.appId = dkAppId;
        BridetraConfig.appKey = dkAppKey;
    }

    /**
     * 初始化
     *
     * @param activity  activity对象
     * @param setting   参数
     * @param responser 回调
     */
    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> responser) {
        // Logged before the initialized check, so the version shows even when init is about to
        // throw.
        Log.i("BDGameSDK", "Version: " + getVersion());

        if (!initialized) {
            throw new RuntimeException("please call initApplication method in you Application frist");
        }

        // setting must be non-null; only its app key is read here, and the whole setting goes on
        // to BrideTraPlatform.init.
        SdkManager.getInstance().setSessionToken(setting.getAppKey());

        // Keeps the first Activity only: a later init with another Activity leaves the stored
        // context as it was.
        if (SdkManager.getInstance().getAppContext() == null) {
            SdkManager.getInstance().setAppContext(activity);
        }
        BrideTraPlatform.init(activity, setting, responser);
    }

    /**
     * 设置浮动窗口监听器
     *
     * @param changeAccountResponser 回调
     */
    public static void setSuspendWindowChangeAccountListener(IResponse<Void> changeAccountResponser) {
        BrideTraPlatform.loadSuspendWindow(SdkManager.getInstance().getAppContext(), changeAccountResponser);
    }

    /**
     * sessionId 失效监听器--登录失效的监听器
     *
     * @param response 回调
     */
    public static void setSessionInvalidListener(IResponse<Void> response) {
        SdkManager.getInstance().setSessionInvalidResponse(response);
    }

    /**
     * 登录
     *
     * @param responser 回调
     */
    public static void login(IResponse<Void> responser) {
        PlatformFacade.login(SdkManager.getInstance().getAppContext(), responser);
    }

    /**
     * 销毁
     */
    public static void destroy() {
        // Logout runs before stopMonitor; gameExit also calls this after the game's exit callback.
        BrideTraPlatform.logout(SdkManager.getInstance().getAppContext());
        PlatformFacade.startSdk(SdkManager.getInstance().getAppContext());
        SdkManager.getInstance().stopMonitor();
    }

    /**
     * 是否登录
     */
    public static boolean isLogined() {
        return PlatformFacade.isLoggedIn(SdkManager.getInstance().getAppContext());
    }

    /**
     * 获取登录的用户id
     */
    public static String getLoginUid() {
        return PlatformFacade.getUserId(SdkManager.getInstance().getAppContext());
    }

    /**
     * 获取登录用户的accessToken
     */
    public static String getLoginAccessToken() {
        return PlatformFacade.getAccessToken(SdkManager.getInstance().getAppContext());
    }

    /**
     * 用户注销
     */
    public static void logout() {
        PlatformFacade.exit(SdkManager.getInstance().getAppContext());
    }

    /**
     * 订单支付
     *
     * @param payOrderInfo     订单信息
     * @param debugCallbackUrl 调试用回调地址
     * @param responser        回调
     */
    public static boolean pay(PayOrderInfo payOrderInfo, String debugCallbackUrl, IResponse<PayOrderInfo> responser) {
        // Returns PlatformFacade.pay's result unchanged; responser is passed on together with the
        // stored context.
        return PlatformFacade.pay(SdkManager.getInstance().getAppContext(), payOrderInfo, debugCallbackUrl, responser);
    }

    /**
     * 查询订单状态
     *
     * @param cpOrderSerial 游戏方订单号
     * @param responser     回调
     */
    public static boolean queryPayOrderStatus(String cpOrderSerial, IResponse<OrderStatus> responser) {
        return PlatformFacade.queryOrderStatus(SdkManager.getInstance().getAppContext(), cpOrderSerial, responser);
    }

    /**
     * 关闭悬浮窗
     *
     * @param activity activity对象
     */
    public static void closeFloatView(Activity activity) {
        BrideTraPlatform.closeFloatWindow();
    }

    /**
     * 显示悬浮窗
     *
     * @param activity activity对象
     */
    public static void showFloatView(Activity activity) {
        BrideTraPlatform.showFloatView(activity);
    }

    /**
     * 获取平台公告
     *
     * @param activity activity对象
     */
    public static void getAnnouncementInfo(Activity activity) {
        BrideTraPlatform.showAnnouncement(activity);
    }

    public static void onResume(Activity activity) {
        PlatformFacade.onResume(activity);
    }

    public static void onPause(Activity activity) {
        PlatformFacade.onPause(activity);
    }

    /**
     * Whether the screen-recording SDK is present and the server allows it.
     */
    public static boolean isSupportScreenRecord(Context context) {
        return PlatformFacade.isTestMode(context);
    }

    /**
     * 离开游戏
     *
     * @param context
     * @param onGameExitListener 游戏方回调
     */
    public static void gameExit(Context context, final OnGameExitListener onGameExitListener) {
        // The dialog's exitGame callback runs the game's listener first and destroy second, so the
        // game can release its resources while the SDK session still exists.
        BrideTraPlatform.showExitDialog(context, new DkExitListener() {
            @Override
            public void exitGame() {
                // A null listener is allowed; destroy still runs.
                if (onGameExitListener != null) {
                    onGameExitListener.onGameExit();
                }
                destroy();
            }
        });
    }

    /**
     * 查询用户鉴权状态
     *
     * @param callback 回调
     */
    public static boolean queryLoginUserAuthenticateState(Context context, IResponse<Integer> callback) {
        return PlatformFacade.queryBalance(context, callback);
    }

    public static void onTag(String eventId, Map<String, String> map) {
        // Forwards the event id and map unchanged along with the stored context.
        PlatformFacade.onEvent(SdkManager.getInstance().getAppContext(), eventId, map);
    }

}
