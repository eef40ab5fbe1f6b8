/*
 * Lets the user pick one shaft material from ClubSetUtil.SHAFT_TYPE_LIST in a single-choice list
 * and returns the pick when back is pressed. The caller passes the current material under
 * SETTING_SHAFT_TYPE_SELECT. Each onResume rebuilds the adapter, and that rebuild fills
 * mListShaftMaterial and moves mCheckItemPos to the entry matching mStSelectShaftType. A tap
 * updates both the position and the selected value, so later rebuilds keep the tapped row checked.
 * onBackPressed returns mListShaftMaterial[mCheckItemPos] as SET_SHAFT_MATERIAL with RESULT_OK,
 * guarded by mClickEventFlag.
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
 * 設定＞シャフト＞素材選択リスト画面。 表示用のリストは内部で作成する。 各アイテム選択でシャフト素材確定。設定された値は送り元に通知される。
 */
public class SettingsShaftMaterialActivity extends MTGolfBaseActivity {

    public static final String SETTING_SHAFT_TYPE_SELECT = "com.epson.mtgolf.extras.SETTING_SHAFT_TYPE_SELECT";

    // 前画面から受け取ったシャフト素材を記憶
    private int mStSelectShaftType;
    // リストアイテムをクリックした時のイベントリスナ
    private AdapterView.OnItemClickListener mOnListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // クリックされた位置を記憶
            mCheckItemPos = position;
            // クリックされたアイテムを選択状態にする
            mListView.setItemChecked(mCheckItemPos, true);
            // クリックされたアイテムから取得するシャフト素材を保存
            mStSelectShaftType = mListShaftMaterial[position];
        }
    };

    /**
     * Single-choice list whose rows are rebuilt in each onResume.
     */
    private ListView mListView;

    // 表示リスト
    private int[] mListShaftMaterial;
    /**
     * Indicate the checked item position
     */
    private int mCheckItemPos;
    /**
     * クリックイベント判定用フラグ
     */
    private boolean mClickEventFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.common_list_view);

        // Filled in createShaftMaterialItems during onResume, before any tap or back press can
        // index into it.
        mListShaftMaterial = new int[ClubSetUtil.SHAFT_TYPE_LIST.length];

        // ListViewの取得
        mListView = (ListView) findViewById(R.id.common_list_view);
        // The choice mode is set here and again in onResume after the adapter is replaced.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(mOnListViewItemClickListener);

        mCheckItemPos = 0;

        // A missing extra defaults to the first material. A value not found in the list leaves row
        // 0 checked.
        mStSelectShaftType = getIntent().getIntExtra(SETTING_SHAFT_TYPE_SELECT, ClubSetUtil.SHAFT_TYPE_LIST[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mClickEventFlag = false;
        // XMLスタイルで作成したリストアイテムを指定する
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(),
                R.layout.checked_text_listview_item, R.id.listview_item_textview, createShaftMaterialItems());

        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // mCheckItemPos was updated by createShaftMaterialItems while the adapter was being built,
        // so this checks the matching row.
        mListView.setItemChecked(mCheckItemPos, true);

    }

    private ArrayList<String> createShaftMaterialItems() {
        ArrayList<String> items = new ArrayList<String>();

        for (int i = 0; i < ClubSetUtil.SHAFT_TYPE_LIST.length; i++) {
            // String型に変換
            items.add(CodeConverterUtil.convertShaftType(this, ClubSetUtil.SHAFT_TYPE_LIST[i]));
            mListShaftMaterial[i] = ClubSetUtil.SHAFT_TYPE_LIST[i];
            // 前画面から受け取ったシャフト素材での初期選択項目
            if (mStSelectShaftType == ClubSetUtil.SHAFT_TYPE_LIST[i]) {
                mCheckItemPos = i;
            }
        }

        return items;
    }

    @Override
    public void onBackPressed() {
        // クリックイベント判定
        if (!mClickEventFlag) {
            // The flag blocks a second back press from setting the result again before finish
            // takes effect.
            mClickEventFlag = true;

            Intent intent = new Intent();
            // RESULT_OK is returned even when nothing was tapped. The received material is then
            // sent back, or the first entry if it was not in the list.
            int iShaftMaterialId = mListShaftMaterial[mCheckItemPos];
            // 選択したシャフト素材を送り元の画面に返す
            intent.putExtra("com.epson.mtgolf.extras.SET_SHAFT_MATERIAL", iShaftMaterialId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected int getCustomTitle() {
        return R.string.settings_shaft_material_title;
    }

}
