/*
 * Draws the tempo chart: horizontal bars for the backswing, top and downswing times, in
 * milliseconds, of the current swing and of either the comparison target or past swings, grouped
 * in three blocks of rows. onMeasure shortens the view in comparison mode, and onLayout stores the
 * graph rectangle that the getGraph* overrides give to the base class. onDraw rebuilds
 * ChartGraphData on every pass, then draws background, scale values and grid, titles, and the bars
 * last. The scale and the bars share one maximum, a multiple of 300 ms over all entries.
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
import java.util.Locale;

/**
 * "テンポ"のグラフ を描画するView
 */
public class ChartTempoGraphView extends ChartGraphBaseView {

    // 10等分
    private static final int NUM_OF_SCALES = 10;
    // 解析時の横方向のプロット数.
    private static final int ANALYSIS_PLOT_NUMBER = 15;
    // 比較時の横方向のプロット数.
    private static final int COMPARE_PLOT_NUMBER = 9;
    /**
     * Each phase gets a third of the rows: the analysis blocks start at 0, 5 and 10 (rows 0–4,
     * 5–9, 10–14), the comparison blocks at 0, 3 and 6; entry i goes at block start plus i.
     */
    private static final int ANALYSIS_BACK_PLOT_INDEX = 0;
    private static final int ANALYSIS_TOP_PLOT_INDEX = ANALYSIS_PLOT_NUMBER / 3;
    private static final int ANALYSIS_DOWN_PLOT_INDEX = ANALYSIS_PLOT_NUMBER / 3 * 2;
    private static final int COMPARE_BACK_PLOT_INDEX = 0;
    private static final int COMPARE_TOP_PLOT_INDEX = COMPARE_PLOT_NUMBER / 3;
    private static final int COMPARE_DOWN_PLOT_INDEX = COMPARE_PLOT_NUMBER / 3 * 2;

    /**
     * Graph rectangle computed in onLayout; meaningful only after layout.
     */
    private float mGraphX; // グラフ領域左上のX座標
    private float mGraphY; // グラフ領域左上のY座標
    private float mGraphWidth; // グラフ領域の横幅
    private float mGraphHeight; // グラフ領域の縦幅

    public ChartTempoGraphView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * Comparison mode keeps the analysis row spacing by keeping 8/14 of the free graph height and
     * shrinking the measured height by the rest.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isCompared()) {
            // 比較時は必要な分だけの高さにします
            TextPaint sp = getScaleTextPaint();
            float w = getTextHeight(sp, getString(R.string.analysis_tempo_time));
            float sh = getTextHeight(sp, "0");
            // No legend sits above this graph, so the offset is only title height, digit height
            // and two scale margins, and it must equal mGraphY in onLayout.
            float y = w + sh + getGraphVertScaleTextMargin() * 2;
            float freeY = MeasureSpec.getSize(heightMeasureSpec) - y - getGraphMarginBottom();
            // Example: height 1000, top offset 80, bottom margin 20. That gives freeY 900 and
            // justY about 514.3, so the view measures 615.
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
        float w = getTextHeight(sp, getString(R.string.analysis_tempo_time));
        float sh = getTextHeight(sp, "0");
        mGraphX = getGraphMarginLeft();
        mGraphY = w + sh + getGraphVertScaleTextMargin() * 2;
        mGraphWidth = getWidth() - mGraphX - getGraphMarginRight();
        mGraphHeight = getHeight() - mGraphY - getGraphMarginBottom();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Entry 0 is the current swing; entry 1 is the target when comparing, otherwise entries 1
        // onward are past swings in order.
        ChartGraphData[] gDatas;
        if (isCompared()) {
            gDatas = new ChartGraphData[]{
                                new ChartGraphData(getSwingDataInfo().getDownSwingTime(), getSwingDataInfo().getBackSwingTime(), getSwingDataInfo().getTopTime()),
                                new ChartGraphData(getTargetDataInfo().getDownSwingTime(), getTargetDataInfo().getBackSwingTime(), getTargetDataInfo().getTopTime())
                       };

        } else { // 比較対象のpastIndexが複数あるそれを一つずつ分解していく
            SwingAnalysisResultInfo[] pastSwingDataInfos = getPastSwingDataInfos();
            gDatas = new ChartGraphData[pastSwingDataInfos.length + 1];
            gDatas[0] = new ChartGraphData(getSwingDataInfo().getDownSwingTime(), getSwingDataInfo().getBackSwingTime(), getSwingDataInfo().getTopTime());
            for(int j = 0; j < pastSwingDataInfos.length; j++) {
                gDatas[j + 1] = new ChartGraphData(pastSwingDataInfos[j].getDownSwingTime(), pastSwingDataInfos[j].getBackSwingTime(), pastSwingDataInfos[j].getTopTime());
            }
        }

        // グラフの背景色を描画する
        drawGraphBackground(canvas);
        // グラフの折れ線を描画する
        drawGraphLine(canvas, gDatas);
        // グラフのラベル部分
        drawGraphLabelText(canvas, R.string.analysis_tempo_time, R.string.analysis_second);
        // グラフのプロット部分を描画する
        drawGraphPlot(canvas, gDatas);
    }

    // -----------------------------------------------------------------------------

    /**
     * グラフの折れ線を描画します
     *
     * @param canvas    キャンバス
     * @param gDatas    グラフデータ格納配列
     */
    private void drawGraphLine(Canvas canvas, ChartGraphData[] gDatas) {
        // グラフに沿った横線の描画をします
        drawGraphHorzLine(canvas);
        // 一つのチャートの領域の高さ
        float spaceY = mGraphHeight / (getHorzPlotNumber() - 1);

        // Scale values are left-aligned at the graph's right edge, just outside the graph.
        TextPaint mTextPaint = new TextPaint(getScaleTextPaint());
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // 目盛りを表示します
        float vX = mGraphX + mGraphWidth;
        float vY = 0;
        String vStr;

        // Baselines fall on the row line one past each block's first index: 1 for backswing, 4 or
        // 6 for top, 7 or 11 for downswing; only entry 0 is labelled, in seconds with two decimals
        // after roundDown.
        vY = mGraphY + spaceY * 1;
        vStr = String.format(Locale.getDefault(), "%.2f", UnitConverterUtil.roundDown(UnitConverterUtil.milliSec2Sec(gDatas[0].mBackswingTime), 2));
        mTextPaint.setColor(getColorBackswing());
        canvas.drawText(vStr, vX, vY, mTextPaint);

        if (isCompared()) {
            vY = mGraphY + spaceY * 4;
        } else {
            vY = mGraphY + spaceY * 6;
        }
        vStr = String.format(Locale.getDefault(), "%.2f",  UnitConverterUtil.roundDown(UnitConverterUtil.milliSec2Sec(gDatas[0].mTopTime),2));
        mTextPaint.setColor(getColorTop());
        canvas.drawText(vStr, vX, vY, mTextPaint);

        if (isCompared()) {
            vY = mGraphY + spaceY * 7;
        } else {
            vY = mGraphY + spaceY * 11;
        }
        vStr = String.format(Locale.getDefault(), "%.2f", UnitConverterUtil.roundDown(UnitConverterUtil.milliSec2Sec(gDatas[0].mDownswingTime),2));
        mTextPaint.setColor(getColorDownswing());
        canvas.drawText(vStr, vX, vY, mTextPaint);

        //横方向の最大値を探します
        int maxData = 0;
        // getMaxData returns at least 300, so maxData is a positive multiple of 300.
        for(int j = 0; j < gDatas.length; j++) { maxData = Math.max(maxData, gDatas[j].getMaxData()); }

        // 縦方向の数字
        List<String> vhashNum = new ArrayList<String>();
        // 刻み単位を算出する
        int step = (int)Math.ceil((maxData / (float) ChartGraphData.STEP_SIZE + 1.0F) / NUM_OF_SCALES) * ChartGraphData.STEP_SIZE;
        // There is one entry per 300 ms so every grid line exists, but only 0 and multiples of
        // step get text, which keeps at most ten labels: maxData 1200 gives 5 entries and step
        // 300, while 3300 gives 12 entries, ceil(1.2) = 2 and step 600.
        for (int i = 0; i <= maxData; i = i + ChartGraphData.STEP_SIZE) {
            if (i == 0) { vStr = "0"; }
            else if (i % step == 0) { vStr = String.format(Locale.getDefault(), "%.1f", UnitConverterUtil.milliSec2Sec(i)); }
            else { vStr = ""; }
            vhashNum.add(vStr);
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
     * @param canvas    キャンバス
     * @param gDatas    グラフデータ格納配列
     */
    private void drawGraphPlot(Canvas canvas, ChartGraphData[] gDatas) {

        Paint sp = new Paint();
        sp.setAntiAlias(true);
        sp.setStyle(Paint.Style.FILL);

        //横方向の最大値を探します
        int maxData = 0;
        // Same maximum as drawGraphLine, so the bars, which take raw milliseconds, match the
        // marks.
        for(int j = 0; j < gDatas.length; j++) { maxData = Math.max(maxData, gDatas[j].getMaxData()); }

        int startTopPlotIndex = ANALYSIS_TOP_PLOT_INDEX;
        int startdownPlotIndex = ANALYSIS_DOWN_PLOT_INDEX;

        if (isCompared()) {
            startTopPlotIndex = COMPARE_TOP_PLOT_INDEX;
            startdownPlotIndex = COMPARE_DOWN_PLOT_INDEX;
        }

        // 項目ごとに横1本にします
        for (int i = 0; i < gDatas.length; i++) {
            // Only entry 0 keeps the three phase colors; targets and past swings use the
            // past-swing color for all bars.
            int bColor = getColorBackswing();
            int tColor = getColorTop();
            int dColor = getColorDownswing();
            if (i > 0) {
                bColor = getColorPastSwing();
                tColor = getColorPastSwing();
                dColor = getColorPastSwing();
            }

            // バックスイングの領域をプロットします
            RectF rFB = getPlotRect(ANALYSIS_BACK_PLOT_INDEX + i, gDatas[i].mBackswingTime, maxData);
            sp.setColor(bColor);
            canvas.drawRect(rFB, sp);

            // トップの領域をプロットします
            RectF rFT = getPlotRect(startTopPlotIndex + i, gDatas[i].mTopTime, maxData);
            sp.setColor(tColor);
            canvas.drawRect(rFT, sp);

            // ダウンの領域をプロットします
            RectF rFD = getPlotRect(startdownPlotIndex + i, gDatas[i].mDownswingTime, maxData);
            sp.setColor(dColor);
            canvas.drawRect(rFD, sp);
        }
    }

    // -----------------------------------

    /**
     * チャートデータクラス
     */
    private final class ChartGraphData{
        private float mDownswingTime; // ダウンスイング時間 (ms)
        private float mBackswingTime; // バックスイング時間 (ms)
        private float mTopTime; // トップ時間 (ms)
        /**
         * One scale interval in milliseconds; both the maximum and the label step are multiples of
         * it.
         */
        private static final int STEP_SIZE = 300;

        /**
         * コンストラクタ
         */
        private ChartGraphData(float downswingTime, float backswingTime, float topTime) {
            mDownswingTime = downswingTime;
            mBackswingTime = backswingTime;
            mTopTime = topTime;
        }

        /**
         * 縦目盛り最大値を返す
         * @return 縦目盛り最大値
         */
        private int getMaxData(){
            float mMaxData = 1.0F;
            mMaxData = Math.max(mMaxData, mDownswingTime);
            mMaxData = Math.max(mMaxData, mBackswingTime);
            mMaxData = Math.max(mMaxData, mTopTime);
            // Rounds the largest time, at least 1, up to a multiple of 300: 850 gives (850 + 299)
            // / 300 = 3.83, cut to 3, times 300 = 900.
            return (int)((mMaxData + STEP_SIZE - 1) / STEP_SIZE) * STEP_SIZE;
        }
    }

    /**
     * These overrides give the rectangle stored in onLayout to the base class's drawing helpers.
     */
    @Override
    protected float getGraphX() { return mGraphX; }

    @Override
    protected float getGraphY() { return mGraphY; }

    @Override
    protected float getGraphWidth() { return mGraphWidth; }

    @Override
    protected float getGraphHeight() { return mGraphHeight; }

    @Override
    protected int getHorzPlotNumber() {
        // Row count used by the base class and by spaceY: 9 when comparing, 15 otherwise.
        int ret;
        if (isCompared()) {
            ret = COMPARE_PLOT_NUMBER;
        } else {
            ret = ANALYSIS_PLOT_NUMBER;
        }
        return ret;
    }
}
