/*
 * Drives the detail screen the way the app reaches it. Each test stores swings through the
 * signed-in DAO, builds the main screen, and calls openDetail, which taps a parameter button,
 * checks that the recorded intent resolves to the detail activity and builds it from that intent.
 * back() presses Back until the detail screen finishes, then hands its result to the main screen
 * by hand and resumes it. The intent kept by openDetail is the request that result answers, so
 * back() only works after openDetail. tearDown destroys the main screen unconditionally, so every
 * test must build mMain.
 */
package com.epson.mtgolf.activities;

import static com.epson.mtgolf.activities.AnalysisTestSupport.assertShows;
import static com.epson.mtgolf.activities.AnalysisTestSupport.at;
import static com.epson.mtgolf.activities.AnalysisTestSupport.storeSwing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.epson.mtgolf.R;
import com.epson.mtgolf.activities.AnalysisTestSupport.Swing;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.opengl.AnalysisDetailFaceGLSurfaceView;
import com.epson.mtgolflib.opengl.MTGolfBaseGLSurfaceView;
import com.epson.mtgolflib.widget.ChartGraphBaseView;
import com.epson.mtgolflib.widget.FaceMarkerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The detail screen, opened from the main screen's parameter buttons. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisDetailActivityTest {
    /**
     * The DAO of the user signed in by setUp; the tests store their swings through it before the
     * main screen is built.
     */
    private MTGolfDao mDao;
    /**
     * Built inside each test after the swings are stored, so the main screen loads them; tearDown
     * expects it set.
     */
    private ActivityController<AnalysisMainActivity> mMain;
    /**
     * Null once back() has destroyed the screen, which tells tearDown not to destroy it twice.
     */
    private ActivityController<AnalysisDetailActivity> mDetail;
    /**
     * The intent the main screen started; back() passes it to receiveResult so the result reaches
     * the request that asked for it.
     */
    private Intent mDetailIntent;

    @Before
    public void setUp() throws Exception {
        // Signs in user 1 and keeps the DAO for storing swings.
        mDao = AnalysisTestSupport.signIn(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() throws Exception {
        // Skipped when back() already destroyed the detail screen.
        if (mDetail != null) {
            mDetail.pause().stop().destroy();
        }
        mMain.pause().stop().destroy();
        // Closed after both screens are gone, so neither touches the database after it is closed.
        AnalysisTestSupport.closeDatabase();
    }

    private static void idle() {
        // Runs the main looper's queued tasks, so work the screens posted takes effect before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a parameter button of the main screen and opens the detail screen it asks for. */
    private AnalysisDetailActivity openDetail(int paramButton) {
        AnalysisMainActivity main = mMain.get();
        // performClick returns true only when a click listener ran, so this also checks that the
        // button reacts.
        assertTrue(main.findViewById(paramButton).findViewById(R.id.golf_param_button_button).performClick());
        // Robolectric records the started intent instead of opening the screen, so the test opens
        // it itself below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Resolving through the manifest proves the intent reaches the detail activity, whatever
        // action or component it names.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(AnalysisDetailActivity.class.getName(), info.name);
        mDetailIntent = intent;
        // Paused and stopped first, as when a screen opening over it covers it.
        mMain.pause().stop();
        // Built from a copy, leaving mDetailIntent as the request to answer later.
        mDetail = Robolectric.buildActivity(AnalysisDetailActivity.class, new Intent(intent)).setup();
        return mDetail.get();
    }

    /** Back on the detail screen (taken once its replay thread is up); the main screen gets the result. */
    private Intent back() throws InterruptedException {
        AnalysisDetailActivity detail = mDetail.get();
        // Gives the replay thread up to 10 s to come up before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!detail.isFinishing()) {
            assertTrue("back not taken", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Each round runs posted work first, so a press can be taken once the screen is ready.
            idle();
            detail.onBackPressed();
        }
        // Read before the screen is destroyed; it carries the pages' state and focus back to the
        // main screen.
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        mDetail.pause().stop().destroy();
        mDetail = null;
        AnalysisMainActivity main = mMain.get();
        // Delivers the result to the main screen's onActivityResult for the request that
        // mDetailIntent started.
        shadowOf(main).receiveResult(mDetailIntent, Activity.RESULT_OK, result);
        // Brings the main screen back, as when the screen above it closes.
        mMain.restart().resume();
        idle();
        return result;
    }

    private static String text(View root, int id) {
        // The id must name a TextView; any other view fails the cast.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Turns the pager to a page (without the scroll, which needs frames drawn). */
    private static void showPage(ViewPager pager, int page) {
        // false jumps to the page at once, since the animated scroll would wait for frames that
        // are never drawn.
        pager.setCurrentItem(page, false);
        // Lets the page-change handling the pager posts run before the page is checked.
        idle();
    }

    private static void playToEnd(ToggleButton player) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls until the toggle unchecks itself at the end of the replay, with sleeps so the
        // replay thread gets real time; it fails after 10 s.
        while (player.isChecked()) {
            assertTrue("replay did not stop", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private static MotionEvent touch(long down, int action, float x, float y) {
        // One gesture shares its down time; the event time is now and metaState is 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** Drags the seek handle of the shown page to the given screen x. */
    private static void drag(Activity detail, View handle, float x) {
        Rect r = new Rect();
        // The handle's visible rectangle in window coordinates, which is what dispatchTouchEvent
        // on the activity takes.
        handle.getGlobalVisibleRect(r);
        long down = SystemClock.uptimeMillis();
        // Pressing at the handle's centre lets the screen's touch listener catch it, then the move
        // and lift happen at x on the same height.
        detail.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY()));
        detail.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x, r.centerY()));
        detail.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x, r.centerY()));
        // Runs what the drag posted, such as stopping the replay and moving the 3D view.
        idle();
    }

    /** The first value a value view shows. */
    private static String value(View root, int id) {
        // A value view holds several texts; this reads its first value only.
        return text(root.findViewById(id), R.id.detail_swing_value_view_value1_text);
    }

    /** The earlier swings a view was handed, by their face angles. */
    private static List<Float> pastSwings(View view, Class<?> declaring) throws Exception {
        // getDeclaredField sees only the named class's own fields, so declaring must be the class
        // that declares mPastSwingDataInfos, not a subclass.
        Field f = declaring.getDeclaredField("mPastSwingDataInfos");
        f.setAccessible(true);
        List<Float> faces = new ArrayList<Float>();
        // The face angle stands for each past swing, because the stored swings differ in it.
        for (SwingAnalysisResultInfo past : (SwingAnalysisResultInfo[]) f.get(view)) {
            faces.add(past.getImpactFaceAngle());
        }
        return faces;
    }

    @Test
    public void pagesShowTheSwingsValuesGraphsReplayAndSeek_stateKeptOnBack() throws Exception {
        // Stored with club 506 while the others use 101, so only the tempo page, which takes any
        // club, shows it among the earlier swings.
        Swing iron = storeSwing(mDao, at(1, 9, 0), 506, 0);
        Swing first = storeSwing(mDao, at(1, 10, 0), 101, 1);
        Swing second = storeSwing(mDao, at(1, 10, 30), 101, 2);
        // The latest swing of the day, the one the detail screen shows.
        SwingAnalysisResultInfo a = storeSwing(mDao, at(1, 11, 0), 101, 3).analysis;
        mMain = Robolectric.buildActivity(AnalysisMainActivity.class, new Intent("com.epson.mtgolf.intent.action.ANALYSIS_MAIN")).setup();
        // The face button opens the pager at its first page, the impact page.
        AnalysisDetailActivity detail = openDetail(R.id.analysis_main_golf_param_button_face);
        View root = detail.getWindow().getDecorView();
        // the earlier swings of the day, latest first, with the same club and target
        assertEquals(Arrays.asList(second.analysis.getImpactFaceAngle(), first.analysis.getImpactFaceAngle()),
                pastSwings(root.findViewById(R.id.analysis_detail_sub_face_makerview), FaceMarkerView.class));

        ViewPager pager = detail.findViewById(R.id.analysis_detail_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Impact", text(root, R.id.application_title_textview));
        assertShows(a.getImpactFaceAngle(), value(root, R.id.analysis_detail_sub_face_detail_face_view));
        assertShows(a.getImpactClubPath(), value(root, R.id.analysis_detail_sub_face_detail_clubpath_view));
        assertShows(a.getImpactAttackAngle(), value(root, R.id.analysis_detail_sub_face_detail_attack_view));
        assertTrue(text(root.findViewById(R.id.analysis_detail_sub_face_detail_face_view), R.id.detail_swing_value_view_sub_label1_text)
                .startsWith("Detail face face type"));
        assertEquals("15", text(root, R.id.analysis_detail_sub_face_txt_summary_face_to_path_axis_scale_top));
        assertEquals("-5", text(root, R.id.analysis_detail_sub_face_txt_summary_club_path_axis_scale_third));
        // the face replay runs through impact, then stops
        ToggleButton facePlayer = root.findViewById(R.id.analysis_detail_sub_face_btn_replay);
        // The face replay starts by itself when the screen opens.
        assertTrue(facePlayer.isChecked());
        playToEnd(facePlayer);
        AnalysisDetailFaceGLSurfaceView face3d = root.findViewById(R.id.analysis_detail_sub_face_surfaceview);
        assertTrue(face3d.isDrawFinish());
        root.findViewById(R.id.analysis_detail_sub_face_btn_view).performClick();
        // One tap on the view button turns the face view to USER_SIDE; the reopened screen below
        // must keep it.
        assertEquals(CommonParameter.VIEW_POINT_FACE.USER_SIDE, face3d.getViewPoint());

        showPage(pager, 1);
        assertEquals("Speed", text(root, R.id.application_title_textview));
        assertShows(a.getImpactHeadSpeed(), value(root, R.id.analysis_detail_sub_speed_detail_head_view));
        assertEquals("m/s", text(root.findViewById(R.id.analysis_detail_sub_speed_detail_head_view), R.id.detail_swing_value_view_unit_text));
        // The grip ratio is shown as a percentage, so it is compared times 100.
        assertShows(a.getGripRatio() * 100, value(root, R.id.analysis_detail_sub_speed_detail_natural_view));
        // The carry is shown as a whole number, matching the truncating cast.
        assertEquals((int) a.getEstimatedCarry(), Integer.parseInt(text(root, R.id.analysis_detail_sub_speed_txt_estimatedcarry)));
        assertEquals("yd", text(root, R.id.analysis_detail_sub_speed_txt_unit));
        assertEquals("m)", text(root, R.id.analysis_detail_sub_speed_txt_unit_sub_end));
        // dragging the handle stops the replay; half-way along the graph is half-way from top to impact
        View handle = root.findViewById(R.id.analysis_detail_sub_speed_layout_graph_seekbar);
        MTGolfBaseGLSurfaceView speed3d = root.findViewById(R.id.analysis_detail_sub_speed_surfaceview);
        Rect g = new Rect();
        root.findViewById(R.id.analysis_detail_sub_speed_graph_view).getGlobalVisibleRect(g);
        drag(detail, handle, g.centerX());
        assertFalse(((ToggleButton) root.findViewById(R.id.analysis_detail_sub_speed_btn_replay)).isChecked());
        // Frames from the top of the swing to impact; half-way along the graph maps to half of
        // them.
        int topToImpact = a.getImpactIndex() - a.getTopIndex();
        // Allows one frame of rounding: with top at 40 and impact at 100 there are 60 frames, so
        // the centre of the graph gives 30, 29 or 31.
        assertEquals(topToImpact / 2, speed3d.getSwingIndex(), 1);
        // The handle's centre is left plus translation plus half its width, as
        // DragFrameLayout.setCenterX places it.
        assertEquals(g.centerX(), handle.getLeft() + handle.getTranslationX() + handle.getWidth() / 2f, 1f);
        ImageView golfer = root.findViewById(R.id.analysis_detail_sub_speed_img_r_golfer);
        assertEquals(R.drawable.golfer_view1_stage3_right, shadowOf(golfer.getDrawable()).getCreatedFromResId());
        // A drag past the graph's right end stops at impact, not beyond it.
        drag(detail, handle, g.right + 50);
        assertEquals(topToImpact, speed3d.getSwingIndex());
        assertEquals(R.drawable.golfer_view1_stage4_right, shadowOf(golfer.getDrawable()).getCreatedFromResId());
        // Kept to compare with the handle of the detail screen opened after Back.
        float handleX = handle.getTranslationX();

        showPage(pager, 2);
        assertEquals("Rotation", text(root, R.id.application_title_textview));
        assertShows(a.getTopShaftRotation(), value(root, R.id.analysis_detail_sub_rotation_detail_top_view));
        assertShows(a.getHalfwayShaftRotation(), value(root, R.id.analysis_detail_sub_rotation_detail_halfwayback_view));
        playToEnd((ToggleButton) root.findViewById(R.id.analysis_detail_sub_rotation_btn_replay));
        // The rotation replay ends on the frame just before impact.
        assertEquals(a.getImpactIndex() - 1, ((MTGolfBaseGLSurfaceView) root.findViewById(R.id.analysis_detail_sub_rotation_surfaceview)).getSwingIndex());

        showPage(pager, 3);
        assertEquals("Tempo", text(root, R.id.application_title_textview));
        // the tempo page compares with the earlier swings of the day made with any club
        assertEquals(Arrays.asList(second.analysis.getImpactFaceAngle(), first.analysis.getImpactFaceAngle(), iron.analysis.getImpactFaceAngle()),
                pastSwings(root.findViewById(R.id.analysis_detail_sub_tempo_tempograph), ChartGraphBaseView.class));
        assertShows(a.getTempoRatio(), value(root, R.id.analysis_detail_sub_tempo_detail_rhythm_view));
        // The backswing time is stored in milliseconds and shown in seconds.
        assertShows(a.getBackSwingTime() / 1000f, value(root, R.id.analysis_detail_sub_tempo_detail_backswing_view));
        assertShows(a.getDownSwingTime() / 1000f, value(root, R.id.analysis_detail_sub_tempo_detail_downswing_view));
        assertEquals("sec", text(root.findViewById(R.id.analysis_detail_sub_tempo_detail_downswing_view), R.id.detail_swing_value_view_unit_text));

        // Back keeps the pages' state: the main screen hands it to the next detail screen
        back();
        // A new detail screen, whose state comes only from what the main screen kept of the
        // earlier result.
        detail = openDetail(R.id.analysis_main_golf_param_button_face);
        assertEquals(CommonParameter.VIEW_POINT_FACE.USER_SIDE,
                ((AnalysisDetailFaceGLSurfaceView) detail.findViewById(R.id.analysis_detail_sub_face_surfaceview)).getViewPoint());
        // The face replay does not start again, since it already ran to the end before Back.
        assertFalse(((ToggleButton) detail.findViewById(R.id.analysis_detail_sub_face_btn_replay)).isChecked());
        assertEquals(topToImpact, ((MTGolfBaseGLSurfaceView) detail.findViewById(R.id.analysis_detail_sub_speed_surfaceview)).getSwingIndex());
        assertEquals(handleX, detail.findViewById(R.id.analysis_detail_sub_speed_layout_graph_seekbar).getTranslationX(), 0f);
    }

    /** The page of the pager that holds the given view. */
    private static View page(View view) {
        // The view must lie inside a ViewPager; otherwise the climb reaches a null parent and
        // fails.
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void compareModeFocusFollowsTheTappedValue_andTheMainScreenTakesItBack() throws Exception {
        Swing one = storeSwing(mDao, at(1, 10, 0), 101, 0);
        Swing two = storeSwing(mDao, at(1, 11, 0), 101, 1);
        mMain = Robolectric.buildActivity(AnalysisMainActivity.class, new Intent("com.epson.mtgolf.intent.action.ANALYSIS_MAIN")).setup();
        AnalysisMainActivity main = mMain.get();
        // Compare opens the library, whose answer picks the swing to compare with.
        main.findViewById(R.id.analysis_main_btn_compare).performClick();
        Intent library = shadowOf(main).getNextStartedActivity();
        // The main screen is covered by the library before it gets the answer.
        mMain.pause().stop();
        // The library's answer names swing one to compare, so the latest swing, two, is the source
        // and one the target.
        shadowOf(main).receiveResult(library, Activity.RESULT_OK, new Intent()
                .putExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_TARGET_USER_ID", AnalysisTestSupport.USER)
                .putExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_COMPARE_ID", one.id));
        mMain.restart().resume();
        idle();

        AnalysisDetailActivity detail = openDetail(R.id.analysis_main_golf_param_button_speed);
        View root = detail.getWindow().getDecorView();
        // Other pages can hold views with the same ids, so the focus buttons are looked up within
        // the speed page only.
        View speed = page(root.findViewById(R.id.analysis_detail_sub_speed_surfaceview));
        assertShows(two.analysis.getImpactHeadSpeed(), value(root, R.id.analysis_detail_sub_speed_detail_head_view));
        assertShows(one.analysis.getImpactHeadSpeed(), text(root.findViewById(R.id.analysis_detail_sub_speed_detail_head_view),
                R.id.detail_swing_value_view_value2_text));
        // In compare mode the estimated carry and the rotation view are hidden.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.analysis_detail_sub_speed_layout_estimated_carry).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.analysis_detail_sub_rotation_surfaceview).getVisibility());
        assertEquals(View.VISIBLE, speed.findViewById(R.id.analysis_detail_sub_focus_button_layout).getVisibility());
        ToggleButton src = speed.findViewById(R.id.analysis_detail_sub_focus_button_src);
        ToggleButton target = speed.findViewById(R.id.analysis_detail_sub_focus_button_target);
        // The focus starts on the source swing.
        assertTrue(src.isChecked());
        // the focus buttons wait for the replay; then only the other swing's button takes a tap
        assertFalse(target.isEnabled());
        playToEnd((ToggleButton) speed.findViewById(R.id.analysis_detail_sub_speed_btn_replay));
        assertFalse(src.isEnabled());
        assertTrue(target.isEnabled());

        // a tap on the compared swing's value puts the focus on it, from its first frame
        TextView targetSpeed = root.findViewById(R.id.analysis_detail_sub_speed_detail_head_view)
                .findViewById(R.id.detail_swing_value_view_value2_text);
        // A tap on the second value, the compared swing's, moves the focus to it.
        targetSpeed.performClick();
        assertTrue(target.isChecked());
        assertFalse(src.isChecked());
        assertEquals(Typeface.BOLD, targetSpeed.getTypeface().getStyle());
        // The focus moves to the compared swing's replay from its first frame.
        assertEquals(0, ((MTGolfBaseGLSurfaceView) root.findViewById(R.id.analysis_detail_sub_speed_surfaceview)).getSwingIndex());

        Intent result = back();
        // The result carries the focus, and the main screen shows it on its focus buttons.
        assertEquals(CommonParameter.FOCUS_SWING.TARGET, result.getSerializableExtra("com.epson.mtgolf.extras.CURRENT_FOCUS"));
        assertTrue(((ToggleButton) main.findViewById(R.id.analysis_main_btn_focus_target)).isChecked());
        // The main screen's face button now shows the compared swing's value, since the focus is
        // on it.
        assertShows(one.analysis.getImpactFaceAngle(), ((TextView) main.findViewById(R.id.analysis_main_golf_param_button_face)
                .findViewById(R.id.golf_param_button_value_text)).getText());
    }
}
