/*
 * Shows every default club grouped into titled sections in a list where only one row can be
 * checked. onCreate loads the shared list layout, builds the sections through createClubList and
 * hands them to a SectionGolfBagAdapter. getListView returns the same ListView, so subclasses can
 * read or change the selection after onCreate has run.
 */
package com.epson.mtgolf.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.SectionItems;
import com.epson.mtgolflib.widget.SectionGolfBagAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClubTypeBaseActivity extends MTGolfBaseActivity {
    private ListView mListView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_list_view);

        mListView = (ListView) findViewById(R.id.common_list_view);
        // Single choice mode means checking one club row unchecks any other row.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        final SectionGolfBagAdapter adapter =
                new SectionGolfBagAdapter(
                        this,
                        R.layout.listview_section_item,
                        R.layout.checked_golfbag_listview_item,
                        getLayoutInflater(),
                        createClubList());
        mListView.setAdapter(adapter);
    }

    /**
     * ゴルフバッグへの登録クラブ種リスト作成
     *
     * @return 登録クラブ種リスト
     */
    private ArrayList<SectionItems> createClubList(){
        final ArrayList<SectionItems> items = new ArrayList<SectionItems>();

        final List<ClubInfo> listClubInfo = ClubSetUtil.createAllDefaultClubInfoList();
        // Each category key becomes one section: its title comes from the category code, its rows
        // keep the order of that category's list, and the sections follow the key iteration order
        // of the returned map.
        final Map<Integer, List<ClubInfo>> clubInfoMap = ClubSetUtil.convertClubMapForCategory(listClubInfo);
        for (final int category : clubInfoMap.keySet()) {
            final List<ClubInfo> childList = clubInfoMap.get(category);
            final String title = CodeConverterUtil.convertClubCategory(this, category);
            final SectionItems sectionItem = new SectionItems(title);
            for (final ClubInfo clubInfo : childList) {
                sectionItem.addRowItem(clubInfo);
            }
            items.add(sectionItem);
        }

        return items;
    }

    @Override
    protected int getCustomTitle() {
        return R.string.settings_club_type_title;
    }

    /**
     * Returns null if it is called before onCreate has set the field.
     */
    protected ListView getListView() {
        return mListView;
    }
}
