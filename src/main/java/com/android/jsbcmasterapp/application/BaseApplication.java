/*
 * Holds the screen width and height in pixels as shared statics.
 */
package com.android.jsbcmasterapp.application;

import android.app.Application;

public class BaseApplication extends Application {

    /**
     * 屏幕宽高（px）
     */
    public static int width;
    public static int height;
}
