/*
 * Renders the rotation view of one swing with OpenGL ES 2.0: a half-transparent swing plane built
 * from grip and head positions, a target mark at the club-head center, the ball, and the club at
 * the current frame. onSurfaceCreated builds the plane mesh and the fixed view transforms before
 * base setup. Each onDrawFrame then combines projection, view and a club-type center offset into
 * one MVP matrix, which is used for the target mark and the plane. The ball and club receive view
 * and projection separately. Playback runs from address to one frame before impact.
 */
package com.epson.mtgolflib.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AnalysisDetailRotationSurfaceRenderer extends MTGolfBaseSurfaceRenderer {

    //-- インターフェースの実装 ------------------------------------
    @Override
    public int drawFinishIndex() {
        // The last drawable frame is the one just before impact; for example, an impact index of
        // 120 gives 119.
        int ret = this.getSwingDataInfo().getImpactIndex() - 1;
        // When a comparison is shown and focus is on the target swing, the target swing's impact
        // sets the limit instead.
        if(this.isCompared() && this.getFocus() == CommonParameter.FOCUS_SWING.TARGET){
            ret = this.getTargetSwingDataInfo().getImpactIndex() - 1;
        }
        return ret;
    }

    @Override
    public int firstFrameIndex(SwingAnalysisResultInfo swingDataInfo) {
        return swingDataInfo.getAddressIndex();
    }

    @Override
    public int lastFrameIndex(SwingAnalysisResultInfo swingDataInfo) {
        // Together with firstFrameIndex, this limits playback of the given swing to the frames
        // from address up to one before impact.
        return swingDataInfo.getImpactIndex() - 1;
    }


    // -- メンバ変数 ------------------------------------------------
    private StaticMesh mSwingPlane = null;
    /**
     * Distance the scene is pushed back along z; it fills the translation column of mViewTrans.
     */
    protected static final float VIEW_ROTATION_ZOOM = 110f;

    private float[] mViewTrans;    // viewpoint position transform
    private float[] mViewRot;        // viewpoint rotation
    private float[] mViewMatrix;    // view matrix
    private float[] mProjectionMatrix;
    //--------------------------------------------------------------

    // -- 定数定義 -------------------------------------------------
    // スイングプレーン表示色
    private static final float[] UPSWING_PLANE_COLOR_ROTATION = new float[]{
            0x10 / 255f,
            0x85 / 255f,
            0xFF / 255f,
            0.5f,
    };
    /**
     * Both plane colors use alpha 0.5, so the plane stays see-through; the down swing uses the
     * darker color.
     */
    private static final float[] DOWNSWING_PLANE_COLOR_ROTATION = new float[]{
            0x06 / 255f,
            0x43 / 255f,
            0x6B / 255f,
            0.5f,
    };


    // --- コンストラクタ　＆　ライフサイクル系メソッドのオーバーライド -----------------------------------------------

    public AnalysisDetailRotationSurfaceRenderer(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The mesh and view transforms are built here from the current swing data so they exist
        // before onDrawFrame reads mSwingPlane, mViewTrans and mViewRot.
        this.initSwingPlaneMesh();
        this.initViewPoint();

        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        this.mProjectionMatrix = matrix4Identity();
        float glView_aspect = getWidth() / getHeight();
        // Perspective with a 65 degree vertical field of view, near plane 0.1 and far plane 400.
        Matrix.perspectiveM(mProjectionMatrix, 0, 65, glView_aspect, 0.1f, 400.0f);

        this.mViewMatrix = matrix4Identity();
        // View is translation times rotation; because initViewPoint rotates by 0 degrees, the
        // result equals mViewTrans.
        Matrix.multiplyMM(this.mViewMatrix, 0, this.mViewTrans, 0, this.mViewRot, 0);

        float[] m = matrix4Identity();
        float[] mvpMatrix = matrix4Identity();
        float[] modelMatrix = matrix4Identity();
        // Shifts the scene by the center position for the current club type.
        modelMatrix = this.multiplyCenterOffset(modelMatrix, this.getClubType());
        Matrix.multiplyMM(m, 0, this.mViewMatrix, 0, modelMatrix, 0);
        // mvp = projection × view × model.
        Matrix.multiplyMM(mvpMatrix, 0, this.mProjectionMatrix, 0, m, 0);

        // クラブヘッド中心に表示中央の目標点を表示 ------------------------------------------------------------------
        float[] mvp_target = matrix4Identity();
        float[] viewpoint = matrix4Identity();
        // The mark's depth is the club-head center's z, scaled by 30 like the plane vertices so
        // both share one space.
        float cursor_z = CENTER_POSITION_DRIVER[2];
        if (this.getClubType() == MTGolfBaseSurfaceRenderer.CLUB_TYPE.IRON) {
            cursor_z = CENTER_POSITION_IRON[2];
        }
        cursor_z = cursor_z * 30.0f;
        // Places the mark 1.8 units below that center at the scaled depth.
        Matrix.translateM(viewpoint, 0, matrix4Identity(), 0, 0.0f, -1.8f, cursor_z);

        Matrix.multiplyMM(mvp_target, 0, mvpMatrix, 0, viewpoint, 0);
        this.drawTargetMark(this.getColorShader(), mvp_target, 5, 15, 3);
        //-------------------------------------------------------------------------------------------------
        GLES20.glUseProgram(this.getColorShader().getProgram());
        Integer uniform_index = getColorShader().getUniform(CommonParameter.UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);
        // Plane vertices are already in scaled model space, so the uniform is set to this same MVP
        // before drawSwingPlane.
        GLES20.glUniformMatrix4fv(uniform_index, 1, false, FloatBuffer.wrap(mvpMatrix));
        this.drawSwingPlane();

        // ボールの表示 region start --------------------------------------------------------------------------------
        this.drawBall(this.mViewMatrix, this.mProjectionMatrix);

        // ボールの表示 region end ----------------------------------------------------------------------------------

        // クラブの表示 region start --------------------------------------------------------------------------------
        this.drawClub();
        // クラブの表示 region end ----------------------------------------------------------------------------------


    }

    // -------------------------------------------------------------------------------------------------------------

    /**
     * @brief スイングプレーン表示体の生成
     */
    private void initSwingPlaneMesh() {
        int addr = this.getSwingDataInfo().getAddressIndex();
        int fin = this.getSwingDataInfo().getFinishIndex();
        // Each frame adds two vertices, grip then head; for example, addr 10 and fin 19 give 10
        // frames, 20 vertices and 60 floats, with three floats per position.
        int size = (fin - addr + 1) * 2;
        float[] vec = new float[size * 3];
        int index = 0;
        for (int i = addr; i <= fin; i++) {
            float[] v = this.getGripPosition(this.getSwingDataInfo(), i);
            float[] u = this.getHeadPosition(this.getSwingDataInfo(), i);
            for (int k = 0; k < v.length; k++) {
                // Scale factor 30 matches the one applied to cursor_z in onDrawFrame.
                vec[index++] = v[k]*30.0f;
            }
            for (int k = 0; k < u.length; k++) {
                vec[index++] = u[k]*30.0f;
            }
        }
        this.mSwingPlane = new StaticMesh(vec, null, size, 5);
    }

    /**
     * @brief スイング軌跡用視点行列の初期化
     */
    private void initViewPoint() {
        this.mViewRot = this.matrix4Identity();
        // A rotation of 0 degrees about x leaves mViewRot as identity.
        Matrix.rotateM(this.mViewRot, 0, 0, 1, 0, 0);
        // Column-major matrix whose last column translates by (0, 0.8, -VIEW_ROTATION_ZOOM).
        this.mViewTrans = new float[]{
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0.8f, -VIEW_ROTATION_ZOOM, 1,
        };

    }

    /**
     * @brief スイングプレーンの描画
     */
    private void drawSwingPlane() {
        // Culling is off so both faces of the plane are drawn; it is turned back on at the end so
        // later draws keep culling.
        GLES20.glDisable(GLES20.GL_CULL_FACE);


        // Phase indices always come from the main swing data, even when the target swing is
        // focused.
        int start = this.getSwingDataInfo().getAddressIndex();
        int mid = this.getSwingDataInfo().getTopIndex();
        int end = this.getSwingDataInfo().getImpactIndex();


        // Upswingの描画(Address - Top)
        this.mSwingPlane.setColor(UPSWING_PLANE_COLOR_ROTATION);
        // Frame indices are doubled because every frame contributes a grip/head vertex pair.
        this.mSwingPlane.drawRange(this.getColorShader(), start * 2, (mid + 1) * 2);

        // DownSwingの描画(Top - Impact)
        this.mSwingPlane.setColor(DOWNSWING_PLANE_COLOR_ROTATION);
        this.mSwingPlane.drawRange(this.getColorShader(), mid * 2, (end + 1) * 2);


        GLES20.glEnable(GLES20.GL_CULL_FACE);

    }

    /**
     * @brief クラブの描画
     */
    private void drawClub(){

        // Depth test is off so the club draws over the plane and the ball; it is restored
        // afterwards for the next frame.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // クラブの表示
        int index = this.getSwingIndex();
        this.drawClub(this.getClub(), this.getSwingDataInfo(), this.mViewMatrix, this.mProjectionMatrix, index);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

    }

}
