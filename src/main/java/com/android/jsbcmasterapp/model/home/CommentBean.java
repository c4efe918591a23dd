/*
 * One comment as returned by the comment list service: author nickname, text and time.
 */
package com.android.jsbcmasterapp.model.home;

import com.android.jsbcmasterapp.model.BaseBean;

public class CommentBean extends BaseBean {

    public String globalId;
    public String nickName;
    public String content;
    public String createTime;
}
