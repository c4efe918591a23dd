/*
 * Holds the startup count that HomBiz.appServion copies from server settings.
 */
package com.android.jsbcmasterapp.biz;

public class SystemBiz {

    /**
     * 服务器设置：大于 0 时新版本首次启动进入新手引导
     */
    public static int AndroidStartUpCount;
}
