package com.baidu.gamesdk.example;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.LoginPasswordTest;
import com.baidu.sapi2.SapiAccountManager;
import com.bridetra.platform.download.Downloads;
import com.bridetra.platform.floatview.DKFloatWebView;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.DKDownloadManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Runs the example game in Robolectric against the stand-in server: the application (the SDK's
 * BDGameApplication, named by the game's manifest) has run initApplication; the runner presses
 * Init, registers a player at the sign-in stand-in, presses Login and writes the login page to
 * target/example-login.png, types the player's name and password in and follows the screens back
 * to the game until it has "login: 0". Then it shows the float view and taps it, has the user
 * center page download two games that the server serves and one that it has not, and writes the
 * download manager screen to target/example-downloads.png. Then the player gets some balance on
 * the stand-in, and the runner presses Pay and writes the cashier, once it has loaded the balance
 * and the channel list, to target/example-pay.png. Screens open and close as the system would:
 * each one the SDK starts opens over the others, and each that finishes closes, its result handed
 * to the screen that started it for one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRunner {

    /** A screen opened over the game, and the screen that started it for a result (or null). */
    private record Screen(ActivityController<? extends Activity> controller, Activity starter) {
    }

    private final List<Screen> screens = new ArrayList<>();
    private Activity game;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String serverUrl = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("BDServerUrl");
        StandInServer server = StandInServer.start(URI.create(serverUrl).getPort());
        try {
            server.platform.addApp(GameActivity.APP_ID, GameActivity.APP_KEY);
            server.dk.addApp(String.valueOf(GameActivity.APP_ID), GameActivity.APP_KEY);
            // the sign-in stand-in hands logged-in users a bduss that this server issued
            SapiAccountManager.setBdussIssuer(server.platform::issueBduss);

            game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // what a device has and Robolectric has not: storage, and the game's task in front
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = game.getComponentName();
            Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));
            // no platform app to sign in with: binding their SSO services fails, as on such a device
            for (String action : new String[] {"com.baidu.searchbox.action.HandleSSOService",
                    "com.baidu.appsearch.action.HandleSSOService", "com.baidu.tieba.sso.HandleSSOService"}) {
                Shadows.shadowOf(app).declareActionUnbindable(action);
            }

            press(game, "Init");
            TextView answer = firstText(game);
            waitUntil(() -> answer.getText().toString().startsWith("init:"));
            System.out.println("example: " + answer.getText());

            String name = "player01";
            String password = "secret01";
            // the sign-in library's own registration, as the login tests make their users
            LoginPasswordTest.register(name, password);
            System.out.println("example: registered " + name + " at the sign-in stand-in");

            press(game, "Login");
            waitUntil(() -> view(top(), "btnLogin") != null && view(top(), "btnLogin").isShown());
            Activity page = top();
            File png = new File("target", "example-login.png");
            screenshot(png, game, page);
            System.out.println("example: screen written to " + png.getAbsolutePath());

            ((EditText) view(page, "edtAccount")).setText(name);
            ((EditText) view(page, "edtPass")).setText(password);
            view(page, "btnLogin").performClick();
            System.out.println("example: typed " + name + " and its password, pressed log in");
            waitUntil(() -> answer.getText().toString().startsWith("login: 0") && screens.isEmpty());
            System.out.println("example: " + answer.getText());

            downloads(server, serverUrl);

            int uid = server.platform.uid(name);
            server.platform.topUp(uid, 50);
            System.out.println("example: topped up uid " + uid + " with 50 cents, half the order");

            press(game, "Pay");
            waitUntil(() -> top() instanceof CashierDeskActivity
                    && find(top().getWindow().getDecorView(), "Web pay") != null);
            TextView balance = (TextView) view(top(), "bdp_paycenter_tv_kubi_balance");
            System.out.println("example: cashier loaded, balance \"" + balance.getText()
                    + "\" and the channel list");
            png = new File("target", "example-pay.png");
            screenshot(png, game, top());
            System.out.println("example: screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Shows the float view and taps it; the user center page then has three games downloaded
     * through its script bridge, as its script would: two that the server serves and one that it
     * has not. Once all three have ended, writes the download manager screen to
     * target/example-downloads.png and goes back to the game.
     */
    private void downloads(StandInServer server, String serverUrl) throws Exception {
        for (String apk : new String[] {"heroes", "racers"}) {
            byte[] body = ("package of " + apk).getBytes(StandardCharsets.UTF_8);
            server.route("/apk/" + apk + ".apk", exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        press(game, "Show float view");
        List<View> windows = Shadow.<ShadowWindowManagerImpl>extract(
                game.getSystemService(Context.WINDOW_SERVICE)).getViews();
        View floatView = windows.get(windows.size() - 1);
        long shown = SystemClock.uptimeMillis();
        waitUntil(() -> SystemClock.uptimeMillis() - shown > 2000); // its intro
        long now = SystemClock.uptimeMillis();
        floatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 30, 0));
        floatView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 30, 30, 0));
        waitUntil(() -> top() instanceof DKContainerActivity);
        DKFloatWebView.JSBridge bridge = (DKFloatWebView.JSBridge) Shadows
                .shadowOf((WebView) view(top(), "float_web_view"))
                .getJavascriptInterface("BaiDuMobileGameJsBridge");
        for (String apk : new String[] {"heroes", "racers", "missing"}) {
            bridge.downloadGame(serverUrl + "/apk/" + apk + ".apk", "com.example." + apk,
                    serverUrl + "/img/" + apk + ".png", apk, "http://game.example/" + apk, "1.0", "{}");
        }
        System.out.println("example: user center started 3 downloads, getDownLoadNum "
                + bridge.getDownLoadNum());
        waitUntil(() -> ended() == 3);
        bridge.enterDownLoadManager();
        waitUntil(() -> top() instanceof DKDownloadManagerActivity);
        File png = new File("target", "example-downloads.png");
        screenshot(png, game, top());
        System.out.println("example: screen written to " + png.getAbsolutePath());
        for (Screen screen : screens) {
            screen.controller().get().finish();
        }
        press(game, "Close float view");
        waitUntil(screens::isEmpty);
    }

    /** How many downloads of the download manager have ended, well or not. */
    private int ended() {
        try (Cursor cursor = game.getContentResolver().query(Downloads.Impl.CONTENT_URI,
                new String[] {Downloads.Impl.COLUMN_STATUS}, Downloads.Impl.COLUMN_STATUS + " >= ?",
                new String[] {String.valueOf(Downloads.Impl.STATUS_SUCCESS)}, null)) {
            return cursor.getCount();
        }
    }

    private Activity top() {
        return screens.isEmpty() ? game : screens.get(screens.size() - 1).controller().get();
    }

    private static void press(Activity activity, String text) {
        TextView button = find(activity.getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null && button.performClick());
    }

    /** The shown view under view with the given text (a button or a label). */
    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the activity with the SDK's id of that name. */
    private static View view(Activity activity, String id) {
        return activity.findViewById(ResourceHelper.getViewId(activity, id));
    }

    private static TextView firstText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** The game's window with the window of the screen on top drawn over it. */
    private static void screenshot(File file, Activity game, Activity top) throws Exception {
        View base = game.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        base.draw(canvas);
        if (top != game) {
            // the screen's window where the window manager puts it: centred over the game
            View window = top.getWindow().getDecorView();
            canvas.translate((base.getWidth() - window.getWidth()) / 2f,
                    (base.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Lets time go by as on a device until the condition holds: opens each screen the SDK starts
     * over the others, and closes each that finishes, handing its result to the screen that started
     * it for one.
     */
    private void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            IntentForResult next = Shadows.shadowOf(game).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() == null) {
                // not a screen of the SDK's: the system's own app would open
                System.out.println("example: the system was asked for " + next.intent);
            } else if (next != null) {
                screens.add(new Screen(Robolectric.buildActivity(Class.forName(next.intent.getComponent()
                        .getClassName()).asSubclass(Activity.class), next.intent).setup(),
                        next.requestCode >= 0 ? top() : null));
                System.out.println("example: opened " + top().getClass().getSimpleName());
            }
            for (Screen screen : new ArrayList<>(screens)) {
                Activity finished = screen.controller().get();
                if (finished.isFinishing()) {
                    screens.remove(screen);
                    screen.controller().pause().stop().destroy();
                    System.out.println("example: closed " + finished.getClass().getSimpleName());
                    if (screen.starter() != null) {
                        Shadows.shadowOf(screen.starter()).receiveResult(finished.getIntent(),
                                Shadows.shadowOf(finished).getResultCode(),
                                Shadows.shadowOf(finished).getResultIntent());
                    }
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
