/*
 * Lets the logged-in user withdraw or cancel the service after re-entering their password.
 * onCreate fetches the account from the server, saves it locally and reads it back into
 * mAccountInfo, whose sensing ID setting picks the button, title and explanation wording. The
 * delete button then authenticates the stored email address with the typed password, and on
 * success deletes the account and logs out. A single progress dialog and mClickEventFlag are
 * shared across these asynchronous callbacks, so a second tap is ignored while a request is
 * pending.
 */
package com.epson.mtgolf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.CommonStrings;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;

public class SettingsWithdrawActivity extends MTGolfBaseActivity {

	private MTGolfDao mDao;
	private String mUserId;

    private String mStErrMessage;

	private EditText mEtPassword;
	private String mInputPassWord;
	private String mUserPassWord;

    /**
     * Filled only by the getServerAccount success callback in onCreate; the failure listeners
     * below read its sensing ID setting to choose their dialog title.
     */
    AccountInfo mAccountInfo;

	private Dialog mProgressDialog;

	private String mStErrTitle;
	
	/**
	 * Set on the first delete tap and cleared on server failures, on a fatal local read failure,
	 * on delete database failures and in onResume; while it is true, further taps do nothing.
	 */
	private boolean mClickEventFlag;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_withdraw);


		//MTGolfDao生成
		try {
			this.mDao = new MTGolfDao(this);
		} catch (DBAccessException e) {
			handleDBAccessException(e, CommonParameter.DBHandle.GET);
			LogUtil.e("M-Tracer", e.getMessage(), e);
			// Returning here skips the progress dialog, the button listener and the server fetch,
			// leaving the error handling to handleDBAccessException.
			return;
		} catch (DBAccessFatalException e) {
			handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
			LogUtil.e("M-Tracer", e.getMessage(), e);
			return;
		}

		//プログレスダイアログ作成
		mProgressDialog = DialogUtil.createProgressDialog(this );

		//パスワード入力フィールド取得
		this.mEtPassword = (EditText)findViewById(R.id.settings_withdraw_et_password);

		//退会ボタン設定
		Button btnAccountDelete = (Button)findViewById(R.id.settings_withdraw_btn_account_delete);
		btnAccountDelete.setOnClickListener(this.mBtnDeleteAccountClickListener);

		//パスワードフィールドタイプ設定
		this.mEtPassword.setTypeface(Typeface.DEFAULT);

		//ログインユーザID取得
		mUserId = PreferenceAccessor.getLoginUserId(this);


		//現在のアプリ終了時に戻るレスポンスを設定
		setResult(RESULT_OK);

		// Each getServerAccount callback below dismisses this dialog first, however the fetch
		// ends.
		mProgressDialog.show();
		//サーバからアカウント情報取得
		mDao.getServerAccount(mUserId, null, new MTGolfDao.GetServerAccountTaskListener() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                // dbType tracks which step is running, so the handler reports UPDATE if saving the
                // server copy fails and GET if reading it back fails.
                CommonParameter.DBHandle dbType = CommonParameter.DBHandle.UPDATE;
                mProgressDialog.dismiss();
                try {
                    // サーバから取得したアカウント情報をローカルに保存
                    mDao.updateAccountInfoDirtyFlagAlready(accountInfo);

                    dbType = CommonParameter.DBHandle.GET;

                    // アカウント情報を取得
                    mAccountInfo = mDao.getAccountInfo(mUserId);
                    // The wording is replaced only when the sensing ID is enabled; otherwise the
                    // layout's own text and the title from getCustomTitle stay.
                    if (mAccountInfo.isSensingIdEnable()) {
                        // 解約ボタンの文言を設定する
                        btnAccountDelete.setText(R.string.preference_withdraw);
                        // タイトルの文言を設定する
                        setCustomTitle(R.string.settings_withdraw_title);
                        // 説明文の文言を設定する
                        ((TextView) findViewById(R.id.settings_withdraw_message_input_password))
                                .setText(R.string.settings_withdraw_explanation);
                    }
                } catch (DBAccessException e) {
                    handleDBAccessException(e, dbType, mErrorDialogClickListener);
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                } catch (DBAccessFatalException e) {
                    handleDBAccessFatalException(e, dbType,
                            mErrorDialogClickListener);
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                }
            }

            @Override
            public void notifyServerAccessExceeption(ServerAccessException exception) {
                mProgressDialog.dismiss();
                // Error type 1 gets the listener from getInvalidTokenErrorDialogOnClickListener;
                // every other type gets mErrorDialogClickListener, which cancels and closes the
                // screen.
                if (exception.getErrorType() == 1) {
                    showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE,
                            getServerAccessErrorMessageId(exception.getErrorType()),
                            getInvalidTokenErrorDialogOnClickListener());
                } else {
                    showSimpleDialog(CommonStrings.SETTINGS_ACCOUNTINFO_SYNC_ERR_DLG_TITLE,
                            getServerAccessErrorMessageId(exception.getErrorType()),
                            mErrorDialogClickListener);
                }
            }

            @Override
            public void notifyDBAccessException(DBAccessException exception) {
                mProgressDialog.dismiss();
                handleDBAccessException(exception, CommonParameter.DBHandle.UPDATE, mErrorDialogClickListener);
            }

            @Override
            public void notifyDBAccessFatalException(DBAccessFatalException exception) {
                mProgressDialog.dismiss();
                handleDBAccessFatalException(exception, CommonParameter.DBHandle.UPDATE,
                        mErrorDialogClickListener);
            }
        });
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Clearing the flag here lets the delete button accept a tap again whenever the screen
		// returns to the foreground.
		this.mClickEventFlag = false;
	}
	
	private DialogInterface.OnClickListener
	mErrorDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Overrides the RESULT_OK set in onCreate, so the caller can tell the screen closed
			// because loading the account failed.
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	private View.OnClickListener mBtnDeleteAccountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A second tap while authentication or deletion is still pending falls through this
			// check and does nothing.
			if (mClickEventFlag == false) {
				mClickEventFlag = true;

				//画面入力情報を取得
				mInputPassWord = mEtPassword.getText().toString();
				mProgressDialog.show();

				// When the local account read fails, the error is reported and authUser is not
				// called.
				String emailAddress = "";
                try {
                    emailAddress =
                    		SettingsWithdrawActivity.this.mDao.getAccountInfo(
                    		mUserId).getEmailAddress();
                } catch (DBAccessFatalException e) {
                     LogUtil.e("M-Tracer",e.getMessage(),e);
                     mProgressDialog.dismiss();
                     mClickEventFlag = false;
                     handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
                     return;
                }
				// The result arrives in mLoginUserTaskListener; the progress dialog stays open
				// until that chain of callbacks ends.
				mDao.authUser(emailAddress, mInputPassWord, mLoginUserTaskListener);
			}
		}
	};

	/**
	 * Both the success and the unregistered-user callbacks go on to delete the account, so the
	 * progress dialog stays shown through deletion.
	 */
	private MTGolfDao.AuthUserTaskListener mLoginUserTaskListener = new MTGolfDao.AuthUserTaskListener() {
		@Override
		public void onSuccess(String userId) {
			//アカウント削除
			mDao.deleteAccount(userId, mDeleteAccountTaskListener);
		}
		
		@Override
		public void notifyUnRegisterUserService(String usreId) {
			//アカウント削除
			mDao.deleteAccount(usreId, mDeleteAccountTaskListener);
		}

		@Override
		public void notifyServerAccessExceeption(ServerAccessException sae) {
			mProgressDialog.dismiss();
			mClickEventFlag = false;

			LogUtil.e("M-Tracer", "notifyServerAccessException");

			// エラーダイアログ表示
            if (mAccountInfo.isSensingIdEnable()) {
                mStErrTitle = getResources().getString(R.string.dialog_msg_account_deleting_failed);
            } else {
                mStErrTitle = getResources().getString(R.string.dialog_msg_cancel_service_failed);
            }

			mStErrMessage = getServerAccessErrorMessage(sae.getErrorType());
			// No listener is passed here, so mErrorDialogClickListener's cancel-and-finish is not
			// attached; with the flag already cleared, the button accepts another attempt.
			showSimpleDialog(mStErrTitle, mStErrMessage, null);

		}

		@Override
		public void notifyDBAccessException(DBAccessException dbae) {
			mProgressDialog.dismiss();
			handleDBAccessException(dbae, CommonParameter.DBHandle.DELETE);
		}

		@Override
		public void notifyDBAccessFatalException(
				DBAccessFatalException dbafe) {
			mProgressDialog.dismiss();
			handleDBAccessFatalException(dbafe, CommonParameter.DBHandle.DELETE);
		}

	};

	
	private MTGolfDao.DeleteAccountTaskListener mDeleteAccountTaskListener = new MTGolfDao.DeleteAccountTaskListener() {
		@Override
		public void onSuccess() {
			mProgressDialog.dismiss();
			logout();
		}
		@Override
		public void notifyServerAccessExceeption(ServerAccessException sae) {
			mProgressDialog.dismiss();
			mClickEventFlag = false;
			// エラーダイアログ表示
            int errTitleId = (mAccountInfo.isSensingIdEnable())
                    ? R.string.dialog_msg_account_deleting_failed
                    : R.string.dialog_msg_cancel_service_failed;

            // Same split as the account fetch in onCreate: error type 1 uses the invalid-token
            // listener, while other types pass no listener.
            if (sae.getErrorType() == 1) {
				showSimpleDialog(errTitleId,
						getServerAccessErrorMessageId(sae.getErrorType()),
						getInvalidTokenErrorDialogOnClickListener());
			} else {
				showSimpleDialog(errTitleId,
						getServerAccessErrorMessageId(sae.getErrorType()),
						null);
			}
		}
		@Override
		public void notifyDBAccessException(DBAccessException dbae) {
			// Local database failures during deletion still end in logout, the same as a
			// successful deletion.
			mProgressDialog.dismiss();
			mClickEventFlag = false;
			logout();
		}
		@Override
		public void notifyDBAccessFatalException(
				DBAccessFatalException dbafe) {
			mProgressDialog.dismiss();
			mClickEventFlag = false;
			logout();
		}
	};
	
	@Override
	protected int getCustomTitle() {
		// Default title; onCreate swaps it for settings_withdraw_title when the sensing ID is
		// enabled.
		return R.string.preference_cancel_service;
	}
	
	
}
