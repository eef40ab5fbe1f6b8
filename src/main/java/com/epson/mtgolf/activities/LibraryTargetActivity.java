/*
 * Lets the user choose one ball-flight condition from a single-choice list of six rows. onCreate
 * reads the incoming code from the intent and checks the matching row. On the back key the checked
 * row is turned back into a code, which is returned with RESULT_OK. The two switches must stay
 * inverse and match the row order built by createTargetList: code 5 is row 1, code 3 is row 2,
 * code 7 is row 3, code 6 is row 4 and code 4 is row 5.
 */
package com.epson.mtgolf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.dto.SwingFilterInfo;

import java.util.ArrayList;

/**
 * ボール弾道条件選択用Activity
 */
public class LibraryTargetActivity extends MTGolfBaseActivity {

    /** ボール弾道のキー */
    public static final String KEY_LIBRARY_SEARCH_VALUE_TARGET
    = "com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_TARGET";

    /** デフォルトのボール弾道 */
    private static final int TARGET_DEFAULT_VALUE = new SwingFilterInfo().getTargetBallFlight();

    /**
     * Single-choice list whose row positions are the ones both switches map to codes.
     */
    private ListView mListView;
    /**
     * The code received on launch, overwritten with the code to return when back is pressed.
     */
    private int mSwingFilterTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_view);

        mListView = (ListView) findViewById(R.id.common_list_view);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(),
                R.layout.checked_text_listview_item,
                R.id.listview_item_textview,
                createTargetList());
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks the "exclude" row first so a row is always selected, even before the switch runs.
        mListView.setItemChecked(0, true);

        // A missing extra falls back to the code of a new SwingFilterInfo.
        mSwingFilterTarget = getIntent().getIntExtra(KEY_LIBRARY_SEARCH_VALUE_TARGET,
                TARGET_DEFAULT_VALUE);

        // 渡されたボール弾道のチェックマーク
        switch(mSwingFilterTarget) {
            // Code 0 and any code not listed check row 0, the "exclude" row.
            case 0:
                mListView.setItemChecked(0, true);
                break;
            case 3:
                mListView.setItemChecked(2, true);
                break;
            case 4:
                mListView.setItemChecked(5, true);
                break;
            case 5:
                mListView.setItemChecked(1, true);
                break;
            case 6:
                mListView.setItemChecked(4, true);
                break;
            case 7:
                mListView.setItemChecked(3, true);
                break;
            default:
                mListView.setItemChecked(0, true);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key is handled; it ends the screen with the selection instead of the
            // default back action.
            SparseBooleanArray checked = mListView.getCheckedItemPositions();
            int line = 0;
            // Takes the first checked row. If none is checked, the line stays 0 and returns the
            // default code.
            for (int i = 0; i < mListView.getCount(); i++) {
                if (checked.get(i)) {
                    line = i;
                    break;
                }
            }

            // 押下されたアイテム番地で分岐
            switch (line) {
                // Row 0 returns TARGET_DEFAULT_VALUE, not a literal, so "exclude" always sends the
                // filter's own default.
                case 0:
                    mSwingFilterTarget = TARGET_DEFAULT_VALUE;
                    break;
                case 1:
                    mSwingFilterTarget = 5;
                    break;
                case 2:
                    mSwingFilterTarget = 3;
                    break;
                case 3:
                    mSwingFilterTarget = 7;
                    break;
                case 4:
                    mSwingFilterTarget = 6;
                    break;
                case 5:
                    mSwingFilterTarget = 4;
                    break;
                default:
                    mSwingFilterTarget = TARGET_DEFAULT_VALUE;
                    break;
            }
            // Returns the launching intent with the extra replaced, under the same key the caller
            // reads.
            Intent intent = getIntent();
            intent.putExtra(KEY_LIBRARY_SEARCH_VALUE_TARGET, mSwingFilterTarget);
            setResult(RESULT_OK, intent);
            finish();

            return true;
        }
        // Other keys are reported as not handled.
        return false;
    }

    @Override
    protected int getCustomTitle() {
        return R.string.library_target_title;
    }

    /**
     * リスト項目作成(ボール弾道とアイテム数は統一)
     * @return リスト項目
     */
    private ArrayList<String> createTargetList() {
        // Row order is fixed and must match the position-to-code switches: exclude, straight,
        // fade, draw, slice, hook.
        ArrayList<String> items = new ArrayList<String>();
        items.add(getString(R.string.library_exclude));
        items.add(getString(R.string.target_straight));
        items.add(getString(R.string.target_fade));
        items.add(getString(R.string.target_draw));
        items.add(getString(R.string.target_slice));
        items.add(getString(R.string.target_hook));

        return items;
    }
}
