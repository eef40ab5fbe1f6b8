/*
 * Draws the main 3D swing-analysis scene on each frame: a floor and target mark, then, once swing
 * data is present, the head and grip paths, the club, the ball and, at the V-zone check point, two
 * reference planes. The camera is held as a translation matrix (mViewTrans, whose element 14 is
 * the negated zoom distance) and a rotation matrix (mViewRot). setViewPoint or setCheckPoint must
 * run before the first frame, pan or pinch, because both matrices stay null until then. Pan
 * gestures rotate mViewRot about one axis chosen at the start of the drag, and pinch rescales the
 * zoom within 70 to 200. View-point changes are reported through the notify interface together
 * with a side view point derived from the rotation.
 */
package com.epson.mtgolflib.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.GLKUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.GLShaderInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class AnalysisMainSurfaceRenderer extends MTGolfBaseSurfaceRenderer {
    /**
     * Camera distance that setViewPoint writes, negated, into mViewTrans[14], so the scene sits in
     * front of the camera along -z.
     */
    private static final float DEFAULT_ZOOM = 170f;
    /**
     * Check-point zoom defaults; the fields that use them store the distance negated, like
     * mViewTrans[14].
     */
    private static final float DEFAULT_CP_HALFWAYBACK_ZOOM = 80f;
    private static final float DEFAULT_CP_TOP_ZOOM = 80f;
    /**
     * Bounds on the positive zoom distance in handlePinch; setCPZoom accepts only values between
     * their negations.
     */
    private static final float ZOOM_MIN = 70f;
    private static final float ZOOM_MAX = 200f;

    /**
     * Degrees turned for a drag across the full width or height at weight 1, e.g. dragging a third
     * of the width turns 50 degrees; it also scales the drag before it is compared with
     * PAN_MIN_ROTATION.
     */
    private static final float PAN_ROTATION_RADIUS = 150f;
    /**
     * Largest extra weight added to a horizontal pan, reached only when the drag starts exactly at
     * the screen edge.
     */
    private static final float PAN_MAX_WEIGHT = 6f;
    /**
     * Scaled drag distance that must be exceeded before a pan commits to an axis.
     */
    private static final float PAN_MIN_ROTATION = 4f;
    /**
     * Tilt about the x axis applied for FRONT and TARGET; at 0 those rotateM calls leave the
     * rotation unchanged.
     */
    private static final float FRONTVIEW_ZROTATOIN = 0f;
    /**
     * getArmLength returns coefficient times height in metres minus correction, e.g. a male 175 cm
     * tall gives 0.41 * 1.75 - 0.0455 = 0.672 m.
     */
    private static final float VZONE_ARM_MALE_COEFFICIENT = 0.41f;
    private static final float VZONE_ARM_FEMALE_COEFFICIENT = 0.46f;
    private static final float VZONE_ARM_MALE_CORRECTION = 0.0455f;
    private static final float VZONE_ARM_FEMALE_CORRECTION = 0.1269f;
    private static final float VZONE_PLANE_DEFAULT_LENGTH_COEFFICIENT = 0.8f;
    /**
     * RGBA values passed to the colour uniform; the TARGET variants are used when the compared
     * target swing has focus.
     */
    private static final float[] VZONE_SHAFT_PLANE_COLOR = { 1.0f, 0.2549019607843137f, 0.0f, 0.5f };
    private static final float[] VZONE_SHAFT_PLANE_TARGET_COLOR = { 0.0f, 0.7450980392156863f, 1f, 0.5f };
    private static final float[] VZONE_HOGAN_PLANE_COLOR = { 1.0f, 0.2549019607843137f, 0.0f, 0.5f };
    private static final float[] VZONE_HOGAN_PLANE_TARGET_COLOR = { 0.0f, 0.7450980392156863f, 1f, 0.5f };
    /**
     * Axis of the current pan; NONE until the drag passes PAN_MIN_ROTATION, then it stays fixed
     * until the next ACTION_DOWN.
     */
    private enum ROTATION {
        HORIZONTAL,
        VERTICAL,
        NONE
    }
    /**
     * Adds view-point reporting to the base process-state callbacks.
     */
    public interface INotifyAnalysisMainProcessState extends INotifyProcessState {
        /**
         * Called by setViewPoint and when a pan ends with a rotation that changes or may change
         * the view.
         */
        void onViewPointChanged( CommonParameter.VIEW_POINT viewPoint, CommonParameter.SIDE_VIEW_POINT sideViewPoint);
    }
    /**
     * Height is in centimetres, since getArmLength divides it by 100 and adds the result to a
     * length in metres; sex 1 selects the male arm constants and any other value the female ones.
     */
    private class PlayerInfo {
        private float mHeight;
        private int mSex;
        private void setHeight(float height) {
            mHeight = height;
        }
        public float getHeight() {
            return mHeight;
        }
        private void setSex(int sex) {
            mSex = sex;
        }
        public int getSex() {
            return mSex;
        }
    }

    /**
     * Column-major 4x4 translation; element 13 lifts the scene by 0.8 and element 14 is the
     * negated zoom distance.
     */
    private float[] mViewTrans;
    /**
     * Accumulated camera rotation, replaced by setViewPoint and composed on the left by each pan
     * step.
     */
    private float[] mViewRot;
    /**
     * Rebuilt in every onDrawFrame and reused by drawVzonePlanes, drawClub and drawBall within the
     * same frame.
     */
    private float[] mViewMatrix;
    private float[] mProjectionMatrix;

    private CommonParameter.CHECK_POINT mCurrentCheckPoint = CommonParameter.CHECK_POINT.NONE;
    /**
     * Saved check-point zooms, negative like mViewTrans[14]; setCheckPoint restores them and
     * handlePinch updates the one for the active check point.
     */
    private float mCPHalfwayBackZoom = -DEFAULT_CP_HALFWAYBACK_ZOOM;
    private float mCPTopZoom = -DEFAULT_CP_TOP_ZOOM;

    private PlayerInfo mSrcPlayer;
    private PlayerInfo mTargetPlayer;
    private CommonParameter.VIEW_POINT mCurrentViewPoint;
    private INotifyAnalysisMainProcessState mNotifyInterface;
    /**
     * Gesture state, reset on ACTION_DOWN and read on later moves and on ACTION_UP.
     */
    private ROTATION mPanRoationType;
    private float mPanBeginX;
    private float mPanBeginY;
    /**
     * Multiplier on pan rotation speed; starts at 1 and is raised once when a horizontal pan
     * begins near an edge.
     */
    private float mPanWeight;

    public AnalysisMainSurfaceRenderer(Context context) {
        super(context);
        mSrcPlayer = new PlayerInfo();
        mTargetPlayer = new PlayerInfo();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        // Projection is rebuilt every frame with a 65 degree vertical field and depth range 0.1 to
        // 400, so the largest zoom distance of 200 stays inside it.
        mProjectionMatrix = matrix4Identity();
        float aspect = getWidth() / getHeight();
        Matrix.perspectiveM(mProjectionMatrix, 0, 65f, aspect, 0.1f, 400);

        mViewMatrix = matrix4Identity();
        // View is translation times rotation, so the scene turns about its own origin before being
        // pushed back by the zoom distance.
        Matrix.multiplyMM(mViewMatrix, 0, mViewTrans, 0, mViewRot, 0);

        float[] mvMatrix = matrix4Identity();
        float[] mvpMatrix = matrix4Identity();
        float[] modelMatrix = matrix4Identity();
        modelMatrix = multiplyCenterOffset(modelMatrix, getClubType());
        Matrix.multiplyMM(mvMatrix, 0, mViewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, mProjectionMatrix, 0, mvMatrix, 0);

        // Shifts the floor along z by the club's centre z times 30; the iron centre replaces the
        // driver one for iron swings.
        float coefficient = CENTER_POSITION_DRIVER[2] * 30f;
        if (getClubType() == CLUB_TYPE.IRON) {
            coefficient = CENTER_POSITION_IRON[2] * 30f;
        }

        float[] translate = matrix4Identity();
        float[] floorModelViewProjectionMatrix = matrix4Identity();
        // Floor is moved 1.80 down and by the z shift, then the shift is applied after the shared
        // model-view-projection matrix.
        Matrix.translateM(translate, 0, matrix4Identity(), 0, 0f, -1.80f, coefficient);
        Matrix.multiplyMM(floorModelViewProjectionMatrix, 0, mvpMatrix, 0, translate, 0);
        drawFloorTiles(getGradationShader(), floorModelViewProjectionMatrix, mvMatrix);

        // The target mark reuses the floor transform, so it lies on the floor.
        float[] targetmarkModelViewProjectionMatrix = floorModelViewProjectionMatrix;
        drawTargetMark(getColorShader(), targetmarkModelViewProjectionMatrix, 5, 15f, 3f);

        // Swing elements need swing data; the colour shader and its matrix are bound here before
        // the paths are drawn.
        if (getSwingDataInfo() != null) {
            GLES20.glUseProgram(getColorShader().getProgram());
            Integer uniformMVPMatrix = getColorShader().getUniform(CommonParameter.UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);
            GLES20.glUniformMatrix4fv(uniformMVPMatrix.intValue(), 1, false, FloatBuffer.wrap(mvpMatrix));

            drawTrajectoryInMain();

            drawClubInMain();

            drawBall(mViewMatrix, mProjectionMatrix);

            // Drawn last; drawVzonePlanes binds its own program and matrix and draws only at the
            // V-zone check point.
            drawVzonePlanes();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
    }

    /**
     * Replaces the rotation with the preset for the view and resets the zoom to DEFAULT_ZOOM;
     * callers that need another zoom must overwrite mViewTrans[14] afterwards, as setCheckPoint
     * does.
     */
    public void setViewPoint(final CommonParameter.VIEW_POINT viewPoint) {
        mCurrentViewPoint = viewPoint;
        mViewRot = matrix4Identity();
        switch (viewPoint) {
            case FRONT:
                Matrix.rotateM(mViewRot, 0, FRONTVIEW_ZROTATOIN, 1f, 0f, 0f);
                break;
            case TARGET:
                // The direction of the 90 degree turn about y follows getSign().
                Matrix.rotateM(mViewRot, 0, 90f * getSign(), 0, 1f, 0);
                Matrix.rotateM(mViewRot, 0, FRONTVIEW_ZROTATOIN, 1f, 0f, 0f);
                break;
            case TOP:
                // Tilts 90 degrees about x to look straight down.
                Matrix.rotateM(mViewRot, 0, 90, 1f, 0f, 0f);
                break;
            default:
                break;
        }
        if (null != mNotifyInterface) {
            // Sent before mViewTrans is reset, which is fine because judgetSideViewPoint reads
            // only mViewRot.
            mNotifyInterface.onViewPointChanged(mCurrentViewPoint, judgetSideViewPoint());
        }

        mViewTrans = new float[]{
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0.8f, -DEFAULT_ZOOM, 1};
    }

    public CommonParameter.VIEW_POINT getCurrentViewPoint() {
        return mCurrentViewPoint;
    }

    public CommonParameter.SIDE_VIEW_POINT getCurrentSideViewPoint() {
        return judgetSideViewPoint();
    }

    /**
     * NONE selects FRONT, and VZONE, HALFWAY_BACK and TOP select TARGET; any other value only
     * records the check point.
     */
    public void setCheckPoint(CommonParameter.CHECK_POINT checkPoint) {
        mCurrentCheckPoint = checkPoint;
        if (checkPoint == CommonParameter.CHECK_POINT.NONE) {
            setViewPoint(CommonParameter.VIEW_POINT.FRONT);
        } else if (checkPoint == CommonParameter.CHECK_POINT.VZONE) {
            setViewPoint(CommonParameter.VIEW_POINT.TARGET);
        } else if (checkPoint == CommonParameter.CHECK_POINT.HALFWAY_BACK) {
            setViewPoint(CommonParameter.VIEW_POINT.TARGET);
            // Must follow setViewPoint, which would otherwise overwrite the saved zoom with the
            // default.
            mViewTrans[14] = mCPHalfwayBackZoom;
        } else if (checkPoint == CommonParameter.CHECK_POINT.TOP) {
            setViewPoint(CommonParameter.VIEW_POINT.TARGET);
            mViewTrans[14] = mCPTopZoom;
        }
    }

    public CommonParameter.CHECK_POINT getCurrentCheckPoint() {
        return mCurrentCheckPoint;
    }

    /**
     * Accepts each value only within -200 to -70, else uses the default, e.g. -150 is kept but 150
     * becomes -80; the camera picks it up at the next setCheckPoint.
     */
    public void setCPZoom(float CPHalfwayBackZoom, float CPTopZoom) {
        if (CPHalfwayBackZoom >= -ZOOM_MAX && CPHalfwayBackZoom <= -ZOOM_MIN) {
            mCPHalfwayBackZoom = CPHalfwayBackZoom;
        } else {
            mCPHalfwayBackZoom = -DEFAULT_CP_HALFWAYBACK_ZOOM;
        }
        if (CPTopZoom >= -ZOOM_MAX && CPTopZoom <= -ZOOM_MIN) {
            mCPTopZoom = CPTopZoom;
        } else {
            mCPTopZoom = -DEFAULT_CP_TOP_ZOOM;
        }
    }

    public float getCPHalfwayBackZoom() {
        return mCPHalfwayBackZoom;
    }

    public float getCPTopZoom() {
        return mCPTopZoom;
    }

    /**
     * The first event should be ACTION_DOWN, which resets the gesture; moves then rotate mViewRot
     * step by step with distX or distY, and ACTION_UP works out the resulting view point.
     */
    public void handlePan(MotionEvent curEv, float distX, float distY) {
        LogUtil.d("M-Tracer", "\t===========================================");
        // Raw screen coordinates give the start point from which the axis is later chosen.
        if (curEv.getAction() == MotionEvent.ACTION_DOWN)  {
            mPanRoationType = ROTATION.NONE;
            mPanBeginX = curEv.getRawX();
            mPanBeginY = curEv.getRawY();
            mPanWeight = 1.0f;
        } else if (curEv.getAction() == MotionEvent.ACTION_UP) {
            // A horizontal pan changes only the side view point, so it is simply reported.
            if (mPanRoationType == ROTATION.HORIZONTAL) {
                if(null != mNotifyInterface) {
                    mNotifyInterface.onViewPointChanged(mCurrentViewPoint, judgetSideViewPoint());
                }
            } else if(mPanRoationType == ROTATION.VERTICAL) {
                float[] v = new float[] {0, 1, 0};
                float[] v2 = GLKUtil.matrix4MultiplyVector3(mViewRot, v);
                // Angle between world up and rotated up, negative when the rotated up has negative
                // z; above 45 degrees the view counts as TOP. After the TOP preset, up maps to
                // (0,0,1), giving 90 degrees, so TOP.
                float angle = (float) Math.acos(GLKUtil.vector3DotProduct(v, v2));
                float sign = 1;
                if (v2[2] < 0) {
                    sign = -1;
                }
                angle *= sign;
                if (angle > Math.PI/4) {
                    if (mCurrentViewPoint != CommonParameter.VIEW_POINT.TOP) {
                        mCurrentViewPoint = CommonParameter.VIEW_POINT.TOP;
                        if (null != mNotifyInterface) {
                            mNotifyInterface.onViewPointChanged(mCurrentViewPoint, judgetSideViewPoint());
                        }
                    }
                } else {
                    if (mCurrentViewPoint == CommonParameter.VIEW_POINT.TOP) {
                        // Leaving TOP, the rotated z axis decides: a positive x component means
                        // TARGET, otherwise FRONT.
                        v = new float[]{0, 0, 1};
                        v = GLKUtil.matrix4MultiplyVector3(mViewRot, v);
                        if (v[0] > 0) {
                            mCurrentViewPoint = CommonParameter.VIEW_POINT.TARGET;
                        } else {
                            mCurrentViewPoint = CommonParameter.VIEW_POINT.FRONT;
                        }
                        if (null != mNotifyInterface) {
                            mNotifyInterface.onViewPointChanged(mCurrentViewPoint, judgetSideViewPoint());
                        }
                    }
                }
            }
        } else {
            // The axis is chosen once per gesture from the scaled distance to the start point; the
            // larger one wins once it passes 4. At a width of 1080, a 60 px sideways drag scales
            // to 60 / 1080 * 150 = 8.3, so HORIZONTAL.
            if(mPanRoationType == ROTATION.NONE) {
                float absDeltaX = (float) Math.abs( Math.abs(mPanBeginX - Math.abs(curEv.getRawX())) / getWidth() * PAN_ROTATION_RADIUS);
                float absDeltaY = (float) Math.abs( Math.abs(mPanBeginY - Math.abs(curEv.getRawY())) / getHeight() * PAN_ROTATION_RADIUS);
                if (absDeltaX > absDeltaY) {
                    if(PAN_MIN_ROTATION < absDeltaX) {
                        mPanRoationType = ROTATION.HORIZONTAL;
                        // Pans that start near the screen edge rotate faster
                        if(mPanBeginX - curEv.getRawX()  < 0) {
                            // Rightward drags from the left 10% add 6 * (0.1w - x) / 0.1w, e.g.
                            // width 1000 and start x 25 add 6 * 75 / 100 = 4.5, for a weight of
                            // 5.5; leftward drags from the right 10% use the distance to the right
                            // edge the same way.
                            if(getWidth() * 0.1f > mPanBeginX) {
                                mPanWeight += PAN_MAX_WEIGHT / ((getWidth() * 0.1f) / (getWidth() * 0.1f - mPanBeginX));
                            }
                        } else {
                            if(getWidth() * 0.9f < mPanBeginX) {
                                mPanWeight += PAN_MAX_WEIGHT / ((getWidth() * 0.1f) / (getWidth() * 0.1f - (getWidth() - mPanBeginX)));
                            }
                        }
                        LogUtil.d("M-Tracer", String.format("mPanWeight:%f", mPanWeight));
                    }
                } else {
                    if(PAN_MIN_ROTATION < absDeltaY) {
                        mPanRoationType = ROTATION.VERTICAL;
                    }
                }
            }

            // Rotates about the current rotation applied to (0,1,0), in degrees distX / width *
            // 150 * weight, negated so the scene follows the finger.
            if (mPanRoationType == ROTATION.HORIZONTAL) {
                float[] aAxisY = new float[]{0, 1, 0};
                aAxisY = GLKUtil.matrix4MultiplyVector3(mViewRot, aAxisY);
                float angleX = ((float) distX / (float) getWidth()) * PAN_ROTATION_RADIUS * mPanWeight * -1;
                float[] mRotMat = matrix4Identity();
                float[] aAfter = matrix4Identity();
                Matrix.rotateM(mRotMat, 0, matrix4Identity(), 0, angleX, (float)aAxisY[0], (float)aAxisY[1], (float)aAxisY[2]);

                Matrix.multiplyMM(aAfter, 0, mRotMat, 0, mViewRot, 0);
                mViewRot = aAfter;
            } else if(mPanRoationType == ROTATION.VERTICAL) {
                // Rotates about the fixed x axis, then keeps the step only if the up-angle stays
                // within 0 to 90 degrees, which clamps the tilt between level and straight down; a
                // rejected step is dropped.
                float[] v0 = new float[]{1, 0, 0};
                float angleY = ((float) distY / (float) getHeight()) * PAN_ROTATION_RADIUS * mPanWeight * -1;

                float[] mRotMat = matrix4Identity();
                float[] aAfter = matrix4Identity();
                Matrix.rotateM(mRotMat, 0, matrix4Identity(), 0, angleY, v0[0], v0[1], v0[2]);

                Matrix.multiplyMM(aAfter, 0, mRotMat, 0, mViewRot, 0);
                float[] v = new float[] {0, 1, 0};
                float[] v2 = GLKUtil.matrix4MultiplyVector3(aAfter, v);
                float angle = (float) Math.acos(GLKUtil.vector3DotProduct(v, v2));
                float sign = 1;
                if (v2[2] < 0) {
                    sign = -1;
                }
                angle *= sign;
                boolean isValidRangeXAxis = ((angle >= 0) && (angle <= Math.PI / 2));

                if (isValidRangeXAxis) {
                    mViewRot = aAfter;
                }
            }
        }
    }

    /**
     * Finds the tilt between up and rotated up, tilts the z axis by that much about x as a
     * reference, and measures the signed angle from it to the rotated z axis, with the sign taken
     * from that axis's x component. Within 45 degrees gives POINT1, 45 to 135 POINT2, -135 to -45
     * POINT4, and beyond 135 either way POINT3. For TARGET with a positive getSign(), z maps to
     * (1,0,0), so the angle is 90 degrees and the result is POINT2.
     */
    private  CommonParameter.SIDE_VIEW_POINT judgetSideViewPoint() {
        CommonParameter.SIDE_VIEW_POINT sideVP = CommonParameter.SIDE_VIEW_POINT.POINT1;
        float[] v0 = new float[]{0, 1, 0};
        float[] v1 = GLKUtil.matrix4MultiplyVector3(mViewRot, v0);
        float angleX = (float) Math.acos(GLKUtil.vector3DotProduct(v0, v1));
        float[] vFront = new float[]{0, 0, 1};
        float[] mRotation = matrix4Identity();
        Matrix.rotateM(mRotation, 0, matrix4Identity(), 0, (float) Math.toDegrees(angleX), 1f, 0f, 0f);
        float[] vfront_tmp = GLKUtil.matrix4MultiplyVector3(mRotation, vFront);
        vFront = GLKUtil.matrix4MultiplyVector3(mViewRot, vFront);

        float sign = -1f;
        if(0 <= vFront[0]) {
            sign = 1f;
        }
        float dot = GLKUtil.vector3DotProduct(vfront_tmp, vFront);
        // Clamping to [-1, 1] keeps acos defined when rounding pushes the dot product past 1.
        dot = Math.min(1, dot);
        float angleY = sign * (float) Math.acos(Math.max(-1, dot));
        if(Math.PI * 0.75 < angleY) {
            sideVP = CommonParameter.SIDE_VIEW_POINT.POINT3;
        } else if(Math.PI * 0.25 < angleY) {
            sideVP = CommonParameter.SIDE_VIEW_POINT.POINT2;
        } else if(-Math.PI * 0.25 < angleY) {
            sideVP = CommonParameter.SIDE_VIEW_POINT.POINT1;
        } else if(-Math.PI * 0.75 < angleY) {
            sideVP = CommonParameter.SIDE_VIEW_POINT.POINT4;
        } else {
            sideVP = CommonParameter.SIDE_VIEW_POINT.POINT3;
        }
        return sideVP;
    }

    /**
     * Divides the distance by ratio and clamps it to 70 to 200, e.g. 170 at ratio 2 gives 85 and
     * at ratio 0.5 gives 340, clamped to 200; the result is also saved for the active check point
     * so setCheckPoint restores it.
     */
    public void handlePinch(float ratio) {
        float z = mViewTrans[14];
        z = Math.abs(z) * (1.0f / ratio);
        if (z < ZOOM_MIN) {
            z = ZOOM_MIN;
        } else if (z > ZOOM_MAX) {
            z = ZOOM_MAX;
        }
        mViewTrans[14] = -z;
        if (mCurrentCheckPoint == CommonParameter.CHECK_POINT.HALFWAY_BACK) {
            mCPHalfwayBackZoom = -z;
        } else if (mCurrentCheckPoint == CommonParameter.CHECK_POINT.TOP) {
            mCPTopZoom = -z;
        }
    }

    /**
     * When comparing, both swings are drawn at their own drawIndex frame with depth testing forced
     * to pass, the focused swing last so it lies on top; GL_LESS is restored afterwards.
     */
    private void drawTrajectoryInMain() {
        if (isCompared()) {
            GLES20.glDepthFunc(GLES20.GL_ALWAYS);
            if (getFocus() == CommonParameter.FOCUS_SWING.SOURCE) {
                drawFullTrajectory(drawIndex(getTargetSwingDataInfo(), getTargetOffset()), false);
                drawFullTrajectory(drawIndex(getSwingDataInfo(), getSrcOffset()), true);
            } else {
                drawFullTrajectory(drawIndex(getSwingDataInfo(), getSrcOffset()), true);
                drawFullTrajectory(drawIndex(getTargetSwingDataInfo(), getTargetOffset()), false);
            }
            GLES20.glDepthFunc(GLES20.GL_LESS);
        } else {
            drawFullTrajectory(getSwingIndex(), true);
        }
    }

    /**
     * Draws backswing, downswing and follow-through in their own colours, each up to min(index,
     * phase end) and only once index is past the phase start; the +1 makes the end frame
     * inclusive. With address 10, top 40, impact 55, finish 90 and index 50, it draws 10 to 40,
     * then 40 to 50, and no follow-through.
     */
    private void drawFullTrajectory(final int _index, boolean _isSource) {
        GLShaderInfo shaderInfo = getColorShader();

        SwingAnalysisResultInfo swingDataInfo;
        StaticMesh headPath;
        StaticMesh gripPath;
        float[] dataPathColorBbackswing;
        float[] dataPathColorDownswing;
        float[] dataPathColorFollowThrough;

        if (_isSource) {
            swingDataInfo = getSwingDataInfo();
            headPath = getHeadPath();
            gripPath = getGripPath();
            dataPathColorBbackswing = DATA_PATH_COLOR_BACK;
            dataPathColorDownswing = DATA_PATH_COLOR_DOWN;
            dataPathColorFollowThrough = DATA_PATH_COLOR_FOLLOW_THROUGH;
        } else {
            swingDataInfo = getTargetSwingDataInfo();
            headPath = getTargetHeadPath();
            gripPath = getTargetGripPath();
            dataPathColorBbackswing = DATA_PATH_COLOR_BACK_TARGET;
            dataPathColorDownswing = DATA_PATH_COLOR_DOWN_TARGET;
            dataPathColorFollowThrough = DATA_PATH_COLOR_FOLLOW_THROUGH_TARGET;
        }

        int _address = swingDataInfo.getAddressIndex();
        int _top = swingDataInfo.getTopIndex();
        int _impact = swingDataInfo.getImpactIndex();
        int _finish = swingDataInfo.getFinishIndex();

        int _to = Math.min(_index, _top);
        if (_to > _address) {
            headPath.setColor(dataPathColorBbackswing);
            headPath.drawRange(shaderInfo, _address, _to + 1, 0);
            // Grip line width is set only in this branch, before the first grip draw.
            gripPath.setLineWidth(3f);
            gripPath.setColor(dataPathColorBbackswing);
            gripPath.drawRange(shaderInfo, _address, _to + 1, 0);
        }
        _to = Math.min(_index, _impact);
        if (_to > _top) {
            headPath.setColor(dataPathColorDownswing);
            headPath.drawRange(shaderInfo, _top, _to + 1, 0);
            gripPath.setColor(dataPathColorDownswing);
            gripPath.drawRange(shaderInfo, _top, _to + 1, 0);
        }
        _to = Math.min(_index, _finish);
        if (_to > _impact) {
            headPath.setColor(dataPathColorFollowThrough);
            headPath.drawRange(shaderInfo, _impact, _to + 1, 0);
            gripPath.setColor(dataPathColorFollowThrough);
            gripPath.drawRange(shaderInfo, _impact, _to + 1, 0);
        }
    }

    /**
     * Uses the focused swing's grip and head at address, builds a shaft plane spanned by the x
     * axis and the shaft direction, then a second plane tilted further about x by the arm length.
     */
    private void drawVzonePlanes() {
        if (mCurrentCheckPoint == CommonParameter.CHECK_POINT.VZONE) {
            SwingAnalysisResultInfo swingDataInfo = getSwingDataInfo();
            float clubLength = getClubLength();
            float[] vzoneShaftPlaneColor = VZONE_SHAFT_PLANE_COLOR.clone();
            float[] vzoneHoganPlaneColor = VZONE_HOGAN_PLANE_COLOR.clone();

            if (isCompared()  && getFocus() == CommonParameter.FOCUS_SWING.TARGET) {
                swingDataInfo = getTargetSwingDataInfo();
                clubLength = getTargetClubLength();
                vzoneShaftPlaneColor = VZONE_SHAFT_PLANE_TARGET_COLOR.clone();
                vzoneHoganPlaneColor = VZONE_HOGAN_PLANE_TARGET_COLOR.clone();
            }

            int frameIndex = swingDataInfo.getAddressIndex();

            float[] grip = getGripPosition(swingDataInfo, frameIndex);
            float[] head = getHeadPosition(swingDataInfo, frameIndex);

            float[] normal;
            float[] n = new float[]{1, 0, 0};
            float[] t;

            // Shaft direction at address, made perpendicular to the x axis
            t = GLKUtil.vector3Normalize(GLKUtil.vector3Subtract(grip, head));
            // x cross shaft, then normal cross x, removes any x component, leaving a unit
            // direction in the y-z plane.
            normal = GLKUtil.vector3Normalize(GLKUtil.vector3CrossProduct(n, t));
            t = GLKUtil.vector3Normalize(GLKUtil.vector3CrossProduct(normal, n));

            // Both planes are squares whose side equals this length.
            float length = getVzoneLength(clubLength);
            float width = length;

            GLShaderInfo colorShader = getColorShader();
            Integer uniformMVPMatrix = colorShader.getUniform(CommonParameter.UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);
            Integer uniformColor = colorShader.getUniform(CommonParameter.UNIFORM_INDEX.UNIFORM_COLOR);

            GLES20.glUseProgram(colorShader.getProgram());

            float[] mvMatrix = matrix4Identity();
            float[] mvpMatrix = matrix4Identity();
            float[] modelMatrix = matrix4Identity();
            modelMatrix = multiplyCenterOffset(modelMatrix, getClubType());
            Matrix.multiplyMM(mvMatrix, 0, mViewMatrix, 0, modelMatrix, 0);
            Matrix.multiplyMM(mvpMatrix, 0, mProjectionMatrix, 0, mvMatrix, 0);

            GLES20.glUniformMatrix4fv(uniformMVPMatrix.intValue(), 1, false, FloatBuffer.wrap(mvpMatrix));
            // Culling is off so the planes show from both sides; it is turned back on after
            // drawing.
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            // Shaft plane
            GLES20.glUniform4fv(uniformColor.intValue(), 1, FloatBuffer.wrap(vzoneShaftPlaneColor));
            // Corners sit at minus and plus half the width along x and the same points moved by
            // length along t.
            drawQuad(GLKUtil.vector3MultiplyScalar(n, -width/2),
                    GLKUtil.vector3MultiplyScalar(n, width / 2),
                    GLKUtil.vector3Add(GLKUtil.vector3MultiplyScalar(n, width / 2), GLKUtil.vector3MultiplyScalar(t, length)),
                    GLKUtil.vector3Add(GLKUtil.vector3MultiplyScalar(n, -width / 2), GLKUtil.vector3MultiplyScalar(t, length)));
            // Angle between the shaft direction and -z.
            float shaft_angle = (float) Math.acos(GLKUtil.vector3DotProduct(new float[]{0, 0, -1}, t));

            // Hogan plane: tilted by the arm length above the shaft plane
            float clubLengthMeter = UnitConverterUtil.convertInchToMeter(clubLength);
            // atan((L sin a + arm) / (L cos a)); e.g. a 45 in club (1.143 m) at 60 degrees with a
            // 0.672 m arm gives atan(1.662 / 0.572), about 71 degrees, so the plane turns about 11
            // degrees further.
            float hogan = clubLengthMeter * (float) Math.sin(shaft_angle);
            hogan += getArmLength();
            hogan /= clubLengthMeter * (float) Math.cos(shaft_angle);
            hogan = (float) Math.atan(hogan);

            float[] retate = matrix4Identity();
            // Rotates the shaft direction by the difference, so the second plane shares the x edge
            // but rises to the computed angle.
            Matrix.setRotateM(retate, 0, (float)Math.toDegrees(hogan - shaft_angle), 1f, 0f, 0f);
            t = GLKUtil.vector3Normalize(GLKUtil.matrix4MultiplyVector3(retate, t));

            GLES20.glUniform4fv(uniformColor.intValue(), 1, FloatBuffer.wrap(vzoneHoganPlaneColor));
            drawQuad(GLKUtil.vector3MultiplyScalar(n, -width/2),
                    GLKUtil.vector3MultiplyScalar(n, width / 2),
                    GLKUtil.vector3Add(GLKUtil.vector3MultiplyScalar(n, width / 2), GLKUtil.vector3MultiplyScalar(t, length)),
                    GLKUtil.vector3Add(GLKUtil.vector3MultiplyScalar(n, -width / 2), GLKUtil.vector3MultiplyScalar(t, length)));

            GLES20.glEnable(GLES20.GL_CULL_FACE);
        }
    }

    /**
     * (club length in metres plus arm length) times 60, e.g. (1.143 + 0.672) * 60 = 108.9; a
     * result of zero or less falls back to 80.
     */
    private float getVzoneLength(float clubLength){
        float ret = UnitConverterUtil.convertInchToMeter(clubLength);
        ret += getArmLength();
        ret *= 2.0f * 30f;

        if (ret <= 0) {
            ret = 80f;
        }
        return ret;
    }

    /**
     * Uses the target player when the compared target swing has focus, otherwise the source
     * player.
     */
    private float getArmLength() {
        PlayerInfo player = mSrcPlayer;
        float armLengthCoefficient = VZONE_ARM_FEMALE_COEFFICIENT; /* 女性 */
        float armLengthCorrection = VZONE_ARM_FEMALE_CORRECTION; /* 女性 */
        if (isCompared()  && getFocus() == CommonParameter.FOCUS_SWING.TARGET) {
            player = mTargetPlayer;
        }

        if (1 == player.getSex()) { /* 男性 */
            armLengthCoefficient = VZONE_ARM_MALE_COEFFICIENT;
            armLengthCorrection = VZONE_ARM_MALE_CORRECTION;
        }

        return (armLengthCoefficient * (player.getHeight() / 100) - armLengthCorrection);
    }

    /**
     * Order v2, v3, v1, v4 makes the triangle strip form triangles (v2,v3,v1) and (v3,v1,v4),
     * covering the quad; unbinding the array buffer makes the vertex pointer read from client
     * memory.
     */
    private void drawQuad(float[] v1, float[] v2, float[] v3, float[] v4) {
        float[] vertex_array = new float[] {
                v2[0], v2[1], v2[2],
                v3[0], v3[1], v3[2],
                v1[0], v1[1], v1[2],
                v4[0], v4[1], v4[2]};
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLShaderInfo shaderInfo = getColorShader();
        int attrixVertex = shaderInfo.getAttribute(CommonParameter.ATTRIBUTE_INDEX.ATTRIB_VERTEX);
        GLES20.glVertexAttribPointer(attrixVertex, 3, GLES20.GL_FLOAT, false, 0, nativeOrderFloatBuffer(vertex_array));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertex_array.length / 3);
    }

    /**
     * When comparing, both clubs are drawn at their drawIndex frames with depth testing forced to
     * pass, the focused club last; otherwise the club is drawn at the current swing index.
     */
    private void drawClubInMain() {
        int _index = getSwingIndex();
        if (isCompared()) {
            GLES20.glDepthFunc(GLES20.GL_ALWAYS);
            SwingAnalysisResultInfo swingDataInfo = getSwingDataInfo();
            SwingAnalysisResultInfo targetSwingDataInfo = getTargetSwingDataInfo();
            int viewOffset = drawIndex(swingDataInfo, getSrcOffset());
            int targetOffset = drawIndex(targetSwingDataInfo, getTargetOffset());
            if (getFocus() == CommonParameter.FOCUS_SWING.SOURCE) {
                drawClub(getTargetClub(), targetSwingDataInfo, mViewMatrix, mProjectionMatrix, targetOffset);
                drawClub(getClub(), swingDataInfo, mViewMatrix, mProjectionMatrix, viewOffset);
            } else {
                drawClub(getClub(), swingDataInfo, mViewMatrix, mProjectionMatrix, viewOffset);
                drawClub(getTargetClub(), targetSwingDataInfo, mViewMatrix, mProjectionMatrix, targetOffset);
            }
            GLES20.glDepthFunc(GLES20.GL_LESS);
        } else {
            drawClub(getClub(), getSwingDataInfo(), mViewMatrix, mProjectionMatrix, _index);
        }
    }

    /**
     * When comparing, uses the later of the two offset-shifted finishes, e.g. source offset 0 with
     * finish 90 gives 89 and target offset 5 with finish 88 gives 92, so 92.
     */
    @Override
    public int drawFinishIndex() {
        int drawFinish;
        if (isCompared()) {
            drawFinish = Math.max(getTargetOffset() + getTargetSwingDataInfo().getFinishIndex() - 1, getSrcOffset() + getSwingDataInfo().getFinishIndex() - 1);
        } else {
            drawFinish = getSwingDataInfo().getFinishIndex() - 1;
        }
        return drawFinish;
    }

    /**
     * Playback for this view spans address to finish.
     */
    @Override
    public int firstFrameIndex(SwingAnalysisResultInfo swingDataInfo) {
        return swingDataInfo.getAddressIndex();
    }

    @Override
    public int lastFrameIndex(SwingAnalysisResultInfo swingDataInfo) {
        return swingDataInfo.getFinishIndex();
    }

    /**
     * Stores the callback both in the base class and locally, for view-point reports.
     */
    public void setINotifyAnalysisMainProcessState(INotifyAnalysisMainProcessState iNotify) {
        setINotifyProcessState(iNotify);
        mNotifyInterface = iNotify;
    }

    /**
     * Source player data used by getArmLength; the target setters fill the compared swing's
     * player.
     */
    public void setHeight(final float value){
        mSrcPlayer.setHeight(value);
    }

    public void setSex(final int value){
        mSrcPlayer.setSex(value);
    }

    public void setTargetHeight(final float value){
        mTargetPlayer.setHeight(value);
    }

    public void setTargetSex(final int value){
        mTargetPlayer.setSex(value);
    }

}
