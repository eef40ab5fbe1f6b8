package com.epson.mtgolf.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.ContentsUrlUtil;
import com.epson.mtgolflib.commons.util.LocaleUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;

/**
 * 使い方画面
 */
public class GuideActivity extends MTGolfBaseActivity {
    /**
     * These indices must match the values callers put under KEY_GUIDE_CURRENT_VIEW_INDEX, since
     * the switch in onCreate compares against them directly.
     */
    private static final int DETAIL_FACE_VIEW_INDEX     = 0;    /** インパクト画像ページのインデックス */
    private static final int DETAI_SPEED_VIEW_INDEX     = 1;    /** スイングスピードページのインデックス */
    private static final int DETAIL_ROTATION_VIEW_INDEX = 2;    /** 肩の回転角度ページのインデックス */
    private static final int DETAIL_TEMPO_VIEW_INDEX    = 3;    /** スイングテンポページのインデックス */

    /** 使い方画面表示 Extra Key */
    public static final String KEY_GUIDE_CURRENT_VIEW_INDEX = "com.epson.mtgolf.extras.GUIDE_CURRENT_VIEW_INDEX";

    /** JavaScript DOMリンクセットメソッド */
    private static final String SET_TARGET_URL_METHOD = "javascript:setTargetUrl('%s', '%s', '%s', '%s')";

    /** 説明画面のカレントページのインデックス */
    private int mCurrentViewIndex = -1;

    /** 国コード */
    private String mCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide);
        
        // 国設定を取得する
        mCountry = LocaleUtil.getDefualtCountry();
        // The locale country set above stays in effect unless a stored profile for the logged-in
        // user is found.
        try {
            // ローカルDB
            MTGolfDao dao = new MTGolfDao(this);

            // ログイン中のユーザプロフィールID取得
            String userId = PreferenceAccessor.getLoginUserId(this);

            // プロフィールを取得する。
            ProfileInfo profileInfo = dao.getProfileInfo(userId);
            // When no profile is returned for the user ID, mCountry keeps the locale default.
            if(profileInfo != null) {
            	mCountry = profileInfo.getCountry();
            }
        } catch (DBAccessException e) {
            // Both DB failures are only logged, so the guide still opens using the locale country.
            LogUtil.e("M-Tracer", e.getMessage());
        } catch (DBAccessFatalException e) {
            LogUtil.e("M-Tracer", e.getMessage());
        }
        
        final WebView webView = new WebView(this);
        // JavaScriptを有効にする
        webView.getSettings().setJavaScriptEnabled(true);
        // ホーム以外のページもこの WebView で表示する
        webView.setWebViewClient(new WebViewClient() {
            // This runs after every finished load, including pages reached by following links, so
            // each page gets its link targets set. The four %s slots are filled in order:
            // about-app, manual, lessons and video tutorials URLs. Each is built from mCountry as
            // it stands at that moment.
            @Override
            public void onPageFinished(WebView view, String url) {
                // ページ読み込み後コントローラに対しリンクを設定する
                webView.loadUrl(String.format(SET_TARGET_URL_METHOD,
                        ContentsUrlUtil.getAboutAppUri(mCountry),
                        ContentsUrlUtil.getManualUri(mCountry),
                        ContentsUrlUtil.getLessonsUri(mCountry),
                        ContentsUrlUtil.getVideoTutorialsUri(mCountry)));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "http://"から始まるURLはブラウザアプリで表示
                boolean ret = false;
                if (url != null && url.startsWith("http://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    ret = true;
                }
                return ret;
            }
        });


        setContentView(webView);

        // インテントから表示するページ番号を取得する
        Intent intent = getIntent();
        // If the extra is absent, the initial value of -1 is returned, which falls to the overview
        // page.
        mCurrentViewIndex = intent.getIntExtra(KEY_GUIDE_CURRENT_VIEW_INDEX, mCurrentViewIndex);

        // Example: index 2 loads the rotation guide, while -1 or any out-of-range value such as 7
        // loads the overview.
        switch (mCurrentViewIndex) {
            case DETAIL_FACE_VIEW_INDEX :
                // インパクト画像ページ
                webView.loadUrl(ContentsUrlUtil.getInpactGuideUrl());
                break;
            case DETAI_SPEED_VIEW_INDEX :
                // スイングスピードページ
                webView.loadUrl(ContentsUrlUtil.getSpeedGuideUrl());
                break;
            case DETAIL_ROTATION_VIEW_INDEX :
                // 肩の回転角度ページ
                webView.loadUrl(ContentsUrlUtil.getRotationGuideUrl());
                break;
            case DETAIL_TEMPO_VIEW_INDEX :
                // スイングテンポページ
                webView.loadUrl(ContentsUrlUtil.getTempoGuideUrl());
                break;
            default :
                // 概要ページ
                webView.loadUrl(ContentsUrlUtil.getOverViewGuideUrl());
                break;
        }
    }
    
	/**
	 * タイトルIDを取得する
	 * @return タイトルID
	 */
	@Override
	protected int getCustomTitle() {
		return R.string.guide_title;
	}
}
