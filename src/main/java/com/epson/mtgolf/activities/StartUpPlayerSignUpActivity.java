/*
 * Runs the player sign-up screen: it collects name, handedness, height, average score, country,
 * display unit, sex and birth date, then registers them through MTGolfDao. onCreate sets defaults
 * and, when the DAO could be built, fetches the server account for the user ID and token passed in
 * the intent to prefill birth date and sex. The sign-up button validates input and calls
 * registerService; its completion dialog calls registerServiceAfterProcess, whose success runs the
 * news-page modification check, which stores the login user ID and opens the analysis screen. The
 * shared mClickEventFlag blocks a second tap or dialog while one is open and is cleared by each
 * callback, error path and onResume.
 */
package com.epson.mtgolf.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.epson.mtgolflib.commons.util.ContentsUrlUtil;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.LocaleUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.commons.util.ValidatoinUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.ServiceInfo;
import com.epson.mtgolflib.dto.UpdataFilterForAccountInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import com.epson.mtgolflib.widget.AveScorePickerDialog;
import com.epson.mtgolflib.widget.HeightPickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * <p>
 * プレイヤー登録Activityクラス
 * </p>
 */
public class StartUpPlayerSignUpActivity extends MTGolfBaseActivity {

    /**
     * ESID登録画面経由の時、ESIDログイン画面へ遷移させるための文字列
     * */
    public static final String ESID_LOGIN_FLAG = "com.epson.mtgolf.extras.ESID_SIGNUP_FLAG";

    /**
     * ユーザID取得用
     * */
    public static final String STARTUP_PLAYER_SIGNUP_USER_ID = "com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_USER_ID";

    /**
     * ESL取得用
     * */
    public static final String STARTUP_PLAYER_SIGNUP_ACCESS_TOKEN = "com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_ACCESS_TOKEN";

    /**
     * Start date for the birth date picker when no birth date is held yet; it is in the same
     * yyyy-MM-dd form that the picker listener parses.
     */
    private static final String DEFAULT_BIRTH_DAY = "1970-01-01";
    // 平均スコアのデフォルト値
    private int mAverageScore;
    // 身長のデフォルト値
    private int mHeight;
    /**
     * Caption next to the height value; setTextForDispUnit switches it between the cm and
     * feet-inch captions.
     */
    private TextView mHeightLabel;
    /**
     * Stays null when the DAO constructor throws in onCreate, and onCreate then returns before any
     * server fetch.
     */
    private MTGolfDao mDao;
    // プログレスダイアログ
    private Dialog mProgressDialog;
    // 入力情報
    private ProfileInfo mProfileInfo;
    // 多重起動防止フラグ
    private boolean mClickEventFlag;
    // レイアウト用のハンドラ
    private TextView mTvHeight;
    /**
     * Row that opens the average score picker when tapped.
     */
    private LinearLayout mLayoutAverageScore;
    /**
     * Divider shown and hidden together with the birth date row by setVisibilityBirthYear.
     */
    View mBirthDaydivider;
    private LinearLayout mLayoutHeight;
    // ラジオグループ
    private RadioGroup mRgHander;
    /**
     * Sex selection; the man button is checked by default, and the server account can switch it to
     * woman when its sex value is 2.
     */
    private RadioGroup mRgSex;
    // ユーザID
    private String mStUserId;
    /**
     * Shows the display name of the country held in mProfileInfo; refreshed on creation and after
     * the country screen returns.
     */
    private TextView mTvCountry;
    private LinearLayout mLayoutCountry;
    private TextView mTvDispUnit;
    private LinearLayout mLayoutDispUnit;

    /**
     * Server account loaded in onCreate; after registration its birth date and sex are overwritten
     * from the screen and sent to registerServiceAfterProcess.
     */
    private AccountInfo mAccountInfo;
    /**
     * Display form of the birth date; the stored form is yyyy-MM-dd, so a stored "1985-04-23" is
     * shown as "1985/04/23".
     */
    private static final String DATE_FORMAT_FOR_SHOW = "yyyy/MM/dd";
    /**
     * Birth date row; tapping it opens the date picker, and it is made invisible for countries in
     * the list from LocaleUtil.getCountryNotVisibleDateOfBirth.
     */
    private LinearLayout mLayoutBirthDay;
    // ESLトークン用
    private AccessTokenInfo mAccessTokenInfo;
    /**
     * Birth date as a yyyy-MM-dd string, or null when none is entered or the server value could
     * not be parsed; null blocks sign-up unless the country is in the hidden-birth-date list.
     */
    private String mBirthDay;
    // 生年月日選択のDatePickerDialogで選択した情報
    private Calendar mInputCalendar;
    // 生年月日選択でキャンセルを選択したかを格納するフラグ
    private boolean mIsDatePickerCancel = false;

    // 活動リクエストID
    private static final int REQUEST_CODE_COUNTRY = 1001;
    /**
     * Request code for the display unit selection screen, matched in onActivityResult next to
     * REQUEST_CODE_COUNTRY.
     */
    private static final int REQUEST_CODE_DISP_UNIT = 1002;

    /**
     * Builds the screen in a fixed order: views and defaults first, then the DAO, then visibility
     * and unit text that depend on the default country, and last the server account fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_player_signup);
        LogUtil.v("M-Tracer", "Play_onCreate_start");
        // コンポーネント取得
        Button btnSignUp = (Button) findViewById(R.id.startup_player_signup_btn_signup);
        // 登録ボタン
        btnSignUp.setOnClickListener(mOnBtnSignUpClickListener);
        // 名前入力
        EditText editTxt = (EditText) findViewById(R.id.startup_player_signup_edit_name);
        // 絵文字入力可能にする
        Bundle bundle = editTxt.getInputExtras(true);
        // Input extras can be null, so the emoji option is only set when a bundle is returned.
        if (null != bundle) {
            bundle.putBoolean("allowEmoji", true);
        }
        // 平均スコア情報
        mAverageScore = 150;
        // 身長情報
        mHeight = 170;
        // プレイヤーDTO作成
        mProfileInfo = new ProfileInfo();
        // 平均スコア
        TextView tvAverageScore = (TextView) findViewById(R.id.startup_player_signup_txt_avescore);
        // The score text is the number, a space and the "over" word, for example "150 " followed
        // by that string for the default of 150.
        String andOver = getString(R.string.general_over);
        tvAverageScore.setText(Integer.toString(mAverageScore) + " " + andOver);

        // Height value text; it must be found before setTextForDispUnit runs further down.
        mTvHeight = (TextView) findViewById(R.id.startup_player_signup_txt_height);
        // 身長
        mLayoutHeight = (LinearLayout) findViewById(R.id.startup_player_signup_layout_height);
        // 平均スコア
        mLayoutAverageScore = (LinearLayout) findViewById(R.id.startup_player_signup_layout_average_score);

        // Both picker rows share mClickEventFlag through their listeners, so only one picker opens
        // at a time.
        mLayoutAverageScore.setOnClickListener(mOnBtnAverageScoreClickListener);
        mLayoutHeight.setOnClickListener(mOnBtnHeightClickListener);
        // A DAO failure is passed to the base-class handler with mErrorDialogBtnClicklistener,
        // whose click calls logout(); mDao then stays null.
        try {
            mDao = new MTGolfDao(this);
        } catch (DBAccessException e) {
            handleDBAccessException(e, CommonParameter.DBHandle.GET, mErrorDialogBtnClicklistener);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, mErrorDialogBtnClicklistener);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }
        // 身長ラベル
        mHeightLabel = (TextView) findViewById(R.id.startup_player_signup_label_height);
        // プログレスダイアログを生成
        mProgressDialog = DialogUtil.createProgressDialog(this);
        // 右利き
        mRgHander = (RadioGroup) findViewById(R.id.startup_player_signup_rg_hander);
        // Right-handed is the default; the sign-up listener maps this button to swing type 1 and
        // anything else to 2.
        mRgHander.check(R.id.startup_player_signup_rb_right);
        // 住んでいる国
        mTvCountry = (TextView) findViewById(R.id.startup_player_signup_txt_country);
        // 住んいでる国
        mLayoutCountry = (LinearLayout) findViewById(R.id.startup_player_signup_layout_country);
        // The country row launches a selection screen for a result with REQUEST_CODE_COUNTRY.
        mLayoutCountry.setOnClickListener(mCountryClickListener);
        // 住んでいる国 デフォルト設定
        mProfileInfo.setCountry(LocaleUtil.getDefualtCountry());
        // The default country must be set before the display unit default and
        // setVisibilityBirthYear below, because both read it from mProfileInfo.
        mTvCountry.setText(LocaleUtil.getDisplayCountry(this, mProfileInfo.getCountry()));

        // 単位
        mTvDispUnit = (TextView) findViewById(R.id.startup_player_signup_txt_display_unit);
        // Display unit row; its default is derived from the country chosen just above.
        mLayoutDispUnit = (LinearLayout) findViewById(R.id.startup_player_signup_layout_display_unit);
        mLayoutDispUnit.setOnClickListener(mDispUnitClickListener);
        // 単位 デフォルト設定
        mProfileInfo.setDispUnit(UnitConverterUtil.getDefualtDispUnit(mProfileInfo.getCountry()));
        // The stored unit is an int code; convertDispUnitToLavel turns it into the text shown in
        // the row.
        mTvDispUnit.setText(UnitConverterUtil.convertDispUnitToLavel(this, mProfileInfo.getDispUnit()));
        // レイアウトのハンドラを取得
        mRgSex = (RadioGroup) findViewById(R.id.startup_esid_signup_rg_sex);
        // デフォルトで男性が選択済み
        mRgSex.check(R.id.startup_esid_signup_rb_man);

        // 生年月日 初期化
        mBirthDay = null;
        // Birth date row and divider are looked up before setVisibilityBirthYear, which changes
        // their visibility.
        mLayoutBirthDay = (LinearLayout) findViewById(R.id.startup_esid_signup_layout_birth_day);
        mBirthDaydivider = (View) findViewById(R.id.startup_esid_signup_layout_birth_day_divider);
        mLayoutBirthDay.setOnClickListener(mOnBtnBirthYearClickListener);
        setVisibilityBirthYear();
        // Renders the default height of 170 in the default unit, setting both the caption and the
        // value text.
        setTextForDispUnit(mProfileInfo.getDispUnit());
        // Without a DAO no account can be fetched, so the screen stays with its defaults and the
        // progress dialog is never shown.
        if (null == mDao) {
            return;
        }
        // ぐるぐるプログレス表示
        mProgressDialog.show();
        // ユーザIDを取得する
        Intent intent = getIntent();
        // User ID and access token from the launching intent are kept for every later DAO call on
        // this screen.
        mStUserId = intent.getExtras().getString(STARTUP_PLAYER_SIGNUP_USER_ID);
        mAccessTokenInfo = (AccessTokenInfo) getIntent().getSerializableExtra(STARTUP_PLAYER_SIGNUP_ACCESS_TOKEN);
        // アカウント情報取得
        mDao.getServerAccount(mStUserId, mAccessTokenInfo, new MTGolfDao.GetServerAccountTaskListener() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                // The progress dialog shown before the fetch is dismissed first in every callback
                // of this listener.
                mProgressDialog.dismiss();
                mAccountInfo = accountInfo;
                // A null account leaves the default man selection and an empty birth date.
                if (null != accountInfo) {
                    // 生年月日取得
                    if (null != accountInfo.getDateOfBirth()) {
                        // The server date is kept only if it parses as yyyy-MM-dd; it is then
                        // shown in the yyyy/MM/dd form.
                        mBirthDay = accountInfo.getDateOfBirth();
                        // 日付表示設定
                        DateFormat dateFormatYyyMmDd = new SimpleDateFormat("yyyy-MM-dd");
                        Date dateOfBirthDay;
                        try {
                            dateOfBirthDay = dateFormatYyyMmDd.parse(mBirthDay);
                            // 日付表示設定
                            String dateShowStr = new SimpleDateFormat(DATE_FORMAT_FOR_SHOW)
                                    .format(dateOfBirthDay.getTime());
                            TextView textView = (TextView) findViewById(R.id.startup_esid_signup_txt_birth_day);
                            // Shows the server birth date, so a user with a stored date can sign
                            // up without opening the picker.
                            textView.setText(dateShowStr);
                        } catch (ParseException e) {
                            // サーバから取得した生年月日形式が異常な場合、生年月日を無かったことにする
                            mBirthDay = null;
                        }
                    }
                    // 性別設定
                    if (accountInfo.getSex() != 2) {
                        // 男性
                        mRgSex.check(R.id.startup_esid_signup_rb_man);
                    } else {
                        // 女性
                        mRgSex.check(R.id.startup_esid_signup_rb_woman);
                    }
                }
            }

            @Override
            public void notifyServerAccessExceeption(ServerAccessException e) {
                mProgressDialog.dismiss();
                // Error type 1 gets the listener from getInvalidTokenErrorDialogOnClickListener;
                // every other type gets the listener that logs out.
                if (e.getErrorType() == 1) {
                    showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE, getServerAccessErrorMessageId(e
                            .getErrorType()), getInvalidTokenErrorDialogOnClickListener());
                } else {
                    showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE, getServerAccessErrorMessageId(e
                            .getErrorType()), mErrorDialogBtnClicklistener);
                }
            }

            @Override
            public void notifyDBAccessException(DBAccessException e) {
                mProgressDialog.dismiss();
                // DB failures during the account fetch are reported with the UPDATE handle and the
                // logout listener.
                handleDBAccessException(e, CommonParameter.DBHandle.UPDATE, mErrorDialogBtnClicklistener);
            }

            @Override
            public void notifyDBAccessFatalException(DBAccessFatalException e) {
                mProgressDialog.dismiss();
                handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE, mErrorDialogBtnClicklistener);
            }
        });
    }

    /**
     * 選択された日付を保持するためのリスナー.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // Runs only when the positive button is pressed, since that button is wired to the
            // dialog itself in createDatePickerDialog.
            LogUtil.v("M-Tracer", "call ondateset");
            // DatePickerDialogからの戻り値を保持する.
            mInputCalendar = Calendar.getInstance();
            // monthOfYear is zero-based like Calendar's month, so it is passed straight through;
            // April arrives as 3 and formats as "04".
            mInputCalendar.set(year, monthOfYear, dayOfMonth);
        }
    };

    /**
     * DatePickerDialogスピナーで日付選択後に呼ばれるリスナー.
     */
    private DialogInterface.OnDismissListener mDatePickerDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The cancel button's handler runs before dismissal, so mIsDatePickerCancel is already
            // true here; the flag is reset so the next picker starts clean.
            if (mIsDatePickerCancel || mInputCalendar == null) {
                // 生年月日選択時にキャンセルを選択したのなら、何もせず終了する。
                mIsDatePickerCancel = false;
                mClickEventFlag = false;
            } else {
                // A chosen date is written twice: yyyy/MM/dd for the label and yyyy-MM-dd into
                // mBirthDay for the server.
                TextView textView = (TextView) findViewById(R.id.startup_esid_signup_txt_birth_day);
                // 日付表示設定
                String dateShowStr = new SimpleDateFormat(DATE_FORMAT_FOR_SHOW).format(mInputCalendar.getTime());
                // 日付表示設定
                String dateSettingStr = new SimpleDateFormat("yyyy-MM-dd").format(mInputCalendar
                        .getTime());
                textView.setText(dateShowStr);
                mBirthDay = dateSettingStr;
                // Clears the guard that the birth date row set before opening the picker.
                mClickEventFlag = false;
            }
        }

    };

    // ボタン押下のリスナー.
    private View.OnClickListener mOnBtnSignUpClickListener = new View.OnClickListener() {
        // Validates the form, fills mProfileInfo and starts registration; every early exit clears
        // mClickEventFlag so the button works again.
        @Override
        public void onClick(View v) {
            // A second tap while registration is still running is ignored, because the flag stays
            // set until a DAO callback clears it.
            if (!mClickEventFlag) {
                mClickEventFlag = true;
                // Coppachkフラグ
                boolean isCoppa = false;
                // ユーザの国がCOPPAの場合は、生年月日のチェックは行わない
                if (mBirthDay == null) {
                    // 生年月日が表示されないCOPPA国コード一覧取得
                    List<String> notVisibleDateOfBirthList = new ArrayList<String>();
                    // The birth date is required only when the selected country is not in this
                    // list; a matching country code sets isCoppa and ends the scan.
                    notVisibleDateOfBirthList = LocaleUtil.getCountryNotVisibleDateOfBirth();
                    for (int i = 0; i < notVisibleDateOfBirthList.size(); i++) {
                        // COPPA判定
                        if (notVisibleDateOfBirthList.get(i).equals(mProfileInfo.getCountry())) {
                            isCoppa = true;
                            break;
                        }
                    }
                    // No birth date and a country outside the list: show the prompt and stop
                    // before any name check or server call.
                    if (!isCoppa) {
                        // COPPA違反を判定する為、生年月日が未入力、ダイアログ出して抜ける
                        showSimpleDialog(R.string.preference_message_input_date_of_birth, null);
                        mClickEventFlag = false;
                        return;
                    }
                }
                // 名前を取得
                EditText editName = (EditText) findViewById(R.id.startup_player_signup_edit_name);
                // 選択された利き腕を取得
                String stCheckHander = String.valueOf(mRgHander.getCheckedRadioButtonId());
                // サービス情報DTOを生成
                ServiceInfo serviceInfo = new ServiceInfo();
                // 名前存在チェック
                if (!ValidatoinUtil.playerNameLength(editName.getText().toString())) {
                    // メッセージ
                    showSimpleDialog(R.string.dialog_msg_player_characters_outog_range, null);
                    // The guard is cleared after the name length message so the user can fix the
                    // name and tap again.
                    mClickEventFlag = false;
                    return;
                } else {
                    // プレイヤー情報DTOを生成
                    mProfileInfo.setName(editName.getText().toString());
                    // 利き腕判定
                    if (stCheckHander.equals(String.valueOf(R.id.startup_player_signup_rb_right))) {
                        // 右利き
                        mProfileInfo.setGolfSwingType(1);
                    } else {
                        // 左利き
                        mProfileInfo.setGolfSwingType(2);
                    }
                    // 身長を生成
                    mProfileInfo.setHeight(mHeight);
                    // 平均スコアを生成
                    mProfileInfo.setGolfAverageScore(mAverageScore);
                    // プレイヤー区分本人固定
                    mProfileInfo.setGolfPlayerType(1);
                    // プロファイル情報をセット
                    serviceInfo.setProfile(mProfileInfo);
                    // 処理呼出し
                    mProgressDialog.show();
                    // Registration runs asynchronously; the progress dialog shown just before is
                    // dismissed in mRegisterServiceTaskListener.
                    mDao.registerService(mStUserId,
                            serviceInfo,
                            mAccessTokenInfo,
                            mRegisterServiceTaskListener);
                }
            }
        }
    };

    /**
     * Handles the first registration step; on success it runs the account follow-up step only
     * after the user confirms the completion dialog.
     */
    private MTGolfDao.RegisterServiceTaskListener mRegisterServiceTaskListener = new
            MTGolfDao.RegisterServiceTaskListener() {
                // mClickEventFlag is not cleared here, so the form stays locked through the
                // follow-up step until it finishes or fails.
                @Override
                public void onSuccess() {
                    // ぐるぐるプログレス非表示
                    mProgressDialog.dismiss();
                    // 登録完了ダイアログ表示
                    showSimpleDialog(R.string.login_message_registration_completed,
                            R.string.login_message_you_can_use_this_app, new DialogInterface.OnClickListener() {
                                // Builds an update filter so the follow-up call sends only the
                                // fields that need sending.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // サーバ更新フィルタ
                                    UpdataFilterForAccountInfo updataFilterForAccountInfo = new UpdataFilterForAccountInfo();
                                    // 生年月日更新フィルタ
                                    boolean isCoppa = false;
                                    // COPPAの対象となる国の場合、生年月日のチェックは行わない
                                    // 生年月日が表示されないCOPPA国コード一覧取得
                                    List<String> notVisibleDateOfBirthList = new ArrayList<String>();
                                    // The birth date update is turned off for countries in the
                                    // hidden-birth-date list, using the same scan as the sign-up
                                    // check.
                                    notVisibleDateOfBirthList = LocaleUtil.getCountryNotVisibleDateOfBirth();
                                    for (int i = 0; i < notVisibleDateOfBirthList.size(); i++) {
                                        // COPPA判定
                                        if (notVisibleDateOfBirthList.get(i).equals(
                                                mProfileInfo.getCountry())) {
                                            isCoppa = true;
                                            break;
                                        }
                                    }
                                    // COPPA判定結果を更新対象フィルタにセット
                                    updataFilterForAccountInfo.setIsDateOfBirthUpdata(!isCoppa);

                                    // Maps the sex buttons to the codes used by the account: woman
                                    // is 2, anything else is 1.
                                    int iCheckSexId = mRgSex.getCheckedRadioButtonId();
                                    int prevSex = mAccountInfo.getSex();
                                    int selectedSex;

                                    if (iCheckSexId == R.id.startup_esid_signup_rb_woman) {
                                        // 女性
                                        selectedSex = 2;
                                    }

                                    else {
                                        // 男性
                                        selectedSex = 1;
                                    }
                                    // 前回取得した情報と同じ、且つサーバー側に性別情報が登録されていた場合、更新しない
                                    if (mAccountInfo.getIsSexSend() && prevSex == selectedSex) {
                                        updataFilterForAccountInfo.setIsSexUpdata(false);
                                    }
                                    else {
                                        updataFilterForAccountInfo.setIsSexUpdata(true);
                                    }

                                    // Birth date and sex are written into the fetched account
                                    // object, which is then passed to the follow-up call.
                                    mAccountInfo.setDateOfBirth(mBirthDay);
                                    mAccountInfo.setSex(selectedSex);
                                    // This progress dialog is dismissed either by an error
                                    // callback below or by onSuccessCheckModifiedPage.
                                    mProgressDialog.show();
                                    mDao.registerServiceAfterProcess(
                                            mStUserId,
                                            mAccessTokenInfo,
                                            mAccountInfo,
                                            updataFilterForAccountInfo,
                                            mRegisterServiceAfterProcessTaskListener);
                                }
                            });
                }

                // Every registration error unlocks the form before showing the message.
                @Override
                public void notifyServerAccessExceeption(ServerAccessException e) {
                    // 非表示プログレス
                    mProgressDialog.dismiss();
                    mClickEventFlag = false;
                    LogUtil.e("M-Tracer", "notifyServerAccessException");
                    // Error type 1 uses the invalid-token listener, 101001 the logout listener,
                    // and any other type a dialog with no listener so the user stays on the form.
                    if (e.getErrorType() == 1) {
                        showSimpleDialog(R.string.startup_player_signup_err_title, getServerAccessErrorMessageId(e
                                .getErrorType()), getInvalidTokenErrorDialogOnClickListener());
                    } else
                        if (e.getErrorType() == 101001) {
                            showSimpleDialog(R.string.startup_player_signup_err_title, getServerAccessErrorMessageId(e
                                    .getErrorType()), mErrorDialogBtnClicklistener);
                        } else {
                            showSimpleDialog(R.string.startup_player_signup_err_title,
                                    getServerAccessErrorMessageId(e.getErrorType()), null);
                        }
                }
            };

    /**
     * Handles the follow-up account update; on success it continues to the news-page check, which
     * owns the remaining progress and flag handling.
     */
    private MTGolfDao.RegisterServiceAfterProcessTaskListener mRegisterServiceAfterProcessTaskListener
    = new MTGolfDao.RegisterServiceAfterProcessTaskListener() {
        @Override
        public void onSuccess() {
            // 最終更新日時をサーバーに尋ねる
            checkNewsPageLastModifyDate();
        }

        // Every error type here shows the account sync title; type 1 uses the invalid-token
        // listener and all others the logout listener.
        @Override
        public void notifyServerAccessExceeption(ServerAccessException e) {
            // プログレスダイアログを消す
            mProgressDialog.dismiss();
            mClickEventFlag = false;
            // エラー通知用ダイアログ表示
            if (e.getErrorType() == 1) {
                showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE, getServerAccessErrorMessageId(e
                        .getErrorType()), getInvalidTokenErrorDialogOnClickListener());
            } else if (e.getErrorType() == 101001) {
                showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE, getServerAccessErrorMessageId(e
                        .getErrorType()), mErrorDialogBtnClicklistener);
            } else {
                showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE, getServerAccessErrorMessageId(e
                        .getErrorType()), mErrorDialogBtnClicklistener);
            }
        }

        @Override
        public void notifyDBAccessFatalException(DBAccessFatalException e) {
            // プログレスダイアログを消す
            mProgressDialog.dismiss();
            mClickEventFlag = false;
            // エラー通知用ダイアログ表示
            LogUtil.e("M-Tracer", "notifyDBAccessException");
            // Fatal DB errors pass a message resource that asks the user to log in again, with the
            // logout listener.
            handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE, R.string.error_message_storage_access_error_and_ask_login,
                    mErrorDialogBtnClicklistener);

        }

        @Override
        public void notifyDBAccessException(DBAccessException e) {
            // プログレスダイアログを消す
            mProgressDialog.dismiss();
            mClickEventFlag = false;
            // エラー通知用ダイアログ表示
            LogUtil.e("M-Tracer", "notifyDBAccessfatalException");
            // Non-fatal DB errors pass the no-free-storage message resource, with the logout
            // listener.
            handleDBAccessException(e, CommonParameter.DBHandle.UPDATE, R.string.error_message_no_free_storage_and_ask_login,
                    mErrorDialogBtnClicklistener);
        }
    };

    // AccountSync失敗時のダイアログ上のログアウトボタン処理
    private DialogInterface.OnClickListener mErrorDialogBtnClicklistener = new DialogInterface.OnClickListener() {
        // Used as the button listener of error dialogs; the guard lets logout() run once even if
        // the button is pressed repeatedly.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!mClickEventFlag) {
                mClickEventFlag = true;
                logout();
            }
        }
    };

    /**
     * ピッカーダイアログのイベントリスナー
     */
    private AveScorePickerDialog.AveScorePickerDialogListener mDialogAverageScoreListener = new AveScorePickerDialog.AveScorePickerDialogListener() {
        // Stores the chosen score and shows the text supplied by the dialog, rather than
        // rebuilding it as onCreate does.
        @Override
        public void onInput(int AveScore, String strAveScore) {
            // 平均スコアセット
            mAverageScore = AveScore;
            // 平均スコア
            TextView textViewAverage = (TextView) findViewById(R.id.startup_player_signup_txt_avescore);
            textViewAverage.setText(strAveScore);
            // Both the input and cancel paths clear the guard set when the picker was opened.
            mClickEventFlag = false;
        }

        @Override
        public void onCancel() {
            mClickEventFlag = false;
        }
    };

    /**
     * ボタン押下のリスナー
     */
    private View.OnClickListener mOnBtnAverageScoreClickListener = new View.OnClickListener() {
        // Opens the score picker starting at the current score, 150 until the user changes it.
        @Override
        public void onClick(View v) {
            if (!mClickEventFlag) {
                mClickEventFlag = true;
                AveScorePickerDialog dialog = new AveScorePickerDialog(StartUpPlayerSignUpActivity.this);
                dialog.setListener(mDialogAverageScoreListener);
                dialog.setDefaultAveScore(mAverageScore);
                dialog.show();
            }
        }
    };

    /**
     * 身長ピッカー表示のイベントリスナー
     */
    private HeightPickerDialog.HeightPickerDialogListener mDialogHeightListener = new HeightPickerDialog.HeightPickerDialogListener() {
        // The new height is redrawn through setTextForDispUnit, so it appears in the current
        // display unit.
        @Override
        public void onInput(int height) {
            // 身長セット
            mHeight = height;
            setTextForDispUnit(mProfileInfo.getDispUnit());
            mClickEventFlag = false;
        }

        @Override
        public void onCancel() {
            mClickEventFlag = false;
        }
    };

    /**
     * ボタン押下のリスナー
     */
    private View.OnClickListener mOnBtnHeightClickListener = new View.OnClickListener() {
        // The picker gets the display unit before the default height, so it can show the value in
        // that unit.
        @Override
        public void onClick(View v) {
            if (!mClickEventFlag) {
                mClickEventFlag = true;
                HeightPickerDialog dialog = new HeightPickerDialog(StartUpPlayerSignUpActivity.this);
                dialog.setDispUnit(mProfileInfo.getDispUnit());
                dialog.setListener(mDialogHeightListener);
                dialog.setDefaultHeight(mHeight);
                dialog.show();
            }
        }
    };

    /**
     * 住んでいる国 押下時の処理
     */
    private View.OnClickListener mCountryClickListener = new View.OnClickListener() {
        // Opens the country selection screen by action, passing the current country as the
        // preselected value.
        @Override
        public void onClick(View v) {
            if (!mClickEventFlag) {
                mClickEventFlag = true;

                Intent intent = new Intent();
                intent.setAction("com.epson.mtgolf.intent.action.SELECT_COUNTRY");
                intent.putExtra("com.epson.mtgolf.extras.SELECT_COUNTRY_SELECT", mProfileInfo.getCountry());
                // mClickEventFlag is not cleared in this class's result handling; onResume clears
                // it when this screen comes back.
                startActivityForResult(intent, REQUEST_CODE_COUNTRY);
            }
        }
    };

    /**
     * 単位 押下時の処理
     */
    private View.OnClickListener mDispUnitClickListener = new View.OnClickListener() {
        // Opens the display unit screen by action, passing the current unit code as the
        // preselected value.
        @Override
        public void onClick(View v) {
            if (!mClickEventFlag) {
                mClickEventFlag = true;
                Intent intent = new Intent();
                intent.setAction("com.epson.mtgolf.intent.action.SELECT_DISPLAY_UNIT");
                intent.putExtra("com.epson.mtgolf.extras.SELECT_DISPLAY_UNIT", mProfileInfo.getDispUnit());
                startActivityForResult(intent, REQUEST_CODE_DISP_UNIT);
            }
        }
    };

    /**
     * Results are applied only on RESULT_OK; a cancelled selection keeps the current country and
     * unit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COUNTRY:
                    // A new country can hide or show the birth date row, so visibility is
                    // recomputed right after the label update.
                    mProfileInfo.setCountry(data.getStringExtra("com.epson.mtgolf.extras.SET_COUNTRY_SELECT"));
                    mTvCountry.setText(LocaleUtil.getDisplayCountry(this, mProfileInfo.getCountry()));
                    setVisibilityBirthYear();
                    break;
                case REQUEST_CODE_DISP_UNIT:
                    // A missing unit extra falls back to 0; the unit label and the height text are
                    // both redrawn in the new unit.
                    mProfileInfo.setDispUnit(data.getIntExtra("com.epson.mtgolf.extras.SET_DISPLAY_UNIT", 0));
                    mTvDispUnit.setText(UnitConverterUtil.convertDispUnitToLavel(this, mProfileInfo.getDispUnit()));
                    setTextForDispUnit(mProfileInfo.getDispUnit());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * mHeight is kept as the value shown directly in the cm case (default 170) and is only
     * converted for the feet-inch text.
     */
    private void setTextForDispUnit(int dispUnit) {
        String tvTallStr;
        String tvHeight;
        // 単位 短身長
        if (UnitConverterUtil.convertDispUnitLength(dispUnit) == 1) {
            // cm表示
            tvTallStr = getString(CommonStrings.STARTUP_PLAYER_SIGNUP_HEIGHT_LBL_UNIT_CM);
            tvHeight = String.valueOf(mHeight);
        } else {
            // feet inch表示
            tvTallStr = getString(CommonStrings.STARTUP_PLAYER_SIGNUP_HEIGHT_LBL_UNIT_FEET_INCH);
            // Feet-inch text is built as feet, feet mark, inch, inch mark from the converter's
            // result.
            tvHeight = UnitConverterUtil.unitConverterFeetInch(mHeight).getFeet()
                    + getString(R.string.general_feet_mark)
                    + UnitConverterUtil.unitConverterFeetInch(mHeight).getInch()
                    + getString(R.string.general_inch_mark);
        }
        mHeightLabel.setText(tvTallStr);
        mTvHeight.setText(tvHeight);
    }

    /**
     * 生年月日選択ボタン(TextView)押下時のリスナー
     */
    private View.OnClickListener mOnBtnBirthYearClickListener = new View.OnClickListener() {
        // Seeds the picker with the current birth date, or with DEFAULT_BIRTH_DAY when none is
        // set.
        @Override
        public void onClick(View v) {
            if (!mClickEventFlag) {
                mClickEventFlag = true;
                Calendar calendar = Calendar.getInstance();
                // 日付を指定する。
                try {
                    Date dateOfBirthDay;
                    if (null != mBirthDay) {
                        dateOfBirthDay = new SimpleDateFormat ("yyyy-MM-dd")
                                .parse(mBirthDay);
                    } else {
                        dateOfBirthDay = new SimpleDateFormat ("yyyy-MM-dd")
                                .parse(DEFAULT_BIRTH_DAY);
                    }
                    calendar.setTime(dateOfBirthDay);
                } catch (ParseException e) {
                }
                // If parsing fails the calendar keeps the current date as its starting value.
                createDatePickerDialog(calendar).show();
            }
        }
    };

    /**
     * DatePickerDialogを生成する。
     *
     * @param calendar 初期表示する日付のカレンダー.
     * @return DatePickerDialogを返す。
     */
    private DatePickerDialog createDatePickerDialog(Calendar calendar) {
        // The picker starts at the given calendar's year, month and day; the chosen value reaches
        // mDateSetListener.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Hides the calendar view so only the spinner is shown.
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        // Using the dialog itself as the positive listener lets DatePickerDialog deliver the date
        // to mDateSetListener.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.library_search_input),
                datePickerDialog);
        // The negative button only sets mIsDatePickerCancel; the dismiss listener reads and resets
        // it afterwards.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.general_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsDatePickerCancel = true;
                    }
                });
        // Blocks focus from reaching the picker's child views, so the spinner fields are not
        // edited by keyboard.
        datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // All processing of the chosen date, and clearing of mClickEventFlag, happens in this
        // dismiss listener.
        datePickerDialog.setOnDismissListener(mDatePickerDismissListener);

        // カレンダーへ設定するMax Min日付を設定する
        Calendar today = Calendar.getInstance();
        // maxDateにはtodayを設定
        GregorianCalendar maxDate = new GregorianCalendar();
        // The upper limit is today, so a future birth date cannot be selected.
        maxDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // minDateには 1900年1月1日 を設定
        final int MINDATE_YAR = 1900;
        // Calendar months are zero-based, so 0 is January and the lower limit is 1 January 1900.
        final int MINDATE_JAN = 0;
        final int MINDATE_DAY = 1;
        GregorianCalendar minDate = new GregorianCalendar();
        minDate.set(MINDATE_YAR, MINDATE_JAN, MINDATE_DAY);

        // UIに反映
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Limits are applied only when the dialog returns a picker view.
        if (datePicker != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
            datePicker.setMinDate(minDate.getTimeInMillis());
        }
        return datePickerDialog;
    }

    /**
     * COPPA対象国の場合、生年月日欄を非表示にする
     */
    private void setVisibilityBirthYear() {
        // Resets both views to visible first, so switching to a country outside the list shows the
        // row again.
        mBirthDaydivider.setVisibility(View.VISIBLE);
        mLayoutBirthDay.setVisibility(View.VISIBLE);
        // 生年月日が表示されないCOPPA国コード一覧取得
        List<String> notVisibleDateOfBirthList = new ArrayList<String>();
        notVisibleDateOfBirthList = LocaleUtil.getCountryNotVisibleDateOfBirth();

        for (int i = 0; i < notVisibleDateOfBirthList.size(); i++) {
            // COPPA判定
            if (notVisibleDateOfBirthList.get(i).equals(mProfileInfo.getCountry())) {
                // INVISIBLE keeps the row's space in the layout while hiding it; the scan stops at
                // the first match.
                mBirthDaydivider.setVisibility(View.INVISIBLE);
                mLayoutBirthDay.setVisibility(View.INVISIBLE);
                return;
            }
        }
    }

    /**
     * 最終更新日をサーバーに尋ねてみる。
     */
    private void checkNewsPageLastModifyDate() {
        // The check URL and the stored last-modified date are both keyed by the selected country,
        // and the date also by user ID.
        String url = ContentsUrlUtil.getNoticeFaqCheckUri(mProfileInfo.getCountry()).toString();
        // 上次更新日時の読み込み
        Date lastModifiedDate = PreferenceAccessor.getNewsPageLastModifyDate(this,
                mStUserId, mProfileInfo.getCountry());

        // 上次更新日時との比較
        mDao.checkModifiedPage(url, lastModifiedDate, new MTGolfDao.CheckModifiedPageTaskListener() {
            @Override
            public void onCheckFinish(Date lastModifiedDate) {
                // A non-null date from the check is stored for this user and country, and the
                // notice flag is set.
                if (lastModifiedDate != null) {
                    PreferenceAccessor.setNewsPageLastModifyDate(getApplicationContext(), mStUserId, mProfileInfo.getCountry(),
                            lastModifiedDate);
                    PreferenceAccessor.setSettingsNoticeFlag(getApplicationContext(),
                            mStUserId, mProfileInfo.getCountry(), true);
                }
                // Runs after the check whether or not a date came back, so registration always
                // ends on the same path.
                onSuccessCheckModifiedPage();
            }
        });
    }

    /**
     * 最終更新日取得終了後の処理
     */
    private void onSuccessCheckModifiedPage() {
        // Ends the flow started by the sign-up button: it closes the progress dialog opened before
        // the follow-up call and unlocks the form.
        mProgressDialog.dismiss();
        mClickEventFlag = false;
        // ログイン処理

        PreferenceAccessor.setLoginUserId(this, mStUserId);

        // 分析画面へ画面遷移
        Intent intent = new Intent("com.epson.mtgolf.intent.action.ANALYSIS_MAIN");
        // Starts the analysis screen by action; this activity is not finished here.
        startActivity(intent);
    }

    /**
     * Runs on first display and after returning from the country or unit screen, so it is where
     * those screens' guard is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 利き腕 右
        RadioButton rbSexMale = (RadioButton) findViewById(R.id.startup_player_signup_rb_right);
        // Handedness button captions are set from resources on every resume.
        rbSexMale.setText(getResources().getString(R.string.preference_right_hander));
        // 利き腕 左
        RadioButton rbSexFemale = (RadioButton) findViewById(R.id.startup_player_signup_rb_left);
        rbSexFemale.setText(getResources().getString(R.string.preference_left_hander));
        // 押下イベントフラグ
        mClickEventFlag = false;
    }

    /**
     * The ESID_LOGIN_FLAG extra decides whether back only closes this screen or logs the user out.
     */
    @Override
    public void onBackPressed() {
        Boolean esidLoginflag = getIntent().getBooleanExtra(ESID_LOGIN_FLAG, false);
        if (esidLoginflag) {
            // ESID登録画面経由の場合、ESIDログイン画面へ戻る
            finish();
        } else {
            // Any launch without the flag logs out through the base class.
            super.logout();
        }
    }

    /**
     * Supplies the title string resource for this screen to the base class.
     */
    @Override
    protected int getCustomTitle() {
        return R.string.startup_player_signup_title;
    }
}
