/*
 * Shows a live feed of graphic posts in a RecyclerView, where each post has an avatar, a name, a
 * time and a list of parts: text, images or videos. Rows come from setData or from addNewMsg,
 * which parses a JSON message and puts it at the top. Each bind rebuilds the row's image and video
 * views. The shared first_select/second_select pair marks which video part of which row should
 * start; a play click sets it and rebinds every row, and the bind that finds the match starts
 * playback and then resets the pair. setPlayView runs only from that bind, after currentItemView
 * has been set.
 */
package com.android.jsbcmasterapp.livehddetail.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.activity.common.FullImagesActivity;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.livehddetail.view.VideoPlayView;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.model.livevideo.GraphicBean;
import com.android.jsbcmasterapp.model.livevideo.GraphicDetailBean;
import com.android.jsbcmasterapp.utils.JsonUtils;
import com.android.jsbcmasterapp.utils.NetTools;
import com.android.jsbcmasterapp.utils.Utils;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewGraphicFragmentAdspter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Backing rows; may stay null until setData or addNewMsg sets it.
     */
    public List<GraphicBean> list;
    public Context context;
    /**
     * Adapter position of the row whose video should start on the next bind, or -1 when none is
     * pending.
     */
    public int first_select = -1;
    /**
     * Index in that row's contentJson of the video part to start; it is read together with
     * first_select.
     */
    public int second_select = -1;
    /**
     * Video part view of the most recently started video; setPlayView reads its screen location,
     * so it must be set before that call.
     */
    private View currentItemView;
    /**
     * Optional callback that receives each player as it starts.
     */
    public OnPlayViewListener playViewListener;

    public NewGraphicFragmentAdspter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same layout, so the view type argument is ignored.
        return new NewGraphicFragmentAdspterHolder(context, View.inflate(context, Res.getLayoutID("graphic_fragment_adapter_type1"), null));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int i) {
        holder.refreshUi(i, list.get(i));
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty feed, so the adapter can be attached before any data
        // arrives.
        return null == list ? 0 : list.size();
    }

    /**
     * Sets a view's width to the screen width less 106dp and scales its height by height/width;
     * the width argument only feeds that ratio. For example, on a 1080px screen at density 3,
     * 106dp is 318px, giving a width of 762, and 16:9 gives a height of (int)(762*9/16) = 428.
     */
    private void setSize(View view, double width, double height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = MyApplication.width - Utils.dip2px(context,106);
        params.height = (int) (params.width * height / width);
        view.setLayoutParams(params);
    }

    public void setData(List<GraphicBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public class NewGraphicFragmentAdspterHolder extends BaseViewHolder {
        public List<GraphicBean> list;
        private TextView tv_time;
        private ImageView userimage;
        private TextView tv_name;
        private TextView tv_content;
        public View itemView;

        private LinearLayout ll_images;
        private ImageView video_play_btn;
        private LinearLayout ll_play;
        private RelativeLayout rl_play;
        private ImageView image_bg;

        public List<String> list_image = new ArrayList<>();

        /**
         * Video-related views are not looked up here because each video part brings its own
         * inflated views during binding.
         */
        public NewGraphicFragmentAdspterHolder(Context context, View convertView) {
            super(context, convertView);
            this.itemView = convertView;
            tv_time = (TextView) getView(convertView, Res.getWidgetID("tv_time"));
            ll_images = (LinearLayout) getView(convertView, Res.getWidgetID("ll_images"));
            ll_play = (LinearLayout) getView(convertView, Res.getWidgetID("ll_play"));
            userimage = (ImageView) getView(convertView, Res.getWidgetID("userimage"));
            tv_name = (TextView) getView(convertView, Res.getWidgetID("tv_name"));
            tv_content = (TextView) getView(convertView, Res.getWidgetID("tv_content"));
        }

        @Override
        public void refreshUi(int i, BaseBean baseBean) {
            GraphicBean bean = (GraphicBean) baseBean;
            // orderIndex holds the message time and is formatted here as a date string.
            tv_time.setText(Utils.changeTimestamp2Date(bean.orderIndex + "", "yyyy-MM-dd HH:mm:ss"));
            Glide.with(context).load(bean.headUrl).error(Res.getMipMapID("headpic_default")).placeholder(Res.getMipMapID("headpic_default")).into(userimage);
            tv_name.setText(bean.nickName);
            // Old image and video views are cleared on every bind, so a recycled holder neither
            // stacks duplicates nor keeps the previous row's parts.
            ll_images.removeAllViews();
            ll_play.removeAllViews();
            // list_image is refilled on each bind, so image indexes always refer to the current
            // row's images.
            list_image.clear();
            tv_content.setVisibility(View.GONE);
            if(null != bean.contentJson && bean.contentJson.size() > 0){
                // Text parts are joined, each followed by a newline, so two parts "a" and "b" show
                // as "a\nb\n".
                String content = "";
                for(int j = 0;j < bean.contentJson.size();j++){
                    GraphicDetailBean detailBean = bean.contentJson.get(j);
                    int type = detailBean.type;
                    if(type == 0&& !TextUtils.isEmpty(detailBean.content)){
                        content += detailBean.content + "\n";
                    }
                    // Each image part is sized from its own width and height so the thumbnail
                    // keeps its aspect ratio.
                    if(1 == type ){
                        View view = LayoutInflater.from(context).inflate(Res.getLayoutID("image_view"), ll_images, false);
                        ImageView image_add = (ImageView) view.findViewById(Res.getWidgetID("image_add"));
                        Glide.with(context).load(detailBean.imgUrl).error(Res.getMipMapID("img_default")).placeholder(Res.getMipMapID("img_default")).into(image_add);
                        setSize(image_add, detailBean.width, detailBean.height);
                        // Captures the position among images only, not among all parts. With parts
                        // [text, image, video, image], the two images open at indexes 0 and 1.
                        final int current = list_image.size();
                        list_image.add(detailBean.imgUrl);
                        image_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the full-screen viewer with every image of this row,
                                // starting at the one tapped.
                                NewGraphicFragmentAdspterHolder.this.startActivity(new Intent(context, FullImagesActivity.class).putExtra("images", (Serializable) list_image).putExtra("select_index", current));
                            }
                        });
                        ll_images.addView(view);
                    }
                    if(type == 2){
                        View view = LayoutInflater.from(context).inflate(Res.getLayoutID("video_play_view"), ll_play, false);
                        VideoPlayView plaView = (VideoPlayView) view.findViewById(Res.getWidgetID("plaView"));
                        final RelativeLayout video_play_layout = (RelativeLayout) view.findViewById(Res.getWidgetID("video_play_layout"));
                        final RelativeLayout rl_traffic_tips = (RelativeLayout) view.findViewById(Res.getWidgetID("rl_traffic_tips"));
                        final TextView tv_keep_play = (TextView) view.findViewById(Res.getWidgetID("tv_keep_play"));
                        // These fields are overwritten for each video part, so after the bind they
                        // refer to the row's last video part.
                        video_play_btn = (ImageView) view.findViewById(Res.getWidgetID("video_play_btn"));
                        rl_play = (RelativeLayout) view.findViewById(Res.getWidgetID("rl_play"));
                        image_bg = (ImageView) view.findViewById(Res.getWidgetID("image_bg"));

                        setSize(rl_play, 16, 9);
                        setSize(image_bg, 16, 9);
                        setSize(plaView, 16, 9);

                        Glide.with(context).load(detailBean.playCover).error(Res.getMipMapID("img_default")).placeholder(Res.getMipMapID("img_default")).into(image_bg);

                        // This is the part selected by the last click. It is shown as active, and
                        // then the selection is cleared so later rebinds do not restart it.
                        if(first_select == i && second_select == j){
                            video_play_btn.setVisibility(View.GONE);
                            image_bg.setVisibility(View.GONE);
                            // Must be set before setPlayView below, which reads this view's
                            // location.
                            currentItemView = view;
                            video_play_layout.setVisibility(View.VISIBLE);
                            // on mobile data, ask before auto-playing
                            if(NetTools.getInstance().getNetworkState(context) == NetTools.NETWORK_MOBILE && MyApplication.automaticallPlay == 0){
                                rl_traffic_tips.setVisibility(View.VISIBLE);
                            }else{
                                plaView.setUrl(detailBean.playUrl);
                                setPlayView(plaView,i);
                                plaView.setVisibility(View.VISIBLE);
                                plaView.openVideo();
                                plaView.setParentViewGroup(video_play_layout);
                            }
                            first_select = -1;
                            second_select = -1;
                        }else{
                            video_play_btn.setVisibility(View.VISIBLE);
                            image_bg.setVisibility(View.VISIBLE);
                            rl_traffic_tips.setVisibility(View.GONE);
                            video_play_layout.setVisibility(View.GONE);
                            plaView.setVisibility(View.GONE);
                            plaView.stop();
                        }

                        // Copies j into a final local so the click listeners below can capture it.
                        final int index = j;

                        // Records this row and part as the pending selection, then rebinds all
                        // rows so the matching bind starts it. It also sends a local broadcast.
                        video_play_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                second_select = index;
                                first_select = i;
                                notifyDataSetChanged();
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.android.jsbcmasterapp.localbroadcast_action").putExtra("action",116));
                            }
                        });

                        // Accepting the traffic tips sets the app-wide flag to 1, so later binds
                        // skip the tips, and then starts this part the same way a play click does.
                        tv_keep_play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyApplication.automaticallPlay = 1;
                                second_select = index;
                                first_select = i;
                                notifyDataSetChanged();
                            }
                        });

                        ll_play.addView(view);
                    }
                }
                // If no text part had content, the text view stays hidden and empty so a recycled
                // holder shows no old text.
                if(!TextUtils.isEmpty(content)){
                    tv_content.setText(content);
                    tv_content.setVisibility(View.VISIBLE);
                }else{
                    tv_content.setText("");
                    tv_content.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Passes the starting player to the listener, if one is set, and then installs a media
     * listener on it whose callbacks do nothing.
     */
    public void setPlayView(VideoPlayView plaView, int position) {
        if (playViewListener != null) {
            playViewListener.playview(plaView, position);
        }
        plaView.setMediaPlayerListenr(new VideoPlayView.MediaPlayerImpl() {
            @Override
            public void onExpend() {
            }

            @Override
            public void onShrik() {
            }

            @Override
            public void recalculate() {
            }

            @Override
            public void onError() {
            }
        });

        int locations[] = new int[2];
        currentItemView.getLocationOnScreen(locations);
    }

    /**
     * Implemented by the host to receive each VideoPlayView when it begins playing, together with
     * its row position.
     */
    public interface OnPlayViewListener {
        void playview(VideoPlayView plaView, int position);
    }

    /**
     * Builds one GraphicBean from a JSON message string: userPortrait, userName and time at the
     * top level, and one part per entry of the "message" array.
     */
    public void addNewMsg(String msg) {
        try {
            GraphicBean bean = new GraphicBean();
            JSONObject obj = new JSONObject(msg);
            JSONArray message = obj.optJSONArray("message");
            bean.headUrl = JsonUtils.validStringIsNull(obj, "userPortrait");
            bean.nickName = JsonUtils.validStringIsNull(obj, "userName");
            bean.orderIndex = JsonUtils.validLongIsNull(obj, "time");
            // If the "message" array is absent, contentJson is not assigned here and the row shows
            // no parts.
            if(null!=message){
                bean.contentJson = new ArrayList<>();
                for (int j = 0; j < message.length(); j++) {
                    GraphicDetailBean gdb = new GraphicDetailBean();
                    JSONObject json_type = message.optJSONObject(j);
                    gdb.type = JsonUtils.validIntIsNull(json_type, "type");
                    gdb.imgUrl = JsonUtils.validStringIsNull(json_type, "imgUrl");
                    gdb.playUrl = JsonUtils.validStringIsNull(json_type, "playUrl");
                    gdb.playCover = JsonUtils.validStringIsNull(json_type, "playCover");
                    gdb.height = JsonUtils.validDoubleIsNull(json_type, "height");
                    gdb.width = JsonUtils.validDoubleIsNull(json_type, "width");
                    gdb.content = JsonUtils.validStringIsNull(json_type, "content");
                    bean.contentJson.add(gdb);
                }
            }
            if(null == list){
                list = new ArrayList<>();
            }
            // New messages go in at position 0 so the newest appears first. The whole list is then
            // redrawn instead of notifying one insertion.
            list.add(0,bean);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
