/*
 * Lets the user request a password reset by email. onCreate builds the data access object, wires
 * the send button and prepares a progress dialog. A press checks the address format, shows the
 * progress dialog and passes the address to requestResetPassword. Its listener then shows either a
 * completion dialog that closes the screen or an error dialog built from the server error type.
 * One flag is set on the first press and cleared on every path that ends the request, and on
 * resume, so repeated taps cannot send a second request.
 */
package com.epson.mtgolf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;

/**
 * 【パスワード再発行画面】
 * パスワード再発行画面のActivity。
 */
public class StartUpResetPasswordActivity extends MTGolfBaseActivity {

    /* Dialog */
    /** プログレスダイアログ。 */
    private Dialog mProgressDialog;

    /* View */
    /** メールアドレス入力エリア。 */
    private EditText mEtAddress;

    /* others */
    /** データアクセスクラス。 */
    private MTGolfDao mDao;

    /** エラーダイアログのタイトル。 */
    private String mStErrTitle;

    /** エラーダイアログのメッセージ。 */
    private String mStErrMessage;
    
    /** 連続クリック防止用フラグ */
    private boolean mClickEventFlag;

    /** パスワード送信リスナー */
    private View.OnClickListener mOnBtnSendMailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            // A press is ignored while a request is in progress; the flag is set before any work
            // so a tap during validation or the server call does nothing.
            if (!mClickEventFlag) {
                mClickEventFlag = true;
                
                // 入力アドレスの取得
                String stAddress = mEtAddress.getText().toString();
                
                // 入力チェック（メールアドレス形式）
                if(!ValidatoinUtil.emailAddress(stAddress)){
                    // 入力エラーの表示
                    showSimpleDialog(R.string.dialog_msg_email_address_format_violation , null);
                    // Nothing was sent, so the flag is cleared right away and the user can correct
                    // the address and press again.
                    mClickEventFlag = false;
                    
                } else if (mDao == null) {
                    // If the data access object could not be built in onCreate, the press ends
                    // here with no message and the flag is reset.
                    mClickEventFlag = false;
                } else {
                    // プログレスダイアログの表示
                    mProgressDialog.show();
    
                    // The call returns before the server answers; the progress dialog stays up and
                    // the flag stays set until one of the listener methods below runs.
                    mDao.requestResetPassword(stAddress, new MTGolfDao.RequestResetPasswordTaskListener(){

                        /**
                         * パスワード再発行要求が成功したときの処理。 完了ダイアログを表示し、閉じたら画面を終了する。
                         */
                        @Override
                        public void onSuccess() {
                            // プログレスダイアログを消す
                            mProgressDialog.dismiss();
                            
                            // 送信完了ダイアログを表示
                            showSimpleDialog(R.string.startup_reset_password_dlg_msg,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            // On success the flag is cleared only when the user
                                            // acknowledges the dialog, and the screen then closes,
                                            // so no further request is sent from it.
                                            mClickEventFlag = false;
                                            finish();
                                        }
                                    });
                        }

                        /**
                         * パスワード再発行要求が失敗したときの処理。
                         */
                        @Override
                        public void notifyServerAccessExceeption(
                                final ServerAccessException ex) {
                            // Cleared first so the user can retry after the error dialog is
                            // dismissed.
                            mClickEventFlag = false;
                            // プログレスダイアログを消す
                            mProgressDialog.dismiss();

                            // エラーメッセージ作成
                            mStErrTitle = getResources()
                                    .getString(
                                            R.string.startup_reset_password_reissue_password_failed);
                            // The message is looked up from the error type carried by the
                            // exception, while the title is fixed for this screen.
                            mStErrMessage = getServerAccessErrorMessage(ex
                                    .getErrorType());
                            // エラーダイアログを表示。
                            showSimpleDialog(mStErrTitle, mStErrMessage, null);
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_reset_password);

        // MTGolfデータアクセスのインスタンスを取得
        try {
            // If construction throws, mDao stays null, the error is logged and passed to the base
            // class handlers with the GET handle type, and the view setup below still runs.
            mDao = new MTGolfDao(this);

        } catch (DBAccessException e) {
            LogUtil.e("M-Tracer", e.getMessage(), e);
            handleDBAccessException(e, CommonParameter.DBHandle.GET);
        } catch (DBAccessFatalException e) {
            LogUtil.e("M-Tracer", e.getMessage(), e);
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
        }

        // 「送信」ボタンにリスナーを登録
        Button btnSendMail = (Button) findViewById(R.id.startup_reset_password_send_mail);
        btnSendMail.setOnClickListener(mOnBtnSendMailClickListener);

        // 「メールアドレス入力欄」にViewの取得
        mEtAddress = (EditText) findViewById(R.id.startup_reset_pwd_et_address);

        // プログレスダイアログの取得
        mProgressDialog = DialogUtil.createProgressDialog(this);
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // Re-enables the send button whenever the screen returns to the foreground, whatever state
        // the last press left behind.
        mClickEventFlag = false;
    }
    
    @Override
    protected int getCustomTitle() {
        return R.string.startup_reset_password_title;
    }
    

}
