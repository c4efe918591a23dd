/*
 * A news list entry whose showType selects the list style.
 */
package com.android.jsbcmasterapp.model;

import java.util.List;

public class NewsListBean extends BaseBean {

    /**
     * 列表样式，-1 表示由缩略图数量决定
     */
    public int showType;
    public String _id;
    public long globalId;
    public String title;
    public boolean hasMoreTopic;
    public ExtraJsonBean extraJsonBean;
    public List<String> thumbnailsJson;

    /**
     * Gson uses this no-argument constructor, so showType stays -1 unless the JSON supplies one.
     */
    public NewsListBean() {
        this(-1);
    }

    public NewsListBean(int showType) {
        this.showType = showType;
    }
}
