/*
 * Attaches an empty DataSetObserver subclass to a PagerAdapter, giving callers a named observer
 * type to extend and register.
 */
package com.rallarex.passportreader.view;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;

public final class PagerObservers {
    public static class AdapterDataObserver extends DataSetObserver {}
    public static void registerObserver(PagerAdapter adapter, AdapterDataObserver observer) {
        adapter.registerDataSetObserver(observer);
    }
}
