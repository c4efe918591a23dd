/*
 * One progress step, shown by ProgressAdapter as content above createTime.
 */
package com.android.jsbcmasterapp.policy.bean;

import com.android.jsbcmasterapp.model.BaseBean;

/**
 * 问政的办理进展
 */
public class ProgressBean extends BaseBean {

    public String content;
    public String createTime;
}
