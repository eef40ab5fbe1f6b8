package com.epson.mtgolf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LocalServer;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartUpSignInTest {

    private LocalServer mServer;
    private final AppHost mHost = new AppHost();
    private AlertDialog mSeen;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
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
        Dialog d = ShadowDialog.getLatestDialog();
        (d != null && d.isShowing() && d.findViewById(id) != null ? d.findViewById(id) : top().findViewById(id)).performClick();
        mHost.step();
    }

    private void waitFor(Class<? extends Activity> cls) throws Exception {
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
        list.performItemClick(list.getChildAt(n), n, n);
        top().onBackPressed();
        waitFor(StartUpPlayerSignUpActivity.class);
    }

    @Test
    public void newUserRegistersThroughTheWebAndSignsUpAsPlayer() throws Exception {
        mHost.start(new Intent("com.epson.mtgolf.intent.action.STARTUP_MAIN"));
        click(R.id.startup_main_btn_registration);
        waitFor(StartUpServiceLicenseAgreementActivity.class);
        click(R.id.btn_sla);
        assertEquals(top().getString(R.string.login_message_encourage_player_registration), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(StartUpServiceLicenseAgreementActivity.class);
        click(R.id.btn_sla);
        waitFor(StartUpPlayerSignUpActivity.class);
        mHost.quiet(300);
        click(R.id.startup_player_signup_btn_signup);
        assertEquals(top().getString(R.string.dialog_msg_player_characters_outog_range), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        ((TextView) top().findViewById(R.id.startup_player_signup_edit_name)).setText("Taro");
        // country Japan (its date of birth is asked for), metric units, then the pickers
        click(R.id.startup_player_signup_layout_country);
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
        assertEquals(top().getString(R.string.preference_message_input_date_of_birth), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        click(R.id.startup_esid_signup_layout_birth_day);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1980, 4, 6);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        click(R.id.startup_player_signup_rb_left);
        click(R.id.startup_esid_signup_rb_woman);
        assertEquals("181", text(R.id.startup_player_signup_txt_height));
        assertEquals("1980/05/06", text(R.id.startup_esid_signup_txt_birth_day));

        click(R.id.startup_player_signup_btn_signup);
        assertEquals(top().getString(R.string.login_message_you_can_use_this_app), nextAlert());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(mHost.until(() -> mHost.opened.contains("AnalysisMainActivity"), 10000));
        String userId = PreferenceAccessor.getLoginUserId(top());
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
        assertTrue(mHost.pages.get(0).startsWith(mServer.getBaseUrl() + "/account/resetPassword/?ui_locales=en"));
    }
}
