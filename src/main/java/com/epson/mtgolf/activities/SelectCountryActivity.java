/*
 * Lets the user choose a country from the locales LocaleUtil reports and returns its lowercase
 * country code. The caller's code arrives in mSelectCountry. Each onResume rebuilds the list of
 * display names and, while doing so, moves the check to the row whose code matches. Tapping a row
 * updates both the checked position and the code, and back returns the code as RESULT_OK without
 * calling the base back handling.
 */
package com.epson.mtgolf.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.LocaleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 選択国選択画面.
 */
@SuppressLint("DefaultLocale")
public class SelectCountryActivity extends MTGolfBaseActivity {

	/** 選択国(入力). */
	public static final String SELECT_COUNTRY_SELECT = "com.epson.mtgolf.extras.SELECT_COUNTRY_SELECT";
	/** 設定国(出力). */
	public static final String SET_COUNTRY_SELECT = "com.epson.mtgolf.extras.SET_COUNTRY_SELECT";

	/** ロケール情報リスト. */
	private List<Locale> mLocaleList;
	/** チェック項目位置. */
	private int mCheckItemPos;
	/** 日時設定選択国. */
	private String mSelectCountry;
	/** 選択肢リスト. */
	private ListView mListView;
	/** クリック抑制フラグ. */
	private boolean mClickEventFlag;

	/**
	 * Activity初回呼び出し時の処理.
	 * @param savedInstanceState アクティビティの状態を保存したバンドル
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_view);
		// ロケール情報リスト作成
		mLocaleList = LocaleUtil.getAvailableLocales();
		// リスト選択肢作成
		mListView = (ListView) findViewById(R.id.common_list_view);
		mListView.setOnItemClickListener(mOnListViewItemClickListener);
		// チェックボックス位置設定
		mCheckItemPos = 0;
		// 日時設定選択国取得
		Intent intent = getIntent();
		// This may be null; then no row matches and the check falls on position 0.
		mSelectCountry = intent.getStringExtra(SELECT_COUNTRY_SELECT);
	}

	/**
	 * 画面のﾀｲﾄﾙを取得する.
	 * @return タイトル
	 */
	@Override
	protected int getCustomTitle() {
		return R.string.select_country_title;
	}

	/**
	 * リスト選択肢選択イベント
	 */
	private AdapterView.OnItemClickListener mOnListViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
			// チェックボックス位置設定
			mCheckItemPos = position;
			// 選択した国設定
			String country = mLocaleList.get(position).getCountry();
			// The code is stored in lowercase so it compares equal to the codes tested in
			// createDisplayCountryItems; for example, "JP" becomes "jp".
			mSelectCountry = country.toLowerCase();
		}
	};

	/**
	 * 再表示時の処理.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		mClickEventFlag = false;
		
		// createDisplayCountryItems runs as an argument here, so mCheckItemPos is updated before
		// setItemChecked uses it.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getBaseContext(),
				R.layout.checked_text_listview_item, R.id.listview_item_textview, createDisplayCountryItems());
		mListView.setAdapter(adapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// チェック位置設定
		mListView.setItemChecked(mCheckItemPos, true);
		// 選択した国を表示
		mListView.smoothScrollToPosition(mCheckItemPos);
	}

	/**
	 * 表示する国の設定.
	 * @return 国
	 */
	private List<String> createDisplayCountryItems() {
		List<String> countryName = new ArrayList<String>();
		// リスト選択肢設定
		int index = 0;
		for (Locale locale : mLocaleList) {
			String country = locale.getCountry();
			// 表示するロケールを取得してリストに追加
			String displayCountry = LocaleUtil.getDisplayCountry(this, country
					.toLowerCase());
			countryName.add(displayCountry);
			// 日時設定選択国がﾘｽﾄにあれば
			if (locale.getCountry().toLowerCase().equals(mSelectCountry)) {
				// ﾁｪｯｸﾎﾞｯｸｽの位置をｾｯﾄ
				mCheckItemPos = index;
			}
			index++;
		}
		return countryName;
	}

	/**
	 * 戻るｷｰを押した際の処理.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onBackPressed() {
		// The flag, reset in each onResume, makes repeated back presses while the screen is
		// finishing send the result only once. The base back handling is skipped and finish is
		// called directly.
		if (!mClickEventFlag) {
			mClickEventFlag = true;
			Intent intent = new Intent();
			intent.putExtra(SET_COUNTRY_SELECT, mSelectCountry);
			// RESULT_OK is sent even when nothing was tapped, carrying the code the screen started
			// with.
			super.setResult(RESULT_OK, intent);
			finish();
		}
	}

}
