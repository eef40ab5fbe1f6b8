/*
 * Displays the bundled privacy statement. The HTML raw resource is read into a string and loaded
 * into the shared web-view layout as UTF-8 HTML, and the web view is then configured through
 * WebViewUtil.
 */
package com.epson.mtgolf.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.WebViewUtil;

public class PrivacyStatementActivity extends MTGolfBaseActivity {

	/**
	 * Activityが初めて呼ばれた際に実行する処理.
	 * @param savedInstanceState 保存されたインスタンスの状態
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_web_view);
		final WebView webView = (WebView) findViewById(R.id.common_web_view);

		// プライバシーステートメントファイルロード
		webView.loadData(WebViewUtil.readFileData(this, R.raw.mtg_privacy_statement), "text/html; charset=utf-8", "utf-8");
		// WebViewの各種設定を行う
		WebViewUtil.settingWebView(this, webView);
	}

	@Override
	protected int getCustomTitle() {
		return R.string.privacy_statement_title;
	}
}
