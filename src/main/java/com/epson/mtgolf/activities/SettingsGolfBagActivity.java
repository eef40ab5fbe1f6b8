/*
 * Shows the user's registered golf clubs grouped into category sections, and lets the user add,
 * edit, delete or reset them. Each onResume loads the club set from the local database into two
 * adapters, one with plain rows and one with check-box rows. When the intent's sync extra is true
 * and a connection exists, it syncs with the server first. mDeleteModeFlg picks which adapter and
 * which buttons are shown, and mClickEventFlag keeps taps from overlapping. Pressing back in
 * normal mode syncs the club set when connected, and the activity finishes once the result
 * arrives; on any error other than server error type 1, it finishes when the error dialog closes.
 */
package com.epson.mtgolf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.CommonStrings;
import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;
import com.epson.mtgolflib.commons.util.ConnectUtil;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ClubSetInfo;
import com.epson.mtgolflib.dto.SectionItems;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import com.epson.mtgolflib.widget.SectionGolfBagAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SettingsGolfBagActivity extends MTGolfBaseActivity {
    
    /**
     * Item id of the only popup menu entry; openMenuItem reaches it through getItem(0), so it must
     * stay the first item added.
     */
    private static final int GOLF_BAG_DELETE_CLUB = 0;
    
    private Button mBtnCancelDelete;
    
    private Button mBtnResetGolfBag;
    
    private ImageButton mBtnAddClub;
    
    private ImageButton mBtnMenu;

    private Button mBtnDeleteClub;
    
    private ListView mListView;
    
    /**
     * True while the list shows the check-box adapter; onResume, updateListView, openMenuItem,
     * onBackPressed and getCustomTitle all read it to choose their behaviour.
     */
    private boolean mDeleteModeFlg = false;
    
    /**
     * Guard against handling a second tap while one is in progress. Handlers set it and reset it
     * when done, with three exceptions: opening the edit screen leaves it set until onResume
     * clears it, and so does the back-key sync, which ends in finish.
     */
    private boolean mClickEventFlag;
    
    /**
     * Stays null when opening the database fails in onCreate, and onResume checks for that.
     */
    private MTGolfDao mDao;
    
    /**
     * Read again on each onResume; every DAO call in this screen passes it.
     */
    private String mLoginUserID;
    
    private PopupMenu mPopupMenu;
    
    /**
     * Club set last read from the local database; the menu, add and delete handlers all read its
     * size.
     */
    private ClubSetInfo mClubSetInfo;
    
    private SectionGolfBagAdapter mNormalAdapter;
    
    private SectionGolfBagAdapter mDeleteAdapter;
    
    /**
     * Upper limit on registered clubs; at 30 or more the add button is disabled and its handler
     * ignores taps.
     */
    private static final int CLUB_MAX = 30;
    
    /**
     * First visible list position saved before opening the edit screen, so the list can scroll
     * back on return; -1 means nothing is saved.
     */
    private int mListViewFirstPos = -1;
    
    /**
     * Delete-mode check states saved by position, so onResume can reapply them after rebuilding
     * the adapters; null when there is nothing to restore.
     */
    private ArrayList<Boolean> mCheckedList;
    
    private String mStErrTitle;
    
    private String mStErrMessage;
    
    /**
     * Boolean intent extra: when true, the next onResume syncs with the server first and then
     * writes the extra back as false, so later resumes, such as a return from the edit screen,
     * read only the local database.
     */
    public static final String SETTING_GOLFBAG_SYNC_FLAG = "com.epson.mtgolf.extras.SETTING_GOLFBAG_SYNC_FLAG";
    
    /**
     * Created anew on every onResume and kept open until the local reload or the back-key sync
     * ends.
     */
    private Dialog mProgressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_golf_bag);
        mListView = (ListView)findViewById(R.id.settings_golf_bag_listview);
        mBtnResetGolfBag = (Button)findViewById(R.id.settings_golf_bag_btn_reset);
        mBtnAddClub = (ImageButton)findViewById(R.id.settings_golf_bag_btn_add_club);
        mBtnDeleteClub = (Button)findViewById(R.id.settings_golf_bag_btn_delete);
        mBtnCancelDelete = (Button)findViewById(R.id.settings_golf_bag_btn_cancel);
        mBtnMenu = (ImageButton)findViewById(R.id.settings_golf_bag_btn_menu);
        // If the DAO cannot be opened, the error is handled with a listener that finishes the
        // activity and setup stops here. No listeners get attached, and onResume returns early
        // because mDao is still null.
        try {
            mDao = new MTGolfDao(this);
        } catch(DBAccessException e) {
            // DBオープン失敗処理
            LogUtil.e("M-Tracer", e.getMessage(), e);
            handleDBAccessException(e, CommonParameter.DBHandle.GET, mGetLocalDBClubSetErrDialogClickListener);
            return;
        } catch(DBAccessFatalException e) {
            // DBオープン失敗処理
            LogUtil.e("M-Tracer", e.getMessage(), e);
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, mGetLocalDBClubSetErrDialogClickListener);
            return;
        }
        
        // The menu is anchored to the menu button, and its only item switches the list into delete
        // mode.
        mPopupMenu = new PopupMenu(this, mBtnMenu);
        mPopupMenu.getMenu().add(0, GOLF_BAG_DELETE_CLUB, 0, getString(R.string.settings_golf_bag_club_delete));
        mBtnMenu.setVisibility(View.VISIBLE);
        mCheckedList = null;
        
        mBtnResetGolfBag.setOnClickListener(mBtnResetClickListener);
        mBtnAddClub.setOnClickListener(mBtnAddClubClickListener);
        mBtnDeleteClub.setOnClickListener(mBtnDeleteClubClickListener);
        mBtnCancelDelete.setOnClickListener(mBtnDeleteCancelClickListener);
        mListView.setOnItemClickListener(mOnListViewItemClickListener);
        mBtnMenu.setOnClickListener(mBtnMenuClickListener);
        mPopupMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);
        mPopupMenu.setOnDismissListener(mOnDismissListener);
    }
    
    /**
     * Delete mode is entered only when more than one club is registered: the check-box adapter is
     * swapped in with multiple choice, and the delete and cancel buttons replace reset, add and
     * menu. With a single club the tap is consumed but nothing changes; openMenuItem already
     * disables the item in that case.
     */
    private PopupMenu.OnMenuItemClickListener mOnMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        public boolean onMenuItemClick(final MenuItem item) {
            boolean ret = false;   
            if(!mClickEventFlag){
                mClickEventFlag = true;
                switch(item.getItemId()) {
                    case GOLF_BAG_DELETE_CLUB:
                        int registerClubCount = mClubSetInfo.getClubset().size();
                        //閾値より登録本数が多ければ、削除モードに以降
                        if(registerClubCount > 1) {
                            LogUtil.e(null, "Delete");
                            mDeleteModeFlg = true;
                            setCustomTitle(R.string.settings_golf_bag_club_delete);
                            mListView.setAdapter(mDeleteAdapter);
                            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            mBtnDeleteClub.setVisibility(View.VISIBLE);
                            mBtnCancelDelete.setVisibility(View.VISIBLE);
                            mBtnResetGolfBag.setVisibility(View.GONE);
                            mBtnAddClub.setVisibility(View.GONE);
                            mBtnMenu.setVisibility(View.GONE);
                        }
                        // Checks saved in an earlier pass no longer apply, so they are discarded.
                        mCheckedList = null;
                        mClickEventFlag = false;
                        ret = true;
                        break;
                    // Unknown item ids are not consumed, so false is returned to the menu.
                    default:
                        mDeleteModeFlg = false;
                        mClickEventFlag = false;
                        break;
                }
            }
            return ret;
        }
    };
    
    private PopupMenu.OnDismissListener mOnDismissListener = new PopupMenu.OnDismissListener() {
        public void onDismiss(final PopupMenu menu){}
    };
    
    private View.OnClickListener mBtnResetClickListener = new View.OnClickListener() {
        public void onClick (View v) {
            if(!mClickEventFlag){
                mClickEventFlag = true;
                // Only the confirmation dialog opens here; the reset runs in its positive button
                // listener, so the guard can be released at once.
                showGolfBagInitDialog();
                mClickEventFlag = false;
            }
        }
    };
    
    private View.OnClickListener mBtnAddClubClickListener = new View.OnClickListener() {
        public void onClick (View v) {
            if(!mClickEventFlag){
                mClickEventFlag = true;
                // Example: with 29 clubs the edit screen opens in add mode (mode 0, position
                // unused); with 30 the tap is dropped and the guard released.
                if (mClubSetInfo.getClubset().size() < CLUB_MAX) {
                    startModifyClubActivity(0, 0);
                } else {
                    // 登録上限に達している場合はイベントも無視
                    mClickEventFlag = false;
                }
            }
        }
    };

    private View.OnClickListener mBtnMenuClickListener = new View.OnClickListener() {
        public void onClick (View v) {
            // クリックイベントを発生させないために、ClickEventFlagは立てない
            openMenuItem();
        }
    };
    
    /**
     * Deletes the checked clubs by club number, then reloads the club set and redraws the list.
     */
    private View.OnClickListener mBtnDeleteClubClickListener = new View.OnClickListener() {
        public void onClick (View v) {
            if(!mClickEventFlag){
                mClickEventFlag = true;
                int registerClubCount = mClubSetInfo.getClubset().size();
                ArrayList<Integer> listDeleteClubNumber = new ArrayList<Integer>();
                listDeleteClubNumber = getDeleteList();
                if(listDeleteClubNumber.size() == 0) {
                    // 削除が選択されていない場合イベント発生しない
                    mClickEventFlag = false;
                } else {
                    // At least one club must remain: with 5 registered and all 5 checked, the
                    // error dialog is shown and nothing is deleted.
                    if(listDeleteClubNumber.size() < registerClubCount) {
                        // 削除が選択されている場合
                        try {
                            // 降順に並び替えて削除
                            Collections.sort(listDeleteClubNumber, new Comparator<Integer>() {
                                public int compare(final Integer arg0,final Integer arg1) {
                                    return arg1-arg0;    
                                }
                            });
                            for(int i = 0; i < listDeleteClubNumber.size(); i++) {
                                mDao.deleteClubInfo(mLoginUserID, listDeleteClubNumber.get(i));
                            }
                        } catch(DBAccessException e) {
                            // DBアクセス失敗処理
                            LogUtil.e("M-Tracer", e.getMessage(), e);
                            handleDBAccessException(e, CommonParameter.DBHandle.DELETE);
                        } catch(DBAccessFatalException e) {
                            LogUtil.e("M-Tracer", e.getMessage(), e);
                            handleDBAccessFatalException(e, CommonParameter.DBHandle.DELETE);
                        }
                        // The reload runs even when a delete failed, so the list shows what the
                        // database now holds; only a fatal read error stops here, with a dialog
                        // that finishes the activity.
                        try {
                            getLocalDBClubSetInfo();                       
                        } catch(DBAccessFatalException e) {
                            LogUtil.e("M-Tracer", e.getMessage(), e);
                            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET,
                                    mGetLocalDBClubSetErrDialogClickListener);
                            return;
                        }
                        // Positions have shifted after the delete, so the saved checks are
                        // dropped.
                        mCheckedList = null;
                        // With one club left, delete mode ends, since entering it requires more
                        // than one club.
                        if(mClubSetInfo.getClubset().size() == 1) {
                            mDeleteModeFlg = false;
                            setNormalMode();
                        }
                        // Rebuilds both adapters from the reloaded set and installs the one for
                        // the current mode.
                        updateListView();
                    } else {
                        // 削除対象が全クラブであった場合
                        showSimpleDialog(R.string.error_message_cannot_empty_club_set, null);
                    }
                    // Released on both paths after a delete attempt; the error dialog does not
                    // hold the guard.
                    mClickEventFlag = false;

                }
            }
        }
    };
    
    /**
     * Leaves delete mode without deleting anything and restores the normal buttons and adapter.
     */
    private View.OnClickListener mBtnDeleteCancelClickListener = new View.OnClickListener() {
        public void onClick (View v) {
            if(!mClickEventFlag){
                mClickEventFlag = true;
                mDeleteModeFlg = false;
                setNormalMode();
                mClickEventFlag = false;
            }
            
        }
    };
    
    /**
     * In normal mode the tapped club opens for editing. In delete mode ListView itself toggles the
     * row's check under multiple choice, so this handler only records the states.
     */
    private AdapterView.OnItemClickListener mOnListViewItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
           if(!mClickEventFlag){
               mClickEventFlag = true;
                if(!mDeleteModeFlg) {
                    // ListView表示最上部の座標を格納
                    mListViewFirstPos = mListView.getFirstVisiblePosition();
                    // クリックしたViewが違う場合
                    if(mListViewFirstPos != position) {
                        // ListViewの最上部のViewがViewPort外に隠れている場合
                        if(mListView.getChildAt(0).getTop() < 0) {
                            mListViewFirstPos++;
                        }
                    }
                    // 編集画面へ遷移
                    startModifyClubActivity(1, position);
                } else {
                    // 削除モード時はクリックイベントフラグを戻す
                    mClickEventFlag = false;
                    // 削除モード時にチェックされた状態を保存しておく
                    SparseBooleanArray checkList = mListView.getCheckedItemPositions();
                    // 毎回作りなおす
                    mCheckedList = new ArrayList<Boolean>();
                    // Covers every position, because SparseBooleanArray.get returns false for keys
                    // it lacks; the result has exactly one entry per row.
                    for(int i = 0; i < mListView.getCount(); i++) {
                        mCheckedList.add(checkList.get(i));
                    }
                }
            }
        }
    };
    
    /**
     * Opens the club edit screen through an implicit action. Mode 0 adds a club; mode 1 edits,
     * sending the ClubInfo at position from whichever adapter is shown. Position is ignored in
     * mode 0.
     */
    private void startModifyClubActivity(int mode, final int position) {
        Intent intent = new Intent("com.epson.mtgolf.intent.action.SETTINGS_MODIFY_CLUB");
        intent.putExtra("KEY_SHOW_VIEW_INDEX", mode);
        // 編集時
        if(mode == 1) {
            ClubInfo info = ((SectionGolfBagAdapter)mListView.getAdapter()).getClubInfo(position);
            intent.putExtra("com.epson.mtgolf.extras.SETTING_EDIT_CLUB", info);
        }
        // GolfBagのActivityから呼ばれているフラグ
        intent.putExtra("com.epson.mtgolf.extras.GOLF_BAG_FLAG", true);
        startActivity(intent);
    }
    
    /**
     * Clears the tap guard, reads the user id, then loads the club set. When the sync extra is set
     * and a connection exists, the load happens in mSyncClubSetGetTaskListener after the sync;
     * otherwise it is read straight from the local database. Every DAO call elsewhere relies on
     * the user id set here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.v(null, "call onresume");
        mClickEventFlag = false;
        // Reached only after onCreate failed to open the DAO, whose error dialog finishes the
        // activity.
        if (mDao == null) {
            return;
        }
        Intent intent = getIntent();
        boolean blSyncFlag = intent.getExtras().getBoolean(SETTING_GOLFBAG_SYNC_FLAG);
        mLoginUserID = PreferenceAccessor.getLoginUserId(this);
        mProgressDialog = DialogUtil.createProgressDialog(this);
        mProgressDialog.show();
        
        if(blSyncFlag) {
            intent.putExtra(SETTING_GOLFBAG_SYNC_FLAG, false);
            boolean connectSts = ConnectUtil.checkConnected(getApplicationContext());
            if(connectSts) {
                mDao.syncClubSet(mLoginUserID, mSyncClubSetGetTaskListener);
            } else {
                // ネットワーク未接続時はローカルDBから取得する
                try {
                    manageForSettingMainActivity();
                } catch(DBAccessFatalException e) {
                    // DBアクセス失敗処理
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                    handleDBAccessFatalException(e, CommonParameter.DBHandle.GET,
                            mGetLocalDBClubSetErrDialogClickListener);
                    return;
                }
            }
        } else {
            try {
                manageForSettingMainActivity();
            } catch(DBAccessFatalException e) {
                // DBアクセス失敗処理
                LogUtil.e("M-Tracer", e.getMessage(), e);
                handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, mGetLocalDBClubSetErrDialogClickListener);
                return;
            }
        }
        // 削除モード時のチェック状態を復元
        if (mDeleteModeFlg && mCheckedList != null) {
            for (int i = 0; i < mCheckedList.size(); i++) {
                mListView.setItemChecked(i, mCheckedList.get(i));
            }
            return;
        }
    }
    
    /**
     * Replaces the cached club set with a fresh read for the logged-in user; callers must rebuild
     * the adapters afterwards to show it.
     */
    private void getLocalDBClubSetInfo() throws DBAccessFatalException {
        mClubSetInfo = mDao.getClubSetInfo(mLoginUserID);
    }
    
    /**
     * Builds both adapters, each from its own call to createGolfBag, and installs the one for the
     * current mode. In normal mode it also scrolls to the position saved before the edit screen
     * opened and then forgets it.
     */
    private void updateListView() {
        mNormalAdapter = new SectionGolfBagAdapter(
                this, R.layout.listview_section_item, R.layout.settings_golfbag_item, getLayoutInflater(),
                createGolfBag());
        mDeleteAdapter = new SectionGolfBagAdapter(
                this, R.layout.listview_section_item, R.layout.checked_golfbag_listview_item, getLayoutInflater(),
                createGolfBag());
        // 削除モードに入っていなければ
        if(!mDeleteModeFlg) {
            mListView.setAdapter(mNormalAdapter);
            mListView.setSelection(mListViewFirstPos);
            mListViewFirstPos = -1;
        } else {
            mListView.setAdapter(mDeleteAdapter);
        }
        // クラブ登録上限数に達した場合に追加ボタンを無効にする
        if (mClubSetInfo.getClubset().size() >= CLUB_MAX) {
            mBtnAddClub.setEnabled(false);
        } else {
            mBtnAddClub.setEnabled(true);
        }
    }
    
    /**
     * Groups the club set by category through ClubSetUtil and turns each category into a titled
     * section whose rows are that category's clubs. Sections and rows follow the order the map and
     * its lists yield them, and an empty club set gives an empty list.
     */
    private ArrayList<SectionItems> createGolfBag() {
        ArrayList<SectionItems> items = new ArrayList<SectionItems>();
        List<ClubInfo> listClubInfo = mClubSetInfo.getClubset();
        Map<Integer, List<ClubInfo>> clubInfoMap = ClubSetUtil.convertClubMapForCategory(listClubInfo);
        Iterator<Integer> i = clubInfoMap.keySet().iterator();
        while (i.hasNext() ) {
            int category = i.next();
            List<ClubInfo> childList = (List<ClubInfo>)clubInfoMap.get(category);
            // Section title is the category code converted to display text.
            String title = CodeConverterUtil.convertClubCategory(this, category);
            
            SectionItems sectionItem = new SectionItems(title);
            Iterator<ClubInfo> j = childList.iterator();
            while (j.hasNext()) {
                ClubInfo clubInfo = (ClubInfo)j.next();
                sectionItem.addRowItem(clubInfo);
            }
            items.add(sectionItem);
        }
        return items;
    }
    
    // バックキー
    @Override
    public void onBackPressed() {
        // In delete mode, back only returns to normal mode. Otherwise, when connected, it shows
        // progress and syncs the club set, leaving the guard set so repeated presses are ignored
        // until mSyncClubSetUpdateTaskListener handles the result. Offline, the activity finishes
        // at once without syncing.
        if(!mClickEventFlag){
            mClickEventFlag = true;
            if (mDeleteModeFlg) {
                mDeleteModeFlg = false;
                setNormalMode();
                mClickEventFlag = false;
            } else {
                boolean connectSts = ConnectUtil.checkConnected(getApplicationContext());
                if(connectSts) {
                    mProgressDialog.show();
                    // Backキー押下時にクラブセットをサーバと同期する
                    mDao.syncClubSet(mLoginUserID, mSyncClubSetUpdateTaskListener);
                } else {
                    finish();
                }
            }
        }
    }
    
    /**
     * Restores the normal buttons, adapter and title; callers clear mDeleteModeFlg first so
     * getCustomTitle gives the same title.
     */
    private void setNormalMode() {
        mBtnDeleteClub.setVisibility(View.GONE);
        mBtnCancelDelete.setVisibility(View.GONE);
        mBtnAddClub.setVisibility(View.VISIBLE);
        mBtnResetGolfBag.setVisibility(View.VISIBLE);
        mBtnMenu.setVisibility(View.VISIBLE);
        mListView.setAdapter(mNormalAdapter);
        setCustomTitle(R.string.settings_golf_bag_title);
    }
    
    /**
     * Title resource for the current mode, read from mDeleteModeFlg.
     */
    @Override
    protected int getCustomTitle() {
        return mDeleteModeFlg ? R.string.settings_golf_bag_club_delete : R.string.settings_golf_bag_title;
    }
    
    /**
     * Asks before resetting the club set; only the positive button gets a listener, and that
     * listener does the reset.
     */
    private Dialog showGolfBagInitDialog() {
        String stTitle = getResources().getString(CommonStrings.SETTINGS_GOLF_BAG_CLUBSET_INIT_DLG_TITLE);
        String stMessage = getResources().getString(CommonStrings.SETTINGS_GOLF_BAG_CLUBSET_INIT_DLG_MSG);
        String stPositiveBtn = getResources().getString(CommonStrings.SETTINGS_GOLF_BAG_CLUBSET_INIT_DLG_POSITIVE_BTN);
        String stNegativeBtn = getResources().getString(CommonStrings.SETTINGS_GOLF_BAG_CLUBSET_INIT_DLG_NEGATIVE_BTN);
        return showSimpleDialog(stTitle, stMessage, stPositiveBtn, mBtnGolfBagInitDialogPositiveClickListener, stNegativeBtn, null, null);
    }

    /**
     * Used for errors while reading the club set: the screen cannot work without it, so closing
     * the dialog ends the activity.
     */
    private DialogInterface.OnClickListener mGetLocalDBClubSetErrDialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int which) {
            finish();
        }
    };
    
    /**
     * Resets the club set in the database, reloads it, redraws the list and closes the dialog. A
     * failed reset is reported but the reload still runs; a fatal reload error returns before the
     * dialog is dismissed.
     */
    private DialogInterface.OnClickListener mBtnGolfBagInitDialogPositiveClickListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int which) {
            try {
                mDao.initializeClubSetInfo(mLoginUserID);
            } catch(DBAccessException e) {
                // DBアクセス失敗処理
                LogUtil.e("M-Tracer", e.getMessage(), e);
                handleDBAccessException(e, CommonParameter.DBHandle.UPDATE);
            } catch(DBAccessFatalException e) {
                // DBアクセス失敗処理
                LogUtil.e("M-Tracer", e.getMessage(), e);
                handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE);
            }
            try {
                getLocalDBClubSetInfo();
            } catch(DBAccessFatalException e) {
                // DBアクセス失敗処理
                LogUtil.e("M-Tracer", e.getMessage(), e);
                handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
                return;
            }
            updateListView();
            dialog.dismiss();
        }
    };
    
    /**
     * Turns checked positions into club numbers, reading each ClubInfo from the adapter shown.
     * SparseBooleanArray can keep entries for rows that were unchecked again, so only true values
     * count: positions 2 true and 5 false give only the club at position 2.
     */
    private ArrayList<Integer> getDeleteList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        SparseBooleanArray checkedList = mListView.getCheckedItemPositions();
        for(int i = 0; i < checkedList.size(); i++) {
            if(checkedList.valueAt(i)) {
                ClubInfo item = ((SectionGolfBagAdapter)mListView.getAdapter()).getClubInfo(checkedList.keyAt(i));
                list.add(item.getClubNumber());
            }
        }
        return list;
    }
    
    /**
     * Handles the sync started by onResume. Success, database errors and server errors other than
     * type 1 all load the club set from the local database, so the screen shows local data even
     * when the sync fails. Error type 1 closes progress and shows the sync error dialog with the
     * listener from getInvalidTokenErrorDialogOnClickListener, without reloading the list.
     */
    private MTGolfDao.SyncClubSetTaskListener mSyncClubSetGetTaskListener = new MTGolfDao.SyncClubSetTaskListener() {
        @Override
        public void onSuccess() {
            try {
                manageForSettingMainActivity();
            } catch(DBAccessFatalException e) {
                LogUtil.e("M-Tracer", e.getMessage(), e);
                handleDBAccessFatalException(e, CommonParameter.DBHandle.GET, mGetLocalDBClubSetErrDialogClickListener);
            }
        }
        
        @Override
        public void notifyServerAccessExceeption(ServerAccessException e) {
            if (e.getErrorType() == 1) {
                mProgressDialog.dismiss();
                showSimpleDialog(CommonStrings.SETTINGS_GOLF_BAG_SYNC_ERR_DLG_TITLE,
                        getServerAccessErrorMessageId(e.getErrorType()), getInvalidTokenErrorDialogOnClickListener());
            } else {
                try {
                    manageForSettingMainActivity();
                } catch(DBAccessFatalException e1) {
                    LogUtil.e("M-Tracer", e1.getMessage(), e1);
                    handleDBAccessFatalException(e1, CommonParameter.DBHandle.GET,
                            mGetLocalDBClubSetErrDialogClickListener);
                }
            }
        }
        
        @Override
        public void notifyDBAccessException(DBAccessException e) {
            try {
                manageForSettingMainActivity();
            } catch(DBAccessFatalException e1) {
                LogUtil.e("M-Tracer", e1.getMessage(), e1);
                handleDBAccessFatalException(e1, CommonParameter.DBHandle.GET,
                        mGetLocalDBClubSetErrDialogClickListener);
            }            
        }
        
        @Override
        public void notifyDBAccessFatalException(DBAccessFatalException e) {
            try {
                manageForSettingMainActivity();
            } catch(DBAccessFatalException e1) {
                LogUtil.e("M-Tracer", e1.getMessage(), e1);
                handleDBAccessFatalException(e1, CommonParameter.DBHandle.GET,
                        mGetLocalDBClubSetErrDialogClickListener);
            }
        }
    };
    
    /**
     * Ends the progress shown by onResume, then reloads the club set and redraws the list; every
     * load path from onResume and its sync listener goes through here.
     */
    private void manageForSettingMainActivity() throws DBAccessFatalException {
        mProgressDialog.dismiss();
        getLocalDBClubSetInfo();
        updateListView();
    }
    /**
     * Shows the popup only outside delete mode, and enables its delete item only for more than one
     * club: disabled with 1 club, enabled with 2. In delete mode the item is hidden and the menu
     * is not shown, so the menu key does nothing there.
     */
    private void openMenuItem() {
        if (!mDeleteModeFlg) {
            if (mClubSetInfo.getClubset().size() <= 1) {
                mPopupMenu.getMenu().getItem(0)
                          .setVisible(true).setEnabled(false);
            } else {
                mPopupMenu.getMenu().getItem(0)
                          .setVisible(true).setEnabled(true);
            }
            mPopupMenu.show();
        } else {
            mPopupMenu.getMenu().getItem(0).setVisible(false).setEnabled(false);
        }
        LogUtil.v("M-Tracer", "call openmenuitem");
    }
    
    //同期に失敗しても、OKボタンが押された後にこのアクティビティは終了する。
    private MTGolfDao.SyncClubSetTaskListener mSyncClubSetUpdateTaskListener = new MTGolfDao.SyncClubSetTaskListener() {
        
        @Override
        public void onSuccess() {
            // Sync finished, so the screen closes.
            mProgressDialog.dismiss();
            finish();
        }
        
        @Override
        public void notifyServerAccessExceeption(ServerAccessException e) {
            // Error type 1 gets the listener from getInvalidTokenErrorDialogOnClickListener; other
            // types get mSyncErrDialogOnClickListener, which finishes the activity.
            mProgressDialog.dismiss();
            if (e.getErrorType() == 1) {
                showSimpleDialog(CommonStrings.SETTINGS_GOLF_BAG_SYNC_ERR_DLG_TITLE,
                        getServerAccessErrorMessageId(e.getErrorType()), getInvalidTokenErrorDialogOnClickListener());
            } else {
                showSimpleDialog(CommonStrings.SETTINGS_GOLF_BAG_SYNC_ERR_DLG_TITLE,
                        getServerAccessErrorMessageId(e.getErrorType()), mSyncErrDialogOnClickListener);
            }
        }
        
        @Override
        public void notifyDBAccessException(DBAccessException e) {
            mProgressDialog.dismiss();
            // Database failures during the back-key sync show a dialog without a button listener;
            // mSyncErrDialogDismissListener finishes the activity however the dialog closes.
            mStErrTitle = getResources().getString(CommonStrings.SETTINGS_GOLF_BAG_SYNC_ERR_DLG_TITLE);
            mStErrMessage = getResources().getString(CommonStrings.STARTUP_MAIN_DB_ERR_STORAGE_FREE_SPACE);
            showSimpleDialog(mStErrTitle, mStErrMessage, null, mSyncErrDialogDismissListener);
        }
        
        @Override
        public void notifyDBAccessFatalException(DBAccessFatalException e) {
            mProgressDialog.dismiss();
            mStErrTitle = getResources().getString(CommonStrings.SETTINGS_GOLF_BAG_SYNC_ERR_DLG_TITLE);
            mStErrMessage = getResources().getString(CommonStrings.SETTINGS_GOLF_BAG_SYNC_DB_ERR_MSG);
            showSimpleDialog(mStErrTitle, mStErrMessage, null, mSyncErrDialogDismissListener);
        }
    };
    
    private DialogInterface.OnDismissListener mSyncErrDialogDismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(final DialogInterface dialog) {
            finish();
        }
    };
    
    private DialogInterface.OnClickListener mSyncErrDialogOnClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface arg0, int arg1) {
            finish();
        }
    };

    // メニューキーが離された時にポップアップメニューを開く
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only the release of the menu key opens the menu, so one press opens it once; the event
        // is still passed to the superclass.
        if ((e.getKeyCode() == KeyEvent.KEYCODE_MENU) && (e.getAction() == KeyEvent.ACTION_UP)) {
            openMenuItem();
        }
        
        return super.dispatchKeyEvent(e);
    }
}
