package com.epson.mtgolf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.sensor.SensorStandIn;
import stubserver.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app in Robolectric from the manifest's LAUNCHER activity,
 * follows each screen the app opens, and writes what a user would see of each (a PNG of the window
 * and its visible texts) to target/start/. A user's taps are given as -Dstart.steps, a comma
 * separated list of click:&lt;view id name&gt;, dialog:positive, dialog:negative, back and
 * wait:&lt;seconds&gt; (the app runs on for that long). The service replacement (stubs/server) runs on
 * loopback meanwhile, and the sensor stand-in (stubs/sensor) is bonded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    private final File mOut = new File("target/start");
    private int mShot;
    private Activity mCurrent;
    private Dialog mShownDialog;

    @Test
    public void start() throws Exception {
        mOut.mkdirs();
        // the service, on a free loopback port (the mtgolf.server property points the app at it)
        LocalServer server = LocalServer.start();
        // the bonded Bluetooth sensor (stubs/sensor)
        SensorStandIn.install();
        // Robolectric's media player reads no media: each sound the app plays is said to last 0.3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launcher);
        String steps = System.getProperty("start.steps", "");
        for (String step : steps.split(",")) {
            if (!step.trim().isEmpty()) {
                act(step.trim());
            }
        }
        server.stop();
    }

    private void act(String step) throws Exception {
        System.out.println("step: " + step);
        if (step.equals("back")) {
            mCurrent.onBackPressed();
        } else if (step.startsWith("dialog:")) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(step.endsWith("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
                    .performClick();
        } else if (step.startsWith("wait:")) {
            for (long end = System.currentTimeMillis() + 1000 * Long.parseLong(step.substring(5));
                    System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } else if (step.startsWith("click:")) {
            int id = mCurrent.getResources().getIdentifier(step.substring(6), "id", mCurrent.getPackageName());
            mCurrent.findViewById(id).performClick();
        }
        settle();
    }

    /** Runs the main looper for a while, for tasks and timers, then follows what the app opened. */
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(mCurrent).getNextStartedActivity();
            if (next != null) {
                open(next);
                return;
            }
            Thread.sleep(100);
        }
        snapshot(mCurrent);
    }

    private void open(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("no activity of this app handles " + intent);
            return;
        }
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        mCurrent = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
    }

    private void snapshot(Activity activity) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing() && dialog != mShownDialog;
        String name = String.format("%02d-%s", ++mShot, activity.getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        draw(activity.getWindow().getDecorView(), new File(mOut, name + ".png"), texts);
        if (dialogShown) {
            texts.add("-- dialog --");
            draw(dialog.getWindow().getDecorView(), new File(mOut, name + "-dialog.png"), texts);
            mShownDialog = dialog;
        }
        try (PrintWriter w = new PrintWriter(new File(mOut, name + ".txt"), "UTF-8")) {
            for (String t : texts) {
                w.println(t);
            }
        }
        System.out.println("screen " + name + ": " + texts);
    }

    private static void draw(View root, File png, List<String> texts) throws IOException {
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // drawn at the clock's time, as a frame is; the first draw ends view animations that are over
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        root.draw(new Canvas(bitmap));
        bitmap.eraseColor(Color.TRANSPARENT);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        collect(root, texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            String html = shadowOf((WebView) view).getLastLoadData() != null
                    ? shadowOf((WebView) view).getLastLoadData().data : shadowOf((WebView) view).getLastLoadedUrl();
            texts.add(String.valueOf(html).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
