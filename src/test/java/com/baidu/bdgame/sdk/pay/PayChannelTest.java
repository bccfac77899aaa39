package com.baidu.bdgame.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.pay.cashier.paychannel.PayChannelItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import standin.server.PlatformApi;

/**
 * A channel picked in the cashier's list hands the order to its pay page; leaving it unpaid
 * comes back to the game as not paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {

    @Rule
    public final PayFixture fixture = new PayFixture();

    @Test
    public void webPayChannelOpensTheServersPayPageAndBackLeavesTheOrderUnpaid() throws Exception {
        int uid = fixture.login("gina");
        final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-web", 1000, uid));
        PayFixture.waitUntil(() -> item(cashier.getWindow().getDecorView(), "Web pay") != null);

        item(cashier.getWindow().getDecorView(), "Web pay").performClick();
        PayFixture.waitUntil(() -> webView(cashier.getWindow().getDecorView()) != null
                && Shadows.shadowOf(webView(cashier.getWindow().getDecorView())).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf(webView(cashier.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.contains(PlatformApi.JUMP_PAY_PATH));

        cashier.onBackPressed();
        // the page reported no payment: the cashier hands the order back as submitted, not paid
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == -3003);
    }

    @Test
    public void payRequestLostOnTheNetworkShowsTheCodesTipAndLeavesTheOrderOpen() throws Exception {
        int uid = fixture.login("nick");
        final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-offline", 1000, uid));
        PayFixture.waitUntil(() -> item(cashier.getWindow().getDecorView(), "Web pay") != null);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SdkConstants.applyServerUrl("http://127.0.0.1:" + closedPort);
        try {
            item(cashier.getWindow().getDecorView(), "Web pay").performClick();
            String tip = ResourceUtils2.getStringByName(cashier, "bdp_paycenter_tip_payment_network_error");
            PayFixture.waitUntil(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            SdkConstants.applyServerUrl(fixture.server.baseUrl());
        }
        // not a refusal of the order: no result page, the user may pick again
        assertEquals(-3001, PayCashierTest.resultCode(cashier));
        assertNull(webView(cashier.getWindow().getDecorView()));
    }

    static View item(View view, String label) {
        if (view instanceof PayChannelItem && PayFixture.texts(view).contains(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
