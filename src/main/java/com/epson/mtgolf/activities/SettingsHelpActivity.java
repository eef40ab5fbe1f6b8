/*
 * Help screen with three entries. How-to-use opens an in-app screen by a custom intent action,
 * while FAQ and notice open web URIs that ContentsUrlUtil picks for mCountry. The country starts
 * as the locale default and is replaced by the logged-in user's profile country when one is
 * stored. Entries whose URI is empty are greyed out and disabled. Opening the notice clears a
 * per-user notice flag, and onResume reads that flag back to choose the notice label.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
 * ヘルプ画面。
 */
public class SettingsHelpActivity extends MTGolfBaseActivity {

    /**
     * Read only in onCreate and onClick; notice-flag reads and writes use the base class's
     * getCountry() instead.
     */
    private String mCountry;
    /**
     * クリックリスナー。
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The base class's clickable flag is cleared on the first tap, so further taps are
            // ignored until it is set again; this stops two activities from being started.
            if (isClickable()) {
                setClickable(false);

                Intent intent = new Intent();

                switch (v.getId()) {
                case R.id.settings_help_btn_howtouse:
                    intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_HOWTOUSE");
                    break;

                case R.id.settings_help_btn_faq:

                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(ContentsUrlUtil.getProductFaqUri(mCountry));
                    break;

                case R.id.settings_help_btn_notice:

                    intent.setAction(Intent.ACTION_VIEW);
                    // The flag is written before startActivity, so it is already false when
                    // onResume runs on return.
                    intent.setData(ContentsUrlUtil.getNoticeFaqUri(mCountry));

                    // お知らせのフラグをfalseにする
                    PreferenceAccessor.setSettingsNoticeFlag(SettingsHelpActivity.this, PreferenceAccessor.getLoginUserId(SettingsHelpActivity.this),
                            getCountry(), false);

                    break;
                default:
                    break;
                }
                startActivity(intent);
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_help);

        mCountry = LocaleUtil.getDefualtCountry();

        // DB errors are only logged; mCountry then keeps the locale default.
        try {

            MTGolfDao dao = new MTGolfDao(this);
            String userId = PreferenceAccessor.getLoginUserId(this);
            ProfileInfo pro = dao.getProfileInfo(userId);
            if (pro != null) {

                mCountry = pro.getCountry();
            }
        } catch (DBAccessException e) {
            LogUtil.e("M-Tracer", e.getMessage());
        } catch (DBAccessFatalException e) {
            LogUtil.e("M-Tracer", e.getMessage());
        }

        TextView btnHowToUse = (TextView) findViewById(R.id.settings_help_btn_howtouse);
        TextView btnFAQ = (TextView) findViewById(R.id.settings_help_btn_faq);
        TextView btnNotice = (TextView) findViewById(R.id.settings_help_btn_notice);

        btnHowToUse.setOnClickListener(mOnClickListener);
        btnFAQ.setOnClickListener(mOnClickListener);
        btnNotice.setOnClickListener(mOnClickListener);

        // An empty URI string means no content for that country: the entry is greyed with white_04
        // and loses its listener, so onClick never starts an empty-URI view intent.
        if (ContentsUrlUtil.getProductFaqUri(mCountry).toString().length() == 0) {
            btnFAQ.setTextColor(getResources().getColor(R.color.white_04));
            btnFAQ.setOnClickListener(null);
            btnFAQ.setClickable(false);
        }
        if (ContentsUrlUtil.getNoticeFaqUri(mCountry).toString().length() == 0) {
            btnNotice.setTextColor(getResources().getColor(R.color.white_04));
            btnNotice.setOnClickListener(null);
            btnNotice.setClickable(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // お知らせボタンの再描画
        TextView btnNotice = (TextView) findViewById(R.id.settings_help_btn_notice);
        boolean flag = PreferenceAccessor.getSettingsNoticeFlag(this,
                PreferenceAccessor.getLoginUserId(this), super.getCountry());

        // フラグが立っていなければ通常の「お知らせ」表示にする
        if (! flag) btnNotice.setText(R.string.general_announcement);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getCustomTitle() {
        return R.string.settings_help_title;
    }

    @Override
    public void onBackPressed() {
        if (isClickable()) {
            setClickable(false);
            finish();
        }
    }
}
