/*
 * Restores the user from the userId saved in preferences. With none saved it stops at once;
 * otherwise it fetches that user's info and stops after the reply.
 */
package com.android.jsbcmasterapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.model.home.HomBiz;
import com.android.jsbcmasterapp.model.me.UserInfoBean;
import com.android.jsbcmasterapp.utils.Urls;
import com.android.jsbcmasterapp.utils.Utils;

/**
 * 用保存的用户恢复登录信息，完成后停止
 */
public class LoginService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String userId = Utils.obtainData(this, "userId", "");
        if (userId.isEmpty()) {
            stopSelf();
        } else {
            // The service stops after any reply. A failed parse leaves MyApplication.userInfoBean
            // unchanged, and that field is what Configs.isLogin checks.
            HomBiz.get(this, String.format(Urls.USER_INFO, userId), (code, msg, json) -> {
                UserInfoBean user = HomBiz.parse(code, json, UserInfoBean.class);
                if (user != null) {
                    MyApplication.userInfoBean = user;
                }
                stopSelf();
            });
        }
        // The service is not restarted if the process is killed before the reply arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
