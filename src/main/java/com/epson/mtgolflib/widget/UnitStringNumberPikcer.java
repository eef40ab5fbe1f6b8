/*
 * Number picker that labels each value with a unit suffix set by setUnitString and rebuilds the
 * labels whenever the minimum or maximum changes; getStringValue returns the label for the current
 * value.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Arrays;

public class UnitStringNumberPikcer extends NumberPicker {

    private String mUnitString;

    public UnitStringNumberPikcer(Context context) {
        super(context);
        init();
    }

    public UnitStringNumberPikcer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnitStringNumberPikcer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Starts empty, so labels are plain numbers until a unit is set.
        mUnitString = "";
    }

    /**
     * Only stores the suffix; existing labels pick it up at the next setMinValue or setMaxValue.
     */
    public void setUnitString(String unitString) {
        mUnitString = unitString;
    }

    @Override
    public void setMinValue(int minValue) {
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
        // An inverted range leaves the labels null, so getStringValue cannot index them.
        if (getMaxValue() < getMinValue()) {
            return;
        }

        String[] displayedValues = new String[getMaxValue() + 1];
        Arrays.fill(displayedValues, "");
        // Example: a range of 1 to 3 with unit "cm" gives "1cm", "2cm" and "3cm"; a one-value
        // range still gets its single label.
        for (int n = getMinValue(); n <= getMaxValue(); n++) {
            displayedValues[n - getMinValue()] = String.valueOf(n) + mUnitString;
        }
        setDisplayedValues(displayedValues);
    }
}
