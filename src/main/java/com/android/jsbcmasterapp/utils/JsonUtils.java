/*
 * Null-tolerant JSON readers. They return an empty string or zero when the object is null or the
 * key is missing or holds JSON null.
 */
package com.android.jsbcmasterapp.utils;

import android.text.TextUtils;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * 字符串有内容时返回 true
     */
    public static boolean checkStringIsNull(String str) {
        // The literal text "null" also counts as empty.
        return !TextUtils.isEmpty(str) && !"null".equals(str);
    }

    public static String validStringIsNull(JSONObject obj, String key) {
        // The isNull check matters because optString on a JSON null returns the text "null", not
        // an empty string.
        return obj == null || obj.isNull(key) ? "" : obj.optString(key);
    }

    public static int validIntIsNull(JSONObject obj, String key) {
        return obj == null || obj.isNull(key) ? 0 : obj.optInt(key);
    }

    public static long validLongIsNull(JSONObject obj, String key) {
        return obj == null || obj.isNull(key) ? 0 : obj.optLong(key);
    }

    public static double validDoubleIsNull(JSONObject obj, String key) {
        return obj == null || obj.isNull(key) ? 0 : obj.optDouble(key, 0);
    }
}
