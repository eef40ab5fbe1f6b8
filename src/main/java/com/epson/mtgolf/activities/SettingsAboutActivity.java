/*
 * Shows the app version and the connected sensor's firmware version, serial number, device name
 * and model name, plus a warning icon when a firmware update is needed. onCreate only looks up the
 * views and wires the firmware-update row. onResume refills every field each time the screen
 * returns, so values stored while on the firmware-update screen appear on return. Any value that
 * cannot be read is shown as "-".
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.SensorUtil;
import com.epson.mtgolflib.dao.PreferenceAccessor;

/**
 * アプリ・センサー情報画面.
 */
public class SettingsAboutActivity extends MTGolfBaseActivity {

	/** リクエストコード(ﾌｧｰﾑｳｪｱｱｯﾌﾟﾃﾞｰﾄ). */
	private static final int REQUEST_CODE_FIRMWARE_UPDATE = 1001;

	/** アプリバージョン. */
	private TextView mAppVersion;

	/** センサーファーム. */
	private TextView mSensorFirm;

	/** シリアル番号. */
	private TextView mSerialNumber;

	/** デバイス名. */
	private TextView mDeviceName;
	
	/** モデル名. */
	private TextView mModelName;
	
	/** アイコン(！). */
	private TextView mIcon;

	/** ﾌｧｰﾑｳｪｱｱｯﾌﾟﾃﾞｰﾄﾚｲｱｳﾄ. */
	private LinearLayout mLayoutFirmwareUpdate;

	/**
	 * アクティビティ生成時に呼び出されるメソッド.
	 *
	 * @param savedInstanceState 内部状態を復元するためのバンドルオブジェクト
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_about);

		// アプリバージョン表示
		mAppVersion = (TextView) findViewById(R.id.settings_about_txt_version);
		// センサーファーム表示
		mSensorFirm = (TextView) findViewById(R.id.settings_about_txt_sensor_firm);
		// シリアル番号表示
		mSerialNumber = (TextView) findViewById(R.id.settings_about_txt_sensor_serial);
		// デバイス名表示
		mDeviceName = (TextView) findViewById(R.id.settings_about_txt_sensor_device_name);
		// モデル名表示
		mModelName = (TextView) findViewById(R.id.settings_about_txt_sensor_model_name);
		// アイコン(！)表示
		mIcon = (TextView) findViewById(R.id.settings_about_icon_exclamation);
		// ﾌｧｰﾑｳｪｱｱｯﾌﾟﾃﾞｰﾄﾚｲｱｳﾄ
		mLayoutFirmwareUpdate = (LinearLayout) findViewById(R.id.settings_about_layout_firmware_update);
		// Tapping the row opens the firmware-update screen for a result.
		mLayoutFirmwareUpdate.setOnClickListener(mFirmwareUpdateClickListener);
	}

	/**
	 * アクティビティが再表示された時に呼び出されるメソッド.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// アプリバージョン表示
		String txtAppVersion = null;
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		// The version comes from this package's own PackageInfo. If the package cannot be found,
		// the error is logged and the version shows as "-".
		try {
			packageInfo = packageManager.getPackageInfo(
					this.getPackageName(), PackageManager.GET_ACTIVITIES);
			txtAppVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("M-Tracer", e.getMessage(), e);
		}

		// センサーファーム表示
		String txtSensorFirm = PreferenceAccessor.getConSensorFirmVersion(this);
		// シリアル番号表示
		String txtSerialNumber = PreferenceAccessor.getConSensorSerialNo(this);
		// デバイス名表示
		String txtDeviceName = PreferenceAccessor.getConSensorDeviceName(this);
		// モデル名表示
		String txtModelName = PreferenceAccessor.getConSensorModelName(this);
		
		// Each sensor value is whatever PreferenceAccessor holds; a null value becomes "-" so no
		// field is left blank.
		if (null == txtAppVersion) {
			txtAppVersion = "-";
		}
		if (null == txtSensorFirm) {
			txtSensorFirm = "-";
		}
		if (null == txtSerialNumber) {
			txtSerialNumber = "-";
		}
		if (null == txtDeviceName) {
			txtDeviceName = "-";
		}
		if (null == txtModelName) {
			txtModelName = "-";
		}

		mAppVersion.setText(txtAppVersion);
		mSensorFirm.setText(txtSensorFirm);
		mSerialNumber.setText(txtSerialNumber);
		mDeviceName.setText(txtDeviceName);
		mModelName.setText(txtModelName);
		
		// The icon is hidden with GONE rather than INVISIBLE, so it takes no space when no update
		// is needed.
		if (SensorUtil.isNeedFirmwareUpdate(this)) {
			// ﾌｧｰﾑｳｪｱｱｯﾌﾟﾃﾞｰﾄが必要な場合
			mIcon.setVisibility(View.VISIBLE);
		} else {
			mIcon.setVisibility(View.GONE);
		} 
	}

	/**
	 * サブ画面からの結果を受け取る.
	 *
	 * @param requestCode リクエストコード
	 * @param resultCode 結果コード
	 * @param intent 結果のIntent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// No result, including the firmware-update one, triggers any work here; the refreshed
		// display comes from onResume.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_FIRMWARE_UPDATE:
				break;
			default:
			}
			break;
		default:
		}
	}

	/**
	 * 画面のタイトルを取得する.
	 *
	 * @return 画面タイトル
	 */
	@Override
	protected int getCustomTitle() {
		return R.string.settings_about_app_title;
	}

	/**
	 * ﾌｧｰﾑｳｪｱｱｯﾌﾟﾃﾞｰﾄのクリックリスナー.
	 */
	private View.OnClickListener mFirmwareUpdateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// ﾌｧｰﾑｳｪｱｱｯﾌﾟﾃﾞｰﾄ画面へ遷移
			Intent intent = new Intent();
			// This is an implicit intent by action string, so the system resolves the target
			// screen from the declared intent filters.
			intent.setAction("com.epson.mtgolf.intent.action.FIRMWARE_UPDATE");
			startActivityForResult(intent, REQUEST_CODE_FIRMWARE_UPDATE);
		}
	};

}
