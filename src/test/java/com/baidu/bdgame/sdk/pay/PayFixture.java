package com.baidu.bdgame.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.TestGame;
import standin.TestServer;
import standin.server.StandInServer;

/**
 * What the pay tests share, as a rule around each test: the stand-in server with the game
 * registered, the platform init's steps the requests rest on, and a user logged in by the
 * passport's token.
 */
final class PayFixture extends ExternalResource {

    static final int APP_ID = 6201;
    static final String APP_KEY = "app-key-6201";

    /**
     * One server for all the pay tests: a request a finished test left on its way (a session
     * refresh, a result poll) then meets the server that issued its token instead of logging the
     * next test's user out.
     */
    private static StandInServer shared;

    StandInServer server;
    Context context;

    @Override
    protected void before() throws Exception {
        settle();
        context = RuntimeEnvironment.getApplication();
        if (shared == null) {
            shared = TestServer.start();
            shared.platform.addApp(APP_ID, APP_KEY);
        } else {
            TestServer.setGameMetaData(shared.baseUrl());
        }
        server = shared;
        RequestContext.getInstance().init(context, APP_ID, APP_KEY, LoginManager.getInstance());
        SdkConstants.resetUrls();
        RecordManager.init(context);
        SdkManager.getInstance().setAppContext(context);
        TestGame.forgetLastCalls();
    }

    /** Logs userName in through the platform's login request; returns the stand-in's uid. */
    int login(String userName) throws InterruptedException {
        final Object[] result = new Object[2];
        PlatformSdk.startAccountTask(context, userName, server.platform.issueBduss(userName),
                new ResultCallback4<Object>() {
                    @Override
                    public void onResult(int code, String desc, Object data) {
                        result[1] = desc;
                        result[0] = code;
                    }
                });
        waitUntil(() -> result[0] != null);
        assertEquals("login: " + result[1], 0, result[0]);
        return server.platform.uid(userName);
    }

    static Context appContext() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the requests a test left on their way (the cashier's activity config fetch runs on a
     * thread of its own) finish while the user is still logged in: one that went out after a
     * logout would carry no AccessToken, and its answer (status 18) would log out the next test's
     * user. The user is not logged out here; the next test's platform init drops it.
     */
    @Override
    protected void after() {
        try {
            settle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until no other thread is inside the SDK's code any more (at most ten
     * seconds), so no request of an earlier test answers into this one or the other way round.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 1000 && sdkThreadsBusy(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean sdkThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : entry.getValue()) {
                if (frame.getClassName().startsWith("com.baidu.")
                        || frame.getClassName().startsWith("com.bridetra.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (the requests answer on other threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static <T extends View> T view(Activity activity, String idName) {
        return activity.findViewById(ResourceUtils.getId(activity, idName));
    }

    /** The texts of every shown TextView under the activity's window. */
    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
