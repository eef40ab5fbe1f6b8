/*
 * Shows the software license agreement in a web view: onCreate loads the HTML raw resource as
 * UTF-8 data, then applies the shared WebViewUtil settings, and getCustomTitle supplies the screen
 * title.
 */
package com.epson.mtgolf.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.WebViewUtil;

public class SettingsAgreementActivity  extends MTGolfBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_web_view);

        // WebView設定
        WebView agreementWebView = (WebView) findViewById(R.id.common_web_view);
        // コンテンツを読み込む
        agreementWebView.loadData(WebViewUtil.readFileData(this, R.raw.software_license_agreement),
                "text/html; charset=utf-8" , "utf-8");
        // WebViewの背景色設定＆文字サイズ設定
        WebViewUtil.settingWebView(this, agreementWebView);
    }

    @Override
    protected int getCustomTitle() {
        return R.string.agreement_of_use_title;
    }
}
