/*
 * Drives the library screen's Share button under Robolectric, with WifiDirectHost answering as the
 * nearby phone. One test selects three stored swings and sends them, then opens the library as the
 * receiving user to find them under a new player. The other test starts receiving, cancels while
 * the database is held in a transaction, and then turns Wi-Fi off. setUp registers both users and
 * three swings with raw data. tearDown stops the nearby phone and the latest SwingShareController,
 * then closes the database and clears the DAO's static mDB field. Tests move the main looper with
 * idle(), and waitFor keeps it moving while socket threads run.
 */
package com.epson.mtgolf.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.dao.DaoTestSupport;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.MeasurementInfo;
import com.epson.mtgolflib.dto.ProfileBySwingInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingSendDataInfo;
import com.epson.mtgolflib.dto.TrainingInfo;
import com.epson.mtgolflib.lib.SwingShareController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import stubshare.WifiDirectHost;

/**
 * Swing sharing from the library's Share button. WifiDirectHost plays the Wi-Fi Direct framework
 * and the nearby phone, signed in as RECEIVER.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryShareTest {

    private static final String SENDER = "1001";
    /**
     * The receiver is the id the nearby phone is signed in as, so swings it stores land under a
     * user that setUp also registered here.
     */
    private static final String RECEIVER = WifiDirectHost.NEARBY_USER_ID;

    private Context mApp;
    private MTGolfDao mDao;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mDao = new MTGolfDao(mApp);
        user(SENDER, "Sender");
        user(RECEIVER, "Receiver");
        // no daily sync reminder over the screens
        mDao.setSyncMessageShowDate(SENDER, new Date());
        for (int i = 0; i < 3; i++) {
            // one day, newest first: swing 0 at 12:00, 1 at 11:59, 2 at 11:58
            int id = mDao.registerSwingInfo(SENDER, swing(new GregorianCalendar(2024, 4, 1, 12, -i).getTime()));
            // The first raw byte is the swing's index, so a copy can be traced back to its source:
            // swing 2 carries {2, 7, 7}, which the send test checks on the receiving side.
            mDao.registerSwingRawData(id, DaoTestSupport.measurement(2), new byte[] {(byte) i, 7, 7});
        }
    }

    @After
    public void tearDown() throws Exception {
        WifiDirectHost.finishNearby();
        // Finishes the most recent controller if there is one, so a share started in this test
        // keeps no work running into the next.
        if (SwingShareController.getRatestInstance() != null) {
            SwingShareController.getRatestInstance().finish(true);
        }
        // the DAO keeps its database in a static field; the next test starts a fresh install
        database().close();
        Field f = MTGolfDao.class.getDeclaredField("mDB");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Reads the same static field; the cancel test uses it to hold a transaction on the DAO's
     * database.
     */
    private static net.sqlcipher.database.SQLiteDatabase database() throws Exception {
        Field f = MTGolfDao.class.getDeclaredField("mDB");
        f.setAccessible(true);
        return (net.sqlcipher.database.SQLiteDatabase) f.get(null);
    }

    @Test
    public void sendsThreeSwingsThatTheReceiverShowsAsSharePlayer() throws Exception {
        PreferenceAccessor.setLoginUserId(mApp, SENDER);
        LibraryMainActivity lib = Robolectric.buildActivity(LibraryMainActivity.class).setup().get();

        lib.findViewById(R.id.library_main_btn_share).performClick();
        // The guide dialog's positive button enters send mode, in which list rows become
        // selectable and the counter appears; the neutral button enters receive mode, as
        // startReceiving shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.swing_share_guide_dialog_positive_button).performClick();
        ListView list = lib.findViewById(R.id.library_main_listview);
        // Positions 1 to 3 are the three swings; the row at position 0 is the one non-swing row
        // that the final count of 1 + 3 also includes.
        for (int position = 1; position <= 3; position++) {
            list.performItemClick(null, position, list.getItemIdAtPosition(position));
        }
        // The counter reads selected/limit, so three picks give "3/30".
        assertEquals("3/30", text(lib, R.id.library_main_txt_swing_counter));
        lib.findViewById(R.id.library_main_btn_do_something).performClick();
        // Lets peer discovery post the device list dialog before it is read.
        idle();
        AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(WifiDirectHost.NEARBY_NAME, devices.getListView().getItemAtPosition(0).toString());
        devices.getListView().performItemClick(null, 0, 0);
        devices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the latest alert is titled "Sent", running the looper while the transfer
        // threads work.
        waitFor(() -> "Sent".equals(title()) && WifiDirectHost.nearby().count >= 0);

        assertEquals(3, WifiDirectHost.nearby().count);
        // The receiver stores the swings under a new player id, whose profile copies the sender's
        // name but has player type 4 instead of the 1 set by user().
        String player = WifiDirectHost.nearby().receivedUserId;
        ProfileInfo profile = mDao.getProfileInfo(player);
        assertEquals(4, profile.getGolfPlayerType());
        assertEquals("Sender", profile.getName());
        assertTrue(mDao.isShowSampleUser(RECEIVER, player));
        // Group 0 is the single day; index 2 in it is the oldest swing (swing 2 at 11:58), so its
        // raw data must be {2, 7, 7}.
        int copy = mDao.getSwingInfoList(player, new SwingFilterInfo()).get(0).getSwingList().get(2).getSwingId();
        MeasurementInfo raw = mDao.getSwingRawDataInfoList(copy).get(0);
        assertArrayEquals(new byte[] {2, 7, 7}, mDao.getSwingRawData(raw.getMeasurementData().getDataId()));

        // the receiving user's library offers the share player with the three swings
        PreferenceAccessor.setLoginUserId(mApp, RECEIVER);
        // Pre-selects the share player so the new library opens on it.
        PreferenceAccessor.setLibrarySelectedUserId(mApp, player);
        LibraryMainActivity received = Robolectric.buildActivity(LibraryMainActivity.class).setup().get();
        assertEquals("Sender", text(received, R.id.library_main_txt_selected_item));
        assertEquals(1 + 3, ((ListView) received.findViewById(R.id.library_main_listview)).getCount());
    }

    @Test
    public void receiveCancelledMidwayAndWifiOff() throws Exception {
        PreferenceAccessor.setLoginUserId(mApp, SENDER);
        LibraryMainActivity lib = Robolectric.buildActivity(LibraryMainActivity.class).setup().get();
        // the receiving phone's storage is busy, so no swing is stored before Cancel is pressed
        net.sqlcipher.database.SQLiteDatabase db = database();
        // The transaction is opened on the test thread, so writes made from another thread wait
        // until endTransaction below.
        db.beginTransaction();
        startReceiving(lib);
        // The progress dialog appears once the nearby phone has connected and started sending.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // An alert naming this device must have been shown on the way.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(WifiDirectHost.THIS_NAME)));
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog cancelling = ShadowDialog.getLatestDialog();
        // The cancelling dialog stays up while the blocked store is still pending.
        assertTrue(cancelling.isShowing());
        // Releasing the transaction lets the blocked work finish, so the cancellation can
        // complete.
        db.endTransaction();
        waitFor(() -> WifiDirectHost.nearby().error >= 0 && !cancelling.isShowing());
        assertEquals(SwingShareController.ERROR_COMMUNICATION, WifiDirectHost.nearby().error);
        // no success message; back to the library with whatever was stored
        assertEquals("Receiving", title());
        // A visible Share button means the library has left receive mode.
        assertEquals(View.VISIBLE, lib.findViewById(R.id.library_main_btn_share).getVisibility());

        startReceiving(lib);
        // Wi-Fi goes off in the middle of receiving, which the activity reports as a failure.
        WifiDirectHost.wifi(mApp, false);
        idle();
        assertEquals("Receiving failed", title());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wifi off error.", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, lib.findViewById(R.id.library_main_btn_share).getVisibility());
        assertFalse(error.isShowing());
    }

    /**
     * Opens receive mode from the guide's neutral button and checks that the Share button is
     * hidden while receiving.
     */
    private void startReceiving(LibraryMainActivity lib) {
        lib.findViewById(R.id.library_main_btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.swing_share_guide_dialog_neutral_button).performClick();
        assertEquals(View.INVISIBLE, lib.findViewById(R.id.library_main_btn_share).getVisibility());
    }

    private static String title() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown yet; String.valueOf turns a null title into "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String text(LibraryMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the socket threads work, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round runs the looper, then tests the condition, then sleeps 10 ms so the
        // background threads progress; after 20 s it fails.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    private void user(String userId, String name) throws Exception {
        AccountInfo account = new AccountInfo();
        account.setUserId(userId);
        mDao.registerAccountInfo(account);
        ProfileInfo profile = new ProfileInfo();
        profile.setName(name);
        // Player type 1 here lets the send test tell the received copy (type 4) apart from the
        // original profile.
        profile.setGolfPlayerType(1);
        profile.setCountry("jp");
        profile.setDispUnit(1);
        mDao.registerProfileInfo(userId, profile);
    }

    /**
     * A minimal swing: a date, an empty per-swing profile, a club, training with an empty comment
     * and an empty result.
     */
    private static SwingInfo swing(Date measuredAt) {
        SwingInfo s = new SwingInfo();
        s.setMeasuredAt(measuredAt);
        s.setProfile(new ProfileBySwingInfo());
        ClubInfo club = new ClubInfo();
        club.setClubType(101);
        s.setClub(club);
        TrainingInfo training = new TrainingInfo();
        training.setComment("");
        s.setTraining(training);
        s.setSwingResult(new SwingSendDataInfo());
        return s;
    }
}
