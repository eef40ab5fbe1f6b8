/*
 * Shows a single-choice player list for the library search. It holds one section, "自分", with one
 * row, "GUEST", and the first position is checked on creation. No result is returned to the
 * caller. onResume and onPause only delegate to the superclass.
 */
package com.epson.mtgolf.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.dto.SectionItems;
import com.epson.mtgolflib.widget.SectionTextAdapter;

import java.util.ArrayList;

/**
 * ライブラリの検索項目でプレイヤーを指定する画面
 */
public class LibraryPlayerActivity extends MTGolfBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_view);

        ListView lv = (ListView) findViewById(R.id.common_list_view);

        // The adapter takes separate layouts for section headers and for checkable rows, built
        // from the SectionItems list.
        SectionTextAdapter adapter
            = new SectionTextAdapter(R.layout.listview_section_item, R.layout.checked_text_listview_item, getLayoutInflater(), createPlayerList());
        lv.setAdapter(adapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The check is fixed at position 0, whatever the caller passed.
        lv.setItemChecked(0, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * ListView用の選択肢一覧を生成して返す。
     * @return 選択肢一覧
     */
    private ArrayList<SectionItems> createPlayerList() {
        ArrayList<SectionItems> items = new ArrayList<SectionItems>();

        SectionItems item01 = new SectionItems("自分");
        item01.addRowItem("GUEST");
        items.add(item01);
        return items;
    }

	/**
	 * タイトルIDを取得する
	 * @return タイトルID
	 */
	@Override
	protected int getCustomTitle() {
		return R.string.library_player_title;
	}
}
