/*
 * Exercises the account settings screens against LocalServer: setUp starts the server and signs a
 * new user in, and each test opens its screen by intent action, works its views and dialogs, then
 * reads back the server's copy of the user or the local preferences. SettingsTestSupport provides
 * the waiting (waitFor), dialog confirmation (positive), child screens run for a result
 * (forResult) and server reads (serverAccount). tearDown closes the local database and then stops
 * the server.
 */
package com.epson.mtgolf.activities;

import static com.epson.mtgolf.activities.SettingsTestSupport.PASSWORD;
import static com.epson.mtgolf.activities.SettingsTestSupport.context;
import static com.epson.mtgolf.activities.SettingsTestSupport.forResult;
import static com.epson.mtgolf.activities.SettingsTestSupport.positive;
import static com.epson.mtgolf.activities.SettingsTestSupport.serverAccount;
import static com.epson.mtgolf.activities.SettingsTestSupport.signIn;
import static com.epson.mtgolf.activities.SettingsTestSupport.start;
import static com.epson.mtgolf.activities.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.dao.DaoTestSupport;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.exception.ServerAccessException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LocalServer;

/** Account info edited and synced, e-mail and password changes, log out, withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountInfoActivityTest {
    /**
     * The sign-in address; serverAccount pairs it with a password to read the account back from
     * the server.
     */
    private static final String EMAIL = "golfer@example.com";
    private LocalServer mServer;
    private String mUser;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
        // signIn returns the new user's id, which keys the user's records on mServer.
        mUser = signIn(mServer, EMAIL);
    }

    @After
    public void tearDown() throws Exception {
        DaoTestSupport.closeDatabase();
        mServer.stop();
    }

    private static ActivityController<SettingsAccountInfoActivity> accountInfo(boolean sync) throws Exception {
        // The flag decides whether the screen syncs with the server as it opens; true leads to the
        // sync and the birth-date prompt in the first test.
        return start(new Intent("com.epson.mtgolf.intent.action.SETTINGS_ACCOUNT_INFO")
                .putExtra(SettingsAccountInfoActivity.SETTING_ACCOUNTINFO_SYNC_FLAG, sync));
    }

    private static AlertDialog shownAlert() throws Exception {
        // Waits for an alert that exists and is showing, since the latest alert may be one already
        // dismissed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into the text "null" instead of throwing, so waitFor
        // conditions can poll before any message is set.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void pick(int picker, int value, int input) {
        // Acts on whichever dialog opened last, so it must be called right after the tap that
        // opens the picker.
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(picker)).setValue(value);
        // The input button applies the picker's value to the screen.
        d.findViewById(input).performClick();
    }

    @Test
    public void profileAndAccountAreEditedAndSyncedOnBack() throws Exception {
        ActivityController<SettingsAccountInfoActivity> c = accountInfo(true);
        SettingsAccountInfoActivity a = c.get();
        // after the sync: no birth date yet, so it is asked for (date picker)
        positive(shownAlert());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 is May and shows as 05 below.
        date.updateDate(1980, 4, 12);
        positive(date);
        waitFor(() -> !date.isShowing());
        assertEquals("1980/05/12", ((TextView) a.findViewById(R.id.settings_account_info_txt_birth_year)).getText().toString());

        EditText name = a.findViewById(R.id.settings_account_info_edit_player_name);
        assertEquals("golfer", name.getText().toString());
        // An empty name makes Back show the out-of-range error and keeps the screen open.
        name.setText("");
        a.onBackPressed();
        assertEquals(a.getString(R.string.error_message_player_characters_out_of_range), message(shownAlert()));
        assertFalse(a.isFinishing());
        positive(ShadowAlertDialog.getLatestAlertDialog());

        name.setText("Taro");
        a.findViewById(R.id.settings_account_info_sex_female).performClick();
        a.findViewById(R.id.settings_account_info_dominant_hand_left).performClick();
        a.findViewById(R.id.settings_account_info_layout_tall).performClick();
        // With the metric unit the picker takes centimetres.
        pick(R.id.height_picker_dialog_ja_np_height, 181, R.id.height_picker_dialog_ja_input_button);
        assertEquals("181", ((TextView) a.findViewById(R.id.settings_account_info_txt_tall)).getText().toString());
        a.findViewById(R.id.settings_account_info_layout_average_score).performClick();
        pick(R.id.ave_score_picker_dialog_np, 90, R.id.ave_score_picker_dialog_input_button);
        a.findViewById(R.id.settings_account_info_layout_country).performClick();
        // Row 1 of the country list arrives on the server as "kr".
        forResult(a, (SelectCountryActivity s) -> ((ListView) s.findViewById(R.id.common_list_view)).performItemClick(null, 1, 0));
        // pause and resume let the screen take up the returned result as after a real return.
        c.pause().resume();
        a.findViewById(R.id.settings_account_info_layout_display_unit).performClick();
        forResult(a, (SelectDisplayUnitActivity s) -> ((ListView) s.findViewById(R.id.common_list_view)).performItemClick(null, 1, 0));
        // Choosing the second unit (imperial) shows the stored 181 cm in feet and inches: 181 /
        // 2.54 ≈ 71.3 in, that is 5 ft 11 in.
        assertEquals("5′11″", ((TextView) a.findViewById(R.id.settings_account_info_txt_tall)).getText().toString());
        c.pause().resume();
        a.findViewById(R.id.settings_account_info_layout_tall).performClick();     // now in feet and inches
        // Only the inch picker is changed, giving 5 ft 10 in.
        pick(R.id.height_picker_dialog_en_np_inch, 10, R.id.height_picker_dialog_en_input_button);
        assertEquals("5′10″", ((TextView) a.findViewById(R.id.settings_account_info_txt_tall)).getText().toString());

        a.onBackPressed();
        // Back sends the edits to the server, and the screen finishes only after that completes.
        waitFor(a::isFinishing);
        @SuppressWarnings("unchecked")
        Map<String, Object> profile = (Map<String, Object>) mServer.copyOf(mUser, "profile");
        assertEquals("Taro", profile.get("name"));
        assertEquals(178, ((Number) profile.get("height")).intValue());     // 5'10" = 177.8 cm
        assertEquals(90, ((Number) profile.get("golf_average_score")).intValue());
        // The left-hand choice is sent as golf_swing_type 2.
        assertEquals(2, ((Number) profile.get("golf_swing_type")).intValue());
        assertEquals("kr", profile.get("country"));
        assertEquals("imperial_units", profile.get("unit_system"));
        AccountInfo account = serverAccount(EMAIL, PASSWORD, mUser);
        // The female choice reads back as 2.
        assertEquals(2, account.getSexNoRound());
        // The server keeps the birth date with dashes while the screen shows it with slashes.
        assertEquals("1980-05-12", account.getDateOfBirth());
    }

    @Test
    public void emailAndPasswordAreChangedOnTheAccountPageAndInTheForms() throws Exception {
        // No sync on opening, so no alert gets in the way of the taps.
        ActivityController<SettingsAccountInfoActivity> c = accountInfo(false);
        SettingsAccountInfoActivity a = c.get();
        int[] rows = {R.id.settings_account_info_txt_email_address, R.id.settings_account_info_txt_password};
        String[] pages = {"/account/changeEmailAddress", "/account/changePassword/"};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // The page intent may be started after background work, so the test waits for it.
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Uri page = shadowOf(a).getNextStartedActivity().getData();
            // The URL without its query must be the server page for that row.
            assertEquals(mServer.getBaseUrl() + pages[i], page.toString().substring(0, page.toString().indexOf('?')));
            assertFalse(page.getQueryParameter("login_onetime_key").isEmpty());
            // Opening the link on the server must succeed, which shows that the one-time key is
            // accepted there.
            assertEquals(200, ((HttpURLConnection) new URL(page.toString()).openConnection()).getResponseCode());
            // pause and resume between rows, so the next tap is handled like one after returning
            // to the screen.
            c.pause().resume();
        }

        // the forms the code holds for both, reached by their actions
        SettingsEmailAddressActivity e = SettingsTestSupport.<SettingsEmailAddressActivity>start(
                new Intent("com.epson.mtgolf.intent.action.SETTINGS_EMAIL_ADDRESS")).get();
        // The form shows the signed-in address as the current one.
        assertEquals(EMAIL, ((TextView) e.findViewById(R.id.settings_email_address_edt_current)).getText().toString());
        ((TextView) e.findViewById(R.id.settings_email_address_edt_new)).setText("new@example.com");
        ((TextView) e.findViewById(R.id.settings_email_address_edt_new_confirm)).setText("other@example.com");
        // A new address that differs from its confirmation is refused on the device with an alert.
        e.findViewById(R.id.settings_email_address_btn_send).performClick();
        assertEquals(e.getString(R.string.error_message_mail_address_different), message(shownAlert()));
        // The same alert is still showing, so shownAlert returns it again for confirming.
        positive(shownAlert());
        ((TextView) e.findViewById(R.id.settings_email_address_edt_new_confirm)).setText("new@example.com");
        // With matching addresses the change request is sent, and the alert then reports the mail
        // procedure.
        e.findViewById(R.id.settings_email_address_btn_send).performClick();
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals(
                e.getString(R.string.preference_message_transmitt_change_mail_address_procedure)));

        SettingsPasswordActivity p = SettingsTestSupport.<SettingsPasswordActivity>start(
                new Intent("com.epson.mtgolf.intent.action.SETTINGS_PASSWORD")).get();
        ((TextView) p.findViewById(R.id.settings_password_edt_current)).setText(PASSWORD);
        ((TextView) p.findViewById(R.id.settings_password_edt_new)).setText("newPass12");
        ((TextView) p.findViewById(R.id.settings_password_edt_new_confirm)).setText("newPass12");
        // A password change ends in an alert asking the user to sign in again.
        p.findViewById(R.id.settings_password_btn_modify).performClick();
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals(
                p.getString(R.string.preference_message_move_to_sign_in_screen)));
        positive(ShadowAlertDialog.getLatestAlertDialog());
        // Confirming starts the start-up screen and clears the stored login id.
        assertEquals(StartUpMainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceAccessor.getLoginUserId(p));
        // The account reads back with the new password, so the change took effect on the server.
        assertEquals(mUser, serverAccount(EMAIL, "newPass12", mUser).getUserId());
    }

    @Test
    public void logOutReturnsToTheStartScreen() throws Exception {
        SettingsAccountInfoActivity a = accountInfo(false).get();
        // Log out starts STARTUP_MAIN with FLAG_ACTIVITY_CLEAR_TOP and clears the stored id within
        // the click, with no waiting.
        a.findViewById(R.id.settings_account_info_txt_logout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.epson.mtgolf.intent.action.STARTUP_MAIN", next.getAction());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("", PreferenceAccessor.getLoginUserId(a));
    }

    @Test
    public void withdrawalDeletesTheAccountOnTheServerAndHere() throws Exception {
        SettingsAccountInfoActivity a = accountInfo(false).get();
        a.findViewById(R.id.settings_account_info_txt_withdraw).performClick();
        // Each step's screen is built from the intent the previous screen started.
        SettingsPreWithdrawActivity pre = SettingsTestSupport.<SettingsPreWithdrawActivity>start(
                shadowOf(a).getNextStartedActivity()).get();
        pre.findViewById(R.id.settings_pre_withdraw_btn_ok).performClick();
        SettingsWithdrawActivity w = SettingsTestSupport.<SettingsWithdrawActivity>start(
                shadowOf(pre).getNextStartedActivity()).get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());     // the account is read first

        ((TextView) w.findViewById(R.id.settings_withdraw_et_password)).setText("wrongPass1");
        w.findViewById(R.id.settings_withdraw_btn_account_delete).performClick();
        waitFor(() -> w.getString(R.string.dialog_msg_cancel_service_failed).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        positive(ShadowAlertDialog.getLatestAlertDialog());

        ((TextView) w.findViewById(R.id.settings_withdraw_et_password)).setText(PASSWORD);
        w.findViewById(R.id.settings_withdraw_btn_account_delete).performClick();
        // On success the start-up screen is started once the server delete completes.
        waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        assertEquals(StartUpMainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceAccessor.getLoginUserId(w));
        // The local account row is removed as well.
        assertNull(new MTGolfDao(context()).getAccountInfo(mUser));
        try {
            // Reading the deleted account must throw ServerAccessException.
            serverAccount(EMAIL, PASSWORD, mUser);
            fail("the account is still on the server");
        } catch (ServerAccessException expected) {
            // user_not_found
        }
    }
}
