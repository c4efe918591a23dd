/*
 * Tests the Welcome start screen against Backend. The cases are first launch with the privacy
 * dialog, exit and refused permissions, the start image and ad, channels kept across launches,
 * version errors, the guide screen and shortcuts, cached tabs, and restoring a saved user through
 * LoginService. Tests change Backend's JSON with set(), launch Welcome, let it run until it
 * finishes and read which activity it started. Launches within one test see the saved data and
 * statics left by the earlier ones.
 */
package com.android.jsbcmasterapp.moduleconfig;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.android.jsbcmasterapp.AppTestBase;
import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.model.ChannelItem;
import com.android.jsbcmasterapp.model.me.UserInfoBean;
import com.android.jsbcmasterapp.service.LoginService;
import com.android.jsbcmasterapp.sort.ChannelManage;
import com.android.jsbcmasterapp.utils.*;
import com.google.gson.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

public class WelcomeTest extends AppTestBase {

    private static final String MAIN = MainActivity.class.getName();
    /**
     * Controller of the latest launch, kept so a test can pause and resume that Welcome.
     */
    private ActivityController<Welcome> last;

    private Intent home() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private Welcome launch(Intent intent) {
        return (last = Robolectric.buildActivity(Welcome.class, intent).setup()).get();
    }

    private void agreed() {
        // Saves the agreement and grants the permissions, so a launch neither shows the privacy
        // dialog nor asks for permissions.
        Utils.saveBooleanData(app, "showSecret", true);
        shadowOf(app).grantPermissions(Configs.PERMESSION_ARR);
    }

    private Welcome started(Intent intent) throws InterruptedException {
        agreed();
        Welcome w = launch(intent);
        waitFor(() -> view(w, "redirecting_tv").isShown());
        return w;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String runOut(Welcome w) throws InterruptedException {
        // Each check moves the clock on one second, so a countdown of a few seconds runs out in a
        // few passes. The method returns the class Welcome started before it finished.
        waitFor(() -> {
            idle(1);
            return w.isFinishing();
        });
        return next(w);
    }

    private static View view(Welcome w, String id) {
        return w.findViewById(Res.getWidgetID(id));
    }

    private static View ad(Welcome w) {
        return ((ViewGroup) view(w, "top_layout")).getChildAt(0);
    }

    private static String text(Welcome w, String id) {
        return String.valueOf(((TextView) view(w, id)).getText());
    }

    private static View find(View v, String text) {
        // Depth-first search for the first TextView, v itself included, whose text equals text.
        View found = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    private static View dialog() {
        return getLatestDialog().getWindow().getDecorView();
    }

    private void set(String part, String key, Object value) {
        // Takes the backend lock, as the other tests do when changing backend.data. A null part
        // adds the key at the top level; otherwise it goes inside that object. Gson turns the
        // value into JSON, so numbers and JsonElements both work.
        synchronized (backend) {
            (part == null ? backend.data : backend.data.getAsJsonObject(part)).add(key, new Gson().toJsonTree(value));
        }
    }

    private static String channels(boolean user) {
        ChannelManage m = ChannelManage.getManage(MyApplication.helper);
        String ids = "";
        // Joins channel ids in list order, so ids 1, 3 and 4 give "134".
        for (ChannelItem c : user ? m.getUserChannel() : m.getOtherChannel()) ids += c.id;
        return ids;
    }

    @Test
    public void firstLaunchToMain() throws Exception {
        Welcome w = launch(home());
        // With no saved agreement, the privacy dialog comes before anything else.
        waitFor(() -> getLatestDialog() != null);
        assertNotNull(find(dialog(), Res.getString("secret_text")));
        // Granted before agreeing, so agreeing goes on without a permission request.
        shadowOf(app).grantPermissions(Configs.PERMESSION_ARR);
        find(dialog(), "同意").performClick();
        waitFor(() -> view(w, "redirecting_tv").isShown());
        assertEquals("v1.0.0", text(w, "version_tv"));
        assertEquals("3s", text(w, "passtime_tv"));
        assertTrue(view(w, "bottom_layout").isShown());
        for (String name : new String[]{"ParseArea", "Login"}) {
            // ParseAreaService is started first, then LoginService.
            assertEquals(".service." + name + "Service", shadowOf(app).getNextStartedService().getComponent().getShortClassName());
        }
        assertTrue(backend.requests.contains("GET /api/theme"));
        idle(1);
        assertNull(ShadowToast.getLatestToast());
        // One second in, no toast has shown and Welcome has not finished, so the 3-second
        // countdown is still running.
        assertFalse(w.isFinishing());
        assertEquals(MAIN, runOut(w));
        // MainActivity must build from what Welcome saved and show the 问政 entry.
        assertNotNull(find(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView(), "问政"));

        ShadowDialog.reset();
        // Agreement is now saved, so this launch must not show the dialog again.
        started(home());
        assertNull(getLatestDialog());
    }

    @Test
    public void exitAndRefusedPermission() throws Exception {
        Welcome w = launch(home());
        waitFor(() -> getLatestDialog() != null);
        find(dialog(), "退出").performClick();
        assertTrue(w.isFinishing());

        ShadowDialog.reset();
        w = launch(home());
        waitFor(() -> getLatestDialog() != null);
        find(dialog(), "同意").performClick();
        // Without permissions, agreeing starts the permission request, and version_tv is still
        // empty 5 seconds later.
        assertNotNull(shadowOf(w).getNextStartedActivity()); // the permission request
        idle(5);
        assertEquals("", text(w, "version_tv"));
        // Both results are -1, PackageManager.PERMISSION_DENIED, so Welcome finishes.
        w.onRequestPermissionsResult(1000, Configs.PERMESSION_ARR, new int[]{-1, -1});
        assertTrue(w.isFinishing());

        Welcome again = launch(home());
        // The agreement from the previous launch is kept, so this launch goes straight to the
        // permission request. A result of 0, PERMISSION_GRANTED, then lets it reach MainActivity.
        waitFor(() -> shadowOf(again).getNextStartedActivity() != null);
        shadowOf(app).grantPermissions(Configs.PERMESSION_ARR);
        again.onRequestPermissionsResult(1000, Configs.PERMESSION_ARR, new int[]{0, 0});
        assertEquals(MAIN, runOut(again));
    }

    @Test
    public void startImagesAndAd() throws Exception {
        Welcome w = started(home());
        // With the default data the ad has no click handler. With loadingTime 0 and
        // isHalfStartPhoto 0, the next launch hides bottom_layout, and tapping the ad opens the
        // article URL.
        assertFalse(ad(w).hasOnClickListeners());
        runOut(w);
        set("version", "loadingTime", 0);
        set("settings", "isHalfStartPhoto", 0);
        w = started(home());
        assertEquals("3s", text(w, "passtime_tv"));
        assertFalse(view(w, "bottom_layout").isShown());
        ad(w).performClick();
        assertEquals(Urls.SERVER + "article/1001", shadowOf(w).getNextStartedActivity().getDataString());
        // While the article is open, Welcome does not finish even after 10 seconds. Only pausing
        // and resuming it starts MainActivity.
        idle(10);
        assertFalse(w.isFinishing());
        last.pause().resume();
        assertEquals(MAIN, next(w));
        w = started(home());
        assertFalse(ad(w).hasOnClickListeners());
    }

    @Test
    public void channelsSavedMergedWiped() throws Exception {
        runOut(started(home()));
        // Backend's default navs give the user channels 1, 2, 3 and 4.
        assertEquals("1234", channels(true));
        set(null, "navs", JsonParser.parseString("[{id:1,value:recommend},{id:3,value:video},{id:4,value:politics},{id:9,value:sports}]"));
        set("version", "navUpdateTimestamp", 1700000100);
        // After a newer navUpdateTimestamp with navs 1, 3, 4 and 9, channel 2 leaves the user list
        // and the new 9 goes to the other list.
        runOut(started(home()));
        assertEquals("134", channels(true));
        assertEquals("9", channels(false));
        set("version", "navUpdateTimestamp", 1700000200);
        set("version", "isNavUpdated", 1);
        // With isNavUpdated 1, the new channel joins the user list as well and the other list is
        // empty.
        runOut(started(home()));
        assertEquals("1349", channels(true));
        assertEquals("", channels(false));
        set("version", "navUpdateTimestamp", 1700000300);
        set(null, "navs", new JsonArray());
        Welcome w = launch(home());
        // An empty navs list makes Welcome show an alert. Its negative button retries, and by then
        // navs holds only 5, which becomes the whole user list.
        waitFor(() -> getLatestAlertDialog() != null);
        set(null, "navs", JsonParser.parseString("[{id:5,value:local}]"));
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MAIN, runOut(w));
        assertEquals("5", channels(true));
    }

    @Test
    public void versionErrorExitAndRetry() throws Exception {
        // With Backend stopped, the version request fails. The alert's positive button finishes
        // Welcome, while the negative one retries.
        backend.stop();
        agreed();
        Welcome w = launch(home());
        waitFor(() -> getLatestAlertDialog() != null);
        AlertDialog dialog = getLatestAlertDialog();
        assertEquals(Res.getString("prompt"), shadowOf(dialog).getTitle());
        assertEquals(Res.getString("appversion_error"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(w::isFinishing);

        w = launch(home());
        // Waits for a new alert, not the one from the first launch.
        waitFor(() -> getLatestAlertDialog() != dialog);
        // Reassigned so that stopBackend stops this new instance.
        backend = stubs.Backend.start();
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MAIN, runOut(w));
    }

    @Test
    public void guideThenMain() throws Exception {
        set("settings", "AndroidStartUpCount", 1);
        // AndroidStartUpCount 1 sends Welcome to GuideActivity, which then goes on to
        // MainActivity.
        assertEquals(GuideActivity.class.getName(), runOut(started(home())));
        assertEquals(MAIN, next(Robolectric.buildActivity(GuideActivity.class).setup().get()));

        // The shortcut extras are copied into MyApplication statics, and tapping redirecting_tv
        // skips the countdown.
        Welcome w = started(home().putExtra("isShortCut", true).putExtra("id", "p1"));
        view(w, "redirecting_tv").performClick();
        assertEquals(MAIN, next(w));
        assertTrue(MyApplication.isShortCut);
        assertEquals("p1", MyApplication.publishId);

        w = started(home());
        // After back is pressed Welcome starts nothing, even once the countdown time has passed.
        w.onBackPressed();
        idle(5);
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    @Test
    public void tabsRefreshedOrReadBack() throws Exception {
        runOut(started(home()));
        set("settings", "navUpdateTimestamp", 1700000100);
        set(null, "tabs", JsonParser.parseString("[{modelName:news}]"));
        // A newer settings navUpdateTimestamp makes Welcome fetch tabs. After they are cleared in
        // memory, a launch with the same timestamp reads them back without a second GET /api/tabs.
        runOut(started(home()));
        assertEquals("news", ModuleConfig.moduleBean.tabs.get(0).modelName);
        ModuleConfig.moduleBean.tabs = null;
        runOut(started(home()));
        assertEquals("news", ModuleConfig.moduleBean.tabs.get(0).modelName);
        assertEquals(1, backend.requests.stream().filter("GET /api/tabs"::equals).count());
    }

    /**
     * Saves a user id and launches Welcome, skipping queued services until LoginService comes up.
     * It runs only that service and returns the user it stored once it has stopped itself.
     */
    private UserInfoBean savedUser(String userId) throws InterruptedException {
        Utils.saveData(app, "userId", userId);
        started(home());
        Intent login = shadowOf(app).getNextStartedService();
        while (!login.getComponent().getClassName().equals(LoginService.class.getName())) {
            login = shadowOf(app).getNextStartedService();
        }
        LoginService service = Robolectric.buildService(LoginService.class, login).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return MyApplication.userInfoBean;
    }

    @Test
    public void loginServiceRestoresSavedUser() throws Exception {
        // The id nobody yields no user, while u1 yields the user named 张三.
        assertNull(savedUser("nobody"));
        assertEquals("张三", savedUser("u1").userName);
    }
}
