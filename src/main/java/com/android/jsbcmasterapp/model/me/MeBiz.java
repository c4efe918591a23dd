/*
 * Uploads a local image file to Qiniu: upLoadImageQiNiu either passes the given token and domain
 * on or first fetches both from the server, then put sends the file and reports progress and the
 * final address to the listener.
 */
package com.android.jsbcmasterapp.model.me;

import android.content.Context;

import com.android.jsbcmasterapp.listener.OnHttpUpLoadQiNiuListener;
import com.android.jsbcmasterapp.model.home.HomBiz;
import com.android.jsbcmasterapp.utils.JsonUtils;
import com.android.jsbcmasterapp.utils.Urls;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.io.File;

/**
 * 个人中心业务层
 */
public class MeBiz {

    private static final MeBiz meBiz = new MeBiz();
    private UploadManager uploadManager;

    public static MeBiz getInstance() {
        return meBiz;
    }

    /**
     * 上传图片到七牛。token 为空时先向服务器获取上传 token 和域名。
     *
     * @param dir 文件 key 的前缀目录，可为空
     */
    public void upLoadImageQiNiu(final Context context, final int requestCode, final String path, String token, String domainName, final String dir, final OnHttpUpLoadQiNiuListener<String> listener) {
        if (JsonUtils.checkStringIsNull(token)) {
            put(requestCode, path, token, domainName, dir, listener);
            return;
        }
        HomBiz.get(context, Urls.QINIU_TOKEN, (code, msg, json) -> {
            // Code 200 only comes with a parsed reply, so json is non-null here; any other outcome
            // ends with that code and null values.
            JSONObject data = code == 200 ? json.optJSONObject("data") : null;
            if (data == null) {
                listener.onResult(code, null, null, null, null, null);
            } else {
                put(requestCode, path, data.optString("token"), data.optString("domain"), dir, listener);
            }
        });
    }

    private void put(final int requestCode, String path, final String token, final String domainName, String dir, final OnHttpUpLoadQiNiuListener<String> listener) {
        // Created once and reused by later uploads, with the upload host from Urls and HTTPS off.
        if (uploadManager == null) {
            uploadManager = new UploadManager(new Configuration.Builder()
                    .zone(new FixedZone(new String[]{Urls.QINIU_UPLOAD_HOST}))
                    .useHttps(false)
                    .build());
        }
        // Example: dir "img/", a time of 1000 ms and path /sdcard/a.jpg give key "img/1000_a.jpg";
        // the time keeps repeated uploads of one file apart.
        String key = dir + System.currentTimeMillis() + "_" + new File(path).getName();
        uploadManager.put(path, key, token, (upKey, info, response) -> {
            // The address is the domain followed directly by the key; both picUrl and description
            // carry it, and a failure reports the upload status code with null addresses.
            String picUrl = info.isOK() ? domainName + upKey : null;
            listener.onResult(info.isOK() ? requestCode : info.statusCode, upKey, token, domainName, picUrl, picUrl);
        }, new UploadOptions(null, null, false, (upKey, percent) -> listener.onProgress(percent), null));
    }
}
