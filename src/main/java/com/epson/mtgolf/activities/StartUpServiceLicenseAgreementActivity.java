/*
 * Shows the license agreement and privacy statement in a WebView and lets the user agree. Two
 * display buttons swap which bundled HTML document is loaded and which button is highlighted. The
 * agree button opens the in-app signup screen when a user ID and access token arrived as extras.
 * Otherwise it starts endpoint registration: a generated state is stored in preferences and the
 * register endpoint URI is opened. The result comes back through onNewIntent, where the returned
 * state must match the stored one before state and code are forwarded to the main startup screen,
 * and one flag guards every button and the back key against repeated presses.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonStrings;
import com.epson.mtgolflib.commons.util.EndpointUtil;
import com.epson.mtgolflib.commons.util.WebViewUtil;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccessTokenInfo;

/**
 * 【利用許諾契約画面】
 * 
 * サービス利用の許諾を得る画面。
 * 
 * エンドポイント要求時のパラメータ記録。
 */
public class StartUpServiceLicenseAgreementActivity extends MTGolfBaseActivity implements View.OnClickListener {

    private Button mSlaButton = null;
    private Button mPrivacyStatementButton = null;
    private boolean mClickEventFlag;
    /**
     * Resource ID of the document currently shown; the display buttons compare against it, so
     * pressing the button of the document already shown reloads nothing.
     */
    private int mDisplayHTMLId = R.raw.epson_mtg_sla;

    /** リクエストパラメータ USER_ID */
    public static final String STARTUP_PLAYER_SIGNUP_USER_ID = "com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_USER_ID";

    /** リクエストパラメータ ACCESS_TOKEN */
    public static final String STARTUP_PLAYER_SIGNUP_ACCESS_TOKEN = "com.epson.mtgolf.extras.STARTUP_PLAYER_SIGNUP_ACCESS_TOKEN";

    // リクエストパラメータ
    /** ユーザID */
    private String mUserId;
    /** アクセストークン */
    private AccessTokenInfo mAccessTokenInfo;

    /** 同意ボタン押下リスナー。 */
    private View.OnClickListener mOnBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            // Unlike the display buttons, this flag is not cleared after starting the next screen;
            // it stays set until onResume runs again, so taps made before the activity leaves the
            // foreground are ignored.
            if (!mClickEventFlag) {
                mClickEventFlag = true;
                
                // 起動するアクティビティ
                Intent intent = new Intent();

                switch (v.getId()) {
                case R.id.btn_sla:
                    // Both a non-empty user ID and a token are needed for in-app signup; mUserId
                    // starts as an empty string in onCreate, so without extras the endpoint path
                    // is taken.
                    if(mUserId.length() > 0 && mAccessTokenInfo != null) {
                        // 選手情報初期登録画面に遷移
                        intent.setAction("com.epson.mtgolf.intent.action.STARTUP_PLAYER_SIGNUP");

                        // リクエストパラメータ 選手情報初期登録画面 USER_ID
                        intent.putExtra(STARTUP_PLAYER_SIGNUP_USER_ID, mUserId);

                        // リクエストパラメータ 選手情報初期登録画面 ACCESS_TOKEN
                        intent.putExtra(STARTUP_PLAYER_SIGNUP_ACCESS_TOKEN, mAccessTokenInfo);

                        // 同意URLリクエストフラグ
                        intent.putExtra("com.epson.mtgolf.extras.ESID_SIGNUP_FLAG", true);

                    } else {
                        // state取得
                        String state = EndpointUtil.makeState();

                        // Preferenceに格納
                        PreferenceAccessor.setLoginEndpointState(StartUpServiceLicenseAgreementActivity.this, state);

                        // Preferenceに利用規約同意URL指定
                        PreferenceAccessor.setLoginEndpointWhichOpened(StartUpServiceLicenseAgreementActivity.this,
                                2);

                        // Marks the endpoint round trip as pending; onBackPressed clears this
                        // again when the user leaves the screen instead.
                        EndpointUtil.setIsWaiting(true);

                        // The state is passed in to build the register URI and was stored in
                        // preferences above; onNewIntent compares the state that comes back with
                        // this stored copy.
                        Uri uri = EndpointUtil.getRegisterEndpointUri(state);
                        // ACTION_VIEW with the URI lets the system open it with whichever app
                        // handles viewing that URI.
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
            }
                    break;

                default:
                    break;
                }
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_service_license_agreement);

        // SLA,プライバシーステートメントボタン取得
        mSlaButton = (Button) findViewById(R.id.btn_sla_display);
        mSlaButton.setOnClickListener(this);
        mPrivacyStatementButton = (Button) findViewById(R.id.btn_privacy_statement_display);
        mPrivacyStatementButton.setOnClickListener(this);

        // 背景色初期化
        mSlaButton.setBackgroundColor(getResources().getColor(R.color.btn_pressed));
        // The agreement is shown first, so its button starts highlighted and the statement button
        // does not.
        mPrivacyStatementButton.setBackgroundColor(getResources().getColor(R.color.btn_unpressed));

        // 表示するHTMLIDを初期化
        mDisplayHTMLId = R.raw.epson_mtg_sla;

        // 利用許諾契約文をWebViewに表示
        displayWebView(mDisplayHTMLId);

        Button btnAgree = (Button) findViewById(R.id.btn_sla);
        btnAgree.setOnClickListener(mOnBtnClickListener);

        mUserId = "";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 同意/許諾 成功時
        if (intent != null) {
            // state,codeを取得
            String state = intent.getStringExtra("state");
            String authorizationCode = intent.getStringExtra("code");

            // PreferenceからstateをGet
            String preState = PreferenceAccessor.getLoginEndpointState(this);

            // A missing stored state, a missing returned state or any difference between the two
            // leads to the error dialog instead of continuing.
            if (preState != null && preState.equals(state)) {
                Intent intentStartupMain = new Intent();
                intentStartupMain.setAction("com.epson.mtgolf.intent.action.STARTUP_MAIN");
                intentStartupMain.putExtra("state", state);
                intentStartupMain.putExtra("code", authorizationCode);
                // CLEAR_TOP with SINGLE_TOP returns to an existing main startup screen in the
                // task, closing the screens above it, and delivers this intent to that instance
                // instead of creating another one.
                intentStartupMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentStartupMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentStartupMain);
            } else {
                // エラーメッセージ作成
                String errTitle = getResources().getString(CommonStrings.STR_ID_E021);
                String errMessage = getResources().getString(CommonStrings.STR_ID_E037);

                // エラーダイアログを表示。
                showSimpleDialog(errTitle, errMessage, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mClickEventFlag = false;
        
        // Extras are read on every resume; when present they replace the empty user ID set in
        // onCreate with the signup parameters used by the agree button.
        if(getIntent().getExtras() != null){
            mUserId = getIntent().getStringExtra(STARTUP_PLAYER_SIGNUP_USER_ID);
            mAccessTokenInfo = (AccessTokenInfo) getIntent().getSerializableExtra(STARTUP_PLAYER_SIGNUP_ACCESS_TOKEN);
        }
    }

    /**
     * 利用許諾契約文をWebViewに表示する。
     * 
     * @param htmlID
     *            表示するHTMLのリソースID
     */
    private void displayWebView(int htmlID) {

        // WebViewの取得
        WebView webView = (WebView) findViewById(R.id.service_license_agreement_webview);

        // rawから取得したHTMLデータをstringにする
        String html = WebViewUtil.readFileData(this, htmlID);

        // WebView表示
        webView.loadData(html, "text/html; charset=utf-8", "utf-8");

        WebViewUtil.settingWebView(this, webView);
    }

    @Override
    protected int getCustomTitle() {
        return R.string.startup_service_license_agreement_title;
    }

    @Override
    public void onClick(View v) {
        
        // The display switch runs synchronously, so the flag is cleared again at the end of this
        // same call; it only blocks re-entry while the switch runs.
        if (!mClickEventFlag) {
            mClickEventFlag = true;
            // 各ボタン処理
            switch (v.getId()) {
            case R.id.btn_sla_display:
                // 表示中でない場合には、利用許諾契約文に切り替える
                if (mDisplayHTMLId != R.raw.epson_mtg_sla) {
                    mDisplayHTMLId = R.raw.epson_mtg_sla;
                    displayWebView(R.raw.epson_mtg_sla);
                    // 背景色変更
                    mSlaButton.setBackgroundColor(getResources().getColor(R.color.btn_pressed));
                    mPrivacyStatementButton.setBackgroundColor(getResources().getColor(R.color.btn_unpressed));
                }

                break;
            case R.id.btn_privacy_statement_display:

                // 表示中でない場合には、ステートメントに切り替える
                if (mDisplayHTMLId != R.raw.mtg_privacy_statement) {
                    mDisplayHTMLId = R.raw.mtg_privacy_statement;
                    displayWebView(R.raw.mtg_privacy_statement);
                    // 背景色変更
                    mSlaButton.setBackgroundColor(getResources().getColor(R.color.btn_unpressed));
                    mPrivacyStatementButton.setBackgroundColor(getResources().getColor(R.color.btn_pressed));
                }
                break;

            default:
                break;
            }
            mClickEventFlag = false;
        }
    }

    /** バックキーの連続押下を抑制して画面を閉じる。 */
    @Override
    public void onBackPressed() {
        
        // The flag is not cleared here, so further back presses before the activity finishes are
        // ignored; the waiting state set when the register endpoint was opened is cleared before
        // closing.
        if (!mClickEventFlag) {
            mClickEventFlag = true;
            EndpointUtil.setIsWaiting(false);
            finish();
        }
    }

}
