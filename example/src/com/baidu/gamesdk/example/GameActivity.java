package com.baidu.gamesdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;

import java.util.Collections;

/**
 * The example game: one button per public call of BDGameSDK, the answer of the last call and the
 * SDK's state queries on screen.
 */
public class GameActivity extends Activity {

    /** The game's id and key at the servers (the stand-in server of stubs/ knows them). */
    public static final int APP_ID = 7302;
    public static final String APP_KEY = "example-game-key";

    private TextView answer;
    private TextView state;
    private String lastOrderSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        answer = new TextView(this);
        state = new TextView(this);
        screen.addView(answer);
        screen.addView(state);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(buttons);
        screen.addView(scroll);
        setContentView(screen);

        button(buttons, "Init", v -> init());
        button(buttons, "Login", v -> BDGameSDK.login(show("login")));
        button(buttons, "Logout", v -> {
            BDGameSDK.logout();
            showState();
        });
        button(buttons, "Pay", v -> pay());
        button(buttons, "Order status", v -> BDGameSDK.queryPayOrderStatus(lastOrderSerial,
                show("order status")));
        button(buttons, "Show float view", v -> BDGameSDK.showFloatView(this));
        button(buttons, "Close float view", v -> BDGameSDK.closeFloatView(this));
        button(buttons, "Announcements", v -> BDGameSDK.getAnnouncementInfo(this));
        button(buttons, "Authentication state", v -> BDGameSDK.queryLoginUserAuthenticateState(
                this, show("authentication state")));
        button(buttons, "onTag", v -> BDGameSDK.onTag("example_level_up",
                Collections.singletonMap("level", "2")));
        button(buttons, "Exit", v -> BDGameSDK.gameExit(this, this::finish));
        showState();
    }

    private void init() {
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(APP_ID);
        setting.setAppKey(APP_KEY);
        setting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        final IResponse<Void> shown = show("init");
        BDGameSDK.init(this, setting, (code, desc, data) -> {
            shown.onResponse(code, desc, data);
            if (code == 0) {
                BDGameSDK.setSessionInvalidListener(show("session invalid"));
                BDGameSDK.setSuspendWindowChangeAccountListener(show("change account"));
            }
        });
    }

    /** A fixed test order: 1.00 yuan for 100 gold, made for the logged-in user. */
    private void pay() {
        PayOrderInfo order = new PayOrderInfo();
        lastOrderSerial = "example-" + System.currentTimeMillis();
        order.setCooperatorOrderSerial(lastOrderSerial);
        order.setProductName("100 gold");
        order.setTotalPriceCent(100);
        order.setRatio(100);
        order.setExtInfo("example");
        order.setCpUid(BDGameSDK.getLoginUid());
        BDGameSDK.pay(order, null, show("pay"));
    }

    private <T> IResponse<T> show(final String call) {
        return (code, desc, data) -> runOnUiThread(() -> {
            answer.setText(call + ": " + code + " " + desc + (data != null ? " " + data : ""));
            showState();
        });
    }

    private void showState() {
        state.setText("logged in: " + BDGameSDK.isLogined() + ", uid: " + BDGameSDK.getLoginUid()
                + ", access token: " + BDGameSDK.getLoginAccessToken()
                + ", screen record: " + BDGameSDK.isSupportScreenRecord(this));
    }

    private void button(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BDGameSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BDGameSDK.onPause(this);
    }
}
