/*
 * One part of a live message, holding text, image, video and size fields.
 */
package com.android.jsbcmasterapp.model.livevideo;

import com.android.jsbcmasterapp.model.BaseBean;

/**
 * 消息的一部分：type 0 文字，1 图片，2 视频
 */
public class GraphicDetailBean extends BaseBean {

    public int type;
    public String content;
    public String imgUrl;
    public String playUrl;
    public String playCover;
    public double width;
    public double height;
}
