/*
 * Exposes the swing-analysis GL view's controls by forwarding every call to a single
 * AnalysisMainSurfaceRenderer. The calls cover viewpoint and check-point selection, zoom rates,
 * pan and pinch gestures, a state callback, and the height and sex of the user and of the compared
 * user. The renderer is created lazily in getRendererInstance and then reused.
 */
package com.epson.mtgolflib.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.epson.mtgolflib.commons.CommonParameter;

/**
 * スイング解析のGLSurfaceView
 */
public class AnalysisMainGLSurfaceView extends MTGolfBaseGLSurfaceView {

    /**
     * Assigned only in getRendererInstance. Every public method dereferences it, so none may be
     * called before that method has run.
     */
    private AnalysisMainSurfaceRenderer mRenderer;

    public AnalysisMainGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 視点を設定する
     * 
     * @param viewPoint
     *            視点
     */
    public void setViewPoint(CommonParameter.VIEW_POINT viewPoint) {
        this.mRenderer.setViewPoint(viewPoint);
    }

    /**
     * 現在の視点を返す
     * 
     * @return 現在の視点
     */
    public CommonParameter.VIEW_POINT getCurrentViewPoint() {
        return this.mRenderer.getCurrentViewPoint();
    }

    /**
     * 確認タイミングを設定する
     * 
     * @param checkPoint
     *            確認タイミング
     */
    public void setCheckPoint(CommonParameter.CHECK_POINT checkPoint) {
        this.mRenderer.setCheckPoint(checkPoint);
    }

    /**
     * 現在の確認タイミングを返す
     * 
     * @return 現在の確認タイミング
     */
    public CommonParameter.CHECK_POINT getCurrentCheckPoint() {
        return this.mRenderer.getCurrentCheckPoint();
    }

    public CommonParameter.SIDE_VIEW_POINT getCurrentSideViewPoint() {
        return this.mRenderer.getCurrentSideViewPoint();
    }

    public void setCPZoom(float fwbCPZoomRate, float topCPZoomRate) {
        this.mRenderer.setCPZoom(fwbCPZoomRate, topCPZoomRate);
    }

    public float getCPHalfwayBackZoom() {
        return this.mRenderer.getCPHalfwayBackZoom();
    }

    public float getCPTopZoom() {
        return this.mRenderer.getCPTopZoom();
    }

    /**
     * パン操作をレンダラーに渡す
     * 
     * @param curEv
     *            タッチイベント
     * @param distX
     *            X方向の移動量
     * @param distY
     *            Y方向の移動量
     */
    public void handlePan(MotionEvent curEv, float distX, float distY) {
        // Gesture values reach the renderer unchanged; this view applies no scaling or filtering.
        this.mRenderer.handlePan(curEv, distX, distY);
    }

    /**
     * ピンチ操作をレンダラーに渡す
     * 
     * @param rate
     *            拡大率
     */
    public void handlePinch(float rate) {
        this.mRenderer.handlePinch(rate);
    }

    public void setINotifyAnalysisMainProcessState(
            AnalysisMainSurfaceRenderer.INotifyAnalysisMainProcessState helper) {
        this.mRenderer.setINotifyAnalysisMainProcessState(helper);
    }

    /**
     * ユーザー身長登録
     * 
     * @param height
     *            ユーザーの身長
     */
    public void setHeight(float height) {
        this.mRenderer.setHeight(height);
    }

    /**
     * ユーザー性別登録
     * 
     * @param sex
     *            性別
     */
    public void setSex(int sex) {
        this.mRenderer.setSex(sex);
    }

    /**
     * 比較ユーザーの身長を登録する
     * 
     * @param height
     *            比較ユーザーの身長
     */
    public void setTargetHeight(float height) {
        this.mRenderer.setTargetHeight(height);
    }

    /**
     * 比較時のユーザー性別登録
     * 
     * @param sex
     *            性別
     */
    public void setTargetSex(int sex) {
        this.mRenderer.setTargetSex(sex);
    }

    /**
     * Creates the renderer on the first call only and returns the same instance afterwards, so
     * repeated calls and all forwarding methods share one renderer.
     */
    @Override
    protected MTGolfBaseSurfaceRenderer getRendererInstance() {
        if (null == this.mRenderer) {
            mRenderer = new AnalysisMainSurfaceRenderer(this.getContext());
        }
        return this.mRenderer;
    }

}
