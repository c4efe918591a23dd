/*
 * Gives callers a usable API token and fetches a new one at most once at a time. Callers that
 * arrive during a fetch are queued as observers, and all of them are notified when it ends,
 * whether or not it succeeded.
 */
package com.android.jsbcmasterapp.utils.retrofit.token;

import android.content.Context;

import com.android.jsbcmasterapp.utils.Urls;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.utils.retrofit.ApiRequest;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

/**
 * 接口 token：过期前直接使用保存的 token；需要时先获取新的 token，获取期间的请求作为观察者等待。
 */
public class TokenUtils extends Observable {

    private static final TokenUtils instance = new TokenUtils();
    /**
     * Guarded by the instance lock, which reGetToken and done both hold.
     */
    private boolean requesting;

    public static TokenUtils getInstance() {
        return instance;
    }

    public interface OnTokenListener extends Observer {
        void onResult(int code, String msg, Object obj);
    }

    public void checkExpireAndRequest(Context context, boolean check, OnTokenListener listener) {
        if (!check || (Utils.obtainData(context, "token", "").length() > 0
                && Utils.obtainLongData(context, "token_expire", 0) > System.currentTimeMillis() / 1000)) {
            listener.onResult(0, null, null);
        } else {
            reGetToken(context, listener);
        }
    }

    /**
     * 重新获取 token（如服务器返回 401 后），完成后通知所有等待的请求
     */
    public synchronized void reGetToken(final Context context, OnTokenListener listener) {
        addObserver(listener);
        if (requesting) {
            return;
        }
        requesting = true;
        ApiRequest.getInstace().getCall(context, Urls.TOKEN, true, false, new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int code, String response) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    Utils.saveData(context, "token", data.getString("token"));
                    // A missing expiresIn saves an expiry of now, so the next check fetches again.
                    Utils.saveLongData(context, "token_expire", System.currentTimeMillis() / 1000 + data.optLong("expiresIn"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                done();
            }

            @Override
            public void onFailure(int code, String response) {
                done();
            }
        });
    }

    private synchronized void done() {
        requesting = false;
        setChanged();
        // Notification goes through Observer.update, not onResult. The listeners are then removed,
        // so each one waits for a single fetch only.
        notifyObservers();
        deleteObservers();
    }
}
