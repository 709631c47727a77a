package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for TalkingData's analytics agent, which no package registry serves. It sends
 * nothing anywhere: while LOG_ON is set it writes each call to the log under the tag TCAgent.
 */
public class TCAgent {
    private static final String TAG = "TCAgent";
    public static boolean LOG_ON = false;

    public static void init(Context context) {
        if (LOG_ON) {
            Log.i(TAG, "init " + context.getPackageName());
        }
    }

    public static void onEvent(Context context, String eventId) {
        if (LOG_ON) {
            Log.i(TAG, "onEvent " + eventId);
        }
    }
}
