/*
 * Home screen service layer: get and post hand requests to ApiRequest, and every reply, success or
 * failure, runs through deliver, which turns it into the server's business code, message and whole
 * JSON object. parse then pulls the data field into a typed object only when that code is 200. The
 * public methods build URLs or JSON bodies, call get or post, and give listeners typed results;
 * appServion also copies server settings into static fields that getTheme and obtainTabs later
 * read, so it should run first.
 */
package com.android.jsbcmasterapp.model.home;

import android.content.Context;

import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.biz.SystemBiz;
import com.android.jsbcmasterapp.listener.OnHttpRequestListListener;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.model.ChannelItem;
import com.android.jsbcmasterapp.model.ThemeBean;
import com.android.jsbcmasterapp.utils.AppSettingConfig;
import com.android.jsbcmasterapp.utils.ModuleConfig;
import com.android.jsbcmasterapp.utils.Urls;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.utils.retrofit.ApiRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页业务层。服务器返回 {"code":200,"message":"...","data":...}，code 200 为成功。
 */
public class HomBiz {

    /**
     * 非 0 时启动图显示在顶部并保留底部区域
     */
    public static int isHalfStartPhoto;
    /**
     * Shared by every parse call; Gson instances may be used from several threads.
     */
    public static Gson gson = new Gson();
    private static final HomBiz homBiz = new HomBiz();

    public static HomBiz getInstance() {
        return homBiz;
    }

    /**
     * Receives channels together with a list of their values in the same order.
     */
    public interface OnNavsListener<T> {
        void onResult(int code, String msg, ArrayList<T> datas, List<String> ids);
    }

    /**
     * 接口结果：code 为服务器的业务码（请求失败时为 -1 或 HTTP 状态码），json 为整个返回
     */
    public interface OnJsonListener {
        void onResult(int code, String msg, JSONObject json);
    }

    public static void get(Context context, String url, OnJsonListener listener) {
        ApiRequest.getInstace().getCall(context, url, callback(listener));
    }

    public static void post(Context context, String url, JSONObject body, OnJsonListener listener) {
        ApiRequest.getInstace().postJsonCall(context, url, body, true, callback(listener));
    }

    /**
     * Both outcomes go to deliver, so listeners see one code scheme whatever ApiRequest reports.
     */
    private static ApiRequest.OnResponeListener callback(final OnJsonListener listener) {
        return new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int code, String response) {
                deliver(code, response, listener);
            }

            @Override
            public void onFailure(int code, String response) {
                deliver(code, response, listener);
            }
        };
    }

    private static void deliver(int code, String response, OnJsonListener listener) {
        // A nonzero transport code or a missing body counts as failure; 0 is remapped to -1 so
        // listeners never get 0 for a failed call. Example: onFailure(404, text) gives (404, null,
        // null).
        if (code != 0 || response == null) {
            listener.onResult(code == 0 ? -1 : code, null, null);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // Example: {"code":200,"message":"ok","data":[...]} gives (200, "ok", json). A missing
            // code reads as 0 and a missing message as an empty string.
            listener.onResult(json.optInt("code"), json.optString("message"), json);
        } catch (JSONException e) {
            // A body that is not a JSON object is reported as -1 with no message.
            listener.onResult(-1, null, null);
        }
    }

    /**
     * json 的 data 按 type 解析，失败时为 null
     */
    public static <T> T parse(int code, JSONObject json, Type type) {
        // Code 200 only comes from a parsed reply, so json is non-null whenever it is read here;
        // other codes or a reply without data give null.
        return code == 200 && json.has("data") ? gson.<T>fromJson(json.opt("data").toString(), type) : null;
    }

    /**
     * 版本信息，同时更新应用设置
     */
    public void appServion(Context context, final OnHttpRequestListener<AppVersionBean> listener) {
        get(context, Urls.APP_VERSION, (code, msg, json) -> {
            // A non-null bean means data parsed as an object, so the settings lookup below can
            // read it.
            AppVersionBean bean = parse(code, json, AppVersionBean.class);
            if (bean != null) {
                JSONObject settings = json.optJSONObject("data").optJSONObject("settings");
                if (settings != null) {
                    // Missing keys overwrite the previous values with an empty string or 0.
                    AppSettingConfig.UMAppKeyAndroid = settings.optString("UMAppKeyAndroid");
                    AppSettingConfig.themeUrl = settings.optString("themeUrl");
                    AppSettingConfig.navUpdateTimestamp = settings.optLong("navUpdateTimestamp");
                    AppSettingConfig.imagePos = settings.optInt("imagePos");
                    SystemBiz.AndroidStartUpCount = settings.optInt("AndroidStartUpCount");
                    isHalfStartPhoto = settings.optInt("isHalfStartPhoto");
                }
            }
            // Called on failure as well, with a null bean.
            listener.onResult(code, msg, bean);
        });
    }

    /**
     * Fetches from the themeUrl that appServion stored, so it must run after a successful
     * appServion.
     */
    public void getTheme(Context context, final OnHttpRequestListener<ThemeBean> listener) {
        get(context, AppSettingConfig.themeUrl, (code, msg, json) -> listener.onResult(code, msg, HomBiz.<ThemeBean>parse(code, json, ThemeBean.class)));
    }

    /**
     * 新闻频道，ids 为各频道的 value，与 datas 顺序一致；失败时两者为空
     */
    public void obtainNavs(Context context, final OnNavsListener<ChannelItem> listener) {
        get(context, Urls.NAVS, (code, msg, json) -> {
            // A failed request or missing data becomes an empty list, so listeners never get null.
            ArrayList<ChannelItem> datas = parse(code, json, new TypeToken<ArrayList<ChannelItem>>() {
            }.getType());
            if (datas == null) {
                datas = new ArrayList<>();
            }
            List<String> ids = new ArrayList<>();
            // Example: channels with values x and y give ids [x, y].
            for (ChannelItem item : datas) {
                ids.add(item.getValue());
            }
            listener.onResult(code, msg, datas, ids);
        });
    }

    /**
     * 首页底部导航，保存到 ModuleConfig 和文件 index_tabs
     */
    public void obtainTabs(final Context context, final OnHttpRequestListener<BaseBean> listener) {
        get(context, Urls.TABS, (code, msg, json) -> {
            ArrayList<ModuleConfig.ModuleBean> tabs = parse(code, json, new TypeToken<ArrayList<ModuleConfig.ModuleBean>>() {
            }.getType());
            // Only a successful reply replaces the tabs, writes them to the index_tabs file and
            // stores the navUpdateTimestamp last set by appServion.
            if (tabs != null) {
                ModuleConfig.moduleBean.tabs = tabs;
                Utils.writeObjectToFile(context, tabs, "index_tabs");
                Utils.saveLongData(context.getApplicationContext(), "navUpdateTimestamp", AppSettingConfig.navUpdateTimestamp);
            }
            // Always hands back ModuleConfig.moduleBean, so after a failure the listener still
            // gets the tabs held before.
            listener.onResult(code, msg, ModuleConfig.moduleBean);
        });
    }

    public void submitQuestion(Context context, String title, String content, ArrayList<String> urls, String username, String phone, int isShow, final OnHttpRequestListener<BaseBean> listener) {
        JSONObject body = new JSONObject();
        try {
            // put returns the same object, so the chain fills one body; if a put throws, later
            // keys are skipped and the partial body is still posted.
            body.put("title", title).put("content", content).put("urls", new JSONArray(urls))
                    .put("userName", username).put("phone", phone).put("isShow", isShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only code and message reach the caller; data is always null.
        post(context, Urls.QUESTION_SUBMIT, body, (code, msg, json) -> listener.onResult(code, msg, null));
    }

    /**
     * 点赞
     */
    public void prise(Context context, String globalId, String replyId, int type, final OnHttpRequestListener<BaseBean> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("globalId", globalId).put("replyId", replyId).put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Urls.PRISE, body, (code, msg, json) -> listener.onResult(code, msg, null));
    }

    /**
     * 满意度评价
     */
    public void ratingScore(Context context, String globalId, int score, final OnHttpRequestListener<String> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("globalId", globalId).put("score", score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The String listener always receives null data.
        post(context, Urls.QUESTION_RATING, body, (code, msg, json) -> listener.onResult(code, msg, null));
    }

    /**
     * The URL gets globalId, page and type in that order; the list is null when the request fails
     * or has no data.
     */
    public void commentList(Context context, String globalId, int page, int type, final OnHttpRequestListListener<CommentBean> listener) {
        get(context, String.format(Urls.COMMENT_LIST, globalId, page, type), (code, msg, json) ->
                listener.onResult(code, msg, HomBiz.<ArrayList<CommentBean>>parse(code, json, new TypeToken<ArrayList<CommentBean>>() {
                }.getType())));
    }

    /**
     * 发表评论（回复问政），以登录用户的名字发表
     */
    public void reply(Context context, String globalId, String content, final OnHttpRequestListener<BaseBean> listener) {
        JSONObject body = new JSONObject();
        try {
            // Reads MyApplication.userInfoBean directly, so callers must make sure a user is
            // logged in first.
            body.put("globalId", globalId).put("content", content).put("userName", MyApplication.userInfoBean.userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, Urls.COMMENT_ADD, body, (code, msg, json) -> listener.onResult(code, msg, null));
    }
}
