package com.bridetra.platform;

import static com.bridetra.platform.DkFixture.latestDialog;
import static com.bridetra.platform.DkFixture.view;
import static com.bridetra.platform.DkFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;

import com.baidu.gamesdk.BDGameSDK;
import com.bridetra.platform.util.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * BDGameSDK.gameExit: the exit dialog, with the server's games when it gives some, and its exit
 * button reaching the game's exit listener while staying does not.
 */
@RunWith(RobolectricTestRunner.class)
public class DkExitTest {

    @Rule
    public final DkFixture fixture = new DkFixture();
    private boolean exited;

    @Before
    public void setUp() throws Exception {
        exited = false;
    }

    /** Init, and the wait for the exit games that init asks the server for. */
    private void init() throws InterruptedException {
        Constants.backAdList = null;
        fixture.init();
        waitUntil(() -> Constants.backAdList != null);
    }

    private Dialog exitDialog() {
        BDGameSDK.gameExit(fixture.game, () -> exited = true);
        return latestDialog();
    }

    @Test
    public void plainExitDialogExitsTheGame() throws Exception {
        init();
        Dialog dialog = exitDialog();
        assertTrue(dialog.isShowing());
        assertTrue(view(dialog, "bd_tv_cancel").isShown());

        view(dialog, "bd_tv_exit").performClick();
        assertTrue(exited);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stayingClosesTheDialogWithoutExiting() throws Exception {
        // type 2 needs three games; with two, a logged-in user gets the plain dialog with the hot game
        String base = fixture.server.baseUrl();
        fixture.server.dk.setBackAdType("2", base + "/hot");
        fixture.server.dk.addBackAd("com.example.one", base + "/img/one.png", base + "/game/one", "One");
        fixture.server.dk.addBackAd("com.example.two", base + "/img/two.png", base + "/game/two", "Two");
        init();

        Dialog plain = exitDialog();
        view(plain, "bd_tv_cancel").performClick();
        assertFalse(plain.isShowing());

        fixture.login("alice");
        Dialog withHot = exitDialog();
        assertNull(view(withHot, "bd_dialog_back_viewpager"));
        assertTrue(view(withHot, "bd_rl_hot").isShown());
        view(withHot, "bd_iv_back_close").performClick();
        assertFalse(withHot.isShowing());
        assertFalse(exited);
    }

    @Test
    public void exitDialogShowsTheServersGamesToALoggedInUser() throws Exception {
        String base = fixture.server.baseUrl();
        fixture.server.dk.setBackAdType("1", base + "/hot");
        fixture.server.dk.addBackAd("com.example.one", base + "/img/one.png", base + "/game/one", "One");
        fixture.server.dk.addBackAd("com.example.two", base + "/img/two.png", base + "/game/two", "Two");
        init();
        fixture.login("alice");

        Dialog dialog = exitDialog();
        ViewPager games = view(dialog, "bd_dialog_back_viewpager");
        assertEquals(2, games.getAdapter().getCount());

        view(dialog, "bd_tv_exit").performClick();
        assertTrue(exited);
    }

    @Test
    public void gamesPastTheLastFullPageOfThreeGetAPageOfTheirOwn() throws Exception {
        String base = fixture.server.baseUrl();
        fixture.server.dk.setBackAdType("2", base + "/hot");
        for (String name : new String[] {"one", "two", "three", "four"}) {
            fixture.server.dk.addBackAd("com.example." + name, base + "/img/" + name + ".png",
                    base + "/game/" + name, name);
        }
        init();
        fixture.login("alice");

        ViewPager games = view(exitDialog(), "bd_dialog_back_viewpager");
        assertEquals(2, games.getAdapter().getCount());
    }
}
