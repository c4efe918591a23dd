/*
 * Base for Robolectric tests that need the HTTP layer. Before each test it starts a Backend,
 * clears the static user and timestamp state that an earlier test may have left, and points
 * ApiRequest at Urls.SERVER. After each test it stops that Backend. Subclasses use waitFor to let
 * main-thread callbacks run while background work finishes.
 */
package com.android.jsbcmasterapp;

import android.app.Application;
import android.os.Looper;

import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.utils.Urls;
import com.android.jsbcmasterapp.utils.retrofit.ApiRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for each test and initialises the HTTP layer as Welcome does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // These statics are reset so one test's values are not carried into the next.
        MyApplication.helper = null;
        MyApplication.userInfoBean = null;
        ApiRequest.timeStampExtra = 0;
        ApiRequest.getInstace().init(app, Urls.SERVER);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass checks the condition and fails once 10 s have passed. It then runs every
        // queued main-looper task and sleeps 10 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
