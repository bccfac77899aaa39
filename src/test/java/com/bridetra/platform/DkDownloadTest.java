package com.bridetra.platform;

import static com.bridetra.platform.DkFixture.view;
import static com.bridetra.platform.DkFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.platform.download.Downloads;
import com.bridetra.platform.floatview.DKFloatWebView;
import com.bridetra.platform.route.ViewType;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.DKDownloadManagerActivity;
import com.bridetra.platform.util.PlatformUtil;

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

import java.io.File;

/**
 * A game download started from the user center page: its record in the download manager, the
 * transfer from the server, and the download manager screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DkDownloadTest {

    @Rule
    public final DkFixture fixture = new DkFixture();
    private ActivityController<DKContainerActivity> center;

    @Before
    public void setUp() throws Exception {
        fixture.init();
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(Downloads.Impl.CONTENT_URI, null, null);
    }

    @After
    public void tearDown() {
        center.destroy();
    }

    /** The page's bridge of the user center, as its JavaScript calls it. */
    private DKFloatWebView.JSBridge userCenterBridge() {
        Intent intent = new Intent(fixture.game, DKContainerActivity.class)
                .putExtra("sdk_view_id", ViewType.VT_FloatView.getValue())
                .putExtra("dk_operate_url", fixture.server.baseUrl() + "/center/games");
        center = Robolectric.buildActivity(DKContainerActivity.class, intent).setup();
        WebView page = view(center.get().getWindow().getDecorView(), "float_web_view");
        return (DKFloatWebView.JSBridge) Shadows.shadowOf(page)
                .getJavascriptInterface("BaiDuMobileGameJsBridge");
    }

    private int status() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Downloads.Impl.CONTENT_URI, new String[] { Downloads.Impl.COLUMN_STATUS }, null,
                null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void downloadFromTheUserCenterIsRecordedAndFetched() throws Exception {
        fixture.serve("/apk/heroes.apk", "not really a package");
        DKFloatWebView.JSBridge bridge = userCenterBridge();

        bridge.downloadGame(fixture.server.baseUrl() + "/apk/heroes.apk", "com.example.heroes",
                fixture.server.baseUrl() + "/img/heroes.png", "Heroes",
                "http://game.example/heroes", "1.0", "{}");

        assertEquals(1, bridge.getDownLoadNum());
        waitUntil(() -> status() == Downloads.Impl.STATUS_SUCCESS);

        bridge.enterDownLoadManager();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DKDownloadManagerActivity manager = Robolectric
                .buildActivity(DKDownloadManagerActivity.class, started).setup().get();
        ListView list = view(manager.getWindow().getDecorView(), "dk_lv_download");
        assertEquals(1, list.getAdapter().getCount());
        TextView title = view(list.getAdapter().getView(0, null, list), "dk_tv_download_title");
        assertEquals("Heroes", title.getText().toString());
    }

    @Test
    public void failedTransferCanBeStartedAgain() throws Exception {
        DKFloatWebView.JSBridge bridge = userCenterBridge();
        bridge.downloadGame(fixture.server.baseUrl() + "/apk/missing.apk", "com.example.missing",
                fixture.server.baseUrl() + "/img/missing.png", "Missing",
                "http://game.example/missing", "1.0", "{}");
        waitUntil(() -> status() == Downloads.Impl.STATUS_ERROR);

        fixture.serve("/apk/missing.apk", "now it is there");
        bridge.downloadGame(fixture.server.baseUrl() + "/apk/missing.apk", "com.example.missing",
                fixture.server.baseUrl() + "/img/missing.png", "Missing",
                "http://game.example/missing", "1.0", "{}");
        waitUntil(() -> status() == Downloads.Impl.STATUS_SUCCESS);
        assertEquals(1, bridge.getDownLoadNum());
    }

    @Test
    public void linkWithoutApkInItsUrlFindsItsFileByTheLastSegment() throws Exception {
        userCenterBridge();
        File saved = new File(PlatformUtil.downloadDir, "heroes");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        WebView page = view(center.get().getWindow().getDecorView(), "float_web_view");
        // the game was downloaded before, so its link opens the saved package
        Shadows.shadowOf(page).getDownloadListener().onDownloadStart(
                fixture.server.baseUrl() + "/get/heroes", "", "", "", 0);
        assertEquals(Uri.fromFile(saved), Shadows.shadowOf(center.get()).getNextStartedActivity().getData());
    }

    @Test
    public void failedDownloadOfALinkOpensNoInstaller() throws Exception {
        userCenterBridge();
        DownloadManager downloads = (DownloadManager) center.get().getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse(fixture.server.baseUrl() + "/apk/gone.apk")));
        Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        // the id the link's download listener keeps
        center.get().getSharedPreferences("download_id_list", 0).edit().putLong("download_id", id).commit();

        center.get().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
