/*
 * Gates app start-up on acceptance of the software license agreement. A flag stored in preferences
 * decides the path: if it is already set, the main activity starts at once with no UI; otherwise
 * the agreement HTML is shown with agree and disagree buttons. Agreeing stores the flag and starts
 * the main activity, while disagreeing or pressing back just finishes.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.WebViewUtil;
import com.epson.mtgolflib.dao.PreferenceAccessor;

/**
 * 利用規約同意ダイアログ用Activity
 */
public class StartUpAgreementOfUseActivity extends MTGolfBaseActivity {

    /**
     * アクティビティ、ダイアログ開始
     */
      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            boolean agreementOfUseFlag = PreferenceAccessor.getAgreementOfUseFlag(this);
            if (agreementOfUseFlag) {
                callMainActivity();
            } else {
                // The theme is set before setContentView so the agreement layout is inflated with
                // AppTheme.
                setTheme(R.style.AppTheme);

                setContentView(R.layout.startup_agreement_of_use);
                final WebView webView = (WebView) findViewById(R.id.service_license_agreement_webview);

                webView.loadData(
                        WebViewUtil.readFileData(this,
                                R.raw.software_license_agreement),
                        "text/html; charset=utf-8", "utf-8");
                WebViewUtil.settingWebView(this, webView);

                final Button agreeButton = (Button) findViewById(R.id.agreement_agree_btn);
                agreeButton.setOnClickListener(mOnAgreeBtnClickListener);

                final Button disagreeButton = (Button) findViewById(R.id.agreement_disagree_btn);
                disagreeButton.setOnClickListener(mOnDisagreeBtnClickListener);
            }
      }

      @Override
      protected int getCustomTitle() {
          return R.string.agreement_of_use_title;
      }

      /**
       * mainActivityへ遷移処理
       */
      private void callMainActivity() {
          final Intent intent = new Intent(
                  "com.epson.mtgolf.intent.action.MAIN");
          startActivity(intent);
      }

      /**
       * 同意するボタン押下時に動作するリスナー
       */
      private View.OnClickListener mOnAgreeBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean agreementOfUseFlag = true;
                // Saving true makes later launches take the shortcut in onCreate straight to the
                // main activity.
                PreferenceAccessor.setAgreementOfUseFlag(StartUpAgreementOfUseActivity.this, agreementOfUseFlag);
                callMainActivity();
            }
      };

      /**
       * 同意しないボタン押下時に動作するリスナー
       */
      private View.OnClickListener mOnDisagreeBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // The flag stays unset, so the agreement is shown again on the next launch.
                  finish();
            }
      };

      /**
       * 戻るボタン押下処理
       */
      @Override
      public void onBackPressed() {
            // Back acts like disagreeing: the screen finishes without saving consent.
            finish();
      }
}
