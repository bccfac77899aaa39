package com.bridetra.platform;

import static com.bridetra.platform.DkFixture.latestDialog;
import static com.bridetra.platform.DkFixture.view;
import static com.bridetra.platform.DkFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.bridetra.platform.bean.NoticeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Announcements from BDGameSDK.getAnnouncementInfo: the server's notices in the notice dialog,
 * and its action notice kept for the login ad that the float window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DkAnnouncementTest {

    @Rule
    public final DkFixture fixture = new DkFixture();

    @Before
    public void setUp() throws Exception {
        fixture.init();
    }

    @After
    public void tearDown() {
        BDGameSDK.closeFloatView(fixture.game);
    }

    private Dialog showAnnouncements(String idInDialog) throws InterruptedException {
        BDGameSDK.getAnnouncementInfo(fixture.game);
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && view(latestDialog(), idInDialog) != null);
        return latestDialog();
    }

    @Test
    public void noticesFromTheServerShowInTheNoticeDialog() throws Exception {
        fixture.server.dk.addNotice("Maintenance", "Servers restart at 3:00", "2026-01-02");
        fixture.server.dk.addNotice("New event", "Double rewards this weekend", "2026-01-03");

        Dialog dialog = showAnnouncements("bd_lv_notice");
        ListView list = view(dialog, "bd_lv_notice");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Maintenance", ((NoticeInfo) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void actionNoticeShowsAsTheLoginAdWhenTheFloatWindowOpens() throws Exception {
        fixture.server.dk.addActionNotice("1", "2026#01#05", "Double XP", "<p>All weekend</p>",
                "http://game.example/xp", null);
        fixture.login("alice");
        BDGameSDK.getAnnouncementInfo(fixture.game);
        // the loading dialog closes when the server has answered
        Dialog loading = latestDialog();
        waitUntil(() -> !loading.isShowing());

        BDGameSDK.showFloatView(fixture.game);
        Dialog ad = latestDialog();
        assertEquals("Double XP", ((TextView) view(ad, "bd_actionnotice_toptitle")).getText().toString());
        assertTrue(((TextView) view(ad, "bd_actionnotice_actiontime")).getText().toString()
                .endsWith("2026-01-05"));
        assertTrue(view(ad, "bd_bt_actionnotice_link").isShown());
    }
}
