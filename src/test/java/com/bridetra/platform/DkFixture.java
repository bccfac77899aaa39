package com.bridetra.platform;


import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.baidu.bdgame.sdk.pay.LoginManager;
import com.baidu.bdgame.sdk.pay.PlatformSdk;
import com.baidu.bdgame.sdk.pay.DkPlatformBridge;
import com.baidu.gamesdk.BDGameSDK;
import com.bridetra.platform.util.ResourceUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.TestGame;
import standin.TestServer;
import standin.server.StandInServer;

/**
 * What the DK tests share, as a rule around each test: the stand-in server with the game registered
 * on both of its parts, the game's activity in front, SDK init from BDGameSDK and a platform login.
 */
final class DkFixture extends ExternalResource {

    static final int APP_ID = 7801;
    static final String APP_KEY = "dk-key-7801";

    StandInServer server;
    Activity game;

    @Override
    protected void before() throws Exception {
        // Picasso keeps one instance per process, bound to the main looper of the test that made it
        java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        server = TestServer.start();
        server.platform.addApp(APP_ID, APP_KEY);
        server.dk.addApp(String.valueOf(APP_ID), APP_KEY);
        game = TestGame.open();
    }

    /** BDGameSDK.init; the answer's code once it comes. */
    int init() throws InterruptedException {
        final Integer[] code = startInit();
        waitUntil(() -> code[0] != null);
        return code[0];
    }

    Integer[] startInit() {
        return TestGame.startInit(game, APP_ID, APP_KEY);
    }

    /** Logs userName in on the platform; gives the uid the DK requests carry. */
    String login(String userName) throws InterruptedException {
        final boolean[] done = {false};
        PlatformSdk.startAccountTask(game, userName, server.platform.issueBduss(userName),
                (code, desc, data) -> done[0] = true);
        waitUntil(() -> done[0] && LoginManager.getInstance().getAccount() != null);
        return DkPlatformBridge.getInstance().getCurrentUser(game).getUid();
    }

    /** Serves body at path on the stand-in server. */
    void serve(String path, byte[] body) {
        server.route(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    void serve(String path, String body) {
        serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void after() {
        server.stop();
    }

    static <T extends View> T view(View root, String idName) {
        return root.findViewById(ResourceUtil.getId(root.getContext(), idName));
    }

    static <T extends View> T view(Dialog dialog, String idName) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), idName));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper (100 ms of its time a step) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        standin.TestServer.waitUntil(condition);
    }
}
