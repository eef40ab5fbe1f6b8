/*
 * Settings menu. The account info, golf bag and product info rows each open their screen through a
 * custom intent action, and the first two pass a sync flag of true. A switch mirrors and saves the
 * notification-sound preference. onResume shows an exclamation icon whenever SensorUtil reports
 * that a firmware update is needed. The base class's clickable flag makes the first tap or back
 * press the only one acted on until it is set again.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.SensorUtil;
import com.epson.mtgolflib.dao.PreferenceAccessor;

/**
 * 設定一覧用Acitivty。
 */
public class SettingsMainActivity extends MTGolfBaseActivity {
    /**
     * Kept as a field so the change listener can turn it back after a failed save.
     */
    private Switch mSwSound;

    /**
     * クリックリスナー。
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isClickable()) {
                setClickable(false);

                Intent intent = new Intent();

                switch (v.getId()) {
                case R.id.settings_main_txt_account_info:
                    intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_ACCOUNT_INFO");
                    // Receivers must read this exact key string.
                    intent.putExtra("com.epson.mtgolf.extras.SETTING_ACCOUNTINFO__SYNC_FLAG", true);
                    break;

                case R.id.settings_main_txt_golfbag:
                    intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_GOLF_BAG");
                    intent.putExtra("com.epson.mtgolf.extras.SETTING_GOLFBAG_SYNC_FLAG", true);
                    break;

                case R.id.settings_main_layout_product_info:
                    intent.setAction("com.epson.mtgolf.intent.action.SETTINGS_PRODUCT_INFO");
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

        setContentView(R.layout.settings_main);

        TextView txtAccountInfo = (TextView) findViewById(R.id.settings_main_txt_account_info);
        TextView txtGolfBag = (TextView) findViewById(R.id.settings_main_txt_golfbag);
        LinearLayout txtProductInfo = (LinearLayout) findViewById(R.id.settings_main_layout_product_info);
        mSwSound = (Switch) findViewById(R.id.settings_main_sw_sound);

        // The stored value is applied before the listener is attached, so setting up the screen
        // never saves.
        boolean setValue = PreferenceAccessor.getSettingNotifySound(this);
        mSwSound.setChecked(setValue);

        txtAccountInfo.setOnClickListener(mOnClickListener);
        txtGolfBag.setOnClickListener(mOnClickListener);
        txtProductInfo.setOnClickListener(mOnClickListener);
        mSwSound.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 必要なファームバージョンよりも下回っていれば、エクスクラメーションを表示する。
            TextView icon = (TextView) findViewById(R.id.settings_main_icon_exclamation);

            // Checked on every resume, so the icon follows the sensor state after returning from
            // another screen.
            if (SensorUtil.isNeedFirmwareUpdate(this)) {

                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getCustomTitle() {
        return R.string.settings_main_title;
    }

    @Override
    public void onBackPressed() {
        if (isClickable()) {
            setClickable(false);
            finish();
        }
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The early return below, taken when the switch already matches the stored value,
            // keeps the revert from saving again. A failed save of true writes false back, then
            // setChecked(false) re-enters with false, which matches the stored false once that
            // write has gone through.
            boolean isSetSuccessed;

            // 選択済みの状態かを確認
            if (isChecked == PreferenceAccessor.getSettingNotifySound(SettingsMainActivity.this))
                return;

            // 通知音の設定を保存する
            isSetSuccessed = PreferenceAccessor.setSettingNotifySound(SettingsMainActivity.this, isChecked);

            // On a failed write the previous value is written back, a storage error dialog is
            // shown and the switch is set back.
            if (!isSetSuccessed) {
                // 失敗した場合ステータスを直前の状態に戻す
                PreferenceAccessor.setSettingNotifySound(SettingsMainActivity.this, !isChecked);

                // 画面にストレージ異常のダイアログ表示
                showSimpleDialog(R.string.error_message_data_updating_failed,
                        R.string.error_massage_confirm_strage_state, null);
                mSwSound.setChecked(isChecked ? false : true);
            }
        }
    };
}
