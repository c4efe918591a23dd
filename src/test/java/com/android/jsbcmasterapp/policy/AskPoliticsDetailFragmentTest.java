/*
 * Tests AskPoliticsDetailActivity against Backend's questions, opened with globalId and status
 * extras. They cover how a question and its images, replies and state sections show, likes stored
 * once, rating, the comment list, the reply dialog and keyboard, label lists, and the refresh
 * broadcast on leaving. Views are looked up by resource name through Res. open() waits until
 * tv_title has text, so the question has loaded before any check.
 */
package com.android.jsbcmasterapp.policy;

import android.app.*;
import android.content.*;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.android.jsbcmasterapp.AppTestBase;
import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.activity.common.CommentListActivity;
import com.android.jsbcmasterapp.application.*;
import com.android.jsbcmasterapp.model.home.CommentBean;
import com.android.jsbcmasterapp.model.me.UserInfoBean;
import com.android.jsbcmasterapp.utils.Utils;
import com.google.gson.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AskPoliticsDetailFragmentTest extends AppTestBase {

    private Activity a;

    /**
     * Each call builds a new activity and reassigns a. Earlier activities are not finished, and
     * views found before the call belong to the old one.
     */
    private void open(String id, int status) throws Exception {
        a = Robolectric.buildActivity(AskPoliticsDetailActivity.class, new Intent(app, AskPoliticsDetailActivity.class)
                .putExtra("globalId", id).putExtra("status", status)).setup().get();
        waitFor(() -> text("tv_title").length() > 0);
    }

    private View v(String id) {
        return a.findViewById(Res.getWidgetID(id));
    }

    private String text(String id) {
        return ((TextView) v(id)).getText().toString();
    }

    private boolean shown(String id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    private void tap(String id) {
        v(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private int icon() {
        // The resource id the like button's drawable was created from, which tells the plain icon
        // from the liked one.
        return shadowOf(((ImageView) v("prisedbtn")).getDrawable()).getCreatedFromResId();
    }

    private long sent(String request) {
        // Counts exact matches such as "POST /api/prise" in a copy of backend.requests.
        return new ArrayList<>(backend.requests).stream().filter(request::equals).count();
    }

    private static ViewGroup content(Window window) {
        // The first child of the content frame, which is the root view passed to setContentView.
        return (ViewGroup) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Robolectric: visible frame = display; shorter = keyboard shown. */
    private void keyboard(boolean shows) {
        View d = a.getWindow().getDecorView();
        // The dispatch runs the global layout listeners at once instead of waiting for a layout
        // pass.
        shadowOf(a.getWindowManager().getDefaultDisplay()).setHeight(d.getHeight() / (shows ? 2 : 1));
        d.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void showsStoredQuestion() throws Exception {
        open("101", 2);
        // The fields are joined with spaces so one assertion covers them all. 5 is question 101's
        // reply count.
        assertEquals("小区门口路灯不亮 李四 2024-05-03 10:00 城市建设 投诉 5", text("tv_title") + " " + text("tv_userName")
                + " " + text("tv_time") + " " + text("tv_category") + " " + text("tv_type") + " " + text("replynum_tv"));
        assertTrue(shown("tv_category") && shown("tv_type") && text("tv_content").startsWith("幸福路"));
        // With no likes, the count is empty and the plain praise icon shows.
        assertEquals("", text("prisednum_tv"));
        assertEquals(Res.getMipMapID("icon_praise"), icon());
        ViewGroup images = (ViewGroup) v("ll_images");
        int w = BaseApplication.width - Utils.dip2px(a, 30);
        assertEquals(2, images.getChildCount());
        // Image heights follow their aspect ratio, w * 640 / 480, so w = 450 gives 600.
        assertEquals(w * 640 / 480, ((ViewGroup) images.getChildAt(1)).getChildAt(0).getLayoutParams().height);
        assertEquals(2, ((RecyclerView) v("recyclerView")).getAdapter().getItemCount());
        // Status 2 shows the reject section. Question 103 with status 0 shows the checking section
        // and hides the reply count.
        assertTrue(shown("ll_reject") && !shown("ll_checking") && !shown("ll_score"));
        open("103", 0);
        assertTrue(shown("ll_checking") && !shown("ll_reject") && !shown("replynum_tv"));
    }

    @Test
    public void likeIsStoredOnce() throws Exception {
        open("101", 2);
        tap("prisedbtn");
        // The first tap turns the icon on and shows a count of 1, and the icon is still on after
        // reopening. A second tap only toasts hase_prised, and question 103 with status 0 refuses
        // likes, so exactly one POST is sent.
        waitFor(() -> "点赞成功".equals(toast()));
        assertEquals(Res.getMipMapID("icon_like_on"), icon());
        assertTrue(shown("prisednum_tv") && text("prisednum_tv").equals("1"));
        open("101", 2);
        assertEquals(Res.getMipMapID("icon_like_on"), icon());
        tap("prisedbtn");
        assertEquals(Res.getString("hase_prised"), toast());
        open("103", 0);
        tap("prisedbtn");
        assertEquals(Res.getString("notopen1"), toast());
        assertEquals(1, sent("POST /api/prise"));
    }

    @Test
    public void ratingIsStoredThenReadOnly() throws Exception {
        // q is the live object inside backend.data, so the assertion below sees what the rating
        // request writes. A score of 0 makes question 102 show the rating controls.
        JsonObject q = backend.data.getAsJsonArray("questions").get(1).getAsJsonObject();
        synchronized (backend) {
            q.addProperty("score", 0);
        }
        open("102", 6);
        RatingBar bar = (RatingBar) v("ratingBar");
        assertTrue(shown("ll_score") && shown("tv_submit") && !shown("tv_score"));
        tap("tv_submit");
        assertEquals("请先打分!", toast());
        // Rating 0 hides the score label, while 5 shows it as 非常满意.
        bar.setRating(0);
        assertFalse(shown("tv_score"));
        bar.setRating(5);
        assertTrue(shown("tv_score") && text("tv_score").equals("非常满意"));
        tap("tv_submit");
        waitFor(() -> "评价成功".equals(toast()));
        assertEquals(5, q.get("score").getAsInt());
        assertEquals(1, sent("POST /api/question/rating"));
        // After submitting, the bar turns read-only and the submit controls hide. Reopening shows
        // the stored score the same way.
        assertTrue(!shown("tv_submit") && !shown("rl_score_title") && shown("tv_userScore") && bar.isIndicator());
        open("102", 6);
        assertTrue(!shown("tv_submit") && text("tv_score").equals("非常满意") && ((RatingBar) v("ratingBar")).isIndicator());
    }

    @Test
    public void commentsListAndReplies() throws Exception {
        synchronized (backend) {
            JsonArray comments = backend.data.getAsJsonObject("comments").getAsJsonArray("101");
            // With 20 copies added there are 25 comments. The detail list stops at 20, while
            // CommentListActivity shows all 25.
            for (int i = 0; i < 20; i++) comments.add(comments.get(0).deepCopy());
        }
        open("101", 2);
        ListView list = (ListView) v("list_comment");
        waitFor(() -> list.getCount() == 20);
        tap("morereply_tv");
        ListView all = (ListView) content(Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get().getWindow());
        waitFor(() -> all.getCount() == 25);
        tap("allreply_btn");
        assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra("globalId"));

        tap("reply_edittext");
        // Without a user, tapping the reply box only toasts 请先登录 and opens no dialog.
        assertEquals("请先登录", toast());
        assertNull(ShadowDialog.getLatestDialog());
        MyApplication.userInfoBean = new UserInfoBean();
        MyApplication.userInfoBean.userName = "小李";
        tap("reply_edittext");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's row holds the EditText at index 0 and the send button at 1. Sending empty
        // text only toasts, while sending text puts it first in the list and closes the dialog.
        ViewGroup row = content(dialog.getWindow());
        row.getChildAt(1).performClick();
        assertEquals("请输入评论内容", toast());
        ((EditText) row.getChildAt(0)).setText("灯已经修好了");
        row.getChildAt(1).performClick();
        waitFor(() -> ((CommentBean) list.getItemAtPosition(0)).content.equals("灯已经修好了"));
        assertFalse(dialog.isShowing());

        tap("reply_edittext");
        dialog = ShadowDialog.getLatestDialog();
        // The dialog stays while the keyboard shows and closes once the visible frame is back to
        // the display height.
        keyboard(true);
        assertTrue(dialog.isShowing());
        keyboard(false);
        assertFalse(dialog.isShowing());

        open("103", 0);
        tap("allreply_btn");
        assertEquals(Res.getString("notopen"), toast());
        // Reset so the next check sees a new toast, not the one just shown.
        ShadowToast.reset();
        tap("reply_edittext");
        assertEquals(Res.getString("notopen"), toast());
        // Both refusals for question 103 start no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void labelsListTheirQuestions() throws Exception {
        open("102", 6);
        tap("tv_type");
        // Tapping the type label opens QuestionDetailActivity titled 建议, whose list holds two
        // questions. Tapping the second of them opens question 104.
        Activity list = Robolectric.buildActivity(QuestionDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ViewGroup screen = content(list.getWindow());
        ListView rows = (ListView) screen.getChildAt(1);
        assertEquals("建议", ((TextView) screen.getChildAt(0)).getText().toString());
        waitFor(() -> rows.getCount() == 2);
        shadowOf(rows).performItemClick(1);
        assertEquals("104", shadowOf(list).getNextStartedActivity().getStringExtra("globalId"));
    }

    @Test
    public void backSendsRefreshOnlyForStatusOne() throws Exception {
        List<Integer> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getIntExtra("action", 0));
            }
        }, new IntentFilter("com.android.jsbcmasterapp.localbroadcast_action"));
        // Status 1 hides the score section.
        open("104", 1);
        assertFalse(shown("ll_score"));
        tap("iv_back");
        assertTrue(a.isFinishing());
        open("104", 1);
        a.onBackPressed();
        open("101", 2);
        tap("iv_back");
        a.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // Both exits from question 104 with status 1, by iv_back and by the back key, send action
        // 109. Leaving question 101 with status 2 sends nothing.
        assertEquals("[109, 109]", actions.toString());
    }
}
