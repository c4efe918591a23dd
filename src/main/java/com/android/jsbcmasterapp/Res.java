/*
 * Resolves resource ids by name and type through the application's Resources, so callers can name
 * a layout, view id, mipmap, string or drawable as text instead of using R constants.
 */
package com.android.jsbcmasterapp;

import com.android.jsbcmasterapp.application.MyApplication;

/**
 * Looks up the app's resources by name through the application's Resources.
 */
public class Res {

    /**
     * Returns 0 when no resource of that name and type exists; needs MyApplication.instance, which
     * is set in MyApplication.onCreate.
     */
    private static int getID(String name, String type) {
        return MyApplication.instance.getResources().getIdentifier(name, type, MyApplication.instance.getPackageName());
    }

    public static int getLayoutID(String name) {
        return getID(name, "layout");
    }

    public static int getWidgetID(String name) {
        return getID(name, "id");
    }

    public static int getMipMapID(String name) {
        return getID(name, "mipmap");
    }

    public static int getStringID(String name) {
        return getID(name, "string");
    }

    public static int getDrawableID(String name) {
        return getID(name, "drawable");
    }

    public static String getString(String name) {
        return MyApplication.instance.getString(getStringID(name));
    }
}
