/*
 * Shared geometry and state for the rotation chart views. On each layout it fits a square drawing
 * area into the view and places the chart origin and base radius in it; subclasses scale their
 * shapes from these. It also keeps the swing-hand sign that toCanvasDegree uses to mirror angles,
 * plus the focus and compare flag that pick the swing getFocusSwingDataInfo returns. Color and
 * dimension lookups go through the constructor's context.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

/**
 * 回転解析の基本View
 */
public class RotationAnimBaseView extends View {

    protected static final float DEGREE_90 = 90.0f; // 開始角度(直角)
    protected static final float DEGREE_180 = 180.0f; // 開始角度(頭先バック側を向いている状態)
    protected static final float DEGREE_270 = 270.0f; // 開始角度(頭先アドレスを向いている状態)
    protected static final float DEGREE_360 = 360.0f; // 回転角度
    private static final float ORIGIN_Y_RATE = 0.8f; // 円グラフの中心座標のY座標設定(width、height基準)
    public static final float CIRCLE_RATE1 = 0.35F; // 中心から円の外周幅までの幅割合(ダウンスウィングの内側用)
    public static final float CIRCLE_RATE2 = 0.6F; // 中心から円の外周幅までの幅割合(ダウンスウィング用)
    public static final float CIRCLE_RATE3 = 0.85F; // 中心から円の外周幅までの幅割合(トップからヘッドの向きを示す線を描く用)
    public static final float CIRCLE_RATE4 = 0.9F; // 中心から円の外周幅までの幅割合(最大角度を示す線を描く用)

    private Context mContext;
    private CommonParameter.FOCUS_SWING mFocus;
    private SwingAnalysisResultInfo mSwingDataInfo;
    private SwingAnalysisResultInfo mTargetSwingDataInfo;
    private int mSign; // 角度の符号(左打ちと右打ちで+-が入れ替わる)
    private float mGraphicWidth; // 描画領域の幅
    private float mGraphicHeight; // 描画領域の高さ
    private float mGraphicX; // 描画領域のX座標
    private float mGraphicY; // 描画領域のY座標
    private float mOriginX; // 扇形・円の中心点のX座標
    private float mOriginY; // 扇形・円の中心点のY座標
    private float mCircleRadius; // 扇形・円の中心点から外周までの長さ
    private boolean mIsCompare;


    public RotationAnimBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mFocus = CommonParameter.FOCUS_SWING.NONE;
        // Starts as right-handed with no focus until the setters are called.
        mSign = 1;
    }

    /**
     * 描画パラメータ初期化
     * @param changed 変更されたか
     * @param left 左座標
     * @param top 上座標
     * @param right 右座標
     * @param bottom 下座標
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry is recomputed on every layout, so origin and radius stay zero until the first
        // layout pass.
        super.onLayout(changed, left, top, right, bottom);
        initDrawBaseData();
    }

    /**
     * 描画パラメータ初期化
     */
    protected void initDrawBaseData() {
        // The square's side is the shorter view dimension, centered along the longer one. Example:
        // a 1000x600 view gives side 600 at x offset 200, origin (500, 480) and radius 480, so the
        // circle's top touches the square's top edge.
        if (getWidth() < getHeight()) {
            mGraphicWidth = getWidth();
            mGraphicHeight = getWidth();
            mGraphicX = 0;
            mGraphicY = (getHeight() - getWidth()) / 2f;
        } else {
            mGraphicWidth = getHeight();
            mGraphicHeight = getHeight();
            mGraphicX = (getWidth() - getHeight()) / 2f;
            mGraphicY = 0;
        }
        mOriginX = mGraphicX + mGraphicWidth / 2f;
        mOriginY = mGraphicY + mGraphicHeight * ORIGIN_Y_RATE;
        mCircleRadius = mOriginY - mGraphicY;
    }

    /**
     * 扇形・円の角度を描画座標系用に変換する。
     * @param degree 扇形・円角度(上方向に0°)
     *
     * @return 描画座標系角度(右方向に0°)
     */
    protected float toCanvasDegree(float degree) {
        // Chart angles are measured from straight up and canvas angles clockwise from the right,
        // so 270 is added, and the sign mirrors left-handed swings. Example: 30 maps to 300 with
        // sign 1 and to 240 with sign -1.
        degree = DEGREE_270 + (mSign * degree);
        return degree;
    }

    /**
     * リソースからカラー値を取得する。
     * @param resid リソースID
     * @return リソースに定義されているカラー値
     */
    protected int getColor(int resid) {
        return mContext.getResources().getColor(resid);
    }

    /**
     * リソースからLength値を取得する。
     * @param resid リソースID
     * @return リソースに定義されているLength値
     */
    protected float getDimension(int resid) {
        return mContext.getResources().getDimension(resid);
    }

    /**
     * スイング解析データ設定
     * @param swingDataInfo フォーカススイングデータ
     */
    public void setSwingDataInfo(SwingAnalysisResultInfo swingDataInfo) {
        mSwingDataInfo = swingDataInfo;
    }

    /**
     * スイング解析データ設定
     * @param swingDataInfo 比較対象スイングデータ
     */
    public void setTargetSwingDataInfo(SwingAnalysisResultInfo swingDataInfo) {
        mTargetSwingDataInfo = swingDataInfo;
    }

    /**
     * 比較中かの判定をセットする
     * @param isCompared 対象が比較中 true:比較中
     */
    public void setCompared(boolean isCompared) {
        mIsCompare = isCompared;
    }

    /**
     * フォーカスされているスイングデータの取得。
     *
     * @return フォーカスされているスイングデータ
     */
    protected SwingAnalysisResultInfo getFocusSwingDataInfo() {
        SwingAnalysisResultInfo ret = mSwingDataInfo;
        // Target data is returned only when comparing and the focus is TARGET; in every other case
        // the main swing is returned, even with focus TARGET.
        if (mIsCompare && mFocus == CommonParameter.FOCUS_SWING.TARGET) {
            ret = mTargetSwingDataInfo;
        }
        return ret;
    }

    /**
     * 打ち方指定
     * @param isRightHanded 利き手 true:右利き
     */
    public void setSwingHand(boolean isRightHanded) {
        // Subclasses read the sign at draw time, and the club view also reads it when loading its
        // image, so set it before loadClubImage.
        if (isRightHanded) {
            mSign = 1;
        } else {
            mSign = -1;
        }
    }

    /**
     * 符号の取得。
     * @return 打ち方(左打ち・右打ちの想定)
     */
    protected int getSign() {
        return mSign;
    }

    /**
     * Focusの指定
     * @param focus フォーカス
     */
    public void setFocus(CommonParameter.FOCUS_SWING focus) {
        this.mFocus = focus;
    }

    /**
     * Focusの取得
     * @return フォーカス
     */
    protected CommonParameter.FOCUS_SWING getFocus() {
        return mFocus;
    }

    protected float getGraphicWidth() {
        return mGraphicWidth;
    }

    protected float getGraphicHeight() {
        return mGraphicHeight;
    }

    protected float getGraphicX() {
        return mGraphicX;
    }

    protected float getGraphicY() {
        return mGraphicY;
    }

    protected float getOriginX() {
        return mOriginX;
    }

    protected float getOriginY() {
        return mOriginY;
    }

    protected float getCircleRadius() {
        return mCircleRadius;
    }

}
