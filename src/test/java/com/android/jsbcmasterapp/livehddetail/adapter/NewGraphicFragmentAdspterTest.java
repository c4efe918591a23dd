/*
 * Robolectric tests for NewGraphicFragmentAdspter, shown in a RecyclerView inside a plain
 * activity. They feed it GraphicBean rows parsed from JSON and live messages through addNewMsg.
 * They then check how text, images and videos are bound, that tapping an image opens
 * FullImagesActivity, and how video playback differs on Wi-Fi and on mobile data. Helpers find
 * views by row and id, or by child index inside a row's image or play list. idle() must follow
 * each data change so that rows are laid out before they are looked up.
 */
package com.android.jsbcmasterapp.livehddetail.adapter;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import com.android.jsbcmasterapp.activity.common.FullImagesActivity;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.model.livevideo.GraphicBean;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

import static com.android.jsbcmasterapp.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen keeps every row laid out, since findViewHolderForAdapterPosition returns null
 * for rows that are not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class NewGraphicFragmentAdspterTest {
    /**
     * Holds two type-2 entries, so a row built from it gets two children in ll_play, playing v0
     * and v1.
     */
    static final String VIDEOS = "{'contentJson':[{'type':2,'playUrl':'v0'},{'type':2,'playUrl':'v1'}]}";
    Activity act;
    RecyclerView rv;
    NewGraphicFragmentAdspter ad;

    @Before
    public void setUp() {
        // automaticallPlay is static, so it is set to 0 to make the mobile-data test start from
        // the same value whichever test ran before.
        MyApplication.automaticallPlay = 0;
        act = Robolectric.buildActivity(Activity.class).setup().get();
        rv = new RecyclerView(act);
        rv.setLayoutManager(new LinearLayoutManager(act));
        rv.setAdapter(ad = new NewGraphicFragmentAdspter(act));
        act.setContentView(rv);
    }

    void setData(String... json) {
        List<GraphicBean> l = new ArrayList<>();
        for (String j : json) l.add(new Gson().fromJson(j, GraphicBean.class));
        ad.setData(l);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T v(int row, int id) {
        return rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    String text(int row, int id) {
        return ((TextView) v(row, id)).getText().toString();
    }

    <T extends View> T part(int row, int list, int i, int id) {
        // list is the id of a container in the row, i is a child index inside it, and id is a view
        // inside that child.
        return ((ViewGroup) v(row, list)).getChildAt(i).findViewById(id);
    }

    View play(int row, int i, int id) {
        return part(row, ll_play, i, id);
    }

    @Test
    public void rows() {
        ad.addNewMsg("{'userName':'P','message':[{'type':0,'content':'hi'}]}");
        idle();
        assertEquals("P", text(0, tv_name));
        // setData replaces the whole list, so the row added by addNewMsg is gone and only these
        // two beans remain.
        setData("{'orderIndex':86400000,'nickName':'A','contentJson':[{'type':0,'content':'x'},{'type':1,'width':200,'height':50},{'type':0,'content':'y'}]}", VIDEOS);
        assertEquals(2, rv.getChildCount());
        // orderIndex is shown as epoch milliseconds, here one day after the epoch. The expected
        // text is formatted the same way so that it matches the JVM's time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(86400000L)), text(0, tv_time));
        assertNotNull(this.<ImageView>v(0, userimage).getDrawable());
        // Text entries are joined with a newline after each one, while the image entry between
        // them goes to ll_images.
        assertEquals("x\ny\n", text(0, tv_content));
        assertEquals(1, this.<ViewGroup>v(0, ll_images).getChildCount());
        // At mdpi one dp is one pixel, so 106 dp means 106 px. The 200 by 50 image keeps its 4:1
        // ratio at width w: for example, a width of 320 gives w = 214 and a height of 53.
        int w = MyApplication.width - 106; // mdpi
        View img = part(0, ll_images, 0, image_add);
        assertEquals(w, img.getWidth());
        assertEquals(w / 4, img.getHeight());
        assertEquals(View.GONE, v(1, tv_content).getVisibility());
        assertEquals(2, this.<ViewGroup>v(1, ll_play).getChildCount());
        // Video frames are 16:9 at the same width, and integer division rounds down.
        assertEquals(w * 9 / 16, play(1, 1, rl_play).getHeight());
        assertTrue(play(1, 1, video_play_btn).isShown());
        // Of these two messages only one row is added: the one with userName C, at the top.
        ad.addNewMsg("{'userName':'C'}");
        ad.addNewMsg("not json");
        idle();
        assertEquals(3, rv.getChildCount());
        assertEquals("C", text(0, tv_name));
        assertEquals("A", text(1, tv_name));
        // Empty beans must leave no image or video children and must hide tv_content, even in rows
        // reused from the earlier data.
        setData("{}", "{}", "{}");
        for (int r = 0; r < 3; r++) {
            assertEquals(0, this.<ViewGroup>v(r, ll_images).getChildCount() + this.<ViewGroup>v(r, ll_play).getChildCount());
            assertFalse(v(r, tv_content).isShown());
        }
    }

    @Test
    public void imageTap() {
        setData("{'contentJson':[{'type':0,'content':'x'},{'type':1,'imgUrl':'a'},{'type':1,'imgUrl':'b'}]}");
        // Binding the row a second time must not repeat its images in the list the tap passes on,
        // which stays [a, b].
        ad.notifyDataSetChanged();
        idle();
        part(0, ll_images, 1, image_add).performClick();
        Intent in = shadowOf(act).getNextStartedActivity();
        // The tapped child's index becomes select_index, and all of the row's image URLs go in
        // images. FullImagesActivity turns these into its pages and its starting page.
        assertEquals(Arrays.asList("a", "b"), in.getSerializableExtra("images"));
        assertEquals(1, in.getIntExtra("select_index", -1));
        ViewPager p = (ViewPager) ((ViewGroup) Robolectric.buildActivity(FullImagesActivity.class, in).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, p.getAdapter().getCount());
        assertEquals(1, p.getCurrentItem());
    }

    void net(int type) {
        // Makes the ConnectivityManager report a connected network of the given type.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    ShadowVideoView video(int row, int i) {
        // The VideoView is the first child of the plaView container.
        return shadowOf((VideoView) ((ViewGroup) play(row, i, plaView)).getChildAt(0));
    }

    void tap(int row, int i, int id) {
        play(row, i, id).performClick();
        idle();
    }

    @Test
    public void playOnWifi() {
        net(ConnectivityManager.TYPE_WIFI);
        List<Object> got = new ArrayList<>();
        // Both the listener and the receiver append to got, so the order of their calls can be
        // checked.
        ad.playViewListener = (view, pos) -> got.add(pos);
        LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { got.add(i.getIntExtra("action", 0)); }
        }, new IntentFilter("com.android.jsbcmasterapp.localbroadcast_action"));
        setData(VIDEOS, VIDEOS);
        tap(1, 1, video_play_btn);
        // The tap reports position 1 to the listener first and then sends a local broadcast with
        // action 116.
        assertEquals(Arrays.asList((Object) 1, 116), got);
        assertEquals("v1", video(1, 1).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(1, 1).getCurrentVideoState());
        // Only the playing video hides its cover image. The other video in the same row and the
        // same slot in row 0 keep theirs.
        assertFalse(play(1, 1, image_bg).isShown());
        assertTrue(play(1, 0, image_bg).isShown());
        assertTrue(play(0, 1, image_bg).isShown());
        // Binding every row again brings back the cover on the video that was playing.
        ad.notifyDataSetChanged();
        idle();
        assertTrue(play(1, 1, image_bg).isShown());
    }

    @Test
    public void playOnMobileAsksFirst() {
        net(ConnectivityManager.TYPE_MOBILE);
        setData(VIDEOS);
        tap(0, 0, video_play_btn);
        // On mobile data the first tap only shows the traffic tip and sets no URI. Tapping keep
        // play sets automaticallPlay to 1, hides the tip and loads v0.
        assertTrue(play(0, 0, rl_traffic_tips).isShown());
        assertNull(video(0, 0).getVideoURIString());
        tap(0, 0, tv_keep_play);
        assertEquals(1, MyApplication.automaticallPlay);
        assertFalse(play(0, 0, rl_traffic_tips).isShown());
        assertEquals("v0", video(0, 0).getVideoURIString());
    }
}
