/*
 * Frame view wrapping a full-size VideoView: setUrl stores the address, openVideo parses it and
 * starts playback, stop ends it, and playback errors go to the MediaPlayerImpl listener if one is
 * set.
 */
package com.android.jsbcmasterapp.livehddetail.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * 播放一个视频地址的视图
 */
public class VideoPlayView extends FrameLayout {

    private VideoView videoView;
    private String url;
    private ViewGroup parentViewGroup;
    private MediaPlayerImpl mediaPlayerListenr;

    public interface MediaPlayerImpl {
        void onExpend();

        void onShrik();

        void recalculate();

        void onError();
    }

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Returning true marks the error handled, so VideoView shows no default error dialog and
        // the listener alone decides what to display.
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (mediaPlayerListenr != null) {
                mediaPlayerListenr.onError();
            }
            return true;
        });
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Call setUrl first; the stored url is parsed on each call, so calling again opens the same
     * address anew.
     */
    public void openVideo() {
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public void stop() {
        videoView.stopPlayback();
    }

    /**
     * 播放器所在的容器
     */
    public void setParentViewGroup(ViewGroup parentViewGroup) {
        this.parentViewGroup = parentViewGroup;
    }

    public void setMediaPlayerListenr(MediaPlayerImpl mediaPlayerListenr) {
        this.mediaPlayerListenr = mediaPlayerListenr;
    }
}
