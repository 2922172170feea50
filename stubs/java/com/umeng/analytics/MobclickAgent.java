/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service that is not served here).
 * It records nothing and sends nothing; it only lets the activities' onResume/onPause calls run.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
