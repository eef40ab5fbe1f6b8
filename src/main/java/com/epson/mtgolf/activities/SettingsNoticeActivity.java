package com.epson.mtgolf.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.dao.PreferenceAccessor;

import java.util.Locale;

/**
 * 《共通画面説明》
 * お知らせ画面
 *
 *《クラス説明》
 * お知らせ処理
 *
 */
public class SettingsNoticeActivity extends MTGolfBaseActivity {

    /**
     * Announcement pages bundled in the app's assets; the Japanese page is chosen by locale.
     */
    private static final String RES_URL_JAPAN = "file:///android_asset/Announce/index.html";
    private static final String RES_URL_OTHER = "file:///android_asset/AnnounceEn/index.html";

    /**
     * Shows the announcement page and marks it read for the logged-in user and country.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.common_web_view);

        // Use the WebView from the layout as the content view
        WebView webView = (WebView)findViewById(R.id.common_web_view);
        // The layout is inflated first only so the WebView can be found. The WebView then becomes
        // the whole content view.
        setContentView(webView);
        // Matches only the exact ja_JP locale. Japanese with another region, or with no region,
        // gets the English page.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            webView.loadUrl(RES_URL_JAPAN);
        } else {
            webView.loadUrl(RES_URL_OTHER);
        }

        // Notice read: the new-notice flag goes off
        PreferenceAccessor.setSettingsNoticeFlag(this, PreferenceAccessor.getLoginUserId(this), super.getCountry(), false);
    }

    // Set custom title for header
    @Override
    protected int getCustomTitle() {
        return R.string.general_announcement;
    }
}
