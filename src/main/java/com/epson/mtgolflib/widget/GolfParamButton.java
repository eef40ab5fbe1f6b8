/*
 * Wraps an inflated button, label, value text and unit text in a FrameLayout that shows one golf
 * parameter. setValue shows the value with one decimal, or the no-data string for NaN while
 * disabling all direct children. It also refreshes the unit label from the XML unit type and the
 * display unit. Clicks reach the listener only from the inner button, reported with this
 * GolfParamButton as the view.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;

/**
 * ゴルフパラメータボタンのビュー
 */
public class GolfParamButton extends FrameLayout {

    private TextView mValueTextView;
    private Button mButton;

    private int mDispUnit;
    private int mUnitType;

    /** ボタンのイベントリスナ */
    private OnClickListener mListener;
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The overridden setOnClickListener stores the listener here instead of on the frame,
            // so only the inner button's taps arrive, with this whole view as the source.
            if( mListener != null ){
                mListener.onClick( GolfParamButton.this );
            }
        }
    };

    public GolfParamButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // layoutフォルダのカスタムレイアウトを読み込み
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.golf_param_button, this, true);


        // 属性値を解析
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GolfParamButton);
        final String label = ta.getString(R.styleable.GolfParamButton_label);
        mUnitType = ta.getInt(R.styleable.GolfParamButton_unit_type, 0);
        ta.recycle();

        // ボタンの設定
        mButton = (Button) findViewById(R.id.golf_param_button_button);
        mButton.setOnClickListener(mButtonClickListener);

        // ラベルのテキストを設定
        TextView labelTextView = (TextView)findViewById(R.id.golf_param_button_label_text);
        labelTextView.setText(label);

        // 値のテキストを設定
        mValueTextView = (TextView)findViewById(R.id.golf_param_button_value_text);
        // Shows the no-data text until setValue is called; the unit text keeps its inflated
        // content until setValue or setDispUnit sets it.
        mValueTextView.setText(context.getString(R.string.analysis_no_data));

        // 背景を設定
        mButton.setBackgroundResource(R.drawable.custom_btn_pressed_golfparam01);
    }

    /**
     * 値の設定
     * @param value
     */
    public void setValue(float value) {
        setValue(value, Float.NaN);
    }

    /**
     * チェック値, 値の設定
     * @param value
     * @param checkValue
     */
    public void setValue(float value, float checkValue) {

        // The background is set again on every call, so each new value restores the default
        // drawable.
        mButton.setBackgroundResource(R.drawable.custom_btn_pressed_golfparam01);

        // A value such as 12.34 passes through roundDown with one digit and is shown with %.1f;
        // NaN shows the no-data string instead.
        if (!Float.isNaN(value)) {
            mValueTextView.setText(String.format("%.1f", UnitConverterUtil.roundDown(value, 1)));
        } else {
            mValueTextView.setText(getContext().getString(R.string.analysis_no_data));
        }

        // ボタン全体の有効・無効指定
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(!Float.isNaN(value));
        }

        setUnitText();
    }

    /**
     * 表示単位の設定
     * @param dispUnit
     */
    public void setDispUnit(int dispUnit){
        mDispUnit = dispUnit;
        setUnitText();
    }

    /**
     * Looks the unit text view up on each call rather than caching it; until setDispUnit is
     * called, the display unit is 0.
     */
    private void setUnitText() {
        TextView unitTextView = (TextView)findViewById(R.id.golf_param_button_unit_text);
        unitTextView.setText(UnitConverterUtil.convertUnitTypeToLabel(getContext(), mUnitType, mDispUnit));
    }

    /**
     * 値の文字色設定
     * @param color
     */
    public void setValueTextColor(int color) {
        mValueTextView.setTextColor(color);
    }

    @Override
    public void setOnClickListener(OnClickListener l){
        mListener = l;
    }
}
