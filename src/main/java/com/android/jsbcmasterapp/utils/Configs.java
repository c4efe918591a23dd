/*
 * Holds the permissions requested at startup and a login check.
 */
package com.android.jsbcmasterapp.utils;

import android.Manifest;
import android.content.Context;

import com.android.jsbcmasterapp.application.MyApplication;

public class Configs {

    /**
     * 启动时申请的权限
     */
    public static final String[] PERMESSION_ARR = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * 已登录返回 true；未登录时提示登录并返回 false
     */
    public static boolean isLogin(Context context, int type) {
        // Logged-in means only that MyApplication.userInfoBean is set; LoginService fills it from
        // the saved userId.
        if (MyApplication.userInfoBean != null) {
            return true;
        }
        ToastUtils.showToast(context, "请先登录");
        return false;
    }
}
