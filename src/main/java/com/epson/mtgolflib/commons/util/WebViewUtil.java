package com.epson.mtgolflib.commons.util;

import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * WebView 表示ユーティリティ。
 */
public final class WebViewUtil {

	private WebViewUtil() {
	}

    /**
     * Reads a raw HTML resource. readLine drops line breaks, so lines are joined with nothing
     * between them. On IOException the text read so far is returned, which may be empty.
     */
    public static String readFileData(Context context, int rawResId) {
        StringBuilder data = new StringBuilder();
        String line;

        try {
            InputStream rawIs = context.getResources()
                    .openRawResource(rawResId);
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

    /**
     * WebView の表示設定。
     */
    public static void settingWebView(Context context, WebView webView) {
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
    }
}
