/*
 * Collects an email address, password, sex and birth year, checks them, and sends an account
 * registration through the DAO. On success it opens the startup main screen with the email
 * address. onCreate builds the DAO, wires the listeners and sets the defaults (birth year 1970,
 * male). mClickEventFlag is shared by the sign-up button, the birth-year row and all the dialog
 * callbacks, so only one action runs at a time, and every path that ends without leaving the
 * screen clears it again. The birth-year row is hidden for countries returned by LocaleUtil, and a
 * hidden row makes the submitted date of birth null.
 */
package com.epson.mtgolf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.LocaleUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.ValidatoinUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import com.epson.mtgolflib.widget.YearPickerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ESID登録画面
 */
public class StartUpESIDSignUpActivity extends MTGolfBaseActivity {

	/** ダイアログ */
    private YearPickerDialog mDialog;
    /** プログレスダイアログ */
    private Dialog mProgressDialog;
    /** Daoクラス */
    private MTGolfDao mDao;
    /** 誕生年レイアウト */
    private LinearLayout mLayoutBirthYear;
    /** ボタン押下の有効化 */
    private boolean mClickEventFlag;

    /** 誕生年 */
    private int mBirthYear;
    /** 誕生年文字 */
    private String mBirthYearLabel;

    /**
     * Sex selection, read only when sign-up is pressed and turned into the numeric code 1 or 2.
     */
    private RadioGroup mRgSex;

    /**
     * Cached resources used for the year label in onCreate and the radio button labels in
     * onResume.
     */
    private Resources mRes;
    /** サーバアクセスエラーメッセージ */
    private String mStErrMessage;
    /** サーバアクセスエラータイトル */
    private String mStErrTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.startup_esid_signup);
        // If either exception is thrown, mDao stays null, and the sign-up listener later returns
        // without sending anything.
        try {
            mDao = new MTGolfDao(this);
        } catch (DBAccessException e) {
            handleDBAccessException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }

        mRes = getResources();
		Button btnSingUp = (Button) findViewById(R.id.startup_esid_signup_btn_signup);
		btnSingUp.setOnClickListener(mOnBtnSignUpClickListener);

        // 生年月日ダイアログ設定
		mDialog = new YearPickerDialog(this);
        mDialog.setListener(mYearPickerDialogListener);

        // 生年月日表示
        mBirthYearLabel = mRes.getString(R.string.general_year);
        // Default shown before any pick, e.g. "1970" plus the general_year label in the Japan
        // locale, otherwise just "1970".
        mBirthYear = 1970;
        TextView tvBirthYear = (TextView) findViewById(R.id.startup_esid_signup_txt_birth_year);
        // Locale.equals needs both language and country to match, so only the ja_JP default locale
        // gets the appended year label.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            tvBirthYear.setText(new StringBuilder(Integer.toString(mBirthYear)).append(mBirthYearLabel).toString());
        } else {
            tvBirthYear.setText(Integer.toString(mBirthYear));
        }

        // 性別: 男をデフォルグ設定
        mRgSex = (RadioGroup) findViewById(R.id.startup_esid_signup_rg_sex);
        mRgSex.check(R.id.startup_esid_signup_rb_man);

        // プログレスダイアログ
        mProgressDialog = DialogUtil.createProgressDialog(this);

        mLayoutBirthYear = (LinearLayout) findViewById(R.id.startup_esid_signup_layout_birth_year);
        View divider = findViewById(R.id.startup_esid_signup_layout_birth_year_divider);
        // The row and its divider are shown by default and only hidden below; this visibility
        // later decides whether a date of birth is sent.
        divider.setVisibility(View.VISIBLE);
        mLayoutBirthYear.setVisibility(View.VISIBLE);
        mLayoutBirthYear.setOnClickListener(mOnBirthYearClickListener);
        List<String> notVisibleDateOfBirthList = new ArrayList<String>();
        notVisibleDateOfBirthList = LocaleUtil.getCountryNotVisibleDateOfBirth();
        // Compares each listed country with the current default country and hides the row on the
        // first match.
        for (int i = 0; i < notVisibleDateOfBirthList.size(); i++) {
            if (notVisibleDateOfBirthList.get(i).equals(LocaleUtil.getDefualtCountry())) {
                divider.setVisibility(View.GONE);
                mLayoutBirthYear.setVisibility(View.GONE); // 生年月日 非表示
                break;
            }
        }

        EditText editPassword1 = (EditText) findViewById(R.id.startup_esid_signup_edit_password1);
        EditText editPassword2 = (EditText) findViewById(R.id.startup_esid_signup_edit_password2);
        // Both password fields get the default typeface so they render like the other inputs.
        editPassword1.setTypeface(Typeface.DEFAULT);
        editPassword2.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the guard on each return to the screen, including after the success dialog set it
        // before starting the next activity.
        mClickEventFlag = false;

        //再表示されている場合もあるのでonResumeで行う
        RadioButton rbSexMale = (RadioButton) findViewById(R.id.startup_esid_signup_rb_man);
        // Labels are reapplied here and not only in onCreate, because the screen may be shown
        // again.
        rbSexMale.setText(mRes.getString(R.string.general_man));
        RadioButton rbSexFemale = (RadioButton) findViewById(R.id.startup_esid_signup_rb_woman);
        rbSexFemale.setText(mRes.getString(R.string.general_woman));
    }

    @Override
    protected int getCustomTitle() {
        // String resource the base activity uses as this screen's title.
        return R.string.startup_esid_signup_title;
    }

    /**
     * ESID登録ボタンのリスナ
     */
    private View.OnClickListener mOnBtnSignUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blocks repeated taps while a check or request is running; each failed check below
            // clears the flag so the user can try again.
            if (mClickEventFlag)
                return;
            mClickEventFlag = true;

            EditText editEmailAddress = (EditText)findViewById(R.id.startup_esid_signup_edit_email_address);
            String emailAddress = editEmailAddress.getText().toString();
            // Checks run in this order: email format, password length, password format, then
            // confirmation match. The first failure shows its message and stops.
            if (!ValidatoinUtil.emailAddress(emailAddress)) {
                // メールアドレス形式違反
                showSimpleDialog(R.string.dialog_msg_email_address_format_violation, null);
                mClickEventFlag = false;
                return;
            }

            // パスワードチェック
            EditText editPassword1 = (EditText)findViewById(R.id.startup_esid_signup_edit_password1);
            EditText editPassword2 = (EditText)findViewById(R.id.startup_esid_signup_edit_password2);
            String password1 = editPassword1.getText().toString();
            String password2 = editPassword2.getText().toString();

            if (!ValidatoinUtil.passwordLength(password1)) {
                // パスワード文字数範囲外
                showSimpleDialog(R.string.dialog_msg_password_character_outofrange, null);
                mClickEventFlag = false;
                return;
            }
            if (!ValidatoinUtil.passwordFormat(password1)) {
                // パスワード形式違反
                showSimpleDialog(R.string.dialog_msg_password_format_violation, null);
                mClickEventFlag = false;
                return;
            }

            // Only reached once password1 has passed both checks, so a mismatch is reported last.
            if (!password1.equals(password2)) {
                // パスワード不一致
                showSimpleDialog(R.string.dialog_msg_password_difference, null);
                mClickEventFlag = false;
                return;
            }

            int iCheckSexId = mRgSex.getCheckedRadioButtonId();// 性別チェック

            AccountInfo userInfo = new AccountInfo();
            userInfo.setLanguage(LocaleUtil.getDefualtLanguage());
            userInfo.setCountry(LocaleUtil.getDefualtCountry());
            userInfo.setTimeZone(Time.getCurrentTimezone());
            userInfo.setEmailAddress(emailAddress);
            userInfo.setPassword(password1);
            // Woman maps to 2; any other id, including male or no selection (-1), maps to 1.
            if (iCheckSexId == R.id.startup_esid_signup_rb_woman) {
                userInfo.setSex(2);
            } else {
                userInfo.setSex(1);
            }
            // Only the year is real, with month and day as "00", e.g. 1985 gives "1985-00-00". It
            // becomes null when the birth-year row is hidden for this country.
            userInfo.setDateOfBirth(mBirthYear + "-" + "00-00");
            if(mLayoutBirthYear.getVisibility() != View.VISIBLE){
                userInfo.setDateOfBirth(null);
            }

            // The DAO could not be opened in onCreate, so nothing is sent and the button is
            // re-enabled.
            if (mDao == null) {
                mClickEventFlag = false;
                return;
            }

            // サーバにアカウント登録
            mProgressDialog.show();
            // The request runs asynchronously; the progress dialog shown just before is dismissed
            // in either listener callback.
            mDao.registerAccount(userInfo, mRegisterUserTaskListener);
        }
    };

    /**
     * アカウント仮登録完了リスナ
     */
    private MTGolfDao.RegisterAccountTaskListener mRegisterUserTaskListener
            = new MTGolfDao.RegisterAccountTaskListener() {
        @Override
        public void onSuccess() {
            // Dismisses progress and clears the guard first, so the success dialog's button can
            // claim the flag.
            mProgressDialog.dismiss();
            mClickEventFlag = false;

            showSimpleDialog(R.string.dialog_startup_esid_signup_interim_registration_finish_title,
                    R.string.dialog_startup_esid_signup_interim_registration_finish_message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops repeated taps on the dialog button from starting the main
                            // screen more than once; the flag stays set until onResume.
                            if (mClickEventFlag)
                                return;
                            mClickEventFlag = true;
                            EditText editEmailAddress = (EditText)findViewById(R.id.startup_esid_signup_edit_email_address);
                            String emailAddress = editEmailAddress.getText().toString();
                            Intent intent = new Intent();
                            // Goes to the startup main screen with the registered email as an
                            // extra; FLAG_ACTIVITY_CLEAR_TOP clears the activities above it if it
                            // is already in the task.
                            intent.setAction("com.epson.mtgolf.intent.action.STARTUP_MAIN");
                            intent.putExtra("com.epson.mtgolf.extras.STARTUP_MAIN_EMAIL_ADDRESS", emailAddress);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
        }

        @Override
        public void notifyServerAccessExceeption(ServerAccessException e) {
            mProgressDialog.dismiss();
            mClickEventFlag = false;
            LogUtil.e("M-Tracer", "notifyServerAccessException");
            // The title is fixed, while the message is chosen by the base class from the
            // exception's error type.
            mStErrTitle = getResources().getString(R.string.startup_esid_signup_err_title);
            mStErrMessage = getServerAccessErrorMessage(e.getErrorType());
            showSimpleDialog(mStErrTitle, mStErrMessage, null);
        }
    };

    /** 誕生年リスナ */
    private YearPickerDialog.YearPickerDialogListener mYearPickerDialogListener
            = new YearPickerDialog.YearPickerDialogListener() {
        @Override
        public void onInput(int year) {
            // The chosen year is what the next sign-up submits; the label uses the same locale
            // format as onCreate.
            mBirthYear = year;
            TextView textView = (TextView) findViewById(R.id.startup_esid_signup_txt_birth_year);
            if (Locale.JAPAN.equals(Locale.getDefault())) {
                textView.setText(new StringBuilder(Integer.toString(mBirthYear)).append(mBirthYearLabel).toString());
            } else {
                textView.setText(Integer.toString(mBirthYear));
            }
            //ダイアログの最初の場合があるためfalseにする
            mClickEventFlag = false;
        }

        // Like onInput, this clears the guard the birth-year row click set, so the screen responds
        // again after the picker closes.
        @Override
        public void onCancel() {
            //ダイアログの最初の場合あるためfalseにする
            mClickEventFlag = false;
        }
    };

    /** 誕生年クリックリスナ */
    private View.OnClickListener mOnBirthYearClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //2重クリックチェック
            if (mClickEventFlag) {
                return;
            }
            mClickEventFlag = true;

            // A new picker is built on each click and starts at the current year, so it opens on
            // 1970 the first time and on the last pick after that.
            mDialog = new YearPickerDialog(StartUpESIDSignUpActivity.this);
            mDialog.setListener(mYearPickerDialogListener);
            mDialog.setDefaultYear(mBirthYear);
            mDialog.show();
        }
    };
}
