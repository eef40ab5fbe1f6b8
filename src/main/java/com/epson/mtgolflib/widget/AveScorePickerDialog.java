/*
 * Shows a modal dialog with a number picker for an average score between 72 and 150. The caller
 * sets a default score and a listener before showing it. onStart applies the default each time the
 * dialog starts, and the title follows the picker's text value as it changes. Input reports the
 * chosen value and its text, cancel reports cancellation, and both buttons then dismiss the
 * dialog.
 */
package com.epson.mtgolflib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.epson.mtgolflib.R;

public class AveScorePickerDialog extends Dialog {

    private UnderOverNumberPicker mScorePicker;

    private AveScorePickerDialogListener mListener;

    private int mDefaultAveScore;

    public AveScorePickerDialog(Context context) {
        super(context);
    }

    public AveScorePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ave_score_picker_dialog);

        mScorePicker = (UnderOverNumberPicker) findViewById(R.id.ave_score_picker_dialog_np);

        mScorePicker.setMaxValue(150);
        mScorePicker.setMinValue(72);
        mScorePicker.setOnValueChangedListener(mAveSocreChangedListener);

        Button inputButton = (Button) findViewById(R.id.ave_score_picker_dialog_input_button);
        inputButton.setOnClickListener(mPositiveButtonClickListener);

        Button cancelButton = (Button) findViewById(R.id.ave_score_picker_dialog_cancel_button);
        cancelButton.setOnClickListener(mNegativeButtonClickListener);

        // Back presses and outside touches are disabled, so the dialog closes only through its two
        // buttons, and a set listener gets one of its two callbacks.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so a value picked earlier and then cancelled is reset to the
        // default when the dialog is shown again.
        mScorePicker.setValue(mDefaultAveScore);

        setTitle(mScorePicker.getStringValue());
    }

    public void setDefaultAveScore(int aveScore) {
        mDefaultAveScore = aveScore;
    }

    public void setListener(AveScorePickerDialogListener listener) {
        mListener = listener;
    }

    private NumberPicker.OnValueChangeListener mAveSocreChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            setTitle(mScorePicker.getStringValue());
        }
    };

    /**
     * The listener is optional; when none is set, each button only dismisses the dialog.
     */
    private View.OnClickListener mPositiveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onInput(mScorePicker.getValue(), mScorePicker.getStringValue());
            }
            dismiss();
        }
    };

    private View.OnClickListener mNegativeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onCancel();
            }

            dismiss();
        }
    };

    public interface AveScorePickerDialogListener {
        public void onInput(int score, String scoreString);

        public void onCancel();
    }
}
