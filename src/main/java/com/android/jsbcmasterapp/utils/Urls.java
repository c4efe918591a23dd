/*
 * Endpoint addresses, built once by appending paths to SERVER. The ones with %s are templates
 * filled by String.format, as LoginService does with USER_INFO.
 */
package com.android.jsbcmasterapp.utils;

/**
 * 接口地址。服务器地址取自设置 app.server（系统属性），默认为本机。
 */
public class Urls {

    /**
     * Must end with "/", because every path below is appended without a separator.
     */
    public static final String SERVER = System.getProperty("app.server", "http://localhost/");
    /**
     * 七牛上传域名（host[:port]），默认与服务器同一主机
     */
    public static final String QINIU_UPLOAD_HOST = System.getProperty("app.qiniu", SERVER.replaceAll("^https?://|/.*$", ""));

    public static final String TOKEN = SERVER + "api/token";
    public static final String APP_VERSION = SERVER + "api/appVersion";
    public static final String NAVS = SERVER + "api/navs";
    public static final String TABS = SERVER + "api/tabs";
    public static final String TOPIC_DETAIL = SERVER + "api/topic?globalId=%s";
    public static final String USER_INFO = SERVER + "api/user?userId=%s";
    public static final String QUESTION_LIST = SERVER + "api/question/list?category=%s&type=%s";
    public static final String QUESTION_DETAIL = SERVER + "api/question/detail?globalId=%s";
    public static final String QUESTION_SUBMIT = SERVER + "api/question/submit";
    public static final String QUESTION_RATING = SERVER + "api/question/rating";
    public static final String PRISE = SERVER + "api/prise";
    public static final String COMMENT_LIST = SERVER + "api/comment/list?globalId=%s&page=%s&type=%s";
    public static final String COMMENT_ADD = SERVER + "api/comment/add";
    public static final String QINIU_TOKEN = SERVER + "api/qiniu/token";
    public static final String UPLOAD = SERVER + "api/upload";
    public static final String ARTICLE = SERVER + "article/%s";
}
