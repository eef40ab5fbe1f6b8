/*
 * Base for horizontal chart views built on GraphBaseView. It supplies margins, font sizes and
 * stroke widths from dimension resources, fixes several base margins at zero, and adds helpers to
 * draw grid lines, a title and a label, and to size bars. Bars are laid out one row per plot,
 * anchored on the graph's right edge and extending left in proportion to their value. Subclasses
 * set the row count through getHorzPlotNumber and may supply an array of past swings.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartGraphBaseView extends GraphBaseView {
    private float mGraphMarginLeft;
    private float mGraphMarginRight;
    private float mGraphMarginBottom;

    /**
     * Starts empty and is replaced only by non-null arrays, so getPastSwingDataInfos never returns
     * null and callers can iterate it without a check.
     */
    private SwingAnalysisResultInfo[] mPastSwingDataInfos = {};

    /**
     * constructor
     *
     * @param context コンテキスト
     * @param attrs   属性
     */
    public ChartGraphBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void dp2pixelOfSpecifiedValue() {
        mGraphMarginLeft = getDimension(R.dimen.analysis_detail_sub_tempo_graph_margin_left);
        mGraphMarginRight = getDimension(R.dimen.analysis_detail_sub_tempo_graph_margin_right);
        mGraphMarginBottom = getDimension(R.dimen.analysis_detail_sub_tempo_graph_margin_bottom);
    }

    /**
     * プロット数分の横線を描画する
     */
    protected void drawGraphHorzLine(Canvas canvas) {
        // Builds one zero entry per plot row and passes the list to the general overload with
        // false.
        List<Integer> hashLine = new ArrayList<Integer>();
        for (int i = 0; i < getHorzPlotNumber(); i++) {
            hashLine.add(0);
        }
        drawGraphHorzLine(canvas, hashLine, false);
    }

    protected void drawGraphLabelText(Canvas canvas, int titleId, int labelId){
        final float xLeftMargin = getDimension(R.dimen.analysis_detail_sub_tempo_graph_title_margin);
        // タイトルを描く
        float y = getGraphY() - this.getScaleTextPaint().measureText("0") - getGraphVertScaleTextMargin() * 2;
        String title = getString(titleId);
        // The title is right-aligned to the graph's left edge, but is pushed right to the left
        // margin if it would start before it.
        float x = getGraphX() - this.getScaleTextPaint().measureText(title);
        if( x< xLeftMargin){
            x = xLeftMargin;
        }
        canvas.drawText(title, x, y, getExpNotesPaint());

        // ラベルを描く
        String label = getString(labelId);
        float labelWidth = this.getScaleTextPaint().measureText(label);
        // The label starts at the graph's right edge and is pulled left to fit. With a view width
        // of 1000, a margin of 20, a label 100 wide and a right edge at 950, 1050 exceeds 980, so
        // the label starts at 880.
        x = getGraphX() + getGraphWidth();
        if( x + labelWidth > getWidth() - xLeftMargin){
            x = getWidth() - xLeftMargin - labelWidth;
        }
        canvas.drawText(label, x, y, getExpNotesPaint());
    }

    protected RectF getPlotRect(int index, float val, float maxVal){

        // Rows are spaced by the graph height divided by one less than the plot count. A height of
        // 300 with 4 plots gives 100 per row, so index 1 spans graphY+100 to graphY+200.
        float heightPerChart = getGraphHeight() / ((float) getHorzPlotNumber() - 1);
        RectF tempoRect = new RectF();

        // プロットはチャートの右端を基準とする
        tempoRect.right = getGraphX() + getGraphWidth();
        // Bar width is the graph width scaled by val/maxVal: a width of 200 with val 30 and maxVal
        // 60 puts the left edge 100 before the right edge.
        tempoRect.left = tempoRect.right - getGraphWidth() * (val / maxVal);
        tempoRect.top = getGraphY() + index * heightPerChart;
        tempoRect.bottom = tempoRect.top + heightPerChart;
        return  tempoRect;
    }

    protected float getGraphMarginLeft() {
        return mGraphMarginLeft;
    }

    protected float getGraphMarginRight() {
        return mGraphMarginRight;
    }

    protected float getGraphMarginBottom() {
        return mGraphMarginBottom;
    }

    @Override
    protected float getSeekBarLeftMargin() {
        return 0;
    }

    @Override
    protected float getSeekBarRightMargin() {
        return 0;
    }

    @Override
    protected float getGraphStrokeWidth() {
        return getDimension(R.dimen.analysis_detail_sub_tempo_graph_stroke_width);
    }

    @Override
    protected float getGraphVertTextMarginTop() {
        return 0;
    }

    @Override
    protected float getGraphScaleTextMarginRight() {
        return 0;
    }

    @Override
    protected float getGraphTextFontSize() {
        return getDimension(R.dimen.analysis_detail_sub_tempo_graph_text_font_size);
    }

    @Override
    protected float getGraphVertScaleTextMargin() {
        return getDimension(R.dimen.analysis_detail_sub_tempo_graph_title_scale_margin_bottom);
    }

    public void setPastSwingDataInfos(SwingAnalysisResultInfo[] pastSwingInfos){
        // A null argument is ignored and the previous array is kept.
        if(pastSwingInfos != null){
            mPastSwingDataInfos = pastSwingInfos;
        }
    }

    protected SwingAnalysisResultInfo[] getPastSwingDataInfos(){
        return mPastSwingDataInfos;
    }

    private int mColorBackswing = getColor(R.color.primarya);
    private int mColorTop = getColor(R.color.accentedb_04);
    private int mColorDownswing = getColor(R.color.primarya_05);
    /**
     * XOR with 0x80000000 flips the top alpha bit, so an opaque colour with alpha 0xFF becomes
     * 0x7F, about half transparent, for drawing past swings.
     */
    private int mColorBefore = getColor(R.color.secondarya) ^ 0x80000000;

    protected int getColorBackswing(){
        return mColorBackswing;
    }

    protected int getColorTop(){
        return mColorTop;
    }

    protected int getColorDownswing(){
        return mColorDownswing;
    }

    protected int getColorPastSwing(){
        return mColorBefore;
    }

    protected abstract int getHorzPlotNumber();
}
