/*
 * Number picker whose lowest label is the minimum plus the under string, whose highest is the
 * maximum plus the over string, and whose labels in between are plain numbers. The labels are
 * rebuilt whenever the range changes, and getStringValue returns the label for the current value.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.epson.mtgolflib.R;

import java.util.Arrays;

/**
 * Number Picker でアンダー・オーバーを出すもの
 */
public class UnderOverNumberPicker extends NumberPicker {
    public UnderOverNumberPicker(Context context) {
        super(context);
        init();
    }

    public UnderOverNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnderOverNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // フォーカスがつかないようにする
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void setMinValue(int minValue) {
        // The old labels are cleared before the range changes so the picker does not pair them
        // with the new range.
        setDisplayedValues(null);
        super.setMinValue(minValue);
        updateDisplayedValues();
    }

    @Override
    public void setMaxValue(int maxValue) {
        setDisplayedValues(null);
        super.setMaxValue(maxValue);
        updateDisplayedValues();
    }

    public String getStringValue() {
        return getDisplayedValues()[getValue() - getMinValue()];
    }

    private void updateDisplayedValues() {
        // 数値が正しくない場合は何もしない
        if (getMaxValue() <= getMinValue()) {
            return;
        }

        // Labels are placed by value minus minimum, e.g. a range of 0 to 5 gives "0" with the
        // under text, then "1" to "4", then "5" with the over text.
        String[] displayedValues = new String[getMaxValue() + 1];
        Arrays.fill(displayedValues, "");
        final int count= getMaxValue() - getMinValue() + 1;
        displayedValues[0] = getMinValue() + " " + getResources().getString(R.string.general_under);
        for (int i = 1; i < count - 1; i++) {
            displayedValues[i] = String.valueOf(getMinValue() + i);
        }
        displayedValues[count - 1] = getMaxValue() + " " + getResources().getString(R.string.general_over);
        setDisplayedValues(displayedValues);
    }
}
