/*
 * Maker picker: the caller passes the current maker ID, the list shows every maker name sorted by
 * ClubSetUtil, and back returns the chosen ID. createMakerItems runs from each onResume and
 * rebuilds the names, the row-to-ID table mListMakerId and the checked row mCheckItemPos. Taps
 * update mCheckItemPos and mStSelectMakerId so a rebuild keeps the latest choice.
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

public class SettingsMakerActivity extends MTGolfBaseActivity {

    /**
     * フラグ（画面終了時のキーイベントの２重送信防止対応）
     */
    private boolean mClickEventFlag;

    private ListView mListView;
    /**
     * Row index in the sorted list, not a maker ID; it keeps its old value if the selected ID is
     * absent from the list, which is 0 on the first build.
     */
    private int      mCheckItemPos;
    /**
     * Updated by taps so the next onResume rebuild re-checks the tapped maker, not the one from
     * the intent.
     */
    private int      mStSelectMakerId;
    /**
     * Row-to-ID table parallel to the adapter items; it is sized from MAKERID_LIST, so the sorted
     * result must not be longer.
     */
    private int[]    mListMakerId;

    public static final String SETTING_MAKER_ID_SELECT =
            "com.epson.mtgolf.extras.SETTING_MAKER_ID_SELECT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_list_view);

        mListMakerId = new int[ClubSetUtil.MAKERID_LIST.length];

        //ListView取得
        mListView = (ListView) findViewById(R.id.common_list_view);

        //リスナーセット
        mListView.setOnItemClickListener(mOnListViewItemClickListener);
        //パラメータセット
        mCheckItemPos = 0;

        // 選択されたメーカIDの取得
        mStSelectMakerId = getIntent().getIntExtra(SETTING_MAKER_ID_SELECT,
                ClubSetUtil.MAKERID_LIST[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset here so back works again after returning to this screen.
        mClickEventFlag = false;

        // リストをセット
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getBaseContext(),
                                         R.layout.checked_text_listview_item,
                                         R.id.listview_item_textview,
                                         createMakerItems());

        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // チェックマークをセット
        mListView.setItemChecked(mCheckItemPos, true);
        // 選択したアイテムをスクロールで表示
        mListView.smoothScrollToPosition(mCheckItemPos);
    }

    @Override
    protected int getCustomTitle() {
        return R.string.settings_maker_title;
    }

    private ArrayList<String> createMakerItems() {
        // データ生成
        ArrayList<String> items = new ArrayList<String>();
        int[] sortItem =
                ClubSetUtil.sortMakerIdByUTF8ASC(getApplicationContext(),
                                                 ClubSetUtil.MAKERID_LIST);
        // For example, if the sorted IDs are {7, 3, 5} and the selected ID is 3, row 1 is checked
        // and mListMakerId[1] is 3.
        for (int i = 0; i < sortItem.length; i++) {
            items.add(CodeConverterUtil.convertMakreId(this, sortItem[i]));
            mListMakerId[i] = sortItem[i];
            // メーカIDの選択位置取得
            if (mStSelectMakerId == sortItem[i]) mCheckItemPos = i;
        }

        return items;
    }

    /**
     * 戻るキー押下時処理. 選択したメーカIDを返して画面を終了する.
     * <p>
     * @see android.app.Activity#onBackPressed() onBackPressed
     */
    @Override
    public void onBackPressed() {
        if (!mClickEventFlag) {
            mClickEventFlag = true;
            Intent intent = new Intent();
            // Reads the ID by row position; after a tap this is the same maker as
            // mStSelectMakerId.
            int iMakerId = mListMakerId[mCheckItemPos];

            // The result goes under a key different from SETTING_MAKER_ID_SELECT, so the caller
            // must read this one.
            intent.putExtra("com.epson.mtgolf.extras.SET_MAKER", iMakerId);
            setResult(RESULT_OK, intent);

            // 画面を終了
            finish();
        }
    }

    /**
     * リストアイテムのクリックリスナー
     */
    private AdapterView.OnItemClickListener mOnListViewItemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                    // クリックされたアイテムの位置を取得
                    mCheckItemPos = position;
                    mListView.setItemChecked(mCheckItemPos, true);

                    // チェックされたアイテムのMakerIdを取得
                    mStSelectMakerId = mListMakerId[position];
                }
            };

}
