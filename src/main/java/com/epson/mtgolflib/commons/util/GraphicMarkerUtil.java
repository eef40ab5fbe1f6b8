/*
 * Draws two marker shapes, a downward-pointing triangle and an outlined circle, on an Android
 * Canvas. Each method builds its Path once and draws it twice with the same Paint: first as a
 * stroke in the line colour, with a width proportional to the marker size, then as a fill in the
 * fill colour. Because a stroke is centred on the path, the later fill covers its inner half, and
 * only the outer half stays visible as a border.
 */
package com.epson.mtgolflib.commons.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
* マーカーを描画するクラス
*/
public final class GraphicMarkerUtil {

    private static final float TRIANGLE_MARKER_STROKE_WIDTH_RATE = 0.55f;
    private static final float CIRCLE_MARKER_STROKE_WIDTH_RATE = 0.5f;

    private GraphicMarkerUtil() {

    }

    /**
     * 逆向きの矢印のマーカーを描画するメソッド
     * @param canvas
     * @param x
     * @param y
     * @param lineColor
     * @param fillColor
     * @param length
     */
    public static void drawMarkerOfDownTriangle(Canvas canvas, float x, float y, int lineColor,
            int fillColor, float length) {

        Path path = new Path();
        // The tip sits above (x, y) by 0.55 * length, the same amount as the stroke width. With
        // length 20, the tip is at y-11, the base runs from x-10 to x+10 at y-31, and the stroke
        // is 11 wide.
        path.moveTo(x, y - (TRIANGLE_MARKER_STROKE_WIDTH_RATE * length));
        path.lineTo(x - (length / 2f), (y - (TRIANGLE_MARKER_STROKE_WIDTH_RATE * length)) - length);
        path.lineTo(x + (length / 2f), (y - (TRIANGLE_MARKER_STROKE_WIDTH_RATE * length)) - length);
        path.close();

        Paint paint = new Paint();
        paint.setColor(lineColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(TRIANGLE_MARKER_STROKE_WIDTH_RATE * length);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        paint.setColor(fillColor);
        // Reset to fill mode so the second pass paints the inside over the first pass's stroke.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    /**
     * 縁取り円マーカーを描画するメソッド
     *
     * @param canvas
     * @param x 円の中心座標
     * @param y 円の中心座標
     * @param pointStrokeColor 円の線の色
     * @param pointFillColor 円の塗りつぶし色
     * @param pointRadius 円の外周(線の中心)の直径
     */
    public static void drawMakerOfCircle(Canvas canvas, float x, float y, int pointStrokeColor,
            int pointFillColor, float pointRadius) {
        // Uses the default ratio 0.5, so the stroke is half as wide as the given size.
        drawMakerOfCircle(
                canvas,
                x,
                y,
                pointStrokeColor,
                pointFillColor,
                pointRadius,
                CIRCLE_MARKER_STROKE_WIDTH_RATE);
    }

    /**
     * 縁取り円マーカーを描画するメソッド
     *
     * @param canvas
     * @param x 円の中心座標
     * @param y 円の中心座標
     * @param pointStrokeColor 円の線の色
     * @param pointFillColor 円の塗りつぶし色
     * @param pointRadius 円の外周(線の中心)の直径
     * @param stroketRatio 円の線の太さ = pointRadius * stroketRatio
     */
    public static void drawMakerOfCircle(Canvas canvas, float x, float y, int pointStrokeColor,
            int pointFillColor, float pointRadius, float stroketRatio) {

        Path path = new Path();
        // pointRadius is treated as a diameter. With 10 and ratio 0.5, the radius is 5 and the
        // stroke is 5 wide, covering 2.5 to 7.5 from the centre; after the fill, a ring from 5 to
        // 7.5 stays visible.
        float strokeWidth = pointRadius * stroketRatio;
        path.addCircle(x, y, pointRadius / 2f, Path.Direction.CCW);

        path.close();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(pointStrokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        paint.setColor(pointFillColor);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }
}
