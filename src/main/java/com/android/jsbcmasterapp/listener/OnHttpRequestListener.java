/*
 * Callback receiving a request's code, message and typed result, which is null when parsing yields
 * nothing.
 */
package com.android.jsbcmasterapp.listener;

public interface OnHttpRequestListener<T> {

    /**
     * @param code 200 为成功，其余为服务器的业务码或请求失败
     * @param msg  服务器返回的提示
     */
    void onResult(int code, String msg, T data);
}
