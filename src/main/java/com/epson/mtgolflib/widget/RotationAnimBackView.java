/*
 * Draws the ring chart behind the club rotation animation: three faint concentric bands, filled
 * sectors for the range of club rotation seen so far in each swing phase, and a line at the
 * current frame's rotation. resetClubRotationInfo builds one ClubRotation per phase from the
 * focused swing's address, top, impact and max-rotation indices. setDrawIndex then widens each
 * phase's min and max as frames advance. onDraw turns those ranges into canvas angles through
 * toCanvasDegree and paints them with drawSwingPath. resetClubRotationInfo or restoreInstanceState
 * must run before onDraw or setDrawIndex, because both use the three ranges without null checks.
 */
package com.epson.mtgolflib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 回転解析のスイング背景View
 */
public class RotationAnimBackView extends RotationAnimBaseView {

    /**
     * Counts resetClubRotationInfo calls; only zero versus nonzero matters, and it decides whether
     * a reset rescans earlier frames.
     */
    private int mCount = 0;
    private float mCircleRadius1; // ダウンスウィングの扇形用の内側の半径
    private float mCircleRadius2; // ダウンスウィングの扇形用の外側の半径
    private float mCircleRadius3; // アドレスからトップの扇形用の外側の半径
    private float mCircleRadius4; // 最大角度を表す扇形用の外側の半径
    private RectF mCircleRect1; // ダウンスウィングの扇形の内側サイズ
    private RectF mCircleRect2; // ダウンスウィングの扇形サイズ
    private RectF mCircleRect3; // アドレスからトップの扇形サイズ
    private RectF mCircleRect4; // 最大角度の扇形サイズ

    /**
     * Rotation ranges per phase: downswing (top to impact) fills the band between radius1 and
     * radius2, backswing (address to top) the band between radius2 and radius3, and max swing (top
     * to max-rotation index) the band from radius3 plus 0.5 to radius4.
     */
    private ClubRotation mDownswing;
    private ClubRotation mBackswing;
    private ClubRotation mMaxSwing;

    /**
     * Frame index whose rotation drawAngleLine shows; only setDrawIndex sets it, and it is not
     * part of the saved state map.
     */
    private int mIndex;

    private static final float ROTATION_LINE_STROKE_WIDTH = 3; // 軌道の線の幅
    private static final float DOWN_ADD_LINE_STROKE_WIDTH = 3; // 追加線(ダウン)の線の幅
    private static final float BACK_ADD_LINE_STROKE_WIDTH = 4; // 追加線(バック)の線の幅

    private static final String KEY_CLUB_ROTATION_DOWNSWING = "com.epson.mtgolflib.extras.CLUB_ROTATION_DOWNSWING";
    private static final String KEY_CLUB_ROTATION_BACKSWING = "com.epson.mtgolflib.extras.CLUB_ROTATION_BACKSWING";
    private static final String KEY_CLUB_ROTATION_MAXSWING = "com.epson.mtgolflib.extras.CLUB_ROTATION_MAXSWING";

    /**
     * Running min and max club rotation over one inclusive index range; it is Serializable so
     * savedInstanceState can return it in a map.
     */
    private static final class ClubRotation implements java.io.Serializable {

        private static final long serialVersionUID = 1;

        private int mStartIndex;
        private int mEndIndex;
        private float mMinRotation;
        private float mMaxRotation;
        private boolean mIsValid;

        /**
         * Seeds min and max with the rotation at startIndex, so the range always includes the
         * phase's first frame; mIsValid stays false until an in-range index is fed in, which keeps
         * the phase hidden until then.
         */
        private ClubRotation(SwingAnalysisResultInfo swingData, int startIndex, int endIndex) {
            mStartIndex = startIndex;
            mEndIndex = endIndex;
            float rotation = swingData.getClubRotation4Index(startIndex);
            mMinRotation = rotation;
            mMaxRotation = rotation;
            mIsValid = false;
        }

        private void updateMinMaxRotation(SwingAnalysisResultInfo swingData, int index) {
            // Indices outside start..end are ignored, so the same index can be passed to all three
            // phases. Example: range 10..40 seeded with rotation 5; feeding index 20 with rotation
            // -12 gives min -12 and max 5, and marks the range valid.
            if (mStartIndex <= index && index <= mEndIndex) {
                float rotation = swingData.getClubRotation4Index(index);
                mMinRotation = Math.min(mMinRotation, rotation);
                mMaxRotation = Math.max(mMaxRotation, rotation);
                mIsValid = true;
            }
        }
    }

    public RotationAnimBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after the base view sets the origin and radius, then derives four radii as fixed
     * fractions of it, plus the square bounding rects the arc calls need. Example: base radius 480
     * gives 168, 288, 408 and 432.
     */
    @Override
    protected void initDrawBaseData() {
        super.initDrawBaseData();

        mCircleRadius1 = getCircleRadius() * CIRCLE_RATE1;
        mCircleRadius2 = getCircleRadius() * CIRCLE_RATE2;
        mCircleRadius3 = getCircleRadius() * CIRCLE_RATE3;
        mCircleRadius4 = getCircleRadius() * CIRCLE_RATE4;

        mCircleRect1 = new RectF(
                getOriginX() - mCircleRadius1,
                getOriginY() - mCircleRadius1,
                getOriginX() + mCircleRadius1,
                getOriginY() + mCircleRadius1
        );
        mCircleRect2 = new RectF(
                getOriginX() - mCircleRadius2, getOriginY() - mCircleRadius2,
                getOriginX() + mCircleRadius2, getOriginY() + mCircleRadius2);
        mCircleRect3 = new RectF(
                getOriginX() - mCircleRadius3, getOriginY() - mCircleRadius3,
                getOriginX() + mCircleRadius3, getOriginY() + mCircleRadius3);
        mCircleRect4 = new RectF(
                getOriginX() - mCircleRadius4, getOriginY() - mCircleRadius4,
                getOriginX() + mCircleRadius4, getOriginY() + mCircleRadius4);
    }

    /**
     * 再描画
     *
     * @param canvas 描画先
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // Paint is layered in this order: background bands, max swing, backswing, downswing, then
        // the current-angle line on top.
        drawBackground(canvas);

        Paint addLinePaint = new Paint();
        addLinePaint.setColor(Color.WHITE);
        addLinePaint.setAntiAlias(true);
        addLinePaint.setStyle(Paint.Style.STROKE);

        if (mMaxSwing.mIsValid) {
            // Copies mCircleRect3 so the inset leaves the shared rect unchanged; the inner radius
            // becomes radius3 + 0.5, e.g. 408.5 inside an outer 432.
            RectF rect = new RectF(mCircleRect3);
            rect.inset(-0.5f, -0.5f);   // 内側の矩形を0.5広げる。
            float minAngle = toCanvasDegree(mMaxSwing.mMinRotation);
            float maxAngle = toCanvasDegree(mMaxSwing.mMaxRotation);
            // The sector goes from the smaller to the larger canvas angle so the sweep is never
            // negative: with sign 1 the canvas angle grows with rotation, with sign -1 it shrinks,
            // so there the max rotation is the start.
            if (getSign() == 1) {
                drawSwingPath(canvas, minAngle, maxAngle,
                        rect, mCircleRect4, mCircleRadius4,
                        createPaint(R.color.accenteda, 255));
            } else {
                drawSwingPath(canvas, maxAngle, minAngle,
                        rect, mCircleRect4, mCircleRadius4,
                        createPaint(R.color.accenteda, 255));
            }
        }
        if (mBackswing.mIsValid) {
            // 軌道を扇形で塗りつぶし
            int color = R.color.primarya;
            // With focus on the target swing, the secondary colors replace the primary ones.
            if (getFocus() == CommonParameter.FOCUS_SWING.TARGET) {
                color = R.color.secondarya;
            }
            float minAngle = toCanvasDegree(mBackswing.mMinRotation);
            float maxAngle = toCanvasDegree(mBackswing.mMaxRotation);
            // The stroke width is set per phase because the backswing and downswing outlines share
            // addLinePaint.
            addLinePaint.setStrokeWidth(BACK_ADD_LINE_STROKE_WIDTH);
            // The outline arc on the outer edge uses the same start and sweep as the fill.
            // Example: rotations -10..60 with sign 1 map to 260..330 canvas degrees, a 70 degree
            // arc.
            if (getSign() == 1) {
                drawSwingPath(canvas, minAngle, maxAngle,
                        mCircleRect2, mCircleRect3, mCircleRadius3,
                        createPaint(color, 128));
                // 外枠線を描画
                canvas.drawArc(mCircleRect3, minAngle, maxAngle - minAngle, false, addLinePaint);
            } else {
                drawSwingPath(canvas, maxAngle, minAngle,
                        mCircleRect2, mCircleRect3, mCircleRadius3,
                        createPaint(color, 128));
                // 外枠線を描画
                canvas.drawArc(mCircleRect3, maxAngle, minAngle - maxAngle, false, addLinePaint);
            }

        }
        if (mDownswing.mIsValid) {
            // 軌道を扇形で塗りつぶし
            int color = R.color.primarya_05;
            if (getFocus() == CommonParameter.FOCUS_SWING.TARGET) {
                color = R.color.secondarya_05;
            }
            float minAngle = toCanvasDegree(mDownswing.mMinRotation);
            float maxAngle = toCanvasDegree(mDownswing.mMaxRotation);
            // The downswing uses the _05 color variants and a thinner outline than the backswing.
            addLinePaint.setStrokeWidth(DOWN_ADD_LINE_STROKE_WIDTH);
            if (getSign() == 1) {
                drawSwingPath(canvas, minAngle, maxAngle,
                        mCircleRect1, mCircleRect2, mCircleRadius2,
                        createPaint(color, 128));
                // 外枠線を描画
                canvas.drawArc(mCircleRect2, minAngle, maxAngle - minAngle, false, addLinePaint);
            } else {
                drawSwingPath(canvas, maxAngle, minAngle,
                        mCircleRect1, mCircleRect2, mCircleRadius2,
                        createPaint(color, 128));
                // 外枠線を描画
                canvas.drawArc(mCircleRect2, maxAngle, minAngle - maxAngle, false, addLinePaint);
            }
        }

        drawAngleLine(canvas);
    }

    /**
     * 扇形を描く背景の塗りつぶし領域を扇形で描画する。
     *
     * @param canvas 描画先
     */
    private void drawBackground(Canvas canvas) {
        // The accent band is the same for either focus; only the two inner bands switch between
        // the primary and secondary colors.
        int color1 = R.color.primarya_05;
        int color2 = R.color.primarya;
        if (getFocus() == CommonParameter.FOCUS_SWING.TARGET) {
            color1 = R.color.secondarya_05;
            color2 = R.color.secondarya;
        }
        // 半透明
        drawSwingPath(canvas, DEGREE_90, 449.0f,
                mCircleRect3, mCircleRect4, mCircleRadius4,
                createPaint(R.color.accenteda, 38));
        // Each band sweeps from 90 to 449 degrees, i.e. 359 degrees, starting straight down on the
        // canvas and leaving a 1 degree gap there; alphas 38 and 63 keep the bands faint under the
        // phase sectors.
        drawSwingPath(canvas, DEGREE_90, 449.0f,
                mCircleRect2, mCircleRect3, mCircleRadius3,
                createPaint(color2, 63));
        drawSwingPath(canvas, DEGREE_90, 449.0f,
                mCircleRect1, mCircleRect2, mCircleRadius2,
                createPaint(color1, 63));
    }

    /**
     * ヘッドの角度を示す線を描く。
     *
     * @param canvas 描画先
     */
    private void drawAngleLine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ROTATION_LINE_STROKE_WIDTH);
        paint.setColor(getColor(R.color.white));

        // Reads the focused swing at mIndex. The endpoint is the canvas angle's cosine and sine
        // times radius3: rotation 0 maps to 270, a line straight up from the origin, ending on the
        // backswing band's outer edge.
        float rotation = getFocusSwingDataInfo().getClubRotation4Index(mIndex);
        float slope = (float) Math.sin(Math.toRadians(toCanvasDegree(rotation)));
        float base = (float) Math.cos(Math.toRadians(toCanvasDegree(rotation)));
        float startX = getOriginX();
        float startY = getOriginY();
        float stopX = startX + (mCircleRadius3 * base);
        float stopY = startY + (mCircleRadius3 * slope);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * 扇形を描く
     *
     * @param canvas      描く先
     * @param startAngle  扇形の先始めの角度
     * @param endAngle    扇形の一番最後の角度
     * @param fillPaint   塗りつぶしに使うペイント
     */
    private void drawSwingPath(Canvas canvas, float startAngle, float endAngle,
                               RectF innnerCircleRect, RectF outerCircleRect, float outerCircleRadius,
                               Paint fillPaint) {
        float startX1;
        float startY1;
        // The quadrant of startAngle mod 360 decides whether sine or cosine gives x and with which
        // signs; for non-negative angles this equals (cos a, sin a) times the radius. Example: 300
        // takes the last branch, 300 mod 90 is 30, so x is origin + 0.5r and y is origin - 0.866r.
        if (startAngle % DEGREE_360 < DEGREE_90) {
            startX1 = getOriginX()
                    + (float) (Math.cos(Math.toRadians(startAngle % DEGREE_90)) * outerCircleRadius);
            startY1 = getOriginY()
                    + (float) (Math.sin(Math.toRadians(startAngle % DEGREE_90)) * outerCircleRadius);
        } else if (startAngle % DEGREE_360 < DEGREE_180) {
            startX1 = getOriginX()
                    - (float) (Math.sin(Math.toRadians(startAngle % DEGREE_90)) * outerCircleRadius);
            startY1 = getOriginY()
                    + (float) (Math.cos(Math.toRadians(startAngle % DEGREE_90)) * outerCircleRadius);
        } else if (startAngle % DEGREE_360 < DEGREE_270) {
            startX1 = getOriginX()
                    - (float) (Math.cos(Math.toRadians(startAngle % DEGREE_90)) * outerCircleRadius);
            startY1 = getOriginY()
                    - (float) (Math.sin(Math.toRadians(startAngle % DEGREE_90)) * outerCircleRadius);
        } else {
            startX1 = getOriginX()
                    + (float) (Math.sin(Math.toRadians(startAngle % DEGREE_90)) * outerCircleRadius);
            startY1 = getOriginY()
                    - (float) (Math.cos(Math.toRadians(startAngle % DEGREE_90)) * outerCircleRadius);
        }

        // Outer arc forward, inner arc in reverse, then close: arcTo joins each arc to the current
        // point with a straight radial segment, so the path outlines an annular sector.
        Path path = new Path();
        path.moveTo(startX1, startY1);
        path.arcTo(outerCircleRect, startAngle , endAngle - startAngle);
        //内側の弧を逆向きに設定する
        path.arcTo(innnerCircleRect, endAngle , startAngle - endAngle);
        path.close();
        // Forces fill style on the Paint the caller passes, so callers only supply color and
        // alpha.
        fillPaint.setStrokeWidth(0);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, fillPaint);
    }

    /**
     * The alpha is set after setColor, so it replaces the resource color's own alpha; the range is
     * 0 to 255.
     */
    private Paint createPaint(int color, int alpha) {
        Paint paint = new Paint();
        paint.setColor(getColor(color));
        paint.setAlpha(alpha);
        return paint;
    }

    /**
     * Rebuilds the three ranges from the focused swing's phase indices. Max swing spans top and
     * max-rotation index in whichever order they fall, so a max before the top still gives start
     * <= end.
     */
    public void resetClubRotationInfo() {
        SwingAnalysisResultInfo swingDataInfo = getFocusSwingDataInfo();
        int addressIndex = swingDataInfo.getAddressIndex();
        int topIndex = swingDataInfo.getTopIndex();
        int impactIndex = swingDataInfo.getImpactIndex();
        int maxRotationIndex = swingDataInfo.getMaxRotationIndex();
        mBackswing = new ClubRotation(getFocusSwingDataInfo(), addressIndex, topIndex);
        mDownswing = new ClubRotation(getFocusSwingDataInfo(), topIndex, impactIndex);

        if (maxRotationIndex >= topIndex) {
            mMaxSwing = new ClubRotation(getFocusSwingDataInfo(), topIndex, maxRotationIndex);
        } else {
            mMaxSwing = new ClubRotation(getFocusSwingDataInfo(), maxRotationIndex, topIndex);
        }
        // 2回目以降の呼び出しではインパクトまでの範囲で最小・最大を再計算する。
        if (mCount > 0) {
            // Feeds every frame up to impactIndex - 1 so each phase's range covers frames already
            // passed; the first call skips this loop and leaves all phases hidden until
            // setDrawIndex.
            for (int index = 0; index < swingDataInfo.getImpactIndex(); ++index) {
                mBackswing.updateMinMaxRotation(getFocusSwingDataInfo(), index);
                mDownswing.updateMinMaxRotation(getFocusSwingDataInfo(), index);
                mMaxSwing.updateMinMaxRotation(getFocusSwingDataInfo(), index);
            }
        }
        ++mCount;
    }

    /**
     * Called for each animation frame; besides moving the angle line, it widens any phase whose
     * range contains index, and that is what reveals and grows the sectors.
     */
    public void setDrawIndex(int index) {
        mIndex = index;
        mBackswing.updateMinMaxRotation(getFocusSwingDataInfo(), index);
        mDownswing.updateMinMaxRotation(getFocusSwingDataInfo(), index);
        mMaxSwing.updateMinMaxRotation(getFocusSwingDataInfo(), index);
    }

    /**
     * Only the three ranges are stored; mIndex and mCount are not included.
     */
    public HashMap<String, java.io.Serializable> savedInstanceState() {
        HashMap<String, Serializable> map = new HashMap<>();
        map.put(KEY_CLUB_ROTATION_DOWNSWING, mDownswing);
        map.put(KEY_CLUB_ROTATION_BACKSWING, mBackswing);
        map.put(KEY_CLUB_ROTATION_MAXSWING, mMaxSwing);
        return map;
    }

    /**
     * Expects the map written by savedInstanceState; a missing key leaves the field null, and
     * onDraw then dereferences it.
     */
    public void restoreInstanceState(HashMap<String, java.io.Serializable> map) {
        mDownswing = (ClubRotation) map.get(KEY_CLUB_ROTATION_DOWNSWING);
        mBackswing = (ClubRotation) map.get(KEY_CLUB_ROTATION_BACKSWING);
        mMaxSwing = (ClubRotation) map.get(KEY_CLUB_ROTATION_MAXSWING);
    }
}
