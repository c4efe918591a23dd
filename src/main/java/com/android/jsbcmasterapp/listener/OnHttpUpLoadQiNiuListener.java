/*
 * Callbacks for a Qiniu image upload: progress during the transfer and one final result; MeBiz
 * passes the caller's requestCode on success and the upload status code on failure.
 */
package com.android.jsbcmasterapp.listener;

public interface OnHttpUpLoadQiNiuListener<T> {

    void onProgress(double percent);

    /**
     * @param token       本次使用的七牛 token，可用于下一次上传
     * @param domainName  七牛域名
     * @param picUrl      文件地址（域名 + key）
     * @param description 提交给业务接口的图片地址
     */
    void onResult(int requestCode, String key, String token, String domainName, String picUrl, String description);
}
