package com.epson.mtgolf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, for the start command and the tests: keeps the app's
 * activities as one back stack and starts what the app starts (CLEAR_TOP brings an activity back
 * to the top, with SINGLE_TOP through onNewIntent; a finished activity's result goes to the one
 * that asked for it; a noHistory activity leaves when another opens over it). It also plays the
 * browser: an ACTION_VIEW of an http(s) URL covers the app (its top activity is paused and
 * stopped) and is fetched without following redirects; a redirect to another scheme comes back as
 * the VIEW intent it is, any other answer is kept as a page until closePage(). The browser reaches
 * this machine only: a page elsewhere, or one that does not answer, says the site can't be reached.
 */
public final class AppHost {

    private static final class Entry {
        ActivityController<? extends Activity> ctl;
        Intent intent;
        Activity requester;
        int requestCode;
        boolean resumed;

        void resume() {
            ctl.restart().resume();
            resumed = true;
        }
    }

    private final List<Entry> mStack = new ArrayList<>();
    /** Pages the browser showed: the URL, a line break and the page's text. */
    public final List<String> pages = new ArrayList<>();
    /** Simple names of the activities the app opened (or tried to), in order. */
    public final List<String> opened = new ArrayList<>();
    /** Set when an activity could not be opened (the exception's text). */
    public String failure;
    private boolean mPageShowing;

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).ctl.get();
    }

    /** Starts an intent from outside the app (the launcher). */
    public void start(Intent intent) throws Exception {
        open(intent, null, -1);
    }

    /** Runs the main looper once and follows what the app started or finished; true if anything did. */
    public boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        boolean moved = false;
        Activity top = top();
        IntentForResult started;
        while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            shadowOf(top).getNextStartedActivity();
            moved = true;
            open(started.intent, top, started.requestCode);
            top = top();
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).ctl.get().isFinishing()) {
                Entry e = mStack.remove(i);
                boolean wasTop = i == mStack.size();
                close(e);
                if (e.requester != null && e.requestCode >= 0 && !e.requester.isDestroyed()) {
                    shadowOf(e.requester).receiveResult(e.intent, shadowOf(e.ctl.get()).getResultCode(),
                            shadowOf(e.ctl.get()).getResultIntent());
                }
                if (wasTop && !mStack.isEmpty()) {
                    mStack.get(mStack.size() - 1).resume();
                    System.out.println("back to: " + top().getClass().getSimpleName());
                } else if (mStack.isEmpty()) {
                    System.out.println("app closed");
                }
                moved = true;
            }
        }
        return moved;
    }

    /** Steps until the condition holds (true) or the time is up (false). */
    public boolean until(BooleanSupplier done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
            Thread.sleep(20);
        }
        return true;
    }

    /** Steps until nothing has moved for the given time. */
    public void quiet(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && failure == null) {
            if (step()) {
                end = System.currentTimeMillis() + ms;
            }
            Thread.sleep(50);
        }
    }

    /** The browser's Back: closes the page that shows, and the app comes back; false if none shows. */
    public boolean closePage() {
        if (!mPageShowing) {
            return false;
        }
        mPageShowing = false;
        System.out.println("browser closed");
        if (!mStack.isEmpty() && !mStack.get(mStack.size() - 1).resumed) {
            mStack.get(mStack.size() - 1).resume();
        }
        return true;
    }

    /** Ends every activity, as when the process is gone; the stored data stays. */
    public void restart() {
        while (!mStack.isEmpty()) {
            close(mStack.remove(mStack.size() - 1));
        }
        System.out.println("restart");
    }

    private void open(Intent intent, Activity requester, int requestCode) throws Exception {
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null
                && ("http".equals(data.getScheme()) || "https".equals(data.getScheme()))) {
            browse(data);
            return;
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("no activity of this app handles " + intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException ex) {
            opened.add(info.activityInfo.name.substring(info.activityInfo.name.lastIndexOf('.') + 1));
            failure = info.activityInfo.name + " is not built";
            System.out.println(failure);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int k = mStack.size() - 1;
            while (k >= 0 && mStack.get(k).ctl.get().getClass() != cls) {
                k--;
            }
            if (k >= 0) {
                while (mStack.size() > k + 1) {
                    close(mStack.remove(mStack.size() - 1));
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    System.out.println("new intent: " + cls.getSimpleName());
                    mStack.get(k).ctl.newIntent(intent);
                    if (!mStack.get(k).resumed) {
                        mStack.get(k).resume();
                    }
                    return;
                }
                close(mStack.remove(k));
            }
        }
        if (!mStack.isEmpty()) {
            Entry below = mStack.get(mStack.size() - 1);
            ActivityInfo belowInfo = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(below.ctl.get().getComponentName(), 0);
            if ((belowInfo.flags & ActivityInfo.FLAG_NO_HISTORY) != 0) {
                mStack.remove(below);
                close(below);
            } else if (below.resumed) {
                below.ctl.pause().stop();
                below.resumed = false;
            }
        }
        System.out.println("open: " + cls.getSimpleName());
        opened.add(cls.getSimpleName());
        Entry e = new Entry();
        e.intent = intent;
        e.requester = requester;
        e.requestCode = requestCode;
        try {
            e.ctl = Robolectric.buildActivity(cls, new Intent(intent)).setup();
            e.resumed = true;
        } catch (RuntimeException ex) {
            failure = cls.getSimpleName() + " could not open: " + ex;
            System.out.println(failure);
            return;
        }
        mStack.add(e);
    }

    private static void close(Entry e) {
        if (e.resumed) {
            e.ctl.pause().stop();
        }
        e.ctl.destroy();
    }

    private void browse(Uri uri) throws Exception {
        if (!mStack.isEmpty() && mStack.get(mStack.size() - 1).resumed) {
            mStack.get(mStack.size() - 1).ctl.pause().stop();
            mStack.get(mStack.size() - 1).resumed = false;
        }
        mPageShowing = true;
        String host = String.valueOf(uri.getHost());
        int status;
        String text;
        try {
            if (!host.equals("localhost") && !host.startsWith("127.")) {
                throw new UnknownHostException(host);
            }
            HttpURLConnection con = (HttpURLConnection) new URL(uri.toString()).openConnection();
            con.setInstanceFollowRedirects(false);
            status = con.getResponseCode();
            String location = con.getHeaderField("Location");
            if (status / 100 == 3 && location != null && !location.startsWith("http")) {
                System.out.println("browser: " + uri.getPath() + " redirects to " + location);
                mPageShowing = false;
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE), null, -1);
                return;
            }
            try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
                text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            status = 0;
            text = "This site can't be reached. " + uri + " (" + e + ")";
        }
        text = text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        System.out.println("browser: " + uri.getPath() + " shows " + status + " " + text);
        pages.add(uri + "\n" + text);
    }
}
