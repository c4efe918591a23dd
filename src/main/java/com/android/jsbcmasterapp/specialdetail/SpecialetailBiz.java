/*
 * Fetches a topic's detail from the server and turns the JSON into a TopicDetailBean for a
 * listener. topicDetail fills in the top-level fields, then walks the nested channel list: each
 * channel becomes a title bean whose items come from getNews, and channels with no items are
 * dropped. getNews builds each article with a bean class chosen by its articleType and fills in an
 * unset showType from the thumbnail count. In topic mode it keeps at most five articles plus a
 * closing 90001 entry, which topicDetail labels with the channel's ids and name.
 */
package com.android.jsbcmasterapp.specialdetail;

import android.content.Context;

import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.ExtraJsonBean;
import com.android.jsbcmasterapp.model.NewsListBean;
import com.android.jsbcmasterapp.utils.AppSettingConfig;
import com.android.jsbcmasterapp.utils.JsonUtils;
import com.android.jsbcmasterapp.utils.TypeUtils;
import com.android.jsbcmasterapp.utils.Urls;
import com.android.jsbcmasterapp.utils.retrofit.ApiRequest;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述: 专题详情业务层
 * 单例由静态内部类持有，首次调用 getInstance() 时才创建实例【延迟加载】
 */
public class SpecialetailBiz {


    public static Gson gson = new Gson();

    public static final class SpecialetailBizInstance {
        public static final SpecialetailBiz instance = new SpecialetailBiz();
    }

    /**
     * Every call returns the same instance; the JVM initializes the holder class once, even when
     * the first calls come from several threads.
     */
    public static SpecialetailBiz getInstance() {
        return SpecialetailBizInstance.instance;
    }

    /***
     * 专题详情
     */
    public void topicDetail(final Context context, String globalId, final OnHttpRequestListener<TopicDetailBean> listener) {
        final String url = String.format(Urls.TOPIC_DETAIL, globalId);
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int errorCode, String message) {
                // Network failures reach the listener as code -1 with no message and no data.
                if (listener != null) {
                    listener.onResult(-1, null, null);
                }
            }

            @Override
            public void onSuccess(int errorCode, String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
                    TopicDetailBean topicDetailBean = new TopicDetailBean();

                    topicDetailBean.globalId = JsonUtils.validLongIsNull(jsonObject, "globalId");
                    topicDetailBean.title = JsonUtils.validStringIsNull(jsonObject, "title");
                    topicDetailBean.summary = JsonUtils.validStringIsNull(jsonObject, "summary");
                    topicDetailBean.shareThumbnail = JsonUtils.validStringIsNull(jsonObject, "shareThumbnail");
                    topicDetailBean.href = JsonUtils.validStringIsNull(jsonObject, "href");
                    topicDetailBean.articleFrom = JsonUtils.validStringIsNull(jsonObject, "articleFrom");
                    topicDetailBean.articleCover = JsonUtils.validStringIsNull(jsonObject, "articleCover");

                    // channelArticleData and its childrenChannels are JSON text held in string
                    // fields, so each level is parsed again from its string.
                    String channelArticleData = JsonUtils.validStringIsNull(jsonObject, "channelArticleData");
                    if (JsonUtils.checkStringIsNull(channelArticleData)) {
                        JSONObject titleDataObject = new JSONObject(channelArticleData);
                        String channelData = JsonUtils.validStringIsNull(titleDataObject, "childrenChannels");
                        if (JsonUtils.checkStringIsNull(channelData)) {
                            JSONArray titleJsonArray = new JSONArray(channelData);
                            List<NewsListBean> mTopicList = new ArrayList<NewsListBean>();

                            for (int i = 0; i < titleJsonArray.length(); i++) {
                                JSONObject object = titleJsonArray.getJSONObject(i);

                                // mTopicList is typed NewsListBean yet holds TopicDetailBean
                                // items, so TopicDetailBean is a NewsListBean subtype.
                                TopicDetailBean topicTitleBean = new TopicDetailBean();
                                mTopicList.add(topicTitleBean);

                                topicDetailBean.addTitle(topicTitleBean);
                                // _id carries the topic's id, while globalId carries the channel's
                                // own id.
                                topicTitleBean._id = globalId;
                                topicTitleBean.globalId = JsonUtils.validLongIsNull(object, "channelId");
                                topicTitleBean.title = JsonUtils.validStringIsNull(object, "channelName");
                                topicTitleBean.isTitle = true;
                                topicTitleBean.setExpanded(true);

                                String featureChannelArticleData = JsonUtils.validStringIsNull(object, "featureChannelArticleData");
                                topicTitleBean.topicList = getNews(featureChannelArticleData, true);


                                // A channel with a null or empty item list is taken back out of
                                // titleList and mTopicList, so only channels with items remain.
                                if (topicTitleBean.topicList == null || topicTitleBean.topicList.isEmpty()) {
                                    topicDetailBean.titleList.remove(topicTitleBean);
                                    mTopicList.remove(topicTitleBean);
                                } else {
                                    // Only the last item is checked, because getNews appends its
                                    // 90001 entry at the end.
                                    NewsListBean newsListBean = topicTitleBean.topicList.get(topicTitleBean.topicList.size() - 1);
                                    // 90001: 末尾的“更多”项
                                    if (newsListBean.showType == 90001) {
                                        newsListBean._id = globalId;
                                        newsListBean.globalId = topicTitleBean.globalId;
                                        newsListBean.title = topicTitleBean.title;

                                        // With the entry after five articles (size 6), position 4,
                                        // the fifth article, gets hasMoreTopic; a list of one
                                        // article plus the entry (size 2) flags nothing.
                                        if (topicTitleBean.topicList.size() > 2) {
                                            int position = topicTitleBean.topicList.size() - 2;
                                            NewsListBean lastNews = topicTitleBean.topicList.get(position);
                                            lastNews.hasMoreTopic = true;
                                        }

                                    }
                                }
                            }

                            topicDetailBean.topicList = mTopicList;
                        }
                    }


                    if (listener != null) {
                        listener.onResult(0, null, topicDetailBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error goes through onFailure, so the listener sees -1 just as for
                    // a network error.
                    onFailure(0, null);
                }

            }
        });
    }

    /**
     * 解析专题新闻列表，专题最多取 5 条，超出时末尾追加“更多”项
     */
    public ArrayList<NewsListBean> getNews(String newsData, boolean isTopic) throws Exception {
        // Returns null rather than an empty list when JsonUtils.checkStringIsNull rejects
        // newsData.
        if (!JsonUtils.checkStringIsNull(newsData)) {
            return null;
        }

        JSONArray jsonArray = new JSONArray(newsData);
        int length = jsonArray.length();
        boolean isMoreTopic = false;

        // The cap counts array slots, not kept articles: with 7 entries and slot 2 rejected, four
        // articles plus the 90001 entry are returned.
        if (isTopic && length > 5) {
            length = 5;
            isMoreTopic = true;
        }

        ArrayList<NewsListBean> mNewsList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (!JsonUtils.checkStringIsNull(jsonArray.getString(i))) {
                continue;
            }

            JSONObject itemNews = jsonArray.getJSONObject(i);
            int articleType = JsonUtils.validIntIsNull(itemNews, "articleType");

            // TypeUtils.getBean picks the concrete class for this articleType, and Gson's adapter
            // for that class builds the bean that is then used as a NewsListBean.
            Class beanClass = TypeUtils.getBean(articleType);
            TypeAdapter adapter = gson.getAdapter(beanClass);
            NewsListBean newsListBean = (NewsListBean) adapter.fromJson(itemNews.toString());


            String extraJson = JsonUtils.validStringIsNull(itemNews, "extraJson");

            if (JsonUtils.checkStringIsNull(extraJson)) {
                newsListBean.extraJsonBean = gson.fromJson(extraJson, ExtraJsonBean.class);
            }


            // A showType of -1 is filled in from thumbnailsJson: null or empty gives 0, one
            // thumbnail gives 11 when AppSettingConfig.imagePos is 1 and 12 otherwise, and more
            // than one gives 80.
            if (newsListBean != null && newsListBean.showType == -1) {
                if (newsListBean.thumbnailsJson != null) {
                    if (newsListBean.thumbnailsJson.size() == 0) {
                        newsListBean.showType = 0;
                    } else if (newsListBean.thumbnailsJson.size() == 1) {
                        if (AppSettingConfig.imagePos == 1) {
                            newsListBean.showType = 11;
                        } else {
                            newsListBean.showType = 12;
                        }
                    } else if (newsListBean.thumbnailsJson.size() > 1) {
                        newsListBean.showType = 80;
                    }
                } else {
                    newsListBean.showType = 0;
                }
            }
            mNewsList.add(newsListBean);
        }

        if (isTopic && isMoreTopic) {
            mNewsList.add(new NewsListBean(90001));
        }

        return mNewsList;

    }


    /**
     * Callback that delivers a result code, a message, a list of T and a list of label strings in
     * one call.
     */
    public interface OnNavsListener<T> {

        public void onResult(int result, String message, ArrayList<T> data, List<String> labelList);

    }

    public static final String LOCAL_NAVS_FILE = "navs";

}
