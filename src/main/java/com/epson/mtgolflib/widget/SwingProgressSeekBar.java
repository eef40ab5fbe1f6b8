/*
 * Draws stage bars for one swing, or for two swings compared in an upper and a lower row, behind a
 * SeekBar whose range covers the swing frames. setSwingIndex or setCmpSwingIndex turns SwingIndex
 * frame indices into start and end indices for each row and sets the SeekBar maximum. updateInfo
 * then derives a pixels-per-index scale from the track and thumb widths, and
 * CustomProgressView.draw uses it to place each bar. Widths exist only after layout, so onLayout
 * refreshes the scale and redraws. Seek events and saved state pass through to the inner SeekBar.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.util.LogUtil;

import java.lang.reflect.Field;

/**
 * カスタムした SeekBar(ProgressBar)
 *
 *
 */
public class SwingProgressSeekBar extends FrameLayout {

    private SeekBar mSeekBar;
    private CustomProgressView mProgressView;
    private SeekBar.OnSeekBarChangeListener mListener;
    /**
     * Track pixels per frame index, set by updateInfo and read by toProgressPixel; it stays stale
     * until the next updateInfo after a width or maximum change.
     */
    private double mPerPixel;
    private boolean mCompares;
    /**
     * Thumb drawable width in pixels, 0 until getThumbWidth succeeds; draw adds it to the end
     * pixels and updateInfo takes it off the usable width.
     */
    private int mThumbWidth;

    public SwingProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeekBar = new SeekBar(context, attrs);
        mProgressView = new CustomProgressView(context);

        // The SeekBar is built from this view's attributes, so it would carry the same id;
        // clearing it avoids a duplicate, and because the framework skips saving state for a view
        // with no id, onSaveInstanceState saves it here instead.
        mSeekBar.setId(View.NO_ID);
        // Added first so the SeekBar is drawn above the stage bars.
        addView(mProgressView);
        addView(mSeekBar);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getThumbWidth();
        updateInfo();
        // Passes the last index's pixel plus the thumb width, e.g. scale 5.0, max 92 and thumb 40
        // give 500.
        mProgressView.draw((int) Math.round(mPerPixel * mSeekBar.getMax()) + mThumbWidth);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("InstanceState", super.onSaveInstanceState());
        bundle.putParcelable("SeekBarState", mSeekBar.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            Parcelable progressBarState = bundle.getParcelable("SeekBarState");
            mSeekBar.onRestoreInstanceState(progressBarState);
            super.onRestoreInstanceState((Parcelable) bundle.get("InstanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * The listener receives the inner SeekBar, not this view, as its seekBar argument.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public int getProgress() {
        return mSeekBar.getProgress();
    }

    public void setProgress(int progress) {

        mSeekBar.setProgress(progress);
    }

    public int getMax() {
        return mSeekBar.getMax();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
        mProgressView.setEnabled(enabled);
    }

    /**
     * Only stores the flag read by selectLowerImage; no images are reloaded here.
     */
    public void compares(boolean compares) {
        mCompares = compares;
    }

    /**
     * Both rows get the same swing with no offset, and the maximum becomes the finish index.
     */
    public void setSwingIndex(SwingIndex src) {
        mProgressView.setUpperSwingIndex(src, 0);
        mProgressView.setLowerSwingIndex(src, 0);
        mCompares = false;
        mProgressView.selectLowerImage();
        mSeekBar.setMax(src.mFinishIndex);
        updateInfo();
        mProgressView.draw((int) Math.round(mPerPixel * mSeekBar.getMax()) + mThumbWidth);
    }

    public void setCmpSwingIndex(SwingIndex src, SwingIndex target) {
        // The sum reduces to the impact index, so the two swings are lined up on impact.
        int srcImpactIndexOffset = src.mAddressIndex + (src.mImpactIndex - src.mAddressIndex);
        int targetImpactIndexOffset = target.mAddressIndex + (target.mImpactIndex - target.mAddressIndex);
        int srcOffset = 0;
        int targetOffset = 0;
        // The swing with the earlier impact is shifted right by the gap, e.g. src impact 40 and
        // target impact 30 give targetOffset 10, putting both impacts at 40.
        if (srcImpactIndexOffset > targetImpactIndexOffset) {
            srcOffset = 0;
            targetOffset = srcImpactIndexOffset - targetImpactIndexOffset;

        } else {
            srcOffset = targetImpactIndexOffset - srcImpactIndexOffset;
            targetOffset = 0;

        }
        mProgressView.setUpperSwingIndex(src, srcOffset);
        mProgressView.setLowerSwingIndex(target, targetOffset);
        mCompares = true;
        mProgressView.selectLowerImage();
        // Covers the later shifted finish, e.g. src finish 80 and target finish 75 plus 10 give
        // 85.
        final int max = Math.max(src.mFinishIndex + srcOffset, target.mFinishIndex + targetOffset);
        mSeekBar.setMax(max);
        updateInfo();
        mProgressView.draw((int)Math.round(mPerPixel * mSeekBar.getMax()) + mThumbWidth);
    }

    private void updateInfo() {
        // Example: track 500, thumb 40 and max 92 give 460 / 92 = 5.0 pixels per index.
        mPerPixel = (double)(getProgressWidth() - mThumbWidth) / mSeekBar.getMax();
    }

    private void getThumbWidth() {
        try {
            // AbsSeekBar keeps its thumb in the private field mThumb, which is read here by
            // reflection.
            Field field = AbsSeekBar.class.getDeclaredField("mThumb");
            field.setAccessible(true);
            Drawable thumb = (Drawable)field.get(mSeekBar);
            mThumbWidth = thumb.getIntrinsicWidth();

        } catch (Exception e) {
            // Any failure, including a null thumb, is logged and leaves mThumbWidth unchanged.
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }
    }

    private int getProgressWidth() {
        Rect rect = mSeekBar.getProgressDrawable().copyBounds();
        return rect.right - rect.left;
    }

    private int getLeftBlank() {
        // Treats the space beside the track as split evenly, which gives the x position where
        // index 0 is drawn.
        return (mSeekBar.getWidth() - getProgressWidth()) / 2;
    }

    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mListener != null) {
                mListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mListener != null) {
                mListener.onStartTrackingTouch(seekBar);
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mListener != null) {
                mListener.onStopTrackingTouch(seekBar);
            }
        }
    };

    /**
     * Layer behind the SeekBar with three upper and three lower stage images; FrameLayout draws
     * later children over earlier ones, so each stage bar is drawn over the previous one from its
     * own start onward.
     */
    private final class CustomProgressView extends FrameLayout {

        private static final int ADDRESS = 0;
        private static final int TOP = 1;
        private static final int IMPACT = 2;
        private static final int STATE_NUM = 3;

        private ImageView[] mUpperImg;
        private int[] mUpperStartIndex;
        private int mUpperEndIndex;
        private ImageView[] mLowerImg;
        private int[] mLowerStartIndex;
        private int mLowerEndIndex;

        private CustomProgressView(Context context) {
            super(context);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setLayoutParams(lp);

            mUpperImg = new ImageView[STATE_NUM];
            mUpperStartIndex = new int[STATE_NUM];
            {
                int[] imgResource = {R.drawable.upper_my_top_swing, R.drawable.upper_my_down_swing, R.drawable.upper_my_impact};
                for (int i = 0; i < mUpperImg.length; i++) {
                    mUpperImg[i] = new ImageView(context);
                    mUpperImg[i].setImageResource(imgResource[i]);
                    mUpperImg[i].setScaleType(ImageView.ScaleType.FIT_XY);
                    addView(mUpperImg[i], lp);

                }
            }

            mLowerImg = new ImageView[STATE_NUM];
            mLowerStartIndex = new int[STATE_NUM];
            {
                int[] imgResource = {R.drawable.lower_my_top_swing, R.drawable.lower_my_down_swing, R.drawable.lower_my_impact};
                for (int i = 0; i < mLowerImg.length; i++) {
                    mLowerImg[i] = new ImageView(context);
                    mLowerImg[i].setImageResource(imgResource[i]);
                    mLowerImg[i].setScaleType(ImageView.ScaleType.FIT_XY);
                    addView(mLowerImg[i], lp);
                }
            }
        }

        /**
         * current is the pixel to draw to; every caller passes the full length plus the thumb
         * width, so each bar stops at its clamped end pixel.
         */
        private void draw(int current) {
            final int leftBlank = getLeftBlank();
            final int halfHeight = mSeekBar.getHeight() / 2;
            final int upperEndPixel = toProgressPixel(mUpperEndIndex) + mThumbWidth;
            final int lowerEndPixel = toProgressPixel(mLowerEndIndex) + mThumbWidth;
            for (int i = 0; i < STATE_NUM; i++) {
                int upperStartPixel = toProgressPixel(mUpperStartIndex[i]);
                // Example: scale 5.0 and start index 10 give 50, end index 92 with thumb 40 gives
                // 500, so the width is 450.
                int upperPos = current - upperStartPixel;
                if (upperEndPixel < current) {
                    upperPos = upperEndPixel - upperStartPixel;
                }
                Drawable du = mUpperImg[i].getDrawable();
                // A bar narrower than its image's natural width is hidden by setting its width to
                // 0.
                if (upperPos < du.getIntrinsicWidth()) {
                    upperPos = 0;
                }
                mUpperImg[i].setLeft(leftBlank + upperStartPixel);
                // Upper bars end at the vertical centre and lower bars start there, each as tall
                // as its image.
                du.setBounds(new Rect(0, halfHeight - du.getIntrinsicHeight(), upperPos, halfHeight));
                mUpperImg[i].invalidate();
                int lowerStartPixel = toProgressPixel(mLowerStartIndex[i]);
                int lowerPos = current - lowerStartPixel;
                if (lowerEndPixel < current) {
                    lowerPos = lowerEndPixel - lowerStartPixel;
                }
                Drawable dl = mLowerImg[i].getDrawable();
                if (lowerPos < dl.getIntrinsicWidth()) {
                    lowerPos = 0;
                }
                mLowerImg[i].setLeft(leftBlank + lowerStartPixel);
                dl.setBounds(new Rect(0, halfHeight, lowerPos, dl.getIntrinsicHeight() + halfHeight));
                mLowerImg[i].invalidate();
            }
        }

        private void setUpperSwingIndex(SwingIndex swing, int offset) {
            // Every start and the end move by the same offset, so the spacing between stages is
            // kept.
            mUpperStartIndex[ADDRESS] = swing.mAddressIndex + offset;
            mUpperStartIndex[TOP] = swing.mTopIndex + offset;
            mUpperStartIndex[IMPACT] = swing.mImpactIndex + offset;
            mUpperEndIndex = swing.mFinishIndex + offset;
        }

        private void setLowerSwingIndex(SwingIndex swing, int offset) {
            mLowerStartIndex[ADDRESS] = swing.mAddressIndex + offset;
            mLowerStartIndex[TOP] = swing.mTopIndex + offset;
            mLowerStartIndex[IMPACT] = swing.mImpactIndex + offset;
            mLowerEndIndex = swing.mFinishIndex + offset;
        }

        /**
         * Reloading from mCompares lets setSwingIndex restore the constructor's images after a
         * comparison.
         */
        private void selectLowerImage() {
            if (mCompares) {
                mLowerImg[ADDRESS].setImageResource(R.drawable.lower_hist_top_swing);
                mLowerImg[TOP].setImageResource(R.drawable.lower_hist_down_swing);
                mLowerImg[IMPACT].setImageResource(R.drawable.lower_hist_impact);
            } else {
                mLowerImg[ADDRESS].setImageResource(R.drawable.lower_my_top_swing);
                mLowerImg[TOP].setImageResource(R.drawable.lower_my_down_swing);
                mLowerImg[IMPACT].setImageResource(R.drawable.lower_my_impact);
            }
        }

        private int toProgressPixel(int index) {
            return (int)Math.round(index * mPerPixel);
        }
    }

    /**
     * Frame indices of one swing; the first three start the stage bars and the finish ends the
     * row.
     */
    public static class SwingIndex {
        private int mAddressIndex;
        private int mTopIndex;
        private int mImpactIndex;
        private int mFinishIndex;

        public SwingIndex(int addressIndex, int topIndex, int impactIndex, int finishIndex) {
            mAddressIndex = addressIndex;
            mTopIndex = topIndex;
            mImpactIndex = impactIndex;
            mFinishIndex = finishIndex;
        }
    }
}
