package standin;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Starts the stand-in server on a free loopback port and declares the meta-data a game's manifest
 * does: the SDK version it is built against (BDGameVersion), and BDServerUrl pointing at the server.
 */
public final class TestServer {

    private TestServer() {
    }

    public static StandInServer start() throws Exception {
        StandInServer server = StandInServer.start(0);
        setGameMetaData(server.baseUrl());
        return server;
    }

    public static void setGameMetaData(String serverUrl) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("BDGameVersion", "3.7.4");
        info.applicationInfo.metaData.putString("BDServerUrl", serverUrl);
    }

    /**
     * Runs the main looper until the condition holds: up to 30 s of looper time, and 30 s of
     * real time for the server's threads.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        for (int i = 0; !condition.getAsBoolean() && System.currentTimeMillis() < deadline; i++) {
            if (i < 300) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } else {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
