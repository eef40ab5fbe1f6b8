package com.epson.mtgolf.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StartUpAboutESIDActivity extends MTGolfBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.common_web_view);

            final WebView webView = (WebView) findViewById(R.id.common_web_view);
            webView.loadData(readSLAHtmlData(), "text/html; charset=utf-8",
                  "utf-8");

            // onCreate already runs on the UI thread, so this executes at once, after loadData was
            // issued.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                }
            });
    }

    /**
     * Reads the raw about_esid HTML. readLine drops line breaks, so lines are joined with nothing
     * between them. On IOException the text read so far is returned, which may be empty.
     */
    private String readSLAHtmlData(){
        StringBuilder data = new StringBuilder();
        String line;

        try {
            InputStream rawIs = getResources()
                    .openRawResource(R.raw.about_esid);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    rawIs));

            while ((line = br.readLine()) != null) {
                data.append(line);
            }

            br.close();
        } catch (IOException e) {
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }
        return data.toString();
    }

	@Override
	protected int getCustomTitle() {
        return R.string.startup_about_esid_title;
	}

}
