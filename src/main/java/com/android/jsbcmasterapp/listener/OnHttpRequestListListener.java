/*
 * Callback for requests whose result is a list, which is null when the request fails.
 */
package com.android.jsbcmasterapp.listener;

import java.util.ArrayList;

public interface OnHttpRequestListListener<T> {

    void onResult(int code, String msg, ArrayList<T> list);
}
