/*
 * Lets the user pick a minimum rating filter from a single-choice list whose items are the
 * integers 0, 3, 2, 1, in that order. The incoming rating is mapped to its row, and on back the
 * checked row's item is read back as the rating and returned with RESULT_OK.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.widget.SectionRateAdapter;

import java.util.ArrayList;

/**
 * ライブラリの検索項目で評価(RATE)を指定する画面
 */
public class LibraryRateActivity extends MTGolfBaseActivity {

    /** 画面表示に対する結果をIntentに設定する時に利用するキー */
    public static final String KEY_LIBRARY_SEARCH_VALUE_RATE = "com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_RATE";

    /** 評価のデフォルト値 */
    private static final int RATE_DEFAULT_VALUE = (new SwingFilterInfo()).getRating();

    /** 選択リスト */
    private ListView mListView;

    /** 評価選択値 */
    private int mSwingFilterRate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_view);

        mListView = (ListView)findViewById(R.id.common_list_view);

        // 選択リストを作成し、リストビューのアダプタに設定する
        SectionRateAdapter adapter = new SectionRateAdapter(R.layout.checked_rate_listview_item, getLayoutInflater(), createSelectableRateList());
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // 呼び出し元から選択済みの値を取得し、リストの選択状態を反映する
        Intent intent = getIntent();
        // When the caller passes nothing, the default comes from a new SwingFilterInfo.
        mSwingFilterRate = intent.getIntExtra(KEY_LIBRARY_SEARCH_VALUE_RATE, RATE_DEFAULT_VALUE);
        // Rating r from 1 to 3 sits at position 4 - r, for example 3 is at row 1. A value of 0 or
        // any unknown value checks row 0.
        switch (mSwingFilterRate) {
            case 1:
                mListView.setItemChecked(3, true);
                break;
            case 2:
                mListView.setItemChecked(2, true);
                break;
            case 3:
                mListView.setItemChecked(1, true);
                break;
            case 0:
            default:
                mListView.setItemChecked(0, true);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        // The item at the first checked row becomes the rating. If no row is checked, the incoming
        // value is kept.
        for (int i = 0; i < mListView.getCount(); i++) {
            if (checked.get(i)) {
                mSwingFilterRate = (Integer) mListView.getItemAtPosition(i);
                break;
            }
        }

        // Row 0 holds item 0, so choosing it replaces the result with RATE_DEFAULT_VALUE. Example:
        // row 0 gives 0, which becomes the default, while row 2 gives 2, which is returned as is.
        if (mSwingFilterRate < 1) {
            mSwingFilterRate = RATE_DEFAULT_VALUE;
        }

        Intent intent = getIntent();
        intent.putExtra(KEY_LIBRARY_SEARCH_VALUE_RATE, mSwingFilterRate);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The list order must match the position mapping in onCreate's switch: 0 first, then 3 down to
     * 1.
     */
    private ArrayList<Integer> createSelectableRateList() {
        ArrayList<Integer> items = new ArrayList<Integer>();

        items.add(0);
        for (int i = 3; 1 <= i; i--) {
            items.add(i);
        }

        return items;
    }

	/**
	 * タイトルIDを取得する
	 * @return タイトルID
	 */
	@Override
	protected int getCustomTitle() {
		return R.string.library_rate_title;
	}
}
