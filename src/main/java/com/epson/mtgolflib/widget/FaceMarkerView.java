/*
 * Draws impact markers on a face map. Each marker's x position comes from the club path and its y
 * position from face angle minus club path, each clamped to ±15 and scaled into the view. Outside
 * compared mode, past swings are drawn first in half-transparent secondary color and the current
 * swing last in primary color. In compared mode, the unfocused swing is drawn first,
 * half-transparent, and the focused one last. The setters only store values and none calls
 * invalidate, so callers must trigger the redraw.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.GraphicMarkerUtil;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

/**
 * フェース・パスのインパクトポイントを描画するカスタムビュー
 * 
 */
public class FaceMarkerView extends View {

    /** グラフの上下に開けるスペースの比率（上下合わせての比率） */
    private static final float FLIGHT_MAP_UPSIDE_DOWN_SPACE_RATE = 0.071f;
    /** ボールサークルのアウトラインの太さの比率 */
    private static final float CIRCLE_OUTER_LINE_WIDTH_RATE = 0.10f;

    private static final float MAX_FACE_ANGLE = 15f;
    private static final float MIN_FACE_ANGLE = -15f;
    private static final float MAX_CLUB_PATH = 15f;
    private static final float MIN_CLUB_PATH = -15f;

    /**
     * Must be non-null whenever the view draws, since drawMarker reads it directly; the target
     * must also be set in compared mode.
     */
    private SwingAnalysisResultInfo mSwingDataInfo;
    private SwingAnalysisResultInfo mTargetSwingDataInfo;
    private boolean mCompared;
    private CommonParameter.FOCUS_SWING mFocus;
    /**
     * Starts empty, so onDraw can loop over it before any past data is set.
     */
    private SwingAnalysisResultInfo[] mPastSwingDataInfos = new SwingAnalysisResultInfo[] {};
    private float mMarkerSize;

    public FaceMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both measure specs are ignored; the size comes only from dimension resources, with the width
     * widened by one marker size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // フェースマップに合わせてサイズを設定
        // マーカーサイズ分の余白をつけることでマーカーがビューの外にはみ出さないようにする
        Resources res = getResources();
        mMarkerSize = res.getDimension(R.dimen.analysis_detail_sub_face_maker_size);

        float width = res.getDimension(R.dimen.analysis_detail_sub_face_img_ballflight_map_width)
                + mMarkerSize;
        float height = res.getDimension(R.dimen.analysis_detail_sub_face_img_ballflight_map_height);
        setMeasuredDimension((int) width, (int) height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // インパクトポイントを描画
        int focusOnColor = getResources().getColor(R.color.primarya);
        int focusOffColor = getResources().getColor(R.color.secondarya);

        if (!mCompared) {
            // 過去データは半透明のセカンダリ色で描画する
            for (int i = 0; i < mPastSwingDataInfos.length; i++) {
                // ANDing with 0x80FFFFFF keeps the RGB bits and clears the top alpha bit, so
                // 0xFF336699 becomes 0x80336699, about half opacity.
                drawMarker(canvas, mPastSwingDataInfos[i], focusOffColor & 0x80FFFFFF, false);
            }
            // マーカー描画
            drawMarker(canvas, mSwingDataInfo, focusOnColor, true);
        }
        else {
            // The focused swing is drawn last so it sits on top. With SOURCE focus the source
            // keeps primary; with any other focus the target is drawn in full secondary and the
            // source in half-transparent primary.
            if (mFocus == CommonParameter.FOCUS_SWING.SOURCE) {
                // マーカー描画
                drawMarker(canvas, mTargetSwingDataInfo, focusOffColor & 0x80FFFFFF, false);
                // マーカー描画
                drawMarker(canvas, mSwingDataInfo, focusOnColor, true);
            }
            else {
                drawMarker(canvas, mSwingDataInfo, focusOnColor & 0x80FFFFFF, false);
                drawMarker(canvas, mTargetSwingDataInfo, focusOffColor, true);
            }
        }
    }

    /**
     * マーカー描画
     * 
     * @param canvas
     * @param swingDataInfo
     * @param fillColor
     * @param isFocused
     */
    private void drawMarker(Canvas canvas, SwingAnalysisResultInfo swingDataInfo, int fillColor,
            boolean isFocused) {

        // スイングフェースマップ表示
        float faceAngle = swingDataInfo.getImpactFaceAngle();
        float clubPath = swingDataInfo.getImpactClubPath();

        // 表示座標(論理座標)
        float fclubPath = clubPath;
        // The vertical value is the face angle relative to the club path: a face of 5 and a path
        // of -3 give 8.
        float ffaceAngle = faceAngle - clubPath;

        // アングルの計算(クラブパスがMAX・MIN閾値を超えないか判定)
        fclubPath = Math.min(Math.max(fclubPath, MIN_CLUB_PATH), MAX_CLUB_PATH);
        // アングルとパスの差をフェースアングルとする
        ffaceAngle = Math.min(Math.max(ffaceAngle, MIN_FACE_ANGLE), MAX_FACE_ANGLE);

        // The usable width leaves 1.5 marker sizes; with the m/2 offset below, marker centers span
        // from m/2 to the width minus m.
        float widthOfFaceMap = getWidth() - mMarkerSize * 1.5f;
        float domainLength = Math.abs(MIN_CLUB_PATH) + Math.abs(MAX_CLUB_PATH);

        float relativeClubPathVal = fclubPath - MIN_CLUB_PATH;
        float independentClubPathRate = relativeClubPathVal / domainLength;

        // Worked example: a path of -3 is 12 above the minimum in a domain 30 wide, giving a rate
        // of 0.4, so x = 0.4 × usable width + m/2.
        float plottedXPos = independentClubPathRate * widthOfFaceMap + mMarkerSize / 2;

        // Y軸の位置の調整
        float heightOfFaceMap = getHeight() - getHeight() * FLIGHT_MAP_UPSIDE_DOWN_SPACE_RATE;
        float rangeLength = Math.abs(MIN_FACE_ANGLE) + Math.abs(MAX_FACE_ANGLE);

        float relativeFaceAngleVal = ffaceAngle - MIN_FACE_ANGLE;
        float independentFaceAngleRate = relativeFaceAngleVal / rangeLength;
        independentFaceAngleRate = 1f - independentFaceAngleRate; // 縦位置が逆になるので、相対値を反転して変換

        // With the 8 from above, the rate 23/30 ≈ 0.767 inverts to ≈ 0.233. The marker therefore
        // sits about a quarter of the way down the map, below a top margin of half the 7.1%
        // spacing.
        float plotedYPos = independentFaceAngleRate * heightOfFaceMap
                + getHeight() * FLIGHT_MAP_UPSIDE_DOWN_SPACE_RATE / 2;

        // アウトラインの色
        int outerOnColorRate = getResources().getColor(R.color.white);

        // The focused marker uses the overload without a width ratio, and unfocused ones pass
        // CIRCLE_OUTER_LINE_WIDTH_RATE; both get a white outline.
        if (isFocused) {
            GraphicMarkerUtil.drawMakerOfCircle(canvas, plottedXPos, plotedYPos,
                    outerOnColorRate, fillColor, mMarkerSize);
        }
        else {
            GraphicMarkerUtil.drawMakerOfCircle(canvas, plottedXPos, plotedYPos,
                    outerOnColorRate, fillColor, mMarkerSize, CIRCLE_OUTER_LINE_WIDTH_RATE);
        }
    }

    /**
     * 比較モード設定
     * 
     * @param compared
     */
    public void setCompared(boolean compared) {

        mCompared = compared;
    }

    /**
     * スイングデータの設定
     * 
     * @param swingDataInfo
     */
    public void setSwingDataInfo(SwingAnalysisResultInfo swingDataInfo) {

        mSwingDataInfo = swingDataInfo;
    }

    /**
     * 比較スイングデータの設定
     * 
     * @param swingDataInfo
     */
    public void setTargetSwingDataInfo(SwingAnalysisResultInfo swingDataInfo) {

        mTargetSwingDataInfo = swingDataInfo;
    }

    /**
     * スイングフェースマップ用の過去スイングデータの設定
     * 
     * @param pastSwingInfos
     */
    public void setPastSwingDataInfos(SwingAnalysisResultInfo[] pastSwingInfos) {
        // A null array is ignored and the previous array kept; a non-null array is stored by
        // reference, not copied.
        if (pastSwingInfos != null) {
            mPastSwingDataInfos = pastSwingInfos;
        }
    }

    /**
     * フォーカス設定
     * 
     * @param tmpFocus
     */
    public void setFocus(CommonParameter.FOCUS_SWING tmpFocus) {

        mFocus = tmpFocus;
    }
}
