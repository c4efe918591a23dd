/*
 * One question item. The list screen shows its title and passes globalId and status to the detail
 * screen. photos holds PhotoBean entries, and progressList holds the ProgressBean rows that
 * ProgressAdapter displays.
 */
package com.android.jsbcmasterapp.policy.bean;

import com.android.jsbcmasterapp.model.BaseBean;

import java.util.ArrayList;

public class PoliticsDetailBean extends BaseBean {

    public String globalId;
    public String title;
    public String nickName;
    public String createTime;
    public String content;
    public String category;
    public String categoryName;
    public String type;
    public String typeName;
    public int allowComment;
    public int allowLike;
    public int isLiked;
    public int likeCount;
    public int commentCount;
    /**
     * 0 审核中，2 未通过，6 可评价
     */
    public int status;
    public int score;
    public int isOwn;
    public ArrayList<PhotoBean> photos;
    public ArrayList<ProgressBean> progressList;
}
