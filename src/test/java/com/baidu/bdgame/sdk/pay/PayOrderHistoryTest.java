package com.baidu.bdgame.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.platformsdk.BaiduBeanDetailActivity;
import com.baidu.platformsdk.OrderDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Order history (what the user bought) and bean detail (what the user topped up) list the
 * stand-in's records of the user.
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderHistoryTest {

    /** A row's time as the lists show it ("yyyy.M.d HH:mm"). */
    private static final String SHOWN_TIME = "\\d{4}\\.\\d{1,2}\\.\\d{1,2} \\d{2}:\\d{2}";

    @Rule
    public final PayFixture fixture = new PayFixture();

    @Test
    public void orderHistoryListsTheUsersPurchases() throws Exception {
        int uid = fixture.login("erin");
        fixture.server.platform.topUp(uid, 3000);
        final boolean[] paid = new boolean[1];
        PayProduct<Object> bean = new PayProduct<Object>();
        bean.setName("BaiduBean");
        bean.setIconUrl("1"); // its PayType, as the channel list gives it
        SdkApi.submitRecordA(fixture.context, bean,
                CashierOrder.fromPayOrderInfo(PayCashierTest.order("cp-sword", 2000, uid)), null, null,
                new ResultCallback<CashPayResult>() {
                    @Override
                    public void onResult(int resultCode, String desc, CashPayResult result) {
                        paid[0] = resultCode == 0;
                    }
                });
        PayFixture.waitUntil(() -> paid[0]);

        final Activity history = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
        PayFixture.waitUntil(() -> rows(history, "alsv_order") == 1);
        // the item, the pay method by the channel list's name, and the date
        assertTrue(PayFixture.texts(history).containsAll(List.of("Gold", "Balance")));
        assertTrue(PayFixture.texts(history).stream().anyMatch(text -> text.matches(SHOWN_TIME)));
        ConsumeOrder row = (ConsumeOrder) adapter(history, "alsv_order").getItem(0);
        assertEquals("1", row.getStatus());
    }

    @Test
    public void beanDetailListsTheUsersTopUps() throws Exception {
        int uid = fixture.login("frank");
        fixture.server.platform.topUp(uid, 600);
        fixture.server.platform.topUp(uid, 400);

        final Activity detail = Robolectric.buildActivity(BaiduBeanDetailActivity.class).setup().get();
        PayFixture.waitUntil(() -> rows(detail, "alsv_baidu_bean") == 2);
        // newest first
        BaiduOrder newest = (BaiduOrder) adapter(detail, "alsv_baidu_bean").getItem(0);
        assertEquals("4.00", newest.getBeanAmount());
        assertTrue(PayFixture.texts(detail).stream().anyMatch(text -> text.matches(SHOWN_TIME)));
    }

    private static ListAdapter adapter(Activity activity, String listId) {
        ListView list = PayFixture.view(activity, listId);
        return list.getAdapter();
    }

    private static int rows(Activity activity, String listId) {
        ListView list = PayFixture.view(activity, listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }
}
