/*
 * Draws a club-rotation angle graph whose left half spans index 0 to the top of the swing and
 * whose right half spans top to impact, each half stretched to the same width. onLayout fixes the
 * plot rectangle from the margins loaded in dp2pixelOfSpecifiedValue. onDraw then derives the
 * vertical angle range, the horizontal and vertical guide lines, and the per-half pixel scales
 * from one swing or, when comparing, from two. Layers go background, guides, labels,
 * maximum-rotation highlight, filled plot lines, then markers, so each later layer sits on top. In
 * compare mode the focused swing supplies the highlight and markers, and its plot is drawn last.
 */
package com.epson.mtgolflib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.GraphicMarkerUtil;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 回転グラフの描画
 */
public class RotationGraphView extends GraphBaseView {
    /** グラフ上限値の最低値 */
    private static final int GRAPH_MAX_MIN_VALUE = 60;
    /** グラフ下限値の最高値 */
    private static final int GRAPH_MIN_MAX_VALUE = -20;
    /** グラフ上限値 */
    private static final int GRAPH_MAX_VALUE = 180;
    /** グラフ下限値 */
    private static final int GRAPH_MIN_VALUE = -180;
    /** 横方向の補助線の本数 */
    private static final int HORZ_AUXILIARY_LINE_NUMBER = 4;
    /** 補助線を引くグラフ値の区切り間隔 */
    private static final int GRAPH_VALUE_INTERVAL = 20;
    /** インディケータを表示するラインの線の幅 */
    private static final float INDICATOR_LINE_STROKE_WIDTH = 5.0f;
    /** 補助線を描画する間隔 */
    private static final float AUXILIARY_LINE_DRAWING_INTERVAL = 0.1f;

    /** マーカー半径 */
    private float mMarkerSize;
    /** グラフマージン */
    private float mGraphMarginTop;
    /**
     * Left, right and bottom margins in pixels, read from dimension resources; onLayout subtracts
     * them from the view size to get the plot rectangle.
     */
    private float mGraphMarginLeft;
    private float mGraphMarginRight;
    private float mGraphMarginBottom;
    /** グラフ幅(onLayout()で確定) */
    private float mGraphWidth;
    /** グラフ高さ(onLayout()で確定) */
    private float mGraphHeight;
    /** グラフ原点x座標 */
    private float mGraphX;
    /** グラフ原点y座標 */
    private float mGraphY;
    /** 目盛文言のmarginTop */
    private float mGraphTextMarginTop;
    /** グラフの目盛り文言のmarginRight */
    private float mGraphScaleTextMarginRight;
    /** グラフ線(backswing/downswing)の幅 */
    private float mGraphLineStrokeWidth;
    /** グラフ横軸の目盛文言 フォントサイズ */
    private float mGraphTextFontSize;
    /** 描画範囲の枠線の幅dp */
    private float mGraphStrokeWidth;
    /** グラフに表示する縦軸の最大値 */
    private int mGraphMaxValue;
    /** グラフに表示する縦軸の最小値 */
    private int mGraphMinValue;

    /**
     * Per-swing snapshot of the indices, rotation extremes and sampling rate that onDraw needs to
     * size the axes and to pick which swing sets the guide-line spacing; it is filled only through
     * createSwingProperty.
     */
    private class RotationGraphSwingProperty {
        private int mAddressIndex;
        private int mTopIndex;
        private int mImpactIndex;
        private int mMinRotatoinIndex;
        private int mMaxRotationIndex;
        private float mMinRotation;
        private float mMaxRotation;
        private int mSamplingRate;
        /** コンストラクタ */
        private RotationGraphSwingProperty() {
        }
        /**
         * アドレスからトップまでの長さを取得する
         * @return アドレスからトップまでの長さ(indexea)
         */
        private int lengthAddressToTop() {
            // Sample count of the backswing part; onDraw compares it between swings to pick the
            // longer one for the left-half vertical guides.
            return mTopIndex - mAddressIndex;
        }

        /**
         * トップからインパクトまでの長さを取得する
         * @return トップからインパクトまでの長さ(indexea)
         */
        private int lengthTopToImpact() {
            // Sample count of the downswing; it is the divisor that gives the right-half pixels
            // per index.
            return mImpactIndex- mTopIndex;
        }
    }
    /**
     * コンストラクタ
     */
    public RotationGraphView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * 当クラスのオリジナルdimension dp→pixcel 変換
     */
    @Override
    protected void dp2pixelOfSpecifiedValue() {
        // Converts each dimension resource to pixels. onLayout and the draw methods read these
        // fields, so they need to be filled before layout.
        Resources resources = getResources();

        // マーカー半径
        mMarkerSize = resources.getDimension(
                R.dimen.analysis_detail_sub_rotation_graph_marker_size);
        // 描画範囲枠線
        mGraphStrokeWidth = resources.getDimension(
                R.dimen.analysis_detail_sub_rotation_graph_stroke_width);
        // グラフ線幅(backswing, downswing)
        mGraphLineStrokeWidth = resources.getDimension(
                R.dimen.analysis_detail_sub_rotation_graph_line_stroke_width);
        // グラフマージン
        mGraphMarginTop = resources.getDimension(R.dimen.analysis_detail_sub_rotation_graph_marginTop);
        mGraphMarginLeft = resources.getDimension(R.dimen.analysis_detail_sub_rotation_graph_margin_left);
        mGraphMarginRight = resources.getDimension(R.dimen.analysis_detail_sub_rotation_graph_margin_right);
        mGraphMarginBottom = resources.getDimension(R.dimen.analysis_detail_sub_rotation_graph_margin_bottom);
        // 横軸(index値)マージン
        mGraphTextMarginTop = resources
                .getDimension(R.dimen.analysis_detail_sub_rotation_graph_text_margin_top);
        // 縦軸(角度値)マージン
        mGraphScaleTextMarginRight = resources
                .getDimension(R.dimen.analysis_detail_sub_rotation_graph_scale_text_margin_right);
        mGraphTextFontSize = resources
                .getDimension(R.dimen.analysis_detail_sub_rotation_graph_text_font_size);
    }

    /**
     * このビューの幅などを設定する
     * @param changed	このビューに新しくサイズ/位置が割り当てられたか.
	 * @param l			このビューのレフト位置(親ビューを基準とした位置)
	 * @param t			このビューのトップ位置(親ビューを基準とした位置)
	 * @param r			このビューのライト位置(親ビューを基準とした位置)
	 * @param b			このビューのボトム位置(親ビューを基準とした位置)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // 描画範囲座標
        mGraphX = mGraphMarginLeft;
        mGraphY = mGraphMarginTop;
        // The plot is the view size minus the margins. Half of this width is the boundary between
        // the backswing and downswing halves used throughout the draw code.
        mGraphWidth = getWidth() - mGraphMarginLeft - mGraphMarginRight;
        mGraphHeight = getHeight() - mGraphMarginTop - mGraphMarginBottom;
    }

    /**
     * ビューのコンテンツ描画を行う
     * @param canvas Canvasオブジェクト
     */
    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {

        // スイング解析情報の取得
        SwingAnalysisResultInfo swingDataInfo = this.getSwingDataInfo();
        // The comparison swing is only read when isCompared() is true.
        SwingAnalysisResultInfo targetSwingDataInfo = this.getTargetDataInfo();

        // 最大、最小の回転角度
        RotationGraphSwingProperty srcProperty;
        RotationGraphSwingProperty targetProperty = null;
        float valMinRotaion;
        float valMaxRotation;
        int samplingRate;
        // When comparing, both swings are measured, and the vertical range takes the smaller
        // minimum and the larger maximum so both curves fit.
        if (this.isCompared()) {
            srcProperty = new RotationGraphSwingProperty();
            createSwingProperty(srcProperty, swingDataInfo);

            targetProperty = new RotationGraphSwingProperty();
            createSwingProperty(targetProperty, targetSwingDataInfo);

            valMinRotaion = Math.min(srcProperty.mMinRotation, targetProperty.mMinRotation);
            valMaxRotation = Math.max(srcProperty.mMaxRotation, targetProperty.mMaxRotation);
            // The source swing's sampling rate sets the vertical guide spacing for both swings.
            samplingRate = srcProperty.mSamplingRate;
        }
        else {
            srcProperty = new RotationGraphSwingProperty();
            createSwingProperty(srcProperty, swingDataInfo);

            valMinRotaion = srcProperty.mMinRotation;
            valMaxRotation = srcProperty.mMaxRotation;
            samplingRate = srcProperty.mSamplingRate;
        }

        // Each half of the plot gets the same width, whatever number of samples it holds.
        float halfWidth = mGraphWidth / 2;

        // 1indexea値のgraph幅(dp単位)の取得
        float v1IndexPerDp1;
        float v1IndexPerDp2;
        if (this.isCompared()) {
            // Left-half scale maps index 0 to the left edge and the top index to halfWidth;
            // halfWidth 300 and top index 150 give 2 pixels per index. Without a comparison the
            // target scale is 0, so Math.max later picks the source value.
            v1IndexPerDp1 = (float) halfWidth / srcProperty.mTopIndex;
            v1IndexPerDp2 = (float) halfWidth / targetProperty.mTopIndex;
        }
        else {
            v1IndexPerDp1 = (float) halfWidth / srcProperty.mTopIndex;
            v1IndexPerDp2 = 0f;
        }
        float v2IndexPerDp1;
        float v2IndexPerDp2;
        if (this.isCompared()) {
            // Right-half scale spreads the same half width over the top-to-impact sample count; a
            // 60-sample downswing in 300 pixels gets 5 pixels per index.
            v2IndexPerDp1 = (float) halfWidth / srcProperty.lengthTopToImpact();
            v2IndexPerDp2 = (float) halfWidth / targetProperty.lengthTopToImpact();
        }
        else {
            v2IndexPerDp1 = (float) halfWidth / srcProperty.lengthTopToImpact();
            v2IndexPerDp2 = 0f;
        }

        // 横補助線の配置情報を取得
        mGraphMinValue = (int)(Math.floor((Math.abs(valMinRotaion) + 10f) / 10d) * 10) * -1;
        if (mGraphMinValue % 20 <= -10) {
            mGraphMinValue -= 10;
        }
        if (mGraphMinValue > GRAPH_MIN_MAX_VALUE) {
            mGraphMinValue = GRAPH_MIN_MAX_VALUE;
        }
        else if (mGraphMinValue < GRAPH_MIN_VALUE) {
            mGraphMinValue = GRAPH_MIN_VALUE;
        }
        // Upper bound follows the same pattern upward: 95 gives ceil(105/10)*10 = 110, whose
        // remainder 10 lifts it to 120. The result is then clamped to [60, 180].
        mGraphMaxValue = (int)(Math.ceil((valMaxRotation + 10f) / 10d) * 10);
        if (mGraphMaxValue % 20 >= 10) {
            mGraphMaxValue += 10;
        }
        if (mGraphMaxValue < GRAPH_MAX_MIN_VALUE) {
            mGraphMaxValue = GRAPH_MAX_MIN_VALUE;
        }
        else if (mGraphMaxValue > GRAPH_MAX_VALUE) {
            mGraphMaxValue = GRAPH_MAX_VALUE;
        }
        // Both bounds are multiples of 20, so their span divides evenly by 4 and the five
        // horizontal guide values run from min to exactly max; -40 to 120 gives -40, 0, 40, 80,
        // 120.
        List<Integer> hashLine = new ArrayList<>();
        for (int i = 0; i <= HORZ_AUXILIARY_LINE_NUMBER; i++) {
            int hashValue = ((mGraphMaxValue - mGraphMinValue) / HORZ_AUXILIARY_LINE_NUMBER)
                    * i + mGraphMinValue;
            hashLine.add(hashValue);
        }

        // 縦補助線の配置情報を取得
        RotationGraphSwingProperty v1Property;
        // The swing with the longer backswing supplies the left-half vertical guide indices.
        if (this.isCompared()) {
            if (srcProperty.lengthAddressToTop() > targetProperty.lengthAddressToTop()) {
                v1Property = srcProperty;
            }
            else {
                v1Property = targetProperty;
            }
        }
        else {
            v1Property = srcProperty;
        }
        // Vertical guides start one step after the address index and advance by samplingRate * 0.1
        // indices, truncated to int, while they stay at or below the top index; a rate of 1000
        // from address 50 gives 150, 250 and so on.
        int vhashLineAddress = (int) (v1Property.mAddressIndex + samplingRate
                * AUXILIARY_LINE_DRAWING_INTERVAL);
        List<Integer> v1VHashLine = new ArrayList<>();
        while (vhashLineAddress <= v1Property.mTopIndex) {
            v1VHashLine.add(vhashLineAddress);
            vhashLineAddress = (int) (vhashLineAddress + samplingRate * AUXILIARY_LINE_DRAWING_INTERVAL);
        }

        RotationGraphSwingProperty v2Property;
        if (this.isCompared()) {
            if (srcProperty.lengthTopToImpact() > targetProperty.lengthTopToImpact()) {
                v2Property = srcProperty;
            }
            else {
                v2Property = targetProperty;
            }
        }
        else {
            v2Property = srcProperty;
        }
        List<Integer> v2VHashLine = new ArrayList<>();
        // This loop continues from the value where the left-half loop stopped, so the step
        // sequence runs unbroken across the top and ends at the impact index of the swing with the
        // longer downswing.
        while (vhashLineAddress <= v2Property.mImpactIndex) {
            v2VHashLine.add(vhashLineAddress);
            vhashLineAddress = (int) (vhashLineAddress + samplingRate * AUXILIARY_LINE_DRAWING_INTERVAL);
        }

        // 背景の初期描画
        this.drawGraphBackground(canvas);
        // 補助線の描画
        this.drawGraphLine(canvas, Math.max(v1IndexPerDp1, v1IndexPerDp2),
                Math.max(v2IndexPerDp1, v2IndexPerDp2), v2Property.mTopIndex, hashLine, v1VHashLine, v2VHashLine);
        // グラフ両サイドのテキストを描画
        this.drawGraphLabelText(canvas);

        // 最大角度の領域色表示
        if (this.isCompared()) {
            // The highlight band uses only the focused swing's data and its own per-half scales.
            if (this.getFocus() == CommonParameter.FOCUS_SWING.SOURCE) {
                this.drawMaxRotationHighlight(canvas, swingDataInfo, v1IndexPerDp1, v2IndexPerDp1);
            }
            else {
                this.drawMaxRotationHighlight(canvas, targetSwingDataInfo, v1IndexPerDp2, v2IndexPerDp2);
            }
        }
        else {
            this.drawMaxRotationHighlight(canvas, swingDataInfo, v1IndexPerDp1, v2IndexPerDp1);
        }

        // ライン描画
        if (this.isCompared()) {
            // The unfocused swing is plotted first and the focused one second, so the focused
            // curve and fill sit on top. The source always uses the primary colors and the target
            // the secondary colors.
            if (this.getFocus() == CommonParameter.FOCUS_SWING.SOURCE) {
                this.drawGraphPlot(canvas, targetSwingDataInfo, v1IndexPerDp2, v2IndexPerDp2,
                        R.color.secondarya, R.color.secondarya_05);
                this.drawGraphPlot(canvas, swingDataInfo, v1IndexPerDp1, v2IndexPerDp1,
                        R.color.primarya, R.color.primarya_05);
            }
            else {
                this.drawGraphPlot(canvas, swingDataInfo, v1IndexPerDp1, v2IndexPerDp1,
                        R.color.primarya, R.color.primarya_05);
                this.drawGraphPlot(canvas, targetSwingDataInfo, v1IndexPerDp2, v2IndexPerDp2,
                        R.color.secondarya, R.color.secondarya_05);
            }
        }
        else {
            this.drawGraphPlot(canvas, swingDataInfo, v1IndexPerDp1, v2IndexPerDp1, R.color.primarya, R.color.primarya_05);
        }

        // マーカー表示
        if (this.isCompared()) {
            // Markers are drawn only for the focused swing, after the plots so that they stay
            // visible.
            if (this.getFocus() == CommonParameter.FOCUS_SWING.SOURCE) {
                this.drawGraphMaker(canvas, swingDataInfo, v1IndexPerDp1, v2IndexPerDp1, hashLine, R.color.primarya);
            }
            else {
                this.drawGraphMaker(canvas, targetSwingDataInfo, v1IndexPerDp2, v2IndexPerDp2, hashLine, R.color.secondarya);
            }
        }
        else {
            this.drawGraphMaker(canvas, swingDataInfo, v1IndexPerDp1, v2IndexPerDp1, hashLine, R.color.primarya);
        }
    }

    /**
     * スイングの各種プロパティーを作成する
     * @param property プロパティー格納領域
     * @param swingDataInfo スイング解析データ
     */
    private void createSwingProperty(RotationGraphSwingProperty property,
                                     SwingAnalysisResultInfo swingDataInfo) {
        // Copies the swing's indices and sampling rate, and reads the rotation values at its
        // minimum- and maximum-rotation indices, which onDraw uses to size the vertical range.
        property.mAddressIndex = swingDataInfo.getAddressIndex();
        property.mTopIndex = swingDataInfo.getTopIndex();
        property.mImpactIndex = swingDataInfo.getImpactIndex();
        property.mMinRotatoinIndex = swingDataInfo.getMinRotationIndex();
        property.mMaxRotationIndex = swingDataInfo.getMaxRotationIndex();
        property.mMinRotation = swingDataInfo.getClubRotation4Index(property.mMinRotatoinIndex);
        property.mMaxRotation = swingDataInfo.getClubRotation4Index(property.mMaxRotationIndex);
        property.mSamplingRate = swingDataInfo.getSamplingRate();
    }

    /**
     * 最大の回転角度の範囲にグラデーションをつける
     * @param canvas カンバスオブジェクト
     * @param swingDataInfo スイング解析データ
     * @param v1IndexPerDp アドレス→トップ区間の1indexeaのdp値
     * @param v2IndexPerDp トップ→インパクト区間の1indexeaのdp値
     */
    private void drawMaxRotationHighlight(Canvas canvas, SwingAnalysisResultInfo swingDataInfo,
                                          float v1IndexPerDp, float v2IndexPerDp) {
        RectF rect;

        float halfWidth = mGraphWidth / 2;

        int topIndex = swingDataInfo.getTopIndex();
        int maxRotationIndex = swingDataInfo.getMaxRotationIndex();

        // v1またはv2から座標とサイズを特定する
        if (maxRotationIndex < swingDataInfo.getTopIndex()) {
            // A maximum before the top falls in the left half. The band spans from that index to
            // one index before the top, using the left-half scale.
            rect = new RectF(mGraphX + maxRotationIndex * v1IndexPerDp, mGraphY,
                    mGraphX + (topIndex - 1) * v1IndexPerDp, mGraphY + mGraphHeight);
        }
        else {
            // Otherwise the band starts at the half boundary and extends right by the maximum's
            // distance from the top, using the right-half scale. A maximum exactly at the top
            // gives a zero-width band.
            rect = new RectF(mGraphX + halfWidth, mGraphY,
                    mGraphX + halfWidth + (maxRotationIndex - topIndex) * v2IndexPerDp, mGraphY + mGraphHeight);
        }

        // paintにグラデーションを設定する
        Paint paintRange = new Paint();
        paintRange.setStyle(Paint.Style.FILL);
        paintRange.setAntiAlias(true);

        // The gradient runs left to right across the band through three evenly spaced stops of the
        // accent color. The masks limit the alpha bits, so an opaque accent goes from alpha 0x1f
        // to 0x80 to fully opaque at the right edge.
        int[] colors = new int[3];
        colors[0] = getColor(R.color.accenteda) & 0x1fffffff;
        colors[1] = getColor(R.color.accenteda) & 0x80ffffff;
        colors[2] = getColor(R.color.accenteda);

        Shader mShader = new LinearGradient(
                rect.left, rect.top, // 始点
                rect.right, rect.top, // 終点
                colors,  // 色の配列
                null, Shader.TileMode.CLAMP);
        paintRange.setShader(mShader);

        // 領域を描画する
        canvas.drawRect(rect, paintRange);
    }

    /**
     * グラフの細かい補助ラインなどを描画する
     * @param canvas
     */
    private void drawGraphLine(Canvas canvas, float v1IndexPerDp, float v2IndexPerDp,
                               int plotXHalfAddress, List<Integer> hashLine,
                               List<Integer> v1VHashLine, List<Integer> v2VHashLine) {

        //横線を引く
        drawGraphHorzLine(canvas, hashLine, true);

        //枠内の両端に引く
        drawGraphBothEnds(canvas);

        // Every vertical guide spans the full plot height.
        float startY = mGraphY;
        float stopY = mGraphY + mGraphHeight;
        float startX;
        float stopX;

        // グラフの補助線(縦線)を描画するための値を取得
        int size;
        Paint mPaint = getLinePaint();

        size = v1VHashLine.size();
        for (int i = 0; i < size; i++) {
            // Left-half guides sit at index times scale from the plot's left edge, the same
            // mapping drawGraphPlot uses for the backswing curve.
            startX = mGraphX + v1VHashLine.get(i) * v1IndexPerDp;
            stopX = startX;

            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
        }

        float halfWidth = mGraphWidth / 2;

        size = v2VHashLine.size();
        for (int i = 0; i < size; i++) {
            // Right-half guides are offset from the half boundary by their distance from
            // plotXHalfAddress, matching the downswing mapping in drawGraphPlot.
            startX = mGraphX + halfWidth + (v2VHashLine.get(i) - plotXHalfAddress) * v2IndexPerDp;
            stopX = startX;

            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
        }

        // 角度線を引く
        float y = this.getPlotY(RotationViewCommon.INDICATOR_ANGLE, mGraphMinValue, mGraphMaxValue);
        Paint paintZeroLine = new Paint();
        Shader mShader = new LinearGradient(mGraphX, y, mGraphX + mGraphWidth, y,
                RotationViewCommon.getDegLineShaderColors(getResources()), null, Shader.TileMode.CLAMP);

        paintZeroLine.setStrokeWidth(INDICATOR_LINE_STROKE_WIDTH);
        paintZeroLine.setShader(mShader);

        canvas.drawLine(mGraphX, y, mGraphX + mGraphWidth, y, paintZeroLine);
    }

    /**
     * グラフのタイトルなどを描画する
     * @param canvas
     */
    private void drawGraphLabelText(Canvas canvas) {
        float halfWidth = mGraphWidth / 2;

        // タイトルの描画
        float x = mGraphX + halfWidth / 2;
        drawGraphVertLabel(canvas, x, R.string.analysis_detail_rotation_graph_vert_label_backswing);

        x = mGraphX + halfWidth + (halfWidth / 2);
        drawGraphVertLabel(canvas, x, R.string.analysis_detail_rotation_graph_vert_label_downswing);

        // The axis label's x is built from the bottom margin and half the plot height, and its y
        // from the left margin; drawGraphHorzLabel decides how they are applied.
        x = mGraphMarginBottom + (mGraphHeight / 2);
        float y = mGraphMarginLeft / 2.5f;
        drawGraphHorzLabel(canvas, x, y, R.string.analysis_detail_rotation_graph_horz_label);
    }

    /**
     * グラフ内に実際に折れ線などを描画する
     *
     * @param canvas                     canvasオブジェクト
     * @param swingDataInfo              スイング解析情報
     * @param indexeaOfDp1               アドレス→トップ区間のindex値に対する幅
     * @param indexeaOfDp2               トップ→インパクト区間のindex値に対する幅
     * @param colorIdAddressTop          1区間のグラデーションの色ID
     * @param colorIdTopImpact           2区間のグラデーションの色ID
     */
    private void drawGraphPlot(Canvas canvas, SwingAnalysisResultInfo swingDataInfo,
                               float indexeaOfDp1, float indexeaOfDp2,
                               int colorIdAddressTop, int colorIdTopImpact) {
        float x = 0;
        float y;

        float halfWidth = mGraphWidth / 2;
        // Baseline for the filled areas. mGraphMinValue is at most -20, so Math.max picks 0 and
        // each fill runs between the curve and the 0-degree line.
        float plotPreY = this.getPlotY(Math.max(0 , mGraphMinValue),
                mGraphMinValue, mGraphMaxValue);

        // アドレス→トップの線を描画
        Path graphPath = new Path();
        Path gradationPath = new Path();

        Paint paint = new Paint();
        paint.setColor(getColor(R.color.white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mGraphLineStrokeWidth);
        paint.setAntiAlias(true);
        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setStrokeWidth(0);
        paint.setAntiAlias(true);
        // The backswing path starts at index 0, not at the address index, and ends at the top
        // index at x = halfWidth.
        for (int i = 0; i <= swingDataInfo.getTopIndex(); i++) {
            y = this.getPlotY(swingDataInfo.getClubRotation4Index(i),
                    mGraphMinValue, mGraphMaxValue);
            x = mGraphX + i * indexeaOfDp1;
            if (i == 0) {
                graphPath.moveTo(x, y);
                gradationPath.moveTo(x, y);
            } else {
                graphPath.lineTo(x, y);
                gradationPath.lineTo(x, y);
            }
        }
        // Dropping from the last x to the baseline and back to the left edge closes the polygon
        // between the curve and 0 degrees.
        gradationPath.lineTo(x, plotPreY);
        gradationPath.lineTo(mGraphX, plotPreY);
        gradationPath.close();
        paint2.setColor(getColor(colorIdAddressTop));
        // setAlpha must follow setColor, since setColor replaces the alpha; 128 gives a
        // half-transparent fill. The fill is drawn before the line, so the white curve stays on
        // top.
        paint2.setAlpha(128);
        canvas.drawPath(gradationPath, paint2);
        canvas.drawPath(graphPath, paint);

        // トップ→インパクトの線を描画
        graphPath = new Path();
        gradationPath = new Path();
        // The downswing path starts again at the top index, so both halves meet at the boundary x
        // = halfWidth.
        for (int i = swingDataInfo.getTopIndex(); i <= swingDataInfo.getImpactIndex(); i++) {
            y = this.getPlotY(swingDataInfo.getClubRotation4Index(i),
                    mGraphMinValue, mGraphMaxValue);
            x = mGraphX + halfWidth + (i - swingDataInfo.getTopIndex()) * indexeaOfDp2;
            if (i == swingDataInfo.getTopIndex()) {
                graphPath.moveTo(x, y);
                gradationPath.moveTo(x, y);
            } else {
                graphPath.lineTo(x, y);
                gradationPath.lineTo(x, y);
            }
        }
        // x still holds the impact sample's position from the loop, so the polygon drops straight
        // down from the curve's right end.
        gradationPath.lineTo(x, plotPreY); // ループ最後のxを利用
        gradationPath.lineTo(mGraphX + halfWidth, plotPreY);
        gradationPath.close();
        paint2.setColor(getColor(colorIdTopImpact));
        paint2.setAlpha(128);
        canvas.drawPath(gradationPath, paint2);
        canvas.drawPath(graphPath, paint);
    }

    /**
     * グラフ内にマーカーを表示する
     *
     * @param canvas         canvasオブジェクト
     * @param swingDataInfo  スイング解析情報
     * @param indexeaOfDp1   1区間分
     * @param indexeaOfDp2   2区間分
     * @param hashLine       グラフの目盛りの配列
     * @param colorId        マーカーの塗りつぶし色ID
     */
    private void drawGraphMaker(Canvas canvas, SwingAnalysisResultInfo swingDataInfo,
                                float indexeaOfDp1, float indexeaOfDp2,
                                List<Integer> hashLine, int colorId) {
        float x;
        float y;

        int addressIndex = swingDataInfo.getAddressIndex();
        int topIndex = swingDataInfo.getTopIndex();
        float halfWidth = mGraphWidth / 2;

        int outLineColor = getColor(R.color.white);
        int fillColor = getColor(colorId);

        // ハーフウェイバックマーカーを描画
        int halfwayBackIndex = swingDataInfo.getHalfwayBackIndex();
        // The halfway-back marker is drawn only when its index lies between address and top,
        // because it is placed with the left-half scale.
        if(addressIndex <= halfwayBackIndex && halfwayBackIndex <= topIndex) {
            y = this.getPlotY(swingDataInfo.getClubRotation4Index(halfwayBackIndex),
                    mGraphMinValue, mGraphMaxValue);
            x = mGraphX + halfwayBackIndex * indexeaOfDp1;
            GraphicMarkerUtil.drawMakerOfCircle(canvas, x, y, outLineColor, fillColor, mMarkerSize);
        }
        // 最大角度のマーカーを描画
        int maxRotationIndex = swingDataInfo.getMaxRotationIndex();
        float maxRotation = swingDataInfo.getClubRotation4Index(maxRotationIndex);
        // Uses the same left/right split as drawMaxRotationHighlight, so the down triangle sits at
        // one edge of the highlighted band.
        if (maxRotationIndex < swingDataInfo.getTopIndex()) {
            x = mGraphX + maxRotationIndex * indexeaOfDp1;
            y = this.getPlotY(maxRotation, mGraphMinValue, mGraphMaxValue);
        }
        else {
            x = mGraphX + halfWidth + (maxRotationIndex - topIndex) * indexeaOfDp2;
            y = this.getPlotY(maxRotation, mGraphMinValue, mGraphMaxValue);
        }
        GraphicMarkerUtil.drawMarkerOfDownTriangle(canvas, x, y, outLineColor, fillColor, mMarkerSize);
    }
    
    /**
     * グラフ両端に配置するSeekBar幅の左マージンを取得する
     * @return
     */
    @Override
    protected float getSeekBarLeftMargin() {
        // Overrides supplying the seek bar margins, read from resources on each call.
        return this.getResources().getDimension(R.dimen
                .analysis_detail_sub_rotation_graph_seekbar_marginLeft);
    }

    /**
     * グラフ両端に配置するSeekBar幅の右マージンを取得する
     * @return
     */
    @Override
    protected float getSeekBarRightMargin() {
        return this.getResources().getDimension(R.dimen
                .analysis_detail_sub_rotation_graph_seekbar_marginRight);
    }

    /**
     * グラフの左端のx座標を取得する
     */
    @Override
    protected float getGraphX() {
        // These getters return the geometry computed in onLayout, so they return 0 before the
        // first layout.
        return mGraphX;
    }

    /**
     * グラフの上端のy座標を取得する
     */
    @Override
    protected float getGraphY() {
        return mGraphY;
    }

    /**
     * グラフの幅を取得する
     * @return
     */
    @Override
    protected float getGraphWidth() {
        return mGraphWidth;
    }

    /**
     * グラフの高さを取得する  補助線用
     * @return
     */
    @Override
    protected float getGraphHeight() {
        return mGraphHeight;
    }

    /**
     * 描画範囲の枠線の幅
     * @return
     */
    @Override
    protected float getGraphStrokeWidth() {
        return mGraphStrokeWidth;
    }

    /**
     * 本体グラフのフォントサイズを取得する
     * @return
     */
    @Override
    protected float getGraphTextFontSize() {
        return mGraphTextFontSize;
    }

    /**
     * グラフの目盛りのMarginTopを取得
     * @return
     */
    @Override
    protected float getGraphVertTextMarginTop() {
        return mGraphTextMarginTop;
    }

    /**
     * グラフの目盛り文言のMarginRightを取得する
     * @return
     */
    @Override
    protected float getGraphScaleTextMarginRight() { return mGraphScaleTextMarginRight; }

    /**
     * マーカーテキストのMarginを取得する
     * @return
     */
    @Override
    protected float getGraphVertScaleTextMargin() {
        // No extra margin is applied to marker text in this graph.
        return 0;
    }
}
