package com.bridetra.platform;

import static com.bridetra.platform.DkFixture.latestDialog;
import static com.bridetra.platform.DkFixture.view;
import static com.bridetra.platform.DkFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bridetra.platform.util.PlatformUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.view.AdDialog;
import com.bridetra.platform.view.StartView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * SDK init from BDGameSDK: the splash with its logo, and the answer once the splash is done.
 */
@RunWith(RobolectricTestRunner.class)
public class DkInitTest {

    @Rule
    public final DkFixture fixture = new DkFixture();

    @Before
    public void setUp() throws Exception {
        new File(PlatformUtil.cacheDir, PlatformUtil.logoLandscapeFileName).delete();
    }

    /**
     * Starts the init with another app in front: the splash closes once its time is over and the
     * game is in front, and under load the init alone can take longer than that time, closing the
     * splash before its logo task has run.
     */
    private Integer[] startInitBehindAnotherApp() {
        front(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
        return fixture.startInit();
    }

    /** The splash's logo once its background task has set it; then the game is in front again. */
    private ImageView splashLogo(Dialog splash) throws InterruptedException {
        ImageView logo = view(((AdDialog) splash).getContentView(), "iv_splash");
        waitUntil(() -> logo.getDrawable() != null);
        front(fixture.game.getComponentName());
        return logo;
    }

    private void front(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        Shadows.shadowOf((ActivityManager) fixture.game.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void splashShowsTheDefaultLogoAndInitAnswersZeroWhenItCloses() throws Exception {
        Integer[] code = startInitBehindAnotherApp();
        Dialog splash = latestDialog();
        assertTrue(((AdDialog) splash).getContentView() instanceof StartView);
        assertTrue(splash.isShowing());
        ImageView logo = splashLogo(splash);
        assertEquals(ResourceUtil.getDrawableId(fixture.game, "dk_splash_logo_l"),
                Shadows.shadowOf(logo.getDrawable()).getCreatedFromResId());
        // in the middle of the splash: as far from its bottom and right edges as from its top and left
        View start = ((AdDialog) splash).getContentView();
        assertEquals(start.getHeight() - logo.getBottom(), logo.getTop(), 1);
        assertEquals(start.getWidth() - logo.getRight(), logo.getLeft(), 1);

        waitUntil(() -> code[0] != null);
        assertEquals(0, (int) code[0]);
        assertFalse(splash.isShowing());
    }

    @Test
    public void splashIsCountedByTheStatsServer() throws Exception {
        fixture.init();
        waitUntil(() -> fixture.server.dk.statEvents().stream().anyMatch(
                e -> "76".equals(e.get("event"))
                        && String.valueOf(DkFixture.APP_ID).equals(e.get("appid"))));
    }

    @Test
    public void logoFromTheServerIsShownAtTheNextStart() throws Exception {
        Bitmap image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        fixture.serve("/img/dk-logo-today.png", png.toByteArray());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long day = 24 * 3600 * 1000L;
        fixture.server.dk.addLogo(1, fixture.server.baseUrl() + "/img/dk-logo-today.png",
                "http://game.example/event", format.format(new Date(System.currentTimeMillis() - day)),
                format.format(new Date(System.currentTimeMillis() + day)), 1);

        fixture.init();
        // written whole, not only begun
        File cached = new File(PlatformUtil.cacheDir, "dk-logo-today.png");
        waitUntil(() -> cached.length() == png.size());

        startInitBehindAnotherApp();
        ImageView logo = splashLogo(latestDialog());
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        assertEquals(4, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }
}
