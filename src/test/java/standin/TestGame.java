package standin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The game's side of a test: its application and activity, in front on a device whose storage is
 * mounted, and its call of BDGameSDK.init.
 */
public final class TestGame {

    private TestGame() {
    }

    public static Activity open() {
        BDGameSDK.initApplication(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = game.getComponentName();
        Shadows.shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return game;
    }

    /** BDGameSDK.init in landscape on the debug domain; its code lands in the array once it comes. */
    public static Integer[] startInit(Activity game, int appId, String appKey) {
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(appId);
        setting.setAppKey(appKey);
        setting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        final Integer[] code = {null};
        BDGameSDK.init(game, setting, (c, desc, v) -> code[0] = c);
        return code;
    }

    /** BDGameSDK.init; the answer's code once it comes. */
    public static int init(Activity game, int appId, String appKey) throws InterruptedException {
        Integer[] code = startInit(game, appId, appKey);
        TestServer.waitUntil(() -> code[0] != null);
        return code[0];
    }

    /** Opens the screen last started, as the system would. */
    public static Activity next() throws Exception {
        TestServer.waitUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Hands the result of a finished screen to the screen that started it. */
    public static void handBack(Activity starter, Activity finished) {
        Shadows.shadowOf(starter).receiveResult(finished.getIntent(),
                Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
    }

    /**
     * The SDK's guards against a double click and a login, account change or pay call within a
     * second compare with the time of the last one, kept in static fields: they outlive a test,
     * while the clock starts again with each. This sets them long before any test's clock.
     */
    public static void forgetLastCalls() throws ReflectiveOperationException {
        String[][] fields = {{"com.baidu.bdgame.sdk.pay.ClickThrottle", "lastClickTime"},
                {"com.baidu.bdgame.sdk.pay.PlatformSdk2", "lastLoginTime"},
                {"com.baidu.bdgame.sdk.pay.PlatformSdk2", "lastChangeTime"},
                {"com.baidu.bdgame.sdk.pay.PlatformSdk2", "lastPayTime"}};
        for (String[] field : fields) {
            Field last = Class.forName(field[0]).getDeclaredField(field[1]);
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        }
    }
}
