package com.bridetra.platform;

import static com.bridetra.platform.DkFixture.view;
import static com.bridetra.platform.DkFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.BrideTraPlatform;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.AssistActivity;
import com.bridetra.platform.floatview.DKFloatWebView;
import com.bridetra.platform.floatview.DKFloatWindow;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The float window after a login: the DK session with the server's float info (or its refusal), the icon, its tap
 * opening the user center page, and the user center's change-account action.
 */
@RunWith(RobolectricTestRunner.class)
public class DkFloatWindowTest {

    @Rule
    public final DkFixture fixture = new DkFixture();
    private String floatUrl;
    private ActivityController<DKContainerActivity> center;

    @Before
    public void setUp() throws Exception {
        fixture.init();
        String uid = fixture.login("alice");
        floatUrl = fixture.server.baseUrl() + "/center/home?from=sdk";
        fixture.server.dk.setFloatInfo(uid, "floaturl", floatUrl);
        fixture.server.dk.setFloatInfo(uid, "hintflag", 1);
        final Integer[] code = {null};
        DKFloatWindow.userInfo = null;
        BrideTraPlatform.fetchFloatWindowData(fixture.game, (c, desc, v) -> code[0] = c);
        waitUntil(() -> code[0] != null);
        assertEquals(0, (int) code[0]);
    }

    @After
    public void tearDown() {
        if (center != null) {
            center.destroy();
        }
        BDGameSDK.closeFloatView(fixture.game);
    }

    /** Shows the float window and waits out its intro; gives its root view. */
    private ViewGroup showFloatWindow() throws InterruptedException {
        BDGameSDK.showFloatView(fixture.game);
        ShadowWindowManagerImpl windowManager = Shadow.extract(
                fixture.game.getSystemService(Activity.WINDOW_SERVICE));
        List<View> views = windowManager.getViews();
        ViewGroup root = (ViewGroup) views.get(views.size() - 1);
        long start = SystemClock.uptimeMillis();
        waitUntil(() -> SystemClock.uptimeMillis() - start > 2000);
        return root;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 30, 30, 0));
    }

    private DKContainerActivity openUserCenter() throws InterruptedException {
        tap(showFloatWindow());
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DKContainerActivity.class.getName(), started.getComponent().getClassName());
        center = Robolectric.buildActivity(DKContainerActivity.class, started).setup();
        return center.get();
    }

    @Test
    public void floatWindowShowsTheServersHintIcon() throws Exception {
        assertEquals(floatUrl, DKFloatWindow.userInfo.getFloatUrl());
        ImageView icon = (ImageView) showFloatWindow().getChildAt(0);
        assertEquals(ResourceUtil.getAnimId(fixture.game, "dk_float_frameanimation_nomal_hint"),
                Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gameClosesTheFloatWindowWhileTheIdleIconSlidesToTheEdge() throws Exception {
        // animations step with the looper clock, so the slide is caught halfway
        ShadowChoreographer.setPaused(true);
        ViewGroup root = showFloatWindow();
        View icon = root.getChildAt(0);
        waitUntil(() -> icon.getX() < 0);
        BDGameSDK.closeFloatView(fixture.game);
        ShadowWindowManagerImpl windowManager = Shadow.extract(
                fixture.game.getSystemService(Activity.WINDOW_SERVICE));
        assertFalse(windowManager.getViews().contains(root));
    }

    @Test
    public void sessionTheDkServerRefusesReachesTheGameAsFailure() throws Exception {
        // the DK server no longer accepts the game's key: its reply carries a non-zero errorcode
        fixture.server.dk.addApp(String.valueOf(DkFixture.APP_ID), "another-key");
        final Object[] answer = {null, null};
        BrideTraPlatform.fetchFloatWindowData(fixture.game, (c, desc, v) -> {
            answer[1] = desc;
            answer[0] = c;
        });
        waitUntil(() -> answer[0] != null);
        assertEquals(-10, answer[0]);
        assertEquals(com.baidu.bdgame.sdk.pay.ResourceUtil.getString(fixture.game,
                "bd_game_login_suspend_window_fail"), answer[1]);
    }

    @Test
    public void tapOpensTheUserCenterPageFromTheServer() throws Exception {
        DKContainerActivity center = openUserCenter();
        WebView page = view(center.getWindow().getDecorView(), "float_web_view");
        String loaded = Shadows.shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(floatUrl + "&enter="));
        // the page fills the screen it is shown in
        ViewGroup container = view(center.getWindow().getDecorView(), "dk_viewcontainer");
        View shown = container.getChildAt(0);
        assertEquals(container.getWidth() + "x" + container.getHeight(), shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void changeAccountReachesTheGamesListener() throws Exception {
        final Integer[] code = {null};
        BDGameSDK.setSuspendWindowChangeAccountListener((c, desc, v) -> code[0] = c);
        DKContainerActivity center = openUserCenter();
        WebView page = view(center.getWindow().getDecorView(), "float_web_view");
        DKFloatWebView.JSBridge bridge = (DKFloatWebView.JSBridge) Shadows.shadowOf(page)
                .getJavascriptInterface("BaiDuMobileGameJsBridge");

        bridge.changeAccount();
        assertTrue(center.isFinishing());
        // the account screen opens; the user picks an account there and it answers success
        Intent assist = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AssistActivity screen = Robolectric.buildActivity(AssistActivity.class, assist).setup().get();
        Intent accountScreen = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(screen).receiveResult(accountScreen, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_callback_result_code", 0));

        waitUntil(() -> code[0] != null);
        assertEquals(0, (int) code[0]);
    }

    @Test
    public void failedHttpPageShowsTheErrorView() throws Exception {
        View screen = openUserCenter().getWindow().getDecorView();
        WebView page = view(screen, "float_web_view");
        Shadows.shadowOf(page).getWebViewClient().onReceivedError(page, -2, "unreachable", floatUrl);
        assertEquals(View.VISIBLE, view(screen, "dk_layout_net_error").getVisibility());
    }

    @Test
    public void bridgeServesNoPageFromAnotherSite() throws Exception {
        WebView page = view(openUserCenter().getWindow().getDecorView(), "float_web_view");
        DKFloatWebView.JSBridge bridge = (DKFloatWebView.JSBridge) Shadows.shadowOf(page)
                .getJavascriptInterface("BaiDuMobileGameJsBridge");
        assertNotNull(bridge.getPublicParameter());
        // a link on the user center leads to another site, which loads in the same view
        Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, "http://news.example/", null);
        assertNull(bridge.getPublicParameter());
    }

    @Test
    public void pageSetsTheTitleAndAToastFromTheBridgeThread() throws Exception {
        View screen = openUserCenter().getWindow().getDecorView();
        DKFloatWebView.JSBridge bridge = (DKFloatWebView.JSBridge) Shadows.shadowOf(
                (WebView) view(screen, "float_web_view")).getJavascriptInterface("BaiDuMobileGameJsBridge");
        // WebView calls the bridge on a thread of its own
        CompletableFuture.runAsync(() -> {
            bridge.setTitle("Gifts");
            bridge.showToast("Saved");
        }).get();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Gifts", ((TextView) view(screen, "dk_tv_title")).getText().toString());
    }

    @Test
    public void uploadBroadcastOfAnotherAppOffersNoPhoto() throws Exception {
        WebView page = view(openUserCenter().getWindow().getDecorView(), "float_web_view");
        // another installed app sends the upload action with an address of its own
        fixture.game.sendBroadcast(new Intent("com.bridetra.uploadimg")
                .putExtra("upload_url", "http://other.example/upload").putExtra("json", "{}"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((DKFloatWebView.JSBridge) Shadows.shadowOf(page).getJavascriptInterface("BaiDuMobileGameJsBridge"))
                .uploadImage(fixture.server.baseUrl() + "/upload", "{}", "uploaded");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
