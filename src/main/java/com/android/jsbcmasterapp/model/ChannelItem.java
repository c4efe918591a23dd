/*
 * A news channel; HomBiz.obtainNavs collects each value into its id list.
 */
package com.android.jsbcmasterapp.model;

/**
 * 新闻频道
 */
public class ChannelItem extends BaseBean {

    public int id;
    public String name;
    public String value;

    public String getValue() {
        return value;
    }
}
