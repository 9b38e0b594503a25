// Stand-in for Flurry's old FlurryAgent API (not served): the analytics service is not here; events go to the log only.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static boolean logEnabled;
    private static int logLevel = Log.WARN;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void init(Context context, String apiKey) {
        log("init");
    }

    public static void onStartSession(Context context, String apiKey) {
        log("start session");
    }

    public static void onEndSession(Context context) {
        log("end session");
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        log("event " + eventId + " " + parameters);
    }

    private static void log(String message) {
        if (logEnabled) Log.println(logLevel, "FlurryAgent", message);
    }
}
