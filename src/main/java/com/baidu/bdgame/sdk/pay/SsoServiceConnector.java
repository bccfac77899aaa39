/*
 * Binds to one external service by action and package, asks it for sign-on data over an AIDL
 * interface, and turns the reply into a success or failure callback. connect binds the service and
 * arms a 15-second timeout. Once connected, a result listener is registered and getInfo is called
 * with the static requestType. Every outcome path notifies the callback and then unbinds.
 * Callbacks run on the main looper; the finished flag allows at most one per connector, and cancel
 * suppresses any not yet delivered.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.sumeru.sso.aidl.BaiduSSOInfo;
import com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SsoServiceConnector {

    private static final String SEARCHBOX_ACTION = "com.baidu.searchbox.action.HandleSSOService";
    private Context context;

    private static final String SEARCHBOX_PACKAGE = "com.baidu.searchbox";

    private static final String APPSEARCH_ACTION = "com.baidu.appsearch.action.HandleSSOService";
    private static final String APPSEARCH_PACKAGE = "com.baidu.appsearch";

    private static final String TIEBA_ACTION = "com.baidu.tieba.sso.HandleSSOService";
    private static final String TIEBA_PACKAGE = "com.baidu.tieba";


    private String action;
    private String packageName;
    private SsoCallback callback;
    /**
     * Bound to the main looper, so the timeout, notifications and unbinding run on the main thread
     * whatever thread a reply arrives on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SsoServiceConnection serviceConnection;

    private TimeoutTask timeoutTask;
    private static final long TIMEOUT_MS = 15000L;

    /**
     * Set by cancel; blocks any callback that has not fired yet.
     */
    private boolean resultDelivered = false;

    /**
     * Static and public, so one value is shared by every connector and sent to each service's
     * getInfo.
     */
    public static String requestType = "0";

    /**
     * Checked first by finishFailure and finishSuccess, so only the first outcome can reach the
     * callback.
     */
    private boolean finished = false;

    private SsoServiceConnector(Context context, String action,
                                String packageName) {
        this.context = context;
        this.action = action;
        this.packageName = packageName;
    }

    public static SsoServiceConnector forSearchbox(Context context) {
        return new SsoServiceConnector(context.getApplicationContext(),
                SEARCHBOX_ACTION, SEARCHBOX_PACKAGE);
    }

    public static SsoServiceConnector forAppsearch(Context context) {
        return new SsoServiceConnector(context.getApplicationContext(),
                APPSEARCH_ACTION, APPSEARCH_PACKAGE);
    }

    public static SsoServiceConnector forTieba(Context context) {
        return new SsoServiceConnector(context.getApplicationContext(),
                TIEBA_ACTION, TIEBA_PACKAGE);
    }

    public void setCallback(SsoCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns false and reports failure at once when no matching service can be bound. Otherwise
     * it returns true and schedules TimeoutTask after TIMEOUT_MS; unbindService removes it when
     * any outcome arrives.
     */
    public boolean connect() {
        Intent intent = new Intent(action);
        // Setting the package makes the intent explicit, so only that package's service can be
        // bound.
        intent.setPackage(packageName);

        serviceConnection = new SsoServiceConnection();

        Logger.verbose(SsoServiceConnector.class.getSimpleName(), "SSO: " + action
                + ", START!");

        if (!context.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE)) {
            Logger.verbose(SsoServiceConnector.class.getSimpleName(), "SSO: " + action
                    + ", Result: service not found.");
            notifyFailure();
            finishOnMainThread();
            return false;
        }

        timeoutTask = new TimeoutTask();
        handler.postDelayed(timeoutTask, TIMEOUT_MS);
        return true;
    }

    /**
     * Marks results as delivered before unbinding, so a reply already posted to the main thread is
     * dropped in finishFailure or finishSuccess.
     */
    public void cancel() {
        resultDelivered = true;
        unbindService();
    }

    private void notifyFailure() {
        if (callback != null) {
            // Calls through directly on the main thread and posts otherwise, so the callback
            // always runs on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                finishFailure();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishFailure();
                    }
                });
            }
        }
    }

    private void finishFailure() {
        // Example: a timeout and a late error reply both arrive here; the first sets finished and
        // the second returns without a second callback.
        if (finished) {
            return;
        }

        finished = true;

        if (callback != null && !resultDelivered) {
            callback.onFailure();
        }
    }

    private void notifySuccess(final JSONObject result) {
        if (callback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                finishSuccess(result);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishSuccess(result);
                    }
                });
            }
        }
    }

    private void finishSuccess(JSONObject result) {
        if (finished) {
            return;
        }

        finished = true;

        if (callback != null && !resultDelivered) {
            callback.onSuccess(result);
        }
    }

    class TimeoutTask implements Runnable {

        @Override
        public void run() {
            Logger.verbose(SsoServiceConnector.class.getSimpleName(), "SSO: " + action
                    + ", Result: service time out.");
            // Cleared first so the following unbindService doesn't try to remove a task that has
            // already run.
            timeoutTask = null;
            notifyFailure();
            finishOnMainThread();
        }
    }

    class SsoServiceConnection implements ServiceConnection {

        private BaiduSSOInfo ssoInfo;
        private BaiduSSOInfoListener.Stub resultListener;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.verbose(SsoServiceConnector.class.getSimpleName(), "SSO: " + action
                    + ", service connected.");
            ssoInfo = BaiduSSOInfo.Stub.asInterface(service);

            try {
                // Created once per connection object and reused if the service connects again.
                if (resultListener == null) {
                    resultListener = new SsoResultListener();
                }

                ssoInfo.registerCallback(resultListener);
                // The reply is read from the listener's onResult; nothing returned by this call is
                // used.
                ssoInfo.getInfo(requestType);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn(SsoServiceConnector.class.getSimpleName(), "SSO: " + action
                        + ", service connect exception: " + e.getMessage());
                // A failure to register or request reports failure and unbinds, which also removes
                // the timeout.
                notifyFailure();
                finishOnMainThread();
            }
        }

        public void unregisterListener() {
            if (ssoInfo != null) {
                try {
                    ssoInfo.unregisterCallback(resultListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.verbose(SsoServiceConnector.class.getSimpleName(), "SSO: " + action
                    + ", service disconnected.");
            // Only the remote handle is dropped; if no result has come yet, the pending timeout
            // still ends the attempt with a failure.
            ssoInfo = null;
        }
    }

    class SsoResultListener extends BaiduSSOInfoListener.Stub {

        @Override
        public void onResult(String result) throws RemoteException {
            Logger.verbose(SsoServiceConnector.class.getSimpleName(), "SSO: " + action
                    + ", Result received.");

            if (result != null) {
                // Trimming first makes a whitespace-only reply count as empty, so it fails.
                result = result.trim();
            }

            boolean success = false;

            if (!TextUtils.isEmpty(result)) {
                try {
                    Object json = new JSONTokener(result).nextValue();

                    if (json instanceof JSONObject) {
                        JSONObject content = (JSONObject) json;
                        // An object without an error_code key is success; an array, a bare value,
                        // text that won't parse, or an object with error_code all end in failure.
                        if (!content.has("error_code")) {
                            // success
                            notifySuccess(content);
                            finishOnMainThread();
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warn(SsoServiceConnector.class.getSimpleName(), "SSO: " + action
                            + ", service connect exception: " + e.getMessage());
                }
            }

            if (!success) {
                notifyFailure();
                finishOnMainThread();
            }
        }
    }

    /**
     * Keeps unbinding on the main thread, where the timeout is also posted and removed.
     */
    private void finishOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            unbindService();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    unbindService();
                }
            });
        }
    }

    /**
     * Both fields are nulled after use, so a second call from cancel or a late outcome does
     * nothing.
     */
    private void unbindService() {
        // ensure timeout task is removed
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        if (serviceConnection != null) {
            try {
                // The listener is unregistered before unbinding so the service stops calling into
                // it; errors from either step are only printed.
                serviceConnection.unregisterListener();
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            serviceConnection = null;
        }
    }
}
