/*
 * Application entry that publishes itself as a static instance and, on start, initialises xUtils,
 * Universal Image Loader and the screen size; other code reads its statics for the current user,
 * the channel database and settings. The database opens later, in initSetting, after the user
 * agrees to the privacy terms, so helper stays null until then.
 */
package com.android.jsbcmasterapp.application;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.model.me.UserInfoBean;
import com.android.jsbcmasterapp.sort.SQLHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends BaseApplication {

    public static MyApplication instance;
    /**
     * 登录用户，未登录时为 null
     */
    public static UserInfoBean userInfoBean;
    /**
     * 频道数据库，同意隐私协议后由 initSetting 打开
     */
    public static SQLHelper helper;
    public static boolean isShortCut;
    public static String publishId;
    /**
     * 移动网络下是否自动播放视频，1 为用户已选择继续播放
     */
    public static int automaticallPlay;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since Res and initSetting reach the application through this
        // field.
        instance = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /**
     * Every image gets img_default as its loading and failure picture, and results are cached in
     * memory and on disk.
     */
    public static DisplayImageOptions initDisplayImageOptions(Context context) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(Res.getMipMapID("img_default"))
                .showImageOnFail(Res.getMipMapID("img_default"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Overwrites the sizes from onCreate with the metrics of the activity's default display.
     */
    public static void getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /**
     * 权限都已授予时返回 true，否则申请未授予的权限并返回 false
     */
    public static boolean checkPermession(Activity activity, String[] permissions, int requestCode) {
        // Example: with camera granted and storage denied, only storage is requested and false is
        // returned; the answer arrives in the activity's onRequestPermissionsResult with
        // requestCode. An empty array returns true.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * 同意隐私协议后才进行的初始化
     */
    public static void initSetting() {
        // Opens the database once; later calls keep the same helper.
        if (helper == null) {
            helper = new SQLHelper(instance);
        }
    }

    public void exit(Activity activity) {
        // Finishes this activity and those below it in the task that share its affinity.
        activity.finishAffinity();
    }
}
