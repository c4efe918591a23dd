/*
 * Static helpers: typed reads and writes to one private preferences file, dp-to-pixel conversion,
 * timestamp formatting, app version lookups, and saving objects by Java serialization to files in
 * the app's private files directory.
 */
package com.android.jsbcmasterapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.android.jsbcmasterapp.utils.retrofit.ApiRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * All the typed getters and setters share this one file. A key must be read with the type it
     * was written with; reading it as another type throws ClassCastException.
     */
    private static final String PREFS = "jsbc_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String obtainData(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveData(Context context, String key, String value) {
        // apply changes memory at once and writes to disk in the background, so a read straight
        // after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static long obtainLongData(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void saveLongData(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static int obtainIntData(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void saveIntData(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean obtainBooleanData(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 72dp at density
        // 1.33 gives 95.76, and adding 0.5 then truncating gives 96.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 毫秒时间戳转为 pattern 格式的时间
     */
    public static String changeTimestamp2Date(String timestamp, String pattern) {
        try {
            // The timestamp is in milliseconds. Null or non-numeric input returns "", while a bad
            // pattern throws. Formatting uses the device's default locale and time zone.
            return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(timestamp)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static String obtainCurrentVersion(Context context) {
        return ApiRequest.obtainCurrentVersion(context);
    }

    public static int obtainVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void writeObjectToFile(Context context, Object object, String name) {
        // The object must be serializable. Any failure is logged, and the call returns without
        // reporting it.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取 writeObjectToFile 写入的对象，没有或读取失败时返回 null
     */
    public static Object readObjectFromFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        // A failed read, such as from a truncated file, also returns null after logging.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
