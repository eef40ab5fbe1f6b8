/*
 * Lets the user pick one of two display units, coded 1 and 2, and returns the chosen code. When
 * onResume rebuilds the list, the incoming code is mapped to the checked row. A tap maps the row
 * back to a code, and back returns that code as RESULT_OK.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 単位選択画面.
 */
public class SelectDisplayUnitActivity extends MTGolfBaseActivity {

	/** 単位(入力). */
	public static final String SELECT_DISPLAY_UNIT = "com.epson.mtgolf.extras.SELECT_DISPLAY_UNIT";

	/** 単位(出力). */
	public static final String SET_DISPLAY_UNIT = "com.epson.mtgolf.extras.SET_DISPLAY_UNIT";

	/** 選択肢リスト. */
	private ListView mListView;

	/** チェック項目位置. */
	private int mCheckItemPos;

	/** 選択単位. */
	private int mSelectDispUnit;

	/** クリック抑制フラグ. */
	private boolean mClickEventFlag;

	/**
	 * 画面のﾀｲﾄﾙを取得する.
	 * @return タイトル
	 */
	@Override
	protected int getCustomTitle() {
		return R.string.select_display_unit_title;
	}

	/**
	 * Activity初回呼び出し時の処理.
	 * @param savedInstanceState アクティビティの状態を保存したバンドル
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_list_view);

		// A missing extra yields 0, and any value other than 1 checks the second row.
		Intent intent = getIntent();
		// 単位の設定
		mSelectDispUnit = intent.getIntExtra(
				SelectDisplayUnitActivity.SELECT_DISPLAY_UNIT, 0);
		// リスト選択肢作成
		mListView = (ListView) findViewById(R.id.common_list_view);
		mListView.setOnItemClickListener(mOnListViewItemClickListener);
		// チェックボックス位置設定
		mCheckItemPos = 0;
	}

	/**
	 * 再表示時の処理.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		mClickEventFlag = false;
		
		// The item list is built inside the argument, so mCheckItemPos is set from mSelectDispUnit
		// before setItemChecked runs.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this
				.getBaseContext(), R.layout.checked_text_listview_item,
				R.id.listview_item_textview, createDisplayDispUnitItems());
		mListView.setAdapter(adapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// チェック位置設定
		mListView.setItemChecked(mCheckItemPos, true);
		// 選択した単位を表示
		mListView.smoothScrollToPosition(mCheckItemPos);
	}

	/**
	 * 表示する単位の設定.
	 *
	 * @return 単位ﾘｽﾄ
	 */
	private List<String> createDisplayDispUnitItems() {
		List<String> disallowedDisplayUnit = new ArrayList<String>();
		// リスト選択肢設定
		disallowedDisplayUnit.add(UnitConverterUtil.convertDispUnitToLavel(
				this, 1));
		// Row 0 is unit 1 and row 1 is unit 2; onItemClick relies on this order to map positions
		// back.
		disallowedDisplayUnit.add(UnitConverterUtil.convertDispUnitToLavel(
				this, 2));

		// チェックボックス位置設定
		if (mSelectDispUnit == 1) {
			mCheckItemPos = 0;
		} else {
			mCheckItemPos = 1;
		}

		return disallowedDisplayUnit;
	}

	/**
	 * 戻るｷｰを押した際の処理.
	 */
	@Override
	public void onBackPressed() {
		// This guard, cleared in onResume, keeps repeated back presses from sending the result
		// twice. finish is called directly instead of the base back handling.
		if (!mClickEventFlag) {
			mClickEventFlag = true;
			Intent intent = new Intent();
			intent.putExtra(SET_DISPLAY_UNIT, mSelectDispUnit);
			super.setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * リスト選択肢選択イベント
	 */
	private AdapterView.OnItemClickListener mOnListViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long arg3) {

			// チェックボックス位置設定
			mCheckItemPos = position;
			// 選択した単位設定
			if (position == 0) {
				mSelectDispUnit = 1;
			} else {
				mSelectDispUnit = 2;
			}
		}
	};
}
