/*
 * Process-wide static settings. Until they are assigned they hold Java defaults, so imagePos is 0
 * and the strings are null.
 */
package com.android.jsbcmasterapp.utils;

/**
 * 服务器下发的应用设置
 */
public class AppSettingConfig {

    /**
     * 单图新闻的图片位置，1 为左图
     */
    public static int imagePos;
    public static String UMAppKeyAndroid;
    public static String themeUrl;
    /**
     * 底部导航（tabs）的更新时间
     */
    public static long navUpdateTimestamp;
}
