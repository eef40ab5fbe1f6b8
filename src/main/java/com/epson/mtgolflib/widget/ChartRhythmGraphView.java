/*
 * Draws the rhythm chart: a legend row of colored squares with labels, then a grid of rows with
 * bars for the tempo ratio and top ratio of the current swing, of the comparison target or of past
 * swings, plus one fixed downswing bar of 1. dp2pixelOfSpecifiedValue converts the legend sizes to
 * pixels. onMeasure shortens the view in comparison mode, and onLayout stores the graph rectangle
 * that the getGraph* overrides hand to the base class. onDraw rebuilds ChartGraphData from the
 * swing info on every pass, then draws the legend, background, scale and grid, titles, and the
 * bars last. The scale and the bars share one maximum taken over all entries.
 */
package com.epson.mtgolflib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * "リズム"のグラフ を描画するView
 */
public class ChartRhythmGraphView extends ChartGraphBaseView {
    // 解析時の横方向のプロット数.
    private static final int ANALYSIS_PLOT_NUMBER = 12;
    // 比較時の横方向のプロット数.
    private static final int COMPARE_PLOT_NUMBER = 8;
    /**
     * Row indices for getPlotRect; the back and top bars of entry i go at these values plus i, so
     * in analysis mode the rows before 5 hold backswing bars and the top bars start at row 5,
     * while the two comparison entries use rows 0–1 and 3–4.
     */
    private static final int ANALYSIS_BACK_PLOT_INDEX = 0;
    private static final int ANALYSIS_TOP_PLOT_INDEX = 5;
    private static final int COMPARE_BACK_PLOT_INDEX = 0;
    private static final int COMPARE_TOP_PLOT_INDEX = 3;

    /**
     * Legend sizes in pixels, filled by dp2pixelOfSpecifiedValue before measuring needs them.
     */
    private float mGraphSquareSize;        // グラフの色つき四角のサイズ
    private float mGraphSquareMarginLeft;  // グラフの色つき四角の左端からのmargin
    private float mGraphSquareLabelMarginLeft;  // グラフの色つき四角とラベルテキストのmargin
    /**
     * Used vertically despite its name: it is added to the graph's top offset, and half of it is
     * the legend squares' top edge.
     */
    private float mLabelRegionWidth;       // ラベル表示領域の横幅
    /**
     * Graph rectangle computed in onLayout and returned by the getGraph* overrides, so it holds
     * meaningful values only after layout.
     */
    private float mGraphX;                 // グラフ領域左上のX座標
    private float mGraphY;                 // グラフ領域左上のY座標
    private float mGraphWidth;             // グラフ領域の横幅
    private float mGraphHeight;            // グラフ領域の縦幅

    public ChartRhythmGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the base conversion first, then adds the four legend dimensions this view needs.
     */
    @Override
    protected void dp2pixelOfSpecifiedValue() {
        // あらかじめ単位をpxに変換します
        super.dp2pixelOfSpecifiedValue();

        mGraphSquareSize = getDimension(R.dimen.analysis_detail_sub_tempo_rhythmgraph_label_square_size);
        mGraphSquareMarginLeft = getDimension(R.dimen.analysis_detail_sub_tempo_rhythmgraph_square_marginleft);
        mGraphSquareLabelMarginLeft = getDimension(R.dimen.analysis_detail_sub_tempo_rhythmgraph_label_marginleft);
        mLabelRegionWidth = getDimension(R.dimen.analysis_detail_sub_tempo_rhythmgraph_label_width);
    }

    /**
     * With 8 rows instead of 12, comparison mode keeps the analysis row spacing by keeping 7/11 of
     * the free graph height and subtracting the rest from the offered size, which is then forced
     * with EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isCompared()) {
            // 比較時は必要な分だけの高さにします
            TextPaint sp = getScaleTextPaint();
            float w = getTextHeight(sp, getString(R.string.analysis_rhythm_time_ratio));
            float sh = getTextHeight(sp, "0");
            // Must equal the mGraphY offset in onLayout: legend space, ratio title height, digit
            // height and two scale text margins.
            float y = mLabelRegionWidth + w + sh + getGraphVertScaleTextMargin() * 2;
            float freeY = MeasureSpec.getSize(heightMeasureSpec) - y - getGraphMarginBottom();
            // Example: height 1000, top offset 100, bottom margin 20. That gives freeY 880 and
            // justY 560, so 320 px are cut and the view measures 680.
            float justY = (freeY / (ANALYSIS_PLOT_NUMBER - 1)) * (COMPARE_PLOT_NUMBER - 1);
            int mh = MeasureSpec.getSize(heightMeasureSpec) - (int)(freeY - justY);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputed after the base layout because the sizes come from getWidth and getHeight.
        super.onLayout(changed, left, top, right, bottom);

        // 座標の情報をセットします
        TextPaint sp = getScaleTextPaint();
        float w = getTextHeight(sp, getString(R.string.analysis_rhythm_time_ratio));
        float sh = getTextHeight(sp, "0");
        mGraphX = getGraphMarginLeft();
        mGraphY = mLabelRegionWidth + w + sh + getGraphVertScaleTextMargin() * 2;
        // The width loses the left and right margins; the height loses the top offset and the
        // bottom margin.
        mGraphWidth = getWidth() - mGraphX - getGraphMarginRight();
        mGraphHeight = getHeight() - mGraphY - getGraphMarginBottom();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Entry 0 is always the current swing and is the only entry drawn in the phase colors;
        // when comparing, entry 1 is the target, otherwise entries 1 onward are the past swings in
        // array order.
        ChartGraphData[] gDatas;
        if (isCompared()) {
            gDatas = new ChartGraphData[]{
                    new ChartGraphData(getSwingDataInfo().getDownSwingTime(), getSwingDataInfo().getTempoRatio(), getSwingDataInfo().getTopTime()),
                    new ChartGraphData(getTargetDataInfo().getDownSwingTime(), getTargetDataInfo().getTempoRatio(), getTargetDataInfo().getTopTime())};
        } else {
            SwingAnalysisResultInfo[] pastSwingDataInfos = getPastSwingDataInfos();
            gDatas = new ChartGraphData[pastSwingDataInfos.length + 1];

            gDatas[0] = new ChartGraphData(getSwingDataInfo().getDownSwingTime(), getSwingDataInfo().getTempoRatio(), getSwingDataInfo().getTopTime());
            for(int j = 0; j < pastSwingDataInfos.length; j++) {
                gDatas[j + 1] = new ChartGraphData(pastSwingDataInfos[j].getDownSwingTime(), pastSwingDataInfos[j].getTempoRatio(), pastSwingDataInfos[j].getTopTime());
            }
        }

        // ラベル部分を描画します
        String[] labels = new String[4];
        labels[0] = getString(R.string.analysis_detail_tempo_graph_squarelabel_backswing);
        labels[1] = getString(R.string.analysis_detail_tempo_graph_squarelabel_top);
        labels[2] = getString(R.string.analysis_detail_tempo_graph_squarelabel_downswing);
        labels[3] = getString(R.string.analysis_detail_tempo_graph_squarelabel_before);
        int[] colors = new int[4];
        colors[0] = getColorBackswing();
        colors[1] = getColorTop();
        colors[2] = getColorDownswing();
        colors[3] = getColorPastSwing();
        float vX = 0;
        float vY = mLabelRegionWidth / 2;
        // Comparison mode stops before the fourth label, so the past-swing legend appears only in
        // analysis mode; each call returns the right end of its text, and the next square starts
        // one square margin further on.
        if (isCompared()) {
            for(int i = 0; i < labels.length - 1; i++) { vX = drawSquareAndLabel(canvas, vX + mGraphSquareMarginLeft, vY, labels[i], colors[i]); }
        } else {
            for(int i = 0; i < labels.length; i++) { vX = drawSquareAndLabel(canvas, vX + mGraphSquareMarginLeft, vY, labels[i], colors[i]); }
        }

        // グラフの背景色を描画する
        drawGraphBackground(canvas);
        // グラフの折れ線を描画する
        drawGraphLine(canvas, gDatas);
        // グラフのラベル部分
        drawGraphLabelText(canvas, R.string.analysis_rhythm_time_ratio, R.string.analysis_ratio);
        // グラフのプロット部分を描画する
        drawGraphPlot(canvas, gDatas);
    }

    /**
     * ラベルの四角い点とテキストを描画します
     *
     * @param canvas      キャンバス
     * @param startX      描画の開始X値
     * @param centerY     四角の上端Y値
     * @param labelString ラベルのテキスト
     * @param labelColor  ラベルの四角い点の色
     * @return 最終X位置
     */
    private float drawSquareAndLabel(Canvas canvas, float startX, float centerY, String labelString, int labelColor) {
        // The square's top edge is centerY and the text baseline is its bottom edge, so the text
        // stands level with the square; the text paint copies this paint and so takes the label
        // color.
        Paint sp = new Paint();
        sp.setAntiAlias(true);
        sp.setColor(labelColor);
        sp.setStyle(Paint.Style.FILL);

        float left = startX;
        float top = centerY;
        float right = left + mGraphSquareSize;
        float bottom = top + mGraphSquareSize;
        canvas.drawRect(left, top, right, bottom, sp);

        TextPaint tp = new TextPaint(sp);
        tp.setTextSize(getGraphTextFontSize());
        float lX = right + mGraphSquareLabelMarginLeft;
        float lY = bottom;
        canvas.drawText(labelString, lX, lY, tp);

        // Right end of the label text, e.g. startX 10, square 12, label margin 6 and text 40 wide
        // give 10 + 12 + 6 + 40 = 68.
        return lX + tp.measureText(labelString);
    }

    // -----------------------------------------------------------------------------

    /**
     * グラフの折れ線を描画します
     *
     * @param canvas  キャンバス
     * @param gDatas グラフデータ格納配列
     */
    private void drawGraphLine(Canvas canvas, ChartGraphData[] gDatas) {
        // グラフに沿った横線の描画をします
        drawGraphHorzLine(canvas);

        // 一つのチャートの領域の高さ
        float spaceY = mGraphHeight / (getHorzPlotNumber() - 1);

        // Scale values are left-aligned at the graph's right edge, so they sit just outside the
        // graph on its right.
        TextPaint mTextPaint = new TextPaint(getScaleTextPaint());
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // 目盛りを表示します
        float vX = mGraphX + mGraphWidth;
        float vY = 0;
        String vStr;

        vY = mGraphY + spaceY * 1;
        vStr = String.format("%.1f", gDatas[0].mTempoRatio);
        mTextPaint.setColor(getColorBackswing());
        canvas.drawText(vStr, vX, vY, mTextPaint);

        if (isCompared()) {
            vY = mGraphY + spaceY * 4;
        } else {
            vY = mGraphY + spaceY * 6;
        }
        vStr = String.format("%.1f", gDatas[0].mTopRatio);
        mTextPaint.setColor(getColorTop());
        canvas.drawText(vStr, vX, vY, mTextPaint);

        vY = mGraphY + mGraphHeight;
        // The top ratio is divided by the downswing time, so the downswing's own value is the
        // constant 1.
        vStr = "1";
        mTextPaint.setColor(getColorDownswing());
        canvas.drawText(vStr, vX, vY, mTextPaint);

        // 縦方向の数字
        List<String> vhashNum = new ArrayList<String>();

        //横方向の最大値を探します
        int maxData = 0;
        // getMaxData never returns less than 1, so the axis always has at least the marks 0 and 1;
        // ratios 3.2 and 0.8 give maxData 4.
        for(int j = 0; j < gDatas.length; j++) { maxData = Math.max(maxData, gDatas[j].getMaxData()); }

        // One mark per whole ratio unit from 0 to maxData inclusive, so maxData 4 gives the five
        // marks "0" to "4".
        for (int i = 0; i <= maxData ; i++) {
            vhashNum.add(String.valueOf(i));
        }
        // 縦目盛線を描画します
        // 数値にprefixとしてplusを追加する
        boolean hasPlus = false;
        // hasPlus false asks the base class for marks without a plus prefix.
        drawGraphVertLine(canvas, vhashNum, hasPlus);
    }

    /**
     * グラフのプロットされた領域を描画します
     *
     * @param canvas  キャンバス
     * @param gDatas グラフデータ格納配列
     */
    private void drawGraphPlot(Canvas canvas, ChartGraphData[] gDatas) {
        Paint sp = new Paint();
        sp.setAntiAlias(true);
        sp.setStyle(Paint.Style.FILL);

        //横方向の最大値を探します
        int maxData = 0;
        // Same maximum as drawGraphLine, so the bars line up with the marks drawn there.
        for(int j = 0; j < gDatas.length; j++) { maxData = Math.max(maxData, gDatas[j].getMaxData()); }

        int startTopPlotIndex = ANALYSIS_TOP_PLOT_INDEX;

        if (isCompared()) {
            startTopPlotIndex = COMPARE_TOP_PLOT_INDEX;
        }

        for (int i = 0; i < gDatas.length; i++) {
            int bColor = getColorBackswing();
            int tColor = getColorTop();
            // Targets and past swings share the past-swing color for both bars.
            if (i > 0) {
                bColor = getColorPastSwing();
                tColor = getColorPastSwing();
            }

            // バックスイングの領域をプロットします
            RectF rFB = getPlotRect(ANALYSIS_BACK_PLOT_INDEX + i, gDatas[i].mTempoRatio, maxData);
            sp.setColor(bColor);
            canvas.drawRect(rFB, sp);

            // トップの領域をプロットします
            RectF rFT = getPlotRect(startTopPlotIndex + i, gDatas[i].mTopRatio, maxData);
            sp.setColor(tColor);
            canvas.drawRect(rFT, sp);
        }

        // ダウンスイングの領域をプロットします
        RectF rFD = getPlotRect(getHorzPlotNumber() - 2, 1.0F, maxData);
        sp.setColor(getColorDownswing());
        canvas.drawRect(rFD, sp);
    }

    // -----------------------------------

    /**
     * チャートデータクラス
     */
    private final class ChartGraphData {
        private float mTempoRatio;      // テンポ比率
        private float mTopRatio;        // トップ比率

        /**
         * コンストラクタ
         */
        private ChartGraphData(float downSwingTime, float tempoRatio, float topTime) {
            // The tempo ratio goes through roundDown with one digit, matching the %.1f label; the
            // top ratio is derived here, e.g. top time 240 over downswing time 300 gives 0.8.
            mTempoRatio = UnitConverterUtil.roundDown(tempoRatio, 1);
            mTopRatio = topTime / downSwingTime;
        }

        /**
         * 縦目盛り最大値を返す
         *
         * @return 縦目盛り最大値
         */
        private int getMaxData() {
            // Starting from 1.0 keeps the result at least 1; the larger ratio is rounded up to a
            // whole unit, so 2.1 gives 3 and exactly 3.0 stays 3.
            float mMaxData = 1.0F;
            mMaxData = Math.max(mMaxData, mTempoRatio);
            mMaxData = Math.max(mMaxData, mTopRatio);
            return (int) Math.ceil(mMaxData);
        }
    }

    /**
     * These overrides give the rectangle stored in onLayout to the base class's drawing helpers.
     */
    @Override
    protected float getGraphX() {
        return mGraphX;
    }

    @Override
    protected float getGraphY() {
        return mGraphY;
    }

    @Override
    protected float getGraphWidth() {
        return mGraphWidth;
    }

    @Override
    protected float getGraphHeight() {
        return mGraphHeight;
    }

    @Override
    protected int getHorzPlotNumber() {
        // Row count used by the base class and by spaceY: 8 when comparing, 12 otherwise.
        int ret;
        if (isCompared()) { ret = COMPARE_PLOT_NUMBER; }
        else { ret = ANALYSIS_PLOT_NUMBER; }
        return ret;
    }
}
