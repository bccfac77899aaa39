/*
 * Stand-in for the passport sign-in library's web view (com.baidu.sapi2.SapiWebView), which shows
 * the passport's own pages: find password, change password, bind or re-bind a phone, and the web
 * step a login may ask for. The stand-in shows a small form for each and does its job on the
 * stand-in accounts (SapiAccountService); the page's buttons call the "sapi" script interface.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.utils.enums.BindWidgetAction;

public class SapiWebView extends WebView {

    public interface OnBackCallback {
        void onBack();
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface ChangePwdCallback {
        void onSuccess();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnBackCallback onBackCallback;
    private OnFinishCallback onFinishCallback;
    private ChangePwdCallback changePwdCallback;
    private SapiCallback<LoginResult> loginProxyCallback;
    private String bduss;

    public SapiWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "sapi");
    }

    public void setProgressBar(final ProgressBar progressBar) {
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void setOnBackCallback(OnBackCallback callback) {
        onBackCallback = callback;
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        onFinishCallback = callback;
    }

    public void setChangePwdCallback(ChangePwdCallback callback) {
        changePwdCallback = callback;
    }

    public void loadForgetPwd() {
        showPage("Find password",
                "<p><input id='account' placeholder='User name or phone'></p>"
                        + "<p><input id='pwd' type='password' placeholder='New password'></p>"
                        + "<p><button onclick=\"say(sapi.resetPassword(v('account'), v('pwd')))\">Reset</button></p>");
    }

    public void loadModifyPwd(String bduss) {
        this.bduss = bduss;
        showPage("Change password",
                "<p><input id='old' type='password' placeholder='Old password'></p>"
                        + "<p><input id='pwd' type='password' placeholder='New password'></p>"
                        + "<p><button onclick=\"say(sapi.changePassword(v('old'), v('pwd')))\">Change</button></p>");
    }

    public void loadBindWidget(BindWidgetAction action, String bduss) {
        this.bduss = bduss;
        showPage(action.getName(),
                "<p><input id='phone' placeholder='Phone number'>"
                        + " <button onclick=\"say(sapi.sendCode(v('phone')))\">Get code</button></p>"
                        + "<p><input id='code' placeholder='SMS code'></p>"
                        + "<p><button onclick=\"say(sapi.bindPhone(v('phone'), v('code')))\">Bind</button></p>");
    }

    public void loadLoginProxy(SapiCallback<LoginResult> callback, String actionUrl) {
        loginProxyCallback = callback;
        callback.onStart();
        showPage("Confirm sign-in",
                "<p>" + Html.escapeHtml(String.valueOf(actionUrl)) + "</p>"
                        + "<p><button onclick='sapi.confirmLogin()'>Continue</button></p>");
    }

    private void showPage(String title, String body) {
        String html = "<html><head><meta name='viewport' content='width=device-width'>"
                + "<script>function v(id){return document.getElementById(id).value;}"
                + "function say(e){document.getElementById('msg').innerText=e||'';}</script></head><body>"
                + "<h3>" + Html.escapeHtml(title) + "</h3>" + body + "<p id='msg'></p>"
                + "<p><button onclick='sapi.back()'>Back</button></p></body></html>";
        loadDataWithBaseURL("https://passport.stand-in/", html, "text/html", "utf-8", null);
    }

    /** The page's buttons; script calls come on a background thread, callbacks go to the main one. */
    private final class Bridge {
        @JavascriptInterface
        public String resetPassword(String account, String password) {
            String error = SapiAccountManager.getInstance().getAccountService().resetPassword(account, password);
            if (error == null) {
                finishPage();
            }
            return error;
        }

        @JavascriptInterface
        public String changePassword(String oldPassword, String newPassword) {
            String error = SapiAccountManager.getInstance().getAccountService()
                    .changePassword(bduss, oldPassword, newPassword);
            if (error == null && changePwdCallback != null) {
                mainHandler.post(() -> changePwdCallback.onSuccess());
            }
            return error;
        }

        @JavascriptInterface
        public String sendCode(String phone) {
            return SapiAccountManager.getInstance().getAccountService().sendBindCode(phone);
        }

        @JavascriptInterface
        public String bindPhone(String phone, String code) {
            String error = SapiAccountManager.getInstance().getAccountService().bindPhone(bduss, phone, code);
            if (error == null) {
                finishPage();
            }
            return error;
        }

        @JavascriptInterface
        public void confirmLogin() {
            mainHandler.post(() -> {
                if (loginProxyCallback != null) {
                    LoginResult result = new LoginResult();
                    result.setResult(0, "ok");
                    loginProxyCallback.onSuccess(result);
                    loginProxyCallback.onFinish();
                }
            });
        }

        @JavascriptInterface
        public void back() {
            mainHandler.post(() -> {
                if (onBackCallback != null) {
                    onBackCallback.onBack();
                }
            });
        }

        private void finishPage() {
            mainHandler.post(() -> {
                if (onFinishCallback != null) {
                    onFinishCallback.onFinish();
                }
            });
        }
    }
}
