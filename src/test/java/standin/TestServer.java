package standin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.server.StandInServer;

/**
 * Starts the stand-in server on a free loopback port and points the app's BDServerUrl meta-data
 * at it, as a game's manifest would.
 */
public final class TestServer {

    private TestServer() {
    }

    public static StandInServer start() throws Exception {
        StandInServer server = StandInServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("BDServerUrl", server.baseUrl());
        return server;
    }
}
