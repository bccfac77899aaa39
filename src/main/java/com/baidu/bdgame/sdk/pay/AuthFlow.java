/*
 * Decides whether the logged-in user's real-name check lets them continue, and reports the outcome
 * through one Callback. runCheck first reads a locally cached auth record. If that record is
 * missing, unauthenticated or older than the current auth version, it asks the server through
 * requestAuthStatus, which can open the H5 auth page. The promptUser field is set by start or
 * startSilently and read by every later step and callback: prompted runs succeed once the user is
 * authenticated, while silent runs also fail with code 2 unless the cashier flag allows entry.
 * Every outcome passes through notifyResult, which forces success to true when the payment setting
 * is off.
 */
package com.baidu.bdgame.sdk.pay;

import com.baidu.platformsdk.account.authenticate.AuthenticateH5Controller;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class AuthFlow {

    private ViewControllerManager manager;
    private Callback callback;
    private LoadingDialog loadingView;
    private String authToken;
    /**
     * Read when each result arrives, not when the request starts, so calling start or
     * startSilently again before an earlier callback fires changes how that earlier result is
     * reported.
     */
    private boolean promptUser = true;

    public AuthFlow(ViewControllerManager manager, Callback callback) {
        this.manager = manager;
        this.callback = callback;
        loadingView = new LoadingDialog(manager.getActivity());
    }

    /**
     * 检查用户实名认证状态，如果用户尚未完成实名认证，则打开H5页面引导用户完成认证。
     */
    public void start() {
        // When the feedback setting is off, this reports success at once without reading cached or
        // server state; startSilently has no such gate.
        if (!SdkSettings.getInstance().getEnableFeedback()) {
            notifyResult(true, 0, null);
            return;
        }

        promptUser = true;
        runCheck();
    }

    public void startSilently() {
        promptUser = false;
        runCheck();
    }

    private void runCheck() {
        if (SdkSettings.getInstance().getEnableDebugLog()) {
            final UserAccount loginUser = LoginManager.getInstance().getAccount();
            Logger.verbose("BaiduPlatformSDK", "LoginUser: " + loginUser);
            if (loginUser != null) {
                String authenticateInfo = LoginTypeChecker.getAuthenticateState(manager.getActivity(),
                        loginUser.getBaiduOauthUid());
                RealNameAuthInfo authInfo = RealNameAuthInfo.fromJson(authenticateInfo);
                Logger.verbose("BaiduPlatformSDK", "AuthenticateUserInfo: " + authInfo);
                // A stored auth version below the current one counts as stale; for example, cached
                // version 1 against current version 2 triggers a fresh server request.
                if (authInfo == null || "0".equals(authInfo.getIsRealNameAuth())
                        || authInfo.getRealNameAuthVer() < LoginTypeChecker.getAuthenticateVersion(manager.getActivity())) {
                    requestAuthStatus(loginUser);
                } else {
                    if(promptUser){
                        notifyResult(true, 0, null);
                    }else{
                        if(authInfo.getIsEnterCashier().equals("0")){
                            notifyResult(true, 0, null);
                        }else{
                            notifyResult(false, 2, authInfo.getAuthInfo());
                        }
                    }
                    
                }
            } else {
                // No logged-in account reports code 1, the same code used when the H5 page is
                // cancelled.
                notifyResult(false, 1, null);
            }
        } else {
            Logger.verbose("BaiduPlatformSDK", "realNameAuthOpen: " + SdkSettings.getInstance().getEnableDebugLog());
            notifyResult(true, 0, null);
        }
    }

    private void requestAuthStatus(final UserAccount account) {
        // Shown before the request and dismissed first in the callback, whatever the result.
        loadingView.show(null);
        String isOnlyCheck  = promptUser ? "0" : "1";
        PlatformSdk.startRoleTask(manager.getActivity(), account.getUid(), isOnlyCheck, new ResultCallback<RealNameAuthInfo>() {
            @Override
            public void onResult(int resultCode, String resultDesc, RealNameAuthInfo result) {
                loadingView.dismiss();
                if (resultCode == 0 && result != null) {
                    if ("0".equals(result.getIsRealNameAuth())) {
                        // authToken must be set before openAuthenticateH5, because the H5
                        // controller is built with it.
                        authToken = result.getRealNameAuthUrl();
                        openAuthenticateH5(account, result.getAuthInfo());
                    } else {
                        // Caches the server answer as JSON under the account's OAuth id, so the
                        // next runCheck can take the cached branch without a request.
                        LoginTypeChecker.setAuthenticateState(manager.getActivity(),
                                result.getBaiduOauthId(), result.toJson());
                        if(promptUser){
                            notifyResult(true, 0, null);
                        }else{
                            if(result.getIsEnterCashier().equals("0")){
                                notifyResult(true, 0, null);
                            }else{
                                notifyResult(false, 2, result.getAuthInfo());
                            }
                        }
                    }
                } else {
                    // Server errors forward the server's own code and description unchanged.
                    notifyResult(false, resultCode, resultDesc);
                }
            }
        });
    }

    private void openAuthenticateH5(final UserAccount account,String authInfo) {
        String isOnlyCheck  = promptUser ? "0" : "1";
        ViewController nextController = new AuthenticateH5Controller(manager, authToken, account.getUid(),isOnlyCheck, new AuthenticateH5Controller.AuthListener() {

            @Override
            public void onCancel() {
                notifyResult(false, 1, null);
            }

            @Override
            public void onAuthSuccess(RealNameAuthInfo authInfo) {
                // Stores the returned auth record before reporting, the same caching done after a
                // server check.
                showAuthError(authInfo);
                if(promptUser){
                    notifyResult(true, 0, null);
                }else{
                    // Unlike the cached and server branches, only a cashier flag of "1" blocks
                    // here; any other value reports success.
                    if(authInfo.getIsEnterCashier().equals("1")){
                        notifyResult(false, 2, authInfo.getAuthInfo());
                    }else{
                        notifyResult(true, 0, null);
                    }
                }
                
            }
        });
        manager.showNext(nextController, null);
    }

    private void showAuthError(RealNameAuthInfo authInfo) {
        LoginTypeChecker.setAuthenticateState(manager.getActivity(), authInfo.getBaiduOauthId(), authInfo.toJson());
    }

    private void notifyResult(boolean success, int resultCode, String resultDesc) {
    	// When payment is off, only the success flag is overridden: a silent block of (false, 2,
    	// info) still arrives as (true, 2, info).
    	boolean open =  SdkSettings.getInstance().getEnablePayment();
        if(!open){
        	callback.onResult(true, resultCode, resultDesc);	
        	return;
        }
    	callback.onResult(success, resultCode, resultDesc);
    }

    public interface Callback {

        void onResult(boolean success, int resultCode, String resultDesc);
    }

}
