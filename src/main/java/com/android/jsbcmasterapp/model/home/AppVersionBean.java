/*
 * Version and startup data parsed by HomBiz.appServion, including the list of startup images.
 */
package com.android.jsbcmasterapp.model.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.Urls;

import java.util.List;

public class AppVersionBean extends BaseBean {

    public long navUpdateTimestamp;
    public int isNavUpdated;
    public int loadingTime;
    public int CanHorizontalMove;
    public List<ImgBean> startPhotoList;

    /**
     * 启动图
     */
    public static class ImgBean extends BaseBean {
        public String url;
        public long globalId;

        /**
         * Turns the numeric id into text for the article address; 42 becomes "42".
         */
        public String getGlobalId() {
            return String.valueOf(globalId);
        }

        /**
         * 打开广告指向的文章
         */
        public void Route(Context context, ImgBean bean) {
            // Uses the bean argument, not this instance; the article address goes to whichever app
            // handles ACTION_VIEW for it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Urls.ARTICLE, bean.getGlobalId()))));
        }
    }
}
