package com.epson.mtgolf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;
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
 * More steps: set:&lt;view id name&gt;=&lt;text or number&gt; (a text field or number picker), item:&lt;n&gt;
 * (row n of the screen's list), menu:&lt;n&gt; (item n of the popup menu that is open) and restart (the
 * app starts again with its stored data). A click:, set: or item: looks in a showing dialog first;
 * click: taps what a finger on the view would (its first clickable child, where the view has no
 * click listener of its own), and back closes a browser page that shows. The host's part, the back
 * stack and the browser, is AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    private final File mOut = new File("target/start");
    private final AppHost mHost = new AppHost();
    private int mShot;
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
        launch();
        String steps = System.getProperty("start.steps", "");
        for (String step : steps.split(",")) {
            // a screen that could not open ends the run, unless the app is started again
            if (!step.trim().isEmpty() && (mHost.failure == null || step.trim().equals("restart"))) {
                act(step.trim());
            }
        }
        server.stop();
    }

    private void launch() throws Exception {
        mHost.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        settle();
    }

    private void act(String step) throws Exception {
        System.out.println("step: " + step);
        Activity current = mHost.top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            mShownDialog = null; // a dialog shown again is recorded again
        }
        if (step.equals("restart")) {
            mHost.restart();
            mHost.failure = null;
            launch();
            return;
        } else if (current == null) {
            System.out.println("no screen is open");
            return;
        } else if (step.equals("back")) {
            if (!mHost.closePage()) {
                current.onBackPressed();
            }
        } else if (step.startsWith("dialog:")) {
            ((AlertDialog) dialog).getButton(step.endsWith("positive") ? AlertDialog.BUTTON_POSITIVE
                    : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else if (step.startsWith("wait:")) {
            for (long end = System.currentTimeMillis() + 1000 * Long.parseLong(step.substring(5));
                    System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } else if (step.startsWith("click:")) {
            View view = find(current, dialog, step.substring(6));
            View child = view.hasOnClickListeners() ? null : firstClickable(view);
            (child != null ? child : view).performClick();
        } else if (step.startsWith("menu:")) {
            // menu:<n>: taps item n of the popup menu that is open
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            if (menu != null && shadowOf(menu).isShowing()) {
                // as a finger does: the item's action, then the menu closes
                menu.getMenu().performIdentifierAction(menu.getMenu().getItem(Integer.parseInt(step.substring(5))).getItemId(), 0);
            } else {
                System.out.println("no menu is open");
            }
        } else if (step.startsWith("set:")) {
            // set:<view id name>=<value>: types into a text field or turns a number picker
            String[] kv = step.substring(4).split("=", 2);
            View view = find(current, dialog, kv[0]);
            if (view instanceof NumberPicker) {
                ((NumberPicker) view).setValue(Integer.parseInt(kv[1]));
            } else {
                ((TextView) view).setText(kv[1]);
            }
        } else if (step.startsWith("item:")) {
            // item:<n>: taps row n of the showing dialog's list, else of the screen's list
            ListView list = dialog instanceof AlertDialog && dialog.isShowing()
                    ? ((AlertDialog) dialog).getListView() : null;
            if (list == null) {
                list = first(current.getWindow().getDecorView(), ListView.class);
            }
            int n = Integer.parseInt(step.substring(5));
            list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        }
        settle();
    }

    /** The view of that id name in the showing dialog, else in the current screen. */
    private static View find(Activity current, Dialog dialog, String name) {
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : current.findViewById(id);
    }

    /** The first visible, clickable view inside a view group, depth first. */
    private static View firstClickable(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                View found = child.isClickable() ? child : firstClickable(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Follows what the app opens until it has been quiet for 3 s (tasks and timers), then records the screen. */
    private void settle() throws Exception {
        int pages = mHost.pages.size();
        mHost.quiet(3000);
        if (mHost.pages.size() > pages) {
            try (PrintWriter w = new PrintWriter(new File(mOut, String.format("%02d-browser.txt", ++mShot)), "UTF-8")) {
                w.println(mHost.pages.get(mHost.pages.size() - 1));
            }
        }
        if (mHost.failure != null) {
            System.out.println("stopped: " + mHost.failure);
        } else if (mHost.top() != null) {
            snapshot(mHost.top());
        }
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
        root.jumpDrawablesToCurrentState(); // state changes (a checked row) without their animation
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
            ShadowWebView web = shadowOf((WebView) view);
            String html = web.getLastLoadData() != null ? web.getLastLoadData().data
                    : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadedUrl();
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
