/*
 * Shows a modal dialog with two NumberPickers that together pick a value made of an integer part
 * and a hundredths part in fixed steps, and reports it through DecimalPickerDialogListener.
 * Callers set the range, step, unit, default value and listener before showing the dialog, because
 * onStart reads those fields to rebuild both pickers each time it is shown. Every picker change
 * rebuilds the title as integer, dot, decimal label and unit. The input button turns the two
 * picker positions back into a float; each button notifies the listener, if one is set, and then
 * dismisses.
 */
package com.epson.mtgolflib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.epson.mtgolflib.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 小数点選択ダイアログの実装
 */
public class DecimalPickerDialog extends Dialog {

    /** 小数部分の既定の刻み幅 */
    private static final int DEFAULT_STEP = 25;

    /**
     * Callbacks fired from the two buttons just before the dialog dismisses; onInput receives the
     * integer part plus the chosen hundredths, so an integer of 3 and a label of "50" give 3.5f.
     */
    public interface DecimalPickerDialogListener{

        /**
         * 入力イベント
         * @param rawInput 入力された値をfloat型に変換した値。
         */
        void onInput(float rawInput);

        /**
         * キャンセルイベント
         */
        void onCancel();
    }

    /** 整数部分のNumberPicker */
    private NumberPicker mIntegerPicker;
    /** 小数点部分のNumberPicker */
    private NumberPicker mDecimalPicker;
    /** イベントリスナー */
    private DecimalPickerDialogListener mListener;
    /** 整数部分の表示下限値 */
    private int mIntegerPartMin;
    /** 整数部分の表示上限値 */
    private int mIntegerPartMax;
    /** 小数点部分の刻み幅 */
    private int mStep;
    /** 既定値 */
    private float mDefaultValue;
    /** 単位 */
    private String mUnitString;

    public DecimalPickerDialog(final Context context) {
        super(context);
    }

    public DecimalPickerDialog(final Context context, final  int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.decimal_picker_dialog);

        mIntegerPicker = (NumberPicker) findViewById(R.id.decimal_picker_dialog_np_integer_part);
        // Blocking descendant focus keeps the picker's inner edit field from taking focus, so
        // values are changed by scrolling the picker.
        mIntegerPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mIntegerPicker.setOnValueChangedListener(mValueChangedListener);

        mDecimalPicker = (NumberPicker) findViewById(R.id.decimal_picker_dialog_np_decimal_part);
        mDecimalPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mDecimalPicker.setOnValueChangedListener(mValueChangedListener);

        // 小数部分の刻み幅は、既定値を設定しておく
        if (mStep == 0) {
            this.setDecimalPartInterval(DEFAULT_STEP);
        }

        final Button positiveButton = (Button) findViewById(R.id.decimal_picker_dialog_input_button);
        positiveButton.setOnClickListener(mPositiveButtonClickListener);

        final Button negativeButton = (Button) findViewById(R.id.decimal_picker_dialog_cancel_button);
        negativeButton.setOnClickListener(mNegativeButtonClickListener);

        // Neither an outside touch nor the back key closes the dialog, so within this class it
        // ends only through the two buttons.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 整数部分選択肢の設定
        mIntegerPicker.setMaxValue(mIntegerPartMax);
        mIntegerPicker.setMinValue(mIntegerPartMin);

        final List<String> displayedValues = new ArrayList<>();
        // Builds the hundredths labels from 0 up to below 100; a step of 25 yields "0", "25", "50"
        // and "75", so a picker index times the step is the hundredths value.
        for (int x=0; x<100; x+=mStep) {
            displayedValues.add(String.valueOf(x));
        }

        // 小数部分選択肢の設定
        // 表示値を一旦解除してから範囲と表示値を設定する
        mDecimalPicker.setDisplayedValues(null);
        mDecimalPicker.setMaxValue(displayedValues.size() - 1);
        mDecimalPicker.setMinValue(0);
        mDecimalPicker.setDisplayedValues(displayedValues.toArray(new String[]{}));

        // 既定値を初期表示に使う
        final int integerPart = (int) mDefaultValue;
        final int decimalPart = new BigDecimal(Float.toString(mDefaultValue))
                .subtract(BigDecimal.valueOf(integerPart)).movePointRight(2).intValue();

        mIntegerPicker.setValue(integerPart);
        mDecimalPicker.setValue(decimalPart / mStep);
        setTitle();
    }

    private NumberPicker.OnValueChangeListener mValueChangedListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            setTitle();
        }
    };

    /** ok押されたときの処理 */
    private View.OnClickListener mPositiveButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                final int integerPart = mIntegerPicker.getValue();
                // Reads the shown label rather than computing index times step, so the reported
                // hundredths match what the user saw.
                final String strDecimalpart = mDecimalPicker.getDisplayedValues()[mDecimalPicker.getValue()];
                final int decimalPart = Integer.valueOf(strDecimalpart);
                final float val = integerPart + decimalPart / 100f;

                // 入力された値そのものを引き渡す
                mListener.onInput(val);
            }
            // Dismisses even when no listener is set.
            DecimalPickerDialog.this.dismiss();
        }
    };

	/** cancel押されたときの処理 */
    private View.OnClickListener mNegativeButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onCancel();
            }

            DecimalPickerDialog.this.dismiss();
        }
    };

    /**
     * タイトルの設定
     */
    private void setTitle(){
        // Uses the same label the decimal picker shows, so an integer of 3 with label "0" gives a
        // title of "3.0", a space and the unit string.
        final String strIntegerPart = String.valueOf(mIntegerPicker.getValue());
        final String strDecimalpart = mDecimalPicker.getDisplayedValues()[mDecimalPicker.getValue()];
        this.setTitle(new StringBuilder(strIntegerPart).append(".").append(strDecimalpart).append(" ").append(mUnitString).toString());
    }

    /**
     * 整数部分の表示範囲の設定
     * @param min 最小値
     * @param max 最大値
     */
    public void setIntegerPartRange(final int min, final int max) {
        this.mIntegerPartMin = min;
        this.mIntegerPartMax = max;
    }

    /**
     * 小数点部分の刻み幅の設定
     * @param step 刻み幅
     */
    public void setDecimalPartInterval(final int step) {
        // Takes effect at the next onStart; the step must be positive for the label loop there to
        // advance, and a step of 100 or more leaves only the label "0".
        this.mStep = step;
    }

    /**
     * 単位文字列の設定
     * @param unitString
     */
    public void setUnitString(final String unitString) {
        mUnitString = unitString;
    }

    /**
     * 既定値の設定
     * @param v
     */
    public void setDefaultValue(final float v) {
        this.mDefaultValue = v;
    }

    /**
     * イベントリスナーの登録
     * @param listener
     */
    public void setListener(final DecimalPickerDialogListener listener) {
        // With no listener, both buttons only dismiss the dialog.
        this.mListener = listener;
    }
}
