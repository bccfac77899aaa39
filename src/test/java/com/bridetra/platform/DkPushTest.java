package com.bridetra.platform;

import static com.bridetra.platform.DkFixture.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;

/**
 * A push message delivered to the app's push receiver: its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class DkPushTest {

    @Rule
    public final DkFixture fixture = new DkFixture();

    @Test
    public void pushMessageShowsItsNotification() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        fixture.serve("/img/push-icon.png", png.toByteArray());
        JSONObject message = new JSONObject()
                .put("title", "New season")
                .put("content", "Season 2 starts today")
                .put("iconurl", fixture.server.baseUrl() + "/img/push-icon.png")
                .put("type", "1")
                .put("url", "http://game.example/season2");

        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .setPackage(app.getPackageName())
                .putExtra("message", message.toString()));

        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitUntil(() -> notifications.size() == 1);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("New season", shown.tickerText.toString());
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(shown.contentIntent).getSavedIntent().getAction());
    }
}
