/*
 * Robolectric tests of the product information and help settings screens, run against a local stub
 * server. Before each test a user is signed in through SettingsTestSupport.signIn; after each test
 * the database is closed and the server stopped. Screens are started from their intent actions.
 * tap() reports where a row leads, and page() reads what the shared web view was given. The help
 * test follows the notice flag, kept per user and per country, from set to cleared as the notice
 * is opened.
 */
package com.epson.mtgolf.activities;

import static com.epson.mtgolf.activities.SettingsTestSupport.context;
import static com.epson.mtgolf.activities.SettingsTestSupport.signIn;
import static com.epson.mtgolf.activities.SettingsTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.ContentsUrlUtil;
import com.epson.mtgolflib.dao.DaoTestSupport;
import com.epson.mtgolflib.dao.PreferenceAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.LocalServer;

/** Product information (licence, privacy, copyright, about) and help (how-to, FAQ, notices). */
@RunWith(RobolectricTestRunner.class)
public class SettingsProductInfoAndHelpTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no server state carries over between
     * tests.
     */
    private LocalServer mServer;
    /**
     * Id of the signed-in user; the notice flag is read and written under this id together with
     * the country "jp".
     */
    private String mUser;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
        mUser = signIn(mServer, "golfer@example.com");        // profile country: jp
    }

    @After
    public void tearDown() throws Exception {
        DaoTestSupport.closeDatabase();
        mServer.stop();
    }

    /** Taps a row and returns the screen it opens (the activity's class name, or the URL it views). */
    private static String tap(ActivityController<? extends Activity> c, int row) {
        c.get().findViewById(row).performClick();
        // The click only records the intent; getNextStartedActivity takes it off the shadow's
        // queue, so each tap reads the intent it caused and not an earlier one.
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        // Pausing and resuming stands for the user coming back from the opened screen, so the
        // screen is in the foreground again before the next tap.
        c.pause().resume();
        // An ACTION_VIEW intent is reported by its data URL, the browser page. Any other intent is
        // resolved through the manifest, so the assertion also checks the activity the app would
        // really start.
        return Intent.ACTION_VIEW.equals(next.getAction()) ? next.getDataString()
                : context().getPackageManager().resolveActivity(next, 0).activityInfo.name;
    }

    private static String page(Activity a) {
        // Some screens load their HTML with a base URL and some without; the base-URL load is read
        // first, and the plain loadData record is used only when that one was never made.
        return shadowOf((WebView) a.findViewById(R.id.common_web_view)).getLastLoadDataWithBaseURL() != null
                ? shadowOf((WebView) a.findViewById(R.id.common_web_view)).getLastLoadDataWithBaseURL().data
                : shadowOf((WebView) a.findViewById(R.id.common_web_view)).getLastLoadData().data;
    }

    @Test
    public void productInformationShowsTheLicencesAndTheAboutScreen() throws Exception {
        // Started by action rather than by class, so the manifest mapping of the action is covered
        // too.
        ActivityController<SettingsProductInfoActivity> c = start(new Intent("com.epson.mtgolf.intent.action.SETTINGS_PRODUCT_INFO"));
        String pkg = "com.epson.mtgolf.activities.";
        assertEquals(pkg + "ServiceLicenseAgreementActivity", tap(c, R.id.settings_product_info_txt_service_license));
        assertEquals(pkg + "PrivacyStatementActivity", tap(c, R.id.settings_product_info_txt_privacy_statement));
        // The homepage row opens the browser on the homepage for "jp", the signed-in profile's
        // country.
        assertEquals(ContentsUrlUtil.getProductHomepageUri("jp").toString(), tap(c, R.id.settings_product_info_txt_homepage));
        assertEquals(pkg + "SettingsAgreementActivity", tap(c, R.id.settings_product_info_txt_agreement));
        assertEquals(pkg + "SettingsCopyRightActivity", tap(c, R.id.settings_product_info_txt_copyright));
        assertEquals(pkg + "SettingsAboutActivity", tap(c, R.id.settings_product_info_layout_about));

        assertTrue(page(start(new Intent("com.epson.mtgolf.intent.action.SETTINGS_AGREEMENT")).get())
                .contains("Software License Agreement"));
        assertTrue(page(start(new Intent("com.epson.mtgolf.intent.action.SETTINGS_COPYRIGHT")).get())
                .contains("Copyright Notices"));

        // Firmware version and serial are stored before the About screen starts, so it shows them
        // on creation. The model name is not stored and shows "-".
        PreferenceAccessor.setConSensorFirmVersion(context(), "1.2");
        PreferenceAccessor.setConSensorSerialNo(context(), "S123");
        ActivityController<SettingsAboutActivity> about = start(new Intent("com.epson.mtgolf.intent.action.SETTINGS_ABOUT"));
        assertEquals("1.0", ((TextView) about.get().findViewById(R.id.settings_about_txt_version)).getText().toString());
        assertEquals("1.2", ((TextView) about.get().findViewById(R.id.settings_about_txt_sensor_firm)).getText().toString());
        assertEquals("S123", ((TextView) about.get().findViewById(R.id.settings_about_txt_sensor_serial)).getText().toString());
        assertEquals("-", ((TextView) about.get().findViewById(R.id.settings_about_txt_sensor_model_name)).getText().toString());
        // Firmware update is started for a result, so it is taken from the for-result queue and
        // not from getNextStartedActivity.
        about.get().findViewById(R.id.settings_about_layout_firmware_update).performClick();
        assertEquals("com.epson.mtgolf.intent.action.FIRMWARE_UPDATE",
                shadowOf(about.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void helpOpensHowToFaqAndNotices() throws Exception {
        // With the flag set before the screen opens, the notice button carries the "new" label.
        PreferenceAccessor.setSettingsNoticeFlag(context(), mUser, "jp", true);
        ActivityController<SettingsHelpActivity> c = start(new Intent("com.epson.mtgolf.intent.action.SETTINGS_HELP"));
        TextView notice = c.get().findViewById(R.id.settings_help_btn_notice);
        assertEquals(c.get().getString(R.string.general_announcement_new), notice.getText().toString());

        assertEquals(GuideActivity.class.getName(), tap(c, R.id.settings_help_btn_howtouse));
        assertEquals(ContentsUrlUtil.getProductFaqUri("jp").toString(), tap(c, R.id.settings_help_btn_faq));
        assertEquals(ContentsUrlUtil.getNoticeFaqUri("jp").toString(), tap(c, R.id.settings_help_btn_notice));
        // Opening the notice page clears the flag. After the resume inside tap, the same button
        // shows the plain label.
        assertFalse(PreferenceAccessor.getSettingsNoticeFlag(context(), mUser, "jp"));
        assertEquals(c.get().getString(R.string.general_announcement), notice.getText().toString());

        PreferenceAccessor.setSettingsNoticeFlag(context(), mUser, "jp", true);
        // The explicit type argument is needed because the generic start() is followed directly by
        // get().
        SettingsNoticeActivity n = SettingsTestSupport.<SettingsNoticeActivity>start(
                new Intent("com.epson.mtgolf.intent.action.SETTINGS_NOTICE")).get();
        // The notice screen loads the English announcement page bundled in assets and marks the
        // notice as read.
        assertEquals("file:///android_asset/AnnounceEn/index.html",
                shadowOf((WebView) n.findViewById(R.id.common_web_view)).getLastLoadedUrl());
        assertFalse(PreferenceAccessor.getSettingsNoticeFlag(context(), mUser, "jp"));     // read
    }
}
