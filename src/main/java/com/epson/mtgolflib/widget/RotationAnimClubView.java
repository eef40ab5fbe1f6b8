/*
 * Draws a club-head icon at the chart origin, rotated by the club angle and mirrored for the swing
 * hand. loadClubImage picks and decodes either a wood icon or the other icon for the given focus
 * and hand. onDraw scales the icon to the inner band's diameter, and releaseClubImage frees it;
 * with no image loaded, nothing is drawn.
 */
package com.epson.mtgolflib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.ClubSetUtil;

/**
 * 回転解析のクラブアイコンView
 */
public class RotationAnimClubView extends RotationAnimBaseView {

    private Context mContext;
    private Bitmap mClubImage; // クラブアイコン画像
    private float mClubDegree; // クラブの角度

    private int mClubType; // クラブ類型
    private int mTargetClubType; // 比較対象のクラブ類型

    public RotationAnimClubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * クラブの角度設定
     * @param degree 角度
     */
    public void setClubDegree(float degree) {
        this.mClubDegree = degree;
    }

    /**
     * 再描画
     *
     * @param canvas 描画先
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (mClubImage != null) {
            // Rotates about the origin so the icon turns in place; the sign flips the direction
            // for left-handed swings.
            canvas.rotate(mClubDegree * getSign(), getOriginX(), getOriginY());
            Paint clubPaint = new Paint();
            // Height is twice radius1, the diameter of the downswing band's inner edge, and width
            // keeps the image's aspect ratio. Example: radius 480 gives height 336, so a 100x200
            // image gets width 168.
            float clubHeight = getCircleRadius() * CIRCLE_RATE1 * 2;
            float clubWidth = mClubImage.getWidth() * (clubHeight / mClubImage.getHeight());
            RectF clubRect = new RectF(
                    getOriginX() - clubWidth / 2, getOriginY() - clubHeight / 2,
                    getOriginX() + clubWidth / 2, getOriginY() + clubHeight / 2
            );
            canvas.drawBitmap(mClubImage, null, clubRect, clubPaint);
        }
    }

    public void setClubType(int clubType) {
        this.mClubType = clubType;
    }

    public void setTargetClubType(int targetClubType) {
        this.mTargetClubType = targetClubType;
    }


    /**
     * クラブアイコン画像ロード
     */
    public void loadClubImage(CommonParameter.FOCUS_SWING focus) {

        int type = mClubType;
        // The club type follows the focus argument, not the view's stored focus; the hand is read
        // now, so setSwingHand must come first.
        if (focus == CommonParameter.FOCUS_SWING.TARGET) {
            type = mTargetClubType;
        }

        int iconResourceId;
        boolean swingHand = getSign() == 1;
        switch(ClubSetUtil.convertClubMajorCategory(type)) {
            case WOOD:
                iconResourceId = swingHand ? R.drawable.rotation_clubhead_w_right : R.drawable.rotation_clubhead_w_left;
                break;

            default:
                iconResourceId = swingHand ? R.drawable.rotation_clubhead_i_right : R.drawable.rotation_clubhead_i_left;
        }

        // The new image is decoded before the old one is recycled and replaced.
        Bitmap nextClubImage = BitmapFactory.decodeResource(mContext.getResources(), iconResourceId);
        if (mClubImage != null) {
            mClubImage.recycle();
        }
        mClubImage = nextClubImage;
    }

    public void releaseClubImage() {
        if (mClubImage != null) {
            mClubImage.recycle();
            mClubImage = null;
        }
    }

}
