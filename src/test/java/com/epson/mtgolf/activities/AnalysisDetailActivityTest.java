package com.epson.mtgolf.activities;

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
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.opengl.AnalysisDetailFaceGLSurfaceView;
import com.epson.mtgolflib.opengl.MTGolfBaseGLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Issue 9, job 2: the detail screen, opened from the main screen's parameter buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalysisTestSupport.ShadowMotionAnalysis.class, instrumentedPackages = "com.epson.mtgolflib.lib")
public class AnalysisDetailActivityTest {
    private MTGolfDao mDao;
    private ActivityController<AnalysisMainActivity> mMain;
    private ActivityController<AnalysisDetailActivity> mDetail;
    private Intent mDetailIntent;

    @Before
    public void setUp() throws Exception {
        mDao = AnalysisTestSupport.signIn(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() throws Exception {
        if (mDetail != null) {
            mDetail.pause().stop().destroy();
        }
        mMain.pause().stop().destroy();
        AnalysisTestSupport.closeDatabase();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a parameter button of the main screen and opens the detail screen it asks for. */
    private AnalysisDetailActivity openDetail(int paramButton) {
        AnalysisMainActivity main = mMain.get();
        assertTrue(main.findViewById(paramButton).findViewById(R.id.golf_param_button_button).performClick());
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(AnalysisDetailActivity.class.getName(), info.name);
        mDetailIntent = intent;
        mMain.pause().stop();
        AnalysisTestSupport.ShadowMotionAnalysis.ANALYSED.clear();
        mDetail = Robolectric.buildActivity(AnalysisDetailActivity.class, new Intent(intent)).setup();
        return mDetail.get();
    }

    /** Back on the detail screen (taken once its replay thread is up); the main screen gets the result. */
    private Intent back() throws InterruptedException {
        AnalysisDetailActivity detail = mDetail.get();
        long end = System.currentTimeMillis() + 10000;
        while (!detail.isFinishing()) {
            assertTrue("back not taken", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
            detail.onBackPressed();
        }
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        mDetail.pause().stop().destroy();
        mDetail = null;
        AnalysisMainActivity main = mMain.get();
        shadowOf(main).receiveResult(mDetailIntent, Activity.RESULT_OK, result);
        mMain.restart().resume();
        idle();
        return result;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first and second value of a value view. */
    private static String values(View root, int id) {
        View v = root.findViewById(id);
        return text(v, R.id.detail_swing_value_view_value1_text) + "|" + text(v, R.id.detail_swing_value_view_value2_text);
    }

    /** Turns the pager to a page (without the scroll, which needs frames drawn). */
    private static void showPage(ViewPager pager, int page) {
        pager.setCurrentItem(page, false);
        idle();
    }

    private static void playToEnd(ToggleButton player) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (player.isChecked()) {
            assertTrue("replay did not stop", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private static MotionEvent touch(long down, int action, float x, float y) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** Drags the seek handle of the shown page to the given screen x. */
    private static void drag(Activity detail, View handle, float x) {
        Rect r = new Rect();
        handle.getGlobalVisibleRect(r);
        long down = SystemClock.uptimeMillis();
        detail.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY()));
        detail.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x, r.centerY()));
        detail.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x, r.centerY()));
        idle();
    }

    @Test
    public void pagesShowTheSwingsValuesGraphsReplayAndSeek_stateKeptOnBack() throws Exception {
        storeSwing(mDao, at(1, 9, 0), 506, 0);
        storeSwing(mDao, at(1, 10, 0), 101, 1);
        storeSwing(mDao, at(1, 10, 30), 101, 2);
        storeSwing(mDao, at(1, 11, 0), 101, 3);
        mMain = Robolectric.buildActivity(AnalysisMainActivity.class, new Intent("com.epson.mtgolf.intent.action.ANALYSIS_MAIN")).setup();
        AnalysisDetailActivity detail = openDetail(R.id.analysis_main_golf_param_button_face);
        // the swing, then the earlier swings of the day: with the same club and target for the face
        // and speed pages, any club for the tempo page
        assertEquals(Arrays.asList(3, 2, 1, 2, 1, 0), AnalysisTestSupport.ShadowMotionAnalysis.ANALYSED);

        ViewPager pager = detail.findViewById(R.id.analysis_detail_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Impact", text(detail.getWindow().getDecorView(), R.id.application_title_textview));
        View face = detail.getWindow().getDecorView();
        assertEquals("3.0|", values(face, R.id.analysis_detail_sub_face_detail_face_view));
        assertEquals("Detail face face type square", text(face.findViewById(R.id.analysis_detail_sub_face_detail_face_view), R.id.detail_swing_value_view_sub_label1_text));
        assertEquals("-1.0|", values(face, R.id.analysis_detail_sub_face_detail_clubpath_view));
        assertEquals("Detail face attack type upward", text(face.findViewById(R.id.analysis_detail_sub_face_detail_attack_view), R.id.detail_swing_value_view_sub_label1_text));
        assertEquals("15", text(face, R.id.analysis_detail_sub_face_txt_summary_face_to_path_axis_scale_top));
        assertEquals("-5", text(face, R.id.analysis_detail_sub_face_txt_summary_club_path_axis_scale_third));
        // the face replay runs from just before to just after impact, then stops
        ToggleButton facePlayer = face.findViewById(R.id.analysis_detail_sub_face_btn_replay);
        assertTrue(facePlayer.isChecked());
        playToEnd(facePlayer);
        AnalysisDetailFaceGLSurfaceView face3d = face.findViewById(R.id.analysis_detail_sub_face_surfaceview);
        assertTrue(face3d.isDrawFinish());
        face.findViewById(R.id.analysis_detail_sub_face_btn_view).performClick();
        assertEquals(CommonParameter.VIEW_POINT_FACE.USER_SIDE, face3d.getViewPoint());

        showPage(pager, 1);
        View speed = detail.getWindow().getDecorView();
        assertEquals("Speed", text(detail.getWindow().getDecorView(), R.id.application_title_textview));
        assertEquals("43.0|", values(speed, R.id.analysis_detail_sub_speed_detail_head_view));
        assertEquals("m/s", text(speed.findViewById(R.id.analysis_detail_sub_speed_detail_head_view), R.id.detail_swing_value_view_unit_text));
        assertEquals("65.0|", values(speed, R.id.analysis_detail_sub_speed_detail_natural_view));
        assertEquals("230 yd (210m)", text(speed, R.id.analysis_detail_sub_speed_txt_estimatedcarry) + " "
                + text(speed, R.id.analysis_detail_sub_speed_txt_unit) + " " + text(speed, R.id.analysis_detail_sub_speed_txt_unit_sub_start)
                + text(speed, R.id.analysis_detail_sub_speed_txt_estimatedcarry_sub) + text(speed, R.id.analysis_detail_sub_speed_txt_unit_sub_end));
        // dragging the handle stops the replay; half-way along the graph is half-way from top to impact
        View handle = speed.findViewById(R.id.analysis_detail_sub_speed_layout_graph_seekbar);
        View graph = speed.findViewById(R.id.analysis_detail_sub_speed_graph_view);
        MTGolfBaseGLSurfaceView speed3d = speed.findViewById(R.id.analysis_detail_sub_speed_surfaceview);
        Rect g = new Rect();
        graph.getGlobalVisibleRect(g);
        drag(detail, handle, g.centerX());
        assertFalse(((ToggleButton) speed.findViewById(R.id.analysis_detail_sub_speed_btn_replay)).isChecked());
        assertEquals((AnalysisTestSupport.IMPACT - AnalysisTestSupport.TOP) / 2, speed3d.getSwingIndex(), 1);
        assertEquals(g.centerX(), handle.getLeft() + handle.getTranslationX() + handle.getWidth() / 2f, 1f);
        ImageView golfer = speed.findViewById(R.id.analysis_detail_sub_speed_img_r_golfer);
        assertEquals(R.drawable.golfer_view1_stage3_right, shadowOf(golfer.getDrawable()).getCreatedFromResId());
        drag(detail, handle, g.right + 50);
        assertEquals(AnalysisTestSupport.IMPACT - AnalysisTestSupport.TOP, speed3d.getSwingIndex());
        assertEquals(R.drawable.golfer_view1_stage4_right, shadowOf(golfer.getDrawable()).getCreatedFromResId());
        float handleX = handle.getTranslationX();

        showPage(pager, 2);
        View rotation = detail.getWindow().getDecorView();
        assertEquals("Rotation", text(detail.getWindow().getDecorView(), R.id.application_title_textview));
        assertEquals("88.0|", values(rotation, R.id.analysis_detail_sub_rotation_detail_top_view));
        assertEquals("43.0|", values(rotation, R.id.analysis_detail_sub_rotation_detail_halfwayback_view));
        ToggleButton rotationPlayer = rotation.findViewById(R.id.analysis_detail_sub_rotation_btn_replay);
        playToEnd(rotationPlayer);
        assertEquals(AnalysisTestSupport.IMPACT - 1, ((MTGolfBaseGLSurfaceView) rotation.findViewById(R.id.analysis_detail_sub_rotation_surfaceview)).getSwingIndex());

        showPage(pager, 3);
        View tempo = detail.getWindow().getDecorView();
        assertEquals("Tempo", text(detail.getWindow().getDecorView(), R.id.application_title_textview));
        assertEquals("3.2|", values(tempo, R.id.analysis_detail_sub_tempo_detail_rhythm_view));
        assertEquals("0.86|", values(tempo, R.id.analysis_detail_sub_tempo_detail_backswing_view));
        assertEquals("0.30|", values(tempo, R.id.analysis_detail_sub_tempo_detail_downswing_view));
        assertEquals("sec", text(tempo.findViewById(R.id.analysis_detail_sub_tempo_detail_downswing_view), R.id.detail_swing_value_view_unit_text));

        // Back keeps the pages' state: the main screen hands it to the next detail screen
        back();
        detail = openDetail(R.id.analysis_main_golf_param_button_face);
        pager = detail.findViewById(R.id.analysis_detail_viewpager);
        assertEquals(CommonParameter.VIEW_POINT_FACE.USER_SIDE,
                ((AnalysisDetailFaceGLSurfaceView) detail.findViewById(R.id.analysis_detail_sub_face_surfaceview)).getViewPoint());
        assertFalse(((ToggleButton) detail.findViewById(R.id.analysis_detail_sub_face_btn_replay)).isChecked());
        assertEquals(AnalysisTestSupport.IMPACT - AnalysisTestSupport.TOP,
                ((MTGolfBaseGLSurfaceView) detail.findViewById(R.id.analysis_detail_sub_speed_surfaceview)).getSwingIndex());
        assertEquals(handleX, detail.findViewById(R.id.analysis_detail_sub_speed_layout_graph_seekbar).getTranslationX(), 0f);
    }

    /** The page of the pager that holds the given view. */
    private static View page(View view) {
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void compareModeFocusFollowsTheTappedValue_andTheMainScreenTakesItBack() throws Exception {
        int one = storeSwing(mDao, at(1, 10, 0), 101, 1);
        storeSwing(mDao, at(1, 11, 0), 101, 2);
        mMain = Robolectric.buildActivity(AnalysisMainActivity.class, new Intent("com.epson.mtgolf.intent.action.ANALYSIS_MAIN")).setup();
        AnalysisMainActivity main = mMain.get();
        main.findViewById(R.id.analysis_main_btn_compare).performClick();
        Intent library = shadowOf(main).getNextStartedActivity();
        mMain.pause().stop();
        shadowOf(main).receiveResult(library, Activity.RESULT_OK, new Intent()
                .putExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_TARGET_USER_ID", AnalysisTestSupport.USER)
                .putExtra("com.epson.mtgolf.extras.LIBRARY_VIEW_COMPARE_ID", one));
        mMain.restart().resume();
        idle();

        AnalysisDetailActivity detail = openDetail(R.id.analysis_main_golf_param_button_speed);
        View root = detail.getWindow().getDecorView();
        View speed = page(root.findViewById(R.id.analysis_detail_sub_speed_surfaceview));
        assertEquals("42.0|41.0", values(root, R.id.analysis_detail_sub_speed_detail_head_view));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.analysis_detail_sub_speed_layout_estimated_carry).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.analysis_detail_sub_rotation_surfaceview).getVisibility());
        assertEquals(View.VISIBLE, speed.findViewById(R.id.analysis_detail_sub_focus_button_layout).getVisibility());
        ToggleButton src = speed.findViewById(R.id.analysis_detail_sub_focus_button_src);
        ToggleButton target = speed.findViewById(R.id.analysis_detail_sub_focus_button_target);
        assertTrue(src.isChecked());
        // the focus buttons wait for the replay; then only the other swing's button takes a tap
        assertFalse(target.isEnabled());
        playToEnd((ToggleButton) speed.findViewById(R.id.analysis_detail_sub_speed_btn_replay));
        assertFalse(src.isEnabled());
        assertTrue(target.isEnabled());

        // a tap on the compared swing's value puts the focus on it, from its first frame
        TextView targetSpeed = root.findViewById(R.id.analysis_detail_sub_speed_detail_head_view)
                .findViewById(R.id.detail_swing_value_view_value2_text);
        targetSpeed.performClick();
        assertTrue(target.isChecked());
        assertFalse(src.isChecked());
        assertEquals(Typeface.BOLD, targetSpeed.getTypeface().getStyle());
        assertEquals(0, ((MTGolfBaseGLSurfaceView) root.findViewById(R.id.analysis_detail_sub_speed_surfaceview)).getSwingIndex());

        Intent result = back();
        assertEquals(CommonParameter.FOCUS_SWING.TARGET, result.getSerializableExtra("com.epson.mtgolf.extras.CURRENT_FOCUS"));
        assertTrue(((ToggleButton) main.findViewById(R.id.analysis_main_btn_focus_target)).isChecked());
        assertEquals("-3.0", ((TextView) main.findViewById(R.id.analysis_main_golf_param_button_face)
                .findViewById(R.id.golf_param_button_value_text)).getText().toString());
    }
}
