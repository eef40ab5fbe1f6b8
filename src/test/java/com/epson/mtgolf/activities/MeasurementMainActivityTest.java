/*
 * Drives MeasurementMainActivity under Robolectric against a local database seeded with one
 * account, profile and default club set, and against the SensorStandIn installed in setUp. start
 * resolves the screen by its intent action, builds it and waits for the sensor search dialog to
 * close. until pumps the main looper one task at a time and records every text the message view
 * shows into mMessages, so tests can check which prompts appeared along the way. result does the
 * framework's part for screens started for a result, passing the child's result back to its parent
 * before the parent resumes.
 */
package com.epson.mtgolf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingLibraryViewInfo;
import com.epson.mtgolflib.widget.SectionGolfBagAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.sensor.SensorStandIn;

/** Measuring swings with the sensor stand-in, and the setup of club and target. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementMainActivityTest {

    private static final String USER = "m1";
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Insertion-ordered, so a failed containsAll prints the prompts in the order they were first
     * seen; repeated polling of the same text adds it only once.
     */
    private final Set<String> mMessages = new LinkedHashSet<String>();
    private MTGolfDao mDao;
    private SensorStandIn mSensor;
    /**
     * Set by start; tearDown uses a non-null value to know that a screen was built and must be
     * backed out of and destroyed.
     */
    private ActivityController<MeasurementMainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        // The DAO calls below and the screen are keyed by USER, so it is stored as the logged-in
        // user first.
        PreferenceAccessor.setLoginUserId(mApp, USER);
        // today's notice of the newer firmware in assets/FIRM was already shown
        PreferenceAccessor.setLastFwUpdateMessageDate(mApp, new Date());
        mDao = new MTGolfDao(mApp);
        AccountInfo account = new AccountInfo();
        account.setUserId(USER);
        account.setDateOfBirth("1980");
        mDao.registerAccountInfo(account);
        ProfileInfo profile = new ProfileInfo();
        profile.setName("Taro");
        profile.setHeight(175);
        profile.setGolfSwingType(1);
        mDao.registerProfileInfo(USER, profile);
        // Gives USER the default club set, which the club-type list in
        // setupPicksClubAndTargetIntoTheProfile walks.
        mDao.initializeClubSetInfo(USER);
        // Installed before any screen is built so that the search in start finds it; tests that
        // change its state, such as the battery level, do so before calling start.
        mSensor = SensorStandIn.install();
        // Robolectric's media player reads no media: each sound the screen plays is said to last 0.3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void tearDown() throws Exception {
        if (mMain != null) {
            // Back is pressed before pausing, as a user leaving the screen would, and then the
            // lifecycle is wound down in the order the framework uses.
            mMain.get().onBackPressed();
            mMain.pause().stop().destroy();
        }
        // the DAO keeps its database in a static field; the next test gets a fresh install
        Field db = MTGolfDao.class.getDeclaredField("mDB");
        // The field is private and static, so reflection is needed and get and set take null as
        // the instance.
        db.setAccessible(true);
        ((net.sqlcipher.database.SQLiteDatabase) db.get(null)).close();
        db.set(null, null);
    }

    /** Starts the screen by its action, as the analysis screen's New swing does, and waits for the sensor. */
    private MeasurementMainActivity start() throws Exception {
        Intent intent = new Intent("com.epson.mtgolf.intent.action.MEASUREMENT_MAIN");
        // Checks that the manifest maps the action to this activity, so a changed intent filter
        // fails here rather than later.
        assertEquals(MeasurementMainActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup runs create, start, post-create, resume and visible in one call.
        mMain = Robolectric.buildActivity(MeasurementMainActivity.class, intent).setup();
        sensorFound();
        return mMain.get();
    }

    /** Waits for the sensor search's progress dialog to go. */
    private void sensorFound() throws Exception {
        // Taken right after setup, while the latest dialog is the sensor search's progress dialog;
        // holding it keeps the wait tied to that dialog even if others appear later.
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing(), "sensor opened");
    }

    /** Runs the main looper until the condition holds, noting each message the screen shows. */
    private void until(BooleanSupplier condition, String what) throws InterruptedException {
        TextView msg = mMain.get().findViewById(R.id.measurement_main_txt_msg);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Gives up after 30 s of wall time, sleeping 10 ms each time the looper runs idle so that
        // background threads can post more work.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // At least one task runs per pass, and the condition is checked after each one, so a
            // state that lasts a single task, such as a prompt soon replaced, is still seen.
            do {
                looper.runOneTask();
                // Read after every task because the message view changes as the screen moves
                // through its phases.
                mMessages.add(msg.getText().toString());
                if (condition.getAsBoolean()) {
                    return;
                }
            } while (!looper.isIdle());
        }
        // Reached only when the deadline passes; the label names what never happened.
        fail("no " + what);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void swingsAreMeasuredStoredAndCountedInALoop() throws Exception {
        MeasurementMainActivity main = start();
        // The count text reaching 1 marks the first swing as finished and stored.
        until(() -> text(main, R.id.measurement_main_txt_measurecount).equals("1"), "first swing");
        // Address, swing and analyze prompts must all have shown on the way to the first count;
        // the collected set is the failure message.
        assertTrue(mMessages.toString(), mMessages.containsAll(List.of(main.getString(R.string.measurement_main_msg_address),
                main.getString(R.string.measurement_main_msg_swing), main.getString(R.string.measurement_main_msg_analyze))));
        // A stored swing leaves RESULT_OK as the result for the screen that started this one.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());

        // Only one swing has been stored at this point, so the first swing of the first group is
        // that swing.
        List<SwingLibraryViewInfo> days = mDao.getSwingInfoList(USER, new SwingFilterInfo());
        SwingInfo swing = mDao.getSwingInfo(days.get(0).getSwingList().get(0).getSwingId());
        assertEquals(3, swing.getMeasurement().size());
        assertTrue(swing.getSwingResult().getImpactHeadSpeed() > 20);
        // The target ball flight saved with the swing must equal the user's current measurement
        // setting.
        assertEquals(mDao.getMeaTargetBall(USER), swing.getTraining().getTargetBallFlight());

        // measuring starts again by itself
        until(() -> text(main, R.id.measurement_main_txt_measurecount).equals("2"), "second swing");
    }

    @Test
    public void lowBatteryShowsItsDialogWhichClosesTheScreen() throws Exception {
        // Set before start so that the level read on connection is already 30, which makes the
        // screen show the battery alert instead of measuring.
        mSensor.battery(30);
        MeasurementMainActivity main = start();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "dialog");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.error_message_mtracer_battery_alert), shadowOf(dialog).getMessage().toString());
        // until is used for the finish because the close may be posted to the looper rather than
        // happen within the click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(main::isFinishing, "finish");
    }

    @Test
    public void setupPicksClubAndTargetIntoTheProfile() throws Exception {
        MeasurementMainActivity main = start();
        View stop = main.findViewById(R.id.measurement_main_btn_stop);
        // The stop button only becomes visible once sampling has begun, so measuring is under way
        // before it is stopped.
        until(() -> stop.getVisibility() == View.VISIBLE, "sampling");
        stop.performClick();
        // Stopping shows a dialog, and setup is opened only after it has closed.
        until(() -> !ShadowDialog.getLatestDialog().isShowing(), "stopped");
        main.findViewById(R.id.measurement_main_btn_setup).performClick();

        // A one-element array lets the lambda record the chosen club number for the assertion at
        // the end.
        int[] club = new int[1];
        result(mMain, MeasurementSetupActivity.class, setup -> {
            setup.get().findViewById(R.id.measurement_setup_layout_club).performClick();
            result(setup, MeasurementClubTypeActivity.class, clubs -> {
                ListView list = clubs.get().findViewById(R.id.common_list_view);
                SectionGolfBagAdapter adapter = (SectionGolfBagAdapter) list.getAdapter();
                // Walks up from the bottom row, skipping rows for which getClubInfo returns null
                // and clubs of category 600, so the last remaining club is chosen.
                int at = adapter.getCount() - 1;
                ClubInfo c;
                while ((c = adapter.getClubInfo(at)) == null || c.getClubCategory() == 600) {
                    at--;
                }
                club[0] = c.getClubNumber();
                list.performItemClick(null, at, at);
            });
            setup.get().findViewById(R.id.measurement_setup_layout_target).performClick();
            result(setup, MeasurementTargetActivity.class, targets -> {
                ListView list = targets.get().findViewById(R.id.common_list_view);
                list.performItemClick(null, 2, 2); // draw
            });
            assertEquals(mApp.getString(R.string.target_draw), text(setup.get(), R.id.measurement_setup_txt_target_value));
        });
        // Returning from setup starts the sensor search again, so its dialog is waited out before
        // the stored choices are read.
        sensorFound();

        assertEquals(club[0], mDao.getMeaClubNumber(USER));
        // The draw row, picked at position 2, is stored as target value 7.
        assertEquals(7, mDao.getMeaTargetBall(USER));
        assertEquals(mApp.getString(R.string.target_draw), text(main, R.id.measurement_main_txt_targetball));
    }

    /**
     * Runs the screen that the parent has just started for a result: the user acts on it, presses
     * Back, and the parent gets the result and resumes.
     */
    private <T extends Activity> void result(ActivityController<?> parent, Class<T> type,
            Consumer<ActivityController<T>> user) {
        // getNextStartedActivity also removes the intent from the queue, so each call sees the
        // next screen that the parent started.
        Intent request = shadowOf(parent.get()).getNextStartedActivity();
        assertEquals(type.getName(), mApp.getPackageManager().resolveActivity(request, 0).activityInfo.name);
        // The parent is paused while the child is in front, as it would be on a device.
        parent.pause();
        // The child is built from a copy, and the request itself is kept for receiveResult, which
        // looks up the request code by it.
        ActivityController<T> child = Robolectric.buildActivity(type, new Intent(request)).setup();
        user.accept(child);
        // Back is how these child screens set their result and finish.
        child.get().onBackPressed();
        shadowOf(parent.get()).receiveResult(request, shadowOf(child.get()).getResultCode(),
                shadowOf(child.get()).getResultIntent());
        child.pause().stop().destroy();
        // Resuming after the result is delivered lets the parent act on it in the same order as
        // onActivityResult followed by onResume.
        parent.resume();
    }
}
