/*
 * Lets the user pick one club type from the golf-bag section list, whose adapter is already in
 * place once super.onCreate returns, and hands the choice back to the caller. onCreate checks the
 * type passed in the intent extra and scrolls to it, falling back to the first entry of
 * ClubSetUtil.CLUBTYPE_SET. onBackPressed turns the checked row back into a club type and returns
 * it under the same extra key.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.widget.SectionGolfBagAdapter;

/**
 * クラブタイプリスト画面設定
 */
public class SettingsClubTypeActivity extends ClubTypeBaseActivity {
    /**
     * Set on the first back press so that a repeated press cannot set the result or go back a
     * second time; cleared again in onResume.
     */
    private boolean mClickEventFlag;
    public static final String KEY_SETTING_CLUB_TYPE_SELECT
            = "com.epson.mtgolf.extras.SETTING_CLUB_TYPE_SELECT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = getListView();
        Intent intent = getIntent();
        int clubType = intent.getIntExtra(KEY_SETTING_CLUB_TYPE_SELECT,
                ClubSetUtil.CLUBTYPE_SET[0]);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // 選択されたクラブタイプをチェックする
        SectionGolfBagAdapter adapter = (SectionGolfBagAdapter) listView.getAdapter();
        int position = adapter.getPositionOfClubType(clubType);

        listView.setItemChecked(position, true);
        listView.smoothScrollToPosition(position); // 選択位置へスクロール
    }

    @Override
    protected int getCustomTitle() {
        return R.string.settings_club_type_title;
    }

    @Override
    public void onBackPressed() {
        if (!mClickEventFlag) {
            mClickEventFlag = true;

            // インテントクラスを作成する
            Intent intent = new Intent();
            // 選択したクラブのタイプを返す
            ListView listView = getListView();
            SectionGolfBagAdapter adapter = (SectionGolfBagAdapter) listView.getAdapter();
            int position = listView.getCheckedItemPosition();
            // getClubInfo maps the row back to its type, the reverse of getPositionOfClubType in
            // onCreate.
            int clubType = adapter.getClubInfo(position).getClubType();
            intent.putExtra(KEY_SETTING_CLUB_TYPE_SELECT, clubType);
            // クラブタイプ指定(タイプをセット値として持たせる)
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mClickEventFlag = false;
    }
}
