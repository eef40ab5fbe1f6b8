/*
 * Draws a swing speed graph for the span from the top of the swing to impact. Head speed is a
 * stroked line read against a left scale, grip speed is a half-transparent filled area read
 * against a right scale, and vertical grid lines fall every 0.1 s counting back from impact.
 * onLayout builds the plot rectangle from the margins that dp2pixelOfSpecifiedValue loads. onDraw
 * then derives the scales, the pixels-per-sample factor and the grid positions, and calls the
 * helpers in order: background, grid, labels, plots, peak markers. In comparison mode both swings
 * share one time axis, the shorter one is shifted right so both impacts meet at the right edge,
 * and the focused swing is drawn last.
 */
package com.epson.mtgolflib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.GraphicMarkerUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SpeedGraphView extends GraphBaseView {
	/** 補助線の描画間隔[sec] */
	private static final float AUXILIARY_LINE_DRAWING_INTERVAL = 0.1f;

	/**
	 * Head scale step, read once in the constructor; onDraw divides by it, so it must not be zero.
	 */
	private int mHeadSpeedScaleInterval = 0;
	/**
	 * Grip scale step; the grip scale gets as many ticks as the head scale, so each grip tick is i
	 * times this value on the same grid row.
	 */
	private int mGripSpeedScaleInterval = 0;
	/**
	 * Unit code handed to UnitConverterUtil; it stays 0 until setDispUnit is called.
	 */
	private int mDispUnit;

	// dp2pixel実装時に値を格納する変数
    private float mGraphStrokeWidth;
    /**
     * Stroke width of the head speed line in drawGraphPlot, while mGraphStrokeWidth is handed to
     * the base class.
     */
    private float mGraphLineStrokeWidth;
    private float mMarkerSize;
    private float mGraphVertTextMarginTop;
    private float mGraphVertScaleTextMargin;
    private float mGraphHeadScaleTextMarginRight;
    private float mGraphGripScaleTextMarginLeft;
    private float mGraphTextFontSize;
    private float mGraphLabelMarkerSize;

    // onLayoutやonDrawで計算して求める変数
    private float mVIndexPerDp;
    private float mGraphX;
    private float mGraphY;
    private float mGraphWidth;
    private float mGraphHeight;

    // dp2pixel実装時に格納し、onLayoutで使う変数
    private float mGraphMarginTop;
    private float mGraphMarginLeft;
    private float mGraphMarginRight;
    private float mGraphMarginBottom;


	/**
	 * Only the integer scale steps are read here; the pixel dimensions come in through the
	 * dp2pixelOfSpecifiedValue override.
	 */
	public SpeedGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);

		getGraphSpecifiedValue();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Plot rectangle is the view minus its margins, e.g. a 600 px wide view with 80 px left
		// and 60 px right margins gives x 80 and width 460.
		mGraphX = mGraphMarginLeft;
		mGraphY = mGraphMarginTop;
		mGraphWidth = getWidth() - mGraphMarginLeft - mGraphMarginRight;
		mGraphHeight = getHeight() - mGraphMarginTop - mGraphMarginBottom;
	}

	@Override
	protected void dp2pixelOfSpecifiedValue() {
		// getDimension returns values already scaled to pixels for the screen density; onLayout
		// reads the margins stored here.
		Resources res = getResources();
		mMarkerSize = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_marker_size);
		mGraphStrokeWidth = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_stroke_width);
		mGraphLineStrokeWidth = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_line_stroke_width);
		mGraphMarginTop = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_marginTop);
		mGraphMarginLeft = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_margin_left);
		mGraphMarginRight = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_margin_right);
		mGraphMarginBottom = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_margin_bottom);
		mGraphVertTextMarginTop = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_vert_text_margin_top);
		mGraphVertScaleTextMargin = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_vert_scale_text_margin_top);
		mGraphHeadScaleTextMarginRight = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_head_scale_text_margin_right);
		mGraphGripScaleTextMarginLeft = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_grip_scale_text_margin_left);
		mGraphTextFontSize = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_text_font_size);
		mGraphLabelMarkerSize = res.getDimension(R.dimen.analysis_detail_sub_speed_graph_label_marker_size);
	}


	/**
	 * グラフ仕様の定数値を取得する
	 */
	private void getGraphSpecifiedValue() {
		Resources res = getResources();
		mHeadSpeedScaleInterval = res.getInteger(R.integer.analysis_detail_sub_speed_graph_head_speed_interval);
		mGripSpeedScaleInterval = res.getInteger(R.integer.analysis_detail_sub_speed_graph_grip_speed_interval);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		SwingAnalysisResultInfo swingDataInfo = getSwingDataInfo();
		SwingAnalysisResultInfo targetSwingDataInfo = getTargetDataInfo();

		// Y軸のグラフ最大値
		float valHeadMax;
		// サンプリング値
		int samplingFreq;
		// X軸スケール表示の開始位置
		int vhashLineStartAddress;
		// X軸スケール表示の終了位置
		int vhashLineEndAddress;

		// Offsets count samples by which a swing's first point is pushed right; only the shorter
		// swing gets a non-zero one.
		int offset4Src = 0;
		int offset4Trg = 0;

		if (isCompared() == true) {

			int srcTopIndex = swingDataInfo.getTopIndex();
			int srcImpactPoint = swingDataInfo.getImpactIndex();
			int srcMaxPoint = swingDataInfo.getHeadMaxSpeedIndex();
			int srcSwingTime = srcImpactPoint - srcTopIndex;
			int srcSamplingFreq = swingDataInfo.getSamplingRate();
			float srcGraphMaxValue = swingDataInfo.getHeadSpeed4Index(srcMaxPoint);

			int trgTopIndex = targetSwingDataInfo.getTopIndex();
			int trgImpactPoint = targetSwingDataInfo.getImpactIndex();
			int trgMaxPoint = targetSwingDataInfo.getHeadMaxSpeedIndex();
			int trgSwingTime = trgImpactPoint - trgTopIndex;
			int trgSamplingFreq = targetSwingDataInfo.getSamplingRate();
			float trgGraphMaxValue = targetSwingDataInfo.getHeadSpeed4Index(trgMaxPoint);

			// 両スイングのヘッドスピード最大値のうち大きい方
			valHeadMax = Math.max(srcGraphMaxValue, trgGraphMaxValue);

			// Example: source top 200 and impact 500 (300 samples), target top 250 and impact 480
			// (230 samples) give offset4Trg 70, so the target spans samples 70 to 300 and its
			// impact lands on the right edge with the source's. A tie takes the else branch with a
			// zero offset.
			if (srcSwingTime > trgSwingTime) {
				offset4Trg = srcSwingTime - trgSwingTime;
				vhashLineStartAddress = srcTopIndex;
				vhashLineEndAddress = srcImpactPoint;
				samplingFreq = srcSamplingFreq;
			} else {
				offset4Src = trgSwingTime - srcSwingTime;
				vhashLineStartAddress = trgTopIndex;
				vhashLineEndAddress = trgImpactPoint;
				samplingFreq = trgSamplingFreq;
			}

		} else {

			// Single swing: the axis covers its own top-to-impact range with no offset.
			int srcMaxPoint = swingDataInfo.getHeadMaxSpeedIndex();
			valHeadMax = swingDataInfo.getHeadSpeed4Index(srcMaxPoint);
			samplingFreq = swingDataInfo.getSamplingRate();
			vhashLineStartAddress = swingDataInfo.getTopIndex();
			vhashLineEndAddress = swingDataInfo.getImpactIndex();
		}

		// E.g. 460 px over a 300-sample span gives about 1.53 px per sample.
		mVIndexPerDp = mGraphWidth / (vhashLineEndAddress - vhashLineStartAddress);

		valHeadMax = convertMps2MphIfNeeded(valHeadMax);

		// The peak is rounded to the nearest ten and one step is added for headroom, e.g. 43.7
		// with a step of 10 gives 40 + 10 = 50.
		int graphMaxValue = (((int)valHeadMax + 5) / 10) * 10 + mHeadSpeedScaleInterval;
		List<Integer> g1hashLine = new ArrayList<Integer>();
		List<Integer> g2hashLine = new ArrayList<Integer>();

		// Yields graphMaxValue/interval + 1 entries, e.g. 0 to 50 in six steps; both lists have
		// the same length, so their labels share grid rows.
		for(int i=0; i<=graphMaxValue/mHeadSpeedScaleInterval; i++ ){
			g1hashLine.add(i*mHeadSpeedScaleInterval);
			g2hashLine.add(i*mGripSpeedScaleInterval);
		}

		//Vhashを作成
		int cnt=0;
		// Grid lines are laid from impact backwards, with labels 0, -0.1, -0.2 and so on, until
		// the top index is passed.
		int vhashLineAddress=vhashLineEndAddress;
		List<Integer> vhashAddress = new ArrayList<Integer>();
		List<Float> vhashNum = new ArrayList<Float>();

		while(vhashLineAddress>=vhashLineStartAddress){
			vhashNum.add(cnt*AUXILIARY_LINE_DRAWING_INTERVAL);
			vhashAddress.add(vhashLineAddress);
			// The compound assignment truncates the float step back to int.
			vhashLineAddress -= samplingFreq * AUXILIARY_LINE_DRAWING_INTERVAL;
			cnt--;
		}

		//グラフにgのメモリを描写
		drawGraphBackground(canvas);
		// Order matters: the background and grid go first, so the plots drawn after them cover the
		// grid lines.
		drawGraphLine(canvas, g1hashLine, g2hashLine, vhashNum, vhashAddress, vhashLineStartAddress);
		drawGraphLabelText(canvas);


		// 2重スイング時は描画順序を変える
		// 現在フォーカスされている側を後で描画することで手前に、
		// 非フォーカスの側が先に描画されることで後ろに表示される
		if (isCompared() == true) {
			// In comparison mode the unfocused swing is drawn first, so the focused one is painted
			// over it.
			switch (getFocus()) {
			case SOURCE:
				drawGraphPlot(canvas, targetSwingDataInfo, offset4Trg, g1hashLine, g2hashLine, R.color.secondarya);
				drawGraphPlot(canvas, swingDataInfo, offset4Src, g1hashLine, g2hashLine, R.color.primarya);
				break;
			case TARGET:
			default:
				drawGraphPlot(canvas, swingDataInfo, offset4Src, g1hashLine, g2hashLine, R.color.primarya);
				drawGraphPlot(canvas, targetSwingDataInfo, offset4Trg, g1hashLine, g2hashLine, R.color.secondarya);
				break;
			}
		} else {
			drawGraphPlot(canvas, swingDataInfo, 0, g1hashLine, g2hashLine, R.color.primarya);
		}


		// 2重スイングの場合、フォーカス側と非フォーカス側で色を変える。
		if (isCompared() == true) {
			// Peak markers go only on the focused swing; a single swing always gets them.
			switch (getFocus()) {
			case SOURCE:
				drawGraphMaker(canvas, swingDataInfo, offset4Src, g1hashLine, g2hashLine, R.color.primarya);
				break;
			case TARGET:
			default:
				drawGraphMaker(canvas, targetSwingDataInfo, offset4Trg, g1hashLine, g2hashLine, R.color.secondarya);
				break;
			}
		} else {
			drawGraphMaker(canvas, swingDataInfo, 0, g1hashLine, g2hashLine, R.color.primarya);
		}
	}


	/**
	 * グラフ罫線の描写
	 * @param canvas
	 * @param g1hashLine
	 * @param g2hashLine
	 * @param vhashNum
	 * @param vhashAddress
	 * @param vhashLineStartAddress
	 */
	private void drawGraphLine(Canvas canvas, List<Integer> g1hashLine, List<Integer> g2hashLine, List<Float> vhashNum, List<Integer> vhashAddress, float vhashLineStartAddress) {

		TextPaint scaleTextPaint = getScaleTextPaint();

		//横軸の描写
		drawGraphHorzLine(canvas, g1hashLine, true);

		// Grip scale labels run down the right side, outside the plot.
		float startX = mGraphX + mGraphWidth;
		float startY = mGraphY;
		String text;
		// Measured on the last entry, which is the largest grip value, so every label is placed by
		// the same offset.
		float maxValTextWidth = scaleTextPaint.measureText(String.valueOf(g2hashLine.get(g2hashLine.size()-1)));
		// Walks the list backwards so the largest value sits at the top; the step height/(size-1)
		// puts the 0 label on the bottom edge.
		for(ListIterator<Integer> it = g2hashLine.listIterator(g2hashLine.size()); it.hasPrevious();){
			text = String.valueOf(it.previous());
			canvas.drawText(text, startX+mGraphGripScaleTextMarginLeft+maxValTextWidth, startY+(getTextHeight(scaleTextPaint, text)/2.0f), scaleTextPaint);
			startY += getGraphHeight()/(g2hashLine.size()-1);
		}

		//横軸、縦軸の終端の描写
		drawGraphBothEnds(canvas);

		//縦軸の描写
		startY = mGraphY;
		// One full-height vertical line per 0.1 s mark, each labelled with its time below the
		// plot.
		float stopY = startY+mGraphHeight;
		float startX2, stopX, value;
		int vhashAddressValue;

		for( int i=0; i<vhashNum.size(); i++){
			value = vhashNum.get(i);
			vhashAddressValue = vhashAddress.get(i);
			// Converts the sample index to x, e.g. an address 100 samples after the start at 1.53
			// px per sample sits 153 px right of the plot's left edge.
			startX = mGraphX + (mVIndexPerDp * (vhashAddressValue-vhashLineStartAddress));
			stopX = startX;
			canvas.drawLine(startX, startY, stopX, stopY, getLinePaint());

			// The label x is shifted right by half the text width.
			startX2 = startX + getScaleTextPaint().measureText(String.valueOf(value)) / 2.0f;

			canvas.drawText(String.valueOf(value), startX2, stopY + getTextHeight(getScaleTextPaint(), String.valueOf(value)) + mGraphVertScaleTextMargin, getScaleTextPaint());
		}
	}

	/**
	 * グラフラベルの描写
	 * @param canvas
	 */
	private void drawGraphLabelText(Canvas canvas){

		// The vertical axis label is centred under the plot.
		float vertX = mGraphX + mGraphWidth / 2.0f;
		this.drawGraphVertLabel(canvas, vertX, R.string.analysis_detail_speed_graph_vert_label);

		// These pairs are reused below inside a -90° rotation to place the legend squares, where
		// the second value becomes the screen x: marginLeft/2.5 lands in the left margin, and the
		// grip value lands past the plot's right edge.
		float horzX4Head = mGraphMarginBottom + mGraphHeight / 2.0f;
		float horzY4Head = mGraphMarginLeft/2.5f;

		float temp1 = this.drawGraphHorzLabel(canvas, horzX4Head, horzY4Head, R.string.analysis_detail_speed_graph_horz_label_head);

		float horzX4Grip = mGraphMarginBottom + mGraphHeight / 2.0f;
		float horzY4Grip = mGraphX + mGraphWidth + mGraphMarginRight/1.2f;

		float temp2 = this.drawGraphHorzLabel(canvas, horzX4Grip, horzY4Grip, R.string.analysis_detail_speed_graph_horz_label_grip);


		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0f);

		float width = 0.0f;

		paint.setColor(getColor(R.color.primarya));
		// Legend colour follows the focus, so it uses the secondary shade when the target is
		// focused.
		if (getFocus() == CommonParameter.FOCUS_SWING.TARGET) {
			paint.setColor(getColor(R.color.secondarya_03));
		}

		canvas.save();

		// Rotating -90° about (c, c), with c half the shorter side, maps a drawn point (x, y) to
		// screen (y, 2c - x).
		if (this.getWidth() < this.getHeight()) {
			canvas.rotate(-90.0f, this.getWidth()/2.0f, this.getWidth()/2.0f);
		} else {
			canvas.rotate(-90.0f, this.getHeight()/2.0f, this.getHeight()/2.0f);
		}

		// Both squares use the larger of the two values returned by drawGraphHorzLabel, so they
		// line up in one column.
		width = (temp1<temp2)?temp2:temp1;

		float startX, startY, stopX, stopY;

		// Hollow square for head, filled for grip, matching the stroked head line and the filled
		// grip area drawn by drawGraphPlot.
		paint.setStyle(Paint.Style.STROKE);
		startX = horzX4Head + (width/2.0f);
		startY = horzY4Head - mGraphLabelMarkerSize;
		stopX = startX + mGraphLabelMarkerSize;
		stopY = startY + mGraphLabelMarkerSize;
		canvas.drawRect(startX, startY, stopX, stopY, paint);

		paint.setStyle(Paint.Style.FILL);
		startX = horzX4Grip + (width/2.0f);
		startY = horzY4Grip - mGraphLabelMarkerSize;
		stopX = startX + mGraphLabelMarkerSize;
		stopY = startY + mGraphLabelMarkerSize;
		canvas.drawRect(startX, startY, stopX, stopY, paint);

		canvas.restore();
	}

	/**
	 * グラフプロットの描写
	 * @param canvas
	 * @param swingDataInfo
	 * @param g1hashLine
	 * @param g2hashLine
	 */
	private void drawGraphPlot(Canvas canvas, SwingAnalysisResultInfo swingDataInfo, int startAddOffset, List<Integer> g1hashLine, List<Integer> g2hashLine, int colorId){

		// Plots one swing from its top to its impact, shifted right by startAddOffset samples.
		int topIndex = swingDataInfo.getTopIndex();
		int impactPoint = swingDataInfo.getImpactIndex();

		Paint paint = new Paint();
		paint.setColor(getColor(colorId));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mGraphLineStrokeWidth);
		paint.setAntiAlias(true);
		/** プロット表示 */
		Path path = new Path();

		float x, y;
		float speed;
		for (int i=topIndex; i<=impactPoint; i++) {

			x = mGraphX + mVIndexPerDp * (i-topIndex+startAddOffset);
			speed = swingDataInfo.getHeadSpeed4Index(i);

			// The final point uses the dedicated impact speed instead of the per-index sample.
			if (i == impactPoint) {
				speed = swingDataInfo.getImpactHeadSpeed();
			}

			speed = convertMps2MphIfNeeded(speed);
			// getPlotY places the speed between the first and last head scale values.
			y = getPlotY(speed, getFirst(g1hashLine), getLast(g1hashLine));

			if (i == topIndex) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}

		// 描画
		canvas.drawPath(path, paint);

		// A new paint at alpha 128 keeps the grip area half transparent, so the grid and the other
		// swing show through.
		paint = new Paint();
		paint.setColor(getColor(colorId));
		paint.setAlpha(128);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		path = new Path();
		// The area starts on the bottom edge at this swing's first x.
		path.moveTo(mGraphX + mVIndexPerDp*(startAddOffset), mGraphY + mGraphHeight);
		for(int i=topIndex; i<=impactPoint; i++){

			x = mGraphX + mVIndexPerDp * (i-topIndex+startAddOffset);
			speed = swingDataInfo.getGripSpeed4Index(i);

			if (i == impactPoint) {
				speed = swingDataInfo.getImpactGripSpeed();
			}

			speed = convertMps2MphIfNeeded(speed);

			y = getPlotY(speed, getFirst(g2hashLine), getLast(g2hashLine));
			path.lineTo(x, y);
		}
		// Closing through the bottom-right corner completes the area, since the impact point lands
		// on the right edge.
		path.lineTo(mGraphX + mGraphWidth, mGraphY + mGraphHeight);
		path.close();

		// 描画
		canvas.drawPath(path, paint);
	}

	/**
	 * グラフマーカーの描写
	 * @param canvas
	 * @param swingDataInfo
	 * @param g1hashLine
	 * @param g2hashLine
	 */
	private void drawGraphMaker(Canvas canvas, SwingAnalysisResultInfo swingDataInfo, int startPointI, List<Integer> g1hashLine, List<Integer> g2hashLine, int fillColorId){

		// Markers get a white outline and the swing's colour as fill.
		int strkColor = getColor(R.color.white);
		int fillColor = getColor(fillColorId);
		float x, y;
		float speed;

		int topIndex = swingDataInfo.getTopIndex();
		int impactPoint = swingDataInfo.getImpactIndex();
		int maxIndex = swingDataInfo.getHeadMaxSpeedIndex();
		int maxGripIndex = swingDataInfo.getGripMaxSpeedIndex();

		// A peak index outside top..impact would fall off the plotted span, so no marker is drawn
		// for it.
		if (topIndex <= maxIndex && maxIndex <= impactPoint) {
			x = mGraphX + mVIndexPerDp * (maxIndex-topIndex+startPointI);
			speed = swingDataInfo.getHeadSpeed4Index(maxIndex);

			speed = convertMps2MphIfNeeded(speed);

			y = getPlotY(speed, getFirst(g1hashLine), getLast(g1hashLine));

			// Head peak is a down-pointing triangle on the line; the grip peak below is a circle
			// on the filled area.
			GraphicMarkerUtil.drawMarkerOfDownTriangle(canvas, x, y, strkColor, fillColor, mMarkerSize);
		}

		if (topIndex <= maxGripIndex && maxGripIndex <= impactPoint) {
			x = mGraphX + mVIndexPerDp * (maxGripIndex-topIndex+startPointI);
			speed = swingDataInfo.getGripSpeed4Index(maxGripIndex);

			speed = convertMps2MphIfNeeded(speed);

			y = getPlotY(speed, getFirst(g2hashLine), getLast(g2hashLine));

			GraphicMarkerUtil.drawMakerOfCircle(canvas, x, y, strkColor, fillColor, mMarkerSize);
		}
	}

	/**
	 * Utility method.
	 * @param list
	 */
	private Integer getFirst(List<Integer> list) {
		// An empty list would throw IndexOutOfBoundsException; the scale lists built in onDraw
		// hold at least the 0 entry whenever their loop runs.
		return list.get(0);
	}
	/**
	 * Utility method.
	 * @param list
	 */
	private Integer getLast(List<Integer> list) {
		return list.get(list.size() - 1);
	}

    @Override
    protected float getSeekBarLeftMargin() {
	    // Seek bar margins are read from resources on each call, not cached.
	    return getResources().getDimension(R.dimen.analysis_detail_sub_speed_graph_seekbar_marginLeft);
    }

    @Override
    protected float getSeekBarRightMargin() {
	    return getResources().getDimension(R.dimen.analysis_detail_sub_speed_graph_seekbar_marginRight);
    }

    /**
     * These getters hand the layout values from onLayout and dp2pixelOfSpecifiedValue to the base
     * class.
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
    protected float getGraphStrokeWidth() {
        return mGraphStrokeWidth;
    }

    @Override
    protected float getGraphTextFontSize() {
        return mGraphTextFontSize;
    }

    @Override
    protected float getGraphVertTextMarginTop() {
        return mGraphVertTextMarginTop;
    }

    @Override
    protected float getGraphScaleTextMarginRight() {
        // The base class's scale text margin is the head scale's right margin.
        return mGraphHeadScaleTextMarginRight;
    }

    @Override
    protected float getGraphVertScaleTextMargin() {
        return mGraphVertScaleTextMargin;
    }

	/**
	 * The new unit takes effect on the next onDraw, where every speed passes through
	 * convertMps2MphIfNeeded.
	 */
	public void setDispUnit(int dispUnit) {
		mDispUnit = dispUnit;
	}

	private float convertMps2MphIfNeeded(float mpsValue) {
		// Any unit code other than 2 leaves the value in m/s.
		float convertedValue = mpsValue;
		// 2: mph表示
		if( UnitConverterUtil.convertDispUnitSpeed( mDispUnit) == 2 ){
			convertedValue = UnitConverterUtil.mps2Mph(mpsValue);
		}
		return convertedValue;
	}
}
