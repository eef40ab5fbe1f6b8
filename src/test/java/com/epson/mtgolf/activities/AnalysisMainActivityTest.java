/*
 * Robolectric tests that launch the analysis main screen through its intent action and check what
 * it shows and starts for swings stored beforehand. Each test signs in through the support class
 * in setUp, stores swings with the returned DAO, then calls start(), which resolves the action and
 * brings the activity to the resumed state. Helpers read view texts, tap and drain the main
 * looper, build multi-finger touch events, and answer activities started for a result through the
 * shadow activity. tearDown winds down the activity only if one was started, then closes the
 * database.
 */
package com.epson.mtgolf.activities;

import static com.epson.mtgolf.activities.AnalysisTestSupport.assertShows;
import static com.epson.mtgolf.activities.AnalysisTestSupport.at;
import static com.epson.mtgolf.activities.AnalysisTestSupport.storeSwing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.epson.mtgolf.R;
import com.epson.mtgolf.activities.AnalysisTestSupport.Swing;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.dto.SwingSendDataInfo;
import com.epson.mtgolflib.opengl.AnalysisMainGLSurfaceView;
import com.epson.mtgolflib.widget.SwingProgressSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** The main analysis screen, started by its action for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisMainActivityTest {
    /**
     * The DAO from signIn, used twice: to store swings before start() and to read stored results
     * back in assertValues.
     */
    private MTGolfDao mDao;
    /**
     * Stays null until start() runs, which is why tearDown checks it before driving the lifecycle.
     */
    private ActivityController<AnalysisMainActivity> mController;
    private AnalysisMainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so storeSwing always has a signed-in DAO to write to before the
        // screen is built.
        mDao = AnalysisTestSupport.signIn(RuntimeEnvironment.getApplication(), 2);
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            // setup() left the activity resumed, so the lifecycle must be unwound in this order,
            // starting with pause.
            mController.pause().stop().destroy();
        }
        // Runs last, after the activity lifecycle has been wound down.
        AnalysisTestSupport.closeDatabase();
    }

    private void start() {
        Intent intent = new Intent("com.epson.mtgolf.intent.action.ANALYSIS_MAIN");
        // resolveActivity returns null when nothing matches the action, so a missing manifest
        // entry fails here with an exception rather than at the assert.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(AnalysisMainActivity.class.getName(), info.name);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // views and restored state exist once this returns.
        mController = Robolectric.buildActivity(AnalysisMainActivity.class, intent).setup();
        mActivity = mController.get();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /** The value shown by a parameter button. */
    private String value(int id) {
        // Each parameter button is a compound view, so the value text is looked up inside the
        // given button rather than on the whole screen.
        return ((TextView) mActivity.findViewById(id).findViewById(R.id.golf_param_button_value_text)).getText().toString();
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so the assert also proves the
        // view has a handler; the idle then runs whatever the handler posted.
        assertTrue(mActivity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the replay has stopped on its own. */
    private void playToEnd() throws InterruptedException {
        ToggleButton replay = mActivity.findViewById(R.id.analysis_main_btn_replay);
        // A ten-second real-time budget, so a replay that never stops fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (replay.isChecked()) {
            assertTrue("replay did not stop", System.currentTimeMillis() < end);
            // Real time passes between looper drains; the loop ends as soon as the replay toggle
            // is unchecked.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int progress() {
        return ((SwingProgressSeekBar) mActivity.findViewById(R.id.analysis_main_seekbar)).getProgress();
    }

    private AnalysisMainGLSurfaceView surface() {
        return mActivity.findViewById(R.id.analysis_main_rendersurface);
    }

    /**
     * Builds one pointer per point, with pointer id equal to its index and all pointers sharing
     * the down time; the event time is read fresh on each call.
     */
    private static MotionEvent event(long down, int action, float[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points.length, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Two fingers spread from 100 to 500 pixels apart on the 3D view. */
    private void spreadTwoFingers() {
        long down = SystemClock.uptimeMillis();
        mActivity.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[] {100, 200}));
        // The pointer-down action with index 1 shifted into the pointer-index bits reports that
        // the second finger, 100 px to the right, went down.
        mActivity.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {100, 200}, new float[] {200, 200}));
        // Eight moves, at x = 250, 300, …, 600, each widening the gap between the fingers by 50
        // px.
        for (int x = 250; x <= 600; x += 50) {
            // Advances the clock that event() reads, so the moves are 20 ms apart in event time.
            SystemClock.sleep(20);
            mActivity.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[] {100, 200}, new float[] {x, 200}));
        }
        // Lifts pointer index 1 at its last position before the first finger comes up.
        mActivity.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {100, 200}, new float[] {600, 200}));
        mActivity.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[] {100, 200}));
    }

    @Test
    public void latestSwingPlaysWithItsValues_viewPointCheckPointsAndPinch() throws Exception {
        // An older swing is stored first, so the test can tell that the screen opens on the newest
        // one.
        storeSwing(mDao, at(1, 10, 0), 101, 0);
        Swing swing = storeSwing(mDao, at(1, 11, 0), 101, 1);
        SwingAnalysisResultInfo a = swing.analysis;
        start();

        assertEquals("Analysis", text(R.id.application_title_textview));
        View src = mActivity.findViewById(R.id.analysis_main_layout_focus_src);
        assertEquals("Taro", ((TextView) src.findViewById(R.id.swing_measure_info_name_text)).getText().toString());
        assertEquals("2024-05-01 11:00:00 AM", ((TextView) src.findViewById(R.id.swing_measure_info_measured_at_text)).getText().toString());
        // the stored face angle and head speed (shown in mph), the shaft rotation at the top, tempo
        assertValues(swing);
        // The unit label has to agree with the mps-to-mph conversion applied to the head speed in
        // assertValues.
        assertEquals("mph", ((TextView) mActivity.findViewById(R.id.analysis_main_golf_param_button_speed)
                .findViewById(R.id.golf_param_button_unit_text)).getText().toString());

        // the swing plays on its own up to the last frame the 3D view draws; the golfer follows
        assertTrue(((ToggleButton) mActivity.findViewById(R.id.analysis_main_btn_replay)).isChecked());
        playToEnd();
        // Playback stops one frame before the finish index; with a finish index of 120, for
        // example, progress ends at 119.
        assertEquals(a.getFinishIndex() - 1, progress());
        assertTrue(surface().isDrawFinish());
        ImageView golfer = mActivity.findViewById(R.id.analysis_main_img_r_golfer);
        assertEquals(4, golfer.getDrawable().getLevel());
        // The right-hand golfer image is the one in use; the left-hand one is removed from layout
        // entirely.
        assertEquals(View.GONE, mActivity.findViewById(R.id.analysis_main_img_l_golfer).getVisibility());

        // view point: front, target, top (no golfer), front
        click(R.id.analysis_main_btn_view);
        assertEquals(CommonParameter.VIEW_POINT.TARGET, surface().getCurrentViewPoint());
        click(R.id.analysis_main_btn_view);
        // The top view hides the golfer with INVISIBLE, which keeps its space in the layout.
        assertEquals(View.INVISIBLE, golfer.getVisibility());
        click(R.id.analysis_main_btn_view);
        assertEquals(CommonParameter.VIEW_POINT.FRONT, surface().getCurrentViewPoint());
        assertEquals(View.VISIBLE, golfer.getVisibility());

        // check points: V zone, half-way back, top, none; the label names the next one
        assertEquals("V zone", text(R.id.analysis_main_txt_checkpoint));
        click(R.id.analysis_main_btn_checkpoint);
        assertEquals(CommonParameter.CHECK_POINT.VZONE, surface().getCurrentCheckPoint());
        assertEquals("Half-way back", text(R.id.analysis_main_txt_checkpoint));
        click(R.id.analysis_main_btn_checkpoint);
        // Selecting half-way back seeks the seek bar to that index, and the view-point controls
        // are hidden while a check point is active.
        assertEquals(a.getHalfwayBackIndex(), progress());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.analysis_main_layout_view).getVisibility());
        // seen down the target line (levels 5 to 9), at the second stage of the swing
        assertEquals(6, golfer.getDrawable().getLevel());

        // a pinch at the half-way back check point zooms in as far as allowed, kept when paused
        shadowOf(Looper.getMainLooper()).idle();
        spreadTwoFingers();
        // 400 px of spread is expected to drive the half-way back zoom to its limit, -70, compared
        // with zero tolerance.
        assertEquals(-70f, surface().getCPHalfwayBackZoom(), 0f);

        click(R.id.analysis_main_btn_checkpoint);
        assertEquals(a.getTopIndex(), progress());
        // Once the top check point is selected, the label names the state the next tap returns to.
        assertEquals("Normal", text(R.id.analysis_main_txt_checkpoint));
        click(R.id.analysis_main_btn_checkpoint);
        assertEquals(CommonParameter.CHECK_POINT.NONE, surface().getCurrentCheckPoint());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.analysis_main_layout_view).getVisibility());

        // Pausing must save the check point zoom to preferences; resume then puts the controller
        // back in the state tearDown expects.
        mController.pause();
        assertEquals(-70f, PreferenceAccessor.getCPHalfwayBackZoom(mActivity), 0f);
        mController.resume();
    }

    /** The four values against the stored swing result and, for rotation and tempo, its analysis. */
    private void assertValues(Swing swing) throws Exception {
        // Values are reread from the DAO by id, so the comparison is against what was persisted
        // rather than the in-memory Swing.
        SwingSendDataInfo stored = mDao.getSwingInfo(swing.id).getSwingResult();
        assertShows(stored.getImpactFaceAngle(), value(R.id.analysis_main_golf_param_button_face));
        assertShows(UnitConverterUtil.mps2Mph(stored.getImpactHeadSpeed()), value(R.id.analysis_main_golf_param_button_speed));
        // Rotation is taken at the analysis top index, not at impact.
        assertShows(swing.analysis.getClubRotation4Index(swing.analysis.getTopIndex()), value(R.id.analysis_main_golf_param_button_rotation));
        assertShows(swing.analysis.getTempoRatio(), value(R.id.analysis_main_golf_param_button_tempo));
    }

    private String measureInfo(int layoutId, int textId) {
        return ((TextView) mActivity.findViewById(layoutId).findViewById(textId)).getText().toString();
    }

    /** A tap on a swing switch button that finds no swing: the button shakes. */
    private void assertShakes(int id) {
        View button = mActivity.findViewById(id);
        button.performClick();
        // getAnimation is null when no animation was started, so a button that does not shake
        // fails with an exception.
        assertTrue(button.getAnimation().getInterpolator() instanceof CycleInterpolator);
    }

    /** The activity the screen asked for (for a result), answered with the given result. */
    private Intent answer(String action, int resultCode, Intent data) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be checked only once.
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        // Stopping before delivering the result and restarting afterwards mirrors the order
        // Android uses when another activity returns.
        mController.pause().stop();
        shadowOf(mActivity).receiveResult(started, resultCode, data);
        mController.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** A short tap in the middle of the 3D view. */
    private void tapSwingArea() {
        Rect r = new Rect();
        // The tap lands at the centre of the 3D view's on-screen rectangle; down and up at the
        // same point and the same down time make it a tap, not a drag.
        surface().getGlobalVisibleRect(r);
        float[] p = {r.centerX(), r.centerY()};
        long down = SystemClock.uptimeMillis();
        mActivity.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, p));
        mActivity.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, p));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previousAndNextSwing_compareWithALibrarySwing_detailOpensOnTheFocusedSwing() throws Exception {
        // Three swings half an hour apart: the screen opens on three, the newest.
        Swing one = storeSwing(mDao, at(1, 10, 0), 101, 0);
        Swing two = storeSwing(mDao, at(1, 10, 30), 101, 1);
        Swing three = storeSwing(mDao, at(1, 11, 0), 101, 2);
        start();
        playToEnd();
        assertValues(three);

        // the newest swing has no later one: the button shakes; the next one is the earlier swing
        assertShakes(R.id.analysis_main_btn_prev_swing);
        assertValues(three);
        // "Next" steps back in time, from the 11:00 swing to the 10:30 one.
        click(R.id.analysis_main_btn_next_swing);
        assertValues(two);
        // Lets delayed main-looper work up to one second ahead run before the measured-at label is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("2024-05-01 10:30:00 AM", measureInfo(R.id.analysis_main_layout_focus_src, R.id.swing_measure_info_measured_at_text));

        // compare: the library picks swing 1 as the target
        click(R.id.analysis_main_btn_compare);
        // The library hands back the user and swing one as the compare target, and the screen must
        // load that swing itself.
        Intent library = answer("com.epson.mtgolf.intent.action.LIBRARY_MAIN", Activity.RESULT_OK, new Intent()
                .putExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_TARGET_USER_ID", AnalysisTestSupport.USER)
                .putExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_COMPARE_ID", one.id));
        // The request carried compare mode and the focused swing, two, as the source.
        assertTrue(library.getBooleanExtra("com.epson.mtgolf.extras.LIBRARY_COMPARE_MODE", false));
        assertEquals(two.id, library.getIntExtra("com.epson.mtgolf.extras.LIBRARY_SOURCE_SWING_ID", 0));
        assertEquals("Compare", text(R.id.application_title_textview));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.analysis_main_layout_focus_target).getVisibility());
        assertEquals("2024-05-01 10:00:00 AM", measureInfo(R.id.analysis_main_layout_focus_target, R.id.swing_measure_info_measured_at_text));
        // On entering compare mode, the focus starts on the source swing, so its values stay
        // shown.
        assertTrue(((ToggleButton) mActivity.findViewById(R.id.analysis_main_btn_focus_src)).isChecked());
        assertValues(two);
        playToEnd();

        // the focus picks whose values are shown
        click(R.id.analysis_main_layout_focus_target);
        assertValues(one);

        // back from the library the switch buttons are hidden; a tap on the 3D view shows them.
        // Switching acts on the target and steps over the source swing
        assertEquals(View.GONE, mActivity.findViewById(R.id.analysis_main_btn_next_swing).getVisibility());
        tapSwingArea();
        // The target is swing one, the oldest, so "next" has nothing to reach; "prev" then skips
        // swing two, the source, and lands on three at 11:00.
        assertShakes(R.id.analysis_main_btn_next_swing);
        click(R.id.analysis_main_btn_prev_swing);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("2024-05-01 11:00:00 AM", measureInfo(R.id.analysis_main_layout_focus_target, R.id.swing_measure_info_measured_at_text));
        playToEnd();

        // a parameter button takes the tap on its inner button
        assertTrue(mActivity.findViewById(R.id.analysis_main_golf_param_button_speed).findViewById(R.id.golf_param_button_button).performClick());
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.epson.mtgolf.intent.action.ANALYSIS_DETAIL", detail.getAction());
        assertEquals(1, detail.getIntExtra("com.epson.mtgolf.extras.FIRST_VIEW_INDEX", -1));
        assertTrue(detail.getBooleanExtra("com.epson.mtgolf.extras.ANALYSIS_DETAIL_VIEW_MODE", false));
        assertEquals(CommonParameter.FOCUS_SWING.TARGET, detail.getSerializableExtra("com.epson.mtgolf.extras.COMPARE_DETAIL_FOCUS"));
        // Pausing and resuming stands in for leaving to the detail screen and coming back.
        mController.pause().resume();

        // leaving compare mode stays on the screen with the source swing
        click(R.id.analysis_main_btn_compare);
        assertEquals("Analysis", text(R.id.application_title_textview));
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.analysis_main_layout_focus_target).getVisibility());
        assertValues(two);
    }

    @Test
    public void menuGuidePropertyStrapMessageNewSwingAndExitPrompt() throws Exception {
        Swing one = storeSwing(mDao, at(1, 10, 0), 101, 0);
        start();

        click(R.id.analysis_main_btn_open_menu);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The diagnosis entry has to be visible in the menu, or its button could not be tapped
        // below.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.analysis_main_dialog_frame_diagnosis).getVisibility());
        // Ids are stored as strings so that a single table can pair each menu button with the
        // action it must start; they are parsed back in the loop.
        String[][] entries = {
            {"" + R.id.analysis_main_dialog_btn_settings, "com.epson.mtgolf.intent.action.SETTINGS_MAIN"},
            {"" + R.id.analysis_main_dialog_btn_help, "com.epson.mtgolf.intent.action.SETTINGS_HELP"},
            {"" + R.id.analysis_main_dialog_btn_diagnosis, Intent.ACTION_VIEW},
        };
        for (String[] e : entries) {
            menu.findViewById(Integer.parseInt(e[0])).performClick();
            assertEquals(e[1], shadowOf(mActivity).getNextStartedActivity().getAction());
            // Returning to the resumed state before the next entry means each tap acts on an
            // active screen.
            mController.pause().resume();
        }
        click(R.id.analysis_main_btn_guide);
        assertEquals("com.epson.mtgolf.intent.action.GUIDE", shadowOf(mActivity).getNextStartedActivity().getAction());
        mController.pause().resume();
        click(R.id.analysis_main_btn_property);
        Intent property = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.epson.mtgolf.intent.action.ANALYSIS_PROPERTY", property.getAction());
        assertEquals(one.id, property.getIntExtra("com.epson.mtgolf.extras.ANALYSIS_PROPERTY_SWING_ID", 0));
        mController.pause().resume();

        // the strap message comes first once a day, then the measurement screen
        mDao.setStrapMessageShowDate(AnalysisTestSupport.USER, new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        click(R.id.analysis_main_btn_new_swing);
        // Nothing may start before the strap dialog is confirmed.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        AlertDialog strap = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please use the strap when you swing.", shadowOf(strap).getMessage().toString());
        strap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a new swing was measured: the screen shows it
        Swing measured = storeSwing(mDao, at(2, 9, 0), 101, 3);
        answer("com.epson.mtgolf.intent.action.MEASUREMENT_MAIN", Activity.RESULT_OK, new Intent());
        assertValues(measured);
        mController.pause().resume();
        // A second tap on the same day skips the strap message and starts measurement at once.
        click(R.id.analysis_main_btn_new_swing);
        assertEquals("com.epson.mtgolf.intent.action.MEASUREMENT_MAIN", shadowOf(mActivity).getNextStartedActivity().getAction());
        mController.pause().resume();

        // Back asks before leaving the app
        mActivity.onBackPressed();
        AlertDialog exit = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit the app?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts the startup screen with the exit extra and CLEAR_TOP, so activities
        // above it in the task are cleared.
        Intent startup = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.epson.mtgolf.intent.action.STARTUP_MAIN", startup.getAction());
        assertTrue(startup.getBooleanExtra("com.epson.mtgolf.extras.APP_EXIT", false));
        assertTrue((startup.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void withoutSwingsShowsNoDataAndDisablesTheControls() {
        // No swings are stored, so the screen opens in its empty state.
        start();
        for (int id : new int[] {R.id.analysis_main_golf_param_button_face, R.id.analysis_main_golf_param_button_speed,
                R.id.analysis_main_golf_param_button_rotation, R.id.analysis_main_golf_param_button_tempo}) {
            assertEquals("No swing data", value(id));
            // The parameter buttons must be disabled as well as showing placeholder text, so no
            // detail screen can open.
            assertFalse(mActivity.findViewById(id).isEnabled());
        }
        for (int id : new int[] {R.id.analysis_main_btn_compare, R.id.analysis_main_btn_replay, R.id.analysis_main_btn_view,
                R.id.analysis_main_btn_checkpoint, R.id.analysis_main_btn_property, R.id.analysis_main_seekbar}) {
            assertFalse(mActivity.findViewById(id).isEnabled());
        }
        // Replay stays off, and neither golfer image is on screen without a swing.
        assertFalse(((ToggleButton) mActivity.findViewById(R.id.analysis_main_btn_replay)).isChecked());
        assertFalse(mActivity.findViewById(R.id.analysis_main_img_r_golfer).isShown());
        assertFalse(mActivity.findViewById(R.id.analysis_main_img_l_golfer).isShown());
        // With no swing, the switch button is removed from the layout.
        assertEquals(View.GONE, mActivity.findViewById(R.id.analysis_main_btn_next_swing).getVisibility());
    }
}
