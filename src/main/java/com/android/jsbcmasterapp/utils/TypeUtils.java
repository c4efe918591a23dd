/*
 * Every article type maps to NewsListBean.class, whatever the value.
 */
package com.android.jsbcmasterapp.utils;

import com.android.jsbcmasterapp.model.NewsListBean;

public class TypeUtils {

    /**
     * 文章类型对应的实体类，目前各类型都用 NewsListBean
     */
    public static Class getBean(int articleType) {
        return NewsListBean.class;
    }
}
