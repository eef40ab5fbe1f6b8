package com.epson.mtgolf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.ConnectUtil;
import com.epson.mtgolflib.commons.util.ContentsUrlUtil;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.ValidatoinUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;

import java.util.Date;

/**
 * Startup sign in screen for the ESID server.
 */
public class StartUpESIDLoginActivity extends MTGolfBaseActivity {

	/** Dao */
	private MTGolfDao mDao;

	/** User ID of the signed in user */
	private String mUserId;

	/** Error dialog title */
	private String mStErrTitle;
	/** Error dialog message */
	private String mStErrMessage;

	/** progres dialog */
	private Dialog mProgressDialog;

	/** Click Event Flag **/
	private boolean mClickEventFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_esid_login);

		// Create the DAO
		try {
			this.mDao = new MTGolfDao(this);
		} catch (DBAccessException e) {
			LogUtil.e("M-Tracer", e.getMessage(), e);

		} catch (DBAccessFatalException e) {
			LogUtil.e("M-Tracer", e.getMessage(), e);
		}

		// Set to Button
		Button btnLogin = (Button) findViewById(R.id.startup_esid_login_btn_login);
		btnLogin.setOnClickListener(mOnBtnLoginClickListener);

		// Use the default typeface for the password field
		EditText mEt_password = (EditText) findViewById(R.id.startup_esid_login_et_password);
		// Android shows password fields in a monospace font by default; this keeps the font the
		// same as the address field.
		mEt_password.setTypeface(Typeface.DEFAULT);

		// Create progress dialog
		mProgressDialog = DialogUtil.createProgressDialog(this);
  }


	@Override
	public void onResume() {
		super.onResume();
		// Clears the double-tap guard when the screen returns from a dialog flow or another
		// activity, so the button can be used again.
		mClickEventFlag = false;
	}


	/**
	 * When click on Sign in button, call loginUser().
	 */
	private View.OnClickListener mOnBtnLoginClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Ignores taps while a sign-in is in progress. Every failure path and onResume clear
			// the flag again, so the button works once more after an error or on return.
			if (mClickEventFlag == false) {

				mClickEventFlag = true;

				// email address
                EditText editEmailAddress = (EditText) findViewById(R.id.startup_esid_login_et_address);
                final String emailAddress = editEmailAddress.getText().toString();

    			// Check email address
    			if (ValidatoinUtil.emailAddress(emailAddress) == false) {
    				showSimpleDialog(R.string.dialog_msg_email_address_format_violation, null);
    				mClickEventFlag = false;
    				return;
    			}

                // Password
                EditText editPassword = (EditText) findViewById(R.id.startup_esid_login_et_password);
                final String password = editPassword.getText().toString();

    			// Check the length of password
    			if (ValidatoinUtil.passwordLength(password) == false) {
    				showSimpleDialog(R.string.dialog_msg_password_character_outofrange, null);
    				mClickEventFlag = false;
    				return;
    			}
    			// Check password format
    			if (ValidatoinUtil.passwordFormat(password) == false) {
    				showSimpleDialog(R.string.dialog_msg_password_format_violation, null);
    				mClickEventFlag = false;
    				return;
    			}

                // The local database could not be opened when the screen was created
                if (mDao == null) {
                    showSimpleDialog(getResources().getString(R.string.dialog_msg_signin_failed),
                            getResources().getString(R.string.startup_esid_signup_err_confirm_storage), null);
                    mClickEventFlag = false;
                    return;
                }

                // Display ProgrssDialog
                mProgressDialog.show();
                // Sign in
                mDao.loginUser(emailAddress, password, new MTGolfDao.LoginUserTaskListener() {
                    /** call when succeed in Sign in */
                    public void onSuccess(String userId) {

                        // Keep the user ID
                        StartUpESIDLoginActivity.this.mUserId = userId;

                        // Set User ID to Preferences
                        PreferenceAccessor.setLoginUserId(StartUpESIDLoginActivity.this, StartUpESIDLoginActivity.this.mUserId);

                        // Check whether the news page was modified
                        StartUpESIDLoginActivity.this.checkNewsPageLastModifyDate();
                    }

        			/** process in case of Server Access Error */
        			public void notifyServerAccessExceeption(ServerAccessException e) {

        				// Dismiss progress dialog
        				mProgressDialog.dismiss();
        				mClickEventFlag = false;
        				LogUtil.e("M-Tracer", "notifyServerAccessException");

        				// Title and message are kept in fields and then shown in a simple dialog
        				// with no button listener, so the user stays on this screen.
        				mStErrTitle = getResources().getString(R.string.dialog_msg_signin_failed);
        				mStErrMessage = getServerAccessErrorMessage(e.getErrorType());

        				showSimpleDialog(mStErrTitle, mStErrMessage, null);
        			}

    				/**
    				 * DB access Error
    				 */
    				public void notifyDBAccessException(DBAccessException e) {

    					// Dismiss progress dialog
    					mProgressDialog.dismiss();
    					mClickEventFlag = false;

    					LogUtil.e("M-Tracer", "notifyDBAccessException");

    					// Display the confirmation message for storage
        				mStErrTitle = getResources().getString(R.string.dialog_msg_signin_failed);
        				// A plain DB error asks the user to check free storage; the fatal case
        				// below uses a different storage message.
        				mStErrMessage = getResources().getString(R.string.startup_esid_signup_err_confirm_storage_free_space);

        				showSimpleDialog(mStErrTitle, mStErrMessage, null);
    				}

    				/**
    				 * DB access Fatal Error
    				 */
    				public void notifyDBAccessFatalException(DBAccessFatalException e) {

    					// dismiss ProgressDialog
    					mProgressDialog.dismiss();
    					mClickEventFlag = false;

    					LogUtil.e("M-Tracer", "notifyDBAccessFatalException");

    					// Display the confirmation message for storage
        				mStErrTitle = getResources().getString(R.string.dialog_msg_signin_failed);
        				// Uses the general storage message, unlike the free-space message for a
        				// plain DB error.
        				mStErrMessage = getResources().getString(R.string.startup_esid_signup_err_confirm_storage);
        				
        				showSimpleDialog(mStErrTitle, mStErrMessage, null);
    				}

                    /** call when the user is not registered with the service */
                    public void notifyUnRegisterUserService(String userId) {

                        mProgressDialog.dismiss();
                        mClickEventFlag = false;
                        // Kept in the field because the player registration dialog listener passes
                        // it to the next screen.
                        mUserId = userId;

                        // The account may only be provisionally registered
                        AccountInfo accountInfo;
                        try {
                            accountInfo = mDao.getAccountInfo(mUserId);
                            // A completed registration with no service user leads to player
                            // registration. Otherwise the account is only interim-registered and
                            // sign-in fails.
                            if (accountInfo.isRegistrationCompleted()) {
                            // if registration is completed, advise player registration
                                showSimpleDialog(R.string.login_player_registration, R.string.login_message_encourage_player_registration, mBtnPlayerRegistDialogClickListener);
                            } else {
                                // if there is a temporary registration Error
                                showSimpleDialog(R.string.error_message_sign_in_failed, R.string.dialog_login_interim_registration_error, null);
                            }
                        } catch (DBAccessFatalException e) {
                            // fail in DB Access
                            // Dismiss progress dialog
                            mProgressDialog.dismiss();
                            mClickEventFlag = false;

                            LogUtil.e("M-Tracer", "notifyDBAccessFatalException");
                            // A fatal failure while reading the account is passed to the shared
                            // handler as a read (GET).
                            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
                        }
                    }
                    /** call when user fail authentication of off-line */
                    public void notifyFalseOffLineValidation() {

                        // inform user about incorrect authentication when the off-line
                        mProgressDialog.dismiss();
                        mClickEventFlag = false;
                        mStErrTitle = getResources().getString(R.string.dialog_msg_signin_failed);
                        mStErrMessage =  getResources().getString(R.string.dialog_msg_authetication_failed);
                        showSimpleDialog(mStErrTitle, mStErrMessage, null);
                    }
                });
			}
		}

	};

	/**
	 * Click on the button of the player registration dialog
	 */
	private DialogInterface.OnClickListener mBtnPlayerRegistDialogClickListener = new DialogInterface.OnClickListener() {
		/**
		 * execute at Clicking the button of dialog
		 */
		public void onClick(DialogInterface dialog, int which) {

            // Carries the user ID stored by notifyUnRegisterUserService, so that callback must run
            // before this dialog's button is tapped.
            Intent serviceLicenseAgreementIntent = new Intent("com.epson.mtgolf.intent.action.STARTUP_SERVICE_LICENSE_AGREEMENT");
            serviceLicenseAgreementIntent
					.putExtra("com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_USER_ID", mUserId);
            startActivity(serviceLicenseAgreementIntent);
		}
	};

    /**
     * Checks whether the news page has been modified. If it has, the last
     * modified date is stored in the preferences and the notice flag is set.
     */
    private void checkNewsPageLastModifyDate() {
        // The news check needs mUserId, which the sign-in success callback stores before calling
        // this; with no country the check is skipped.
        String country = super.getCountry();
        if (country != null) {
            String url = ContentsUrlUtil.getNoticeFaqCheckUri(country).toString();
            Date lastModifiedDate = PreferenceAccessor.getNewsPageLastModifyDate(
                    this, mUserId, country);
            // The anonymous listener below needs a final copy of the country.
            final String finalCountry = country;

            mDao.checkModifiedPage(url, lastModifiedDate,
                    new MTGolfDao.CheckModifiedPageTaskListener() {

                        public void onCheckFinish(Date lastModifiedDate) {

                            // A null date leaves the stored date and the notice flag unchanged;
                            // only a non-null result records the new date and raises the notice
                            // flag for this user and country.
                            if (lastModifiedDate != null) {
                                PreferenceAccessor.setNewsPageLastModifyDate(
                                        getApplicationContext(), mUserId,
                                        finalCountry, lastModifiedDate);
                                PreferenceAccessor.setSettingsNoticeFlag(
                                        getApplicationContext(), mUserId,
                                        finalCountry, true);
                            }

                            // Sign-in continues whether or not the page changed.
                            StartUpESIDLoginActivity.this
                                    .onSuccessCheckModifiedPage();
                        }
                    });

        } else {
            onSuccessCheckModifiedPage();
        }
    }

    /**
     * After the news page check, starts the analysis main screen, or asks the
     * user to verify the e-mail address when online and not yet verified.
     */
    private void onSuccessCheckModifiedPage() {

        // Dismiss ProgressDialog
        mProgressDialog.dismiss();
        // The flag is cleared before any dialog or screen change, so the sign-in button is usable
        // again if the user comes back.
        mClickEventFlag = false;

        try {
            // Access to DB
            AccountInfo accountInfo = mDao.getAccountInfo(mUserId);

            // Whether e-mail confirmation is completed
            boolean emailAddressVerified = accountInfo.isEmailAddressVerified();
            // Connectivity is checked only after the account read has succeeded; a fatal read
            // error goes to the handler below.
            boolean connected = ConnectUtil.checkConnected(this);

            // In offline, not verification of e-mail address
            if (connected) {
                if (emailAddressVerified) {
                    startAnalysisMain();
                } else {

                    // Ask the user to verify the e-mail address
                    Button positiveButton = showSimpleDialog(
                            R.string.dialog_login_verified_emall_adress,
                            R.string.dialog_msg_verified_emall_adress,
                            R.string.dialog_positive_btn_verified_emall_adress,
                            mPositiveBtnVerifiedDialogClickListener,
                            R.string.dialog_negative_btn_message_verified_emall_adress,
                            mNegativeBtnVerifiedDialogClickListener, null)
                            .getButton(DialogInterface.BUTTON_POSITIVE);
                    // Bold shows the verification request as the suggested choice.
                    positiveButton.setTypeface(Typeface.DEFAULT_BOLD);
                }

            } else {
                startAnalysisMain();
            }
        } catch (DBAccessFatalException e) {

            // Dismiss progress dialog
            mProgressDialog.dismiss();
            mClickEventFlag = false;

            LogUtil.e("M-Tracer", "notifyDBAccessFatalException");
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
        }
    }

	/**
	 * Start Analysis Main screen.
	 */
	private void startAnalysisMain() {

		Intent intent = new Intent();
		intent = new Intent("com.epson.mtgolf.intent.action.ANALYSIS_MAIN");

		startActivity(intent);

	}

	/***
	 * After tapping the positive button, show the progress dialog and request
	 * the verification e-mail for the entered address.
	 */
	private DialogInterface.OnClickListener mPositiveBtnVerifiedDialogClickListener = new DialogInterface.OnClickListener() {
		/**
		 * process at clcikign the positive button
		 */
		public void onClick(DialogInterface dialog, int which) {

            // address
            EditText editEmailAddress = (EditText) findViewById(R.id.startup_esid_login_et_address);
            // The address is read from the field again when the button is tapped, and that value
            // is what the request uses.
            final String emailAddress = editEmailAddress.getText().toString();
            dialog.dismiss();

            // Display ProgressDialog
			mProgressDialog.show();

			// Request e-mail verification
			mDao.requestVerifiedEmailAddress(mUserId, emailAddress,
					new MTGolfDao.RequestVerifiedEmailAddressListener() {
						public void onSuccess() {

							// Dismiss ProgressDialog
							mProgressDialog.dismiss();
							// The main screen opens only after the user acknowledges that the
							// e-mail was sent.
							showSimpleDialog(R.string.dialog_send_verified_emall,
									R.string.dialog_msg_send_verified_emall,
									mBtnSendVerifiedEmailDialogClickListener);
						}

                        /** call in case of Server Access Error */
						public void notifyServerAccessExceeption(ServerAccessException e) {

							// dissmiss progress dialog
							mProgressDialog.dismiss();
							mClickEventFlag = false;

							LogUtil.e("M-Tracer", "notifyServerAccessException");

							mStErrTitle = getString(R.string.dialog_not_send_verified_emall);

							mStErrMessage = getServerAccessErrorMessage(e.getErrorType());
							// Error types 2, 213001 and 1 keep the user on this screen with an
							// error; type 1 gets the user-not-found text in place of the general
							// server message.
							if ( e.getErrorType() == 2
									|| e.getErrorType() == 213001
									|| e.getErrorType() == 1) {

                                if (e.getErrorType() == 1) {
                                    showSimpleDialog(mStErrTitle, getString(R.string.dialog_msg_user_not_found), null);
                                } else {
                                    showSimpleDialog(mStErrTitle, mStErrMessage, null);
                                }

							} else {

								// Continue to the main screen after the message for this error
								if ( e.getErrorType() == 213002) {

									showSimpleDialog(mStErrMessage,
											mBtnSendVerifiedEmailDialogClickListener);
								} else {
									showSimpleDialog(mStErrTitle, mStErrMessage, null);
								}
							}
						}

						/**
						 * DB access Error
						 */
						public void notifyDBAccessException(DBAccessException e) {

							// dismiss ProgressDialog
							mProgressDialog.dismiss();
							mClickEventFlag = false;

							LogUtil.e("M-Tracer", "notifyDBAccessException");

							// Failed to access the DB
							handleDBAccessException(e, CommonParameter.DBHandle.GET);
						}

						/**
						 * DB access Fatal Error
						 */
						public void notifyDBAccessFatalException(
								DBAccessFatalException e) {

							// dismiss ProgressDialog
							mProgressDialog.dismiss();
							mClickEventFlag = false;

							LogUtil.e("M-Tracer", "notifyDBAccessFatalException");

							// Failed to access the DB
							handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);

						}
					});
		}
	};

	/***
	 * Start Analysis Main screen.
	 */
	private DialogInterface.OnClickListener mNegativeBtnVerifiedDialogClickListener = new DialogInterface.OnClickListener() {
		/**
		 * Process when clicking on Negative button
		 */
		public void onClick(DialogInterface dialog, int which) {

			// Declining verification still opens the main screen.
			startAnalysisMain();
		}
	};

	/**
	 * Start Analysis Main screen after the verification e-mail dialog.
	 */
	private DialogInterface.OnClickListener mBtnSendVerifiedEmailDialogClickListener = new DialogInterface.OnClickListener() {
		/**
		 * process when clicking on the positive button
		 */
		public void onClick(DialogInterface dialog, int which) {

			// Used both after a successful send and for error type 213002.
			startAnalysisMain();
		}
	};

	@Override
	protected int getCustomTitle() {
		// Title resource shown in the common title area.
		return R.string.startup_esid_login_title;
	}
}
