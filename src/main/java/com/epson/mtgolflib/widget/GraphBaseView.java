/*
 * Draws the shared parts of a graph: the background fill, horizontal and vertical rule lines with
 * scale labels, the two edge lines and axis captions. It also maps data values to Y positions.
 * Subclasses supply the plot rectangle, stroke width, font size and margins in pixels through the
 * abstract getters. The constructor runs the subclass's dp2pixelOfSpecifiedValue before building
 * the three shared paints, so stroke width and font size must be ready by then. The view also
 * holds the source and comparison swing data, the comparison flag and the focused swing for
 * subclasses to read while drawing.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

import java.util.List;
import java.util.ListIterator;

public abstract class GraphBaseView extends View {

    /**
     * Canvas degrees, where positive turns clockwise, so -90 turns the caption drawn by
     * drawGraphHorzLabel to read bottom to top.
     */
    protected static final float HORZ_LABEL_ROTATION = -90.0f;

    /**
     * Right-aligned, so the x passed to drawText is the label's right edge; both rule-line methods
     * position labels with that in mind.
     */
    private TextPaint mScaleTextPaint;
    /**
     * Default left alignment; the caption methods centre text themselves by subtracting half its
     * measured width.
     */
    private TextPaint mExpNotesPaint;
    private Paint mLinePaint;

    // スイングデータ比較が可能かのフラグ
    private boolean mIsCompared;

    // 対象スイング情報
    private SwingAnalysisResultInfo mSwingDataInfo;
    // 比較スイング情報
    private SwingAnalysisResultInfo mTargetSwingDataInfo;
    // フォーカススイング
    private CommonParameter.FOCUS_SWING mFocus = CommonParameter.FOCUS_SWING.SOURCE;

    public GraphBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs inside the superclass constructor, before any subclass field initializers, so
        // values the subclass assigns here are the ones the paint setup below reads.
        dp2pixelOfSpecifiedValue();
        initCommonInstance();
    }

    private void initCommonInstance() {
        mLinePaint = new Paint();
        mLinePaint.setColor(getColor(R.color.primaryb_01));
        mLinePaint.setAntiAlias(true);
        // The same paint draws every rule line and edge line, so one stroke width applies to all
        // of them.
        mLinePaint.setStrokeWidth(getGraphStrokeWidth());

        mScaleTextPaint = new TextPaint();
        mScaleTextPaint.setTextSize(getGraphTextFontSize());
        mScaleTextPaint.setColor(getColor(R.color.black_01));
        mScaleTextPaint.setAntiAlias(true);
        mScaleTextPaint.setTextAlign(Paint.Align.RIGHT);
        
        mExpNotesPaint = new TextPaint();
        mExpNotesPaint.setTextSize(getGraphTextFontSize());
        mExpNotesPaint.setColor(getColor(R.color.black_01));
        mExpNotesPaint.setAntiAlias(true);
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }




    //------------------------------
    // グラフの領域の背景描画
    //------------------------------
    protected void drawGraphBackground(Canvas canvas) {
        // A fresh Paint is built on every call; only this fill colour differs from the shared
        // paints.
        Paint paint = new Paint();
        paint.setColor(getColor(R.color.primaryb_02));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        RectF graphRect = new RectF(getGraphX(), getGraphY(), getGraphX() + getGraphWidth(), getGraphY() + getGraphHeight());
        canvas.drawRect(graphRect, paint);
    }

    //------------------------------
    // グラフの領域内にある横罫線を描く
    // @param
    //    hashLine     目盛り値のリスト（末尾の値がグラフ上端）
    //    doDrawText   true=目盛り値を描く
    //------------------------------
    protected void drawGraphHorzLine(Canvas canvas, List<Integer> hashLine, boolean doDrawText) {
        float startX = getGraphX();
        float startY = getGraphY();
        float stopX = startX + getGraphWidth();
        float stopY = startY;
        // Starts past the last element and walks backwards, so the last value is drawn at the top
        // edge and the first at the bottom.
        ListIterator<Integer> it = hashLine.listIterator(hashLine.size());
        while (it.hasPrevious()) {
            Integer value = it.previous();
            canvas.drawLine(startX, startY, stopX, stopY, mLinePaint);
            if (doDrawText) {
                String text = String.valueOf(value);
                // The x sits a margin left of the plot, and the baseline is lowered by half the
                // text height to centre the label on its line.
                canvas.drawText(text,
                        startX - getGraphScaleTextMarginRight(),
                        startY + (getTextHeight(mScaleTextPaint, text) / 2.0f),
                        mScaleTextPaint);
            }

            // The step is the plot height split into size minus one gaps; for values [0, 50, 100,
            // 150, 200] and a 200 px height it is 50 px, putting 200 at the top and 0 at the
            // bottom.
            startY += (getGraphHeight() / (hashLine.size() - 1));
            stopY = startY;
        }
    }

    //------------------------------
    // グラフの領域内にある縦罫線を描く（右端から左へ）
    // @param
    //    vhashNum     横軸メモリ
    //    isBottom     true=グラフ一番下の場合
    //------------------------------
    protected void drawGraphVertLine(Canvas canvas, List<String> vhashNum, boolean isBottom) {
        // Lines run from the right edge leftwards, so the first string is the rightmost label.
        float startX = getGraphX() + getGraphWidth();
        float startY = getGraphY();
        float stopX = startX;
        float stopY = startY + getGraphHeight();

        ListIterator<String> itNum  = vhashNum.listIterator();

        while(itNum.hasNext()) {
            String scaleText = itNum.next();

            canvas.drawLine(startX, startY, stopX, stopY, getLinePaint());
            // By default the label's baseline sits a margin above the plot top; for the bottom
            // graph it moves below the plot by text height plus margin.
            float textY = startY - getGraphVertScaleTextMargin();
            if (isBottom) {
                textY = stopY + getTextHeight(mScaleTextPaint,scaleText) + getGraphVertScaleTextMargin();
            }

            // With the right-aligned paint, adding half the text width puts the label's centre on
            // the line.
            canvas.drawText(scaleText,
                    startX + (mScaleTextPaint.measureText(scaleText) / 2.0f),
                    textY,
                    mScaleTextPaint);

            // For 5 labels on a 400 px width the step is 100 px, ending exactly on the left edge.
            startX -= (getGraphWidth() / (vhashNum.size() - 1));
            stopX = startX;
        }
    }

    //------------------------------
    // グラフ領域の両端のラインを描く
    //------------------------------
    protected void drawGraphBothEnds(Canvas canvas) {
        float startX = getGraphX();
        float startY = getGraphY();
        float stopX = startX;
        float stopY = startY + getGraphHeight();

        // 左
        canvas.drawLine(startX, startY, stopX, stopY, getLinePaint());

        // 右
        startX = getGraphX() + getGraphWidth();
        stopX = startX;
        canvas.drawLine(startX, startY, stopX, stopY, getLinePaint());
    }

    //------------------------------
    // グラフ領域の下部に付加情報のラベルを描く
    //------------------------------
    protected void drawGraphVertLabel(Canvas canvas, float x, int resId) {
        String labelBack = getResources().getString(resId);
        float textSize = mExpNotesPaint.measureText(labelBack);
        // Baseline sits a margin below the plot bottom, and the text is centred on the given x.
        float y = getGraphY() + getGraphHeight() + getGraphVertTextMarginTop();
        canvas.drawText(labelBack, x - (textSize / 2.0f), y, mExpNotesPaint);
    }

    protected float drawGraphHorzLabel(Canvas canvas, float x, float y, int resId) {
        canvas.save();
        // The pivot uses half the smaller view side on both axes; the caller's x and y are in that
        // rotated space, and the measured width is returned for layout.
        if (getWidth() < getHeight()) {
            canvas.rotate(HORZ_LABEL_ROTATION, getWidth() / 2.0f, getWidth() / 2.0f);
        } else {
            canvas.rotate(HORZ_LABEL_ROTATION, getHeight() / 2.0f, getHeight() / 2.0f);
        }
        String horzLabel = getResources().getString(resId);
        float textSize = mExpNotesPaint.measureText(horzLabel);
        canvas.drawText(horzLabel, x - (textSize / 2.0f), y, mExpNotesPaint);
        // Restores the unrotated canvas so later drawing is not turned.
        canvas.restore();
        return textSize;
    }

    //------------------------------
    // データポイントをグラフ上の縦軸でどこに当てはめるか(縦軸の比率で決まる)
    //------------------------------
    protected float getPlotY(float value, int graphHorzMinValue, int graphHorzMaxValue) {
        // Example: min -50, max 50, value 25 gives range 100 and position 0.75, so plotY = graphY
        // + 0.25 × height; max maps to the top, min to the bottom.
        int range = Math.abs(graphHorzMinValue) + Math.abs(graphHorzMaxValue);
        float positionY = (value - graphHorzMinValue) / range;
        float plotY = getGraphY() + (1.0f - positionY) * getGraphHeight();
        return plotY;
    }

    protected float getTextHeight(TextPaint textPaint, String text) {
        Rect bounds = new Rect();
        // Uses the glyphs' ink bounds, so the height varies with the characters in the string.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }



    // スイングデータ情報の数値を設定
    // @param  ( SwingAnalysisResultInfo swingDataInfo : スイング情報クラス )
    public void setSwingDataInfo(SwingAnalysisResultInfo swingDataInfo) {
        mSwingDataInfo = swingDataInfo;
    }

    // 比較スイングデータかを設定
    // @param  ( boolean compares : true:スイング比較対象／false:スイング比較対象外 )
    public void setCompared(boolean compares) {
        mIsCompared = compares;
    }

    protected boolean isCompared() {
        return mIsCompared;
    }

    // 比較スイングデータ情報の数値を設定
    // @param  ( SwingAnalysisResultInfo swingDataInfo : スイング情報クラス )
    public void setTargetSwingDataInfo(SwingAnalysisResultInfo swingDataInfo) {
        mTargetSwingDataInfo = swingDataInfo;
    }

    // スイングデータ情報取得
    // @return ( SwingAnalysisResultInfo mSwingDataInfo : スイング情報 )
    protected SwingAnalysisResultInfo getSwingDataInfo() {
        return mSwingDataInfo;
    }

    // 比較スイングデータ情報取得
    // @return ( SwingAnalysisResultInfo mTargetSwingDataInfo : スイング情報 )
    protected SwingAnalysisResultInfo getTargetDataInfo() {
        return mTargetSwingDataInfo;
    }

    // フォーカススイング設定
    // @param  ( FOCUS_SWING focus : フォーカススイング )
    public void setFocus(CommonParameter.FOCUS_SWING focus) { mFocus = focus; }

    // フォーカススイング取得
    // @return ( FOCUS_SWING mFocus : フォーカススイング )
    protected CommonParameter.FOCUS_SWING getFocus() { return mFocus; }

    /**
     * The seek limits are the plot's left and right edges in view pixels.
     */
    public float getSeekLeftLimit() {
        return getGraphX();
    }

    public float getSeekRightLimit() {
        return getGraphX() + getGraphWidth();
    }




    //---------------------------------------------------
    //  抽象定義
    //---------------------------------------------------
    protected abstract void dp2pixelOfSpecifiedValue();
    /**
     * The plot rectangle in view pixels; every draw method and getPlotY position against it.
     */
    protected abstract float getGraphX();
    protected abstract float getGraphY();
    protected abstract float getGraphWidth();
    protected abstract float getGraphHeight();
    protected abstract float getGraphStrokeWidth();
    protected abstract float getGraphTextFontSize();
    protected abstract float getGraphScaleTextMarginRight();
    protected abstract float getGraphVertTextMarginTop();
    protected abstract float getGraphVertScaleTextMargin();
    protected abstract float getSeekBarLeftMargin();
    protected abstract float getSeekBarRightMargin();





    //---------------------------------------------------
    // 以下、描画用Paintの取得
    //---------------------------------------------------
    protected Paint getLinePaint() {
        return mLinePaint;
    }

    protected TextPaint getScaleTextPaint() {
        return mScaleTextPaint;
    }

    protected TextPaint getExpNotesPaint() {
        return mExpNotesPaint;
    }

    //---------------------------------------------------
    // UTIL
    //---------------------------------------------------
    protected int getColor(final int id) {
        return getResources().getColor(id);
    }

    protected String getString(final int id) {
        return getResources().getString(id);
    }

    protected float getDimension(final int id) {
        return getResources().getDimension(id);
    }

}
