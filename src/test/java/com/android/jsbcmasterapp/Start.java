/*
 * Runs the app's launcher activity, or one named by a system property, under Robolectric with a
 * Backend running. For a set number of seconds it keeps the main looper going, follows every
 * activity the app starts in its own package and creates every service it starts. At the end it
 * prints the visible texts of the front activity and of any showing dialog, and draws both into a
 * PNG. The Backend is stopped in finally, even when a step throws.
 */
package com.android.jsbcmasterapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jsbcmasterapp.utils.Urls;
import com.android.jsbcmasterapp.utils.retrofit.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric against the backend stand-in, running the activities and services it starts:
 * mvn -B -q test -Dtest=Start [-Dactivity=class] [-Dextras=key=text,key:int=1] [-Dseconds=8] [-Dpng=target/screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the HTTP layer as Welcome sets it up, for screens started directly
            ApiRequest.getInstace().init(app, Urls.SERVER);
            // Grants every permission the manifest requests, so screens do not stop at a
            // permission request.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (System.getProperty("activity") != null) {
                // The activity property replaces the launch intent with an explicit one for that
                // class name in the app's package.
                intent = new Intent().setClassName(app, System.getProperty("activity"));
            }
            // Extras are comma-separated key=value pairs. A key ending in :int is put as an int
            // with that suffix cut off, so "pos:int=3" puts pos=3. An entry without '=' is
            // skipped, as is the single empty entry an unset property gives.
            for (String extra : System.getProperty("extras", "").split(",")) {
                String[] pair = extra.split("=", 2);
                if (pair.length == 2 && pair[0].endsWith(":int")) {
                    intent.putExtra(pair[0].substring(0, pair[0].length() - 4), Integer.parseInt(pair[1]));
                } else if (pair.length == 2) {
                    intent.putExtra(pair[0], pair[1]);
                }
            }
            Activity activity = launch(intent);
            // The default is 8 seconds. Each pass moves the looper clock on 100 ms and sleeps 100
            // ms of real time, so background threads can run.
            long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "8"));
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Only activities of this app's package are built. The newest one becomes the one
                // watched and drawn, while the earlier one is neither paused nor destroyed.
                if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    activity = launch(next);
                }
                // the host's part for the services the app starts: create and start each
                for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                    Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    // Robolectric does not run started services itself, so each queued start is
                    // built, created and given onStartCommand with no flags and start id 1.
                    Robolectric.buildService(type, service).create().startCommand(0, 1);
                }
            }
            System.out.println("Activity in front: " + activity.getClass().getName());
            View decor = activity.getWindow().getDecorView();
            print(decor);
            // The bitmap takes the decor view's laid-out size, which is why the looper has run
            // first.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View dialogDecor = dialog.getWindow().getDecorView();
                System.out.println("Dialog:");
                print(dialogDecor);
                // A half-transparent black layer dims the screen. The dialog's decor is then drawn
                // centred over it, the way a dialog sits on a device.
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f, (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
                dialogDecor.draw(canvas);
            }
            String png = System.getProperty("png", "target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png);
        } finally {
            backend.stop();
        }
    }

    /**
     * The intent must name a component. setup() takes the activity through create, start and
     * resume.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // Depth-first walk that prints every shown, non-empty TextView, which includes button
        // labels.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
