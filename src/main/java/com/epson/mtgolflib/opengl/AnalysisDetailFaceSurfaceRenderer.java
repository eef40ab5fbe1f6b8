/*
 * Renders the club head path around impact and the club at each frame, using one of two fixed
 * cameras. When playback reaches the last frame it also draws angle indicators that compare the
 * swing with the axes. updateDrawInfoIndex picks a playback window of absolute frames, mStartIndex
 * to mEndIndex, where the head stays within PLAYBACK_DISTANCE of x = 0. The frame counter from the
 * base class is relative to mStartIndex, so drawFinishIndex returns the window length. Each frame,
 * onDrawFrame rebuilds the view and projection matrices and stores them in fields that
 * drawArrowCurves and drawClub then read. Every data lookup goes through the getActive* helpers,
 * which switch to the target swing when comparing with focus on TARGET.
 */
package com.epson.mtgolflib.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.epson.mtgolflib.commons.CommonParameter.ATTRIBUTE_INDEX;
import com.epson.mtgolflib.commons.CommonParameter.FOCUS_SWING;
import com.epson.mtgolflib.commons.CommonParameter.UNIFORM_INDEX;
import com.epson.mtgolflib.commons.CommonParameter.VIEW_POINT_FACE;
import com.epson.mtgolflib.commons.util.GLKUtil;
import com.epson.mtgolflib.dto.GLShaderInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AnalysisDetailFaceSurfaceRenderer extends MTGolfBaseSurfaceRenderer {

    //--------------------------------------------------------------------------------------------------
    // member variable
    //--------------------------------------------------------------------------------------------------
    // Viewpoint (TOP/USER_SIDE)
    private VIEW_POINT_FACE mViewPoint;

    // View matrix
    private float[] mViewMatrix;

    // Projection matrix
    private float[] mProjectionMatrix;

    // Working index
    private int mStartIndex;
    /**
     * Absolute frame indexes bounding the playback window; both are set only by
     * updateDrawInfoIndex and equal the impact index when the head never leaves the band.
     */
    private int mEndIndex;

    //--------------------------------------------------------------------------------------------------
    // Constant
    //--------------------------------------------------------------------------------------------------
    // Target mark spacing
    private static final float TARGET_MARK_SPACE_FACE = 1.0f;

    // Line Width
    private static final float CURVE_LINE_WIDTH = 10;

    // Head position threshold of the playback range
    private static final float PLAYBACK_DISTANCE = 0.3f;

    // Indicator sizes
    private static final float INDICATOR_ANGLE_LENGTH_X = 10;
    /**
     * Indicator extents in scene units: the angle wedges reach x = 10 or z = 5, and the white axis
     * lines run from -20 to 20 on X and -10 to 10 on Z.
     */
    private static final float INDICATOR_ANGLE_LENGTH_Z = 5;
    private static final float INDICATOR_ANGLE_THICKNESS = 1.5f;
    private static final float INDICATOR_LINE_LENGTH_X = 20;
    private static final float INDICATOR_LINE_LENGTH_Z = 10;

    // Target mark
    private static final float TARGET_MARK_LENGTH_FACE = 8.0f;
    /**
     * Top camera sits 10 units above the origin looking straight down, with +Z as screen up.
     */
    private static final float[] EYE_TOP = {0, 10, 0};
    private static final float[] EYE_CENTER_TOP = {0, 0, 0};
    private static final float[] EYE_UP_TOP = {0, 0, 1};

    /**
     * User-side camera sits at (0, 4, -10) looking toward (0, 2, 1), with +Y as screen up.
     */
    private static final float[] EYE_USER_SIDE = {0, 4, -10};
    private static final float[] EYE_CENTER_USER_SIDE = {0, 2, 1};
    private static final float[] EYE_UP_USER_SIDE = {0, 1, 0};

    // Color
    private static final float[] CURVE_BACKGROUND_COLOR = {1.0f, 1.0f, 1.0f, 1.0f};       // Line color
    private static final float[] INDICATOR_LINE_COLOR = {1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * The swing's own indicators are opaque blue, and the target swing's are orange at 0.75 alpha.
     */
    private static final float[] INDICATOR_ANGLE_COLOR = {0.0627451f, 0.52156866f, 1.0f, 1.0f};  // Indicator color(swing data)
    private static final float[] INDICATOR_ANGLE_COLOR_TARGE = {1.0f, 0.25490198f, 0.0f, 0.75f}; // Indicator color(target swing data)

    //--------------------------------------------------------------------------------------------------
    // override method
    //--------------------------------------------------------------------------------------------------

    public AnalysisDetailFaceSurfaceRenderer(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // The playback window is computed after base setup, because it reads the active swing's
        // address, impact and finish indexes and its head positions.
        super.onSurfaceCreated(gl10, eglConfig);

        // Get the working index of the arrow line and display golf club
        updateDrawInfoIndex();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        super.onSurfaceChanged(gl, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        int colorSlot;

        // The view matrix is rebuilt every frame, so a setViewPoint call takes effect on the next
        // draw.
        mViewMatrix = viewMatrix();

        // Calculate perspective matrix
        mProjectionMatrix = matrix4Identity();
        float aspectRatio = getWidth() / getHeight();
        // Perspective with a 65 degree vertical field of view, near plane 0.1 and far plane 400;
        // no model matrix is used, so the MVP is projection × view.
        Matrix.perspectiveM(mProjectionMatrix, 0, 65.0f, aspectRatio, 0.1f, 400.0f);

        // Draw target mark
        float[] modelViewProjectionMatrix = matrix4Identity();
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
        GLES20.glDepthMask(false);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // The target mark is drawn with depth testing and depth writes off, so it stays behind
        // everything drawn after it and hides nothing.
        drawTargetMark(getColorShader(), modelViewProjectionMatrix, 5, TARGET_MARK_LENGTH_FACE, TARGET_MARK_SPACE_FACE);

        // Set up color shader program
        GLES20.glUseProgram(getColorShader().getProgram());
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(true);

        // Setting ModelViewProjectionMatrix
        colorSlot = getColorShader().getUniform(UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);
        // The same MVP is loaded into the color shader for the head path, the arrowhead and later
        // the indicators.
        GLES20.glUniformMatrix4fv(colorSlot, 1, false, FloatBuffer.wrap(modelViewProjectionMatrix));

        // Draw head path
        drawArrowCurves(modelViewProjectionMatrix);

        // Clear depth buffer bits to draw Golf club (and clear depth buffer values)
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);

        // Draw golf club
        drawClub();

        // If moving image reaches last index
        if (getSwingIndex() == drawFinishIndex()) {
            // Setting indicator color program
            GLES20.glUseProgram(getColorShader().getProgram());

            // Clear depth buffer
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);

            // Set line thickness
            GLES20.glLineWidth(INDICATOR_ANGLE_THICKNESS);

            // Disable culling in order to draw opposite side of indicator (line)
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            // Setting ModelViewProjectionMatrix
            colorSlot = getColorShader().getUniform(UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);
            // The depth clear before this makes the indicators draw on top of the club.
            GLES20.glUniformMatrix4fv(colorSlot, 1, false, FloatBuffer.wrap(modelViewProjectionMatrix));

            // Render as per viewpoint
            if (mViewPoint == VIEW_POINT_FACE.TOP) {
                // Any viewpoint other than TOP, including null, gets the user-side indicators.
                drawIndicatorTop(modelViewProjectionMatrix);
            } else {
                drawIndicatorUserSide(modelViewProjectionMatrix);
            }

            // Return culling
            GLES20.glEnable(GLES20.GL_CULL_FACE);
        }
    }

    private void drawArrowCurves(float[] matrix) {
        int colorSlot;
        int startIndex;
        int endIndex;

        // The path always starts at the top of the backswing, but its end follows playback: the
        // relative swing index plus mStartIndex gives the absolute frame.
        startIndex = getActiveSwingDataInfo().getTopIndex();
        endIndex = getSwingIndex() + mStartIndex;

        // Cancel culling settings
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        // Draw path arrow
        colorSlot = getColorShader().getUniform(UNIFORM_INDEX.UNIFORM_COLOR);
        // The arrowhead and the path share the white curve color.
        GLES20.glUniform4fv(colorSlot, 1, FloatBuffer.wrap(CURVE_BACKGROUND_COLOR));

        // If the end index is reached, draw an arrow
        if (endIndex == mEndIndex) {
            // The arrowhead is only drawn at the last frame of the window; its direction comes
            // from the last two frames before endIndex, so the window must end at least two frames
            // after index 0.
            float[] position2 = getHeadPosition(getActiveSwingDataInfo(), endIndex - 1);
            float[] position3 = getHeadPosition(getActiveSwingDataInfo(), endIndex - 2);

            // Scale positions
            for (int i = 0; i < position2.length; i++) {
                // Head positions are scaled by 30 before the arrowhead is built from them.
                position2[i] *= 30f;
                position3[i] *= 30f;
            }

            // Normalize arrow direction
            float[] a = GLKUtil.vector3Subtract(position2, position3);
            a = GLKUtil.vector3Normalize(a);

            float[] viewVector = new float[3];
            // Elements 8 to 10 are the third column of the column-major view matrix. Crossing the
            // path direction with it gives b, a side vector used to open the arrowhead.
            System.arraycopy(mViewMatrix, 8, viewVector, 0, 3);
            float[] b = GLKUtil.vector3Normalize(GLKUtil.vector3CrossProduct(a, viewVector));
            float[] v1 = GLKUtil.vector3Add(position2, GLKUtil.vector3MultiplyScalar(a, 3.0f));
            float[] v2 = GLKUtil.vector3Add(position2, GLKUtil.vector3MultiplyScalar(b, 0.8f));
            // The tip is 3 units ahead of the last point along the path direction, and the base
            // corners sit 0.8 units either side of it, so the base is 1.6 wide.
            float[] v3 = GLKUtil.vector3Add(position2, GLKUtil.vector3MultiplyScalar(b, -0.8f));

            // Draw arrow
            drawTriangle(v1, v2, v3);
        }

        // Get head route
        StaticMesh line = getActiveHeadPath();

        // Draw head path
        line.setLineWidth(CURVE_LINE_WIDTH);
        line.setColor(CURVE_BACKGROUND_COLOR);
        // The upper bound is endIndex + 1, so the mesh is drawn from the top frame through the
        // current frame.
        line.drawRange(getColorShader(), startIndex, endIndex + 1);

        // Setting culling
        GLES20.glEnable(GLES20.GL_CULL_FACE);
    }

    private void drawClub() {
        int swingIndex;
        int index;

        swingIndex = getSwingIndex();

        if (swingIndex < drawFinishIndex()) {
            index = swingIndex + mStartIndex;
            // During playback the club follows the current absolute frame, from mStartIndex up to
            // one frame before mEndIndex.
            drawClub(getActiveClub(), getActiveSwingDataInfo(), mViewMatrix, mProjectionMatrix, index);
        } else {
            // From the last frame on, the club returns to the impact pose, so the indicators are
            // shown against the club at impact.
            index = getActiveSwingDataInfo().getImpactIndex();
            drawClub(getActiveClub(), getActiveSwingDataInfo(), mViewMatrix, mProjectionMatrix, index);
        }
    }
    
    private void drawIndicatorTop(float[] matrix) {
        GLShaderInfo shaderTemp;
        int colorSlot;
        double radian;
        float[] v0, v1;

        // Referenced Shader
        shaderTemp = getColorShader();

        // Set color vector
        colorSlot = shaderTemp.getUniform(UNIFORM_INDEX.UNIFORM_COLOR);
        GLES20.glUniform4fv(colorSlot, 1, FloatBuffer.wrap(INDICATOR_LINE_COLOR));

        // Top area
        // Draw X shaft
        v0 = new float[]{INDICATOR_LINE_LENGTH_X, 0, 0};
        v1 = new float[]{-INDICATOR_LINE_LENGTH_X, 0, 0};
        drawLine(v0, v1);

        // Draw Z axis
        v0 = new float[]{0, 0, INDICATOR_LINE_LENGTH_Z};
        v1 = new float[]{0, 0, -INDICATOR_LINE_LENGTH_Z};
        drawLine(v0, v1);

        // Draw an angle in left direction (swing direction)
        radian = Math.toRadians(getActiveSwingDataInfo().getImpactClubPath());
        if (radian != 0) {
            float[] vv0 = new float[3];

            // The club path angle rotates the X axis toward Z in the ground plane. The sign from
            // getSign mirrors the X component, and an angle of exactly 0 draws no wedge.
            vv0[0] = (float) getSign() * (float) Math.cos(radian);
            vv0[1] = 0;
            vv0[2] = (float) Math.sin(radian);
            vv0 = GLKUtil.vector3Normalize(vv0);

            // Draw swing angle line segment
            v0 = GLKUtil.vector3MultiplyScalar(vv0, +INDICATOR_LINE_LENGTH_X);
            v1 = GLKUtil.vector3MultiplyScalar(vv0, -INDICATOR_LINE_LENGTH_X);
            drawLine(v0, v1);

            // Scale so that the X component reaches the angle length
            float multiplier = getSign() * INDICATOR_ANGLE_LENGTH_X / vv0[0];

            // Draw swing angle
            v1 = GLKUtil.vector3MultiplyScalar(vv0, multiplier);

            float[] v2 = new float[]{0, 0, 0};

            // Set color vector
            colorSlot = shaderTemp.getUniform(UNIFORM_INDEX.UNIFORM_COLOR);
            GLES20.glUniform4fv(colorSlot, 1, FloatBuffer.wrap(getActiveIndicatorColor()));
            float[] vv2 = new float[]{v1[0], 0, 0};
            // A filled wedge between the origin, the path line at v1 and the X axis at (v1.x, 0,
            // 0).
            drawTriangle(v1, v2, vv2);
        }

        // Draw another angle (impact face angle/face angle)
        radian = Math.toRadians(getActiveSwingDataInfo().getImpactFaceAngle());
        if (radian != 0) {
            float[] vv0 = new float[3];

            // The face angle rotates the Z axis toward X, with the X component mirrored by
            // -getSign().
            vv0[0] = -1 * getSign() * (float) Math.sin(radian);
            vv0[1] = 0;
            vv0[2] = (float) Math.cos(radian);
            vv0 = GLKUtil.vector3Normalize(vv0);

            // Set color vector
            colorSlot = shaderTemp.getUniform(UNIFORM_INDEX.UNIFORM_COLOR);
            GLES20.glUniform4fv(colorSlot, 1, FloatBuffer.wrap(INDICATOR_LINE_COLOR));
            v0 = GLKUtil.vector3MultiplyScalar(vv0, INDICATOR_LINE_LENGTH_Z);
            v1 = GLKUtil.vector3MultiplyScalar(vv0, -INDICATOR_LINE_LENGTH_Z);
            // Draw swing angle line segment
            drawLine(v0, v1);

            // Scale so that the Z component reaches the angle length
            float multiplier = INDICATOR_ANGLE_LENGTH_Z / vv0[2];

            // Draw swing angle
            v1 = GLKUtil.vector3MultiplyScalar(vv0, multiplier);
            float[] v2 = new float[]{0, 0, 0};

            // Set color vector
            colorSlot = shaderTemp.getUniform(UNIFORM_INDEX.UNIFORM_COLOR);
            GLES20.glUniform4fv(colorSlot, 1, FloatBuffer.wrap(getActiveIndicatorColor()));
            float[] vv2 = new float[]{0, v1[1], v1[2]};
            // The third corner is (0, v1.y, v1.z), which lies on the Z axis, so the wedge spans
            // from the Z axis to the face line.
            drawTriangle(v1, v2, vv2);
        }
    }
    
    private void drawIndicatorUserSide(float[] matrix) {
        GLShaderInfo shaderTemp;
        int colorSlot;
        double radian;
        float[] v0, v1;

        // Referenced Shader
        shaderTemp = getColorShader();

        // Set color vector
        colorSlot = shaderTemp.getUniform(UNIFORM_INDEX.UNIFORM_COLOR);
        GLES20.glUniform4fv(colorSlot, 1, FloatBuffer.wrap(INDICATOR_LINE_COLOR));

        // User side area
        // Draw X shaft
        v0 = new float[]{INDICATOR_LINE_LENGTH_X, 0, 0};
        v1 = new float[]{-INDICATOR_LINE_LENGTH_X, 0, 0};
        drawLine(v0, v1);

        // Draw an angle in left direction (swing direction)
        radian = Math.toRadians(getActiveSwingDataInfo().getImpactAttackAngle());
        if (radian != 0) {
            float[] vv0 = new float[3];
            // The attack angle tilts the X axis toward Y in the vertical plane that the user-side
            // camera faces; the same x = ±10 scaling as the top path wedge follows.
            vv0[0] = (float) getSign() * (float) Math.cos(radian);
            vv0[1] = (float) Math.sin(radian);
            vv0[2] = 0;
            // Line direction vector
            vv0 = GLKUtil.vector3Normalize(vv0);

            v0 = GLKUtil.vector3MultiplyScalar(vv0, +INDICATOR_LINE_LENGTH_X);
            v1 = GLKUtil.vector3MultiplyScalar(vv0, -INDICATOR_LINE_LENGTH_X);
            // Draw swing angle line segment
            drawLine(v0, v1);

            // Scale so that the X component reaches the angle length
            float multiplier = getSign() * INDICATOR_ANGLE_LENGTH_X / vv0[0];
            // Draw swing angle
            v1 = GLKUtil.vector3MultiplyScalar(vv0, multiplier);
            float[] v2 = new float[]{0, 0, 0};

            // Set color vector
            colorSlot = shaderTemp.getUniform(UNIFORM_INDEX.UNIFORM_COLOR);
            GLES20.glUniform4fv(colorSlot, 1, FloatBuffer.wrap(getActiveIndicatorColor()));
            float[] vv2 = new float[]{v1[0], 0, 0};
            // A filled wedge between the attack line and the X axis, using the active indicator
            // color.
            drawTriangle(v1, v2, vv2);
        }
    }

    private void drawLine(float[] v0, float[] v1) {
        int attribSlot;
        int dimension;

        // prepare vertices' buffer
        float[] vertices = {
                v0[0], v0[1], v0[2],
                v1[0], v1[1], v1[2]
        };

        // Setting variables
        GLShaderInfo shaderTemp = getColorShader();
        attribSlot = shaderTemp.getAttribute(ATTRIBUTE_INDEX.ATTRIB_VERTEX);
        // Array buffer 0 is unbound so that glVertexAttribPointer reads the client-side
        // native-order buffer instead of a bound VBO.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glVertexAttribPointer(attribSlot, 3, GLES20.GL_FLOAT, false, 0, nativeOrderFloatBuffer(vertices));

        // Draw line
        dimension = vertices.length / 3;
        // Six floats at three per vertex give two vertices, which is one GL_LINES segment.
        GLES20.glDrawArrays(GL10.GL_LINES, 0, dimension);
    }

    private float[] viewMatrix() {
        float[] matrix4 = matrix4Identity();
        float[] viewEye = EYE_TOP;
        float[] viewCenter = EYE_CENTER_TOP;
        float[] viewUp = EYE_UP_TOP;

        // User side screen
        if (mViewPoint == VIEW_POINT_FACE.USER_SIDE) {
            viewEye = EYE_USER_SIDE;
            viewCenter = EYE_CENTER_USER_SIDE;
            viewUp = EYE_UP_USER_SIDE;
        }
        Matrix.setLookAtM(matrix4, 0, viewEye[0], viewEye[1], viewEye[2], viewCenter[0], viewCenter[1], viewCenter[2], viewUp[0], viewUp[1], viewUp[2]);
        return matrix4;
    }

    //--------------------------------------------------------------------------------------------------
    // public method
    //--------------------------------------------------------------------------------------------------
    public void setViewPoint(VIEW_POINT_FACE viewPoint) {
        mViewPoint = viewPoint;
    }

    public VIEW_POINT_FACE getViewPoint() {
        return mViewPoint;
    }

    @Override
    public int drawFinishIndex() {
        // Number of relative frames in the window. For example, mStartIndex 96 and mEndIndex 104
        // give 8, and playback at index 8 is treated as finished.
        return mEndIndex - mStartIndex;
    }

    @Override
    public int firstFrameIndex(SwingAnalysisResultInfo resultInfo) {
        // Returns 0 whatever resultInfo is given.
        return 0;
    }

    @Override
    public int lastFrameIndex(SwingAnalysisResultInfo resultInfo) {
        // Returns 0 whatever resultInfo is given.
        return 0;
    }

    @Override
    public void setFocus(FOCUS_SWING type) {
        // Changing focus can switch the active swing to the target, so the playback window is
        // recomputed from that swing's indexes.
        super.setFocus(type);

        // Get the working index of the arrow line and display golf club
        updateDrawInfoIndex();
    }

    //--------------------------------------------------------------------------------------------------
    // private method
    //--------------------------------------------------------------------------------------------------
    private void updateDrawInfoIndex() {
        int addressIndex = getActiveSwingDataInfo().getAddressIndex();
        int impactIndex = getActiveSwingDataInfo().getImpactIndex();
        int finishIndex = getActiveSwingDataInfo().getFinishIndex();

        // Walk back from impact toward address. The first frame whose signed head x is below -0.3
        // ends the search, and the window starts one frame after it. For example, impact 100 with
        // frame 95 at x = -0.35 and sign 1 gives mStartIndex 96; if no frame passes -0.3, the
        // start stays at impact.
        mStartIndex = impactIndex;
        for (int i = impactIndex - 1; i >= addressIndex; i--) {
            float[] position = getHeadPosition(getActiveSwingDataInfo(), i);
            if (getSign() * position[0] < -PLAYBACK_DISTANCE) {
                mStartIndex = i + 1;
                break;
            }
        }
        // Walk forward from impact toward finish. The first frame whose signed head x exceeds 0.3
        // sets the end one frame before it; if no frame passes 0.3, the end stays at impact and
        // the window is empty.
        mEndIndex = impactIndex;
        for (int i = impactIndex + 1; i <= finishIndex; i++) {
            float[] position = getHeadPosition(getActiveSwingDataInfo(), i);
            if (getSign() * position[0] > PLAYBACK_DISTANCE) {
                mEndIndex = i - 1;
                break;
            }
        }
    }

    private MTGolfBaseSurfaceRenderer.ClubMesh getActiveClub() {
        MTGolfBaseSurfaceRenderer.ClubMesh ret = getClub();
        // The target club is used only when comparison is on and focus is TARGET; otherwise the
        // swing's own club is used.
        if (isCompared() &&
                getFocus() == FOCUS_SWING.TARGET) {
            ret = getTargetClub();
        }
        return ret;
    }

    private SwingAnalysisResultInfo getActiveSwingDataInfo() {
        SwingAnalysisResultInfo ret = getSwingDataInfo();
        if (isCompared() &&
                getFocus() == FOCUS_SWING.TARGET) {
            ret = getTargetSwingDataInfo();
        }
        return ret;
    }

    private StaticMesh getActiveHeadPath() {
        StaticMesh ret = getHeadPath();
        if (isCompared() &&
                getFocus() == FOCUS_SWING.TARGET) {
            ret = getTargetHeadPath();
        }
        return ret;
    }

    private float[] getActiveIndicatorColor() {
        // Returns a clone, so changing the result does not alter the shared color constants.
        float[] ret = INDICATOR_ANGLE_COLOR.clone();
        if (isCompared() &&
                getFocus() == FOCUS_SWING.TARGET) {
            ret = INDICATOR_ANGLE_COLOR_TARGE.clone();
        }
        return ret;
    }
}
