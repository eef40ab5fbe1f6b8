/*
 * Renders a swing's speed detail scene with OpenGL ES 2.0: the floor and target mark, the head and
 * grip paths from top to impact, the ball and club, a point at the grip's fastest frame, and a
 * two-layer triangle at the head's fastest frame. initViewPoint fixes the camera once. Each
 * onDrawFrame rebuilds the projection and view matrices that the later draw helpers read. When
 * comparing, each element is drawn for both the source and target swings with depth testing off,
 * and the unfocused swing goes first so the focused one ends up on top. The frame-index overrides
 * limit playback to the top-to-impact span.
 */
package com.epson.mtgolflib.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.GLKUtil;
import com.epson.mtgolflib.dto.GLShaderInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AnalysisDetailSpeedSurfaceRenderer extends MTGolfBaseSurfaceRenderer {
    /**
     * Rebuilt at the start of every onDrawFrame. drawClubSub, drawDataPoint and
     * drawHeadMaxSpeedPoints read them later in the same frame, so those helpers must not run
     * before onDrawFrame has assigned them.
     */
    private float[] mProjectionMatrix;
    private float[] mViewMatrix;

    // ボールビューの回転行列
    private float[] mViewRot;
    // ボールビューの移動行列
    private float[] mViewTrans;

    // カメラのX軸回転角度
    private final static float FRONTVIEW_XROTATION_SPEED = -12.0f;
    // カメラのズーム距離
    private final static float VIEW_SPEED_ZOOM = 76.0f;

    // スピード系データが表示されている時の上向き三角マーカーの拡大率(表)
    private static final float TRIANGLE_MARKER_FRONT_SCALE = 1.0f;
    // スピード系データが表示されている時の上向き三角マーカーの拡大率(裏)
    private static final float TRIANGLE_MARKER_BACK_SCALE = 1.5f;

    // スピード系データが表示、非表示されている時のクラブの表示色（比較表示・表）
    private static final float[] CLUB_COLOR_SPEED = new float[]{0.0627451f, 0.52156866f, 1.000000f, 1.0f};
    // スピード系データが表示、非表示されている時のクラブの表示色（比較表示・裏）
    private static final float[] CLUB_COLOR_SPEED_TARGET = new float[]{1.0f, 0.25490198f, 0.0f, 0.75f};

    // スピード系データが表示、非表示されている時のグリップの通過範囲表示色（比較表示・表）
    private static final float[] DATA_PATH_COLOR_GRIP_SPEED = new float[]{0.0627451f, 0.52156866f, 1.000000f, 1.0f};;
    // スピード系データが表示、非表示されている時のグリップの通過範囲表示色（比較表示・裏）
    private static final float[] DATA_PATH_COLOR_GRIP_SPEED_TARGET = new float[]{1.0f, 0.25490198f, 0.0f, 0.75f};

    // 最大ヘッドスピード位置の三角マーカーの色（表）
    private static final float[] HEADMAXSPEED_COLOR_FRONT = new float[]{0.0627451f, 0.52156866f, 1.000000f, 1.0f};
    // 最大ヘッドスピード位置の三角マーカーの色（裏）
    private static final float[] HEADMAXSPEED_COLOR_BACK = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    // 比較対象の最大ヘッドスピード位置の三角マーカーの色（表）
    private static final float[] HEADMAXSPEED_COLOR_FRONT_TARGET = new float[]{1.0f, 0.25490198f, 0.0f, 0.75f};
    // 比較対象の最大ヘッドスピード位置の三角マーカーの色（裏）
    private static final float[] HEADMAXSPEED_COLOR_BACK_TARGET = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    
    /**
     * Past swings get a smaller point at half alpha. The current swing gets the larger opaque
     * point below, which is drawn over them.
     */
    private static final float PREVIOUS_DRAW_POINT_SIZE = 12.0f;
    private static final float PREVIOUS_DRAW_POINT_COLOR[] = { 1.0f,
            0.25490198f, 0.0f, 0.5f
    };
    private static final float CURRENT_DRAW_POINT_SIZE = 16.0F;
    private static final float CURRENT_DRAW_POINT_COLOR[] = { 0.0627451f,
            0.52156866f, 1.000000f, 1.0f };

    // スピード系データが比較表示での基準スイングのポイントサイズ
    private static final float DRAW_POINT_SIZE_SRC = 16.0F;
    // スピード系データが比較表示での基準スイングのポイントの色
    private static final float[] DRAW_POINT_COLOR_SRC = new float[]{0.0627451f, 0.52156866f, 1.000000f, 1.00f};

    // スピード系データが比較表示での比較対象スイングのポイントサイズ
    private static final float DRAW_POINT_SIZE_TARGET = 16.0F;
    // スピード系データが比較表示での比較対象スイングのポイントの色
    private static final float DRAW_POINT_COLOR_TARGET[] = {1.0f, 0.25490198f, 0.0f, 0.5f};

    /**
     * Past swings whose grip max-speed points are drawn under the current one, only when not
     * comparing. The array starts empty, so the loop in drawUncockPoints draws nothing until
     * setPastSwingDataInfos supplies one.
     */
    private SwingAnalysisResultInfo[] mPastSwingDataInfos = new SwingAnalysisResultInfo[] {};

    public AnalysisDetailSpeedSurfaceRenderer(Context context) {
        super(context);
    }

    /**
     * サーフェス作成時に視点を初期化する
     * 
     * @param gl
     *            GLES 1.0
     * @param config
     *            OpenGLの設定
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The base setup runs first. initViewPoint then sets mViewRot and mViewTrans, which
        // onDrawFrame multiplies on every frame, so they must exist before the first draw.
        super.onSurfaceCreated(gl, config);
        initViewPoint();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The base frame work runs first, then the whole matrix chain below is rebuilt from
        // scratch for this frame.
        super.onDrawFrame(gl);

        // init projection matrix
        mProjectionMatrix = matrix4Identity();
        float aspect = this.getWidth() / this.getHeight();
        Matrix.perspectiveM(mProjectionMatrix, 0, 65.0f, aspect, 0.1f, 400.0f);

        // init view matrix
        mViewMatrix = matrix4Identity();
        // View = translation × rotation, so the scene is tilted about X first and then moved back
        // by the zoom distance. drawTriangleMark repeats this same product to derive its up
        // vector.
        Matrix.multiplyMM(mViewMatrix, 0, mViewTrans, 0, mViewRot, 0);

        float[] modelViewMatrix = matrix4Identity();
        float[] modelViewProjectionMatrix = matrix4Identity();

        // Shifts the model to the center for the current club type. drawDataPoint and
        // drawHeadMaxSpeedPoints apply the same offset, so their marks line up with the paths and
        // club.
        float[] modelOffsetMat = multiplyCenterOffset(matrix4Identity(),
                this.getClubType());

        Matrix.multiplyMM(modelViewMatrix, 0, mViewMatrix, 0, modelOffsetMat, 0);
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, mProjectionMatrix, 0,
                modelViewMatrix, 0);
        
        final float UNIT_SCALE = 30f;
        
        // The Z of the club-type center, scaled by the same factor of 30 used for grip and head
        // positions. Any club type other than IRON keeps the driver value.
        float offZ = CENTER_POSITION_DRIVER[2] * UNIT_SCALE;
        
        if (this.getClubType() == CLUB_TYPE.IRON){
        	offZ =  CENTER_POSITION_IRON[2] * UNIT_SCALE; 
        }

        float[] transIgnoreMatrix = matrix4Identity();
        float[] uniformMatrix = matrix4Identity();

        // The extra translation (0, -1.8, offZ) goes only into uniformMatrix, which is used just
        // for the floor tiles and target mark. The paths, ball, club and markers use the MVP
        // without it.
        Matrix.translateM(transIgnoreMatrix, 0, matrix4Identity(), 0, 0, -1.8f, offZ);
        Matrix.multiplyMM(uniformMatrix, 0, modelViewProjectionMatrix, 0,
                transIgnoreMatrix, 0);

        drawFloorTiles(this.getGradationShader(), uniformMatrix, modelViewMatrix);

        this.drawTargetMark(this.getColorShader(), uniformMatrix, 5, 15f, 3f);

        // Binds the color shader and loads the plain MVP, without the floor translation, before
        // the trajectory is drawn.
        GLES20.glUseProgram(getColorShader().getProgram());
        Integer colorUniformMatrix = getColorShader().getUniform(
                CommonParameter.UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);

        GLES20.glUniformMatrix4fv(colorUniformMatrix
                .intValue(), 1, false, FloatBuffer.wrap(modelViewProjectionMatrix));

        // Draw order matters. The grip points and head markers are drawn last with depth testing
        // off, so nothing drawn earlier in the frame hides them.
        drawTrajectory();

        drawBall(mViewMatrix, mProjectionMatrix);
        
        drawClub();
        
        drawUncockPoints();
        drawHeadMaxSpeedPoints();
    }
    
    /*
     * 初期視点設定
     */
    private void initViewPoint() {

        mViewRot = matrix4Identity();

        // A -12 degree tilt about X. drawTriangleMark rotates its up vector by the negated
        // constant.
        Matrix.rotateM(mViewRot, 0, FRONTVIEW_XROTATION_SPEED, 1.0f, 0.0f, 0.0f);

        // Column-major translation matrix. Only the fourth column moves the scene: 0.8 in Y and
        // -VIEW_SPEED_ZOOM (-76) in Z.
        mViewTrans = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, // 1列目
                0.0f, 1.0f, 0.0f, 0.0f, // 2列目
                0.0f, 0.0f, 1.0f, 0.0f, // 3列目
                0.0f, 0.8f, -VIEW_SPEED_ZOOM, 1.0f // 4列目
        };
    }
    
    //***************************
    // スピード系の軌道描画
    //***************************
    /**
     * スピード系のグリップ通過線描画
     */
    private void drawTrajectory() {

        // Depth testing is off while paths are drawn, so overlapping paths follow draw order. It
        // is switched back on at the end for the rest of the frame.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        if (this.isCompared() == true) {

            // With focus on the source, the target is drawn first and the source over it. With any
            // other focus the order is reversed, so the focused swing is always drawn last.
            if (this.getFocus() == CommonParameter.FOCUS_SWING.SOURCE) {
                // 裏面を先に
                drawTrajectorySub(this.getTargetHeadPath(), this
                        .getTargetGripPath(), this.getTargetSwingDataInfo(),
                        DATA_PATH_COLOR_GRIP_SPEED_TARGET);
                drawTrajectorySub(this.getHeadPath(), this.getGripPath(), this
                        .getSwingDataInfo(), DATA_PATH_COLOR_GRIP_SPEED);
            }
            else {
                drawTrajectorySub(this.getHeadPath(), this.getGripPath(), this
                        .getSwingDataInfo(), DATA_PATH_COLOR_GRIP_SPEED);
                drawTrajectorySub(this.getTargetHeadPath(), this
                        .getTargetGripPath(), this.getTargetSwingDataInfo(),
                        DATA_PATH_COLOR_GRIP_SPEED_TARGET);
            }

        }
        else {
            // Without comparison, only the source swing's paths are drawn.
            drawTrajectorySub(this.getHeadPath(), this.getGripPath(), this
                    .getSwingDataInfo(), DATA_PATH_COLOR_GRIP_SPEED);
        }

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    private void drawTrajectorySub(StaticMesh headPath, StaticMesh gripPath,
            SwingAnalysisResultInfo swingDataInfo, float[] color) {

        GLShaderInfo shader = this.getColorShader();

        // Only the top-to-impact part of each path is drawn, and the end passed is impactIndex +
        // 1. For example, top 40 and impact 70 give drawRange(shader, 40, 71, 0).
        int drawStartIndex = swingDataInfo.getTopIndex();
        int drawEndIndex = swingDataInfo.getImpactIndex();

        // setColor changes the mesh's color, so it is set before each draw. The head and grip
        // paths share the swing's color.
        headPath.setColor(color);
        headPath.drawRange(shader, drawStartIndex, drawEndIndex + 1, 0);

        gripPath.setColor(color);
        gripPath.drawRange(shader, drawStartIndex, drawEndIndex + 1, 0);
    }

    /**
     * クラブ描画
     */
    private void drawClub() {

        // Depth testing is switched off around the clubs only in comparison mode, so the club
        // drawn second covers the other. A single club keeps normal depth testing.
        if (isCompared() == true) {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            if (this.getFocus() == CommonParameter.FOCUS_SWING.SOURCE) {
                // 裏面を先に
                drawClubSub(this.getTargetClub(), this.getTargetSwingDataInfo(),
                        this.getTargetOffset(), CLUB_COLOR_SPEED_TARGET);
                drawClubSub(this.getClub(), this.getSwingDataInfo(), this.getSrcOffset(),
                        CLUB_COLOR_SPEED);
            }
            else {
                drawClubSub(this.getClub(), this.getSwingDataInfo(), this.getSrcOffset(),
                        CLUB_COLOR_SPEED);
                drawClubSub(this.getTargetClub(), this.getTargetSwingDataInfo(), this.getTargetOffset(),
                        CLUB_COLOR_SPEED_TARGET);
            }

            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        }
        else {
            // Without comparison the offset is 0, which the overridden drawIndex ignores in this
            // mode anyway.
            drawClubSub(this.getClub(), this.getSwingDataInfo(), 0, CLUB_COLOR_SPEED);
        }
    }
    
    private void drawClubSub(ClubMesh club, SwingAnalysisResultInfo swingDataInfo, int offset,
            float[] clubColor) {
        int clubIndex;

        // The club can be drawn twice per swing: first a fixed copy at the grip's max-speed frame,
        // when that index lies within top..impact inclusive, then the animated club at the
        // playback frame. With top 40 and impact 70, a max speed of 55 draws both; a max speed of
        // 80 skips the fixed copy.
        int maxSpeed = swingDataInfo.getGripMaxSpeedIndex();
        int top = swingDataInfo.getTopIndex();
        int impact = swingDataInfo.getImpactIndex();

        if (top <= maxSpeed && maxSpeed <= impact) {
            drawClub(club, swingDataInfo, mViewMatrix, mProjectionMatrix, maxSpeed);
        }

        clubIndex = this.drawIndex(swingDataInfo, offset);
        drawClub(club, swingDataInfo, mViewMatrix, mProjectionMatrix, clubIndex);
    }
    
    //**********************************
    // スピード系のスイング更新点描画
    //**********************************
    /**
     * スピード系の点の描画
     */
    private void drawUncockPoints() {
    
    	// drawDataPoint sets uniforms without binding a program, so the point shader must be in
    	// use from here on.
    	GLES20.glUseProgram(getPointShader().getProgram());
    	
    	GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    	
    	if (!this.isCompared()) {
    		
    		// Past swings are drawn first and the current swing last, so its larger opaque point
    		// sits on top. Past swings are never shown while comparing.
    		for (int i = 0; i < mPastSwingDataInfos.length; i++) {
    			drawDataPoint(mPastSwingDataInfos[i], PREVIOUS_DRAW_POINT_COLOR, PREVIOUS_DRAW_POINT_SIZE);
    		}
    		
    		drawDataPoint(this.getSwingDataInfo(), CURRENT_DRAW_POINT_COLOR, CURRENT_DRAW_POINT_SIZE);
    		
    	}
    	else {
    		
    		// Same back-first rule as for the paths and clubs: the focused swing's point is drawn
    		// second.
    		if (getFocus() == CommonParameter.FOCUS_SWING.SOURCE){
    			
    			drawDataPoint(this.getTargetSwingDataInfo(), DRAW_POINT_COLOR_TARGET, DRAW_POINT_SIZE_TARGET);
    			drawDataPoint(this.getSwingDataInfo(), DRAW_POINT_COLOR_SRC, DRAW_POINT_SIZE_SRC);
    			
    		}
    		else {
    			
    			drawDataPoint(this.getSwingDataInfo(), DRAW_POINT_COLOR_SRC, DRAW_POINT_SIZE_SRC);
    			drawDataPoint(this.getTargetSwingDataInfo(), DRAW_POINT_COLOR_TARGET, DRAW_POINT_SIZE_TARGET);
    			
    		}
    		
    	}
    
    	GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    	
    }
    
    /**
     * グリップ最大スピード位置の点の描画
     * @param swingDataInfo スイングデータ
     * @param color 点の色
     * @param pointSize 点のサイズ
     */
    private void drawDataPoint(SwingAnalysisResultInfo swingDataInfo, float[] color,
            float pointSize) {

        // Nothing is drawn unless the grip max-speed index lies within top..impact inclusive.
        // Otherwise the method returns without touching any uniform.
        int maxSpeed = swingDataInfo.getGripMaxSpeedIndex();
        int top = swingDataInfo.getTopIndex();
        int impact = swingDataInfo.getImpactIndex();

        if (top <= maxSpeed && maxSpeed <= impact) {

            final float UNIT_SCALE = 30.0f;

            // The grip position is scaled by the same factor of 30 used in onDrawFrame and
            // drawTriangleMark.
            float[] pointPos = getGripPosition(swingDataInfo, maxSpeed);
            pointPos = GLKUtil.vector3MultiplyScalar(pointPos, UNIT_SCALE);

            GLShaderInfo shader = this.getPointShader();
            // The MVP is rebuilt from mViewMatrix, mProjectionMatrix and the club center offset,
            // the same chain as in onDrawFrame minus the floor translation. It is loaded together
            // with the color and point size before one point is drawn.
            Integer matrixUniformLocation = shader
                    .getUniform(CommonParameter.UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);
            float[] modelOffsetMat = multiplyCenterOffset(matrix4Identity(),
                    this.getClubType());
            float[] modelViewMatrix = matrix4Identity();
            float[] modelViewProjectionMatrix = matrix4Identity();

            Matrix.multiplyMM(modelViewMatrix, 0, mViewMatrix, 0, modelOffsetMat, 0);
            Matrix.multiplyMM(modelViewProjectionMatrix, 0, mProjectionMatrix, 0,
                    modelViewMatrix, 0);

            GLES20.glUniformMatrix4fv(matrixUniformLocation
                    .intValue(), 1, false, FloatBuffer.wrap(modelViewProjectionMatrix));

            GLES20.glUniform4fv(shader
                    .getUniform(CommonParameter.UNIFORM_INDEX.UNIFORM_COLOR)
                    .intValue(), 1, FloatBuffer.wrap(color));

            GLES20.glUniform1f(shader
                    .getUniform(CommonParameter.UNIFORM_INDEX.UNIFORM_POINNT_SIZE), pointSize);

            drawPoints(pointPos, 1);
        }

    }

    /*
     * ヘッド最高スピード位置の三角マーカー表示
     */
    private void drawHeadMaxSpeedPoints() {

        // Binds the color shader and loads the plain MVP once. Each drawTriangleMark call then
        // changes only the color uniform.
        GLShaderInfo colorShader = this.getColorShader();

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glUseProgram(colorShader.getProgram());

        Integer colorMatrixUniformLocation = colorShader
                .getUniform(CommonParameter.UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);

        float[] modelOffsetMat = multiplyCenterOffset(matrix4Identity(),
                this.getClubType());
        float[] modelViewMatrix = matrix4Identity();
        float[] modelViewProjectionMatrix = matrix4Identity();

        Matrix.multiplyMM(modelViewMatrix, 0, mViewMatrix, 0, modelOffsetMat, 0);
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, mProjectionMatrix, 0,
                modelViewMatrix, 0);

        GLES20.glUniformMatrix4fv(colorMatrixUniformLocation
                .intValue(), 1, false, FloatBuffer.wrap(modelViewProjectionMatrix));

        // Back-first order again. Each swing passes a white back color and its own front color.
        if (isCompared() == true) {

            if (this.getFocus() == CommonParameter.FOCUS_SWING.SOURCE) {
                // 裏面を先に
                drawTriangleMark(this.getTargetSwingDataInfo(),
                        HEADMAXSPEED_COLOR_BACK_TARGET, HEADMAXSPEED_COLOR_FRONT_TARGET);
                drawTriangleMark(this.getSwingDataInfo(),
                        HEADMAXSPEED_COLOR_BACK, HEADMAXSPEED_COLOR_FRONT);
            }
            else {
                drawTriangleMark(this.getSwingDataInfo(), HEADMAXSPEED_COLOR_BACK,
                        HEADMAXSPEED_COLOR_FRONT);
                drawTriangleMark(this.getTargetSwingDataInfo(),
                        HEADMAXSPEED_COLOR_BACK_TARGET, HEADMAXSPEED_COLOR_FRONT_TARGET);
            }

        }
        else {
            drawTriangleMark(this.getSwingDataInfo(), HEADMAXSPEED_COLOR_BACK,
                    HEADMAXSPEED_COLOR_FRONT);
        }


        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    private void drawTriangleMark(SwingAnalysisResultInfo swingDataInfo,
            float[] colorBack, float[] colorFront) {
        // Uses the head's max-speed frame, not the grip's frame used for the points and the fixed
        // club.
        int maxSpeed = swingDataInfo.getHeadMaxSpeedIndex();
        int top = swingDataInfo.getTopIndex();
        int impact = swingDataInfo.getImpactIndex();

        // The marker is skipped when the index lies outside top..impact.
        if (top <= maxSpeed && maxSpeed <= impact) {

            // 表示が2点重なる場合は表示をずらす
            if (maxSpeed == impact - 1) {
                // For example, impact 70 with a head max speed of 69 moves the marker to 70. A max
                // speed of 68 or 70 is left unchanged.
                maxSpeed++;
            }

            float[] headPosition = getHeadPosition(swingDataInfo, maxSpeed);
            float[] gripPosition = getGripPosition(swingDataInfo, maxSpeed);

            final float UNIT_SCALE = 30.0f;

            headPosition = GLKUtil.vector3MultiplyScalar(headPosition, UNIT_SCALE);
            // tip starts as the scaled head position and is later replaced by a new vector for the
            // front triangle.
            float[] tip = headPosition;

            // 視線方向ベクトルを求めるために視点座標系を取得
            float[] viewMatrix = matrix4Identity();
            // The same product as mViewMatrix in onDrawFrame, recomputed locally from mViewTrans
            // and mViewRot.
            Matrix.multiplyMM(viewMatrix, 0, mViewTrans, 0, mViewRot, 0);

            // Element 14 is the view's Z translation. With the matrices from initViewPoint it is
            // -76, so up starts as (0, 0, 76) before being rotated by the negated camera tilt and
            // normalized.
            float[] up = new float[] { 0.0f, 0.0f, -viewMatrix[14] };
            // カメラの仰角度分だけ回転させる
            float[] rotZX = GLKUtil.getRotationXMatrix3(-FRONTVIEW_XROTATION_SPEED);
            up = GLKUtil.matrix3MultiplyVector3(rotZX, up);
            up = GLKUtil.vector3Normalize(up);

            // Scaled by the same factor as the head, so dir is taken between two points in the
            // same space.
            gripPosition = GLKUtil.vector3MultiplyScalar(gripPosition, UNIT_SCALE);

            // ヘッドからグリップへの向き
            float[] dir = GLKUtil.vector3Subtract(gripPosition, headPosition);
            dir = GLKUtil.vector3Normalize(dir);

            // 裏表両面を描画する
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            Integer uniformColor = getColorShader().getUniform(CommonParameter.UNIFORM_INDEX.UNIFORM_COLOR);
            GLES20.glUniform4fv(uniformColor, 1, FloatBuffer.wrap(colorBack));
            // The larger back triangle (scale 1.5) is drawn at the head position in colorBack. The
            // front triangle (scale 1.0) follows in colorFront, shifted 1.8 units along dir toward
            // the grip.
            drawTriangleOnPoint(tip, dir, up, TRIANGLE_MARKER_BACK_SCALE);
            GLES20.glUniform4fv(uniformColor, 1, FloatBuffer.wrap(colorFront));

            tip = GLKUtil.vector3Add(tip, GLKUtil.vector3MultiplyScalar(dir, 1.8f));
            drawTriangleOnPoint(tip, dir, up, TRIANGLE_MARKER_FRONT_SCALE);

            GLES20.glEnable(GLES20.GL_CULL_FACE);
        }

    }
    
    /**
     * When not comparing, the offset is ignored and playback restarts from the top: swing index 5
     * with top 40 gives frame 45. Comparison mode defers to the base class.
     */
    @Override
    protected int drawIndex(SwingAnalysisResultInfo target, int offset) {
    	int result;
    	if (this.isCompared()) {
    		result = super.drawIndex(target, offset);
    	}
    	else {//トップから再開
    		result = this.getSwingIndex() + this.getSwingDataInfo().getTopIndex();
    	}
    	return result;
    }
    
    /**
     * The number of playback steps from top to impact. When comparing, it is the longer of the two
     * swings: source 40..70 (30) and target 35..80 (45) give 45.
     */
    @Override
    public int drawFinishIndex() {
    	int result;
    	if (this.isCompared()) {
    		int dataIndexLen = this.getSwingDataInfo().getImpactIndex() - this.getSwingDataInfo().getTopIndex();
    		int targetIndexLen = this.getTargetSwingDataInfo().getImpactIndex() - this.getTargetSwingDataInfo().getTopIndex();
    		
    		result = Math.max(dataIndexLen, targetIndexLen);
    	}
    	else {
    		result = this.getSwingDataInfo().getImpactIndex() - this.getSwingDataInfo().getTopIndex();
    	}
    	return result;
    }
    
    /**
     * Playback of each swing starts at its top frame and ends at its impact frame.
     */
    @Override
    public int firstFrameIndex(SwingAnalysisResultInfo swingDataInfo) {
    	return swingDataInfo.getTopIndex();
    }
    
    @Override
    public int lastFrameIndex(SwingAnalysisResultInfo swingDataInfo) {
    	return swingDataInfo.getImpactIndex();
    }
    
    /**
     * A null argument is ignored and the previous array stays in place. Otherwise the given array
     * itself is kept, not copied.
     */
    public void setPastSwingDataInfos(SwingAnalysisResultInfo[] pastSwingDataInfos) {
    	if (pastSwingDataInfos != null) {
    		mPastSwingDataInfos = pastSwingDataInfos;
    	}
    }
}
