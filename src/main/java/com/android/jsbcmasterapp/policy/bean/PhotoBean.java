/*
 * One photo attached to a question, with its url, width and height.
 */
package com.android.jsbcmasterapp.policy.bean;

import com.android.jsbcmasterapp.model.BaseBean;

public class PhotoBean extends BaseBean {

    public String url;
    public int width;
    public int height;
}
