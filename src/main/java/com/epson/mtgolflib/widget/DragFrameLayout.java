package com.epson.mtgolflib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The seek handle laid over a detail graph. The screen's touch listener drags it sideways with
 * setCenterX; its place is kept as the translation X (saved and restored by the screen).
 */
public class DragFrameLayout extends FrameLayout {

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the handle so that its horizontal centre is at x, in the parent's coordinates.
     */
    public void setCenterX(float x) {
        setTranslationX(x - getLeft() - getWidth() / 2f);
    }
}
