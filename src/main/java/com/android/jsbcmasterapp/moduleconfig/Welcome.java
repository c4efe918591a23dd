/*
 * Runs the splash screen: it asks the server for version data, gets the privacy agreement accepted
 * and permissions granted, lays out the start image, syncs the channel list, then counts down
 * before opening the guide or the main screen. initData starts the chain through appVersion, which
 * leads to continueAppVersion and then to showStartImage and obtainNav. A failed step shows
 * error(), whose Retry re-enters at the failed request. The countdown lives in handler and ends in
 * redirect(), which the skip button and a resume after an ad click also reach; values copied from
 * the version bean (adTime, NavUpdateTime, IsNavUpdated, versionBean) are state that the later
 * steps read.
 */
package com.android.jsbcmasterapp.moduleconfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseCompatActivity;
import com.android.jsbcmasterapp.biz.SystemBiz;
import com.android.jsbcmasterapp.listener.ImageLoadingListenerAdapter;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.model.ChannelItem;
import com.android.jsbcmasterapp.model.ThemeBean;
import com.android.jsbcmasterapp.model.home.AppVersionBean;
import com.android.jsbcmasterapp.model.home.HomBiz;
import com.android.jsbcmasterapp.service.LoginService;
import com.android.jsbcmasterapp.service.ParseAreaService;
import com.android.jsbcmasterapp.sort.ChannelManage;
import com.android.jsbcmasterapp.utils.AppSettingConfig;
import com.android.jsbcmasterapp.utils.ColorFilterImageView;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.JsonUtils;
import com.android.jsbcmasterapp.utils.ModuleConfig;
import com.android.jsbcmasterapp.utils.Urls;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.utils.retrofit.ApiRequest;
import com.android.jsbcmasterapp.view.SecretDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class Welcome extends BaseCompatActivity {

    /**
     * Created only in showStartImage when the version data lists start images, so adImgClick,
     * scaleImage and transImage run only after it exists.
     */
    private ColorFilterImageView ad_view;

    private ColorFilterImageView bottom_img_bg;// 底部衔接的背景图片
    private ColorFilterImageView bottom_img;// 底部图片
    private TextView passtime_tv;
    private LinearLayout redirecting_tv;
    /**
     * 用来接收接口下载的最新版本信息
     */
    public AppVersionBean versionBean;
    private ColorFilterImageView phototopleft_image;// 左上角的logo


    /**
     * Seconds left in the countdown; continueAppVersion replaces this default with the server's
     * loadingTime, and handler decrements it once per tick.
     */
    public int adTime = 2;
    /**
     * Used as the Message.what code for countdown ticks, so removeMessages(PASS_TIME) cancels any
     * pending tick.
     */
    private final static int PASS_TIME = 500;

    /**
     * Intent extras read in initData and handed on by redirect: the shortcut flag and id go to
     * MyApplication, and pushdata goes to whichever activity opens next.
     */
    private boolean isShortCut;
    private String pushdata;
    private String publishId;

    private ViewGroup top_layout;
    private ViewGroup bottom_layout;

    /**
     * Height of the bottom strip in pixels, computed in initData and subtracted from the screen
     * height for top_layout in half-screen mode.
     */
    private int bottomHeight;// 底部图片的高度
    private TextView version_tv;

    /**
     * Set when the start image is clicked; onResume then sends the user on as soon as the screen
     * comes back from the ad's route.
     */
    private boolean isClickAd;
    /**
     * Copied from the version bean in continueAppVersion and compared in obtainNav with the stored
     * nav_update_time to decide whether channels are fetched again.
     */
    private long NavUpdateTime;
    private int IsNavUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected int getContentViews() {
        Log.i("TAG", "JINLAILE");
        // requestWindowFeature only takes effect before the content view is set, so it runs here
        // while the layout id is being handed back.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 标记使用图片沉浸式样式
        isImageTranslucentTheme = true;
        return Res.getLayoutID("welcome");
    }

    protected void initViews() {
        top_layout = (ViewGroup) getView(Res.getWidgetID("top_layout"));
        passtime_tv = (TextView) getView(Res.getWidgetID("passtime_tv"));
        redirecting_tv = (LinearLayout) getView(Res.getWidgetID("redirecting_tv"));
        phototopleft_image = (ColorFilterImageView) getView(Res.getWidgetID("phototopleft_image"));
        bottom_img = (ColorFilterImageView) getView(Res.getWidgetID("bottom_img"));
        bottom_img_bg = (ColorFilterImageView) getView(Res.getWidgetID("bottom_img_bg"));
        version_tv = (TextView) getView(Res.getWidgetID("version_tv"));
    }

    protected void initListener() {
        MyApplication.getScreenSize(this);
        // The skip label jumps straight to redirect(); it is only made visible once obtainNav or
        // refreshTabs has scheduled the countdown.
        redirecting_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.removeMessages(PASS_TIME);
                redirect();
            }
        });
        ApiRequest.getInstace().init(this, Urls.SERVER);
    }

    protected void initData() {
        isShortCut = getIntent().getBooleanExtra("isShortCut", false);

        publishId = getIntent().getStringExtra("id");

        // Since 0 is the default, the timestamp is written on the first launch only and later
        // launches keep it.
        if (Utils.obtainLongData(this, "firstCome", 0) == 0) {
            // 记录首次启动的时间戳（秒）
            Utils.saveLongData(this, "firstCome", System.currentTimeMillis() / 1000);
        }

        // Scales a 316-pixel strip designed for a 1920-pixel-high screen; a screen height of 2400
        // gives 2400 * 316 / 1920 = 395 pixels.
        bottomHeight = MyApplication.height * 316 / 1920;
        bottom_layout = (ViewGroup) getView(Res.getWidgetID("bottom_layout"));
        ViewGroup.LayoutParams layoutParams = bottom_layout.getLayoutParams();
        layoutParams.height = bottomHeight;
        bottom_layout.setLayoutParams(layoutParams);

        pushdata = getIntent().getStringExtra("pushdata");
        // Starts the asynchronous chain; onRequestPermissionsResult calls initData again, so a
        // granted permission request repeats these steps and the version request.
        appVersion();
    }

    /**
     * 弹出保密协议
     */
    private void showSecretDialog(AppVersionBean versionBean) {
        SecretDialog dialog = new SecretDialog(this, Res.getString("secret_text"));
        dialog.onSureClickListener = new SecretDialog.OnSureClickListener() {
            @Override
            public void onSure() {
                // Saved before the permission check, so a later pass through appVersion skips the
                // dialog even while permissions are still pending.
                Utils.saveBooleanData(Welcome.this, "showSecret", true);
                // When checkPermession returns false nothing more runs here; the flow resumes only
                // through onRequestPermissionsResult.
                if (MyApplication.checkPermession(Welcome.this, Configs.PERMESSION_ARR, 1000)) {
                    MyApplication.initSetting();

                    // 显示当前版本号
                    version_tv.setText("v" + Utils.obtainCurrentVersion(Welcome.this));

                    UMConfigure.setLogEnabled(false);
                    UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE,
                            AppSettingConfig.UMAppKeyAndroid);
                    continueAppVersion(versionBean);

                }
            }

            @Override
            public void onExit() {
                // Declining the agreement ends the app instead of moving on.
                application.exit(Welcome.this);
            }
        };
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Reruns the whole startup, including the version request, only when every permission was
        // granted; a refusal (or a cancelled request) leaves the app instead of asking again.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            initData();
        } else {
            application.exit(this);
        }
    }

    /**
     * The result picks between the agreement dialog, which continues through onSure, and the
     * direct path when the agreement was accepted earlier.
     */
    private void appVersion() {
        HomBiz.getInstance().appServion(this, new OnHttpRequestListener<AppVersionBean>() {

            @Override
            public void onResult(int status, String msg, AppVersionBean data) {
                // status and msg are ignored; data can be null, and continueAppVersion turns a
                // null bean into error(0).
                if (!Utils.obtainBooleanData(Welcome.this, "showSecret", false)) {
                    showSecretDialog(data);
                } else if (MyApplication.checkPermession(Welcome.this, Configs.PERMESSION_ARR,
                        1000)) {
                    MyApplication.initSetting();

                    // 显示当前版本号
                    version_tv.setText("v" + Utils.obtainCurrentVersion(Welcome.this));

                    UMConfigure.setLogEnabled(false);
                    UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE,
                            AppSettingConfig.UMAppKeyAndroid);
                    continueAppVersion(data);
                }
            }
        });
    }

    /**
     * Reached from either appVersion or onSure, and again after a Retry of the version request.
     */
    private void continueAppVersion(AppVersionBean appVersionBean) {
        refreshTheme();
        // Only the first pass (the field still holds the inflated view, with its layout id) adds
        // the new image view and starts the services, so a retry after error(0) does neither again.
        if (bottom_img.getId() != View.NO_ID) {
            // The new view gets no id, so the check above fails on later passes; it sits centered
            // in bottom_layout at 70 percent scale showing the start mipmap.
            bottom_img = new ColorFilterImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            bottom_layout.addView(bottom_img, params);
            bottom_img.setScaleX(0.7f);
            bottom_img.setScaleY(0.7f);
            bottom_img.setImageResource(Res.getMipMapID("start"));
            startService(new Intent(this, ParseAreaService.class));
            startService(new Intent(this, LoginService.class));
        }
        // With a null bean the nav fields keep their earlier values; obtainNav is not reached
        // then, because error(0) runs instead.
        if (appVersionBean != null) {
            NavUpdateTime = appVersionBean.navUpdateTimestamp;
            IsNavUpdated = appVersionBean.isNavUpdated;
        }
        if (HomBiz.isHalfStartPhoto != 0) {// 非0时启动图显示在顶部并保留底部区域，0时隐藏底部区域
            bottom_layout.setVisibility(View.VISIBLE);
            bottom_img_bg.setBackgroundColor(Color.WHITE);
            ViewGroup.LayoutParams layoutParams = top_layout.getLayoutParams();
            // With the 2400-pixel example from initData, top_layout becomes 2400 - 395 = 2005
            // pixels and the bottom strip takes the rest.
            layoutParams.height = MyApplication.height - bottomHeight;
            top_layout.setLayoutParams(layoutParams);
        } else {
            bottom_layout.setVisibility(View.GONE);
            bottom_img_bg.setBackgroundResource(Res.getDrawableID("video_bottom_bg"));
        }
        if (appVersionBean != null) {
            adTime = appVersionBean.loadingTime;
            // A loadingTime of 0 falls back to three seconds; a value of 5 shows "5s" and ticks 5
            // down to 1 before redirecting.
            if (adTime == 0) {
                adTime = 3;
            }
            passtime_tv.setText(adTime + "s");
            versionBean = appVersionBean;
            showStartImage();
            obtainNav();
        } else {
            // No version data means nothing below can run, so the dialog offers exit or a new
            // version request.
            error(0);
        }

    }

    private void error(final int flag) {
        // No dialog is built once the screen is closing, for example after redirect() has called
        // finish().
        if (isFinishing()) {
            return;
        }

        // 获取版本信息和获取频道都是独立请求服务器的过程，请求失败时提示退出或重试
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Res.getStringID("prompt")).setMessage(Res.getStringID("appversion_error"))
                .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(Res.getStringID("exit"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                application.exit(Welcome.this);
            }
        }).setNegativeButton(Res.getStringID("retry"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Flag 0 means the version request failed, and Retry repeats it. Otherwise the
                // channel fetch failed, and Retry fetches the channels again.
                if (flag == 0) {
                    appVersion();
                } else {
                    obtainNav();
                }
            }
        }).show();
    }

    private void refreshTheme() {

        // The theme is requested only when JsonUtils.checkStringIsNull accepts themeUrl; the
        // callback ignores the result and the splash flow does not wait for it.
        if (JsonUtils.checkStringIsNull(AppSettingConfig.themeUrl)) {
            // 刷新皮肤的信息
            HomBiz.getInstance().getTheme(this, new OnHttpRequestListener<ThemeBean>() {

                @Override
                public void onResult(int status, String msg, ThemeBean data) {
                }

            });
        }

    }

    /**
     * Tabs and channels are decided separately; each path schedules the countdown, except a
     * channel fetch that returns nothing while no user channels are saved.
     */
    private void obtainNav() {
        long navUpdateTime = Utils.obtainLongData(getApplicationContext(),
                "navUpdateTimestamp", 0);
        // Tabs are fetched again only when a timestamp was stored before and the configured one is
        // newer: stored 100 with configured 200 calls refreshTabs, while stored 0 loads the cached
        // tabs and stores 200.
        if (navUpdateTime > 0 && AppSettingConfig.navUpdateTimestamp > navUpdateTime) {
            refreshTabs();
        } else {
            Object cached_tabs = Utils.readObjectFromFile(this, "index_tabs");
            // Only a cached ArrayList replaces the module tabs; anything else read from the file
            // leaves them as they are.
            if (cached_tabs != null && cached_tabs instanceof ArrayList<?>) {
                ModuleConfig.moduleBean.tabs = (ArrayList) cached_tabs;
            }
            Utils.saveLongData(getApplicationContext(), "navUpdateTimestamp",
                    AppSettingConfig.navUpdateTimestamp);
        }
        // The channel timestamp is saved as an int (see the cast below) and widened to long for
        // this comparison.
        long local_time = Utils.obtainIntData(getApplicationContext(), "nav_update_time", 0);
        boolean update_time = NavUpdateTime > local_time;
        boolean isupdated = IsNavUpdated == 1;
        // The local channel table is wiped only when the server flags a nav update and its
        // timestamp is newer; the fetch below then refills it.
        if (isupdated && update_time) {
            ChannelManage.getManage(MyApplication.helper).deleteAll();
        }
        if (update_time) {
            // 获取新闻频道
            HomBiz.getInstance().obtainNavs(this, new HomBiz.OnNavsListener<ChannelItem>() {

                @Override
                public void onResult(int status, String msg, ArrayList<ChannelItem> datas,
                                     List<String> ids) {
                    // Whichever of this and the tab callback comes last runs the one countdown.
                    handler.removeMessages(PASS_TIME);
                    ChannelManage.getManage(MyApplication.helper).updateNameById(datas);
                    ArrayList<ChannelItem> cache_user = (ArrayList<ChannelItem>) ChannelManage
                            .getManage(MyApplication.helper).getUserChannel();
                    ArrayList<ChannelItem> cache_other = (ArrayList<ChannelItem>) ChannelManage
                            .getManage(MyApplication.helper).getOtherChannel();
                    // With server channels and saved user channels, checkItemExist drops channels
                    // the server no longer lists and strips known ones from datas, so only new
                    // channels are saved as other channels; with no saved user channels, all
                    // server channels become user channels.
                    if (datas != null && !datas.isEmpty()) {
                        if (cache_user != null && !cache_user.isEmpty()) {
                            checkItemExist(cache_user, datas, ids, "1");
                            if (cache_other != null && !cache_other.isEmpty()) {
                                checkItemExist(cache_other, datas, ids, "0");
                            }
                            ChannelManage.getManage(MyApplication.helper).saveOtherChannel(datas);
                        } else {
                            ChannelManage.getManage(MyApplication.helper).saveUserChannel(datas);
                        }
                        // Stored only after a non-empty result, so an empty response makes the
                        // next launch fetch again.
                        Utils.saveIntData(getApplicationContext(), "nav_update_time",
                                (int)NavUpdateTime);
                        // The first tick comes one second later; the countdown then runs as
                        // described on handler.
                        handler.sendEmptyMessageDelayed(PASS_TIME, 1000);
                        redirecting_tv.setVisibility(View.VISIBLE);
                    } else {
                        // An empty server list still continues when user channels are saved; with
                        // neither, error(1) offers a retry of obtainNav.
                        if (cache_user != null && !cache_user.isEmpty()) {
                            handler.sendEmptyMessageDelayed(PASS_TIME, 1000);
                            redirecting_tv.setVisibility(View.VISIBLE);
                        } else {
                            error(1);
                        }
                    }

                }
            });
        } else {
            // No newer channel data, so the countdown starts without a request.
            handler.sendEmptyMessageDelayed(PASS_TIME, 1000);
            redirecting_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * datas and ids are treated as parallel lists, ids[k] being the value of datas[k]. With ids
     * [a, b, c] and cached [a, x]: a is found, so datas loses index 0 and ids becomes [b, c]; x is
     * missing at i = 1, so it is deleted, leaving b and c as the new channels.
     */
    private void checkItemExist(ArrayList<ChannelItem> cache_channels, ArrayList<ChannelItem> datas,
                                List<String> ids, String user) {
        for (int i = 0; i < cache_channels.size(); i++) {
            ChannelItem item = cache_channels.get(i);
            if (!ids.contains(item.getValue())) {
                // The first cached channel is kept even when the server lacks it, as long as a
                // chanelname preference is stored; any other missing channel is deleted under the
                // given user flag ("1" or "0").
                if (TextUtils.isEmpty(Utils.obtainData(Welcome.this, "chanelname", ""))
                        || i != 0) {
                    ChannelManage.getManage(MyApplication.helper).deleteChannel(
                            String.valueOf(item.id), user);
                }

            } else {
                // Removing by the index in ids before removing the id itself keeps the two lists
                // in step.
                datas.remove(ids.indexOf(item.getValue()));
                ids.remove(item.getValue());
            }
        }
    }

    private void refreshTabs() {
        // Runs when the configured tab timestamp is newer; any result, success or failure, starts
        // the countdown.
        HomBiz.getInstance().obtainTabs(this, new OnHttpRequestListener<BaseBean>() {

            @Override
            public void onResult(int status, String msg, BaseBean data) {
                // The channel path starts the countdown too; one chain runs, not two.
                handler.removeMessages(PASS_TIME);
                handler.sendEmptyMessageDelayed(PASS_TIME, 1000);
                redirecting_tv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing when no start images are listed, leaving top_layout as laid out.
     */
    private void showStartImage() {
        if (versionBean != null && versionBean.startPhotoList != null
                && !versionBean.startPhotoList.isEmpty()) {

            // Added last as a full-size child of top_layout, so it is drawn above the views
            // already there.
            ad_view = new ColorFilterImageView(this);
            ad_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            top_layout.addView(ad_view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The stored index is shown and the next one stored; past the last image the first
            // one comes again.
            int index = Utils.obtainIntData(this, "start_image_index", 0);
            // With three images and a stored 2, image 2 is shown and 3 is stored; on the next
            // launch 3 is out of range, so image 0 is shown and 1 is stored.
            if (index >= versionBean.startPhotoList.size()) {
                index = 0;
            }
            Utils.saveIntData(this, "start_image_index", index + 1);
            final AppVersionBean.ImgBean bean = versionBean.startPhotoList.get(index);
            // With isNormalAdImg at its initial true, the image is shown as is and made clickable
            // at once; a .gif URL goes through Glide as an animated GIF with the source cached on
            // disk, and any other URL goes through imageLoader.
            if (isNormalAdImg) {
                if (!TextUtils.isEmpty(bean.url) && bean.url.endsWith(".gif")) {
                    Glide.with(this).load(bean.url).asGif().diskCacheStrategy(
                            DiskCacheStrategy.SOURCE).into(ad_view);

                } else {
                    imageLoader.displayImage(bean.url, ad_view);
                }
                adImgClick(bean);
            } else {
                // On this path the image is sized after it loads and becomes clickable only if a
                // bitmap arrives.
                imageLoader.displayImage(bean.url, ad_view, options,
                        new ImageLoadingListenerAdapter() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                                if (bitmap != null) {
                                    // Fits the image to the screen height while keeping its ratio:
                                    // on a 1920-pixel-high screen a 1500 by 1000 bitmap becomes
                                    // 2880 wide; with a 1080-pixel width, distance is 900, so the
                                    // view starts at x = -900 (its middle showing) and slides 900
                                    // pixels right to its left edge.
                                    if (versionBean.CanHorizontalMove == 1) {
                                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                        layoutParams.height = MyApplication.height;
                                        layoutParams.width = MyApplication.height
                                                * bitmap.getWidth() / bitmap.getHeight();
                                        view.setLayoutParams(layoutParams);
                                        if (layoutParams.width > MyApplication.width) {
                                            int distance = (layoutParams.width - MyApplication.width) / 2;
                                            view.setX(-distance);
                                            transImage(distance);
                                        }
                                    } else {
                                        // Images that may not move sideways get a slow zoom
                                        // instead.
                                        scaleImage();
                                    }
                                    adImgClick(bean);
                                }
                            }
                        });
            }
        }
    }

    private void adImgClick(final AppVersionBean.ImgBean bean) {
        // 添加启动页广告图片的点击事件
        if (bean != null && bean.globalId > 0 && JsonUtils.checkStringIsNull(bean.getGlobalId())) {
            ad_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown stops here, so the flag is what lets onResume send the user on
                    // after returning from the routed screen.
                    isClickAd = true;
                    handler.removeMessages(PASS_TIME);
                    // 根据广告的路由信息跳转
                    bean.Route(Welcome.this, bean);
                }
            });
        }
    }

    private void scaleImage() {
        // 对imageview进行放大操作
        ad_view.animate().setDuration(2000);
        ad_view.animate().scaleX(1.1f);
        ad_view.animate().scaleY(1.1f);
    }

    /**
     * PASS_TIME is the message code (500), not a delay. Each tick shows adTime, schedules the
     * next tick one second later and counts down, and redirect() runs once it reaches 0. With
     * adTime = 3 the label reads 3s, 2s, 1s and redirect happens on the fourth tick, about four
     * seconds after the first message. A tick that finds the screen finishing (the user left)
     * does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PASS_TIME:
                    // When adTime has reached 0, the else branch sends the user on; ticks that
                    // arrive after finish() fall through both branches.
                    if (adTime > 0 && !isFinishing()) {
                        passtime_tv.setText(adTime + "s");

                        handler.sendEmptyMessageDelayed(PASS_TIME, 1000);

                        adTime--;
                    } else if (!isFinishing()) {
                        redirect();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    boolean isNormalAdImg = true;

    @Override
    protected void onResume() {

        super.onResume();
        // Only an ad click sets the flag; the first resume after it leads on, and redirect() then
        // finishes this screen.
        if (isClickAd) {
            redirect();
        }

    }

    private void redirect() {
        // Cancels any pending tick so the countdown cannot call this again after finish().
        handler.removeMessages(PASS_TIME);

        // 读取已展示新手引导的版本号
        int guideNow = Utils.obtainIntData(this, "guide_init", 0);
        // 版本号发生变化时进入新手引导页面，否则进入主页面
        if (SystemBiz.AndroidStartUpCount > 0 && guideNow != Utils.obtainVersionCode(this)) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent.putExtra("pushdata", pushdata));
        } else {
            // 传递快捷方式标记和当前的推送id
            MyApplication.isShortCut = isShortCut;
            MyApplication.publishId = publishId;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent.putExtra("pushdata", pushdata));
        }
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();

    }

    private void transImage(int distance) {
        // 启动页图片等比例缩放后宽度超过屏幕时，横向移动图片
        Animation animation = new TranslateAnimation(0, distance, 0, 0);
        animation.setDuration(3000);
        ad_view.setAnimation(animation);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.startNow();
    }

}
