/*
 * Lets the user pick several club types as a library search filter, on top of the club list
 * supplied by ClubTypeBaseActivity. Club types passed in by the caller are translated into list
 * positions through the adapter and checked, and the list scrolls to the first one. Back collects
 * every checked position, maps it back to a club type and returns the list with RESULT_OK. The
 * exclude button instead returns an empty list at once.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.widget.SectionGolfBagAdapter;

import java.util.ArrayList;

/**
 * ライブラリの検索項目でクラブタイプを指定する画面
 *
 */
public class LibraryClubTypeActivity extends ClubTypeBaseActivity {

    /** 画面表示に対する結果をIntentに設定する時に利用するキー */
    public static final String KEY_LIBRARY_CLUB_TYPE_SELECT_ARRAY = "com.epson.mtgolf.extras.LIBRARY_CLUB_TYPE_SELECT_ARRAY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 呼び出し元から選択済みのクラブタイプリストを取得する
        Intent intent = getIntent();
        // The loop below iterates this list with no null check, so the extra must be present.
        ArrayList<Integer> selectedClubTypes
                = intent.getIntegerArrayListExtra(KEY_LIBRARY_CLUB_TYPE_SELECT_ARRAY);

        // Listviewをチェックモードに設定
        ListView lv = getListView();
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // The cast depends on the base class having installed a SectionGolfBagAdapter on this
        // list.
        SectionGolfBagAdapter adapter =
                (SectionGolfBagAdapter)lv.getAdapter();

        // 選択済みのクラブタイプを選択状態にする
        int firstPos = -1;
        // firstPos records the position of the first club in the caller's list order, not the
        // topmost row. Example: types at positions 5 then 2 scroll to 5.
        for (Integer selType : selectedClubTypes) {
            int pos = adapter.getPositionOfClubType(selType);
            lv.setItemChecked(pos, true);
            if (firstPos < 0) {
                firstPos = pos;
            }
        }

        // 選択しないボタンを設定
        Button btnNotSelect = (Button) findViewById(R.id.library_search_clubtype_btn_exclude);
        btnNotSelect.setOnClickListener(mBtnListener);

        // 最初に選択された項目の位置へ表示場所を移動する
        lv.smoothScrollToPosition(firstPos);
    }

    @Override
    public void onBackPressed() {
        // A fresh intent carries only the selection. The exclude button, by contrast, reuses the
        // launching intent.
        Intent intent = new Intent();
        ListView lv = getListView();
        SectionGolfBagAdapter adapter =
                (SectionGolfBagAdapter)lv.getAdapter();

        // 選択状態の全クラブタイプについてリストを作成し、Intentに設定する
        SparseBooleanArray positions = lv.getCheckedItemPositions();
        ArrayList<Integer> selectedClubTypes = new ArrayList<Integer>();
        // getCheckedItemPositions can keep false entries for rows that were unchecked, so valueAt
        // is tested. keyAt gives the list position, which the adapter maps back to its club type.
        for (int i = 0; i < positions.size(); i++) {
            if (positions.valueAt(i)) {
                int position = positions.keyAt(i);
                selectedClubTypes.add(adapter.getClubInfo(position).getClubType());
            }
        }

        intent.putExtra(KEY_LIBRARY_CLUB_TYPE_SELECT_ARRAY, selectedClubTypes);
        setResult(RESULT_OK, intent);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        super.onBackPressed();
    }

    /**
     * リスナー：選択しない
     */
    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = getIntent();
            // An empty list is the result meaning no club type filter.
            intent.putExtra(KEY_LIBRARY_CLUB_TYPE_SELECT_ARRAY, new ArrayList<Integer>());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * カスタムタイトルのレイアウトIDの取得
     * @return タイトルレイアウトID
     */
    @Override
    protected int getCustomTitleLayout() {
        return R.layout.title_library_search_clubtype;
    }

    /**
     * タイトルIDの取得
     * @return タイトルのID
     */
    @Override
    protected int getCustomTitle() {
        return R.string.library_club_type_title;
    }

}
