package com.epson.mtgolf.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.WebViewUtil;

public class SettingsCopyRightActivity  extends MTGolfBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_web_view);

        // WebView設定
        WebView copyRightWebView = (WebView) findViewById(R.id.common_web_view);

        // コンテンツを読み込む
        copyRightWebView.loadDataWithBaseURL(null,
                                        WebViewUtil.readFileData(this, R.raw.mtg_copyright_items),
                                        "text/html",
                                        "utf-8",
                                        null);

        // WebViewの背景色設定＆文字サイズ設定
        WebViewUtil.settingWebView(this, copyRightWebView);
    }

    @Override
    protected int getCustomTitle() {
        return R.string.settings_copy_right_title;
    }
}
