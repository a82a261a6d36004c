package com.alriza.betx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

/**
 * Starts the stubs/ web service on the port that R.string.service names, with its seed data, and
 * installs Picasso's provider, as the host does for the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.TextToast.class)
public abstract class AppTestBase {
    /**
     * The host's part: Android gives an app that targets API 29 or lower a text toast with the
     * framework's view (the app styles it), which Robolectric's toast leaves out.
     */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    protected Application app;
    /** Stopped by a test to stand for a server that cannot be reached. */
    protected WebService service;
    private final List<Runnable> held = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = WebService.start(Uri.parse(app.getString(R.string.service)).getPort());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper until the condition holds, while the background tasks work. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The background part of each task started from now on waits for {@link #runHeld()}. */
    protected void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held background parts here, in order, each followed by its onPostExecute. */
    protected void runHeld() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!held.isEmpty()) {
            held.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected void login(String uid, String utype, String name) {
        app.getSharedPreferences("user", 0).edit().putString("uid", uid).putString("utype", utype)
                .putString("uname", name).putString("uemail", name.toLowerCase() + "@mail.test").commit();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
