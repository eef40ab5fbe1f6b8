/*
 * End-to-end Robolectric tests of the start-up flows driven through AppHost against a LocalServer
 * stub. The flows are agreement, start screen, web sign-in, player sign-up, e-mail sign-in and
 * sign-up, password reset, the local account limit, and the viewer screens. click() taps the view
 * in the showing dialog when that dialog holds it, else in the top activity, then steps the host.
 * nextAlert() waits for a dialog not seen before and keeps it in mSeen for press(). Results are
 * checked through mHost.opened, the names of opened activities in order, and through the profile
 * held by the server or the local DAO.
 */
package com.epson.mtgolf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.epson.mtgolf.AppHost;
import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.EndpointUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LocalServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * The start-up jobs through the screens as the app joins them (AppHost keeps the back stack and
 * plays the browser), with the service replacement running.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * A new stub server for each test, stopped in tearDown.
     */
    private LocalServer mServer;
    private final AppHost mHost = new AppHost();
    /**
     * Last dialog returned by nextAlert. The comparison is by identity, so the same dialog object
     * shown again is not taken as a new one.
     */
    private AlertDialog mSeen;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        // MTGolfDao keeps its database in a static field that outlives the test. It is closed and
        // set to null here, so the next test opens its own.
        Field f = MTGolfDao.class.getDeclaredField("mDB");
        f.setAccessible(true);
        if (f.get(null) != null) {
            ((net.sqlcipher.database.SQLiteDatabase) f.get(null)).close();
        }
        f.set(null, null);
    }

    private Activity top() {
        return mHost.top();
    }

    private void click(int id) throws Exception {
        // A dialog that is dismissed, or that lacks the id, is skipped, and the click goes to the
        // top activity.
        Dialog d = ShadowDialog.getLatestDialog();
        (d != null && d.isShowing() && d.findViewById(id) != null ? d.findViewById(id) : top().findViewById(id)).performClick();
        // The host is stepped after every click so it can act on whatever the click started.
        mHost.step();
    }

    private void waitFor(Class<? extends Activity> cls) throws Exception {
        // Gives up after ten seconds; the failure message lists what was opened, to show where the
        // flow stopped.
        assertTrue("no " + cls.getSimpleName() + " (" + mHost.opened + ")", mHost.until(() -> cls.isInstance(top()), 10000));
    }

    /** Waits for a message dialog that was not seen before and returns its message. */
    private String nextAlert() throws Exception {
        assertTrue("no dialog", mHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != mSeen
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        mSeen = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(mSeen).getMessage());
    }

    private void press(int which) throws Exception {
        mSeen.getButton(which).performClick();
        mHost.step();
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** Taps row n of a selection screen's list and goes back with it. */
    private void pickAndReturn(Class<? extends Activity> screen, int n) throws Exception {
        waitFor(screen);
        ListView list = top().findViewById(R.id.common_list_view);
        // The list item click passes the child at n with position n and id n. Back then returns
        // the choice, and the helper waits for the sign-up screen again.
        list.performItemClick(list.getChildAt(n), n, n);
        top().onBackPressed();
        waitFor(StartUpPlayerSignUpActivity.class);
    }

    @Test
    public void returningUserStartsThroughTheSplashSyncStraightIntoTheMainScreen() throws Exception {
        String userId = mServer.seedUser("ann@example.com", "Passw0rd!", true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        mHost.start(launcher);
        long agreed = System.currentTimeMillis();
        click(R.id.agreement_agree_btn);
        waitFor(StartUpMainActivity.class);
        // At least two seconds pass between agreeing and the start screen appearing.
        assertTrue(System.currentTimeMillis() - agreed >= 2000);
        // Back on the start screen ends the app, the splash with it
        top().onBackPressed();
        // Back on the start screen asks first in a dialog; its positive button ends the app,
        // leaving no top activity.
        nextAlert();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(mHost.until(() -> top() == null, 5000));
        mHost.start(launcher);
        waitFor(StartUpMainActivity.class);
        // The stub signs the web sign-in page in as this user.
        mServer.setNextSignIn(userId);
        click(R.id.startup_main_btn_login);
        assertTrue(mHost.until(() -> mHost.opened.contains("AnalysisMainActivity"), 10000));
        // meanwhile the player is renamed on another device; the app starts again
        mServer.edit(userId, "profile", "name", "Ann B");
        mHost.restart();
        // Cleared after the restart, so the list holds only the screens of the next launch.
        mHost.opened.clear();
        mHost.start(launcher);
        assertTrue(mHost.until(() -> mHost.opened.contains("AnalysisMainActivity"), 15000));
        // A returning user passes the already-agreed agreement screen, MainActivity and the start
        // screen, then reaches analysis with no login tap. The rename made on the server is synced
        // into the local profile on the way.
        assertEquals(Arrays.asList("StartUpAgreementOfUseActivity", "MainActivity", "StartUpMainActivity",
                "AnalysisMainActivity"), mHost.opened);
        assertEquals("Ann B", new MTGolfDao(RuntimeEnvironment.getApplication()).getProfileInfo(userId).getName());
    }

    @Test
    public void newUserRegistersThroughTheWebAndSignsUpAsPlayer() throws Exception {
        mHost.start(new Intent("com.epson.mtgolf.intent.action.STARTUP_MAIN"));
        click(R.id.startup_main_btn_registration);
        waitFor(StartUpServiceLicenseAgreementActivity.class);
        click(R.id.btn_sla);
        // The first accept of the licence shows the dialog urging player registration. After OK
        // the licence screen returns, and a second accept leads to player sign-up.
        assertEquals(top().getString(R.string.login_message_encourage_player_registration), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(StartUpServiceLicenseAgreementActivity.class);
        click(R.id.btn_sla);
        waitFor(StartUpPlayerSignUpActivity.class);
        mHost.quiet(300);
        click(R.id.startup_player_signup_btn_signup);
        // Signing up with the name still empty is refused with the out-of-range characters
        // message.
        assertEquals(top().getString(R.string.dialog_msg_player_characters_outog_range), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        ((TextView) top().findViewById(R.id.startup_player_signup_edit_name)).setText("Taro");
        // country Japan (its date of birth is asked for), metric units, then the pickers
        click(R.id.startup_player_signup_layout_country);
        // Row 0 of each list is used. The profile assertions below show these rows mean country
        // "jp" and "metric_system".
        pickAndReturn(SelectCountryActivity.class, 0);
        click(R.id.startup_player_signup_layout_display_unit);
        pickAndReturn(SelectDisplayUnitActivity.class, 0);
        click(R.id.startup_player_signup_layout_height);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.height_picker_dialog_ja_np_height)).setValue(181);
        click(R.id.height_picker_dialog_ja_input_button);
        click(R.id.startup_player_signup_layout_average_score);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.ave_score_picker_dialog_np)).setValue(90);
        click(R.id.ave_score_picker_dialog_input_button);
        click(R.id.startup_player_signup_btn_signup);
        // With Japan chosen, sign-up is refused until a date of birth is entered.
        assertEquals(top().getString(R.string.preference_message_input_date_of_birth), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        click(R.id.startup_esid_signup_layout_birth_day);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so (1980, 4, 6) is shown as "1980/05/06".
        date.updateDate(1980, 4, 6);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Left is stored as golf_swing_type 2, as the server profile assertion below shows.
        click(R.id.startup_player_signup_rb_left);
        click(R.id.startup_esid_signup_rb_woman);
        assertEquals("181", text(R.id.startup_player_signup_txt_height));
        assertEquals("1980/05/06", text(R.id.startup_esid_signup_txt_birth_day));
        // another player used this phone before and has seen the newest notice page
        PreferenceAccessor.setLoginUserId(top(), "old");
        // The notice date, one day ahead, is stored for "old" only. The new user still ends with
        // the notice flag set, checked at the end.
        PreferenceAccessor.setNewsPageLastModifyDate(top(), "old", "jp", new Date(System.currentTimeMillis() + 86400000L));

        click(R.id.startup_player_signup_btn_signup);
        assertEquals(top().getString(R.string.login_message_you_can_use_this_app), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(mHost.until(() -> mHost.opened.contains("AnalysisMainActivity"), 10000));
        String userId = PreferenceAccessor.getLoginUserId(top());
        // The stub returns the stored profile as a map; numbers are compared through
        // Number.intValue because their exact boxed type is not fixed here.
        Map<?, ?> profile = (Map<?, ?>) mServer.copyOf(userId, "profile");
        assertEquals("Taro", profile.get("name"));
        assertEquals("jp", profile.get("country"));
        assertEquals(181, ((Number) profile.get("height")).intValue());
        assertEquals(90, ((Number) profile.get("golf_average_score")).intValue());
        assertEquals(2, ((Number) profile.get("golf_swing_type")).intValue());
        assertEquals("metric_system", profile.get("unit_system"));
        assertEquals("Taro", new MTGolfDao(top()).getProfileInfo(userId).getName());
        // the notice page was checked for the new user
        assertTrue(PreferenceAccessor.getSettingsNoticeFlag(top(), userId, "jp"));
    }

    @Test
    public void registeredUserSignsInThroughTheWebPage_aStrangeStateIsRefused() throws Exception {
        String userId = mServer.seedUser("ann@example.com", "Passw0rd!", true);
        mHost.start(new Intent("com.epson.mtgolf.intent.action.STARTUP_MAIN"));
        // a redirect whose state is not the one stored
        PreferenceAccessor.setLoginEndpointState(top(), "stored");
        PreferenceAccessor.setLoginEndpointWhichOpened(top(), 1);
        EndpointUtil.setIsWaiting(true);
        // The redirect's state "other" differs from the stored "stored". The app answers with the
        // communication error under the sign-in failed title, and the sign-in that follows works
        // normally.
        mHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("epsonmtracergolf://login?code=x&state=other")));
        assertEquals(top().getString(R.string.error_message_internet_communication_error), nextAlert());
        assertEquals(top().getString(R.string.error_message_sign_in_failed), String.valueOf(shadowOf(mSeen).getTitle()));
        press(AlertDialog.BUTTON_POSITIVE);

        mServer.setNextSignIn(userId);
        click(R.id.startup_main_btn_login);
        assertTrue(mHost.until(() -> mHost.opened.contains("AnalysisMainActivity"), 10000));
        assertEquals(userId, PreferenceAccessor.getLoginUserId(top()));
        assertEquals("ann", new MTGolfDao(top()).getProfileInfo(userId).getName());
    }

    @Test
    public void resetPasswordOpensTheResetPage() throws Exception {
        mHost.start(new Intent("com.epson.mtgolf.intent.action.STARTUP_MAIN"));
        click(R.id.startup_main_btn_reset_password);
        // pages records the URLs the host opened as a browser. The reset page carries
        // ui_locales=en under the test's default locale.
        assertTrue(mHost.pages.get(0).startsWith(mServer.getBaseUrl() + "/account/resetPassword/?ui_locales=en"));
    }

    @Test
    public void atFiveLocalAccountsOneIsDeletedBeforeTheSignInGoesOn() throws Exception {
        // Six users: five are signed in and out one after another, and the sixth meets the limit
        // of five local accounts.
        String[] ids = new String[6];
        for (int i = 0; i < 6; i++) {
            ids[i] = mServer.seedUser("player" + i + "@example.com", "Passw0rd!", true);
        }
        for (int i = 0; i < 5; i++) {
            signIn(ids[i]);
            assertTrue(mHost.until(() -> mHost.opened.contains("AnalysisMainActivity"), 10000));
            // logged out, the app starts again
            PreferenceAccessor.setLoginUserId(top(), "");
            mHost.restart();
            mHost.opened.clear();
        }
        signIn(ids[5]);
        // The sixth sign-in asks to delete an account. The list holds the five stored accounts
        // with "player0" first. Deleting it lets the sixth sign in, leaving five local accounts
        // and no profile for the first.
        assertEquals(top().getString(R.string.login_message_confirm_delete_account), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(StartUpDeleteAccountActivity.class);
        ListView list = top().findViewById(R.id.startup_delete_account_lv);
        assertEquals(5, list.getCount());
        assertEquals("player0", list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(R.id.startup_delete_account_btn);
        assertEquals(top().getString(R.string.login_message_confirm_delete_account_from_device), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(mHost.until(() -> mHost.opened.contains("AnalysisMainActivity"), 10000));
        assertEquals(ids[5], PreferenceAccessor.getLoginUserId(top()));
        MTGolfDao dao = new MTGolfDao(top());
        assertNull(dao.getProfileInfo(ids[0]));
        assertEquals(5, dao.getLocalAccountInfoList().size());
    }

    private void signIn(String userId) throws Exception {
        mHost.start(new Intent("com.epson.mtgolf.intent.action.STARTUP_MAIN"));
        mServer.setNextSignIn(userId);
        click(R.id.startup_main_btn_login);
    }

    @Test
    public void emailSignInOnlineThenOfflineAgainstTheStoredAccount() throws Exception {
        String userId = mServer.seedUser("ann@example.com", "Passw0rd!", true);
        mHost.start(new Intent("com.epson.mtgolf.intent.action.STARTUP_REGISTRATION"));
        click(R.id.startup_registration_btn_login);
        waitFor(StartUpESIDLoginActivity.class);
        emailSignIn("ann", "Passw0rd!");
        // "ann" has no @, so it is refused with the address format message.
        assertEquals(top().getString(R.string.dialog_msg_email_address_format_violation), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        emailSignIn("ann@example.com", "Passw0rd!");
        assertTrue(mHost.until(() -> mHost.opened.contains("AnalysisMainActivity"), 10000));
        assertEquals(userId, PreferenceAccessor.getLoginUserId(top()));

        // signed out and offline: the password is checked against the stored account
        PreferenceAccessor.setLoginUserId(top(), "");
        mHost.restart();
        // A null active network makes the app see itself offline. The wrong password then fails
        // and the right one succeeds against the account stored by the online sign-in above.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mHost.start(new Intent("com.epson.mtgolf.intent.action.STARTUP_ESID_LOGIN"));
        emailSignIn("ann@example.com", "Wrong0pass");
        assertEquals(top().getString(R.string.dialog_msg_authetication_failed), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        // opened still lists AnalysisMainActivity from the online sign-in and was not cleared
        // after the restart. Without clearing it, the wait below would pass at once.
        mHost.opened.clear();
        emailSignIn("ann@example.com", "Passw0rd!");
        assertTrue(mHost.until(() -> mHost.opened.contains("AnalysisMainActivity"), 10000));
        assertEquals(userId, PreferenceAccessor.getLoginUserId(top()));
    }

    private void emailSignIn(String address, String password) throws Exception {
        ((TextView) top().findViewById(R.id.startup_esid_login_et_address)).setText(address);
        ((TextView) top().findViewById(R.id.startup_esid_login_et_password)).setText(password);
        click(R.id.startup_esid_login_btn_login);
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void emailSignUpWithBirthYear_thenResetPasswordForThatAddress() throws Exception {
        mHost.start(new Intent("com.epson.mtgolf.intent.action.STARTUP_ESID_SIGNUP"));
        ((TextView) top().findViewById(R.id.startup_esid_signup_edit_email_address)).setText("bob@example.com");
        ((TextView) top().findViewById(R.id.startup_esid_signup_edit_password1)).setText("Secret123");
        ((TextView) top().findViewById(R.id.startup_esid_signup_edit_password2)).setText("Secret124");
        click(R.id.startup_esid_signup_btn_signup);
        assertEquals(top().getString(R.string.dialog_msg_password_difference), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        ((TextView) top().findViewById(R.id.startup_esid_signup_edit_password2)).setText("Secret123");
        click(R.id.startup_esid_signup_layout_birth_year);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.year_picker_dialog_np)).setValue(1985);
        click(R.id.year_picker_dialog_input_button);
        assertEquals("1985" + top().getString(R.string.general_year), text(R.id.startup_esid_signup_txt_birth_year));
        click(R.id.startup_esid_signup_btn_signup);
        assertEquals(top().getString(R.string.dialog_startup_esid_signup_interim_registration_finish_message), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(StartUpMainActivity.class);

        mHost.start(new Intent("com.epson.mtgolf.intent.action.STARTUP_RESET_PASSWORD"));
        ((TextView) top().findViewById(R.id.startup_reset_pwd_et_address)).setText("nobody@example.com");
        click(R.id.startup_reset_password_send_mail);
        nextAlert();
        assertEquals(top().getString(R.string.startup_reset_password_reissue_password_failed),
                String.valueOf(shadowOf(mSeen).getTitle()));
        press(AlertDialog.BUTTON_POSITIVE);
        ((TextView) top().findViewById(R.id.startup_reset_pwd_et_address)).setText("bob@example.com");
        click(R.id.startup_reset_password_send_mail);
        assertEquals(top().getString(R.string.startup_reset_password_dlg_msg), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(StartUpMainActivity.class);
    }

    @Test
    public void viewersShowTheLicencePrivacyAboutAndGuidePages() throws Exception {
        mHost.start(new Intent("com.epson.mtgolf.intent.action.SERVICE_LICENSE_AGREEMENT"));
        // These viewers load their HTML directly, read back through page().
        assertTrue(page(top().findViewById(R.id.common_web_view)).contains("Service License Agreement"));
        mHost.start(new Intent("com.epson.mtgolf.intent.action.PRIVACY_STATEMENT"));
        assertTrue(page(top().findViewById(R.id.common_web_view)).contains("Privacy Statement"));
        mHost.start(new Intent("com.epson.mtgolf.intent.action.STARTUP_REGISTRATION"));
        click(R.id.startup_registration_btn_about);
        waitFor(StartUpAboutESIDActivity.class);
        assertTrue(page(top().findViewById(R.id.common_web_view)).contains("About the ID"));

        // the guide is opened from the main screen, by a signed-in user
        PreferenceAccessor.setLoginUserId(top(), "10001");
        // Index 2 opens the rotation page. The guide's web view is the first child of the content
        // view, and the asset file is read to check it contains "setTargetUrl".
        mHost.start(new Intent("com.epson.mtgolf.intent.action.GUIDE")
                .putExtra(GuideActivity.KEY_GUIDE_CURRENT_VIEW_INDEX, 2));
        ViewGroup content = top().findViewById(android.R.id.content);
        String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        assertEquals("file:///android_asset/Contents/en/Guide/rotation.html", url);
        try (InputStream in = top().getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("setTargetUrl"));
        }
        assertEquals(top().getString(R.string.guide_title), text(R.id.application_title_textview));
    }

    private static String page(WebView view) {
        // Reads only the plain loadData record; none of the viewers here are asserted through a
        // base-URL load.
        return shadowOf(view).getLastLoadData().data;
    }

    @Test
    public void aRefusedTokenDuringPlayerSignUpLogsOutToTheStartScreen() throws Exception {
        mHost.start(new Intent("com.epson.mtgolf.intent.action.STARTUP_MAIN"));
        assertEquals(top().getString(R.string.startup_main_title), text(R.id.application_title_textview));
        click(R.id.startup_main_btn_login);
        nextAlert();
        // Tokens are expired after the first dialog shows and before it is confirmed, so the
        // request on the player sign-up screen meets a refused token. The app shows the account
        // problem message.
        mServer.expireAccessTokens();
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(StartUpServiceLicenseAgreementActivity.class);
        click(R.id.btn_sla);
        waitFor(StartUpPlayerSignUpActivity.class);
        assertEquals(top().getString(R.string.error_message_account_problem), nextAlert());
        Activity signUp = top();
        press(AlertDialog.BUTTON_POSITIVE);
        // The identity check demands a different activity from the sign-up screen; the login id is
        // then empty, which shows the user was logged out.
        assertTrue(mHost.until(() -> top() != signUp && top() instanceof StartUpMainActivity, 10000));
        assertEquals("", PreferenceAccessor.getLoginUserId(top()));
    }
}
