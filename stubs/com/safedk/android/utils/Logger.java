// Stand-in for SafeDK's Logger, which the ad-inspection tool injects: writes to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
