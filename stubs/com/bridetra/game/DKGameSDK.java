/*
 * Stand-in for the DK game statistics SDK (com.bridetra.game.DKGameSDK, not available here): it is
 * told when a screen of the game comes to the front and when it leaves it, under the game's key.
 * Here it keeps how long the game has been in front in this process.
 */
package com.bridetra.game;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public final class DKGameSDK {

    private static long resumedAt = -1;
    private static long foregroundMillis;

    private DKGameSDK() {
    }

    public static synchronized void onResume(Context context, String appKey) {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static synchronized void onPause(Context context, String appKey) {
        if (resumedAt >= 0) {
            foregroundMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
        Log.d("DKGameSDK", appKey + " in front for " + foregroundMillis + " ms");
    }
}
