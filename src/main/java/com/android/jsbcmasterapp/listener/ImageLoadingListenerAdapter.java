package com.android.jsbcmasterapp.listener;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载回调的空实现，按需覆写
 */
public class ImageLoadingListenerAdapter extends SimpleImageLoadingListener {
}
