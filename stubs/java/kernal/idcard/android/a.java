/*
 * Stand-in for the recognition engine's loader in the maker's ID-card SDK (not served, not rebuilt
 * here). a.a().a(context) initialises the engine; recognition answers -100000 until it has run.
 */
package kernal.idcard.android;

import android.content.Context;

public class a {
    private static final a INSTANCE = new a();
    static volatile boolean initialised;

    public static a a() {
        return INSTANCE;
    }

    public int a(Context context) {
        initialised = true;
        return 0;
    }
}
