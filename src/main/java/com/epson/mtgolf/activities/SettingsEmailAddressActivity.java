/*
 * Lets the logged-in user request a change of e-mail address. onCreate opens the DAO, shows the
 * stored current address and wires the Send button. Pressing Send validates the new address and
 * requires the confirmation field to match. It then shows a progress dialog and passes the request
 * to MTGolfDao with mChangeEmailAddressListener. Each listener callback dismisses that progress
 * dialog before showing its result dialog, so the dialog made in the click handler is state they
 * share.
 */
package com.epson.mtgolf.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.ValidatoinUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;

public class SettingsEmailAddressActivity extends MTGolfBaseActivity {

    /**
     * Created anew on every Send that passes both checks; the listener callbacks dismiss it, so
     * they rely on a Send having run first.
     */
    private Dialog                 mProgressDialog;
    private EditText               mEmailAddress;
    private EditText               mNewEmailAddress;
    private EditText               mNewEmailAddressCheck;
    private Button                 mBtnSend;
    private AccountInfo            mAccountInfo;
    /**
     * Stays null when construction throws; the Send listener is attached only when it is non-null,
     * which lets the click handler use it without a check.
     */
    private MTGolfDao              mDao;
    private String                 mLoginUserID;

    @Override
    protected int getCustomTitle() {
        return R.string.settings_email_address_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_email_address);

        /** MTGolfDao のコンストラクタを生成 */
        try {
            mDao = new MTGolfDao(this);
        } catch (DBAccessException e) {
            // The base class handles the failure; mDao stays null, so Send gets no listener and
            // the current address is not loaded.
            handleDBAccessException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }

        LogUtil.v("M-Tracer", "onCreate_start");

        mEmailAddress             = (EditText)findViewById(R.id.settings_email_address_edt_current);
        mNewEmailAddress          = (EditText)findViewById(R.id.settings_email_address_edt_new);
        mNewEmailAddressCheck     = (EditText)findViewById(R.id.settings_email_address_edt_new_confirm);
        mBtnSend                  = (Button)findViewById(R.id.settings_email_address_btn_send);

        if(mDao != null) {
            mBtnSend.setOnClickListener(mOnBtnSendClickListener);
        }

        LogUtil.e(null, "call onresume");
        // Without a logged-in user the current-address field is left empty.
        mLoginUserID = PreferenceAccessor.getLoginUserId(this);

        if (mLoginUserID != null && mDao != null) {
            // DBアクセスは例外となる可能性を含んでいるので、try-catchブロックで囲む
            try {
                mAccountInfo = mDao.getAccountInfo(mLoginUserID);
            } catch (DBAccessFatalException e) {
                // A fatal DB error is only logged and leaves mAccountInfo null, so the field stays
                // blank.
                LogUtil.e("M-Tracer", e.getMessage(), e);
            }
            if (mAccountInfo != null) {
                mEmailAddress.setText(mAccountInfo.getEmailAddress());
            }
        }
    }

    // 送信ボタンクリックイベント
    private View.OnClickListener mOnBtnSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String stringNewEmailAddress = mNewEmailAddress.getText().toString();
            String stringNewEmailAddressCheck = mNewEmailAddressCheck.getText().toString();

            // The format check runs first and shows its own dialog; the match check is reached
            // only for a well-formed address, so an invalid address with a matching confirmation
            // still gets the format dialog.
            if (!checkEmailAddressValidation(stringNewEmailAddress)) {
                mNewEmailAddress.requestFocus();
            } else if (!stringNewEmailAddress.equals(stringNewEmailAddressCheck)) {
                showSimpleDialog(
                        R.string.error_message_input_error,
                        R.string.error_message_mail_address_different, null);

                mNewEmailAddress.requestFocus();
            } else {
                // Kept in the field so that whichever callback fires can dismiss it.
                mProgressDialog = DialogUtil
                        .createProgressDialog(SettingsEmailAddressActivity.this);
                mProgressDialog.show();

                String loginUserId = PreferenceAccessor
                        .getLoginUserId(SettingsEmailAddressActivity.this);

                // Sends the ID freshly read from preferences, not mLoginUserID from onCreate.
                mDao.requestChangeEmailAddress(loginUserId,
                        stringNewEmailAddress,
                        mChangeEmailAddressListener);
            }
        }
    };

    // 送信エラー、メールアドレス変更後処理
    private void submitErrorPostProcess() {
        // Shared by the three error callbacks; onSuccess dismisses the dialog itself.
        mProgressDialog.dismiss();
    }

    // タスクの通信、DB処理にかかる結果を想定
    private MTGolfDao.RequestChangeEmailAddressTaskListener mChangeEmailAddressListener = new MTGolfDao.RequestChangeEmailAddressTaskListener() {
        @Override
        public void onSuccess() {
            mProgressDialog.dismiss();
            showSimpleDialog(R.string.preference_message_transmitt_change_mail_address_procedure,
                    null);
        }

        @Override
        public void notifyServerAccessExceeption(ServerAccessException exception) {

            submitErrorPostProcess();

            // Error type 1 gets the base class's invalid-token dialog click listener, and any
            // other type gets no listener. In both cases the title is the same and the message
            // comes from getServerAccessErrorMessageId.
            if (exception.getErrorType() == 1) {
                showSimpleDialog(R.string.error_message_change_mail_address_failed,
                        getServerAccessErrorMessageId(exception.getErrorType()),
                        getInvalidTokenErrorDialogOnClickListener());
            } else {
                showSimpleDialog(R.string.error_message_change_mail_address_failed,
                        getServerAccessErrorMessageId(exception.getErrorType()),
                        null);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void notifyDBAccessException(final DBAccessException exception) {
            submitErrorPostProcess();

            // Shows the same procedure-sent message as onSuccess.
            showSimpleDialog(R.string.preference_message_transmitt_change_mail_address_procedure,
                    null);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void notifyDBAccessFatalException(
                final DBAccessFatalException exception) {
            submitErrorPostProcess();

            showSimpleDialog(R.string.preference_message_transmitt_change_mail_address_procedure,
                    null);
        }
    };

    /**
     * Returns false and shows the format-violation dialog itself when ValidatoinUtil.emailAddress
     * rejects the text, so the caller only moves focus.
     */
    private boolean checkEmailAddressValidation(String emailAddress) {
        boolean isValid = true;
        if (!ValidatoinUtil.emailAddress(emailAddress)) {
            isValid = false;
            showSimpleDialog(R.string.dialog_msg_email_address_format_violation,
                    null);
        }
        return isValid;
    }

}
