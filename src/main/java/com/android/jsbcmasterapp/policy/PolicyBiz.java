/*
 * Question service layer on top of HomBiz.get: it formats the detail or list address, then parses
 * the reply's data into PoliticsDetailBean objects for the listener, passing null when the code is
 * not 200 or data is missing.
 */
package com.android.jsbcmasterapp.policy;

import android.content.Context;

import com.android.jsbcmasterapp.listener.OnHttpRequestListListener;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.home.HomBiz;
import com.android.jsbcmasterapp.policy.bean.PoliticsDetailBean;
import com.google.gson.reflect.TypeToken;

import com.android.jsbcmasterapp.utils.Urls;

import java.util.ArrayList;

/**
 * 问政业务层
 */
public class PolicyBiz {

    private static final PolicyBiz policyBiz = new PolicyBiz();

    public static PolicyBiz getInstance() {
        return policyBiz;
    }

    public void politicsDetail(Context context, String globalId, final OnHttpRequestListener<PoliticsDetailBean> listener) {
        HomBiz.get(context, String.format(Urls.QUESTION_DETAIL, globalId), (code, msg, json) ->
                listener.onResult(code, msg, HomBiz.<PoliticsDetailBean>parse(code, json, PoliticsDetailBean.class)));
    }

    /**
     * 某个分类或类型下的问政列表，category、type 为空时不按其筛选
     */
    public void questionList(Context context, String category, String type, final OnHttpRequestListListener<PoliticsDetailBean> listener) {
        // Null filters become empty strings, because String.format would otherwise insert the text
        // null; category a and type null format the list address with a and an empty string.
        HomBiz.get(context, String.format(Urls.QUESTION_LIST, category == null ? "" : category, type == null ? "" : type), (code, msg, json) ->
                listener.onResult(code, msg, HomBiz.<ArrayList<PoliticsDetailBean>>parse(code, json, new TypeToken<ArrayList<PoliticsDetailBean>>() {
                }.getType())));
    }
}
