/*
 * Looks up resource ids and strings by name and type within the app's own package using
 * getIdentifier. A single shared instance keeps the first Context given to getInstance.
 */
package com.rallarex.passportreader.support;

import android.content.Context;

public class ResourceLookup {
    private Context context;
    private static ResourceLookup instance;

    private ResourceLookup(Context context) {
        this.context = context;
    }

    public static ResourceLookup getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLookup(context);
        }
        return instance;
    }

    public int getIdRes(String id) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    /**
     * An unknown name gives id 0, and getString then throws Resources.NotFoundException.
     */
    public String getStringRes(String name) {
        return context.getString(
                context.getResources().getIdentifier(
                        name, "string", context.getPackageName()));
    }

    public int getLayoutRes(String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public int getDimenRes(String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }
}
