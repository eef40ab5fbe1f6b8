/*
 * Shows a product information menu where each entry opens another screen, and the homepage link
 * depends on the country. The country starts as the device default. It is replaced by the
 * logged-in user's profile country when a profile can be read; database errors are only logged and
 * keep the default. One shared click listener maps the clicked view id to an intent action. It and
 * onBackPressed use the base class isClickable/setClickable guard to block repeated taps. onResume
 * refreshes the firmware update icon each time the screen comes back.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.ContentsUrlUtil;
import com.epson.mtgolflib.commons.util.LocaleUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.SensorUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;

/**
 * 製品情報トップ画面。参照形式のため、編集は行わない。
 * ここから包括ライセンス等、各種画面へ遷移する。
 */
public class SettingsProductInfoActivity extends MTGolfBaseActivity {

    /**
     * Country used to build the homepage URI, both here in onCreate and again when the homepage
     * entry is clicked.
     */
    private String mCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // レイアウトセット
        setContentView(R.layout.settings_product_info);

        // country情報の取得
        mCountry = LocaleUtil.getDefualtCountry();
        try {
            // The database object is local and used only for this profile lookup. If the
            // constructor throws, the default country is kept.
            MTGolfDao dao = new MTGolfDao(this);
            String userId = PreferenceAccessor.getLoginUserId(this);
            ProfileInfo profileInfo = dao.getProfileInfo(userId);
            // A missing profile leaves the device default country in place.
            if (profileInfo != null) {
                mCountry = profileInfo.getCountry();
            }

        } catch (DBAccessException e) {
            LogUtil.e("M-Tracer", e.getMessage());
        } catch (DBAccessFatalException e) {
            LogUtil.e("M-Tracer", e.getMessage());
        }

        // 使用許諾契約書関連
        // サービスライセンス
        // プライバシー
        // 著作権表示
        TextView txtHomepage = (TextView) findViewById(R.id.settings_product_info_txt_homepage);
        TextView txtServiceLicense = (TextView) findViewById(R.id.settings_product_info_txt_service_license);
        TextView txtPrivacy = (TextView) findViewById(R.id.settings_product_info_txt_privacy_statement);
        TextView txtCopyRight = (TextView) findViewById(R.id.settings_product_info_txt_copyright);
        TextView txtAgreement = (TextView) findViewById(R.id.settings_product_info_txt_agreement);
        LinearLayout layoutAbout = (LinearLayout) findViewById(R.id.settings_product_info_layout_about);

        // The same listener serves all six entries; it tells them apart by view id.
        layoutAbout.setOnClickListener(mOnClickListener);
        txtHomepage.setOnClickListener(mOnClickListener);
        txtServiceLicense.setOnClickListener(mOnClickListener);
        txtPrivacy.setOnClickListener(mOnClickListener);
        txtCopyRight.setOnClickListener(mOnClickListener);
        txtAgreement.setOnClickListener(mOnClickListener);
        Uri homepageUri = ContentsUrlUtil.getProductHomepageUri(mCountry);
        // If the homepage URI for the country has an empty string form, the entry is greyed out,
        // its listener is removed and it is made non-clickable. A tap then never reaches the
        // ACTION_VIEW case.
        if (homepageUri.toString().length() == 0) {
            txtHomepage.setTextColor(getResources().getColor(R.color.white_04));
            txtHomepage.setOnClickListener(null);
            txtHomepage.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ファームウェア更新が必要な場合は通知アイコンを表示する
        TextView icon = ((TextView) findViewById(R.id.settings_product_icon_exclamation));
        if (SensorUtil.isNeedFirmwareUpdate(this)) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getCustomTitle() {
        return R.string.settings_product_info_title;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The intent is built before the guard check, so a rejected tap only discards an empty
            // intent.
            Intent intent = new Intent();
            if (!isClickable())
                return;
            // The guard is turned off before the activity starts, so a second tap during the
            // transition returns at the isClickable check.
            setClickable(false);
            switch (v.getId()) {
                case R.id.settings_product_info_txt_service_license: {
                    intent.setAction("com.epson.mtgolf.intent.action.SERVICE_LICENSE_AGREEMENT");
                    break;
                }
                case R.id.settings_product_info_txt_privacy_statement: {
                    intent.setAction("com.epson.mtgolf.intent.action.PRIVACY_STATEMENT");
                    break;
                }
                case R.id.settings_product_info_txt_copyright: {
                    intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_COPYRIGHT");
                    break;
                }
                case R.id.settings_product_info_txt_homepage: {
                    // The homepage opens through ACTION_VIEW with the URI recomputed from
                    // mCountry, the same value tested in onCreate.
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(ContentsUrlUtil.getProductHomepageUri(mCountry));
                    break;
                }
                case R.id.settings_product_info_txt_agreement: {
                    intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_AGREEMENT");
                    break;
                }
                case R.id.settings_product_info_layout_about: {
                    intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_ABOUT");
                    break;
                }
                default:
                    break;
            }

            startActivity(intent);
        }
    };

    /**
     * Back uses the same guard as the entries, so a back press during a transition is ignored
     * rather than finishing twice.
     */
    @Override
    public void onBackPressed() {
        // ダブルクリック無効処理
        if (!isClickable())
            return;

        setClickable(false);

        finish();
    }

}
