/*
 * Inflates a label, two value texts, two sub-labels and a unit text into a vertical LinearLayout
 * to show one swing value, or a source and a target value side by side in compared mode. The
 * label, unit type and view type come from XML attributes. setCompared switches alignment, font
 * sizes and visibility between the two modes and makes the source texts tappable only when
 * compared. The face type keeps its sub-labels and gets the smallest compared value text. Taps on
 * value or sub-label texts report SOURCE or TARGET to OnValueTextClickListener, and setFocus bolds
 * the matching value.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;

/**
 * スイング解析詳細画面に表示するスイングバリューのカスタムビュー
 * XMLで定義したlayoutファイルを読み込む
 */
public class DetailSwingValueView extends LinearLayout {

    // スイングバリューのタイプ
    private static final int VIEW_TYPE_FACE = 0;    // フェース
    private static final int VIEW_TYPE_SPEED = 1;    // スピード
    private static final int VIEW_TYPE_ROTATION = 2;    // 回転
    private static final int VIEW_TYPE_TEMPO = 3;    // テンポ

    private TextView mLabelTextView;
    private TextView mSrcValueTextView;
    private TextView mTargetValueTextView;
    private TextView mUnitTextView;
    private TextView mSrcSubLabelTextView;
    private TextView mTargetSubLabelTextView;

    /**
     * mUnitType comes from the unit_type attribute, defaulting to 0, and mDispUnit from
     * setDispUnit; together they pick the unit label.
     */
    private int mDispUnit;
    private int mUnitType;
    /**
     * Read from the type attribute and compared only against VIEW_TYPE_FACE to choose fonts and
     * sub-label visibility.
     */
    private int mViewType;

    /**
     * Current mode, read by setFocus to decide whether any value is bolded.
     */
    private boolean mCompared;

    /** 値をタップした時のイベントリスナ */
    private OnValueTextClickListener mListener;
    /**
     * Shared by all four value and sub-label texts; the column is found by view identity, and any
     * other view maps to NONE.
     */
    private View.OnClickListener mValueTextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonParameter.FOCUS_SWING tmpFocus = CommonParameter.FOCUS_SWING.NONE;

            if ((v == mSrcValueTextView) || (v == mSrcSubLabelTextView)) {
                tmpFocus = CommonParameter.FOCUS_SWING.SOURCE;
            } else if ((v == mTargetValueTextView) || (v == mTargetSubLabelTextView)) {
                tmpFocus = CommonParameter.FOCUS_SWING.TARGET;
            }

            if (mListener != null) {
                mListener.onClick(tmpFocus);
            }
        }
    };

    public DetailSwingValueView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // layoutフォルダのカスタムレイアウトを読み込み
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated widgets part of this layout's own hierarchy,
        // so the findViewById calls below find them.
        inflater.inflate(R.layout.detail_swing_value_view, this, true);
        // 縦向きに設定
        setOrientation(android.widget.LinearLayout.VERTICAL);

        // 属性値を解析
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DetailSwingValueView);
        String label = ta.getString(R.styleable.DetailSwingValueView_label);
        mUnitType = ta.getInt(R.styleable.DetailSwingValueView_unit_type, 0);
        // A missing type attribute falls back to the face type, and a missing unit_type falls back
        // to 0.
        mViewType = ta.getInteger(R.styleable.DetailSwingValueView_type, VIEW_TYPE_FACE);
        // The TypedArray is recycled as soon as the three attributes are read, as the platform
        // requires.
        ta.recycle();

        // ラベルのテキストを設定
        mLabelTextView = (TextView) findViewById(R.id.detail_swing_value_view_label_text);
        mLabelTextView.setText(label);

        // 値のテキストを設定
        mSrcValueTextView = (TextView) findViewById(R.id.detail_swing_value_view_value1_text);
        mTargetValueTextView = (TextView) findViewById(R.id.detail_swing_value_view_value2_text);
        mSrcValueTextView.setOnClickListener(mValueTextClickListener);
        mTargetValueTextView.setOnClickListener(mValueTextClickListener);

        // 単位のテキストを設定
        mUnitTextView = (TextView) findViewById(R.id.detail_swing_value_view_unit_text);

        // サブラベルのテキストを設定
        mSrcSubLabelTextView = (TextView) findViewById(R.id.detail_swing_value_view_sub_label1_text);
        mTargetSubLabelTextView = (TextView) findViewById(R.id.detail_swing_value_view_sub_label2_text);
        mSrcSubLabelTextView.setOnClickListener(mValueTextClickListener);
        mTargetSubLabelTextView.setOnClickListener(mValueTextClickListener);

        // Starts in single-value mode, so the target value and target sub-label stay hidden until
        // setCompared(true).
        setCompared(false);
    }

    /**
     * 単位表示の設定
     * @param dispUnit
     */
    public void setDispUnit(int dispUnit) {

        mDispUnit = dispUnit;
        // The unit label depends on both the XML unit type and the display unit, and this is the
        // only place in the class that sets it.
        mUnitTextView.setText(UnitConverterUtil.convertUnitTypeToLabel(getContext(), mUnitType, mDispUnit));
    }

    /**
     * 比較モードの設定
     * @param compared
     */
    public void setCompared(boolean compared) {

        mCompared = compared;

        if (compared) {

            // ラベルおよび値は右寄せしつつ、中央寄せを解除
            setWidgetGravity(mLabelTextView, Gravity.RIGHT);
            // setGravity aligns text inside the value views, whereas setWidgetGravity positions
            // the label and sub-labels within this layout.
            mSrcValueTextView.setGravity(Gravity.RIGHT);
            mTargetValueTextView.setGravity(Gravity.RIGHT);
            setWidgetGravity(mSrcSubLabelTextView, Gravity.RIGHT);
            setWidgetGravity(mTargetSubLabelTextView, Gravity.RIGHT);

            // 単位表示を非表示化
            mUnitTextView.setVisibility(View.GONE);

            // 2列表示用にテキストサイズを小さくする
            // ラベル
            float fontSize = getResources().getDimension(
                    R.dimen.detail_swing_value_view_label_text_fontsize_small);
            mLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            // 値
            // フェースのバリューのみはサイズをさらに小さくする
            if( mViewType == VIEW_TYPE_FACE ) {
                fontSize = getResources().getDimension(
                        R.dimen.detail_swing_value_view_value_text_fontsize_small);
                float subLabelFontSize = getResources().getDimension(
                        R.dimen.detail_swing_value_view_sub_label_text_fontsize_small);
                mSrcSubLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subLabelFontSize);
                mTargetSubLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subLabelFontSize);
            }
            else{
                fontSize = getResources().getDimension(
                        R.dimen.detail_swing_value_view_value_text_fontsize_midium);
            }
            mSrcValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            mTargetValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            // 2つ目の値を表示
            mTargetValueTextView.setVisibility(View.VISIBLE);

            // Only the face type shows the target sub-label. The source sub-label's visibility is
            // not touched here, so one hidden earlier in single mode stays hidden.
            if( mViewType == VIEW_TYPE_FACE ){
                // サブラベルを表示
                mTargetSubLabelTextView.setVisibility(View.VISIBLE);
            }
        }
        else {

            // ラベル左寄せ・値中央寄せ
            setWidgetGravity(mLabelTextView, Gravity.LEFT);
            mSrcValueTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            setWidgetGravity(mSrcSubLabelTextView, Gravity.CENTER_HORIZONTAL);

            // 単位を再表示
            mUnitTextView.setVisibility(View.VISIBLE);

            // 2つ目の値とサブラベルを非表示
            mTargetValueTextView.setVisibility(View.GONE);
            mTargetSubLabelTextView.setVisibility(View.GONE);

            // The face type keeps whatever value font size it last had and its sub-labels; other
            // types switch to the large value font and hide both sub-labels.
            if( mViewType != VIEW_TYPE_FACE ){
                // 値のテキストを大きくする
                float fontSize = getResources().getDimension(
                        R.dimen.detail_swing_value_view_value_text_fontsize_large);
                mSrcValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                mTargetValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                // サブラベルを非表示
                mSrcSubLabelTextView.setVisibility(View.GONE);
                mTargetSubLabelTextView.setVisibility(View.GONE);
            }
        }

        // 値のタップ可否を設定(比較モードのときのみタップ可)
        mSrcValueTextView.setClickable(compared);
        mSrcSubLabelTextView.setClickable(compared);
    }

    /**
     * 1st値を小数点以下1桁で表示する
     * @param value1st
     */
    public void setSwingValueToOneDecimal(float value1st) {
        // The value passes through UnitConverterUtil.roundDown with one digit before %.1f
        // formatting, and the target text is set to an empty string.
        setSwingValue(String.format("%.1f", UnitConverterUtil.roundDown(value1st, 1)), "");
    }

    /**
     * 1st値・2nd値を小数点以下1桁で表示する
     * @param value1st
     * @param value2nd
     */
    public void setSwingValueToOneDecimal(float value1st, float value2nd) {
        setSwingValue(String.format("%.1f", UnitConverterUtil.roundDown(value1st, 1)),
                      String.format("%.1f", UnitConverterUtil.roundDown(value2nd, 1)));

    }

    /**
     * 1st値を小数点以下2桁で表示する
     * @param value1st
     */
    public void setSwingValueToSecondDecimal(float value1st) {
        // Same as the one-digit form, but with two digits for both roundDown and the %.2f format.
        setSwingValue(String.format("%.2f", UnitConverterUtil.roundDown(value1st, 2)), "");
    }

    /**
     * 1st値・2nd値を小数点以下2桁で表示する
     * @param value1st
     * @param value2nd
     */
    public void setSwingValueToSecondDecimal(float value1st, float value2nd) {
        setSwingValue(String.format("%.2f", UnitConverterUtil.roundDown(value1st, 2)),
                      String.format("%.2f", UnitConverterUtil.roundDown(value2nd, 2)));
    }

    /**
     * 1st値・2nd値を表示する
     * @param value1st
     * @param value2nd
     */
    public void setSwingValue(String value1st, String value2nd) {
        // Sets text only; setCompared governs whether the target value is visible, so text set
        // here in single mode stays hidden.
        mSrcValueTextView.setText(value1st);
        mTargetValueTextView.setText(value2nd);
    }

    /**
     * サブラベルを表示する
     * @param value1st
     */
    public void setSubLabelText(String value1st) {
        // Clears the target sub-label by passing an empty string.
        setSubLabelText(value1st, "");
    }

    /**
     * サブラベルを表示する
     * @param value1st
     * @param value2nd
     */
    public void setSubLabelText(String value1st, String value2nd) {
        mSrcSubLabelTextView.setText(value1st);
        mTargetSubLabelTextView.setText(value2nd);
    }

    /**
     * フォーカス状態の設定
     * @param tmpFocus
     */
    public void setFocus(CommonParameter.FOCUS_SWING tmpFocus) {

        // 比較モードのときのみ太字でフォーカス表示
        if (mCompared) {
            // In compared mode any focus other than SOURCE, NONE included, bolds the target value;
            // outside compared mode both values stay normal.
            if (tmpFocus == CommonParameter.FOCUS_SWING.SOURCE) {
                mSrcValueTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                mTargetValueTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
            else {
                mSrcValueTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                mTargetValueTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }
        }
        else {
            mSrcValueTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            mTargetValueTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    /**
     * イベントリスナーの設定
     * @param l
     */
    public void setListener(OnValueTextClickListener l){
        mListener = l;
    }

    /**
     * Widgetのgravity(配置)を設定する
     * @param view
     * @param gravity
     */
    private void setWidgetGravity(View view, int gravity) {

        // Builds new LinearLayout params from the current width and height, then sets their layout
        // gravity. This positions the whole widget within its parent, unlike TextView.setGravity,
        // which aligns text inside it. The view must already have layout params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.getLayoutParams());
        lp.gravity = gravity;
        view.setLayoutParams(lp);
    }

    public interface OnValueTextClickListener {

        /**
         * Receives SOURCE for a tap on the first value or sub-label and TARGET for a tap on the
         * second.
         */
        public void onClick(CommonParameter.FOCUS_SWING tmpFocus);
    }
}
