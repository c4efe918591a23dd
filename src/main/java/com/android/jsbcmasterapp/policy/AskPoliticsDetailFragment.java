/*
 * Shows the detail of one submitted question, loaded by the globalId and status passed in the
 * fragment arguments. onViewCreated binds the views, sets up the progress list and the listeners,
 * then calls refreshData. refreshData fetches a PoliticsDetailBean, keeps it and its server
 * globalId (commentId), fills the screen through setData, and loads comments when comments are
 * allowed. Likes, replies and the comment list are keyed by commentId, while the satisfaction
 * rating is sent with the argument globalId. After a successful rating, and on leaving, a local
 * broadcast is sent when the argument status is 1.
 */
package com.android.jsbcmasterapp.policy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.activity.common.CommentListActivity;
import com.android.jsbcmasterapp.adapter.CommentAdpater;
import com.android.jsbcmasterapp.application.BaseApplication;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListListener;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.model.home.CommentBean;
import com.android.jsbcmasterapp.model.home.HomBiz;
import com.android.jsbcmasterapp.policy.adapter.ProgressAdapter;
import com.android.jsbcmasterapp.policy.bean.PhotoBean;
import com.android.jsbcmasterapp.policy.bean.PoliticsDetailBean;
import com.android.jsbcmasterapp.policy.bean.ProgressBean;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.JsonUtils;
import com.android.jsbcmasterapp.utils.KeyboardWatcher;
import com.android.jsbcmasterapp.utils.OnKeyboardStateChangeListener;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.view.ReplyDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import demo.android.com.devlib.NoScrollListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AskPoliticsDetailFragment extends BaseFragment {
    public static final String TAG = "policy";
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_userName;
    private TextView tv_time;
    private TextView tv_category;
    private TextView tv_type;
    private TextView tv_content;
    private RecyclerView recyclerView;
    private ArrayList<String> photoList = new ArrayList<>();
    private ArrayList<ProgressBean> progressList = new ArrayList<ProgressBean>();
    private ProgressAdapter adapter;
    private LinearLayout ll_score;
    private RelativeLayout rl_score_title;
    private TextView tv_score;
    private RatingBar ratingBar;
    private TextView tv_submit;
    /**
     * Current satisfaction score: 0 means unrated. It is set from the loaded bean, from the rating
     * bar through setScore, and read by submit.
     */
    private int score = 0;
    private LinearLayout ll_images;
    private LinearLayout ll_progress;
    private LinearLayout ll_checking;
    private LinearLayout ll_reject;
    private View divider;
    /**
     * Last detail loaded by refreshData. It stays null until the request returns a bean, so the
     * click handlers check it before acting.
     */
    private PoliticsDetailBean politicsDetailBean;
    private ReplyDialog replyDialog;
    private KeyboardWatcher keyboardWatcher;
    private ImageView allreply_btn;
    private ImageView prisedbtn;
    private NoScrollListView list_comment;
    private TextView morereply_tv;
    private LinearLayout ll_comment_title;

    private TextView tv_userScore;

    private TextView reply_edittext;
    private CommentAdpater commentAdpater;

    private TextView replynum_tv;
    private TextView prisednum_tv;
    private View comment_topline;

    /**
     * Id taken from the fragment arguments. It is used to fetch the detail and to submit the
     * rating.
     */
    private String globalId;
    /**
     * Status taken from the arguments (Bundle.getInt gives 0 when the key is absent). Only the
     * value 1 makes checkStatus and onBackPress send the local broadcast.
     */
    private int status = 0;
    /**
     * Server-side globalId of the loaded detail, copied in refreshData. It stays empty until then,
     * and likes, replies and comment lists are keyed by it.
     */
    private String commentId = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Res.getLayoutID("activity_ask_politics_detail"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must carry "globalId" and "status", since both are read before any view is
        // bound.
        Bundle bundle = getArguments();
        globalId = bundle.getString("globalId");
        status = bundle.getInt("status");
        iv_back = (ImageView) view.findViewById(Res.getWidgetID("iv_back"));
        tv_title = (TextView) view.findViewById(Res.getWidgetID("tv_title"));
        tv_userName = (TextView) view.findViewById(Res.getWidgetID("tv_userName"));
        tv_time = (TextView) view.findViewById(Res.getWidgetID("tv_time"));
        tv_category = (TextView) view.findViewById(Res.getWidgetID("tv_category"));
        tv_type = (TextView) view.findViewById(Res.getWidgetID("tv_type"));
        tv_content = (TextView) view.findViewById(Res.getWidgetID("tv_content"));


        recyclerView = (RecyclerView) view.findViewById(Res.getWidgetID("recyclerView"));
        ll_score = (LinearLayout) view.findViewById(Res.getWidgetID("ll_score"));
        rl_score_title = (RelativeLayout) view.findViewById(Res.getWidgetID("rl_score_title"));
        tv_userScore = (TextView) view.findViewById(Res.getWidgetID("tv_userScore"));
        tv_score = (TextView) view.findViewById(Res.getWidgetID("tv_score"));
        ratingBar = (RatingBar) view.findViewById(Res.getWidgetID("ratingBar"));
        tv_submit = (TextView) view.findViewById(Res.getWidgetID("tv_submit"));
        ll_images = (LinearLayout) view.findViewById(Res.getWidgetID("ll_images"));
        ll_progress = (LinearLayout) view.findViewById(Res.getWidgetID("ll_progress"));
        divider = view.findViewById(Res.getWidgetID("divider"));
        ll_checking = (LinearLayout) view.findViewById(Res.getWidgetID("ll_checking"));
        ll_reject = (LinearLayout) view.findViewById(Res.getWidgetID("ll_reject"));


        prisedbtn = (ImageView) view.findViewById(Res.getWidgetID("prisedbtn"));
        prisednum_tv = (TextView) view.findViewById(Res.getWidgetID("prisednum_tv"));
        replynum_tv = (TextView) view.findViewById(Res.getWidgetID("replynum_tv"));
        allreply_btn = (ImageView) view.findViewById(Res.getWidgetID("allreply_btn"));
        reply_edittext = (TextView) view.findViewById(Res.getWidgetID("reply_edittext"));
        morereply_tv = (TextView) view.findViewById(Res.getWidgetID("morereply_tv"));
        list_comment = (NoScrollListView) view.findViewById(Res.getWidgetID("list_comment"));
        ll_comment_title = (LinearLayout) view.findViewById(Res.getWidgetID("ll_comment_title"));
        comment_topline = view.findViewById(Res.getWidgetID("comment_topline"));


        // The adapter is built over the progressList field itself, so setData refills that same
        // list in place and then calls notifyDataSetChanged instead of replacing the adapter.
        adapter = new ProgressAdapter(getActivity(), progressList);
        LinearLayoutManager linearLayoutManagerItem = new LinearLayoutManager(getActivity());
        linearLayoutManagerItem.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManagerItem);
        recyclerView.setAdapter(adapter);

        // The comment adapter is created here but only attached to list_comment in getComment,
        // once a non-empty comment list arrives.
        commentAdpater = new CommentAdpater(getActivity());
        // Listeners are registered before the request starts, so taps that come before the detail
        // loads reach handlers that guard on a null politicsDetailBean.
        initListener();
        refreshData();
    }


    private void initListener() {
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                setScore(ratingBar, rating);
            }
        });


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the activity closes, the broadcast is sent when the argument status is 1.
                checkStatus();
                getActivity().finish();
            }
        });

        tv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                // If the detail has not loaded yet, QuestionDetailActivity is still started, just
                // without title and category extras.
                if (politicsDetailBean != null) {
                    intent.putExtra("title", politicsDetailBean.categoryName);
                    intent.putExtra("category", politicsDetailBean.category);
                }
                startActivity(intent);
                redirectTransition();
            }
        });

        tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the category tap, but it passes the type name and type so the next
                // screen filters by type.
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                if (politicsDetailBean != null) {
                    intent.putExtra("title", politicsDetailBean.typeName);
                    intent.putExtra("type", politicsDetailBean.type);
                }
                startActivity(intent);
                redirectTransition();
            }
        });
        //开启软键盘 回复
        reply_edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the reply dialog needs three things: the detail is loaded, allowComment
                // is not 0, and Configs.isLogin returns true. A false login check returns without
                // a toast here.
                if (politicsDetailBean != null) {
                    if (politicsDetailBean.allowComment == 0) {
                        ToastUtils.showToast(getActivity(), Res.getString("notopen"));
                        return;
                    }
                    if (!Configs.isLogin(getActivity(), 0)) {
                        return;
                    }
                    showReplyDialog();
                }
            }
        });
        //监听软键盘打开关闭
        keyboardWatcher = KeyboardWatcher.get().init(getActivity(), getActivity().getWindow().getDecorView(), new OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardStateChange(boolean isShow, int keyboardHeight) {
                // Only the keyboard-hidden event matters. Closing the keyboard also closes any
                // open reply dialog, so the two are dismissed together.
                if (!isShow) {
                    if (replyDialog != null) {
                        replyDialog.dismiss();
                    }
                }

            }
        });
        //点击全部回复
        allreply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (politicsDetailBean != null) {
                    if (politicsDetailBean.allowComment == 0) {
                        ToastUtils.showToast(getActivity(), Res.getString("notopen"));
                        return;
                    }
                    // The full comment list is opened with commentId, the server id, not the
                    // argument globalId.
                    startActivity(new Intent(getActivity(), CommentListActivity.class).putExtra("globalId", commentId));
                    redirectTransition();
                }
            }
        });
        //点击点赞
        prisedbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (politicsDetailBean != null) {
                    // The like checks run in order: likes disabled shows notopen1, already liked
                    // shows hase_prised, and only then is prise() called.
                    if (politicsDetailBean.allowLike == 0) {
                        ToastUtils.showToast(getActivity(), Res.getString("notopen1"));
                        return;
                    }
                    if (politicsDetailBean.isLiked == 1) {
                        ToastUtils.showToast(getActivity(), Res.getString("hase_prised"));
                        return;
                    }
                    prise();
                }
            }
        });
        //点击查看更多回复
        morereply_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the all-reply button, this link does not check allowComment. It is only
                // made visible by getComment when more than three comments arrive.
                startActivity(new Intent(getActivity(), CommentListActivity.class).putExtra("globalId", commentId));
                redirectTransition();
            }
        });
    }

    private void checkStatus() {
        // The broadcast carries action 109 and is sent only for argument status 1. It runs after a
        // successful rating and on back navigation.
        if (status == 1) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.android.jsbcmasterapp.localbroadcast_action").putExtra("action", 109));
        }
    }


    private void refreshData() {
        PolicyBiz.getInstance().politicsDetail(getActivity(), globalId, new OnHttpRequestListener<PoliticsDetailBean>() {
            @Override
            public void onResult(int code, String msg, PoliticsDetailBean politicsDetailBean) {
                // A null bean leaves the screen as inflated. The bean is stored and commentId is
                // set before setData and getComment run, because getComment and the click handlers
                // read commentId.
                if (politicsDetailBean != null) {
                    AskPoliticsDetailFragment.this.politicsDetailBean = politicsDetailBean;
                    // The like icon follows the server's isLiked flag: 1 shows icon_like_on, any
                    // other value shows icon_praise.
                    if (politicsDetailBean.isLiked == 1) {
                        prisedbtn.setImageResource(Res.getMipMapID("icon_like_on"));
                    } else {
                        prisedbtn.setImageResource(Res.getMipMapID("icon_praise"));
                    }
                    commentId = AskPoliticsDetailFragment.this.politicsDetailBean.globalId;
                    setData(politicsDetailBean);
                    // Comments are fetched only when allowComment is exactly 1.
                    if (politicsDetailBean.allowComment == 1) {
                        getComment();
                    }
                }
            }
        });
    }

    private void showReplyDialog() {
        // A new dialog is built for each tap. When it finishes, the comment list is requested
        // again so a posted reply can appear.
        replyDialog = new ReplyDialog(getActivity(), new ReplyDialog.OnFinshListener() {
            @Override
            public void finish() {
                getComment();
                commentAdpater.notifyDataSetChanged();
            }
        });
        // The dialog posts against commentId, the same id used for the comment list and likes.
        replyDialog.globalId = commentId;
        replyDialog.show();
    }

    /**
     * 点赞
     */
    private void prise() {
        // The like is sent for commentId with an empty string and 0 as the extra arguments. The
        // server message is shown as a toast whatever the result.
        HomBiz.getInstance().prise(getActivity(), commentId, "", 0, new OnHttpRequestListener<BaseBean>() {
            @Override
            public void onResult(int code, String msg, BaseBean baseBean) {
                ToastUtils.showToast(getActivity(), msg);
                if (code == 200) {
                    if (politicsDetailBean != null) {
                        // On success the icon turns on only if the loaded state was unliked, and the
                        // bean is marked liked so a second tap only shows the toast. The count
                        // shown is the loaded likeCount plus one, e.g. 7 becomes "8", and the
                        // bean's own counts are left as loaded.
                        if (politicsDetailBean.isLiked == 0) {
                            prisedbtn.setImageResource(Res.getMipMapID("icon_like_on"));
                            politicsDetailBean.isLiked = 1;
                        }
                    }
                    prisednum_tv.setText((politicsDetailBean.likeCount + 1) + "");
                }
            }
        });
    }

    private void setData(PoliticsDetailBean bean) {

        // Each text field is set only when JsonUtils.checkStringIsNull passes, so a field that
        // fails the check keeps its layout default.
        if (JsonUtils.checkStringIsNull(bean.title)) {
            tv_title.setText(bean.title);
        }

        if (JsonUtils.checkStringIsNull(bean.nickName)) {
            tv_userName.setText(bean.nickName);
        }

        if (JsonUtils.checkStringIsNull(bean.createTime)) {
            tv_time.setText(bean.createTime);
        }


        if (JsonUtils.checkStringIsNull(bean.content)) {
            tv_content.setText(bean.content);
        }

        // Category and type views start hidden in the layout and are shown only when their names
        // are present. Tapping them then opens QuestionDetailActivity filtered by that value.
        if (JsonUtils.checkStringIsNull(bean.categoryName)) {
            tv_category.setText(bean.categoryName);
            tv_category.setVisibility(View.VISIBLE);
        }

        if (JsonUtils.checkStringIsNull(bean.typeName)) {
            tv_type.setText(bean.typeName);
            tv_type.setVisibility(View.VISIBLE);

        }

        // Counts of 0 leave the number views hidden, so a 0 is never shown.
        if (bean.commentCount != 0) {
            replynum_tv.setText("" + bean.commentCount);
            replynum_tv.setVisibility(View.VISIBLE);
        }

        if (bean.likeCount != 0) {
            prisednum_tv.setVisibility(View.VISIBLE);
            prisednum_tv.setText("" + bean.likeCount);
        }

        if (bean.photos != null && bean.photos.size() > 0) {
            // Old image views are removed first so a repeated setData does not stack duplicate
            // images.
            ll_images.removeAllViews();
            for (int i = 0; i < bean.photos.size(); i++) {
                final PhotoBean photoBean = bean.photos.get(i);
                final View view = LayoutInflater.from(getActivity()).inflate(Res.getLayoutID("image"), null);
                ImageView imageView = (ImageView) view.findViewById(Res.getWidgetID("iv_image"));
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Each image spans the screen width minus Utils.dip2px of 30. Its height keeps the
                // photo's aspect ratio with integer math: with an available width of 990 and an
                // 800x600 photo, 990*600/800 = 742.
                layoutParams.width = BaseApplication.width - Utils.dip2px(getActivity(), 30);
                if (photoBean.width > 0 && photoBean.height > 0) {
                    layoutParams.height = (BaseApplication.width - Utils.dip2px(getActivity(), 30)) * photoBean.height / photoBean.width;
                } else {
                    // Without a usable size, the height falls back to 70% of the width, e.g.
                    // 990*0.7 gives 693.
                    layoutParams.height = (int) ((BaseApplication.width - Utils.dip2px(getActivity(), 30)) * 0.7);

                }
                // The loading callbacks are empty, so failures leave the image view at its
                // computed size with whatever the display options show.
                ImageLoader.getInstance().displayImage(photoBean.url, imageView, MyApplication.initDisplayImageOptions(getActivity()), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                ll_images.addView(view);
            }
        }
        //进展
        if (bean.progressList != null && bean.progressList.size() > 0) {
            progressList.clear();
            progressList.addAll(bean.progressList);
            adapter.notifyDataSetChanged();
        } else {
            if (bean.status == 0 || bean.status == 2) {
                divider.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.GONE);
                ll_progress.setVisibility(View.GONE);

            }
        }
        // The bar starts at the stored score, so a question already rated comes up showing its
        // rating.
        score = bean.score;
        ratingBar.setRating(score);
        // Status 0 shows the checking panel and status 2 the reject panel. Neither branch touches
        // the score views, which keep their layout defaults.
        if (bean.status == 0) {
            ll_checking.setVisibility(View.VISIBLE);
        } else if (bean.status == 2) {
            ll_reject.setVisibility(View.VISIBLE);
        } else {
            // Only status 6 can show the score panel, and even then it stays hidden for a question
            // that is not the user's own and has no score.
            if (bean.status == 6) {
                if (bean.isOwn == 0 && score == 0) {
                    ll_score.setVisibility(View.GONE);
                } else {
                    ll_score.setVisibility(View.VISIBLE);
                }
            } else {
                ll_score.setVisibility(View.GONE);
            }
            // A nonzero score makes the section read-only: the submit button and score title are
            // hidden and the bar becomes an indicator. Otherwise submit is shown only to the owner
            // (isOwn 1).
            if (score != 0) {
                tv_submit.setVisibility(View.GONE);
                rl_score_title.setVisibility(View.GONE);
                tv_score.setVisibility(View.VISIBLE);
                tv_userScore.setVisibility(View.VISIBLE);
                ratingBar.setIsIndicator(true);
            } else {
                if (bean.isOwn == 1) {
                    tv_submit.setVisibility(View.VISIBLE);
                }
                tv_score.setVisibility(View.GONE);
                tv_userScore.setVisibility(View.GONE);
            }
        }
    }


    private void setScore(RatingBar ratingBar, float rating) {
        // The float rating is truncated, so 4.5 counts as 4 ("满意"). Score 0 hides the label, and
        // values outside 0..5 leave the label as it was.
        score = (int) rating;
        if (score == 1) {
            tv_score.setText("非常不满意");
            tv_score.setVisibility(View.VISIBLE);
        } else if (score == 2) {
            tv_score.setText("不满意");
            tv_score.setVisibility(View.VISIBLE);
        } else if (score == 3) {
            tv_score.setText("一般");
            tv_score.setVisibility(View.VISIBLE);
        } else if (score == 4) {
            tv_score.setText("满意");
            tv_score.setVisibility(View.VISIBLE);
        } else if (score == 5) {
            tv_score.setText("非常满意");
            tv_score.setVisibility(View.VISIBLE);
        } else if (score == 0) {
            tv_score.setVisibility(View.GONE);
        }
        // The bar is set again to the incoming rating, which is unchanged, not to the truncated
        // score.
        ratingBar.setRating(rating);
    }

    private void submit() {
        // An unrated score never reaches the server. The user is asked to rate first.
        if (score == 0) {
            ToastUtils.showLong(getActivity(), "请先打分!");
            return;
        }
        // The rating goes out with the argument globalId. Only code 200 locks the bar and swaps
        // the submit button for the score labels, the same read-only state setData builds for an
        // existing score.
        HomBiz.getInstance().ratingScore(getActivity(), globalId, score, new OnHttpRequestListener<String>() {
            @Override
            public void onResult(int code, String msg, String s) {
                ToastUtils.showLong(getActivity(), msg);
                if (code == 200) {
                    // A successful rating triggers the status broadcast right away, not just on
                    // leaving the screen.
                    checkStatus();
                    tv_submit.setVisibility(View.GONE);
                    rl_score_title.setVisibility(View.GONE);
                    tv_score.setVisibility(View.VISIBLE);
                    tv_userScore.setVisibility(View.VISIBLE);
                    ratingBar.setRating(score);
                    ratingBar.setIsIndicator(true);
                }
            }
        });
    }

    /**
     * 评论列表
     */
    private void getComment() {
        // Comments are requested for commentId with arguments 1 and 0. An empty or null result
        // leaves the comment section hidden.
        HomBiz.getInstance().commentList(getActivity(), commentId, 1, 0, new OnHttpRequestListListener<CommentBean>() {
            @Override
            public void onResult(int code, String msg, ArrayList<CommentBean> list) {
                if (list != null && list.size() > 0) {
                    list_comment.setVisibility(View.VISIBLE);
                    ll_comment_title.setVisibility(View.VISIBLE);
                    comment_topline.setVisibility(View.VISIBLE);
                    // The adapter's id and list are replaced, then it is attached again, so each
                    // reload shows the newest result.
                    commentAdpater.globalId = commentId;
                    commentAdpater.list = list;
                    list_comment.setAdapter(commentAdpater);
                    // More than three comments shows the link to the full list. Three or fewer
                    // hides it.
                    if (list.size() > 3) {
                        morereply_tv.setVisibility(View.VISIBLE);
                    } else {
                        morereply_tv.setVisibility(View.GONE);
                    }
                    comment_topline.setVisibility(View.VISIBLE);
                    ll_comment_title.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPress() {
        // Same broadcast as checkStatus: system back and the toolbar back button both send it when
        // the argument status is 1.
        if (status == 1) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.android.jsbcmasterapp.localbroadcast_action").putExtra("action", 109));
        }
        getActivity().finish();
        super.onBackPress();
    }
}
