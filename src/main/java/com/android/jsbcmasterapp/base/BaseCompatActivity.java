/*
 * Template base activity: onCreate prepares the shared image loader and options, asks the subclass
 * for its layout, applies the translucent status bar if requested, sets the layout and then calls
 * initViews, initListener and initData in that order.
 */
package com.android.jsbcmasterapp.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.android.jsbcmasterapp.application.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseCompatActivity extends AppCompatActivity {

    /**
     * 图片沉浸式：内容延伸到状态栏下
     */
    protected boolean isImageTranslucentTheme;
    protected MyApplication application;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        imageLoader = ImageLoader.getInstance();
        options = MyApplication.initDisplayImageOptions(this);
        // getContentViews runs before the flag check, so a subclass may set
        // isImageTranslucentTheme there as well as before super.onCreate.
        int layoutId = getContentViews();
        if (isImageTranslucentTheme) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(layoutId);
        // Views exist from here on, so initViews may look them up.
        initViews();
        initListener();
        initData();
    }

    protected abstract int getContentViews();

    protected abstract void initViews();

    protected abstract void initListener();

    protected abstract void initData();

    public View getView(int id) {
        return findViewById(id);
    }
}
