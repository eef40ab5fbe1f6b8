/*
 * Draws the front-view rotation graph: a triangle marker turned to the focused swing's maximum
 * club rotation, white reference lines through the origin, and a gradient indicator line at a
 * fixed 50 with its "50" label. onDraw takes its geometry (origin, circle radius, graphic bounds)
 * and the focused swing data from the base view. getSign() sets the direction of the marker
 * rotation and which side of the indicator the label sits on. Only the marker is drawn between
 * canvas.save() and restore(), so everything after it is drawn without rotation.
 */
package com.epson.mtgolflib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.GraphicMarkerUtil;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

/**
 * CLASS  : RotationAnimFrontView
 * <BR>
 * DESCRIPTION :
 * <P>
 * Swing Rotation View(Front View)
 * </P>
 * <P>
 * <BR>
 */
public class RotationAnimFrontView extends RotationAnimBaseView {
    /**
     * stroke width of the indicator line
     */
    private static final float INDICATOR_LINE_STROKE_WIDTH = 5;

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public RotationAnimFrontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // Lines reach 85% of the circle radius while the marker and indicator reach 90%; a radius
        // of 100 gives 85 and 90.
        float indicatorRadiusLine = getCircleRadius() * 0.85f;
        float indicatorRadiusMarker = getCircleRadius() * 0.90f;

        // maximum angle
        SwingAnalysisResultInfo swingDataInfo = getFocusSwingDataInfo();
        // Looks up the club rotation at the index of maximum rotation; the focused swing info must
        // be non-null or drawing throws.
        float maxRot = swingDataInfo.getClubRotation4Index(swingDataInfo.getMaxRotationIndex());
        canvas.save();
        // Rotating about the origin and then drawing the marker straight above it at the marker
        // radius places it on the arc at the signed maximum angle.
        canvas.rotate(getSign() * maxRot, getOriginX(), getOriginY());

        // The marker frame is primarya by default and secondarya when the TARGET swing has focus.
        int markerFrameColor = getColor(R.color.primarya);
        if (getFocus() == CommonParameter.FOCUS_SWING.TARGET) {
            markerFrameColor = getColor(R.color.secondarya);
        }
        GraphicMarkerUtil.drawMarkerOfDownTriangle(
                canvas,
                getOriginX(),
                getOriginY() - indicatorRadiusMarker,
                getColor(R.color.white),
                markerFrameColor,
                getDimension(R.dimen.analysis_detail_sub_rotation_graph_marker_size));
        // Must restore before the reference lines, or they would be drawn rotated too.
        canvas.restore();

        // draw vertical line(origin)
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getColor(R.color.white));
        // The vertical line uses the centre of the graphic area, not getOriginX(), and runs from
        // 85% radius above the origin to the bottom of the graphic area.
        float startX = getGraphicX() + (getGraphicWidth() / 2f);
        float startY = getOriginY() - indicatorRadiusLine;
        float stopX = startX;
        float stopY = getGraphicY() + getGraphicHeight();
        canvas.drawLine(
                startX,
                startY,
                stopX,
                stopY,
                linePaint);

        // draw horizontal line(origin)
        linePaint.setColor(getColor(R.color.white));
        // The horizontal line spans 85% of the radius on each side of the origin.
        startX = getOriginX() - indicatorRadiusLine;
        startY = getOriginY();
        stopX = getOriginX() + indicatorRadiusLine;
        stopY = startY;
        canvas.drawLine(
                startX,
                startY,
                stopX,
                stopY,
                linePaint);

        // draw degree line
        linePaint.setStrokeWidth(INDICATOR_LINE_STROKE_WIDTH);
        linePaint.setColor(getColor(R.color.secondarya));
        // The fixed 50 goes through toCanvasDegree() before radians conversion, so cos and sin
        // work in canvas angle terms.
        double indicatorDeg = Math.toRadians(toCanvasDegree(50));

        float indicatorRadianCos = (float) Math.cos(indicatorDeg);
        float indicatorRadianSin = (float) Math.sin(indicatorDeg);
        startX = getOriginX();
        startY = getOriginY();
        // Endpoint is origin plus radius times (cos, sin); a 90 radius at canvas angle 0 gives
        // (originX + 90, originY).
        stopX = startX + indicatorRadiusMarker * indicatorRadianCos;
        stopY = startY + indicatorRadiusMarker * indicatorRadianSin;

        // The gradient runs along the line itself; null positions spread the colors evenly and
        // CLAMP holds the end colors.
        Shader gradient = new LinearGradient(
                startX,
                startY,
                stopX,
                stopY,
                RotationViewCommon.getDegLineShaderColors(getResources()),
                null,
                Shader.TileMode.CLAMP);
        linePaint.setShader(gradient);
        canvas.drawLine(
                startX,
                startY,
                stopX,
                stopY,
                linePaint);


        /**
         * =================
         * draw text line deg
         * =================
         */
        String strIndicator = String.valueOf(50);

        // draw degree text
        Paint indicatorTextPaint = new Paint();
        indicatorTextPaint.setAntiAlias(true);
        indicatorTextPaint.setTextSize(getDimension(R.dimen.analysis_detail_sub_rotation_graph_txt_line_deg_size));
        indicatorTextPaint.setColor(getColor(R.color.secondarya_03));

        float indicatorTextLen = 0;
        // With a positive sign the text starts one margin right of the endpoint; otherwise its
        // measured width is also subtracted so it ends one margin left, e.g. stopX 200, margin 10,
        // width 30 gives x = 160. The baseline is stopY.
        if (getSign() > 0) {
            indicatorTextLen = stopX + getDimension(R.dimen.analysis_detail_sub_rotation_graph_txt_line_deg_margin);
        } else {
            indicatorTextLen = indicatorTextPaint.measureText(strIndicator);
            indicatorTextLen = stopX - getDimension(R.dimen.analysis_detail_sub_rotation_graph_txt_line_deg_margin) - indicatorTextLen;
        }
        canvas.drawText(strIndicator,
                indicatorTextLen,
                stopY,
                indicatorTextPaint);
    }
}
