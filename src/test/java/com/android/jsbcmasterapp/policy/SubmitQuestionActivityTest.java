/*
 * Drives the question-submission screen under Robolectric against the in-process backend, checking
 * what it sends and stores. Each test starts from open(), which records local broadcasts and
 * builds the activity. Helpers type into the form and tap submit, fake the image picker's answer,
 * and write real PNG files so compression has something to decode. Results are read back from the
 * backend: its request log, its stored files and the question appended to its questions array,
 * which stored() renders as one string. The test that swaps the app secret restores it in finally.
 */
package com.android.jsbcmasterapp.policy;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.android.jsbcmasterapp.*;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.model.me.UserInfoBean;
import com.android.jsbcmasterapp.utils.Urls;
import com.android.jsbcmasterapp.utils.retrofit.AntiTheftUtils;
import com.google.gson.JsonArray;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitQuestionActivityTest extends AppTestBase {

    private SubmitQuestionActivity activity;
    /**
     * The "action" extra of each local broadcast seen, in order; a broadcast without that extra
     * adds 0.
     */
    private final List<Integer> actions = new ArrayList<>();

    @Before
    public void open() {
        // Registered before the activity is built so that anything it broadcasts while starting is
        // recorded too.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getIntExtra("action", 0));
            }
        }, new IntentFilter("com.android.jsbcmasterapp.localbroadcast_action"));
        // setup() takes the activity through create, start and resume, so its views exist and take
        // clicks.
        activity = Robolectric.buildActivity(SubmitQuestionActivity.class).setup().get();
    }

    /**
     * Finds a view by its resource name through Res; the cast is unchecked, so asking for the
     * wrong type fails only where the result is used.
     */
    private <T extends View> T view(String id) {
        return activity.findViewById(Res.getWidgetID(id));
    }

    /**
     * Returns the newest dialog shown so far, which is null when validation stopped the submit
     * before any progress dialog appeared.
     */
    private Dialog submit(String title, String content) {
        ((EditText) view("et_title")).setText(title);
        ((EditText) view("et_content")).setText(content);
        view("tv_submit").performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Sent fields of a question added to the 4 seeded ones. */
    private String stored() {
        // Takes the same lock as the backend's synchronized routing, so a request handled on a
        // server thread cannot change the array mid-read.
        synchronized (backend) {
            JsonArray all = backend.data.getAsJsonArray("questions");
            String sent = "";
            // Each value is printed as JSON plus a space: strings quoted, numbers bare, photos as
            // an array, a missing key as null. With no fifth question the result is "", and a
            // plain submit gives "\"标题\" \"内容\" \"\" \"\" 1 [] ".
            for (String key : "title content userName phone isShow photos".split(" ")) {
                sent += all.size() > 4 ? all.get(4).getAsJsonObject().get(key) + " " : "";
            }
            return sent;
        }
    }

    /**
     * The add tile is taken to be the grid's last child; the record is whatever the tap started
     * for a result, the picker or an intent with no component.
     */
    private ShadowActivity.IntentForResult tapAdd() {
        RecyclerView grid = view("images_recycle");
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void choose(String... paths) {
        // The permission is granted first so the tap opens the picker; the picker never runs, its
        // answer is faked as RESULT_OK (-1) with the paths under "select_result", which need not
        // exist on disk.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(tapAdd().intent, -1,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    private String image(String name) throws IOException {
        // A 1600x900 PNG, larger than 1280 px, so the Luban stub must downsample it (sample size
        // 2, giving 800x450) and re-encode it as a JPEG.
        String path = app.getCacheDir() + "/" + name;
        try (OutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    @Test
    public void submitWithTwoImages() throws Exception {
        // Sets the signed-in user so that a name and phone are sent with the question.
        MyApplication.userInfoBean = new UserInfoBean();
        MyApplication.userInfoBean.userName = "张三";
        MyApplication.userInfoBean.phone = "138";
        choose(image("a.png"), image("b.png"));
        assertEquals(View.GONE, view("ll_tips").getVisibility());
        // One tap from the initial state gives isShow 0 in the stored question; noImagesNoUser
        // taps twice and gets 1.
        view("image_state").performClick();
        submit("标题", "内容");
        // The activity finishes only after the server has accepted the question.
        waitFor(() -> activity.isFinishing());
        assertEquals(Arrays.asList(109), actions);
        String photos = "";
        // files keeps insertion order, so the URLs come out in upload order, which is the order
        // the app lists them in photos.
        for (String key : backend.files.keySet()) {
            photos += ",{\"url\":\"" + Urls.SERVER + "files/" + key + "\"}";
            assertEquals(-1, backend.files.get(key)[0]); // 0xFF: a JPEG
        }
        assertEquals(2, backend.files.size());
        assertEquals("\"标题\" \"内容\" \"张三\" \"138\" 0 [" + photos.substring(1) + "] ", stored());
        // Both uploads to the Qiniu-style host at "/" come after the two token calls and before
        // the submit.
        assertEquals("[GET /api/token, GET /api/qiniu/token, POST /, POST /, POST /api/question/submit]", backend.requests.toString());
    }

    @Test
    public void addAsksForStorageThenOpensThePicker() {
        // Two images are already chosen, so the picker later receives them as its default list.
        choose("/x/1.jpg", "/x/2.jpg");
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        assertNull(tapAdd().intent.getComponent()); // not the picker
        // Once a rationale is due, the tap shows an explanation dialog instead of requesting at
        // once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        tapAdd();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title, message, positive (-1) button text and negative (-2) button text are joined
        // into one string.
        assertEquals("权限申请选择图片需要读取存储空间的权限确定取消", "" + shadowOf(dialog).getTitle() + shadowOf(dialog).getMessage()
                + dialog.getButton(-1).getText() + dialog.getButton(-2).getText());
        dialog.getButton(-1).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // Robolectric does not answer a permission request itself, so the grant (0) is delivered
        // by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The maximum passed is 3 in total, not the one slot left beside the two already chosen,
        // and those two are sent as the default ticks.
        assertEquals("3 true [/x/1.jpg, /x/2.jpg]", picker.getIntExtra("max_select_count", 0) + " "
                + picker.getBooleanExtra("multi", false) + " " + picker.getStringArrayListExtra("default_list"));
        choose("/x/1.jpg", "/x/2.jpg", "/x/3.jpg");
        // Three images give an adapter count of 3, so at the maximum no add tile is counted.
        assertEquals(3, ((RecyclerView) view("images_recycle")).getAdapter().getItemCount());
    }

    @Test
    public void blankFieldsOrBadImageSendNothing() throws Exception {
        // A title that is blank after trimming is rejected before any dialog appears, so submit
        // returns null.
        assertNull(submit(" ", "内容"));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertNull(submit("标题", " "));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // A path that does not exist fails compression. No request reaches the backend, not even
        // for a token, so images are compressed before anything is sent.
        choose(app.getCacheDir() + "/none.jpg");
        Dialog progress = submit("标题", "内容");
        waitFor(() -> !progress.isShowing());
        assertEquals("图片处理失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests.isEmpty());

        // With the qiniu section gone, the backend's token route throws and closes the exchange
        // without a reply.
        backend.data.remove("qiniu"); // no upload token can be had
        choose(image("a.png"));
        Dialog upload = submit("标题", "内容");
        waitFor(() -> !upload.isShowing());
        assertFalse(activity.isFinishing());
        // Nothing was appended, so stored() gives the empty string.
        assertEquals("", stored());
    }

    @Test
    public void noImagesNoUser() throws Exception {
        ImageView state = view("image_state");
        // The icon alternates on each tap, first "on" and then "off"; the question below is sent
        // after the second tap.
        for (String icon : new String[]{"on", "off"}) {
            state.performClick();
            assertEquals(Res.getMipMapID(icon), shadowOf(state.getDrawable()).getCreatedFromResId());
        }
        submit("标题", "内容");
        waitFor(() -> activity.isFinishing());
        assertEquals(Arrays.asList(109), actions);
        // The name and phone arrive empty here and photos arrive as an empty array.
        assertEquals("\"标题\" \"内容\" \"\" \"\" 1 [] ", stored());
    }

    @Test
    public void refusedSubmitLeavesTheForm() throws Exception {
        // appSecret is static, so it is restored in finally even if waiting fails, and later tests
        // still sign correctly.
        String secret = AntiTheftUtils.appSecret;
        // Every signed call is then answered 403 by the backend, including the token request.
        AntiTheftUtils.appSecret = "wrong";
        try {
            Dialog progress = submit("标题", "内容");
            waitFor(() -> !progress.isShowing());
        } finally {
            AntiTheftUtils.appSecret = secret;
        }
        assertFalse(activity.isFinishing());
        assertTrue(actions.isEmpty());
        assertEquals("", stored());
    }
}
