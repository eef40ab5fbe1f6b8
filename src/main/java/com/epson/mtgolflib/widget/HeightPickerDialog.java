/*
 * Shows a modal height picker in centimetres (110–230) or in feet and inches, depending on the
 * display unit. The unit, default height and listener must be set before showing: onCreate picks
 * the layout once from the unit, and onStart applies the default each time the dialog is shown. In
 * feet/inch mode, a map built from every centimetre value gives each feet value its allowed inch
 * range, so changing feet re-limits the inch picker. Confirming reports a centimetre value through
 * onInput; cancelling calls onCancel, and both buttons dismiss.
 */
package com.epson.mtgolflib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.FeetInch;

public class HeightPickerDialog extends Dialog {

    public interface HeightPickerDialogListener {
        void onInput(int value);
        void onCancel();
    }

    /**
     * Min starts at MAX_VALUE and max at MIN_VALUE, so the first inch value recorded becomes both
     * bounds.
     */
    private final class InchRange {
        private int mMin = Integer.MAX_VALUE;
        private int mMax = Integer.MIN_VALUE;
    }

    private HeightPickerDialogListener mListener;

    private int mDispUnit;

    private int mDefaultHeight;

    private NumberPicker mHeightPicker;

    private UnitStringNumberPikcer mFeetPicker;

    private UnitStringNumberPikcer mInchPicker;

    /**
     * Keyed by feet; filled only in feet/inch mode.
     */
    private SparseArray<InchRange> mInchRangeMap;

    public HeightPickerDialog(final Context context) {
        super(context);
    }

    public HeightPickerDialog(final Context context, final int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v;
        // 1: cm表示
        if (UnitConverterUtil.convertDispUnitLength(mDispUnit) == 1) {
            v = setupUnitCm();

        } else { // フィート・インチ表示
            v = setupUnitFeetInch();
        }
        setContentView(v);
        // Touching outside and the back key cannot close it, so only the two buttons end the
        // dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (UnitConverterUtil.convertDispUnitLength(mDispUnit) == 1) {
            mHeightPicker.setValue(mDefaultHeight);
            setJaTitle();

        } else { // フィート・インチ表示
            // The default is in centimetres and is converted for the two pickers.
            FeetInch fi = UnitConverterUtil.unitConverterFeetInch(mDefaultHeight);
            mFeetPicker.setValue(fi.getFeet());
            // ピッカーの範囲に収めたフィート値でインチ範囲を選ぶ
            selectInchPickerRange(mFeetPicker.getValue());
            mInchPicker.setValue(fi.getInch());

            setEnTitle();
        }
    }

    private View setupUnitCm() {
        View v = getLayoutInflater().inflate(R.layout.height_picker_dialog_ja, null, false);

        Button inputButton = (Button) v.findViewById(R.id.height_picker_dialog_ja_input_button);
        inputButton.setOnClickListener(mPositiveButtonClickListener);

        Button cancelButton = (Button) v.findViewById(R.id.height_picker_dialog_ja_cancel_button);
        cancelButton.setOnClickListener(mNegativeButtonClickListener);

        mHeightPicker = (NumberPicker) v.findViewById(R.id.height_picker_dialog_ja_np_height);
        // The same 110–230 cm limits bound the feet/inch ranges and the confirmed result.
        mHeightPicker.setMinValue(110);
        mHeightPicker.setMaxValue(230);
        // Blocking descendant focus stops the picker's text field taking keyboard input, so the
        // value changes only by scrolling.
        mHeightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mHeightPicker.setOnValueChangedListener(mHeightValueChangedListener);

        return v;
    }

    private View setupUnitFeetInch() {
        View v = getLayoutInflater().inflate(R.layout.height_picker_dialog_en, null, false);
        // 決定ボタンの処理
        Button inputButton = (Button) v.findViewById(R.id.height_picker_dialog_en_input_button);
        inputButton.setOnClickListener(mPositiveButtonClickListener);
        // キャンセルボタンの処理
        Button cancelButton = (Button) v.findViewById(R.id.height_picker_dialog_en_cancel_button);
        cancelButton.setOnClickListener(mNegativeButtonClickListener);

        /*
         * 身長
         * 最小(110cm)・最大(230cm)をフィート/インチに変換して取得
         */
        FeetInch minHeightFI = UnitConverterUtil.unitConverterFeetInch(110);
        FeetInch maxHeightFI = UnitConverterUtil.unitConverterFeetInch(230);

        // フィートピッカー
        mFeetPicker = (UnitStringNumberPikcer) v.findViewById(R.id.height_picker_dialog_en_np_feet);
        mFeetPicker.setUnitString(getContext().getString(R.string.general_feet_mark));
        // フィートピッカーの最大最小をセット
        mFeetPicker.setMaxValue(maxHeightFI.getFeet());
        mFeetPicker.setMinValue(minHeightFI.getFeet());
        // 値が変更されたらリスナー発火
        mFeetPicker.setOnValueChangedListener(mFeetValueChangedListener);

        // インチレンジを作る
        // フィートの数値が変更された時に設定するものをマッピング
        // 110cm～230cmを全スキャンして、フィートごとのインチの最大最小を求める
        mInchRangeMap = new SparseArray<InchRange>();
        // Each centimetre from 110 to 230 is converted, and its inch value widens the range for
        // its feet; a feet value reached by one height only gets a single-value range.
        for (int height = 110; height <= 230; height++) {
            FeetInch fi = UnitConverterUtil.unitConverterFeetInch(height);
            InchRange range = mInchRangeMap.get(fi.getFeet());

            if (range == null) {
                range = new InchRange();
                mInchRangeMap.put(fi.getFeet(), range);
            }
            range.mMin = Math.min(range.mMin, fi.getInch());
            range.mMax = Math.max(range.mMax, fi.getInch());
        }

        // インチピッカー
        mInchPicker = (UnitStringNumberPikcer) v.findViewById(R.id.height_picker_dialog_en_np_inch);
        mInchPicker.setUnitString(getContext().getString(R.string.general_inch_mark));
        // 初期表示は身長最小にあわせる

        selectInchPickerRange(minHeightFI.getFeet());
        // リスナーセット
        mInchPicker.setOnValueChangedListener(mInchvalueChangedListener);

        return v;
    }

    private void selectInchPickerRange(final int feet) {
        // The feet value must be a key in the map, since the range is read without a null check.
        InchRange range = mInchRangeMap.get(feet);
        mInchPicker.setMaxValue(range.mMax);
        mInchPicker.setMinValue(range.mMin);
    }

    private void setJaTitle() {
        setTitle(new StringBuilder().append(mHeightPicker.getValue()).append(getContext().getString(R.string.general_cm)).toString());
    }

    private void setEnTitle() {
        setTitle(new StringBuilder().append(mFeetPicker.getStringValue()).append(" ").append(mInchPicker.getStringValue()).toString());
    }

    private NumberPicker.OnValueChangeListener mHeightValueChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
            setJaTitle();
        }
    };

    private NumberPicker.OnValueChangeListener mFeetValueChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
            // A feet change first narrows the inch picker to that feet value's range, then
            // refreshes the title with the adjusted values.
            selectInchPickerRange(newVal);
            setEnTitle();
        }
    };

    private NumberPicker.OnValueChangeListener mInchvalueChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
            setEnTitle();
        }
    };

    private View.OnClickListener mPositiveButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            int result;

            if (mListener != null) {
                if (UnitConverterUtil.convertDispUnitLength(mDispUnit) == 1) {
                    result = mHeightPicker.getValue();

                } else { // フィート・インチ表示
                    // Feet and inches are converted back to centimetres and capped at 230, the cm
                    // picker's maximum.
                    int height = UnitConverterUtil.unitConverterCm(mFeetPicker.getValue(), mInchPicker.getValue());
                    result = Math.min(height, 230);
                }
                mListener.onInput(result);
            }

            // Dismisses even when no listener is set.
            dismiss();
        }
    };

    private View.OnClickListener mNegativeButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (mListener != null) {
                mListener.onCancel();
            }
            dismiss();
        }
    };

    /**
     * In centimetres; read in onStart, so a change takes effect the next time the dialog is shown.
     */
    public void setDefaultHeight(final int height) {
        mDefaultHeight = height;
    }

    /**
     * The unit is checked in onCreate, onStart and on confirm, so it must not change after the
     * dialog is first created.
     */
    public void setDispUnit(final int dispUnit) {
        mDispUnit = dispUnit;
    }

    public void setListener(final HeightPickerDialogListener listener) {
        mListener = listener;
    }
}
