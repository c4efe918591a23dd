/*
 * The logged-in user's name and phone, held in MyApplication.userInfoBean.
 */
package com.android.jsbcmasterapp.model.me;

import com.android.jsbcmasterapp.model.BaseBean;

public class UserInfoBean extends BaseBean {

    public String userName;
    public String phone;
}
