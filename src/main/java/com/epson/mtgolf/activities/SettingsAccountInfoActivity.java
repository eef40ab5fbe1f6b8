/*
 * Edits the logged-in user's account and profile settings: sex, birth date, dominant hand, height,
 * average score, country, display unit and player name. onCreate opens the DAO, binds the views
 * and loads the user's records from the local DB through handleGetAccountInfo, which keeps an
 * editable pair and a baseline pair. manageOnResume can first sync with the server, when the
 * launching intent asks for it, and then prompts for a missing birth date. Picker dialogs and the
 * country and unit screens write into the editable pair. onBackPressed compares that pair with the
 * baseline and, when something changed, writes the DB and syncs before finishing. mClickEventFlag
 * is shared by the handlers as a double-tap guard: handlers set it, and dialog callbacks or
 * onResume clear it.
 */
package com.epson.mtgolf.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.CommonStrings;
import com.epson.mtgolflib.commons.util.ConnectUtil;
import com.epson.mtgolflib.commons.util.ContentsUrlUtil;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.EndpointUtil;
import com.epson.mtgolflib.commons.util.LocaleUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.commons.util.ValidatoinUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.LoginOneTimeKey;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.UpdataFilterForAccountInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import com.epson.mtgolflib.widget.AveScorePickerDialog;
import com.epson.mtgolflib.widget.HeightPickerDialog;
import com.epson.mtgolflib.widget.YearPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * showSimpleDialog, getServerAccessErrorMessageId, getInvalidTokenErrorDialogOnClickListener,
 * getDispUnit, getCountry and the handleDB* error helpers are not declared in this class, so they
 * come from MTGolfBaseActivity.
 */
public class SettingsAccountInfoActivity extends MTGolfBaseActivity {

    // 起動元Activityから同期処理要否のフラグを受け取る時に使用するキー
    public static final String SETTING_ACCOUNTINFO_SYNC_FLAG = "com.epson.mtgolf.extras.SETTING_ACCOUNTINFO__SYNC_FLAG";

    /**
     * Passed to startActivityForResult by mCountryClickListener; onActivityResult matches on it to
     * read the selected country code.
     */
    private static final int REQUEST_CODE_COUNTRY = 1001;
    /**
     * Passed to startActivityForResult by mDispUnitClickListener; onActivityResult matches on it
     * to read the selected display unit.
     */
    private static final int REQUEST_CODE_DISP_UNIT = 1002;

    /**
     * Format used only for display. Storage and parsing use "yyyy-MM-dd", so a stored 1985-05-03
     * is shown as 1985/05/03.
     */
    private static final String DATE_FORMAT_FOR_SHOW = "yyyy/MM/dd";
    /**
     * Seed date for the picker when the user has no stored birth date, in the same "yyyy-MM-dd"
     * form the parsers expect.
     */
    private static final String DEFAULT_BIRTH_DAY = "1970-01-01";


    private EditText mEditName;

    /**
     * Cached in onCreate and read in onResume to relabel the radio buttons; it is null before
     * onCreate assigns it.
     */
    private Resources mRes;

    private RadioGroup mRgSex;
    private RadioGroup mRgSwingType;
    private TextView mTvBirthYear;
    private TextView mTvTall;
    private TextView mTvHeight;
    private TextView mTvAverageScore;

    private TextView mTvCountry;
    private TextView mTvDispUnit;
    private TextView mEmailAddress;
    private TextView mPassword;
    private TextView mLogout;
    private TextView mWithdraw;
    private View mDivider;
    private LinearLayout mLayoutBirthYear;
    private LinearLayout mLayoutTall;
    private LinearLayout mLayoutAverageScore;
    private LinearLayout mLayoutCountry;
    private LinearLayout mLayoutDispUnit;

    /**
     * Localized year suffix. It is appended to the year only under the Japanese default locale.
     */
    private String mBirthYearLabel;

    private int mBirthYear;
    /**
     * Height as kept by the profile. setTextForDispUnit shows it unchanged in the centimetre
     * branch and converts it to feet and inches otherwise. onBackPressed copies it back into the
     * profile.
     */
    private int mHeight;
    /**
     * Copied into the profile by the score picker and by onBackPressed. getDBtoAccountInfoActivity
     * reloads it from the profile.
     */
    private int mAverageScore;
    /**
     * Birth date in "yyyy-MM-dd" form, or null when the stored value failed the validity check in
     * getDBtoAccountInfoActivity. onBackPressed writes it back, so null is sent when nothing was
     * ever entered.
     */
    private String mBirthDay;

    /**
     * Read once in onCreate from preferences. It keys every DAO read, update and sync on this
     * screen.
     */
    private String mLoginUserID;

    private TextView mIdType;

    /**
     * Editable records. The widgets and dialogs write into these, and onBackPressed persists them.
     */
    private AccountInfo mAccountInfo;
    private AccountInfo mOldAccountInfo;
    /**
     * Baseline records, fetched by separate DAO calls in handleGetAccountInfo.
     * checkAccountProfilePutResult compares against them, and onBackPressed restores the birth
     * date from the account baseline when the birth date row is hidden.
     */
    private ProfileInfo mProfileInfo;
    private ProfileInfo mOldProfileInfo;

    /**
     * Stays null if the constructor in onCreate throws. handleGetAccountInfo then returns false,
     * and the sync path is skipped.
     */
    private MTGolfDao mDao;

    /**
     * Created in manageOnResume. Every async DAO path shows it before the call and dismisses it
     * first in each callback.
     */
    private Dialog mProgressDialog;

    /**
     * Title and message staged here just before errDialog or showSyncLocalToServerFailedDialog
     * displays them.
     */
    private String mStErrTitle;
    private String mStErrMessage;

    /**
     * Set by mDateSetListener and consumed by mDatePickerDismissListener. It is null until the
     * user first confirms a date in a picker.
     */
    private Calendar mInputCalendar;
    /**
     * Set by the picker's negative button, which runs before the dismiss listener. The dismiss
     * listener reads it and resets it to false.
     */
    private boolean mIsDatePickerCancel = false;
    /**
     * True only when getDBtoAccountInfoActivity found a well-formed stored birth date.
     * showInputBirthDayDialog prompts only while it is false.
     */
    private boolean mIsBirthDayInputted;
    /**
     * Double-tap guard. A handler proceeds only if it is false and sets it first. It is released
     * by picker callbacks, error dialog buttons and dismiss listeners, or by onResume after a
     * launched screen returns.
     */
    private boolean mClickEventFlag;  //ボタンが押下されたことを保持するフラグ
    /**
     * Rebuilt on every call to checkAccountProfilePutResult. It tells syncAccount in the
     * back-press sync whether sex and birth date changed.
     */
    UpdataFilterForAccountInfo mUpdataFilterForAccountInfo;

    /**
     * Supplies the title resource that the base activity shows for this screen.
     */
    @Override
    protected int getCustomTitle() {
        return R.string.settings_account_info_title;
    }

    /**
     * Sets up the screen in this order: layout, DAO, views, default values, listeners, DB load,
     * then the optional sync. handleGetAccountInfo must run before manageOnResume, because the
     * sync and birth date checks read the loaded records.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_account_info);

        // ログインIDの取得アクセッサメソッドを利用
        mLoginUserID = PreferenceAccessor.getLoginUserId(this);

        // A failure here is reported through the base error handlers but does not stop onCreate,
        // so the rest of the method runs with mDao null.
        try {
            mDao = new MTGolfDao(this);
        } catch (DBAccessException e) {
            handleDBAccessException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }

        LogUtil.v("M-Tracer", "onCreate_start");

        mRes = getResources();

        // 誕生年・身長・平均スコアの初期値
        mBirthYearLabel = mRes.getString(R.string.general_year);
        // Defaults used until the DB values arrive. If the load fails, the height row shows 170
        // and the score row shows 150.
        mBirthYear = 1970;
        mHeight = 170;
        mAverageScore = 150;

        mEditName = (EditText) findViewById(R.id.settings_account_info_edit_player_name);
        // getInputExtras(true) creates the bundle if needed. The "allowEmoji" extra is passed to
        // the input method for the name field.
        Bundle bundle = mEditName.getInputExtras(true);
        if (bundle != null) {
            bundle.putBoolean("allowEmoji", true);
        }

        mRgSex = (RadioGroup) findViewById(R.id.settings_account_info_sex);
        mRgSwingType = (RadioGroup) findViewById(R.id.settings_account_info_dominant_hand);
        mTvBirthYear = (TextView) findViewById(R.id.settings_account_info_txt_birth_year);
        mTvTall = (TextView) findViewById(R.id.settings_account_info_tall);
        mTvHeight = (TextView) findViewById(R.id.settings_account_info_txt_tall);
        mTvAverageScore = (TextView) findViewById(R.id.settings_account_info_txt_average_score);
        mTvCountry = (TextView) findViewById(R.id.settings_account_info_txt_country);
        mTvDispUnit = (TextView) findViewById(R.id.settings_account_info_txt_display_unit);
        mEmailAddress = (TextView) findViewById(R.id.settings_account_info_txt_email_address);
        mPassword = (TextView) findViewById(R.id.settings_account_info_txt_password);
        mLogout = (TextView) findViewById(R.id.settings_account_info_txt_logout);
        mWithdraw = (TextView) findViewById(R.id.settings_account_info_txt_withdraw);
        mDivider = (View) findViewById(R.id.settings_account_info_layout_birth_year_divider);
        mIdType = (TextView) findViewById(R.id.settings_account_info_txt_display_id);
        mLayoutBirthYear = (LinearLayout) findViewById(R.id.settings_account_info_layout_birth_year);
        mLayoutTall = (LinearLayout) findViewById(R.id.settings_account_info_layout_tall);
        mLayoutAverageScore = (LinearLayout) findViewById(R.id.settings_account_info_layout_average_score);
        mLayoutCountry = (LinearLayout) findViewById(R.id.settings_account_info_layout_country);
        mLayoutDispUnit = (LinearLayout) findViewById(R.id.settings_account_info_layout_display_unit);

        if(Locale.JAPAN.equals(Locale.getDefault())) {
            mTvHeight.setText(String.valueOf(mHeight));
            mTvAverageScore.setText(String.valueOf(mAverageScore));
        }else{
            mTvHeight.setText(String.valueOf(mHeight));
            mTvAverageScore.setText(String.valueOf(mAverageScore));
        }

        // Left empty until getDBtoAccountInfoActivity fills it from a valid stored birth date.
        mTvBirthYear.setText("");

        // These four rows share one listener, which dispatches on the clicked view's id.
        mEmailAddress.setOnClickListener(mOnClickListener);
        mPassword.setOnClickListener(mOnClickListener);
        mLogout.setOnClickListener(mOnClickListener);
        mWithdraw.setOnClickListener(mOnClickListener);
        LogUtil.v("M-Tracer", "onCreate_end");
        //誕生年入力ボタン
        mLayoutBirthYear.setOnClickListener(mOnBtnBirthYearClickListener);
        //身長入力ボタン
        mLayoutTall.setOnClickListener(mOnHeightClickListener);
        //平均スコア入力ボタン
        mLayoutAverageScore.setOnClickListener(mOnAverageScoreClickListener);
        //国選択ボタン
        mLayoutCountry.setOnClickListener(mCountryClickListener);
        //表示単位設定ボタン
        mLayoutDispUnit.setOnClickListener(mDispUnitClickListener);

        // アカウント情報を取得し表示させる。
        if (handleGetAccountInfo()) {
            //同期チェック、生年月日入力要否チェック
            manageOnResume();
        }
        // Renders the height label and value with the display unit from the base activity, using
        // whichever mHeight the DB load left. The DB load itself does not render the height.
        setTextForDispUnit(super.getDispUnit());

    }


    /**
     *生年月日が未入力で、生年月日入力可の国（地域）の場合、生年月日入力ポップアップを表示する。
     */
    private void showInputBirthDayDialog(){

        // Prompts only when no valid birth date was loaded. Country membership is checked next, so
        // users in excluded countries are never asked.
        if(!mIsBirthDayInputted){

            //生年月日を入力しないで、良い国（地域）コードを保持したリスト作成
            List<String> notVisibleDateOfBirthList = new ArrayList<String>();
            // Country codes where the birth date is not collected. A match with the profile's
            // country returns without showing anything. The loop needs mProfileInfo to be loaded.
            notVisibleDateOfBirthList = LocaleUtil.getCountryNotVisibleDateOfBirth();

            for(int i=0;i<notVisibleDateOfBirthList.size();i++) {
                if(notVisibleDateOfBirthList.get(i).equals(mProfileInfo.getCountry())){
                    return;
                }
            }

            //アラームダイアロック表示
            int titleId = 0;
            int messageId = CommonStrings.STR_ID_DLGR003IA;

            // Confirming the message opens the date picker seeded at DEFAULT_BIRTH_DAY, so the
            // picker starts at 1970-01-01 rather than today.
            showSimpleDialog(titleId, messageId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    Calendar calendar = Calendar.getInstance();
                    try {
                        Date date;
                        // The constant matches the pattern, so the catch is not expected to run.
                        // If it did, the calendar would keep the current date and the picker would
                        // open on today.
                        date = new SimpleDateFormat("yyyy-MM-dd").parse(DEFAULT_BIRTH_DAY);
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        // 固定値のため何もしない
                    }
                    createDatePickerDialog(calendar).show();
                }
            });
        }
    }


    /**
     * Runs each time the screen returns to the foreground. It relabels the sex and hand radio
     * buttons from resources, then releases mClickEventFlag. The release frees the guard after the
     * country, unit, withdraw or browser screens, whose handlers leave it set.
     */
    @Override
    protected void onResume() {
        super.onResume();

        RadioButton rbSexMale = (RadioButton) findViewById(R.id.settings_account_info_sex_male);
        rbSexMale.setText(mRes.getString(R.string.general_man));

        RadioButton rbSexFemale = (RadioButton) findViewById(R.id.settings_account_info_sex_female);
        rbSexFemale.setText(mRes.getString(R.string.general_woman));

        RadioButton rbSwingTypeRight = (RadioButton) findViewById(R.id.settings_account_info_dominant_hand_right);
        rbSwingTypeRight.setText(mRes.getString(R.string.settings_account_info_right));

        RadioButton rbSwingTypeLeft = (RadioButton) findViewById(R.id.settings_account_info_dominant_hand_left);
        rbSwingTypeLeft.setText(mRes.getString(R.string.settings_account_info_left));

        //ボタン処理完了後にクリックされたことを示すフラグを戻す
        mClickEventFlag = false;
    }


    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {

        // A cancelled or failed result changes nothing. mClickEventFlag is still released by
        // onResume, which follows this callback.
        if ( resultCode == RESULT_OK ) {

            switch (requestCode) {
                case REQUEST_CODE_COUNTRY:
                    // Stores the code returned by the country screen and shows its localized name.
                    // It then re-evaluates whether the birth date row is shown for that country.
                    mProfileInfo.setCountry(intent.getStringExtra("com.epson.mtgolf.extras.SET_COUNTRY_SELECT"));
                    mTvCountry.setText( LocaleUtil.getDisplayCountry(this, mProfileInfo.getCountry() ) );
                    // 国変更に伴い、誕生年のレイアウトの可視・不可視を変更
                    setVisibilityBirthYear();
                    break;

                case REQUEST_CODE_DISP_UNIT:
                    // A missing extra defaults to 0. The label is updated, and the height text is
                    // re-rendered in the new unit with the same mHeight.
                    mProfileInfo.setDispUnit(intent.getIntExtra("com.epson.mtgolf.extras.SET_DISPLAY_UNIT", 0));
                    mTvDispUnit.setText( UnitConverterUtil.convertDispUnitToLavel(this, mProfileInfo.getDispUnit()));

                    setTextForDispUnit(mProfileInfo.getDispUnit());

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the email, password, logout and withdraw rows. The email and password paths release
     * the guard through their own dialogs. Logout and withdraw leave it set until onResume.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //ボタンがタップされたことを判断するフラグ。true:既にタップ済/false:タップされていない。
            if( !mClickEventFlag ){
                mClickEventFlag = true;
            }else{
                return;
            }

            switch (v.getId()) {
                case R.id.settings_account_info_txt_email_address:
                    showChangeEmailAddressEndPoint();
                    break;

                case R.id.settings_account_info_txt_password:
                    showChangePasswordEndPoint();
                    break;

                case R.id.settings_account_info_txt_logout:
                    // 履歴選択ユーザID初期化
                    PreferenceAccessor.setLibrarySelectedUserId(SettingsAccountInfoActivity.this, "");
                    Intent intentStartupMain = new Intent();
                    intentStartupMain.setAction("com.epson.mtgolf.intent.action.STARTUP_MAIN");
                    PreferenceAccessor.setLoginUserId(SettingsAccountInfoActivity.this, "");
                    intentStartupMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentStartupMain);
                    break;

                case R.id.settings_account_info_txt_withdraw:
                    // Starts the pre-withdraw screen. This activity stays underneath and is not
                    // finished.
                    Intent intentPreWithdarw = new Intent();
                    intentPreWithdarw.setAction("com.epson.mtgolf.intent.action.SETTINGS_PRE_WITHDRAW");
                    startActivity(intentPreWithdarw);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Used when the DB write in onBackPressed fails: the activity closes after the error dialog,
     * and nothing is synced.
     */
    private DialogInterface.OnClickListener mDBErrorDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Shows the row by default and then hides it for listed countries. INVISIBLE keeps the row's
     * space in the layout. onBackPressed treats any state other than VISIBLE as hidden and keeps
     * the old birth date.
     */
    private void setVisibilityBirthYear(){
        // 国に応じて、誕生年のレイアウトの可視・不可視を変更
        mDivider.setVisibility(View.VISIBLE);
        mLayoutBirthYear.setVisibility(View.VISIBLE);

        //生年月日を入力しないで、良い国（地域）コードを保持したリスト作成
        List<String> notVisibleDateOfBirthList = new ArrayList<String>();
        notVisibleDateOfBirthList = LocaleUtil.getCountryNotVisibleDateOfBirth();

        for(int i=0;i<notVisibleDateOfBirthList.size();i++) {
            if(notVisibleDateOfBirthList.get(i).equals(mProfileInfo.getCountry())){
                mDivider.setVisibility(View.INVISIBLE);
                mLayoutBirthYear.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    private YearPickerDialog.YearPickerDialogListener mYearPickerDialogListener = new YearPickerDialog.YearPickerDialogListener() {
        @Override
        public void onInput(int year) {
            mBirthYear = year;
            TextView textView = (TextView) findViewById(R.id.settings_account_info_txt_birth_year);
            if(Locale.JAPAN.equals(Locale.getDefault())){
                textView.setText(mBirthYear + mBirthYearLabel);
            }else{
                textView.setText(String.valueOf(mBirthYear));
            }

            mAccountInfo.setDateOfBirth(String.valueOf(mBirthYear));

            mClickEventFlag = false;
        }

        @Override
        public void onCancel() {
            mClickEventFlag = false;
        }
    };

    //生年月日入力ボタンのクリックリスナー
    private View.OnClickListener mOnBtnBirthYearClickListener = new View.OnClickListener() {

        // Opens the date picker on the stored birth date, or on DEFAULT_BIRTH_DAY when none is
        // stored. The guard is released by mDatePickerDismissListener.
        @Override
        public void onClick(View v) {

            //ボタンがタップされたことを判断するフラグ。true:既にタップ済/false:タップされていない。
            if( !mClickEventFlag ) {
                mClickEventFlag = true;
            }else {
                return;
            }

            Calendar calendar = Calendar.getInstance();

            Date date;
            try {
                // mBirthDay is either null or a value already parsed successfully in
                // getDBtoAccountInfoActivity or produced by the dismiss listener, so the parse is
                // expected to succeed.
                if( mBirthDay != null ) {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(mBirthDay);

                }else {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(DEFAULT_BIRTH_DAY);
                }
                calendar.setTime(date);

            } catch (ParseException e) {
                // 入力チェック済みのため何もしない
            }
            createDatePickerDialog(calendar).show();
        }

    };


    /**
     * Only records the chosen date. The display and the models are updated later by
     * mDatePickerDismissListener, which runs when the dialog closes after this callback.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(
                DatePicker picker,
                int year,
                int monthOfYear,
                int dayOfMonth) {
            LogUtil.v("M-Tracer", "call ondateset");
            mInputCalendar = Calendar.getInstance();
            mInputCalendar.set(year, monthOfYear, dayOfMonth);

        }
    };

    /**
     * Runs on every close of the picker. When the negative button was pressed, or no date was ever
     * confirmed, it only resets the flags. Otherwise it writes the date in both formats: year
     * 1985, monthOfYear 4 and day 3 become "1985/05/03" on screen and "1985-05-03" in mBirthDay
     * and the account.
     */
    private DialogInterface.OnDismissListener mDatePickerDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // キャンセル時、または日付が一度も設定されていない場合は何も反映しない
            if (mIsDatePickerCancel || mInputCalendar == null) {
                mIsDatePickerCancel = false;

                mClickEventFlag = false;

            } else {

                TextView textView = (TextView) findViewById(R.id.settings_account_info_txt_birth_year);
                String dateShowStr = (new SimpleDateFormat(DATE_FORMAT_FOR_SHOW)).format(mInputCalendar.getTime());
                String dateSettingStr = (new SimpleDateFormat("yyyy-MM-dd")).format(mInputCalendar.getTime());
                textView.setText(dateShowStr);
                mBirthDay = dateSettingStr;
                mAccountInfo.setDateOfBirth(mBirthDay);
                mClickEventFlag = false;
            }
        }
    };

    /**
     * mHeight is assigned before setTextForDispUnit because that method reads the field. The
     * height is rendered in the profile's current display unit.
     */
    private HeightPickerDialog.HeightPickerDialogListener mHeightPickerDialogListener = new HeightPickerDialog.HeightPickerDialogListener() {
        @Override
        public void onInput(int height) {
            mHeight = height;
            setTextForDispUnit(mProfileInfo.getDispUnit());
            mProfileInfo.setHeight(mHeight);
            mClickEventFlag = false;
        }

        @Override
        public void onCancel() {
            mClickEventFlag = false;
        }
    };

    /**
     * Opens the height picker in the profile's display unit, seeded with the current mHeight. The
     * listener's onInput and onCancel release the guard.
     */
    private View.OnClickListener mOnHeightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //ボタンがタップされたことを判断するフラグ。true:既にタップ済/false:タップされていない。
            if( !mClickEventFlag ){
                mClickEventFlag = true;
            }else{
                return;
            }

            HeightPickerDialog daialog = new HeightPickerDialog(SettingsAccountInfoActivity.this);
            daialog.setDispUnit(mProfileInfo.getDispUnit());
            daialog.setListener(mHeightPickerDialogListener);
            daialog.setDefaultHeight(mHeight);
            daialog.show();
        }
    };

    /**
     * Shows the label text supplied by the picker rather than building one here. It stores the
     * numeric value in both mAverageScore and the profile.
     */
    private AveScorePickerDialog.AveScorePickerDialogListener mAveScorePickerDialogListener = new AveScorePickerDialog.AveScorePickerDialogListener() {
        @Override
        public void onInput(int value, String strAveScore) {
            mAverageScore = value;

            TextView textView = (TextView) findViewById(R.id.settings_account_info_txt_average_score);
            textView.setText(strAveScore);
            mProfileInfo.setGolfAverageScore(mAverageScore);

            mClickEventFlag = false;
        }

        @Override
        public void onCancel() {
            mClickEventFlag = false;
        }
    };

    /**
     * Opens the score picker seeded with the current mAverageScore.
     */
    private View.OnClickListener mOnAverageScoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //ボタンがタップされたことを判断するフラグ。true:既にタップ済/false:タップされていない。
            if( !mClickEventFlag ){
                mClickEventFlag = true;
            }else{
                return;
            }

            AveScorePickerDialog daialog = new AveScorePickerDialog(SettingsAccountInfoActivity.this);
            daialog.setListener(mAveScorePickerDialogListener);
            daialog.setDefaultAveScore(mAverageScore);
            daialog.show();
        }
    };

    /**
     * Passes the current country code to the country screen. The answer arrives in
     * onActivityResult under REQUEST_CODE_COUNTRY.
     */
    private View.OnClickListener mCountryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //ボタンがタップされたことを判断するフラグ。true:既にタップ済/false:タップされていない。
            if( !mClickEventFlag ){
                mClickEventFlag = true;
            }else{
                return;
            }

            Intent intent = new Intent();
            intent.setAction("com.epson.mtgolf.intent.action.SELECT_COUNTRY");
            intent.putExtra("com.epson.mtgolf.extras.SELECT_COUNTRY_SELECT", mProfileInfo.getCountry());
            //国選択画面へ遷移
            startActivityForResult(intent, REQUEST_CODE_COUNTRY);
        }
    };

    /**
     * Passes the current display unit to the unit screen. The answer arrives in onActivityResult
     * under REQUEST_CODE_DISP_UNIT.
     */
    private View.OnClickListener mDispUnitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //ボタンがタップされたことを判断するフラグ。true:既にタップ済/false:タップされていない。
            if( !mClickEventFlag ){
                mClickEventFlag = true;
            }else{
                return;
            }

            Intent intent = new Intent();
            intent.setAction("com.epson.mtgolf.intent.action.SELECT_DISPLAY_UNIT");
            intent.putExtra("com.epson.mtgolf.extras.SELECT_DISPLAY_UNIT", mProfileInfo.getDispUnit());
            //表示単位選択画面へ遷移
            startActivityForResult(intent, REQUEST_CODE_DISP_UNIT);
        }
    };

    /**
     * Attached to the storage error and timeout dialogs: the screen closes however the dialog is
     * dismissed.
     */
    private DialogInterface.OnDismissListener mSyncErrDialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    };

    /**
     * Attached to general back-press sync error dialogs: the screen closes when the button is
     * pressed.
     */
    private DialogInterface.OnClickListener mSyncErrDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };


    /**
     * convertDispUnitLength returning 1 selects centimetres, and mHeight is shown as is, so 170 is
     * shown as "170". Any other result selects feet and inches. The feet and inch parts come from
     * two separate converter calls on the same mHeight, joined with the localized feet and inch
     * marks.
     */
    private void setTextForDispUnit(int dispUnit) {

        String tvTallStr, tvHeight;

        // 1: センチメートル表示
        if ( UnitConverterUtil.convertDispUnitLength(dispUnit) == 1) {
            tvTallStr = getString(CommonStrings.STARTUP_PLAYER_SIGNUP_HEIGHT_LBL_UNIT_CM);
            tvHeight = String.valueOf(mHeight);
        } else {
            tvTallStr = getString(CommonStrings.STARTUP_PLAYER_SIGNUP_HEIGHT_LBL_UNIT_FEET_INCH);
            tvHeight = UnitConverterUtil.unitConverterFeetInch(mHeight).getFeet()
                    + getString(R.string.general_feet_mark)
                    + UnitConverterUtil.unitConverterFeetInch(mHeight).getInch()
                    + getString(R.string.general_inch_mark);
        }

        // Both the unit label row and the value row are updated together, so they cannot show
        // different units.
        mTvTall.setText(tvTallStr);
        mTvHeight.setText(tvHeight);
    }

    /**
     * Requires the launching intent to carry an extras bundle, because getExtras() is used without
     * a check. Each branch ends with the DB reload and the birth date prompt, either right away or
     * from the sync callbacks.
     */
    private void manageOnResume() {

        Intent intent = getIntent();
        boolean blSyncFlag = intent.getExtras().getBoolean(SETTING_ACCOUNTINFO_SYNC_FLAG);
        mProgressDialog = DialogUtil.createProgressDialog(this);

        // The flag is cleared in the activity's intent, so a later read of that intent no longer
        // requests a sync.
        if(blSyncFlag == true){
            // 同期要否フラグが「立っている」場合
            // フラグの初期化
            intent.putExtra(SETTING_ACCOUNTINFO_SYNC_FLAG, false);

            // 疎通確認
            boolean connectSts = ConnectUtil.checkConnected(getApplicationContext());
            // The progress dialog is shown before the connectivity branch. The offline path
            // dismisses it immediately, and the online path dismisses it in the sync callbacks.
            mProgressDialog.show();
            if (connectSts) {
                // Asynchronous: the reload and the birth date prompt happen in the callbacks of
                // syncAccountProfileTask, not here.
                syncAccountProfileTask();
            } else {
                mProgressDialog.dismiss();

                // Offline, the records are reloaded from the local DB without contacting the
                // server, and the birth date check follows.
                handleGetAccountInfo();
                showInputBirthDayDialog();
            }
        }else{
            // 同期要否フラグが「立っていない」場合
            handleGetAccountInfo();
            showInputBirthDayDialog();
        }
    }

    /**
     * Pushes the loaded records into the widgets and derives mBirthDay, mHeight and mAverageScore.
     * It does nothing when there is no login id, and it assumes both editable records are loaded.
     */
    private void getDBtoAccountInfoActivity() {

        if (mLoginUserID != null) {

            // Only 1 checks "male"; any other stored value checks "female". onPause and
            // onBackPressed use 9 and 0 to keep the stored value when "male" stays checked.
            if (mAccountInfo.getSex() == 1) {
                mRgSex.check(R.id.settings_account_info_sex_male);
            } else {
                mRgSex.check(R.id.settings_account_info_sex_female);
            }

            // A stored date counts as missing if it is null, not 10 characters long like
            // "yyyy-MM-dd", or ends in "-00-00". So "1980" and "1980-00-00" both clear the field
            // and leave mIsBirthDayInputted false.
            if(mAccountInfo.getDateOfBirth() == null || mAccountInfo.getDateOfBirth().length()!= "yyyy-MM-dd".length() || mAccountInfo.getDateOfBirth().endsWith("-00-00")){
                mIsBirthDayInputted = false;
                mBirthDay = null;
                mTvBirthYear.setText("");
            } else {
                mBirthDay = mAccountInfo.getDateOfBirth();
                try {
                    // Reformats a valid date for display, so "1980-07-15" becomes "1980/07/15". If
                    // the parse fails, the text is not updated but mIsBirthDayInputted is still
                    // set to true.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(mBirthDay);
                    String dateShowStr = (new SimpleDateFormat(DATE_FORMAT_FOR_SHOW)).format(date.getTime());
                    mTvBirthYear.setText(dateShowStr);
                } catch (ParseException e) {
                    // パラメータが不正な場合、何もしない。
                }

                mIsBirthDayInputted = true;
            }

            mEditName.setText(mProfileInfo.getName());

            // Swing type 1 checks "right", and any other value checks "left". onPause and
            // onBackPressed write back 1 or 2.
            if (mProfileInfo.getGolfSwingType() == 1) {
                mRgSwingType.check(R.id.settings_account_info_dominant_hand_right);
            } else {
                mRgSwingType.check(R.id.settings_account_info_dominant_hand_left);
            }
            // Only the field is updated here. The visible height text changes when
            // setTextForDispUnit runs.
            mHeight = mProfileInfo.getHeight();

            // 72: 下限値、150: 上限値
            switch(mProfileInfo.getGolfAverageScore()) {
            case 72:
                mTvAverageScore.setText(mProfileInfo.getGolfAverageScore() + " " +
                        getString(R.string.general_under));
                break;

            case 150:
                mTvAverageScore.setText(mProfileInfo.getGolfAverageScore() + " " +
                        getString(R.string.general_over));
                break;

            default:
                mTvAverageScore.setText("" + mProfileInfo.getGolfAverageScore());
                break;
            }
            mAverageScore = mProfileInfo.getGolfAverageScore();

            mTvCountry.setText(LocaleUtil.getDisplayCountry(this, mProfileInfo.getCountry()));

            mTvDispUnit.setText(UnitConverterUtil.convertDispUnitToLavel(this, mProfileInfo.getDispUnit()));

            // 国に応じて、誕生年のレイアウトの可視・不可視を変更
            setVisibilityBirthYear();

            // IDの種類に応じて表示を切り替える
            if( !mAccountInfo.isSensingIdEnable() ){
                // Accounts whose sensing id is disabled show the global id label and a
                // cancel-service action. Otherwise the sensing id label and a delete-account
                // action are shown. The same flag decides the email and password flows.
                mIdType.setText(R.string.settings_account_info_epson_global_id);
                mWithdraw.setText(R.string.settings_account_info_cancel_service);
            }else{
                mIdType.setText(R.string.settings_account_info_epson_sensing_id);
                mWithdraw.setText(R.string.settings_account_info_delete_account);
            }
        }
    }



    /**
     * With the sensing id disabled, a one-time login key is fetched and the change-email page is
     * opened in a browser. With it enabled, the migration dialog is shown instead.
     */
    private void showChangeEmailAddressEndPoint() {

        if( !mAccountInfo.isSensingIdEnable() ){

            /**************************************************
             * EPSON Global IDサイトにWebアクセス
             **************************************************/
            mProgressDialog.show();
            // On success the guard is not released here; onResume releases it when the user
            // returns from the browser.
            mDao.getLoginOneTimeKey(mLoginUserID, new MTGolfDao.GetLoginOneTimeKeyTaskListener() {

                @Override
                public void onSuccess(LoginOneTimeKey loginOneTimeKey) {
                    mProgressDialog.dismiss();
                    Uri uri = EndpointUtil.getChangeEmailAddressEndpointUri(loginOneTimeKey);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }

                @Override
                public void notifyServerAccessExceeption(ServerAccessException e) {
                    mProgressDialog.dismiss();
                    // Error types 1 and 404001 go to the base class's invalid token handling.
                    // Other errors show a dialog whose button releases the guard, and the records
                    // are reloaded from the DB.
                    if ( (e.getErrorType() == 1) ||
                            (e.getErrorType() == 404001) ) {
                        showSimpleDialog(CommonStrings.STR_ID_E008,
                                getServerAccessErrorMessageId(e.getErrorType()), getInvalidTokenErrorDialogOnClickListener());
                    }else{
                        showSimpleDialog(CommonStrings.STR_ID_E008,
                                getServerAccessErrorMessageId(e.getErrorType()), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        //ボタン処理完了後にクリックされたことを示すフラグを戻す
                                        mClickEventFlag = false;
                                    }
                                });

                        handleGetAccountInfo();
                    }
                }

                @Override
                public void notifyDBAccessException(DBAccessException e) {
                    // DB errors from the key fetch are reported with a dialog whose button only
                    // releases the guard, so the user stays on this screen.
                    mProgressDialog.dismiss();
                    handleDBAccessException(
                            e,
                            CommonParameter.DBHandle.GET,
                            new DialogInterface.OnClickListener() {

                                @Override public void onClick(DialogInterface dialog, int which) {
                                    //ボタン処理完了後にクリックされたことを示すフラグを戻す
                                    mClickEventFlag = false;
                                }
                            }
                    );
                }

                @Override
                public void notifyDBAccessFatalException(DBAccessFatalException e) {
                    mProgressDialog.dismiss();
                    handleDBAccessFatalException(
                            e,
                            CommonParameter.DBHandle.GET,
                            new DialogInterface.OnClickListener() {

                                @Override public void onClick(DialogInterface dialog, int which) {
                                    //ボタン処理完了後にクリックされたことを示すフラグを戻す
                                    mClickEventFlag = false;
                                }
                            }
                    );
                }
            });
        }else{
            showMigrationMessageDialog();
        }
    }



    /**
     * Same flow as showChangeEmailAddressEndPoint but opens the change-password page and uses the
     * password error title.
     */
    private void showChangePasswordEndPoint() {

        if( !mAccountInfo.isSensingIdEnable() ){
            /**************************************************
             * EPSON Global IDサイトにWebアクセス
             **************************************************/
            mProgressDialog.show();
            mDao.getLoginOneTimeKey(mLoginUserID, new MTGolfDao.GetLoginOneTimeKeyTaskListener() {

                @Override
                public void onSuccess(LoginOneTimeKey loginOneTimeKey) {
                    mProgressDialog.dismiss();
                    Uri uri = EndpointUtil.getChangePasswordEndpointUri(loginOneTimeKey);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }

                @Override
                public void notifyServerAccessExceeption(ServerAccessException e) {
                    mProgressDialog.dismiss();
                    // Error types 1 and 404001 go to the base class's invalid token handling.
                    // Other errors show a dialog whose button releases the guard, and the records
                    // are reloaded from the DB.
                    if ( (e.getErrorType() == 1) ||
                            (e.getErrorType() == 404001) ) {
                        showSimpleDialog(CommonStrings.STR_ID_E009,
                                getServerAccessErrorMessageId(e.getErrorType()), getInvalidTokenErrorDialogOnClickListener());
                    }else{
                        showSimpleDialog(CommonStrings.STR_ID_E009,
                                getServerAccessErrorMessageId(e.getErrorType()), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        //ボタン処理完了後にクリックされたことを示すフラグを戻す
                                        mClickEventFlag = false;
                                    }
                                });

                        handleGetAccountInfo();
                    }
                }

                @Override
                public void notifyDBAccessException(DBAccessException e) {
                    mProgressDialog.dismiss();
                    handleDBAccessException(
                            e,
                            CommonParameter.DBHandle.GET,
                            new DialogInterface.OnClickListener() {

                                @Override public void onClick(DialogInterface dialog, int which) {
                                    //ボタン処理完了後にクリックされたことを示すフラグを戻す
                                    mClickEventFlag = false;
                                }
                            }
                    );
                }

                @Override
                public void notifyDBAccessFatalException(DBAccessFatalException e) {
                    mProgressDialog.dismiss();
                    handleDBAccessFatalException(
                            e,
                            CommonParameter.DBHandle.GET,
                            new DialogInterface.OnClickListener() {

                                @Override public void onClick(DialogInterface dialog, int which) {
                                    //ボタン処理完了後にクリックされたことを示すフラグを戻す
                                    mClickEventFlag = false;
                                }
                            }
                    );
                }
            });
        }else{
            showMigrationMessageDialog();
        }
    }



    /**
     * GlobalIDユーザをセンシングIDへ移行を促すメッセージダイアログを出す。
     *
     */
    private void showMigrationMessageDialog(){
        // Title id 0 is passed to showSimpleDialog. The negative button has no listener, so only
        // the dismiss listener releases the guard.
        int titleId = 0;
        int messageId = R.string.dialog_msg_globalid_migration;
        int pTextId = R.string.dialog_positive_btn_globalid_migration;
        int nTextId = R.string.general_cancel;

        // The positive action clears the stored login id and restarts the startup screen with
        // CLEAR_TOP. The dialog returned by showSimpleDialog is used to bold the positive button.
        Button positiveBtn = showSimpleDialog(titleId, messageId,
                pTextId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        dialog.dismiss();
                        // 処理終了
                        Intent intentStartupMain = new Intent();
                        intentStartupMain.setAction("com.epson.mtgolf.intent.action.STARTUP_MAIN");
                        //ログインＩＤの初期化
                        PreferenceAccessor.setLoginUserId(SettingsAccountInfoActivity.this, "");
                        intentStartupMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intentStartupMain);
                    }
                },
                nTextId, null,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        //ボタン処理完了後にクリックされたことを示すフラグを戻す
                        mClickEventFlag = false;
                }
        }).getButton(DialogInterface.BUTTON_POSITIVE);

        positiveBtn.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Copies the name, sex and swing type from the widgets into the editable records whenever the
     * screen pauses. Nothing is written to the DB here; that happens only in onBackPressed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mProfileInfo != null) {
            mProfileInfo.setName(mEditName.getText().toString());
            // With "male" checked, setSex(1) is skipped when the raw stored sex is 9 or 0, so that
            // value is kept. Any other checked state writes 2.
            if (mRgSex.getCheckedRadioButtonId() == R.id.settings_account_info_sex_male) {
                // 保存されている性別が 9 または 0 の場合は更新しない
                if ((mAccountInfo.getSexNoRound() == 9)
                        || (mAccountInfo.getSexNoRound() == 0)) {
                    //nop
                } else {
                    mAccountInfo.setSex(1);
                }

            } else {
                mAccountInfo.setSex(2);
            }

            if (mRgSwingType.getCheckedRadioButtonId() == R.id.settings_account_info_dominant_hand_right) {
                mProfileInfo.setGolfSwingType(1);
            } else {
                mProfileInfo.setGolfSwingType(2);
            }

        }

    }

    /**
     * The only path that saves. It copies every widget and field into the editable records,
     * returns early when nothing changed, and otherwise checks the name and connectivity before
     * writing the DB and syncing. An invalid name shows an error and releases the guard so the
     * user can correct it and press back again.
     */
    @Override
    public void onBackPressed() {
        //ボタンがタップされたことを判断するフラグ。true:既にタップ済/false:タップされていない。
        if( !mClickEventFlag ) {
            mClickEventFlag = true;
        }else {
            return;
        }

        // If either record failed to load, the screen closes without comparing or saving.
        if(mAccountInfo == null){
            finish();
        } else if(mProfileInfo == null) {
            finish();
        } else {

            if (mRgSex.getCheckedRadioButtonId() == R.id.settings_account_info_sex_male) {
                // 保存されている性別が 9 または 0 の場合は更新しない
                if ((mAccountInfo.getSexNoRound() == 9)
                        || (mAccountInfo.getSexNoRound() == 0)) {
                    //nop
                } else {
                    mAccountInfo.setSex(1);
                }

            } else {
                mAccountInfo.setSex(2);
            }

            if (mRgSwingType.getCheckedRadioButtonId() == R.id.settings_account_info_dominant_hand_right) {
                mProfileInfo.setGolfSwingType(1);
            } else {
                mProfileInfo.setGolfSwingType(2);
            }

            // mBirthDay may be null when no valid date exists, and that null is copied into the
            // account.
            mAccountInfo.setDateOfBirth(mBirthDay);

            // 誕生年欄が表示されていない場合、生年月日を旧データから復元
            if( mLayoutBirthYear.getVisibility() != View.VISIBLE) {
                // When the birth date row is hidden, the baseline value replaces whatever
                // mBirthDay held, so listed countries never change the stored date.
                mAccountInfo.setDateOfBirth(mOldAccountInfo.getDateOfBirth());
            }

            mProfileInfo.setName(mEditName.getEditableText().toString());
            mProfileInfo.setHeight(mHeight);
            mProfileInfo.setGolfAverageScore(mAverageScore);

            // 前の画面から変更があるかチェックする。
            if (checkAccountProfilePutResult(mAccountInfo, mProfileInfo)) {
                // 変更がない場合、そのまま終了する。
                finish();
            } else {
                // 変更があった場合、ローカルDBを更新してサーバーと同期する。

                if(ValidatoinUtil.playerNameLength(mEditName.getEditableText().toString())) {

                    // 疎通確認
                    boolean connectSts = ConnectUtil.checkConnected(getApplicationContext());
                    // Offline, the failure dialog is shown and the screen closes when it is
                    // dismissed. The edited records are not written to the DB in this branch.
                    if (connectSts) {

                        try {
                            // Both DB updates run before the server sync starts, so the local DB
                            // already holds the edits when the sync runs. The guard stays set on
                            // success because the sync path finishes the activity.
                            mDao.updateAccountInfo(mAccountInfo);
                            mDao.updateProfileInfo(PreferenceAccessor.getLoginUserId(this), mProfileInfo);
                            mProgressDialog.show();
                            syncOnKeyDownAccountProfileTask();

                        } catch (DBAccessException e) {
                            // On a write failure the error dialog's button finishes the screen,
                            // and no sync is attempted.
                            handleDBAccessException(e, CommonParameter.DBHandle.UPDATE, mDBErrorDialogClickListener);
                            LogUtil.e("M-Tracer", e.getMessage(), e);
                        } catch (DBAccessFatalException e) {
                            handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE, mDBErrorDialogClickListener);
                            LogUtil.e("M-Tracer", e.getMessage(), e);
                        }

                    } else {
                        // 同期エラー時の処理
                        showSyncLocalToServerFailedDialog();
                    }
                }else{
                    //アラームダイアロック表示
                    showSimpleDialog(R.string.error_message_player_characters_out_of_range, null);

                    //ボタン処理完了後にクリックされたことを示すフラグを戻す
                    mClickEventFlag = false;
                }
            }
        }
    }

    /************************************************
     * 前の画面から変更があるかチェックする
     *
     * @param ai 編集中のAccountInfo
     * @param pi 編集中のProfileInfo
     * @return true 前の画面より変更なし
     *         false 前の画面より変更がある
     */
    private boolean checkAccountProfilePutResult(AccountInfo ai, ProfileInfo pi) {

        // Starts from "unchanged" and clears it on any difference. It also rebuilds
        // mUpdataFilterForAccountInfo so the account sync only sends sex and birth date when they
        // changed. The comparisons read the activity fields.
        boolean mResult = true;

        mUpdataFilterForAccountInfo = new UpdataFilterForAccountInfo();
        mUpdataFilterForAccountInfo.setIsDateOfBirthUpdata(false);
        mUpdataFilterForAccountInfo.setIsSexUpdata(false);

        // A sex change marks the record as changed and flags sex for the account sync.
        if (mAccountInfo.getSex() != mOldAccountInfo.getSex()) {
            mResult = false;
            //アカウント情報の「性別」を更新した場合のみ送信させる
            mUpdataFilterForAccountInfo.setIsSexUpdata(true);
        }

        // A country change counts as a change. Country is compared with equals, so it must be
        // non-null.
        if (!mProfileInfo.getCountry().equals(mOldProfileInfo.getCountry())) {
            mResult = false;
        }

        // A null birth date skips this check entirely, so clearing a date is not counted as a
        // change here.
        if(mAccountInfo.getDateOfBirth() != null){
            // A changed birth date is flagged for sending unless the country is one where the date
            // is not collected. Either way the method returns false immediately without the
            // profile comparisons, which could not change the result.
            if (!mAccountInfo.getDateOfBirth().equals(mOldAccountInfo.getDateOfBirth())) {
                //アカウント情報の「生年月日」を更新した場合のみ送信させる
                mUpdataFilterForAccountInfo.setIsDateOfBirthUpdata(true);

                //生年月日を入力しないで、良い国コードを保持したリスト作成
                List<String> notVisibleDateOfBirthList = new ArrayList<String>();
                notVisibleDateOfBirthList = LocaleUtil.getCountryNotVisibleDateOfBirth();

                for(int i=0;i<notVisibleDateOfBirthList.size();i++) {
                    if(notVisibleDateOfBirthList.get(i).equals(mProfileInfo.getCountry())){
                        mUpdataFilterForAccountInfo.setIsDateOfBirthUpdata(false);
                        break;
                    }
                }

                mResult = false;
                return mResult;
            }
        }


        // Only the first difference in this chain matters, because the result is a single boolean.
        // For example, a height change from 170 to 175 with all else equal reaches the height test
        // and returns false, with both filter flags still false.
        if (!mProfileInfo.getName().equals(mOldProfileInfo.getName())) {
            mResult = false;
            LogUtil.e(null,"call 3");
        } else if (mProfileInfo.getGolfSwingType() != mOldProfileInfo.getGolfSwingType()) {
            mResult = false;
        } else if (mProfileInfo.getHeight() != mOldProfileInfo.getHeight()) {
            mResult = false;
        } else if ( mProfileInfo.getGolfAverageScore() != mOldProfileInfo.getGolfAverageScore() ) {
            mResult = false;
        } else if ( mProfileInfo.getDispUnit() != mOldProfileInfo.getDispUnit() ) {
            mResult = false;
        }

        return mResult;
    }

    /**
     * Builds the birth date picker without showing it; callers call show(). Confirmation, cancel
     * and dismissal are all routed through the shared listeners and the flags mInputCalendar and
     * mIsDatePickerCancel.
     */
    private DatePickerDialog createDatePickerDialog(final Calendar calendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Hides the calendar view. Blocking descendant focus keeps the spinner fields from taking
        // focus, so the values are changed by scrolling only.
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        //入力ボタン・キャンセルボタンの文言を設定
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.library_search_input), datePickerDialog);
        // The negative button only sets the cancel flag. The dismiss listener, which runs
        // afterwards, reads the flag and discards the selection.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.general_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        mIsDatePickerCancel = true;
                    }
                });

        datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePickerDialog.setOnDismissListener(mDatePickerDismissListener);
        
        Calendar today = Calendar.getInstance();
        
        GregorianCalendar maxDate = new GregorianCalendar();
        // The upper bound is today, built from the current calendar, so future birth dates cannot
        // be chosen. The lower bound is 1 January 1900; month 0 is January.
        maxDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today
                .get(Calendar.DATE));
        
        GregorianCalendar minDate = new GregorianCalendar();
        minDate.set(1900, 0, 1);
        
        DatePicker picker = datePickerDialog.getDatePicker();
        // The range is applied only when the dialog exposes a DatePicker.
        if (picker != null) {
            picker.setMaxDate(maxDate.getTimeInMillis());
            picker.setMinDate(minDate.getTimeInMillis());
        }
        
        return datePickerDialog;
    }

    // アカウント同期後、プロファイルを同期する
    private void syncAccountProfileTask() {

        // Full sync started from manageOnResume. The account is synced with a null filter, then
        // the profile, then the notice and FAQ page is checked for updates. Every non-token
        // outcome ends by dismissing the progress dialog, reloading the records from the DB and
        // checking the birth date prompt.
        mDao.syncAccount(mLoginUserID, null, new MTGolfDao.SyncAccountTaskListener() {
            @Override
            public void onSuccess() {
                // アカウント同期　完了
                mDao.syncProfile(mLoginUserID, new MTGolfDao.SyncProfileTaskListener() {
                    @Override
                    public void onSuccess() {
                        // プロファイル同期　完了
                        final String country = getCountry();
                        // The country comes from the base activity's getCountry. When it is null,
                        // the page check is skipped and the reload happens directly.
                        if (country != null) {
                            // アップデート確認
                            String url = ContentsUrlUtil.getNoticeFaqCheckUri(country).toString();
                            // The last stored modification date for this user and country is
                            // passed to checkModifiedPage. A non-null date in the callback means
                            // the page changed, so the new date is stored and the notice flag is
                            // raised.
                            Date lastModifiedDate = PreferenceAccessor.getNewsPageLastModifyDate
                                    (getApplicationContext(), mLoginUserID, country);

                            mDao.checkModifiedPage(url, lastModifiedDate, new MTGolfDao.CheckModifiedPageTaskListener() {
                                @Override
                                public void onCheckFinish(Date lastModifiedDate) {
                                    // FAQ・お知らせ更新有無チェック完了
                                    if (lastModifiedDate != null) {
                                        // 更新あり
                                        // 最終確認日時更新
                                        PreferenceAccessor.setNewsPageLastModifyDate(getApplicationContext(), mLoginUserID, country,  lastModifiedDate);
                                        // お知らせ・FAQ更新情報フラグ更新
                                        PreferenceAccessor.setSettingsNoticeFlag(getApplicationContext(), mLoginUserID, country, true);
                                    }
                                    mProgressDialog.dismiss();

                                    // アカウント情報を取得し表示させる。
                                    handleGetAccountInfo();
                                    //生年月日を持っていない場合、生年月日入力ポップアップを表示する。
                                    showInputBirthDayDialog();

                                }
                            });
                        } else {
                            mProgressDialog.dismiss();
                            handleGetAccountInfo();
                            showInputBirthDayDialog();
                        }

                    }

                    @Override
                    public void notifyServerAccessExceeption(ServerAccessException e) {
                        mProgressDialog.dismiss();

                        // At the profile step only error type 1 is treated as an invalid token.
                        // That path shows the base class's token dialog and does not reload.
                        if (e.getErrorType() == 1) {

                            showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE,
                                    getServerAccessErrorMessageId(e.getErrorType()), getInvalidTokenErrorDialogOnClickListener());
                        } else {
                            showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE,
                                    getServerAccessErrorMessageId(e.getErrorType()), null);

                            // アカウント情報を取得し表示させる。
                            handleGetAccountInfo();
                            //生年月日を持っていない場合、生年月日入力ポップアップを表示する。
                            showInputBirthDayDialog();

                        }
                    }

                    @Override
                    public void notifyDBAccessException(DBAccessException e) {
                        mProgressDialog.dismiss();
                        handleDBAccessException(e, CommonParameter.DBHandle.UPDATE);

                        // アカウント情報を取得し表示させる。
                        handleGetAccountInfo();
                        //生年月日を持っていない場合、生年月日入力ポップアップを表示する。
                        showInputBirthDayDialog();

                    }

                    @Override
                    public void notifyDBAccessFatalException(DBAccessFatalException e) {
                        mProgressDialog.dismiss();
                        handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE);

                        // アカウント情報を取得し表示させる。
                        handleGetAccountInfo();
                        //生年月日を持っていない場合、生年月日入力ポップアップを表示する。
                        showInputBirthDayDialog();

                    }
                });

            }

            @Override
            public void notifyServerAccessExceeption(ServerAccessException e) {
                mProgressDialog.dismiss();

                // At the account step, error types 1, 204002 and 202001 are treated as invalid
                // token. Other server errors show the sync error dialog and then reload from the
                // local DB.
                if (e.getErrorType() == 1
                        || e.getErrorType() == 204002
                        || e.getErrorType() == 202001) {

                    showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE,
                            getServerAccessErrorMessageId(e.getErrorType()), getInvalidTokenErrorDialogOnClickListener());
                } else {
                    showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE,
                            getServerAccessErrorMessageId(e.getErrorType()), null);
                    // アカウント情報を取得し表示させる。
                    handleGetAccountInfo();
                    //生年月日を持っていない場合、生年月日入力ポップアップを表示する。
                    showInputBirthDayDialog();
                }
            }

            @Override
            public void notifyDBAccessException(DBAccessException e) {
                mProgressDialog.dismiss();
                // DB errors during the account sync are reported with the update error handler,
                // and the screen still reloads whatever the DB holds.
                handleDBAccessException(e, CommonParameter.DBHandle.UPDATE);
                // アカウント情報を取得し表示させる。
                handleGetAccountInfo();
                //生年月日を持っていない場合、生年月日入力ポップアップを表示する。
                showInputBirthDayDialog();
            }

            @Override
            public void notifyDBAccessFatalException(DBAccessFatalException e) {
                mProgressDialog.dismiss();
                handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE);
                // アカウント情報を取得し表示させる。
                handleGetAccountInfo();
                //生年月日を持っていない場合、生年月日入力ポップアップを表示する。
                showInputBirthDayDialog();
            }

        });

    }

    // 戻るキー押下時の同期処理（完了後に画面を終了する）
    private void syncOnKeyDownAccountProfileTask() {

        // Sync started by onBackPressed after the local DB write. It passes the change filter so
        // only the changed account fields are sent. Success ends by finishing the activity, and
        // every error path shows a dialog that closes the screen or hands off to the invalid token
        // handling.
        mDao.syncAccount(mLoginUserID, mUpdataFilterForAccountInfo, new MTGolfDao.SyncAccountTaskListener() {
            @Override
            public void onSuccess() {
                // アカウント同期　完了
                mDao.syncProfile(mLoginUserID, new MTGolfDao.SyncProfileTaskListener() {
                    @Override
                    public void onSuccess() {
                        // プロファイル同期　完了
                        // アップデート確認
                        String url = ContentsUrlUtil.getNoticeFaqCheckUri(mProfileInfo.getCountry()).toString();
                        Date lastModifiedDate = PreferenceAccessor.getNewsPageLastModifyDate(getApplicationContext(), mLoginUserID, mProfileInfo.getCountry());
                        mDao.checkModifiedPage(url, lastModifiedDate, new MTGolfDao.CheckModifiedPageTaskListener() {
                            @Override
                            public void onCheckFinish(Date lastModifiedDate) {
                                // FAQ・お知らせ更新有無チェック完了
                                if (lastModifiedDate != null) {
                                    // 更新あり
                                    // 最終確認日時更新
                                    PreferenceAccessor.setNewsPageLastModifyDate(getApplicationContext(), mLoginUserID, mProfileInfo.getCountry(), lastModifiedDate);
                                    // お知らせ・FAQ更新情報フラグ更新
                                    PreferenceAccessor.setSettingsNoticeFlag(getApplicationContext(), mLoginUserID, mProfileInfo.getCountry(), true);
                                }
                                mProgressDialog.dismiss();
                                // The screen closes only after the page check callback, so the
                                // progress dialog covers the whole chain.
                                finish();
                            }
                        });
                    }

                    @Override
                    public void notifyServerAccessExceeption(ServerAccessException e) {

                        mProgressDialog.dismiss();
                        // Error type 4 shows the timeout dialog built by
                        // showSyncLocalToServerFailedDialog. Type 1 goes to invalid token
                        // handling. Anything else shows a sync error dialog whose button finishes
                        // the screen.
                        if (e.getErrorType() == 4) {
                            showSyncLocalToServerFailedDialog();
                        } else if (e.getErrorType() == 1) {
                            showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE
                                    , getServerAccessErrorMessageId(e.getErrorType()), getInvalidTokenErrorDialogOnClickListener());
                        } else {
                            showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE
                                    , getServerAccessErrorMessageId(e.getErrorType()), mSyncErrDialogOnClickListener);
                        }

                    }

                    @Override
                    public void notifyDBAccessException(DBAccessException e) {
                        mProgressDialog.dismiss();
                        // DB failures during the profile sync show a storage error; the fatal
                        // variant uses the alternate message. errDialog finishes the screen on
                        // dismissal.
                        mStErrTitle = getResources().getString(CommonStrings.SETTINGS_ACCOUNTINFO_DATA_WRITING_FAILED_TITLE);
                        mStErrMessage = getResources().getString(CommonStrings.SETTINGS_ACCOUNT_SYNC_DB_ERR_STORAGE_FREE_SPACE);
                        errDialog();
                    }

                    @Override
                    public void notifyDBAccessFatalException(DBAccessFatalException e) {
                        mProgressDialog.dismiss();
                        mStErrTitle = getResources().getString(CommonStrings.SETTINGS_ACCOUNTINFO_DATA_WRITING_FAILED_TITLE);
                        mStErrMessage = getResources().getString(CommonStrings.SETTINGS_ACCOUNT_SYNC_DB_ERR_STORAGE_FREE_SPACE_OTHER);
                        errDialog();
                    }
                });

            }

            @Override
            public void notifyServerAccessExceeption(ServerAccessException e) {
                mProgressDialog.dismiss();

                // Same error routing as the profile step, except that 204002 and 202001 are also
                // treated as invalid token at the account step.
                if (e.getErrorType() == 4) {
                    showSyncLocalToServerFailedDialog();
                } else if (e.getErrorType() == 1
                        || e.getErrorType() == 204002
                        || e.getErrorType() == 202001) {

                    showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE,
                            getServerAccessErrorMessageId(e.getErrorType()), getInvalidTokenErrorDialogOnClickListener());
                } else {
                    showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE,
                            getServerAccessErrorMessageId(e.getErrorType()), mSyncErrDialogOnClickListener);
                }
            }

            @Override
            public void notifyDBAccessException(DBAccessException e) {
                mProgressDialog.dismiss();
                mStErrTitle = getResources().getString(CommonStrings.SETTINGS_ACCOUNTINFO_DATA_WRITING_FAILED_TITLE);
                mStErrMessage = getResources().getString(CommonStrings.SETTINGS_ACCOUNT_SYNC_DB_ERR_STORAGE_FREE_SPACE);
                errDialog();
            }

            @Override
            public void notifyDBAccessFatalException(DBAccessFatalException e) {
                mProgressDialog.dismiss();
                mStErrTitle = getResources().getString(CommonStrings.SETTINGS_ACCOUNTINFO_DATA_WRITING_FAILED_TITLE);
                mStErrMessage = getResources().getString(CommonStrings.SETTINGS_ACCOUNT_SYNC_DB_ERR_STORAGE_FREE_SPACE_OTHER);
                errDialog();
            }

        });

    }

    /**
     * Reads the title and message staged in mStErrTitle and mStErrMessage just before the call.
     * Any dismissal finishes the screen.
     */
    private void errDialog() {
        showSimpleDialog(mStErrTitle, mStErrMessage, null, mSyncErrDialogDismissListener);
    }

    /*****************************************
     * サーバーとの同期に失敗したことを示すダイアログを表示する。
     * ダイアログを閉じると画面を終了する。
     */
    private void showSyncLocalToServerFailedDialog() {
        // Always uses the sync error title and the timeout message. The dismiss listener finishes
        // the screen, so edits not yet synced are left behind.
        mStErrTitle = getString(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE);
        mStErrMessage = getString(CommonStrings.SETTINGS_ACCOUNT_SYNC_SERVER_ACCESS_ERR_TIMEOUT);
        showSimpleDialog(mStErrTitle, mStErrMessage, null,
                mSyncErrDialogDismissListener);
    }

    // アカウント情報・プロファイル情報をDBから取得し表示する
    private boolean handleGetAccountInfo(){
        // Returns false only when the DAO is missing or the fatal DB error is caught. A null login
        // id returns true without loading anything. Only onCreate uses the result, to decide
        // whether to run manageOnResume.
        boolean ret = true;
        if (mDao == null) {
            return false;
        }

        // アカウント情報を取得し表示させる。
        if (mLoginUserID != null) {
            try {
                // The editable records and the baselines come from separate DAO calls, so later
                // widget edits are compared against what was read at this moment. Each reload also
                // resets any unsaved edits.
                mAccountInfo = mDao.getAccountInfo(mLoginUserID);
                mProfileInfo = mDao.getProfileInfo(mLoginUserID);
                mOldAccountInfo = mDao.getAccountInfo(mLoginUserID);
                mOldProfileInfo = mDao.getProfileInfo(mLoginUserID);
                // Refreshes the widgets from the freshly loaded editable records. The height text
                // is not refreshed here.
                getDBtoAccountInfoActivity();
                LogUtil.e(null,"call onresume2");

            } catch (DBAccessFatalException e1) {
                handleDBAccessFatalException(e1, CommonParameter.DBHandle.GET);
                ret = false;

                LogUtil.e("M-Tracer", e1.getMessage(), e1);
            }
        }

        return ret;
    }
}
