/*
 * Lets the user pick one shaft flex from ClubSetUtil.SHAFT_FLEX_LIST in a single-choice list and
 * returns the pick when back is pressed. The caller passes the current flex under
 * SETTING_SHAFT_FLEX_SELECT. onResume rebuilds the list each time, which also fills mListShaftFlex
 * and moves mCheckItemPos to the entry matching mStSelectShaftFlex. A tap updates both the
 * position and the selected value, so the next rebuild keeps the tapped item checked.
 * onBackPressed returns mListShaftFlex[mCheckItemPos] as SET_SHAFT_FLEX with RESULT_OK, guarded by
 * mClickEventFlag.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;

import java.util.ArrayList;

/**
 * 設定＞シャフト＞Flex選択リスト画面。 表示用のリストは内部で作成する。
 * 各アイテム選択でシャフトFlex確定。設定された値は送り元に通知される。
 */
public class SettingsShaftFlexActivity extends MTGolfBaseActivity {

	public static final String SETTING_SHAFT_FLEX_SELECT = "com.epson.mtgolf.extras.SETTING_SHAFT_FLEX_SELECT";

	// 前画面から受け取ったシャフトFlexを記憶
	private int mStSelectShaftFlex;
	// リストアイテムをクリックした時のイベントリスナ
	private AdapterView.OnItemClickListener mOnListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			// クリックされた位置を記憶
			mCheckItemPos = position;
			// クリックされたアイテムを選択状態にする
			mListView.setItemChecked(mCheckItemPos, true);
			// クリックされたアイテムから取得するシャフトFlexを保存
			mStSelectShaftFlex = mListShaftFlex[position];
		}
	};
	/**
	 * Single-choice list whose rows come from createShaftFlexItems.
	 */
	private ListView mListView;
    /** Indicate checked item position */
	private int mCheckItemPos;
    /** 表示リスト */
    private int[] mListShaftFlex;
    private boolean mClickEventFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_view);
        // Sized here but filled only in createShaftFlexItems. That runs in onResume, which comes
        // before any tap or back press can read it.
        mListShaftFlex = new int[ClubSetUtil.SHAFT_FLEX_LIST.length];

        // ListViewの取得
        mListView = (ListView)findViewById(R.id.common_list_view);
        // リストアイテムがクリックされた時の処理
        mListView.setOnItemClickListener(mOnListViewItemClickListener);

        // 選択項目
        mCheckItemPos = 0;
		// A missing extra falls back to the first flex in the list. A value that is not in the
		// list leaves mCheckItemPos at 0.
		mStSelectShaftFlex = getIntent().getIntExtra(SETTING_SHAFT_FLEX_SELECT, ClubSetUtil.SHAFT_FLEX_LIST[0]);
    }

	@Override
    protected void onResume() {
        super.onResume();
        mClickEventFlag = false;
        // XMLスタイルで作成したリストアイテムを指定する
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(),
                R.layout.checked_text_listview_item, R.id.listview_item_textview, createShaftFlexItems());

        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // mCheckItemPos was just updated by createShaftFlexItems, which is called while building
        // the adapter, so the matching row is checked.
        mListView.setItemChecked(mCheckItemPos, true);

    }

    private ArrayList<String> createShaftFlexItems() {
        ArrayList<String> items = new ArrayList<String>();

        for (int i = 0; i < ClubSetUtil.SHAFT_FLEX_LIST.length; i++) {
            // String型に変換
            items.add(CodeConverterUtil.convertShaftFlex(this, ClubSetUtil.SHAFT_FLEX_LIST[i]));
            mListShaftFlex[i] = ClubSetUtil.SHAFT_FLEX_LIST[i];
            // 前画面から受け取ったシャフトFlexでの初期選択項目
            if(mStSelectShaftFlex == ClubSetUtil.SHAFT_FLEX_LIST[i]) {
                mCheckItemPos = i;
            }
        }

        return items;
    }

	@Override
    public void onBackPressed(){
        // クリックイベント判定
        if (!mClickEventFlag) {
            // The flag is never reset here, because finish follows; it only stops a second back
            // press from setting the result again.
            mClickEventFlag = true;

            Intent intent = new Intent();
            // Back always returns RESULT_OK, even if the user tapped nothing. In that case the
            // value received at start is echoed back, or the first entry if it was not found.
            int iShaftFlexId = mListShaftFlex[mCheckItemPos];
            // 選択したシャフトFlexを送り元の画面に返す
    		intent.putExtra("com.epson.mtgolf.extras.SET_SHAFT_FLEX", iShaftFlexId);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    protected int getCustomTitle() {
        return R.string.settings_shaft_flex_title;
    }

}
