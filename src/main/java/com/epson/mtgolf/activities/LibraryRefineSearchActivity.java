/*
 * Lets the user edit the library search filter for the logged-in user. onCreate loads a
 * SwingFilterInfo through MTGolfDao, or a new default one if the DAO could not be opened. The
 * bookmark, rating, club-type and ball-flight rows start sub-activities with the current value,
 * and onActivityResult copies each returned value back into that object. The two date rows use a
 * DatePickerDialog whose button, set and cancel listeners only record intent in mSetDate,
 * mInputCalendar and mIsCancel; the dismiss listener then applies it. onResume redraws every label
 * from the filter, and the back key saves the filter and finishes with RESULT_OK.
 */
package com.epson.mtgolf.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds one SwingFilterInfo as the single source of truth. The label widgets and the
 * mFromDate/mToDate calendars are rebuilt from it by setViewFilter.
 */
public class LibraryRefineSearchActivity extends MTGolfBaseActivity {

    /** デフォルトのSwingFilter情報*/
    private static final SwingFilterInfo FILTER_DEFAULT = new SwingFilterInfo();
    /** ラベルを設定なしにするフラグ(開始日) */
    private static final int NOT_SET_FROM_DATE = 1;
    /** ラベルを設定なしにするフラグ(終了日) */
    private static final int NOT_SET_TO_DATE = 3;
    /** ラベルの日付を設定するフラグ(開始日) */
    private static final int SET_FROM_DATE = 0;
    /** ラベルの日付を設定するフラグ(終了日) */
    private static final int SET_TO_DATE = 2;
    /** リクエストコード(しぼる(お気に入り)) */
    private static final int REQUEST_CODE_FILTER_BOOKMARK = 1;
    /** リクエストコード(しぼる(評価)) */
    private static final int REQUEST_CODE_FILTER_RATE = 2;
    /** リクエストコード(しぼる(調べるクラブ)) */
    private static final int REQUEST_CODE_FILTER_CLUBTYPE = 3;
    /** リクエストコード(しぼる(ボール弾道)) */
    private static final int REQUEST_CODE_FILTER_TARGET = 4;

    /** ログインユーザ情報 */
    private String mLoginUserID;
    /**
     * Stays null when construction fails in onCreate; onCreate then falls back to a fresh
     * SwingFilterInfo.
     */
    private MTGolfDao mDao;

    /** しぼる(お気に入り)Label*/
    private TextView mTvBookmark;
    /** しぼる(評価)Label*/
    private TextView mTvRate;
    /** しぼる(評価)Ratingbar*/
    private RatingBar mRtbRate;
    /** しぼる(調べるクラブ)Label*/
    private TextView mTvClubType;
    /** しぼる(ボール弾道)Label*/
    private TextView mTvTarget;
    /** しぼる(開始日)Label*/
    private TextView mTvFromDate;
    /** しぼる(終了日)Label*/
    private TextView mTvToDate;

    /** しぼる用オブジェクト */
    private SwingFilterInfo mSwingFilterInfo;
    /** DatePickerDialog*/
    private DatePickerDialog mDatePickerDialog;
    /** 選択済み開始日(label表示で使用) */
    private Calendar mFromDate;
    /** 選択済み終了日(label表示で使用) */
    private Calendar mToDate;
    /** カレンダー入力中物(ラベルの日付と合わせるためにつかう) */
    private Calendar mInputCalendar;
    /** 日付設定の対象と種別(SET_/NOT_SET_フラグ) */
    private int mSetDate;
    /** dialogをキャンセルした状態か否か */
    private boolean mIsCancel = false;

    /**
     * 遷移コンポーネントのOnClick設定
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Routes taps on the filter rows and the reset button. Each sub-activity row builds an
        // intent carrying the current filter value under the same extra key that onActivityResult
        // reads back; the date rows open a picker instead.
        public void onClick(View view) {
            // An intent left without an action never passes the check at the end, so date, reset
            // and unknown views start nothing.
            Intent intent = new Intent();
            int requestCode = 0;

            switch(view.getId()) {
                case R.id.library_refine_search_layout_bookmark:
                    // Clearing the clickable flag before launching means further taps on these
                    // rows return early, so one tap cannot start two sub-activities.
                    if (isClickable()) {
                        setClickable(false);
                        intent.setAction("com.epson.mtgolf.intent.action.LIBRARY_BOOKMARK");
                        intent.putExtra("com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_BOOKMARK",
                                (mSwingFilterInfo.isBookmarkFlag()));
                        requestCode = REQUEST_CODE_FILTER_BOOKMARK;
                    } else {
                        return;
                    }
                    break;
                case R.id.library_refine_search_layout_rate:
                    if (isClickable()) {
                        setClickable(false);
                        intent.setAction("com.epson.mtgolf.intent.action.LIBRARY_RATE");
                        intent.putExtra("com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_RATE",
                                mSwingFilterInfo.getRating());
                        requestCode = REQUEST_CODE_FILTER_RATE;
                    } else {
                        return;
                    }
                    break;
                case R.id.library_refine_search_layout_club_type:
                    if (isClickable()) {
                        setClickable(false);
                        intent.setAction("com.epson.mtgolf.intent.action.LIBRARY_CLUB_TYPE");
                        intent.putExtra("com.epson.mtgolf.extras.LIBRARY_CLUB_TYPE_SELECT_ARRAY",
                                mSwingFilterInfo.getClubType());
                        requestCode = REQUEST_CODE_FILTER_CLUBTYPE;
                    } else {
                        return;
                    }
                    break;
                case R.id.library_refine_search_layout_target:
                    if (isClickable()) {
                        setClickable(false);
                        intent.setAction("com.epson.mtgolf.intent.action.LIBRARY_TARGET");
                        intent.putExtra("com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_TARGET",
                                mSwingFilterInfo.getTargetBallFlight());
                        requestCode = REQUEST_CODE_FILTER_TARGET;
                    } else {
                        return;
                    }
                    break;
                case R.id.library_refine_search_layout_from_date:
                    // Records which bound the picker edits before it opens; the set, "no set" and
                    // dismiss listeners all branch on this value.
                    mSetDate = SET_FROM_DATE;
                    mDatePickerDialog = createDatePickerDialog(mFromDate);
                    mDatePickerDialog.show();
                    break;
                case R.id.library_refine_search_layout_to_date:
                    mSetDate = SET_TO_DATE;
                    mDatePickerDialog = createDatePickerDialog(mToDate);
                    mDatePickerDialog.show();
                    break;
                // Clears the filter and both calendars to today, then redraws every label so the
                // screen matches the reset object.
                case R.id.library_search_btn_reset:
                    mSwingFilterInfo.reset();
                    mFromDate = initCalendar();
                    mToDate = initCalendar();
                    setViewFilter();
                    break;
                default:
                    break;
            }

            // Both conditions hold only in the four sub-activity cases above.
            if (intent.getAction() != null && requestCode != 0) {
                startActivityForResult(intent, requestCode);
            }
        }
    };

    // DateSetリスナ
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // Fires when the positive button is pressed, because that button's listener is the
            // dialog itself, which reports the picked date here.
            LogUtil.v("M-Tracer", "call ondateset");

            // Starting from getInstance keeps the current time of day, and only the date fields
            // are replaced. monthOfYear is zero-based, like Calendar.MONTH.
            mInputCalendar = Calendar.getInstance();
            mInputCalendar.set(year, monthOfYear, dayOfMonth);

            // SET flags are even and NOT_SET flags are odd. Values below SET_TO_DATE belong to the
            // from-date and the rest to the to-date, so an even flag maps back to itself here.
            if (mSetDate % 2 == 0) {
                if (mSetDate < SET_TO_DATE) {
                    mSetDate = SET_FROM_DATE;
                } else {
                    mSetDate = SET_TO_DATE;
                }
            }
        }
        };

        // DatePickerDismissリスナ
        private DialogInterface.OnDismissListener mDatePickerDismissListener =
                new DialogInterface.OnDismissListener() {
            // Runs after every way the picker closes and is the only place the chosen date reaches
            // the filter and the label.
            public void onDismiss(DialogInterface dialog) {
                LogUtil.v("M-Tracer", "call ondismiss");
                // Default label text; it is kept for the two NOT_SET cases, which clear the bound.
                String setString = getString(R.string.library_search_unspecified);
                // The cancel listener sets this flag, and it is consumed here so the next
                // dismissal is applied normally.
                if (mIsCancel) {
                    // キャンセルした場合、ラベル日時は変更しない。
                    mIsCancel = false;
                } else {
                    // OKまたはNo setした場合,SwingFilter情報を更新
                    switch(mSetDate) {
                        case SET_FROM_DATE:
                            mFromDate = mInputCalendar;
                            // The from-date is clamped to the to-date when a to-date is set. For
                            // example, picking day 10 while the to-date is day 5 of the same month
                            // stores day 5.
                            if (mSwingFilterInfo.getToMeasuredAt() != null
                                    && mFromDate.compareTo(mToDate) > 0) {
                                mFromDate = mToDate;
                            }
                            mSwingFilterInfo.setFromMeasuredAt(mFromDate.getTime());
                            // The label is formatted from the clamped calendar, so it shows what
                            // is actually stored.
                            setString = String.format(
                                    getString(R.string.library_search_date_format),
                                    mFromDate);
                            break;
                        // Resets the calendar to today so the next picker opens on today, and
                        // stores null so no lower bound is applied.
                        case NOT_SET_FROM_DATE:
                            mFromDate = initCalendar();
                            mSwingFilterInfo.setFromMeasuredAt(null);
                            break;
                        case SET_TO_DATE:
                            mToDate = mInputCalendar;
                            // This mirrors the from-date rule: a to-date earlier than a set
                            // from-date is raised to the from-date.
                            if (mSwingFilterInfo.getFromMeasuredAt() != null
                                    && mToDate.compareTo(mFromDate) < 0) {
                                mToDate = mFromDate;
                            }
                            mSwingFilterInfo.setToMeasuredAt(mToDate.getTime());
                            setString = String.format(
                                    getString(R.string.library_search_date_format),
                                    mToDate);
                            break;
                            case NOT_SET_TO_DATE:
                                mToDate = initCalendar();
                                mSwingFilterInfo.setToMeasuredAt(null);
                                break;
                                default:
                                    break;
                                }
                    // 表示反映
                    if (mSetDate < SET_TO_DATE) {
                        mTvFromDate.setText(setString);
                    } else {
                        mTvToDate.setText(setString);
                    }
                }
            }
            };

    /**
     * 終了時ハンドル
     */
    private android.content.DialogInterface.OnClickListener mHandleErrorListener =
            new android.content.DialogInterface.OnClickListener() {
        // Used as the button handler of the DB error dialogs, so any DB failure ends this screen.
        public void onClick(final android.content.DialogInterface dialog, final int which) {
            finish();
        }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_refine_search);

        // DB
        try {
            // If this fails, the error dialog is shown and mDao stays null. Setup continues so the
            // layout and listeners still exist.
            mDao = new MTGolfDao(this);
        } catch (DBAccessException e) {
            handleDBAccessException(e, CommonParameter.DBHandle.GET, mHandleErrorListener);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, mHandleErrorListener);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }

        // Placeholder dialog set to today; each date-row tap replaces it with one built for that
        // bound.
        mDatePickerDialog = createDatePickerDialog(initCalendar());

        // View部品取得
        LinearLayout layoutBookmark = (LinearLayout) findViewById(
                R.id.library_refine_search_layout_bookmark);
        LinearLayout layoutRate = (LinearLayout) findViewById(
                R.id.library_refine_search_layout_rate);
        LinearLayout layoutClubType = (LinearLayout) findViewById(
                R.id.library_refine_search_layout_club_type);
        LinearLayout layoutTarget = (LinearLayout) findViewById(
                R.id.library_refine_search_layout_target);
        LinearLayout layoutFromDate = (LinearLayout) findViewById(
                R.id.library_refine_search_layout_from_date);
        LinearLayout layoutToDate = (LinearLayout) findViewById(
                R.id.library_refine_search_layout_to_date);
        Button btnReset = (Button) findViewById(
                R.id.library_search_btn_reset);
        mTvBookmark = (TextView) findViewById(
                R.id.library_refine_search_textview_bookmark);
        mTvRate = (TextView) findViewById(
                R.id.library_refine_search_textview_rate);
        mRtbRate = (RatingBar) findViewById(
                R.id.library_refine_search_ratingbar_rate);
        mTvClubType = (TextView) findViewById(
                R.id.library_refine_search_textview_club_type);
        mTvTarget = (TextView) findViewById(
                R.id.library_refine_search_textview_target);
        mTvFromDate = (TextView) findViewById(
                R.id.library_refine_search_textview_from_date);
        mTvToDate = (TextView) findViewById(
                R.id.library_refine_search_textview_to_Date);

        // クリックリスナ登録
        layoutBookmark.setOnClickListener(mOnClickListener);
        layoutRate.setOnClickListener(mOnClickListener);
        layoutClubType.setOnClickListener(mOnClickListener);
        layoutTarget.setOnClickListener(mOnClickListener);
        layoutFromDate.setOnClickListener(mOnClickListener);
        layoutToDate.setOnClickListener(mOnClickListener);
        btnReset.setOnClickListener(mOnClickListener);

        // しぼる情報取得
        mLoginUserID = PreferenceAccessor.getLoginUserId(this);
        // The loaded filter is drawn later by onResume, which runs after onCreate, not here.
        try {
            if (mDao != null) {
                mSwingFilterInfo = mDao.getSwingFilter(mLoginUserID);
            } else {
                mSwingFilterInfo = new SwingFilterInfo();
            }
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the labels from mSwingFilterInfo each time the screen returns, which picks up
        // values set in onActivityResult.
        setViewFilter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A sub-activity closed without RESULT_OK leaves the filter unchanged. Missing extras fall
        // back to the values of a new SwingFilterInfo.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case REQUEST_CODE_FILTER_BOOKMARK:
                    mSwingFilterInfo.setBookmarkFlag(data.getBooleanExtra(
                            "com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_BOOKMARK",
                            FILTER_DEFAULT.isBookmarkFlag()));
                    break;
                case REQUEST_CODE_FILTER_RATE:
                    mSwingFilterInfo.setRating(data.getIntExtra(
                            "com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_RATE",
                            FILTER_DEFAULT.getRating()));
                    break;
                case REQUEST_CODE_FILTER_CLUBTYPE:
                    // No fallback is given for the club list, so it may be null; setViewFilter
                    // treats null like an empty list.
                    mSwingFilterInfo.setClubType(
                            data.getIntegerArrayListExtra(
                                    "com.epson.mtgolf.extras.LIBRARY_CLUB_TYPE_SELECT_ARRAY"));
                    break;
                case REQUEST_CODE_FILTER_TARGET:
                mSwingFilterInfo.setTargetBallFlight(data.getIntExtra(
                        "com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_TARGET",
                        FILTER_DEFAULT.getTargetBallFlight()));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag stops a second back press from saving twice while this one is in
        // progress.
        if (isClickable()) {
            setClickable(false);
            Intent intent = getIntent();
            try {
                // The filter is saved before RESULT_OK is set. On a DB error the result is not
                // set, and the error dialog's button finishes the screen.
                mDao.setSwingFilter(mLoginUserID, mSwingFilterInfo);
                setResult(RESULT_OK, intent);
                finish();
            } catch (DBAccessFatalException fe) {
                LogUtil.e("M-Tracer", "DB accesss fatal error:", fe);
                handleDBAccessFatalException(fe, CommonParameter.DBHandle.UPDATE, mHandleErrorListener);
            } catch (DBAccessException e) {
                LogUtil.e("M-Tracer", "DB accesss error:", e);
                handleDBAccessException(e, CommonParameter.DBHandle.UPDATE, mHandleErrorListener);
            }
        }
    }

    /**
     * 現在日時セット
     * @return 現在日時
     */
    private Calendar initCalendar() {
        // Returns a new calendar at the current moment, so callers never share an instance.
        Calendar calender = Calendar.getInstance();
        return calender;
    }

    /**
     * カレンダー用DialogCreate
     * @param calendar 表示対象
     * @return 作成DialogInstance
     */
    private DatePickerDialog createDatePickerDialog(Calendar calendar) {
        // インスタンス生成
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // カレンダー非表示
        datePickerDialog.getDatePicker().setCalendarViewShown(false);

        // 入力ボタン
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
                getString(R.string.library_search_input), datePickerDialog);
        // 設定なしボタン
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                getString(R.string.library_search_unspecified),
                new android.content.DialogInterface.OnClickListener() {
            // The "no set" button only marks the pending bound as cleared; the dismiss listener
            // does the clearing.
            public void onClick(android.content.DialogInterface dialog, int which) {
                LogUtil.v("M-Tracer", "call notset onclick");
                // Chooses the odd flag of the same bound, 0 to 1 or 2 to 3.
                if (mSetDate < SET_TO_DATE) {
                    mSetDate = NOT_SET_FROM_DATE;
                } else {
                    mSetDate = NOT_SET_TO_DATE;
                }

            }});

        // OnCancelListener. キャンセルされた場合は何もしない
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Back or an outside touch cancels the dialog; the flag tells the dismiss listener to
            // keep the old date.
            public void onCancel(DialogInterface dialog) {
                mIsCancel = true;
            }
        });

        // 日付ピッカー内の部品にフォーカスさせない
        datePickerDialog.getDatePicker().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Attached to every dialog this method builds, so all closings go through the same update
        // path.
        datePickerDialog.setOnDismissListener(mDatePickerDismissListener);

        return datePickerDialog;
    }

    /**
     * クラブリスト生成
     * @param clubList 選択クラブタイプリスト
     * @return 選択済みクラブリストのString
     */
    private String createSelectClubtypeView(ArrayList<Integer> clubList) {
        // Joins the display names of the selected club codes with ", ". Codes X and Y produce "X,
        // Y, ", and the trim below leaves "X, Y".
        StringBuilder viewString = new StringBuilder();

        for (int i = 0; i < clubList.size(); i++) {
            viewString.append(CodeConverterUtil.convertClubType(
                    this, clubList.get(i).intValue()));
            viewString.append(", ");
        }

        // 末尾の", "を削除
        viewString.delete(viewString.length() - 2, viewString.length());

        // Copies the builder into an immutable String.
        return new String(viewString);
    }

    /**
     * しぼる画面の表示更新
     */
    private void setViewFilter() {
        // お気に入り
        if (mSwingFilterInfo.isBookmarkFlag()) {
            mTvBookmark.setText(getString(R.string.library_put_in_search_condition));
        } else {
            mTvBookmark.setText(getString(R.string.library_exclude));
        }

        // 評価
        if (mSwingFilterInfo.getRating() < 1) {
            // A rating below 1 means no rating condition, so text replaces the rating bar.
            // Otherwise only the bar is shown, set to the stored value.
            mTvRate.setText(getString(R.string.library_exclude));
            mTvRate.setVisibility(View.VISIBLE);
            mRtbRate.setVisibility(View.GONE);
        } else {
            mTvRate.setVisibility(View.GONE);
            mRtbRate.setVisibility(View.VISIBLE);
            mRtbRate.setRating(mSwingFilterInfo.getRating());
        }

        // 調べるクラブ
        if (mSwingFilterInfo.getClubType() == null || mSwingFilterInfo.getClubType().isEmpty()) {
            mTvClubType.setText(getString(R.string.library_exclude));
        } else {
            // The leading full-width space is part of the shown label.
            mTvClubType.setText("　" + createSelectClubtypeView(mSwingFilterInfo.getClubType()));
        }

        // ボール弾道
        if (mSwingFilterInfo.getTargetBallFlight() <= 0) {
            // Zero or negative means no ball-flight condition.
            mTvTarget.setText(getString(R.string.library_exclude));
        } else {
        mTvTarget.setText(CodeConverterUtil.convertTargetId(
                this, mSwingFilterInfo.getTargetBallFlight()));
        }

        LogUtil.v(null, "setViewFilter setDate");
        // Each bound is rebuilt from the stored Date. An unset bound leaves its calendar at today,
        // which is where the picker then opens.
        Date setDate;
        String setString;
        setDate = mSwingFilterInfo.getFromMeasuredAt();
        mFromDate = initCalendar();
        if (setDate == null) {
            setString = getString(R.string.library_exclude);
        } else {
            setString = String.format(getString(R.string.library_search_date_format),
                    setDate);
            mFromDate.setTime(setDate);
        }
        mTvFromDate.setText(setString);

        // This repeats the from-date logic for the to-date label and calendar.
        setDate = mSwingFilterInfo.getToMeasuredAt();
        mToDate = initCalendar();
        if (setDate == null) {
            setString = getString(R.string.library_exclude);
        } else {
            setString = String.format(getString(R.string.library_search_date_format),
                    setDate);
            mToDate.setTime(setDate);
        }
        mTvToDate.setText(setString);
    }

    @Override
    protected int getCustomTitleLayout() {
        // Hook for the base activity to pick this screen's title bar layout.
        return R.layout.title_library_search;
    }

    @Override
    protected int getCustomTitle() {
        return R.string.library_refine_search_title;
    }
}
