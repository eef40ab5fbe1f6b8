/*
 * Lets the user choose whether bookmarks are part of the library search, using a two-row
 * single-choice list. The boolean from the caller is turned into a checked row: row 0 means
 * exclude and row 1 means include. Pressing back reads the check state of row 1 and returns that
 * boolean under the same key with RESULT_OK.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dto.SwingFilterInfo;

import java.util.ArrayList;

/**
 * ライブラリの検索項目でブックマークを指定する画面
 */
public class LibraryBookmarkActivity extends MTGolfBaseActivity {

    /** 画面表示に対する結果をIntentに設定する時に利用するキー */
    public static final String KEY_LIBRARY_SEARCH_VALUE_BOOKMARK = "com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_BOOKMARK";

    /** ブックマークのデフォルト値 */
    private static final boolean BOOKMARK_DEFAULT_VALUE = (new SwingFilterInfo()).isBookmarkFlag();

    /** 選択リスト */
    private ListView mListView;

    /** ブックマーク選択値 */
    private boolean mSwingFilterBookmark;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_view);
        mListView = (ListView)findViewById(R.id.common_list_view);

        // 選択リストを作成し、リストビューのアダプタに設定する
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this.getBaseContext(),
                R.layout.checked_text_listview_item,
                R.id.listview_item_textview,
                createChoiceList());
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // 呼び出し元から選択済みの値を取得し、リストの選択状態を反映する
        Intent intent = getIntent();
        // When the caller passes no value, the default comes from a freshly built SwingFilterInfo.
        mSwingFilterBookmark = intent.getBooleanExtra(KEY_LIBRARY_SEARCH_VALUE_BOOKMARK, BOOKMARK_DEFAULT_VALUE);
        // Row positions follow the order in createChoiceList: true checks row 1 and false checks
        // row 0.
        if (mSwingFilterBookmark) {
            mListView.setItemChecked(1, true);
        } else {
            mListView.setItemChecked(0, true);
        }
    }

    /**
     * Back acts as the confirm action here. In single-choice mode, get(1) is true only when row 1
     * is checked, so checking row 0 yields false.
     */
    @Override
    public void onBackPressed() {
        // 2番目の項目(検索条件に含める)が選択されているかを取得する
        mSwingFilterBookmark = mListView.getCheckedItemPositions().get(1);

        LogUtil.e("M-Tracer", "swingFilterBookmark @ Bkm:" + mSwingFilterBookmark);

        // The launching intent is reused, so any extras it already carried go back to the caller
        // along with the result.
        Intent intent = getIntent();
        intent.putExtra(KEY_LIBRARY_SEARCH_VALUE_BOOKMARK, mSwingFilterBookmark);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 選択リストに表示するアイテムリストを生成する。
     * @return 選択リスト
     */
    private ArrayList<String> createChoiceList() {
        ArrayList<String> items = new ArrayList<String>();

        // Insertion order fixes the meaning of each row: index 0 means false and index 1 means
        // true.
        items.add(getString(R.string.library_exclude));
        items.add(getString(R.string.library_put_in_search_condition));
        return items;
    }

	/**
	 * タイトルIDを取得する
	 * @return タイトルID
	 */
	@Override
	protected int getCustomTitle() {
		return R.string.library_bookmark_title;
	}
}
