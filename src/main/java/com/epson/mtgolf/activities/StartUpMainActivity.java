/*
 * Start screen that logs a user in through a login page opened in a browser view, or leads to
 * registration or password reset, and goes straight to the analysis screen when a login user id is
 * already stored. The login button saves a random state and opens the login page. The result comes
 * back through onNewIntent, where the state is checked and the authorization code is exchanged for
 * a user id and access token. The local account count then decides whether to sync the login or
 * first offer to delete an account; after a sync the news page date is checked and the analysis
 * screen starts. mClickEventFlag is shared by the three buttons and the back key, blocking a
 * second action until onResume, a cancel or an error clears it.
 */
package com.epson.mtgolf.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.CommonStrings;
import com.epson.mtgolflib.commons.util.ContentsUrlUtil;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.EndpointUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccessTokenInfo;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * This is StartUpMainActivity.
 *
 */
public class StartUpMainActivity extends MTGolfBaseActivity {

    // Intent key
    /** IntentKey */
    public static final String KEY_STARTUP_MAIN_EMAIL_ADDRESS = "com.epson.mtgolf.extras.STARTUP_MAIN_EMAIL_ADDRESS";
    public static final String KEY_SETTING_HELP_INDEX = "com.epson.mtgolf.extras.SETTING_HELP_INDEX";
    /** BtnClickEventFlag */
    private boolean mClickEventFlag;

    /** MTGolfDao */
    private MTGolfDao mDao;
    /** ProgressDialog */
    private Dialog mProgressDialog;
    /**  AccountInfoList */
    private List<AccountInfo> mLocalAccountInfo;
    /** UserId */
    private String mUserId;
    /** AccessToken */
    private AccessTokenInfo mAccessTokenInfo;

    /** Error title */
    private String mStErrTitle;
    /** Error message */
    private String mStErrMessage;

    /** Dialog title */
    private String mStDlgTitle;
    /** Dialog message text */
    private String mStDlgTxt;
    /** Dialog button string (Positive) */
    private String mStDlgPosBtn;
    /** Dialog button string (Negative) */
    private String mStDlgNegBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startIntent = getIntent();
        // An intent carrying this extra set to true ends the activity at once; the return skips
        // building the layout, the listeners and the auto-login check.
        boolean appExit = startIntent.getBooleanExtra("com.epson.mtgolf.extras.APP_EXIT", false);
        if (appExit) {
            finish();
            return;
        }

        setContentView(R.layout.startup_main);

        // If the DAO cannot be opened, the error goes to the base class handlers and mDao stays
        // null; onNewIntent and getLocalAccountCount check for null and stop instead of using it.
        try {
            mDao = new MTGolfDao(this);
        } catch (DBAccessException e) {
            handleDBAccessException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
        }

        Button btnLogin = (Button)findViewById(R.id.startup_main_btn_login);
        Button btnRegistration = (Button)findViewById(R.id.startup_main_btn_registration);
        Button btnResetPassword = (Button)findViewById(R.id.startup_main_btn_reset_password);
        btnLogin.setOnClickListener(mBtnLoginClickListener);
        btnRegistration.setOnClickListener(mBtnRegistrationClickListener);
        btnResetPassword.setOnClickListener(mBtnResetPasswordClickListener);

        // Created once and reused: shown before the token exchange and dismissed on every callback
        // path, or in onSuccessCheckModifiedPage after a successful sync.
        mProgressDialog = DialogUtil.createProgressDialog(this);

       // start auto login
        if (PreferenceAccessor.getLoginUserId(this)==null
                || PreferenceAccessor.getLoginUserId(this).length()==0) {
            // do nothing
        }  else {

           // A non-empty stored login user id is written only after a successful sync, so the
           // analysis screen opens without asking for the login again; with no id or an empty one,
           // the start screen stays.
           Intent intent = new Intent(
                   "com.epson.mtgolf.intent.action.ANALYSIS_MAIN");
           startActivityForResult(intent, 0);
       }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }

        // The login page returns here with "state" and "code" extras. The state must equal the
        // value saved by the login button; if nothing was saved or the values differ, an error
        // dialog is shown before any server call.
        String state = intent.getStringExtra("state");
        String authorizationCode = intent.getStringExtra("code");
        String endpointState = PreferenceAccessor.getLoginEndpointState(this);
        if (endpointState == null || !endpointState.equals(state)) {
            // state mismatch: show login error
            mStErrTitle = getResources().getString(CommonStrings.STR_ID_E020);
            mStErrMessage = getResources().getString(CommonStrings.STR_ID_E037);
            showSimpleDialog(mStErrTitle, mStErrMessage, null);
            return;
        }

        // mDao is null only when opening the database failed in onCreate.
        if (mDao == null) {
            return;
        }

        mProgressDialog.show();

        // Asynchronous exchange of the authorization code for a user id and access token; exactly
        // one of the callbacks below ends the progress dialog.
        mDao.getAccessTokenByAuthorizationCode(authorizationCode, new MTGolfDao.GetAccessTokenByAuthorizationCodeTackListener() {
            @Override
            public void onSuccess(String userId, AccessTokenInfo accessToken) {
                LogUtil.d("loginUserTest", "onSuccess():" + userId);
                boolean sync = false;
                // count local accounts
                int result = getLocalAccountCount();

                // A negative count means the database error was already handled inside
                // getLocalAccountCount, so only the guard is released. At five or more accounts
                // the login syncs only if this user id is already stored locally and needs no new
                // slot; under five it always syncs. Example: count 5 with the id not in the list
                // leads to the delete-account dialog.
                if (result < 0) {
                    mClickEventFlag = false;
                    return;
                } else if (result >= 5) {
                    // account count has reached max
                    // check if userid is registered
                    sync = searchLocalAccountUserId(userId, mLocalAccountInfo);
                } else {
                    sync = true;
                }

                if (sync) {
                    // On success the user id is stored for later auto-login, and the news page
                    // check runs before the analysis screen opens.
                    mDao.syncToLogin(userId, accessToken, new MTGolfDao.SyncToLoginTackListener() {
                        @Override
                        public void onSuccess(String userId) {
                            mUserId = userId;
                            PreferenceAccessor.setLoginUserId(StartUpMainActivity.this,mUserId);
                            checkNewsPageLastModifyDate();
                        }

                        @Override
                        public void notifyUnRegisterUserService(String userId, AccessTokenInfo accessToken) {
                            mProgressDialog.dismiss();
                            mUserId = userId;
                            mAccessTokenInfo = accessToken;
                            mClickEventFlag = false;
                            // The id and token are kept in fields because
                            // mBtnPlayerRegistDialogClickListener passes them on when the user
                            // accepts the registration dialog.
                            int dialogTitleResId = R.string.login_player_registration;
                            int dialogMessageResId = R.string.login_message_encourage_player_registration;
                            showSimpleDialog(dialogTitleResId, dialogMessageResId, mBtnPlayerRegistDialogClickListener);
                        }

                        @Override
                        public void notifyServerAccessExceeption(
                                ServerAccessException e) {
                            mProgressDialog.dismiss();
                            mClickEventFlag = false;

                            // show exception message
                            LogUtil.e("M-Tracer",
                                    "notifyServerAccessException");

                            // The login button stores 1 here, so that case uses the E020 title and
                            // any other stored value uses E021; the message comes from the
                            // exception's error type.
                            if (PreferenceAccessor
                                    .getLoginEndpointWhichOpened(StartUpMainActivity.this) == 1) {
                                mStErrTitle = getResources().getString(
                                        CommonStrings.STR_ID_E020);
                            } else {
                                mStErrTitle = getResources().getString(
                                        CommonStrings.STR_ID_E021);
                            }

                            // get error message
                            mStErrMessage = getServerAccessErrorMessage(e
                                    .getErrorType());
                            showSimpleDialog(mStErrTitle, mStErrMessage, null);
                        }

                        @Override
                        public void notifyDBAccessException(
                                DBAccessException e) {
                            mProgressDialog.dismiss();
                            mClickEventFlag = false;
                            LogUtil.e("M-Tracer",
                                    "notifyDBAccessException");
                            handleDBAccessException(e,
                                    CommonParameter.DBHandle.GET);
                        }

                        @Override
                        public void notifyDBAccessFatalException(
                                DBAccessFatalException e) {
                            mProgressDialog.dismiss();
                            mClickEventFlag = false;
                            LogUtil.e("M-Tracer",
                                    "notifyDBAccessFatalException");
                            handleDBAccessFatalException(e,
                                    CommonParameter.DBHandle.GET);
                        }

                    });
                } else {
                    // The account limit is reached and this user is not stored locally. The id and
                    // token are kept, and the login button view is passed so that setDlgString
                    // picks the sign-in title and the positive handler adds the id and token to
                    // the delete intent. The guard stays set until the dialog is cancelled or the
                    // activity resumes.
                    mProgressDialog.dismiss();
                    mUserId = userId;
                    mAccessTokenInfo = accessToken;

                    showDeleteAccountCheckDialog(findViewById(R.id.startup_main_btn_login));
                }
            }

            @Override
            public void notifyServerAccessExceeption(
                    ServerAccessException e) {
                mProgressDialog.dismiss();
                mClickEventFlag = false;

                // show exception message
                LogUtil.e("M-Tracer",
                        "notifyServerAccessException");

                if (PreferenceAccessor
                        .getLoginEndpointWhichOpened(StartUpMainActivity.this) == 1) {
                    mStErrTitle = getResources().getString(
                            CommonStrings.STR_ID_E020);
                } else {
                    mStErrTitle = getResources().getString(
                            CommonStrings.STR_ID_E021);
                }

                // get error message
                mStErrMessage = getServerAccessErrorMessage(e.getErrorType());
                showSimpleDialog(mStErrTitle, mStErrMessage, null);
            }

            @Override
            public void notifyIdTokenVerifyError() {
                // ID token verification failed: same title choice as the server error, but always
                // the E037 message.
                mProgressDialog.dismiss();
                mClickEventFlag = false;

                // show exception message
                LogUtil.e("M-Tracer",
                        "notifyIdTokenVerifyError");

                if (PreferenceAccessor
                        .getLoginEndpointWhichOpened(StartUpMainActivity.this) == 1) {
                    mStErrTitle = getResources().getString(
                            CommonStrings.STR_ID_E020);

                } else {
                    mStErrTitle = getResources().getString(
                            CommonStrings.STR_ID_E021);
                }

                mStErrMessage = getResources().getString(
                        CommonStrings.STR_ID_E037);
                showSimpleDialog(mStErrTitle, mStErrMessage, null);
            }

        });

}

/**
 * When a country is known, the DAO checks the notice/FAQ page against the date last stored for
 * this user and country. A non-null date from the check is saved and raises the settings notice
 * flag for that user and country. Both branches end in onSuccessCheckModifiedPage, so the analysis
 * screen opens whether or not the page changed.
 */
private void checkNewsPageLastModifyDate() {
    String country = super.getCountry();
    if (country != null) {
        String url = ContentsUrlUtil.getNoticeFaqCheckUri(country).toString();
        Date lastModifyDate = PreferenceAccessor.getNewsPageLastModifyDate(this, mUserId, country);
        mDao.checkModifiedPage(url, lastModifyDate, new MTGolfDao.CheckModifiedPageTaskListener() {
            @Override
            public void onCheckFinish(Date lastModifyDate) {
                if (lastModifyDate != null) {
                    PreferenceAccessor.setNewsPageLastModifyDate(getApplicationContext(), mUserId, country, lastModifyDate);
                    PreferenceAccessor.setSettingsNoticeFlag(getApplicationContext(), mUserId, country, true);
                }
                onSuccessCheckModifiedPage();
            }
        });
    } else {
        onSuccessCheckModifiedPage();
    }
}

    /**
     * Last step of a successful login: the progress dialog is closed and the guard released before
     * the analysis screen starts.
     */
    private void onSuccessCheckModifiedPage() {
        mProgressDialog.dismiss();
        mClickEventFlag = false;
        /**
         * start analysis main
         */
        startAnalysisMain();

    }

    /**
     * Get custom title.
     *
     * @return customTitle
     */
    @Override
    protected int getCustomTitle() {
        return CommonStrings.STARTUP_MAIN_TITLE;
    }

    /**
     * call onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        // guard switch flag initialize
        mClickEventFlag = false;
    }

    /**
     * set dialog string
     */
    private void setDlgString(View v) {
        // The registration button gets the sign-up error title; any other view, including the
        // login button passed from onNewIntent, gets the sign-in title. The message and both
        // button labels are the same for both.
        switch(v.getId())
        {
        case R.id.startup_main_btn_registration:
            mStDlgTitle = getResources().getString(CommonStrings.STARTUP_MAIN_ACCOUNT_SIGNUP_ERR_TITLE);
            break;
        default:
            mStDlgTitle = getResources().getString(CommonStrings.STARTUP_MAIN_ACCOUNT_SIGNIN_ERR_TITLE);
            break;
        }
        mStDlgTxt = getResources().getString(CommonStrings.STARTUP_MAIN_DELETE_ACCOUNT_MSG);
        mStDlgPosBtn = getResources().getString(CommonStrings.STARTUP_MAIN_DELETE_ACCOUNT_POSITIVE_BUTTON);
        mStDlgNegBtn = getResources().getString(CommonStrings.STARTUP_MAIN_DELETE_ACCOUNT_CANCEL_BUTTON);
    }

    /**
     * get accout count
     *
     * @return account count, or -1 on error
     */
    private int getLocalAccountCount() {
        // iRet stays -1 until the list loads, so a missing DAO or a fatal database error returns
        // -1, and callers treat any negative value as failure. After loading, iRet starts at 0 and
        // counts entries.
        int iRet = -1;
        int iLoopFlg = 0;
        if (mDao == null) {
            return iRet;
        }
        try {
            mLocalAccountInfo = mDao.getLocalAccountInfoList();
            iRet = 0;
        } catch (DBAccessFatalException e) {
            iRet=-1;
            LogUtil.e("M-Tracer", "notifyDBAccessFatalException");
            if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            handleDBAccessFatalException(e,
                    CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
            return iRet;
        }
        // calc account number
        for (iLoopFlg = 0; iLoopFlg < mLocalAccountInfo.size(); iLoopFlg++) {
            // Only entries with an email address count toward the limit of five; entries without
            // one are still in mLocalAccountInfo.
            if (mLocalAccountInfo.get(iLoopFlg).getEmailAddress() != null) {
                iRet++;
            }
        }

        //check max account
         if(iRet >= 5){
             // At the limit, accounts without a stored profile are deleted and subtracted.
             // Example: 5 counted, 2 deleted, returns 3, which lets registration or a new login go
             // ahead.
             int deleteCount = deleteNotRegistrationLocalAccount();
             iRet = iRet - deleteCount;
         }
        return iRet;
     }

    /**
     * Walks every loaded local account and deletes each one for which getProfileInfo returns null,
     * counting the deletions. A database exception stops the loop, is passed to the base class
     * handler, and the count done so far is returned.
     */
    private int deleteNotRegistrationLocalAccount() {
        int deleteCount = 0;
        try {
            for (int i=0; i < mLocalAccountInfo.size(); i++) {
                String userId = mLocalAccountInfo.get(i).getUserId();
                ProfileInfo getprofileInfo = mDao.getProfileInfo(userId);
                if (getprofileInfo == null) {
                    mDao.deleteLocalAccountInfo(mLocalAccountInfo.get(i).getUserId());
                    deleteCount++;
                }
            }
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.DELETE);
        } catch (DBAccessException e) {
            handleDBAccessException(e, CommonParameter.DBHandle.DELETE);
       }
        return deleteCount;
    }

    /**
     * showDeleteAccountCheckDialog
     *
     * @param v
     */
    private void showDeleteAccountCheckDialog(View v) {
        // The view id is captured before the listeners are built. The positive button opens the
        // delete-account screen with the loaded local account list. When the dialog came from the
        // login path, the pending user id and token are also added. The negative button only
        // releases the guard.
        setDlgString(v);
        final int id = v.getId();
        // show dialog
        showSimpleDialog(mStDlgTitle, mStDlgTxt,
                mStDlgPosBtn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the waiting flag that the login button sets before opening the
                        // login page.
                        EndpointUtil.setIsWaiting(false);
                        Intent intent = new Intent();
                        intent = new Intent("com.epson.mtgolf.intent.action.STARTUP_DELETE_ACCOUNT");
                        intent.putExtra(
                                "com.epson.mtgolf.extras.STARTUP_DELETE_ACCOUNT_ACCOUNT_INFO",
                                (Serializable)	mLocalAccountInfo);
                        if (id == R.id.startup_main_btn_login) {
                            intent.putExtra(
                                    "com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_USER_ID",
                                    mUserId);
                            intent.putExtra(
                                    "com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_ACCESS_TOKEN",
                                    mAccessTokenInfo);
                        }
                        startActivity(intent);
                    }
                }, mStDlgNegBtn,
                new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        mClickEventFlag = false;
					}
				},
                  null);
    }

    /**
     * search account in local db
     */
    @SuppressLint("DefaultLocale")
    public static boolean searchLocalAccountAddress(String emailAddress, List<AccountInfo> accountInfoList) {
        // Case-insensitive email match: both sides are lower-cased with the default locale,
        // entries with a null address are skipped, and the first match stops the loop.
        // emailAddress must not be null, because toLowerCase is called on it; an empty list
        // returns false.
        boolean blRet = false;
        String stAddress = null;
        int iCount = 0;
        // change strings to lower case
        String setEmailAddress = emailAddress.toLowerCase();

        for (iCount = 0; iCount < accountInfoList.size(); iCount++) {
            if(accountInfoList.get(iCount).getEmailAddress() != null){
             // change strings to lower case
             stAddress = accountInfoList.get(iCount).getEmailAddress().toLowerCase();
                if (setEmailAddress.equals(stAddress)) {
                     blRet=true;
                     break;
                 }
            }
        }
        return blRet;
    }

    /**
     * search account in local db(using UserId)
     */
    @SuppressLint("DefaultLocale")
    private boolean searchLocalAccountUserId(String userId, List<AccountInfo> accountInfoList) {
        // Exact, case-sensitive user id match. userId must be non-null because equals is called on
        // it, while null ids in the list simply fail to match. It returns false for an empty list.
        boolean blRet = false;
        String stUserId = null;
        int iCount = 0;

        for (iCount = 0; iCount < accountInfoList.size(); iCount++) {
            stUserId = accountInfoList.get(iCount).getUserId();
            if (userId.equals(stUserId)) {
                blRet = true;
                break;
            }
        }
        return blRet;
    }

    /**
     * start analysis main.
     */
    private void startAnalysisMain() {
        // Starts the analysis screen as a normal activity; this activity is not finished, so it
        // stays in the back stack.
        Intent intent = new Intent();
        intent = new Intent("com.epson.mtgolf.intent.action.ANALYSIS_MAIN");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The guard keeps repeated back presses from stacking exit dialogs. Confirming finishes
        // this activity; cancelling clears the guard so back works again.
        if (!mClickEventFlag) {
             mClickEventFlag = true;

             final Activity activity1 =this;
             String dialogTitle = getResources().getString(CommonStrings.GENERAL_APP_EXIT_CONFIRMATION_TITLE);
             String dialogMSG =getResources().getString(CommonStrings.GENERAL_APP_EXIT_CONFIRMATION_MSG);
             String dialogPositiveBtn = getResources().getString(CommonStrings.GENERAL_APP_EXIT_CONFIRMATION_POSITIVE_BUTTON);
             String dialogCancelBtn = getResources().getString(CommonStrings.GENERAL_APP_EXIT_CONFIRMATION_CANCEL_BUTTON);
             showSimpleDialog(dialogTitle,dialogMSG, dialogPositiveBtn, new DialogInterface.OnClickListener(){
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     activity1.finish();
                 }
             },dialogCancelBtn, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mClickEventFlag=false;
				}
            } ,
                     null);
        }
    }


    /** Listener of btnLogin onClick */
    private View.OnClickListener mBtnLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ガード処理(切り替えフラグのチェック)
            if (!mClickEventFlag) {
                // ガード処理(切り替えフラグの変更)
                mClickEventFlag = true;

                /**
                 * open the login endpoint
                 */
                String state = EndpointUtil.makeState();
                // The state is saved before the page opens so that onNewIntent can compare it with
                // the returned one, and marker 1 picks the E020 title on errors. The guard is left
                // set while the user is on the login page and is cleared by onResume.
                PreferenceAccessor.setLoginEndpointState(StartUpMainActivity.this, state);
                PreferenceAccessor
                .setLoginEndpointWhichOpened(StartUpMainActivity.this,
                        1);
                EndpointUtil.setIsWaiting(true);

                Uri uri = EndpointUtil.getLoginEndpointUri(state);

                Intent actionViewIntent = new Intent();
                actionViewIntent.setAction("android.intent.action.VIEW");
                actionViewIntent.setData(uri);
                startActivity(actionViewIntent);
            }

        }
    };

    /** Listener of dialog player regist button onClick */
    private DialogInterface.OnClickListener mBtnPlayerRegistDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Uses the user id and token saved in notifyUnRegisterUserService, so the registration
            // screen can continue with the account that just logged in.
            Intent intent = new Intent("com.epson.mtgolf.intent.action.STARTUP_SERVICE_LICENSE_AGREEMENT");
            intent.putExtra("com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_USER_ID" , mUserId);
            intent.putExtra("com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_ACCESS_TOKEN" , mAccessTokenInfo);
            startActivity(intent);
        }
    };

    /** Listener of btnRegistration onClick */
    private View.OnClickListener mBtnRegistrationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ガード処理(切り替えフラグのチェック)
            if (!mClickEventFlag) {
                // ガード処理(切り替えフラグの変更)
                mClickEventFlag = true;

                     // check account local
                    int iLcAccountCount = getLocalAccountCount();

// Check failed.
                if (iLcAccountCount < 0) {
                    // A negative count means a database failure that getLocalAccountCount already
                    // reported; clearing the guard lets the user try again.
                    mClickEventFlag = false;
                    return;
                } else if (iLcAccountCount >= 5) {
                    // Still five or more accounts after the cleanup: the registration button view
                    // makes the dialog use the sign-up title and leaves the user id and token out
                    // of the delete intent.
                    showDeleteAccountCheckDialog(v);
                } else {
                    // Under the limit: the waiting flag is cleared and sign-up goes straight to
                    // the service license agreement.
                    EndpointUtil.setIsWaiting(false);
                    Intent intent = new Intent("com.epson.mtgolf.intent.action.STARTUP_SERVICE_LICENSE_AGREEMENT");
                    startActivity(intent);
                }
            }

        }
    };

    /** Listener of btnResetPassword onClick */
    private View.OnClickListener mBtnResetPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ガード処理(切り替えフラグのチェック)
            if (!mClickEventFlag) {
                // ガード処理(切り替えフラグの変更)
                mClickEventFlag = true;

                // Opens the password reset page in a viewer for the URI; the guard stays set until
                // the activity resumes.
                Uri uri = EndpointUtil.getResetPasswordEndpointUri();

                Intent actionViewIntent = new Intent();
                actionViewIntent.setAction("android.intent.action.VIEW");
                actionViewIntent.setData(uri);
                startActivity(actionViewIntent);
            }
        }
    };

}
