/*
 * Lets the user pick one club from the logged-in user's club set for measurement and returns its
 * number on Back. onCreate loads the club set through the DAO and groups the clubs by category
 * into titled sections of a single-choice list. It also reads the preselected club number from the
 * launching intent, and onResume checks and scrolls to that club. Taps update mCheckedClubNumber,
 * which onBackPressed returns with RESULT_OK. A DB error shows a dialog whose button finishes the
 * activity with the default cancelled result.
 */
package com.epson.mtgolf.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ClubSetInfo;
import com.epson.mtgolflib.dto.SectionItems;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.widget.SectionGolfBagAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MeasurementClubTypeActivity extends MTGolfBaseActivity {

    /**
     * Input extra: the club number to preselect. When it is missing the value is -1, so nothing is
     * checked.
     */
    public static final String KEY_IN_MEA_CLUB_NUMBER = "com.epson.mtgolf.extras.IN_MEA_CLUB_NUMBER";
    /**
     * Output extra, set only when the selected club number is 0 or more.
     */
    public static final String KEY_OUT_MEA_CLUB_NUMBER = "com.epson.mtgolf.extras.OUT_MEA_CLUB_NUMBER";

    private MTGolfDao mDao;
    /**
     * Starts from the intent extra and is replaced on each tap; -1 means no selection.
     */
    private int mCheckedClubNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set layout
        setContentView(R.layout.common_list_view);

        // Default cancel.
        setResult(RESULT_CANCELED);

        // If the DAO cannot be created, an error dialog is shown but setup goes on. createClubList
        // then returns an empty list because mDao is null.
        try {
            mDao = new MTGolfDao(this);
        } catch (DBAccessException e) {
            handleDBAccessException(
                e, 
                CommonParameter.DBHandle.GET, 
                mErrorDialogOnClickListener);
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(
                e, 
                CommonParameter.DBHandle.GET, 
                mErrorDialogOnClickListener);
        }

        ListView listView = (ListView) findViewById(R.id.common_list_view);
        // Create Adapter
        SectionGolfBagAdapter adapter = new SectionGolfBagAdapter(this,
            R.layout.listview_section_item, 
            R.layout.checked_golfbag_listview_item, 
            getLayoutInflater(), 
            createClubList());
        listView.setAdapter(adapter);

        // Single selection list
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                SectionGolfBagAdapter adapter = (SectionGolfBagAdapter) parent.getAdapter();
                ClubInfo clubInfo = adapter.getClubInfo(position);
                mCheckedClubNumber = clubInfo.getClubNumber();
            }
        });

        // Read after the listener is set and before onResume, which uses it to restore the check
        // mark.
        mCheckedClubNumber = getIntent().getIntExtra(KEY_IN_MEA_CLUB_NUMBER, -1);
    }


    @Override
    protected void onResume() {
        super.onResume();

        ListView listView = (ListView) findViewById(R.id.common_list_view);
        SectionGolfBagAdapter adapter = (SectionGolfBagAdapter) listView.getAdapter();

        // When the adapter reports a negative position, for example for -1, nothing is checked or
        // scrolled.
        int position = adapter.getPositionOfClub(mCheckedClubNumber);
        if (position >= 0) {
            listView.setItemChecked(position, true);
            // Use smoothScrollToPositionFromTop(pos,0) to place an item at the top.
            listView.smoothScrollToPosition(position);
        }
    }


    /**
     * Back is the only path that returns a result. Without a selection, the RESULT_CANCELED set in
     * onCreate stands.
     */
    @Override
    public void onBackPressed() {
        // If client does not make a selection, Return Back with Cancel.
        if (mCheckedClubNumber >= 0) {
            // Return result
            Intent intent = new Intent();
            intent.putExtra(KEY_OUT_MEA_CLUB_NUMBER, mCheckedClubNumber);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }


    /**
     * Create List data.
     * @return club sections grouped by category.
     */
    private ArrayList<SectionItems> createClubList() {
        ArrayList<SectionItems> items = new ArrayList<SectionItems>();

        // Get ClubSetList
        Context context = getApplicationContext();
        String loginAccountId =  PreferenceAccessor.getLoginUserId(context);

        if (mDao == null) {
            return items;   // Return empty; the error dialog is already shown.
        }
        // csi is replaced only on success; a fatal DB error returns before csi is used.
        ClubSetInfo csi = null;
        try {
            csi = mDao.getClubSetInfo(loginAccountId);
        } catch (DBAccessFatalException e) {
            // With a fatal DB error, the error dialog is shown and the list has no sections.
            handleDBAccessFatalException(
                e, 
                CommonParameter.DBHandle.GET, 
                mErrorDialogOnClickListener);
            return items;   // Return empty.
        }
        List<ClubInfo> clubInfoList = csi.getClubset();

        // Create convert map
        Map<Integer, List<ClubInfo>> clubInfoMap = ClubSetUtil.convertClubMapForCategory(clubInfoList);

        // Each map key becomes one section, titled by its converted category name, with that
        // category's clubs as rows in list order. Sections follow the map's key iteration order.
        Iterator<Integer> i = clubInfoMap.keySet().iterator();
        while (i.hasNext()) {
            int category = i.next();
            List<ClubInfo> childList = clubInfoMap.get(category);

            String title = CodeConverterUtil.convertClubCategory(this, category);
            SectionItems sectionItem =  new SectionItems(title);

            // Set ClubInfo values
            Iterator<ClubInfo> j = childList.iterator();
            while (j.hasNext()) {
                ClubInfo clubInfo = j.next();
                sectionItem.addRowItem(clubInfo);
            }

            items.add(sectionItem);
        }

        return items;
    }


    /**
     * To set custom Title name id.
     * @return id value.
     */
    @Override
    protected int getCustomTitle() {
        return R.string.measurement_club_type_title;
    }


    /** OnClickListener for DB Exception Dialog. */
    private DialogInterface.OnClickListener mErrorDialogOnClickListener =
    new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This Activity finish.
            finish();
        }
    };
}
