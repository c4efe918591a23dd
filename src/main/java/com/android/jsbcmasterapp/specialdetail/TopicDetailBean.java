/*
 * Topic details built on the news list item. isTitle and expanded mark an entry used as a channel
 * heading, and topicList holds news items. titleList is non-null from construction and collects
 * the headings added through addTitle.
 */
package com.android.jsbcmasterapp.specialdetail;

import com.android.jsbcmasterapp.model.NewsListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题详情，也用作专题下每个频道的标题项
 */
public class TopicDetailBean extends NewsListBean {

    public String summary;
    public String shareThumbnail;
    public String href;
    public String articleFrom;
    public String articleCover;
    public boolean isTitle;
    public boolean expanded;
    public List<NewsListBean> topicList;
    public List<TopicDetailBean> titleList = new ArrayList<>();

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void addTitle(TopicDetailBean title) {
        titleList.add(title);
    }
}
