/*
 * Shows a password change form with current, new and confirmation fields, and sends a change
 * request to the server once local checks pass. onCreate opens the database access object and
 * wires the submit button only if that object was created, so the click handler can rely on mDao
 * being non-null. The click handler checks the fields in order and stops at the first failure,
 * clearing the affected fields. When all checks pass, it shows a progress dialog held in
 * mProgressDialog and calls changePassword with mChangePasswordListener. Every listener callback
 * dismisses that dialog first, so the dialog must be created before the request is sent.
 */
package com.epson.mtgolf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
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
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;

/**
 * パスワード変更画面。パスワードの変更処理も行う。
 */
public class SettingsPasswordActivity extends MTGolfBaseActivity {

    /** データベースアクセス */
    private MTGolfDao mDao;

    /** プログレスダイアログ */
    private Dialog mProgressDialog;

    /**
     * Submit handler. The three fields are looked up again on each click rather than cached in
     * fields, so it always reads the current text.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EditText editCurrentPassword = (EditText) findViewById(R.id.settings_password_edt_current);
            EditText editNewPassword = (EditText) findViewById(R.id.settings_password_edt_new);
            EditText editNewPasswordConfirm = (EditText) findViewById(R.id.settings_password_edt_new_confirm);

            String stringCurrentPassword = editCurrentPassword.getText().toString();
            String stringNewPassword = editNewPassword.getText().toString();
            String stringNewPasswordConfirm = editNewPasswordConfirm.getText().toString();

            // 現在のパスワードが規定桁数内、書式になっているか判定
            if(!checkPasswordValidation(stringCurrentPassword)) {
                // フィールドクリア、フォーカスセット
                editCurrentPassword.getText().clear();
                editCurrentPassword.requestFocus();
                return;
            }

            // 新しいパスワードが規定桁数内、書式になっているか判定
            if(!checkPasswordValidation(stringNewPassword)) {
                // フィールドクリア、フォーカスセット
                editNewPasswordConfirm.getText().clear();
                editNewPassword.getText().clear();
                editNewPassword.requestFocus();
                return;
            }

            // 確認用パスワードが入力されたパスワードと一致しているか判定
            if(!stringNewPassword.equals(stringNewPasswordConfirm)) {
                // エラーメッセージ表示
                showSimpleDialog(R.string.error_message_input_error,
                            R.string.error_message_password_different, null);
                // フィールドクリア、フォーカスセット
                editNewPasswordConfirm.getText().clear();
                editNewPassword.getText().clear();
                editNewPassword.requestFocus();
                return;
            }

            // エラーチェックに問題が無ければサーバへパスワード変更リクエストを送信
            // プログレスダイアログを表示
            mProgressDialog = DialogUtil.createProgressDialog(SettingsPasswordActivity.this);
            // mProgressDialog is replaced on each successful submit. The listener dismisses
            // whichever dialog was stored last.
            mProgressDialog.show();

            // ログイン中のユーザIDを取得
            String loginUserId = PreferenceAccessor.getLoginUserId(SettingsPasswordActivity.this);

            // サーバへ変更リクエスト送信
            mDao.changePassword(loginUserId, stringCurrentPassword, stringNewPasswordConfirm, mChangePasswordListener);

        }

    };

    /**
     * パスワード変更結果リスナ
     */
    private MTGolfDao.ChangePasswordTaskListener mChangePasswordListener = new MTGolfDao.ChangePasswordTaskListener() {
        // After a successful change, pressing the dialog button calls logout, which sends the user
        // back to sign in with the new password.
        @Override
        public void onSuccess() {
            // プログレスダイアログを消す
            mProgressDialog.dismiss();
            // ログイン画面に推移
            showSimpleDialog(R.string.preference_password_changed, R.string.preference_message_move_to_sign_in_screen,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    });
        }

        @Override
        public void notifyServerAccessExceeption(ServerAccessException e) {
            mProgressDialog.dismiss();
            // Error type 1 is the only case that gets the invalid-token listener. Every other type
            // just shows the mapped message, and the user stays on this screen.
            if( 1 == e.getErrorType()) {
                // トークンが失効した場合は、ログイン画面へ推移する。
                showSimpleDialog(R.string.error_message_change_password_failed, getServerAccessErrorMessageId(e.getErrorType()), getInvalidTokenErrorDialogOnClickListener());
            } else {
                showSimpleDialog(R.string.error_message_change_password_failed, getServerAccessErrorMessageId(e.getErrorType()), null);
            }
        }

        // Storage errors during the change are reported with the UPDATE handle, unlike the GET
        // handle that onCreate uses when opening the database.
        @Override
        public void notifyDBAccessFatalException(DBAccessFatalException e) {
            // プログレスダイアログ消す
            mProgressDialog.dismiss();

            // エラーメッセージ表示
            handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE, R.string.error_message_storage_access_error_and_ask_login);
        }

        @Override
        public void notifyDBAccessException(DBAccessException e) {
            // プログレスダイアログ消す
            mProgressDialog.dismiss();

            // エラーメッセージ表示
            handleDBAccessException(e, CommonParameter.DBHandle.UPDATE, R.string.error_message_no_free_storage_and_ask_login);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトセット
        setContentView(R.layout.settings_password);

        // DB接続インスタンス取得
        try {
            // If either exception is thrown, mDao stays null, and the submit button below is left
            // without a click listener.
            mDao = new MTGolfDao(this);
        } catch (DBAccessException e) {
            handleDBAccessException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }

        // ボタンの設定
        final Button btnChangeSubmit = (Button)findViewById(R.id.settings_password_btn_modify);

        // ボタンイベントリスナー設定
        if(mDao != null) {
            btnChangeSubmit.setOnClickListener(mOnClickListener);
        }

        EditText editCurrentPassword = (EditText) findViewById(R.id.settings_password_edt_current);
        EditText editNewPassword = (EditText) findViewById(R.id.settings_password_edt_new);
        EditText editNewPasswordConfirm = (EditText) findViewById(R.id.settings_password_edt_new_confirm);

        // 入力欄のフォントをデフォルトに設定
        editCurrentPassword.setTypeface(Typeface.DEFAULT);
        editNewPassword.setTypeface(Typeface.DEFAULT);
        editNewPasswordConfirm.setTypeface(Typeface.DEFAULT);

    }

    @Override
    protected int getCustomTitle() {
        return R.string.settings_password_title;
    }

    /**
     * The do/while(false) block lets each failed check break out with ret still false. Length is
     * checked before format, so at most one dialog is shown per call. For example, a password that
     * is both too long and badly formed shows only the out-of-range message.
     */
    private boolean checkPasswordValidation(String password) {
        boolean ret = false;
        do {
            // 文字数が範囲内かどうか
            if (!ValidatoinUtil.passwordLength(password)) {
                showSimpleDialog(R.string.dialog_msg_password_character_outofrange, null);
                break;
            }

            // 書式が正しいかどうか
            if (!ValidatoinUtil.passwordFormat(password)) {
                showSimpleDialog(R.string.dialog_msg_password_format_violation, null);
                break;
            }
            ret = true;
        } while (false);
        return ret;
    }
}
