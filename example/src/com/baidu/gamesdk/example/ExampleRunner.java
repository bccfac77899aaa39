package com.baidu.gamesdk.example;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Runs the example game in Robolectric against the stand-in server: the application (the SDK's
 * BDGameApplication, named by the game's manifest) has run initApplication; the runner presses
 * Init, then Login, follows the screens the SDK opens and writes what is then on screen to
 * target/example-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRunner {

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
            com.baidu.sapi2.SapiAccountManager.setBdussIssuer(server.platform::issueBduss);

            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // what a device has and Robolectric has not: storage, and the game's task in front
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = game.getComponentName();
            Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));

            press(game, "Init");
            TextView answer = firstText(game);
            waitUntil(() -> answer.getText().toString().startsWith("init:"));
            System.out.println("example: " + answer.getText());

            press(game, "Login");
            Activity top = game;
            for (int i = 0; i < 50; i++) {
                Intent next = Shadows.shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                    System.out.println("example: opened " + top.getClass().getSimpleName());
                }
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            File png = new File("target", "example-login.png");
            screenshot(png, game, top);
            System.out.println("example: screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void press(Activity activity, String text) {
        Button button = find(activity.getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null && button.performClick());
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
