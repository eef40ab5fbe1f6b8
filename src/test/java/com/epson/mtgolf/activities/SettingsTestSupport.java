package com.epson.mtgolf.activities;

import static com.epson.mtgolflib.dao.DaoTestSupport.arg;
import static com.epson.mtgolflib.dao.DaoTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.epson.mtgolflib.commons.util.EndpointUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dao.ServerAccesser;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.LocalServer;

/** Shared pieces of the Settings screen tests: sign-in, starting screens by action, waiting for tasks. */
final class SettingsTestSupport {
    static final String PASSWORD = "password1";

    private SettingsTestSupport() {
    }

    /** Signs a new registered user in as StartUpMainActivity does (account page, code, token, syncToLogin). */
    static String signIn(LocalServer server, String email) throws Exception {
        String user = server.seedUser(email, PASSWORD, true);
        server.setNextSignIn(user);
        HttpURLConnection page = (HttpURLConnection) new URL(
                EndpointUtil.getLoginEndpointUri(EndpointUtil.makeState()).toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        String code = Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");
        MTGolfDao dao = new MTGolfDao(context());
        Object[] r = run(MTGolfDao.GetAccessTokenByAuthorizationCodeTackListener.class,
                l -> dao.getAccessTokenByAuthorizationCode(code, l));
        AccessTokenInfo token = (AccessTokenInfo) ((Object[]) r[1])[1];
        assertEquals("onSuccess", run(MTGolfDao.SyncToLoginTackListener.class, l -> dao.syncToLogin(user, token, l))[0]);
        PreferenceAccessor.setLoginUserId(context(), user);
        assertEquals(user, arg(r));
        return user;
    }

    /** The account as the server holds it (read with a token of its own). */
    static AccountInfo serverAccount(String email, String password, String user) throws Exception {
        ServerAccesser server = new ServerAccesser(context());
        server.setAccessTokenInfo(server.authUser(email, password));
        return server.getAccountInfo(user);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest gives the intent's action, as the app's implicit starts do. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        String name = context().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup();
    }

    /** Starts the screen the activity asked for with startActivityForResult, lets act() run on it, and hands its result back. */
    static <T extends Activity> T forResult(Activity caller, java.util.function.Consumer<T> act) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        ActivityController<T> c = start(new Intent(asked.intent));
        act.accept(c.get());
        c.get().onBackPressed();
        shadowOf(caller).receiveResult(asked.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        return c.get();
    }

    /** Taps the dialog's positive button. */
    static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(5);
        }
    }
}
