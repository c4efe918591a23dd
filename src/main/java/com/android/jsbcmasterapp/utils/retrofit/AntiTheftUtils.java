/*
 * Signs request URLs with an app ID, a timestamp and an MD5 digest so that the server can check
 * them. Each public transform overload reduces its parameters to one sorted, concatenated string:
 * form params are split on '&', and JSON bodies are flattened by parseJsonObj and parseJsonArray.
 * The overloads then pass that string to transformUrl, which adds AppID, computes the signature
 * and appends Sign and TT. The caller passes timeStampExtra, a seconds offset that shifts the
 * local clock. parseJsonObj and parseJsonArray share the static isJsonObject flag, so a flatten
 * pass depends on that flag's state.
 */
package com.android.jsbcmasterapp.utils.retrofit;

import com.android.jsbcmasterapp.utils.JsonUtils;
import com.android.jsbcmasterapp.utils.MD5;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class AntiTheftUtils {

    /**
     * appID is sent in the clear as the AppID query parameter, while appSecret only prefixes the
     * MD5 input and never appears in the URL.
     */
    public static String appID = "YOUR_APP_ID";
    public static String appSecret = "YOUR_APP_SECRET";

    /**
     * Removes every '=', splits on '&', sorts the pieces and joins them, so the signature does not
     * depend on parameter order; for example "b=2&a=1" gives "a1b2".
     */
    public static String transform(String urlStr, RequestParams params, int timeStampExtra) {
        StringBuffer stringBuffer = new StringBuffer();
        if (params != null) {
            String toStr = params.toString();
            if (toStr != null && !"".equals(toStr)) {
                toStr = toStr.replaceAll("=", "");
                String[] splits = toStr.split("&");
                Arrays.sort(splits);
                for (int i = 0; i < splits.length; i++) {
                    stringBuffer.append(splits[i]);
                }
            }
        }
        return transformUrl(urlStr, stringBuffer.toString(), timeStampExtra);
    }

    /**
     * If the body is not a JSON object, the signature falls back to one over the URL and time
     * only, rather than failing the request.
     */
    public static String transform(String urlStr, String body, int timeStampExtra) {
        try {
            JSONObject jsonObj = new JSONObject(body);
            return transform(urlStr, jsonObj, timeStampExtra);
        } catch (Exception e) {
            e.printStackTrace();
            return transform(urlStr, timeStampExtra);
        }
    }

    /**
     * An empty JSONObject has null names(), so parseJsonObj throws and the catch signs without a
     * body part; that matches what an empty list would produce.
     */
    public static String transform(String urlStr, JSONObject jsonObj, int timeStampExtra) {

        try {
            List<String> arrays = new ArrayList<String>();
            parseJsonObj(jsonObj, arrays, null);
            String[] arrStrings = new String[arrays.size()];
            arrays.toArray(arrStrings);
            Arrays.sort(arrStrings);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < arrStrings.length; i++) {
                stringBuffer.append(arrStrings[i]);
            }
            return transformUrl(urlStr, stringBuffer.toString(), timeStampExtra);
        } catch (Exception e) {
            e.printStackTrace();
            return transform(urlStr, timeStampExtra);
        }
    }

    /**
     * This flag is set while the objects inside an array are being flattened, so that their
     * primitive fields are appended to the shared buffer instead of becoming separate entries;
     * parseJsonArray clears it afterwards.
     */
    private static boolean isJsonObject;

    /**
     * Top-level primitives become "key"+"value" entries. A nested key is only written into sb, and
     * sb reaches the list only through parseJsonArray, so {"o":{"k":"v"}} yields just "kv". Once
     * sb has been created, it stays in use for the remaining keys in this loop.
     */
    private static void parseJsonObj(JSONObject jsonObject,
                                        List<String> arrays, StringBuffer sb) throws JSONException {
        JSONArray names = jsonObject.names();
        int length = names.length();
        for(int i = 0; i < length; i++) {
            String key = names.getString(i);
            Object value = jsonObject.get(key);
            if(value instanceof JSONObject) {
                if(sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(key);
                parseJsonObj(jsonObject.getJSONObject(key), arrays, sb);
            } else if(value instanceof JSONArray){
                if(sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(key);
                parseJsonArray(jsonObject.getJSONArray(key), arrays, sb);
            } else {
                if(sb == null) {
                    arrays.add(key + jsonObject.getString(key));
                } else {
                    if(isJsonObject) {
                        sb.append(key + jsonObject.getString(key));
                    } else {
                        arrays.add(key + jsonObject.getString(key));
                    }
                }
            }
        }
    }

    /**
     * Appends each primitive element to sb after the key already in it, then adds the whole buffer
     * as one entry; for example {"a":[1,2]} turns sb "a" into "a12" and adds "a12". Object
     * elements are flattened into the same buffer while isJsonObject is set.
     */
    private static void parseJsonArray(JSONArray jsonArray,
                                       List<String> arrays, StringBuffer sb) throws JSONException {
        int length = jsonArray.length();
        boolean isOtherObj = false;
        for (int i = 0; i < length; i++) {
            Object obj = jsonArray.get(i);
            if (obj instanceof JSONObject) {
                isJsonObject = true;
                parseJsonObj(jsonArray.getJSONObject(i), arrays, sb);
            } else {
                isOtherObj = true;
                sb.append(obj.toString());
            }
        }
        // The flag is cleared here so that later primitives in sibling objects go back to being
        // separate list entries.
        if (isJsonObject) {
            isJsonObject = false;
            arrays.add(sb.toString());
        }
        if (isOtherObj) {
            arrays.add(sb.toString());
        }
    }

    public static String transform(String urlStr, int timeStampExtra) {
        return transformUrl(urlStr, null, timeStampExtra);
    }

    /**
     * Returns the input unchanged when urlStr is null or cannot be parsed. Otherwise it rebuilds
     * the URL from the protocol, host, optional port and path-plus-query, so a fragment or
     * user-info part does not carry over.
     */
    private static String transformUrl(String urlStr, String end, int timeStampExtra) {
        String tempStr = urlStr;
        if (urlStr != null) {
            try {
                // AppID is added before parsing, so it is part of getFile() and is therefore
                // covered by the signature.
                urlStr = getUrlAppendParam(urlStr, "AppID=" + appID);
                URL url = new URL(urlStr);
                final String host = url.getHost();
                final String file = url.getFile();
                // Epoch seconds plus the offset; for example, a local time of 990 with
                // timeStampExtra 10 signs as 1000.
                int time = (int) (System.currentTimeMillis() / 1000);
                time = time + timeStampExtra;
                // The digest input is the secret, then the path and query, then the sorted
                // parameter string (empty when there is none), then the time as decimal text.
                final String sign = MD5.Md5(appSecret + file + (end == null ? "" : end) + time);
                final byte[] bytes = intToBytes(time);
                byte[] ttBytes = new byte[4];
                // Scramble each byte's nibbles and reverse the byte order
                for (int i = 0; i < 4; i++) {
                    byte b = bytes[i];
                    // The low nibble is incremented modulo 16 and the high nibble is inverted; for
                    // example, 0x12 becomes 0xe3 and 0x0f becomes 0xf0. Storing the results from
                    // the end reverses the order of the four bytes.
                    b = (byte) (((b & 0xf) + 1) & 0xf | (b & 0xf0) ^ 0xf0);
                    ttBytes[4 - i - 1] = b;
                }
                final int tt = bytesToInt(ttBytes, 0);
                // "&Sign" is always correct here, because getUrlAppendParam has already guaranteed
                // that a '?' query exists.
                tempStr = url.getProtocol() + "://" + host + (url.getPort() == -1 ? "" : ":" + url.getPort()) + file + "&Sign=" + sign + "&TT=" + tt;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return tempStr;
    }

    public static String getUrlAppendParam(String url, String param) {
        String tempUrl = url;
        if (JsonUtils.checkStringIsNull(url)) {
            if (!url.contains("?" + param) && !url.contains("&" + param)) {
                if (url.lastIndexOf("?") == -1) {
                    tempUrl = tempUrl + "?" +  param;
                } else {
                    tempUrl = tempUrl + "&" +  param;
                }
            }
        }
        return tempUrl;
    }

    /**
     * Keeps only the low 32 bits of n, in little-endian order, so b[0] holds the least significant
     * byte.
     */
    public static byte[] intToBytes(long n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n >> 24 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[0] = (byte) (n & 0xff);
        return b;
    }

    /**
     * Reads four little-endian bytes starting at index, the inverse of intToBytes; bb must hold at
     * least index+4 bytes.
     */
    public static int bytesToInt(byte[] bb, int index) {
        return ((((bb[index + 0] & 0xff) | (bb[index + 1] & 0xff) << 8)
                | (bb[index + 2] & 0xff) << 16) | (bb[index + 3] & 0xff) << 24);
    }
}
