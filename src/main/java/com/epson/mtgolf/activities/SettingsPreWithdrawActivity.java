/*
 * Shows a notice before account withdrawal and opens the withdrawal screen when OK is pressed.
 * onCreate reads the logged-in user id and opens the database. When both are available, the
 * account info decides whether the explanation text is replaced. The OK handler starts the
 * withdrawal action for a result, guarded by mClickEventFlag. onResume resets that flag, so one
 * press opens at most one withdrawal screen per resume. onActivityResult closes this screen
 * whenever the result code is RESULT_CANCELED.
 */
package com.epson.mtgolf.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;

/**
 * 退会予告画面。アカウント情報に基づき説明文の表示を切り替える。
 */
public class SettingsPreWithdrawActivity extends MTGolfBaseActivity {

    /**
     * Read from preferences in onCreate. If it is null, the account lookup is skipped and the
     * default text stays.
     */
    private String mLoginUserID;

    /** クリックイベント判定用フラグ */
    private boolean mClickEventFlag;

    /** データベースアクセス */
    private MTGolfDao mDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトセット
        setContentView(R.layout.settings_pre_withdraw);

        // ボタンの取得
        Button btnOk = (Button) findViewById(R.id.settings_pre_withdraw_btn_ok);

        // ボタンイベントリスナー設定
        btnOk.setOnClickListener(mOnBtnOkClickListener);

        // ログイン中のユーザIDを取得
        mLoginUserID = PreferenceAccessor.getLoginUserId(this);

        // DB接続インスタンス取得
        try {
            mDao = new MTGolfDao(this);
        } catch (DBAccessException e) {
            handleDBAccessException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }

        // Both the database object and a user id are required. If either is missing, the layout's
        // default message is shown.
        if (mDao != null && mLoginUserID != null) {
            try {
                // センシングIDが有効なアカウントでは説明文を差し替える
                AccountInfo accountInfo = mDao.getAccountInfo(mLoginUserID);
                // accountInfo is used without a null check.
                if (accountInfo.isSensingIdEnable()) {
                    ((TextView) findViewById(R.id.settings_pre_withdraw_message_alert))
                            .setText(R.string.settings_pre_withdraw_explanation);
                }
            } catch (DBAccessFatalException e) {

                // A fatal read error shows a dialog whose button closes this screen.
                handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsPreWithdrawActivity.this.finish();
                    }
                });

                LogUtil.e("M-Tracer", e.getMessage(), e);
            }
        }
    }

    @Override
    protected int getCustomTitle() {
        return R.string.settings_pre_withdraw_title;
    }

    @Override
    public void onResume() {
        super.onResume();
        // クリックイベント判定用フラグ更新
        mClickEventFlag = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code keeps this screen open. The OK button works again after return
        // because onResume clears mClickEventFlag.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    private View.OnClickListener mOnBtnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ダブルクリック無効
            if (!mClickEventFlag) {
                // The flag is set before the start call, so a second tap before this screen pauses
                // is ignored.
                mClickEventFlag = true;
                Intent intent = new Intent("com.epson.mtgolf.intent.action.SETTINGS_WITHDRAW");
                // Request code 0 is not checked in onActivityResult.
                startActivityForResult(intent, 0);
            }
        }
    };
}
