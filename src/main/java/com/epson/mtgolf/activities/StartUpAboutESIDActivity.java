/*
 * Shows the bundled about_esid HTML page in a WebView under its own title.
 */
package com.epson.mtgolf.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.WebViewUtil;

public class StartUpAboutESIDActivity extends MTGolfBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.common_web_view);

            final WebView webView = (WebView) findViewById(R.id.common_web_view);
            webView.loadData(readSLAHtmlData(), "text/html; charset=utf-8",
                  "utf-8");

            // onCreate already runs on the UI thread, so this Runnable runs at once, applying the
            // WebViewUtil settings after the page load has been started.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewUtil.settingWebView(StartUpAboutESIDActivity.this, webView);
                }
            });
    }

    /**
     * Reads the raw about_esid HTML.
     */
    private String readSLAHtmlData(){
        // The HTML comes from a raw resource packaged with the app, not from the network.
        return WebViewUtil.readFileData(this, R.raw.about_esid);
    }

	@Override
	protected int getCustomTitle() {
        return R.string.startup_about_esid_title;
	}

}
