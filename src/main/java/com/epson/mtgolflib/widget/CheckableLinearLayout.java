/*
 * Keeps a checked flag for a list row, shown through the drawable state and pushed to the
 * Checkable views inside. setChecked refreshes the drawable state only when the flag changes,
 * which makes the framework call onCreateDrawableState again to add state_checked. The children
 * are set on every call.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A list row root that a choice-mode ListView can check. The checked state shows in the row's
 * drawable state and is passed on to every Checkable view inside the row.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    /**
     * Merged into the drawable state while the row is checked, so selectors in the row's
     * background can react to it.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean mChecked;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged flag skips the redraw, so repeated calls from the list cost nothing.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
        // Runs even when the flag did not change, so a child that was changed on its own gets the
        // row's state back.
        setChildrenChecked(this, checked);
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates fills with state_checked; without it
        // the merge would have no room.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    private static void setChildrenChecked(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A Checkable child is set but not searched, so Checkable views nested inside it are
            // left alone; only non-Checkable groups are descended into.
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }
}
