package com.android.jsbcmasterapp.model;

/**
 * 皮肤信息
 */
public class ThemeBean extends BaseBean {
}
