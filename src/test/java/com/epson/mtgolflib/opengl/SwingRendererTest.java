package com.epson.mtgolflib.opengl;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.epson.mtgolflib.commons.CommonParameter.CHECK_POINT;
import com.epson.mtgolflib.commons.CommonParameter.FOCUS_SWING;
import com.epson.mtgolflib.commons.CommonParameter.SIDE_VIEW_POINT;
import com.epson.mtgolflib.commons.CommonParameter.VIEW_POINT;
import com.epson.mtgolflib.commons.CommonParameter.VIEW_POINT_FACE;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.exception.OpenGLFatalException;
import com.epson.mtgolflib.lib.MotionAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderers' own code on Robolectric's GL: the app's shaders and models load, frames draw, and
 * the frame and index rules hold for one swing and for two swings compared.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingRendererTest {
    /** Frames of the swings built here: address, half-way back, top, impact, finish. */
    private static final int ADDRESS = 10, HALFWAY = 30, TOP = 50, IMPACT = 80, FINISH = 110;
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mEvents = new ArrayList<String>();
    private final AnalysisMainSurfaceRenderer.INotifyAnalysisMainProcessState mNotify =
            new AnalysisMainSurfaceRenderer.INotifyAnalysisMainProcessState() {
        @Override
        public void notifyError(OpenGLFatalException e) {
            mEvents.add("error " + e.getMessage());
        }

        @Override
        public void notifyRecreatedDrawObject() {
        }

        @Override
        public void onViewPointChanged(VIEW_POINT viewPoint, SIDE_VIEW_POINT sideViewPoint) {
            mEvents.add(viewPoint + " " + sideViewPoint);
        }
    };

    /**
     * Swing number n: the head on a circle of 1.5 m about a point 1.5 m above the ball, turning
     * back to the top and through to the finish; values that tell the swings apart grow with n.
     */
    static SwingAnalysisResultInfo analysis(int n) {
        SwingAnalysisResultInfo a = new SwingAnalysisResultInfo();
        int frames = FINISH + 1;
        float[][] head = new float[frames][];
        float[][] grip = new float[frames][];
        float[][] quaternion = new float[frames][];
        float[][] headSpeed = new float[frames][];
        float[][] gripSpeed = new float[frames][];
        float[][] rotation = new float[frames][];
        for (int i = 0; i < frames; i++) {
            double turn;
            if (i <= ADDRESS) {
                turn = 0;
            } else if (i <= TOP) {
                turn = 2.6 * (i - ADDRESS) / (TOP - ADDRESS);
            } else if (i <= IMPACT) {
                turn = 2.6 * (IMPACT - i) / (IMPACT - TOP);
            } else {
                turn = -2.4 * (i - IMPACT) / (FINISH - IMPACT);
            }
            head[i] = new float[] {(float) (-1.5 * Math.sin(turn)), 0f, (float) (1.5 - 1.5 * Math.cos(turn))};
            grip[i] = new float[] {(float) (-0.9 * Math.sin(turn)), 0f, (float) (1.5 - 0.9 * Math.cos(turn))};
            quaternion[i] = new float[] {(float) Math.cos(turn / 2), 0f, (float) Math.sin(turn / 2), 0f};
            float speed = i > TOP && i <= IMPACT ? (30f + n) * (i - TOP) / (IMPACT - TOP) : 5f;
            headSpeed[i] = new float[] {speed, 0f, 0f};
            gripSpeed[i] = new float[] {speed * 0.2f, 0f, 0f};
            rotation[i] = new float[] {0f, (float) (90 * Math.sin(Math.min(Math.abs(turn), 2.6) / 2.6 * Math.PI / 2))};
        }
        a.setAlgorithmVersion(MotionAnalysis.ALGORITHM_VERSION);
        a.setHeadPosition(head);
        a.setGripPosition(grip);
        a.setQuaternion(quaternion);
        a.setQuaternionAddress(new float[] {1f, 0f, 0f, 0f});
        a.setHeadSpeed(headSpeed);
        a.setGripSpeed(gripSpeed);
        a.setClubRotation(rotation);
        a.setSamplingRate(500);
        a.setShaftLength(1.143f);
        a.setAddressIndex(ADDRESS);
        a.setHalfwayBackIndex(HALFWAY);
        a.setBack9Index(HALFWAY + 5);
        a.setTopIndex(TOP);
        a.setImpactIndex(IMPACT);
        a.setFinishIndex(FINISH);
        a.setHeadMaxSpeedIndex(IMPACT - 1);
        a.setGripMaxSpeedIndex(IMPACT - 10);
        a.setMaxGripSpeed(8f);
        a.setImpactGripSpeed(7f);
        a.setImpactHeadSpeed(40f + n);
        a.setImpactFaceAngle(-6f + 3 * n);
        a.setImpactClubPath(2f - n);
        a.setImpactAttackAngle(-3f + 2 * n);
        a.setGripRatio(0.5f + 0.05f * n);
        a.setEstimatedCarry(200f + 10 * n);
        a.setMaxFaceRotation(90f);
        a.setMaxRotationIndex(TOP);
        a.setMinFaceRotation(0f);
        a.setMinRotationIndex(ADDRESS);
        a.setHalfwayShaftRotation(40f + n);
        a.setClubRotationBack9(40f + n);
        a.setTopShaftRotation(85f + n);
        a.setClubRotationImpact(2f);
        a.setTempoRatio(2.5f + 0.25f * n);
        a.setBackSwingTime(800 + 20 * n);
        a.setDownSwingTime(300);
        a.setTopTime(100);
        return a;
    }

    /** A swing to compare with: address 5, top 40, impact 60, finish 100. */
    private static SwingAnalysisResultInfo shorterSwing() {
        SwingAnalysisResultInfo t = analysis(2);
        t.setAddressIndex(5);
        t.setHalfwayBackIndex(20);
        t.setTopIndex(40);
        t.setImpactIndex(60);
        t.setFinishIndex(100);
        return t;
    }

    /** Sets up a right-handed driver swing on the renderer. */
    private <R extends MTGolfBaseSurfaceRenderer> R setUp(R r, SwingAnalysisResultInfo swing) {
        r.setINotifyProcessState(mNotify);
        r.setSwingHand(true);
        r.setClubType(101);
        r.setShaftType(20);
        r.setClubLength(45.5f);
        r.setSwingDataInfo(swing);
        return r;
    }

    /** Makes the GL objects (shaders and models from the assets), then draws a frame at each index. */
    private void draw(MTGolfBaseSurfaceRenderer r, int... indices) {
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 800, 600);
        for (int i : indices) {
            r.setSwingIndex(i);
            r.onDrawFrame(null);
        }
        assertEquals("[]", mEvents.toString());
    }

    @Test
    public void mainView_oneSwingRunsToTheFrameBeforeFinish_twoSwingsMeetAtImpact() {
        SwingAnalysisResultInfo src = analysis(1);
        AnalysisMainSurfaceRenderer r = setUp(new AnalysisMainSurfaceRenderer(mContext), src);
        r.setINotifyAnalysisMainProcessState(mNotify);
        r.setHeight(175);
        r.setSex(1);
        r.setCheckPoint(CHECK_POINT.VZONE);
        mEvents.clear();

        assertEquals(FINISH - 1, r.drawFinishIndex());
        r.setSwingIndex(5000);
        assertEquals(FINISH - 1, r.getSwingIndex());
        r.setSwingIndex(TOP);
        assertEquals(TOP, r.drawIndex(src, r.getSrcOffset()));
        draw(r, 0, TOP, IMPACT, FINISH - 1);

        // compared with a swing whose impact comes 20 frames earlier: that one is shifted by 20
        SwingAnalysisResultInfo target = shorterSwing();
        r.setCompare(true);
        r.setTargetSwingDataInfo(target);
        r.setTargetClubType(506);
        r.setTargetHeight(160);
        r.setTargetSex(2);
        r.setFocus(FOCUS_SWING.TARGET);
        assertEquals(0, r.getSrcOffset());
        assertEquals(20, r.getTargetOffset());
        assertEquals(target.getFinishIndex() + 20 - 1, r.drawFinishIndex());
        // counted from the earlier start (the source's address), both swings reach impact together
        r.setSwingIndex(IMPACT - ADDRESS);
        assertEquals(IMPACT, r.drawIndex(src, r.getSrcOffset()));
        assertEquals(target.getImpactIndex(), r.drawIndex(target, r.getTargetOffset()));
        // before its start and after its end a swing holds its first and last frame
        r.setSwingIndex(0);
        assertEquals(target.getAddressIndex(), r.drawIndex(target, r.getTargetOffset()));
        r.setSwingIndex(r.drawFinishIndex());
        assertEquals(FINISH, r.drawIndex(src, r.getSrcOffset()));
        draw(r, 0, IMPACT - ADDRESS, r.drawFinishIndex());

        r.setCompare(false);
        assertEquals(0, r.getTargetOffset());
        assertEquals(FOCUS_SWING.NONE, r.getFocus());
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void mainView_panTurnsTheSceneAndPinchZoomsWithinLimits() {
        AnalysisMainSurfaceRenderer r = setUp(new AnalysisMainSurfaceRenderer(mContext), analysis(1));
        r.setINotifyAnalysisMainProcessState(mNotify);
        r.onSurfaceChanged(null, 800, 600);
        r.setViewPoint(VIEW_POINT.FRONT);
        assertEquals("[FRONT POINT1]", mEvents.toString());

        // half the width to the left turns the scene 75 degrees: seen from the other side
        r.handlePan(touch(MotionEvent.ACTION_DOWN, 400, 300), 0, 0);
        r.handlePan(touch(MotionEvent.ACTION_MOVE, 0, 300), 400, 0);
        r.handlePan(touch(MotionEvent.ACTION_UP, 0, 300), 0, 0);
        // half the height downwards tips it over 45 degrees: seen from the top
        r.handlePan(touch(MotionEvent.ACTION_DOWN, 400, 300), 0, 0);
        r.handlePan(touch(MotionEvent.ACTION_MOVE, 400, 600), 0, -300);
        r.handlePan(touch(MotionEvent.ACTION_UP, 400, 600), 0, 0);
        assertEquals("[FRONT POINT1, FRONT POINT4, TOP POINT4]", mEvents.toString());

        // tipped 40 degrees, then turned 37.5 degrees each way: still seen from the front
        mEvents.clear();
        r.setViewPoint(VIEW_POINT.FRONT);
        r.handlePan(touch(MotionEvent.ACTION_DOWN, 400, 300), 0, 0);
        r.handlePan(touch(MotionEvent.ACTION_MOVE, 400, 460), 0, -160);
        r.handlePan(touch(MotionEvent.ACTION_UP, 400, 460), 0, 0);
        r.handlePan(touch(MotionEvent.ACTION_DOWN, 400, 300), 0, 0);
        r.handlePan(touch(MotionEvent.ACTION_MOVE, 600, 300), -200, 0);
        r.handlePan(touch(MotionEvent.ACTION_UP, 600, 300), 0, 0);
        r.handlePan(touch(MotionEvent.ACTION_DOWN, 600, 300), 0, 0);
        r.handlePan(touch(MotionEvent.ACTION_MOVE, 200, 300), 400, 0);
        r.handlePan(touch(MotionEvent.ACTION_UP, 200, 300), 0, 0);
        assertEquals("[FRONT POINT1, FRONT POINT1, FRONT POINT1]", mEvents.toString());

        // zoom distance 70..200; at a check point it is kept for that check point
        r.setCheckPoint(CHECK_POINT.HALFWAY_BACK);
        r.handlePinch(0.5f);
        assertEquals(-160f, r.getCPHalfwayBackZoom(), 0f);
        r.handlePinch(0.1f);
        assertEquals(-200f, r.getCPHalfwayBackZoom(), 0f);
        r.setCPZoom(-300f, -100f);
        assertEquals(-80f, r.getCPHalfwayBackZoom(), 0f);
        assertEquals(-100f, r.getCPTopZoom(), 0f);
    }

    @Test
    public void detailViews_faceAroundImpact_speedFromTop_rotationToImpact() {
        SwingAnalysisResultInfo src = analysis(1);
        SwingAnalysisResultInfo target = shorterSwing();

        // face: the frames where the head is within 0.3 m of the ball's line, 78 to 82
        AnalysisDetailFaceSurfaceRenderer face = setUp(new AnalysisDetailFaceSurfaceRenderer(mContext), src);
        face.setViewPoint(VIEW_POINT_FACE.TOP);
        face.setFocus(FOCUS_SWING.NONE);
        assertEquals(4, face.drawFinishIndex());
        draw(face, 0, 2, 4);
        face.setViewPoint(VIEW_POINT_FACE.USER_SIDE);
        draw(face, 4);
        face.setCompare(true);
        face.setTargetSwingDataInfo(target);
        face.setTargetClubType(506);
        face.setFocus(FOCUS_SWING.TARGET);
        assertEquals(22, face.drawFinishIndex());
        draw(face, 0, 22);

        // speed: from the top to impact; two swings meet at impact
        AnalysisDetailSpeedSurfaceRenderer speed = setUp(new AnalysisDetailSpeedSurfaceRenderer(mContext), src);
        speed.setPastSwingDataInfos(new SwingAnalysisResultInfo[] {analysis(3)});
        assertEquals(IMPACT - TOP, speed.drawFinishIndex());
        speed.setSwingIndex(0);
        assertEquals(TOP, speed.drawIndex(src, 0));
        draw(speed, 0, 15, IMPACT - TOP);
        speed.setCompare(true);
        speed.setTargetSwingDataInfo(target);
        speed.setFocus(FOCUS_SWING.SOURCE);
        assertEquals(IMPACT - TOP, speed.drawFinishIndex());
        speed.setSwingIndex(IMPACT - TOP);
        assertEquals(IMPACT, speed.drawIndex(src, speed.getSrcOffset()));
        assertEquals(target.getImpactIndex(), speed.drawIndex(target, speed.getTargetOffset()));
        draw(speed, 0, IMPACT - TOP);

        // rotation: up to the frame before impact, of the swing in focus
        AnalysisDetailRotationSurfaceRenderer rotation = setUp(new AnalysisDetailRotationSurfaceRenderer(mContext), src);
        assertEquals(IMPACT - 1, rotation.drawFinishIndex());
        draw(rotation, 0, TOP, IMPACT - 1);
        rotation.setCompare(true);
        rotation.setTargetSwingDataInfo(target);
        rotation.setFocus(FOCUS_SWING.TARGET);
        assertEquals(target.getImpactIndex() - 1, rotation.drawFinishIndex());
        draw(rotation, 0, target.getImpactIndex() - 1);
    }
}
