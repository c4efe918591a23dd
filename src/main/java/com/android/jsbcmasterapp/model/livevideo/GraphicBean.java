/*
 * One graphic live message: author, head image, order index and the list of parts making up its
 * content.
 */
package com.android.jsbcmasterapp.model.livevideo;

import com.android.jsbcmasterapp.model.BaseBean;

import java.util.List;

/**
 * 图文直播的一条消息
 */
public class GraphicBean extends BaseBean {

    public long orderIndex;
    public String headUrl;
    public String nickName;
    public List<GraphicDetailBean> contentJson;
}
