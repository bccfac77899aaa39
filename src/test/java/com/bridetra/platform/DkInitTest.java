package com.bridetra.platform;

import static com.bridetra.platform.DkFixture.latestDialog;
import static com.bridetra.platform.DkFixture.view;
import static com.bridetra.platform.DkFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;

import com.bridetra.platform.util.PlatformUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.view.AdDialog;
import com.bridetra.platform.view.StartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

/**
 * SDK init from BDGameSDK: the splash with its logo, and the answer once the splash is done.
 */
@RunWith(RobolectricTestRunner.class)
public class DkInitTest {

    private DkFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new DkFixture();
        new File(PlatformUtil.cacheDir, PlatformUtil.logoLandscapeFileName).delete();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    private ImageView splashLogo(Dialog splash) throws InterruptedException {
        ImageView logo = view(((AdDialog) splash).getContentView(), "iv_splash");
        // runs what is due without moving the clock: the splash closes after its time, and a
        // logo that its background task loads late would never be shown
        for (int i = 0; i < 3000 && logo.getDrawable() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no logo", logo.getDrawable() != null);
        return logo;
    }

    @Test
    public void splashShowsTheDefaultLogoAndInitAnswersZeroWhenItCloses() throws Exception {
        Integer[] code = fixture.startInit();
        Dialog splash = latestDialog();
        assertTrue(((AdDialog) splash).getContentView() instanceof StartView);
        assertTrue(splash.isShowing());
        assertEquals(ResourceUtil.getDrawableId(fixture.game, "dk_splash_logo_l"),
                Shadows.shadowOf(splashLogo(splash).getDrawable()).getCreatedFromResId());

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
}
