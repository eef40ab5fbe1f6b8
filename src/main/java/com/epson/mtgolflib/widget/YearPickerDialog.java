/*
 * Modal dialog for choosing a year between 1900 and the current year, titled with the picked year
 * plus a year suffix. The caller sets the starting year and a listener before showing it. onCreate
 * builds the picker and buttons, onStart applies the starting year, and each button reports to the
 * listener before dismissing.
 */
package com.epson.mtgolflib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.epson.mtgolflib.R;

import java.util.Calendar;

/**
 * カスタムダイアログ <br>
 * 現状は年のみ提供する特化型であり、汎用ダイアログではない
 * 
 *
 */
public class YearPickerDialog extends Dialog {
	private NumberPicker mYearPicker;
	/**
	 * Read in onStart, so it must be set before the dialog is shown; it is 0 if never set.
	 */
	private int mDefaultYear;
    private YearPickerDialogListener mListener;

    public YearPickerDialog(Context context) {
        super(context);
    }

    public YearPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog作成
        setContentView(R.layout.year_picker_dialog);
        // 数値入力
        mYearPicker = (NumberPicker) findViewById(R.id.year_picker_dialog_np);
        // The upper bound follows the device clock at the moment the dialog is created.
        mYearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        mYearPicker.setMinValue(1900);
        mYearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mYearPicker.setOnValueChangedListener(mYearValueChangedListener);
        // 入力ボタン
        Button inputButton = (Button) findViewById(R.id.year_picker_dialog_input_button);
        inputButton.setOnClickListener(mPositiveButtonClickListener);
        // キャンセルボタン
        Button cancelButton = (Button) findViewById(R.id.year_picker_dialog_cancel_button);
        cancelButton.setOnClickListener(mNegativeButtonClickListener);

        // 表示固定 キャンセル禁止
        setCanceledOnTouchOutside(false);
        // With the back key and outside touches disabled, the dialog closes through its two
        // buttons or an explicit dismiss.
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate, so the picker exists; setting the value here re-applies the default
        // each time the dialog starts.
        mYearPicker.setValue(mDefaultYear);
        setTitle();
    }

	/**
	 * 年変更リスナー
	 */
	private NumberPicker.OnValueChangeListener mYearValueChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Keeps the title in step with the picker while it scrolls.
            setTitle();
		}
	};

	/**
	 * 入力ボタンリスナー
	 */
	private View.OnClickListener mPositiveButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The year is read at the moment of the click and reported before the dialog
                // closes.
                mListener.onInput(mYearPicker.getValue());
            }
            dismiss();
        }
    };

	/**
	 * Cancelボタンリスナー
	 */
    private View.OnClickListener mNegativeButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onCancel();
            }
            dismiss();
        }
    };

    /**
     * Private overload that builds the title from the picker value, so it may only run after
     * onCreate has set mYearPicker.
     */
    private void setTitle() {
        setTitle(mYearPicker.getValue()
                + getContext().getString(R.string.general_year));
    }

    /**
     * デフォルトの年をセットする
     * @param year デフォルトの年
	 */
	public void setDefaultYear(int year) {
		mDefaultYear = year;
	}

    /**
     * リスナーを登録します.
     *
     * @param listener
     *            リスナー
     */
    public void setListener(YearPickerDialogListener listener) {
        mListener = listener;
    }
	
	public interface YearPickerDialogListener {

		/**
		 * 入力ボタンを押下した時に呼び出されます.
		 * 
         * @param year
         *            選択した年
		 */
		void onInput(int year);

		/**
		 * Cancelボタンを押下した時に呼び出されます.
		 */
		void onCancel();
	};
}
