package com.epson.mtgolf.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.commons.util.ContentsUrlUtil;
import com.epson.mtgolflib.commons.util.DialogUtil;
import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SectionItems;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingLibraryViewInfo;
import com.epson.mtgolflib.dto.SwingListItem;
import com.epson.mtgolflib.dto.TrainingInfo;
import com.epson.mtgolflib.exception.DBAccessException;
import com.epson.mtgolflib.exception.DBAccessFatalException;
import com.epson.mtgolflib.exception.ServerAccessException;
import com.epson.mtgolflib.lib.SwingShareController;
import com.epson.mtgolflib.widget.AlertDialogOnShowListener;
import com.epson.mtgolflib.widget.CheckableLinearLayout;
import com.epson.mtgolflib.widget.SectionSwingListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Relies on MTGolfBaseActivity for the display unit, the clickable flag, custom titles, simple
 * dialogs and the DB and server error handlers it calls throughout.
 */
public class LibraryMainActivity extends MTGolfBaseActivity {
    /**
     * Extra keys shared with callers. onCreate reads the compare-mode flag and the source and
     * target swing and user ids. The item click listener writes the view swing id, the compare id
     * and the user ids into the result intent.
     */
    public static final String KEY_LIBRARY_COMPARE_MODE =
            "com.epson.mtgolf.extras.LIBRARY_COMPARE_MODE";
    public static final String KEY_LIBRARY_SOURCE_SWING_ID =
            "com.epson.mtgolf.extras.LIBRARY_SOURCE_SWING_ID";
    public static final String KEY_LIBRARY_TARGET_SWING_ID =
            "com.epson.mtgolf.extras.LIBRARY_TARGET_SWING_ID";
    public static final String KEY_LIBRARY_SOURCE_SWING_USER_ID =
            "com.epson.mtgolf.extras.KEY_LIBRARY_SOURCE_SWING_USER_ID";
    public static final String KEY_LIBRARY_TARGET_SWING_USER_ID =
            "com.epson.mtgolf.extras.KEY_LIBRARY_TARGET_SWING_USER_ID";
    public static final String KEY_LIBRARY_VIEW_SWING_ID =
            "com.epson.mtgolf.extras.LIBRARY_VIEW_SWING_ID";
    public static final String KEY_LIBRARY_VIEW_COMPARE_ID =
            "com.epson.mtgolf.extras.LIBRARY_VIEW_COMPARE_ID";
    public static final String KEY_LIBRARY_VIEW_SOURCE_USER_ID =
            "com.epson.mtgolf.extras.LIBRARY_VIEW_SOURCE_USER_ID";
    public static final String KEY_LIBRARY_VIEW_TARGET_USER_ID =
            "com.epson.mtgolf.extras.LIBRARY_VIEW_TARGET_USER_ID";
    /**
     * Sentinel meaning no swing. It is the default when a swing id extra is missing, the disabled
     * id outside compare mode, and an id that refreshCheckedItemIdList never adds to the checked
     * list.
     */
    private static final int IMPOSSIBLE_SWING_ID = Integer.MIN_VALUE;
    private static final int SHOW_DIALOG_UNSYNC_DATA = 1;
    /**
     * Item ids of the two popup entries added in onCreate, matched in the dismiss listener. The
     * unselect value is stored before each show, so a dismiss without a choice does nothing.
     */
    private static final int LIBRARY_DATA_DELETE = 0;
    private static final int LIBRARY_DATA_SYNC = 1;
    private static final int LIBRARY_DATA_UNSELECT = -1;
    /**
     * Request code for the refine-search activity, matched in onActivityResult.
     */
    private static final int SWING_SEARCH = 1;
    /**
     * Row limits for the list. A limit of 0 in mViewSwingMax means every swing is shown. Otherwise
     * the limit steps from 100 to 200 to 300 as the user scrolls to the end, or as the current
     * swing has to be reached.
     */
    private static final int SWING_VIEW_100_DATAS = 100;
    private static final int SWING_VIEW_200_DATAS = 200;
    private static final int SWING_VIEW_300_DATAS = 300;
    /**
     * Screen modes kept in mListMode: normal picking, multi-select delete, multi-select share-send
     * and share-receive. Each mode has the bottom-bar style of the same value.
     */
    private static final int LIST_MODE_NORMAL = 0;
    private static final int LIST_MODE_DELETE = 1;
    private static final int LIST_MODE_SHARE_SEND = 2;
    private static final int LIST_MODE_SHARE_RECV = 3;
    private static final int BOTTOM_BAR_STYLE_NORMAL = 0;
    private static final int BOTTOM_BAR_STYLE_DELETE = 1;
    private static final int BOTTOM_BAR_STYLE_SHARE_SEND = 2;
    private static final int BOTTOM_BAR_STYLE_SHARE_RECV = 3;
    /**
     * Message codes sent to SyncProgUpdateHandler; they choose which direction text is shown with
     * the sync progress.
     */
    private static final int SYNC_LOCAL_TO_SERVER = 1;
    private static final int SYNC_SERVER_TO_LOCAL = 2;
    /**
     * Margin in rows kept below the current swing. When its position plus 20 passes the row limit,
     * createSwingList raises the limit one or two steps.
     */
    private static final int DISPLAY_SWING_POSITION_SET = 20;
    /**
     * Adapter item ids the user has checked in delete or share-send mode. The list outlives
     * adapter rebuilds and paging, so checks on rows no longer in the adapter are kept.
     * setNormalMode clears it.
     */
    private List<Long> mCheckedItemIdList = new ArrayList<>();
    private TextView mTxtNoSwing;
    private ListView mListViewSwing;
    private TextView mTxtSelectedItem;
    private Button mBtnSelect;
    private ToggleButton mBtnBookMark;
    private MTGolfDao mDao;
    private String mLoginUserID;
    /**
     * Player whose swings are listed. It can differ from the login user when a sample user or a
     * received user is shown, and onPause saves it as the library's selected user.
     */
    private String mCurrentUserID;
    /**
     * Players offered by the select dialog, rebuilt by createPlayerList: the login user at index
     * 0, then the sample users the DAO says to show.
     */
    private ArrayList<PlayerInfo> mPlayerList;
    private ImageButton mBtnRefineSearch;
    private ImageButton mBtnMenu;
    private PopupMenu mPopupMenu;
    /**
     * Id of the popup entry last clicked; it is acted on when the popup is dismissed.
     */
    private int mMenuItemId;
    /**
     * Filter of the login user for the list. createSwingList replaces it with a fresh copy from
     * the DAO after each query. It is written back in onPause and when the bookmark toggle
     * changes.
     */
    private SwingFilterInfo mSwingFilterInfo;
    private SimpleDateFormat mSdf;
    /**
     * Busy indicator shown while swings are deleted or while a sync cancel is pending; it is
     * created at the end of onCreate.
     */
    private Dialog mActivityIndicator;
    private int mListMode;
    private Button mBtnGuide;
    private Button mBottomBarBtnDoSomething;
    private Button mBottomBarBtnCancel;
    private ImageButton mBtnShare;
    /**
     * Set on the worker thread by deleteSwing when the current or the disabled swing is among the
     * deleted ids. checkChangeSelectSwing reads them to pick a new current swing and clears them
     * when it does.
     */
    private boolean mIsDeleteCurrentSwing = false;
    private boolean mIsDeleteDisableSwing = false;
    /**
     * Busy flag that makes the click listeners ignore taps while a dialog, a launched activity or
     * a returned result is pending. onResume and the dialogs' dismiss listeners clear it.
     */
    private boolean mIsDoingSomething = false;
    /**
     * Created on the UI thread when Delete is pressed, so the worker thread in deleteSwing can
     * post its result back to that thread.
     */
    private Handler mDeleteSwingHandler;
    private SwingShareController mSwingShareController;
    private SendSequenceController mSendSequenceController;
    private RecvSequenceController mRecvSequenceController;
    /**
     * Holds the player, scroll place and filter saved when a share mode is entered; cancelSharing
     * uses them to put the list back.
     */
    private RestoreInfo mRestoreInfo = new RestoreInfo();
    /**
     * Current row limit: 0 for none, or 100, 200 or 300. It is reset to 0 when the player or the
     * filter changes.
     */
    private int mViewSwingMax;
    /**
     * Adapter for normal and compare picking, with a bookmark toggle on each row. The checked
     * adapter below serves delete and share-send modes. Each list rebuild creates a new instance
     * of whichever adapter is used.
     */
    private SectionSwingListAdapter mNormalAdapter;
    private SectionSwingListAdapter mCheckedAdapter;
    /**
     * True when opened to pick a swing to compare against. checkChangeSelectSwing clears it when a
     * deletion forces the first swing to become current.
     */
    private boolean mAnalysysCompareMode;
    /**
     * Swing passed to the normal adapter through setDisableSwing: the source swing in compare
     * mode, otherwise IMPOSSIBLE_SWING_ID.
     */
    private int mDisableSwingId;
    /**
     * Swing marked as current in the adapters and the one the list scrolls to at start. Its owner
     * is mCurrentSwingUserId, and createSwingList computes mCurrentSwingPosition for it.
     */
    private int mCurrentSwingId;
    private String mCurrentSwingUserId;
    private int mCurrentSwingPosition;
    /**
     * While true, the bookmark toggle listener ignores changes, so setting the toggle from code
     * neither saves the filter nor rebuilds the list. It is true from onCreate, and after a
     * refine-search result, until the next onResume.
     */
    private boolean mBookmarkButtonDisable = true;
    /**
     * Handles row taps by mode. Delete mode has no case here: a tap there only flips the row's
     * check, which the ListView does by itself in multiple-choice mode.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, int position, long id) {
                    if (!mIsDoingSomething) {
                        switch (mListMode) {
                            case LIST_MODE_NORMAL:
                                // Rows that return no swing item are ignored.
                                SwingListItem swingItem =
                                        mNormalAdapter.getSwingListItem(position);
                                if (swingItem != null) {
                                    // Returns the picked swing to the caller through the launching
                                    // intent. Opened in compare mode, it fills the target user and
                                    // compare id, which the caller reads even after a delete here
                                    // left compare mode; otherwise the source user and swing id.
                                    Intent intent = getIntent();
                                    if (intent.getBooleanExtra(KEY_LIBRARY_COMPARE_MODE, false)) {
                                        intent.putExtra(
                                                KEY_LIBRARY_VIEW_TARGET_USER_ID,
                                                mCurrentUserID);
                                        intent.putExtra(
                                                KEY_LIBRARY_VIEW_COMPARE_ID,
                                                swingItem.getSwingId());
                                        LogUtil.v("M-Tracer","Compare SwingID: "
                                                + swingItem.getSwingId());
                                    } else {
                                        intent.putExtra(
                                                KEY_LIBRARY_VIEW_SOURCE_USER_ID,
                                                mCurrentUserID);
                                        intent.putExtra(
                                                KEY_LIBRARY_VIEW_SWING_ID,
                                                swingItem.getSwingId());
                                        LogUtil.v("M-Tracer","Library SwingID: "
                                                + swingItem.getSwingId());
                                    }
                                    // The result reuses the launching intent, so the extras it
                                    // came with go back along with the new ones. Setting the busy
                                    // flag after finish keeps a second tap from sending another
                                    // result.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    mIsDoingSomething = true;
                                }
                                break;
                            case LIST_MODE_SHARE_SEND:
                                // Caps the selection at 30 swings. mCheckedItemIdList still holds
                                // the count from before this tap, so with 30 held a newly checked
                                // 31st row is unchecked again and nothing else changes.
                                SparseBooleanArray checked = mListViewSwing.getCheckedItemPositions();
                                boolean checkedNow = checked.get(position);
                                if (checkedNow && mCheckedItemIdList.size() >= 30) {
                                    mListViewSwing.setItemChecked(position, false);
                                } else {
                                    // Otherwise the id list is brought in line with the ListView's
                                    // checks. Send is enabled only while at least one id is held,
                                    // and the counter shows the count out of 30, for example 4/30.
                                    refreshCheckedItemIdList();
                                    mBottomBarBtnDoSomething.setEnabled(!mCheckedItemIdList.isEmpty());
                                    updateSwingCounterText(mCheckedItemIdList.size());
                                }
                                break;
                        }
                    }
                }
            };
    private AbsListView.OnScrollListener mOnScrollListener =
            new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // True when the last row is visible, which also holds when every row fits on
                    // screen. The range check means something happens only while a limit of 100 or
                    // 200 is in force: the limit grows one step, 100 to 200 or 200 to 300, and the
                    // list is rebuilt. At 0 or 300 nothing happens.
                    if (totalItemCount == firstVisibleItem + visibleItemCount) {
                        if (SWING_VIEW_100_DATAS <= mViewSwingMax &&
                                mViewSwingMax < SWING_VIEW_300_DATAS) {
                            LogUtil.v("M-Tracer","reached lastitem");
                            if (mViewSwingMax == SWING_VIEW_200_DATAS) {
                                mViewSwingMax = SWING_VIEW_300_DATAS;
                                LogUtil.v("M-Tracer",
                                        "mViewSwingMax set SWING_VIEW_300_DATAS at onScroll");
                            } else {
                                mViewSwingMax = SWING_VIEW_200_DATAS;
                                LogUtil.v("M-Tracer",
                                        "mViewSwingMax set SWING_VIEW_200_DATAS at onScroll");
                            }
                            createSwingView();
                            // After the rebuild, the selection moves to one row below the row that
                            // was first visible.
                            mListViewSwing.setSelection(firstVisibleItem + 1);
                            LogUtil.v("M-Tracer","setselection at onscroll"
                                    + ", firstVisibleItem: " + firstVisibleItem);
                        }
                    }
                }
            };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.v("M-Tracer","start");
            if (!mIsDoingSomething) {
                Intent intent = new Intent();
                switch (v.getId()) {
                    // If the base activity's clickable flag is off, this returns without setting
                    // the busy flag. Otherwise it turns the flag off and opens refine search,
                    // whose result arrives in onActivityResult.
                    case R.id.library_main_btn_refine_search:
                        if (isClickable()) {
                            setClickable(false);
                            intent.setAction("com.epson.mtgolf.intent.action.LIBRARY_REFINE_SEARCH");
                            LogUtil.v("M-Tracer","start");
                            startActivityForResult(intent, SWING_SEARCH);
                            LogUtil.v("M-Tracer","end");
                        } else {
                            return;
                        }
                        mIsDoingSomething = true;
                        break;
                    case R.id.library_main_btn_select:
                        // The dialog's dismiss listener clears the busy flag again.
                        showSelectPlayerDialog();
                        mIsDoingSomething = true;
                        break;
                    case R.id.library_main_btn_menu:
                        // The menu does not set the busy flag; its action runs when the popup is
                        // dismissed.
                        openMenuItem();
                        break;
                    case R.id.library_main_btn_guide:
                        // The one-button guide only shows the guide page with an OK button.
                        GuideContensDialog dialog1Button =
                                new GuideContensDialog(LibraryMainActivity.this,
                                        GuideContensDialog.TYPE_1BUTTON);
                        dialog1Button.show();
                        break;
                    case R.id.library_main_btn_share:
                        // The three-button guide is the entry to sharing: its buttons start send
                        // mode, start receive mode or cancel.
                        GuideContensDialog dialog3Button =
                                new GuideContensDialog(LibraryMainActivity.this,
                                        GuideContensDialog.TYPE_3BUTTON);
                        dialog3Button.show();
                        break;
                    default:
                        break;
                }
                LogUtil.v("M-Tracer","end");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, because it decides below which incoming swing is current and which is
        // disabled.
        mAnalysysCompareMode = getIntent().getBooleanExtra(KEY_LIBRARY_COMPARE_MODE, false);
        setContentView(R.layout.library_main);
        mBookmarkButtonDisable = true;
        // If the DAO cannot be created, mDao stays null. No listeners are attached and the list is
        // not built. onCreate then returns after setting the menu and share button visibility,
        // before the busy indicator is created.
        try {
            mDao = new MTGolfDao(this);
        } catch (DBAccessException e) {
            LogUtil.e("M-Tracer", e.getMessage(), e);
            handleDBAccessException(e, CommonParameter.DBHandle.GET);
        } catch (DBAccessFatalException e) {
            LogUtil.e("M-Tracer", e.getMessage(), e);
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
        }

        // Missing extras give IMPOSSIBLE_SWING_ID and null user ids.
        int sourceSwingId = getIntent().getIntExtra(KEY_LIBRARY_SOURCE_SWING_ID,IMPOSSIBLE_SWING_ID);
        String sourceSwingUserId = getIntent().getStringExtra(KEY_LIBRARY_SOURCE_SWING_USER_ID);
        int targetSwingId = getIntent().getIntExtra(KEY_LIBRARY_TARGET_SWING_ID,IMPOSSIBLE_SWING_ID);
        String targetSwingUserId = getIntent().getStringExtra(KEY_LIBRARY_TARGET_SWING_USER_ID);

        // In compare mode the source swing is disabled and the target swing is current; for
        // example, source 12 and target 40 give disabled 12 and current 40. Otherwise nothing is
        // disabled and the source swing is current.
        if (mAnalysysCompareMode) {
            mDisableSwingId = sourceSwingId;
            mCurrentSwingId = targetSwingId;
            mCurrentSwingUserId = targetSwingUserId;
        } else {
            mDisableSwingId = IMPOSSIBLE_SWING_ID;
            mCurrentSwingId = sourceSwingId;
            mCurrentSwingUserId = sourceSwingUserId;
        }

        mTxtNoSwing = (TextView) findViewById(R.id.library_main_txt_no_swing);
        mListViewSwing = (ListView) findViewById(R.id.library_main_listview);
        mTxtSelectedItem = (TextView) findViewById(R.id.library_main_txt_selected_item);
        mBtnSelect = (Button) findViewById(R.id.library_main_btn_select);
        mBtnBookMark = (ToggleButton) findViewById(R.id.library_main_btn_bookmark);
        mBtnRefineSearch = (ImageButton) findViewById(R.id.library_main_btn_refine_search);
        mBtnMenu = (ImageButton) findViewById(R.id.library_main_btn_menu);
        mBtnGuide = (Button) findViewById(R.id.library_main_btn_guide);
        mBottomBarBtnDoSomething = (Button) findViewById(R.id.library_main_btn_do_something);
        mBottomBarBtnCancel = (Button) findViewById(R.id.library_main_btn_cancel);
        mBtnShare = (ImageButton) findViewById(R.id.library_main_btn_share);
        mBtnShare.setOnClickListener(mOnClickListener);
        TextView txtSpeedUnit = (TextView) findViewById(
                R.id.library_main_listview_header_txt_speed_unit);
        String unit;
        // A converted display unit of 1 labels the speed column with the general_ms string; any
        // other value uses general_mph.
        if (UnitConverterUtil.convertDispUnitSpeed(super.getDispUnit()) == 1) {
            unit = getString(R.string.general_ms);
        } else {
            unit = getString(R.string.general_mph);
        }
        txtSpeedUnit.setText(String.format(Locale.getDefault(), "(%s)", unit));
        // Popup item ids 0 and 1 match LIBRARY_DATA_DELETE and LIBRARY_DATA_SYNC, which the
        // dismiss listener switches on.
        mPopupMenu = new PopupMenu(this, mBtnMenu);
        mPopupMenu.getMenu().add(0, 0, 0,
                getString(R.string.library_main_menu_delete_swing));
        mPopupMenu.getMenu().add(0, 1, 0,
                getString(R.string.library_main_menu_synchronize_swing));
        mLoginUserID = PreferenceAccessor.getLoginUserId(LibraryMainActivity.this);
        // Section header format: year-month-day followed by the abbreviated weekday in
        // parentheses, in the default locale.
        mSdf = new SimpleDateFormat("yyyy-MM-dd(EEE)", Locale.getDefault());
        // With an empty adapter, the ListView hides itself and shows this text instead;
        // createSwingView picks its wording.
        mListViewSwing.setEmptyView(mTxtNoSwing);
        // No row limit until createSwingList finds more than 100 swings.
        mViewSwingMax = 0;
        if (mDao != null) {
            mBtnSelect.setOnClickListener(mOnClickListener);
            mBtnBookMark.setOnCheckedChangeListener(mOnBtnBookmarkCheckedChangeListener);
            mBtnRefineSearch.setOnClickListener(mOnClickListener);
            mBtnMenu.setOnClickListener(mOnClickListener);
            mBtnGuide.setOnClickListener(mOnClickListener);
            mListViewSwing.setOnItemClickListener(mOnItemClickListener);
            mListViewSwing.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mListViewSwing.setOnScrollListener(mOnScrollListener);
            mPopupMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);
            mPopupMenu.setOnDismissListener(mOnMenuDismissListener);
            // The player list must exist before the saved user is checked, and before the menu or
            // the select dialog uses it.
            createPlayerList();
            // Restores the player last listed, saved in onPause. It falls back to the login user
            // when none is stored, when that user has no profile, or when its player type is not 1
            // and the DAO says this sample user is not to be shown for the login user.
            mCurrentUserID = PreferenceAccessor.getLibrarySelectedUserId(LibraryMainActivity.this);
            if (mCurrentUserID != null && !mCurrentUserID.isEmpty()) {
                try {
                    ProfileInfo profileInfo = mDao.getProfileInfo(mCurrentUserID);
                    if (profileInfo == null) {
                        mCurrentUserID = mLoginUserID;
                    } else if (profileInfo.getGolfPlayerType() != 1 &&
                            !mDao.isShowSampleUser(mLoginUserID, mCurrentUserID)) {
                        mCurrentUserID = mLoginUserID;
                    }
                } catch (DBAccessFatalException e) {
                    handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                }
            } else {
                mCurrentUserID = mLoginUserID;
            }
            viewPlayerName();
            try {
                // The bookmark toggle is set while mBookmarkButtonDisable is still true, so its
                // listener neither saves nor rebuilds.
                mSwingFilterInfo = mDao.getSwingFilter(mLoginUserID);
                setSearchState();
                mBtnBookMark.setChecked(mSwingFilterInfo.isBookmarkFlag());
            } catch (DBAccessFatalException e) {
                handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
                return;
            }
            // Building the list also computes mCurrentSwingPosition, which the next line scrolls
            // to.
            createSwingView();
            mListViewSwing.setSelection(mCurrentSwingPosition);
            LogUtil.v("M-Tracer","setselection at onresume"
                    +", Position: " + mCurrentSwingPosition);
        }
        // mListMode still has its initial normal value here, so the buttons show exactly when the
        // screen is not in compare mode.
        if (!mAnalysysCompareMode && mListMode == LIST_MODE_NORMAL) {
            mBtnMenu.setVisibility(View.VISIBLE);
            mBtnShare.setVisibility(View.VISIBLE);
        } else {
            mBtnMenu.setVisibility(View.GONE);
            mBtnShare.setVisibility(View.GONE);
        }
        if (mDao == null) {
            return;
        }
        try {
            // Prompts a sync at most once per calendar day, outside compare mode, when the login
            // user has at least one unsynced swing. With no stored date, the prompt is shown and
            // today is stored. Otherwise it is shown only when the year, month or day of month
            // differs from the stored date; a date stored late yesterday differs by day from early
            // today, so the prompt appears again.
            int unSyncSwing = mDao.getUnSyncSwingCount(mLoginUserID);
            if(1 <= unSyncSwing &&
                    !mAnalysysCompareMode) {
                Calendar today = Calendar.getInstance();
                Date syncMessageShowDate = mDao.getSyncMessageShowDate(mLoginUserID);
                if (syncMessageShowDate == null) {
                    showSynchronizeDialog(true);
                    mDao.setSyncMessageShowDate(mLoginUserID, today.getTime());
                } else {
                    Calendar lastSyncDay = Calendar.getInstance();
                    lastSyncDay.setTimeInMillis(syncMessageShowDate.getTime());

                    LogUtil.v("M-Tracer", "year: " + today.get(Calendar.YEAR) + " vs " + lastSyncDay.get(Calendar.YEAR) + "/ month: " +
                            today.get(Calendar.MONTH) + " vs " + lastSyncDay.get(Calendar.MONTH) + "/ day: " +
                            today.get(Calendar.DAY_OF_MONTH) + " vs " + lastSyncDay.get(Calendar.DAY_OF_MONTH));
                    if (today.get(Calendar.YEAR) != lastSyncDay.get(Calendar.YEAR) ||
                            today.get(Calendar.MONTH) != lastSyncDay.get(Calendar.MONTH) ||
                            today.get(Calendar.DAY_OF_MONTH) != lastSyncDay.get(Calendar.DAY_OF_MONTH)) {
                        showSynchronizeDialog(true);
                        mDao.setSyncMessageShowDate(mLoginUserID, today.getTime());
                    }
                }
            }
        } catch (DBAccessFatalException e) {
            // A fatal error here is only logged, and onCreate goes on to create the busy
            // indicator. A non-fatal one is reported and returns before it.
            LogUtil.e("M-Tracer", e.getMessage(), e);
        } catch (DBAccessException e) {
            handleDBAccessException(e, CommonParameter.DBHandle.UPDATE);
            return;
        }
        mActivityIndicator = DialogUtil.createProgressDialog(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Clears the busy flag left by a launched activity or a finished action, and lets the
        // bookmark toggle listener act again.
        mIsDoingSomething = false;
        LogUtil.v("M-Tracer", "call onresume");
        mBookmarkButtonDisable = false;
    }

    @Override
    protected void onPause() {
        // Saves the login user's filter and the listed player, so onCreate can restore both next
        // time; DB errors are only logged.
        try {
            if (mDao != null) {
                mDao.setSwingFilter(mLoginUserID, mSwingFilterInfo);
            }
        } catch (DBAccessFatalException e) {
            LogUtil.e("M-Tracer", "DB accesss fatal error:", e);
        } catch (DBAccessException e) {
            LogUtil.e("M-Tracer", "DB accesss error:", e);
        }
        PreferenceAccessor.setLibrarySelectedUserId(LibraryMainActivity.this, mCurrentUserID);
        super.onPause();

    }

    /**
     * Header bookmark toggle. It stores the flag in the filter, saves the filter, updates the
     * search icon and rebuilds the list from the top. On a DB error, both the toggle and the
     * filter flag are set back to the previous value.
     */
    private CompoundButton.OnCheckedChangeListener mOnBtnBookmarkCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!mBookmarkButtonDisable) {
                        LogUtil.v("M-Tracer","mOnBtnBookmarkCheckedChangeListener");
                        mSwingFilterInfo.setBookmarkFlag(isChecked);
                        try {
                            mDao.setSwingFilter(mLoginUserID, mSwingFilterInfo);
                            setSearchState();
                            createSwingView();
                            mListViewSwing.setSelection(0);
                        } catch (DBAccessFatalException e) {
                            handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE);
                            buttonView.setChecked(!isChecked);
                            mSwingFilterInfo.setBookmarkFlag(!isChecked);
                            LogUtil.e("M-Tracer", e.getMessage(), e);
                        } catch (DBAccessException e) {
                            handleDBAccessException(e, CommonParameter.DBHandle.UPDATE);
                            buttonView.setChecked(!isChecked);
                            mSwingFilterInfo.setBookmarkFlag(!isChecked);
                            LogUtil.e("M-Tracer", e.getMessage(), e);
                        }
                    }
                }
            };
    /**
     * Called by the normal adapter when a row's bookmark toggle changes. The position the adapter
     * reports selects the swing id and the new flag from its lists; -1 means no row, and nothing
     * is done.
     */
    private CompoundButton.OnCheckedChangeListener mOnBtnListviewBookmarkCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogUtil.v("M-Tracer","call onCheckedChanged@Main");
                    ArrayList<Integer> swingIdList = mNormalAdapter.getSwingIdList();
                    ArrayList<Boolean> bookmarkList = mNormalAdapter.getBookmarkList();
                    int position = mNormalAdapter.getPosition();
                    if (-1 < position) {
                        int swingId = swingIdList.get(position);
                        try {
                            // Reads the swing's training info, sets the bookmark from the
                            // adapter's list rather than from isChecked, and writes it back. The
                            // second read only feeds the log.
                            TrainingInfo traningInfo = mDao.getSwingInfo(swingId).getTraining();
                            traningInfo.setBookmarkFlag(bookmarkList.get(position));
                            mDao.updateTraningInfoBySwingInfo(swingId, traningInfo);
                            boolean bkf = mDao.getSwingInfo(swingId).getTraining().isBookmarkFlag();
                            LogUtil.v("M-Tracer", "swingID: " + swingId + ", value: " + bkf);
                        } catch (DBAccessException e) {
                            handleDBAccessException(e, CommonParameter.DBHandle.UPDATE);
                            buttonView.setChecked(!isChecked);
                            LogUtil.e("M-Tracer", e.getMessage(), e);
                        } catch (DBAccessFatalException e) {
                            handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE);
                            buttonView.setChecked(!isChecked);
                            LogUtil.e("M-Tracer", e.getMessage(), e);
                        }
                    }
                }
            };
    private PopupMenu.OnMenuItemClickListener mOnMenuItemClickListener =
            new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only stores the choice; returns true for items 0 and 1 so the popup treats
                    // them as handled.
                    mMenuItemId = item.getItemId();
                    boolean selected = false;
                    switch (item.getItemId()) {
                        case 0:
                        case 1:
                            selected = true;
                            break;
                        default:
                            break;
                    }
                    return selected;
                }
            };
    private PopupMenu.OnDismissListener mOnMenuDismissListener =
            new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    // Acts when the popup closes. After a dismiss without a choice, the id is
                    // still LIBRARY_DATA_UNSELECT from openMenuItem, so nothing happens.
                    switch (mMenuItemId) {
                        case LIBRARY_DATA_DELETE:
                            // Enters delete mode. The rebuild uses the checked adapter, the bottom
                            // bar shows Delete and Cancel, and player selection stays disabled
                            // until normal mode returns.
                            mListMode = LIST_MODE_DELETE;
                            setCustomTitle(R.string.library_main_menu_delete_swing_title);
                            createSwingView();
                            refreshBottomBar(BOTTOM_BAR_STYLE_DELETE);
                            mBtnSelect.setEnabled(false);
                            break;
                        case LIBRARY_DATA_SYNC:
                            // On API level 17 and lower, except release 4.2.2, waits 300 ms on the
                            // UI thread before showing the confirm dialog.
                            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 && !"4.2.2".equals(Build.VERSION.RELEASE)) {
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    LogUtil.e("M-Tracer", "Thread sleep error", e);
                                }
                            }
                            // false gives the titled confirm dialog rather than the daily prompt.
                            showSynchronizeDialog(false);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Pairs a user id with its profile for the select dialog and the menu check. The login user's
     * entry holds null when mLoginUserID is null.
     */
    private class PlayerInfo {
        private String mUserId;
        private ProfileInfo mProfileInfo;
        public PlayerInfo(String id, ProfileInfo profileInfo) {
            mUserId = id;
            mProfileInfo = profileInfo;
        }
        public ProfileInfo getProfileInfo() {
            return mProfileInfo;
        }
        public String getUserId() {
            return mUserId;
        }
    }

    /**
     * Moves sync progress into the progress dialog. The DAO listener sets done and total, then
     * sends an empty message whose what chooses the direction text. handleMessage reads the fields
     * when it runs, so it shows the latest values set, not the ones current when the message was
     * sent.
     */
    private static class SyncProgUpdateHandler extends Handler{
        private final ProgressDialog mSetMessageDialog;
        private final Resources mResouces;
        private int mDoneUpdate;
        private int mTotalUpdate;

        public SyncProgUpdateHandler(ProgressDialog dialog, Resources res){
            mSetMessageDialog = dialog;
            mResouces = res;
            mDoneUpdate = 0;
            mTotalUpdate = 0;
        }

        public void setProgressDone(int doneUpdate){
            mDoneUpdate = doneUpdate;
        }

        public void setProgressTotal(int totalUpdate){
            mTotalUpdate = totalUpdate;
        }

        @Override
        public void handleMessage(Message msg){
            if (mSetMessageDialog != null){
                switch (msg.what){
                    case SYNC_LOCAL_TO_SERVER:
                        LogUtil.v("M-Tracer","L->S Sync: " + mDoneUpdate + "/" + mTotalUpdate);
                        // Max and progress come from the last values set, shown for example as 3 /
                        // 10 with the upload message.
                        mSetMessageDialog.setMax(mTotalUpdate);
                        mSetMessageDialog.setProgress(mDoneUpdate);
                        mSetMessageDialog.setProgressNumberFormat("%1d / %2d");
                        mSetMessageDialog.setMessage(mResouces.getString(R.string.library_update_server));
                        break;
                    case SYNC_SERVER_TO_LOCAL:
                        LogUtil.v("M-Tracer","S->L Sync: " + mDoneUpdate + "/" + mTotalUpdate);
                        mSetMessageDialog.setMax(mTotalUpdate);
                        mSetMessageDialog.setProgress(mDoneUpdate);
                        mSetMessageDialog.setProgressNumberFormat("%1d / %2d");
                        mSetMessageDialog.setMessage(mResouces.getString(R.string.library_update_client));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs when the user confirms a sync in the dialog from showSynchronizeDialog.
     */
    private DialogInterface.OnClickListener mRunSyncSwingListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            // With no active network, only an error dialog is shown and no sync starts.
            if (ni == null){
                showSimpleDialog(R.string.error_message_data_sync_failed, R.string.error_message_confirm_network_connection, null);
            }
            else{
                final ProgressDialog progDialog = new ProgressDialog(LibraryMainActivity.this);
                progDialog.setCancelable(false);
                // The screen is kept on until syncPostProcess clears the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                progDialog.setTitle(R.string.general_sync);
                progDialog.setMessage(getString(R.string.measurement_main_msg_analyze));
                progDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
                // Number and percent text stay hidden until the first progress message sets a
                // number format.
                progDialog.setProgressPercentFormat(null);
                progDialog.setProgressNumberFormat(null);

                // Created here in the click handler, so its messages are handled on the UI thread.
                final SyncProgUpdateHandler handleClass = new SyncProgUpdateHandler(progDialog, getResources());

                // Every ending callback calls syncPostProcess, which closes the progress dialog
                // and rebuilds the list. These are success, cancel and the three error reports.
                mDao.syncSwing(mLoginUserID, new MTGolfDao.SyncSwingTaskListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.v("M-Tracer", "sync success");
                        syncPostProcess(progDialog);
                    }

                    @Override
                    public void onCancel(){
                        LogUtil.v("M-Tracer", "sync canceled");
                        syncPostProcess(progDialog);
                    }

                    @Override
                    public void notifyServerAccessExceeption(ServerAccessException e) {
                        LogUtil.e("M-Tracer", e.getMessage(), e);
                        LogUtil.e("M-Tracer", "code: " + e.getErrorCode());
                        final int errorMessageId = getServerAccessErrorMessageId(e.getErrorType());
                        // Error type 1 attaches the base activity's invalid-token listener to the
                        // dialog; other types show the message without a listener.
                        if (e.getErrorType() == 1) {
                            showSimpleDialog(R.string.error_message_data_sync_failed,
                                    errorMessageId, getInvalidTokenErrorDialogOnClickListener());
                        } else {
                            showSimpleDialog(R.string.error_message_data_sync_failed, errorMessageId, null);
                        }
                        syncPostProcess(progDialog);
                    }

                    @Override
                    public void notifyDBAccessException(DBAccessException e) {
                        handleDBAccessException(e, CommonParameter.DBHandle.UPDATE);
                        syncPostProcess(progDialog);
                    }

                    @Override
                    public void notifyDBAccessFatalException(DBAccessFatalException e) {
                        handleDBAccessFatalException(e, CommonParameter.DBHandle.UPDATE);
                        syncPostProcess(progDialog);
                    }

                    @Override
                    public void notifyLocalToServerUpdateProgress(int doneLocalToServerUpdate, int totalLocalToServerUpdate){
                        // Progress is forwarded only while done does not exceed total.
                        if (doneLocalToServerUpdate <= totalLocalToServerUpdate){
                            handleClass.setProgressDone(doneLocalToServerUpdate);
                            handleClass.setProgressTotal(totalLocalToServerUpdate);
                            handleClass.sendEmptyMessage(SYNC_LOCAL_TO_SERVER);
                        }
                    }

                    @Override
                    public void notifyServerToLocalUpdateProgress(int doneServerToLocalUpdate, int totalServerToLocalUpdate){
                        if (doneServerToLocalUpdate <= totalServerToLocalUpdate){
                            handleClass.setProgressDone(doneServerToLocalUpdate);
                            handleClass.setProgressTotal(totalServerToLocalUpdate);
                            handleClass.sendEmptyMessage(SYNC_SERVER_TO_LOCAL);
                        }
                    }
                });

                progDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.general_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Asks the DAO to stop and shows the busy indicator. The DAO's
                                // onCancel then runs syncPostProcess, which dismisses both
                                // dialogs.
                                mDao.cancelSyncSwingInfo();
                                mActivityIndicator.show();
                            }
                        });
                progDialog.show();
            }
        }
    };

    /**
     * Leaves either share mode. It stops and drops the share controller, brings back the normal
     * bottom bar and the player select button, hides the guide button and clears the checks. It
     * then restores the list saved when the mode was entered.
     */
    private void cancelSharing() {
        if (mSwingShareController != null) {
            mSwingShareController.finish();
            mSwingShareController = null;
        }
        refreshBottomBar(BOTTOM_BAR_STYLE_NORMAL);
        mBtnGuide.setVisibility(View.INVISIBLE);
        mBtnSelect.setVisibility(View.VISIBLE);
        // The mode being left is read before it is reset, because the restore below depends on it.
        int prevListMode = mListMode;
        mListMode = LIST_MODE_NORMAL;
        setNormalMode();

        // After send, restore always rebuilds the saved player's list, but reapplies the saved
        // scroll place only when the filter is unchanged and the saved player is not the login
        // user. After receive, the place is reapplied unless refreshViewIfNeeded disposed the
        // saved state, in which case restore does nothing.
        if (prevListMode == LIST_MODE_SHARE_SEND) {
            if (mRestoreInfo.isModifiedFilter() || mRestoreInfo.isLoginUser()) {
                mRestoreInfo.restore(false);
            } else {
                mRestoreInfo.restore(true);
            }
        } else if (prevListMode == LIST_MODE_SHARE_RECV) {
            mRestoreInfo.restore(true);
        }
    }

    private View.OnClickListener mDeleteButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The indicator stays up until the worker posts its result.
            mActivityIndicator.show();
            mDeleteSwingHandler = new Handler();
            // The section list is rebuilt here on the UI thread with each header as a null entry,
            // so index i lines up with list position i and the checked positions map to swings.
            ArrayList<SwingListItem> swingList = getSelectSwingFromListView(createSwingList());
            SparseBooleanArray checkedList = mListViewSwing.getCheckedItemPositions();
            final ArrayList<Integer> deleteIdList = new ArrayList<>();
            // Rows whose entry is null are section headers and are skipped. A swing is collected
            // when its row position is checked.
            for (int i = 0; i < mListViewSwing.getCount(); i++) {
                if (swingList.get(i) != null) {
                    if (checkedList.get(i)) {
                        LogUtil.v("M-Tracer", "checked: " + swingList.get(i).getSwingId());
                        deleteIdList.add(swingList.get(i).getSwingId());
                    }
                }
            }
            // Deletion runs off the UI thread; deleteSwing posts the UI update back through
            // mDeleteSwingHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteSwing(deleteIdList);
                }
            }).start();
        }
    };

    /**
     * Runs on a worker thread. It deletes the swings whose ids the Delete button collected on the
     * UI thread. It stops at the first DB error; swings deleted before that stay deleted.
     */
    private void deleteSwing(ArrayList<Integer> deleteIdList) {
        DBAccessException errStorage = null;
        DBAccessFatalException errFatal = null;
        boolean isDeletedAccount = false;
        ProfileInfo profileInfo;
        // The listed player's profile decides the kind of delete below. If it cannot be read, no
        // swing is deleted and the fatal error is reported on the UI thread.
        try {
            profileInfo = mDao.getProfileInfo(mCurrentUserID);
        } catch (DBAccessFatalException e) {
            profileInfo = null;
            errFatal = e;
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }
        if (errFatal == null) {
            for (Integer deleteId : deleteIdList) {
                try {
                    // Player type 1 gets a logical delete; every other type gets a physical
                    // delete.
                    if (profileInfo.getGolfPlayerType() == 1) {
                        mDao.logicalDeleteSwingInfo(deleteId);
                    } else {
                        mDao.deleteSwingInfo(deleteId);
                    }
                } catch (DBAccessFatalException e) {
                    errFatal = e;
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                    break;
                } catch (DBAccessException e) {
                    errStorage = e;
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                    break;
                }
                // These flags are set only after the delete of that id has succeeded.
                if (deleteId.intValue() == mCurrentSwingId) {
                    mIsDeleteCurrentSwing = true;
                }

                if (deleteId.intValue() == mDisableSwingId) {
                    mIsDeleteDisableSwing = true;
                }
            }
        }

        // After all deletes succeed, a player of type 4 whose registered swing count has fallen to
        // 0 has its local account deleted. The posted step then switches the list back to the
        // login user.
        if (errFatal == null && errStorage == null) {
            try {
                if (profileInfo.getGolfPlayerType() == 4) {
                    int count = mDao.getRegisteredSwingCount(mCurrentUserID);
                    if (count == 0) {
                        mDao.deleteLocalAccountInfo(mCurrentUserID);
                        isDeletedAccount = true;
                    }
                }
            } catch (DBAccessException e) {
                errStorage = e;
            } catch (DBAccessFatalException e) {
                errFatal = e;
            }
        }

        // Final copies, so the posted Runnable can read the outcome.
        final DBAccessFatalException finalErrFatal = errFatal;
        final DBAccessException finalErrStorage = errStorage;
        final boolean finalIsDeletedAccount = isDeletedAccount;
        // Runs on the UI thread in this order: back to normal mode; a new current swing if a
        // deleted one was current or disabled; the login user if the account went away; a list
        // rebuild; indicator dismissal; and finally any error dialog.
        mDeleteSwingHandler.post(new Runnable() {
            @Override
            public void run() {

                mListMode = LIST_MODE_NORMAL;
                setNormalMode();
                checkChangeSelectSwing();

                if (finalIsDeletedAccount) {
                    // The player list is rebuilt without the deleted account, and the new
                    // selection is stored at once.
                    createPlayerList();
                    mCurrentUserID = mLoginUserID;
                    viewPlayerName();
                    PreferenceAccessor.setLibrarySelectedUserId(LibraryMainActivity.this,
                            mCurrentUserID);
                }

                createSwingView();
                if (mActivityIndicator.isShowing()) {
                    mActivityIndicator.dismiss();
                }
                if (finalErrFatal != null) {
                    handleDBAccessFatalException(finalErrFatal, CommonParameter.DBHandle.DELETE);
                } else if (finalErrStorage != null) {
                    handleDBAccessException(finalErrStorage, CommonParameter.DBHandle.DELETE);
                }
            }
        });
        LogUtil.v("M-Tracer", "end");
    }

    /**
     * Starts a send session. The send listener and a SwingShareController created with true are
     * wired up and started; the receive path passes false. The device picker then opens and fills
     * as the controller reports peers.
     */
    private View.OnClickListener mShareSendButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSendSequenceController = new SendSequenceController(LibraryMainActivity.this);
            mSwingShareController = new SwingShareController(LibraryMainActivity.this, mLoginUserID, true);
            mSwingShareController.setListener(mSendSequenceController);
            mSwingShareController.start();
            mSendSequenceController.showSelectDeviceDialog();
        }
    };

    private View.OnClickListener mDeleteCancelButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaves delete mode without deleting; the rebuild uses the normal adapter and the
            // checks are gone.
            mListMode = LIST_MODE_NORMAL;
            setNormalMode();
            createSwingView();
        }
    };

    private View.OnClickListener mShareCancelButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelSharing();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.v("M-Tracer","onActivityResult");
        // Only an OK result from refine search is handled. The bookmark listener is disabled
        // first, so updating the toggle here neither saves the filter nor rebuilds. onResume,
        // which follows, turns it back on.
        if (requestCode == SWING_SEARCH && resultCode == RESULT_OK) {
            mBookmarkButtonDisable = true;
            SwingFilterInfo oldSwingFilter = mSwingFilterInfo;
            try {
                mSwingFilterInfo = mDao.getSwingFilter(mLoginUserID);
            } catch (DBAccessFatalException e) {
                handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
                return;
            }

            if (mSwingFilterInfo != null) {
                setSearchState();
                mBtnBookMark.setChecked(mSwingFilterInfo.isBookmarkFlag());

                // The list is rebuilt from the top with no row limit only when the stored filter
                // differs from the previous one.
                if (!mSwingFilterInfo.compareFilter(oldSwingFilter)) {
                    mViewSwingMax = 0;
                    createSwingView();
                    mListViewSwing.setSelection(0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves delete or share mode instead of finishing. The clickable flag stops repeated
        // presses; it is turned back on in those two branches, and stays off when finishing.
        if (isClickable()) {
            setClickable(false);
            if (mListMode == LIST_MODE_DELETE) {
                mListMode = LIST_MODE_NORMAL;
                setNormalMode();
                createSwingView();
                setClickable(true);
            } else if (mListMode == LIST_MODE_SHARE_SEND || mListMode == LIST_MODE_SHARE_RECV) {
                cancelSharing();
                setClickable(true);
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Releasing the Menu key opens the popup; the event still goes to the base class.
        if (e.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (e.getAction() == KeyEvent.ACTION_UP) {
                openMenuItem();
            }
        }
        return super.dispatchKeyEvent(e);
    }

    private void updateSwingCounterText(int count) {
        TextView textSwingCounter = ((TextView) findViewById(R.id.library_main_txt_swing_counter));
        // Shows the count out of the 30-swing cap that onItemClick enforces.
        String text = String.format(Locale.getDefault(), "%d/%d", count, 30);
        textSwingCounter.setText(text);
    }

    private void viewPlayerName() {
        // When the profile is missing, the old name stays in the label.
        if (mCurrentUserID != null) {
            try {
                ProfileInfo profileInfo = mDao.getProfileInfo(mCurrentUserID);
                if (profileInfo != null) {
                    String userName = profileInfo.getName();
                    mTxtSelectedItem.setText(userName);
                }
            } catch (DBAccessFatalException e) {
                handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
                LogUtil.e("M-Tracer", e.getMessage(), e);
            }
        }
    }

    /**
     * Rebuilds mPlayerList. A fatal DB error while reading the login profile returns before the
     * old list is replaced. One while reading sample users returns after it was replaced, so the
     * list stays without the login user's entry.
     */
    private void createPlayerList() {
        ProfileInfo profileInfo = null;
        if (mLoginUserID != null) {
            try {
                profileInfo = mDao.getProfileInfo(mLoginUserID);
            } catch (DBAccessFatalException e) {
                handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
                LogUtil.e("M-Tracer", e.getMessage(), e);
                return;
            }
        }
        mPlayerList = new ArrayList<>();

        try {
            List<String> samplePlayerIdList = mDao.getSampleUserIdList();
            if (samplePlayerIdList != null && !samplePlayerIdList.isEmpty()) {
                for (String id : samplePlayerIdList) {
                    // Only sample users the DAO allows for the login user are offered.
                    if (mDao.isShowSampleUser(mLoginUserID, id)) {
                        mPlayerList.add(new PlayerInfo(id, mDao.getProfileInfo(id)));
                    }
                }
            }
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
            return;
        }

        // The login user is inserted at index 0 after the samples, so it comes first and is the
        // default when the current player is not found.
        mPlayerList.add(0, new PlayerInfo(mLoginUserID, profileInfo));
    }

    private ArrayList<String> createPlayerNameList() {
        ArrayList<String> playerList = new ArrayList<>();
        // One name per player in mPlayerList order, so a dialog row index is also an index into
        // mPlayerList.
        for (PlayerInfo playerInfo : mPlayerList) {
            playerList.add(playerInfo.getProfileInfo().getName());
        }
        return playerList;
    }

    /**
     * Picks a new current swing after a deletion or a sync, scanning the listed player's swings in
     * list order with a default filter. With a deleted disabled swing, a deleted current swing
     * outside compare mode, or no current swing while the login user is listed, the first swing
     * becomes current and compare mode ends. With a deleted current swing in compare mode, the
     * first swing that is not disabled becomes current; for example, disabled 12 and a list of 12,
     * 33 give 33. On an empty list or a DB error nothing changes and the flags stay set.
     */
    private void checkChangeSelectSwing() {
        List<SwingLibraryViewInfo> swingInfoList;
        try {
            swingInfoList = mDao.getSwingInfoList(mCurrentUserID, new SwingFilterInfo());
        } catch (DBAccessFatalException e) {
            return;
        }
        if (swingInfoList != null && !swingInfoList.isEmpty()) {
            boolean endSearch = false;
            for (SwingLibraryViewInfo swingLibrary : swingInfoList) {
                for (SwingListItem swingItem : swingLibrary.getSwingList()) {
                    // Only these three cases need a new current swing; in any other case the
                    // search ends at the first swing.
                    if (mIsDeleteCurrentSwing || mIsDeleteDisableSwing || mCurrentSwingId == IMPOSSIBLE_SWING_ID) {
                        if (swingItem == null) {
                            continue;
                        };
                        // && binds tighter than ||, so the last clause is the case of no current
                        // swing while the login user is listed.
                        if (mIsDeleteDisableSwing ||
                                (!mAnalysysCompareMode && mIsDeleteCurrentSwing) ||
                                mCurrentSwingId == IMPOSSIBLE_SWING_ID && mCurrentUserID.equals(mLoginUserID)) {
                            // Select the first swing and leave compare mode
                            mCurrentSwingId = swingItem.getSwingId();
                            mAnalysysCompareMode = false;
                            mIsDeleteCurrentSwing = false;
                            mIsDeleteDisableSwing = false;
                            endSearch = true;
                            break;
                        } else if (mIsDeleteCurrentSwing && mDisableSwingId != swingItem.getSwingId()){
                            // Change the current swing to the first one that is not disabled
                            mCurrentSwingId = swingItem.getSwingId();
                            mIsDeleteCurrentSwing = false;
                            endSearch = true;
                            break;
                        }
                    } else {
                        endSearch = true;
                        break;
                    }
                }
                // Breaking the inner loop only ends one section, so this check ends the outer loop
                // too.
                if (endSearch) {
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the adapter for the current mode without moving the list. The first visible
     * position and its top offset are read before the swap and applied after it; for example,
     * position 37 at -12 px comes back as position 37 at -12 px.
     */
    private void createSwingView() {
        int position = mListViewSwing.getFirstVisiblePosition();
        int offset = 0;
        if (mListViewSwing.getChildAt(0) != null) {
            offset = mListViewSwing.getChildAt(0).getTop();
        }
        ArrayList<SectionItems> swingList = createSwingList();
        if (mListMode == LIST_MODE_DELETE || mListMode == LIST_MODE_SHARE_SEND) {
            // Captures the checks made on the old adapter before it is replaced.
            refreshCheckedItemIdList();
            mCheckedAdapter = new SectionSwingListAdapter(R.layout.listview_section_item,
                    R.layout.checked_swing_listview_item, getLayoutInflater(),
                    swingList, null, getResources(), LibraryMainActivity.this);
            mCheckedAdapter.setCurrentSwing(mCurrentSwingId, mAnalysysCompareMode);
            mCheckedAdapter.setDispUnit(super.getDispUnit());
            mListViewSwing.setAdapter(mCheckedAdapter);
            // Checks are put back by item id, because a new adapter starts with no checked rows.
            // Ids of rows not in this adapter stay in the list without a row to check.
            for (int i = 0; i < mListViewSwing.getCount(); i++) {
                long itemId = mListViewSwing.getItemIdAtPosition(i);
                if (mCheckedItemIdList.indexOf(itemId) >= 0) {
                    mListViewSwing.setItemChecked(i, true);
                }
            }
        } else {
            // The normal adapter gets the row bookmark listener and the disabled swing; the
            // checked adapter gets neither.
            mNormalAdapter = new SectionSwingListAdapter(R.layout.listview_section_item,
                    R.layout.swing_listview_item, getLayoutInflater(),
                    swingList, mOnBtnListviewBookmarkCheckedChangeListener, getResources(), LibraryMainActivity.this);
            mNormalAdapter.setDisableSwing(mDisableSwingId);
            mNormalAdapter.setDispUnit(super.getDispUnit());
            mNormalAdapter.setCurrentSwing(mCurrentSwingId, mAnalysysCompareMode);
            mListViewSwing.setAdapter(mNormalAdapter);
        }
        // The empty-view text depends on the player's total registered swings. A count of 0 gives
        // the no-swing message. Otherwise the list can only be empty because of the filter, and
        // the no-match message is used. If the count fails, it stays 0.
        int swingCount = 0;
        try {
            swingCount = mDao.getRegisteredSwingCount(mCurrentUserID);
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
            LogUtil.e("M-Tracer", e.getMessage(), e);
        }
        if (swingCount < 1) {
            mTxtNoSwing.setText(R.string.error_message_no_swing);
        } else {
            mTxtNoSwing.setText(R.string.error_message_no_match_swing);
        }
        mListViewSwing.setSelectionFromTop(position, offset);
    }

    /**
     * Merges the ListView's checks into mCheckedItemIdList. Each checked id not yet held is added;
     * a held id is removed only if its row is in the adapter but unchecked. Ids of rows outside
     * the adapter, such as those beyond the row limit, are kept. For example, held 5 and 9,
     * adapter ids 5 and 7, and checked 7: 7 is added, 5 is removed and 9 is kept, giving 9 and 7.
     */
    private void refreshCheckedItemIdList() {
        long[] checkedItemIds = mListViewSwing.getCheckedItemIds();
        // Sorted so the removal pass can use binarySearch.
        Arrays.sort(checkedItemIds);
        for (long checkedItemId : checkedItemIds) {
            if (checkedItemId != IMPOSSIBLE_SWING_ID &&
                    mCheckedItemIdList.indexOf(checkedItemId) == -1) {
                mCheckedItemIdList.add(checkedItemId);
            }
        }

        List<Long> showItemIdList = new ArrayList<>();
        for (int i = 0; i < mListViewSwing.getCount(); i++) {
            long itemId = mListViewSwing.getItemIdAtPosition(i);
            showItemIdList.add(itemId);
        }
        for (Iterator<Long> it = mCheckedItemIdList.iterator(); it.hasNext(); ) {
            Long checkedItemId = it.next();
            if (Arrays.binarySearch(checkedItemIds, checkedItemId) < 0 &&
                    showItemIdList.indexOf(checkedItemId) >= 0) {
                it.remove();
            }
        }
    }

    /**
     * Builds the sections for the listed player with the current filter, cutting rows at the row
     * limit and raising the limit when needed to reach the current swing. The loop stops early
     * once the limit is reached and either the current swing was found or another player's list is
     * shown.
     */
    private ArrayList<SectionItems> createSwingList() {
        ArrayList<SectionItems> items = new ArrayList<>();
        try {
            // Passes the from and to dates through the first-timestamp and last-timestamp helpers
            // before the query.
            if (mSwingFilterInfo.getFromMeasuredAt() != null) {
                mSwingFilterInfo.setFromMeasuredAt(
                        FormatterUtil.setDate2FirstTimestamp(mSwingFilterInfo.getFromMeasuredAt()));
            }
            if (mSwingFilterInfo.getToMeasuredAt() != null) {
                mSwingFilterInfo.setToMeasuredAt(
                        FormatterUtil.setDate2LastTimestamp(mSwingFilterInfo.getToMeasuredAt()));
            }
            List<SwingLibraryViewInfo> swingInfoList = mDao.getSwingInfoList(
                    mCurrentUserID, mSwingFilterInfo);
            // Reloads the stored filter, replacing the copy whose dates were just changed.
            mSwingFilterInfo = mDao.getSwingFilter(mLoginUserID);
            int countSwingData = 0;
            if (swingInfoList != null) {
                for (SwingLibraryViewInfo swingInfo : swingInfoList) {
                    countSwingData += swingInfo.getSwingList().size();
                }
            }
            // More than 100 swings with no limit yet start the limit at 100; fewer than 100 remove
            // it; exactly 100 leaves it as it was. For example, 250 swings and a limit of 0 give a
            // limit of 100.
            if (countSwingData > 0) {
                if (SWING_VIEW_100_DATAS < countSwingData &&
                        mViewSwingMax < SWING_VIEW_100_DATAS) {
                    mViewSwingMax = SWING_VIEW_100_DATAS;
                    LogUtil.v("M-Tracer","mViewSwingMax set SWING_VIEW_100_DATAS at createSwingList #1");
                }
                if (countSwingData < SWING_VIEW_100_DATAS) {
                    mViewSwingMax = 0;
                }
                LogUtil.v("M-Tracer","createSwingList()");
                // Rows to show: all swings when no limit applies, otherwise the limit.
                int maxDisplayData = countSwingData;
                switch (mViewSwingMax) {
                    case SWING_VIEW_100_DATAS:
                        maxDisplayData = SWING_VIEW_100_DATAS;
                        break;
                    case SWING_VIEW_200_DATAS:
                        maxDisplayData = SWING_VIEW_200_DATAS;
                        break;
                    case SWING_VIEW_300_DATAS:
                        maxDisplayData = SWING_VIEW_300_DATAS;
                        break;
                    default:
                        break;
                }
                int totalSize = 0;
                int sectionSize = 0;
                // The current swing is searched for only in the list of the player it belongs to.
                boolean isViewSwingUser = mCurrentUserID.equals(mCurrentSwingUserId);
                boolean isShowCurrentData = false;
                for (SwingLibraryViewInfo viewInfo : swingInfoList) {
                    SectionItems addSection =
                            new SectionItems(mSdf.format(viewInfo.getMeasuredAt()));
                    int sectionDataSize = viewInfo.getSwingList().size();
                    sectionSize++;
                    if (mCurrentSwingId != IMPOSSIBLE_SWING_ID &&
                            !isShowCurrentData &&
                            isViewSwingUser) {
                        for (int j = 0; j < sectionDataSize; j++) {
                            if (viewInfo.getSwingList().get(j).getSwingId() == mCurrentSwingId) {
                                // Rows before this section are totalSize swings plus one header
                                // per earlier section. For example, earlier sections of 5 and 3
                                // swings and the swing at j = 2 in the third section give 8 + 2 +
                                // 3 - 1 = 12. With a header at the top of each section the swing
                                // itself is row 13, so the selection lands one row above it.
                                mCurrentSwingPosition = totalSize + j + sectionSize;
                                mCurrentSwingPosition--;
                                isShowCurrentData = true;
                                break;
                            }
                        }
                        LogUtil.v("M-Tracer", "----");
                        LogUtil.v("M-Tracer", "mCurrentSwingId: " + mCurrentSwingId);
                        LogUtil.v("M-Tracer", "mCurrentSwingPosition: " + mCurrentSwingPosition);
                        LogUtil.v("M-Tracer", "maxDisplayData: " + maxDisplayData);
                        LogUtil.v("M-Tracer", "totalSize: " + totalSize);
                        LogUtil.v("M-Tracer", "sectionDataSize: " + sectionDataSize);
                        LogUtil.v("M-Tracer", "----");
                        // Raises the limit when the current swing is within 20 rows of it, or when
                        // it has not been found yet and this section reaches past it. From 100 the
                        // limit goes to 300 if position + 20 exceeds 200, else to 200; position
                        // 185 gives 300 and position 90 gives 200. From 200 it goes to 300. With
                        // no limit, or at 300, nothing changes.
                        if (maxDisplayData < mCurrentSwingPosition + DISPLAY_SWING_POSITION_SET ||
                                (!isShowCurrentData &&
                                        maxDisplayData < totalSize + sectionDataSize)) {
                            switch (mViewSwingMax) {
                                case SWING_VIEW_100_DATAS:
                                    if (SWING_VIEW_200_DATAS <
                                            mCurrentSwingPosition + DISPLAY_SWING_POSITION_SET) {
                                        mViewSwingMax = SWING_VIEW_300_DATAS;
                                        LogUtil.v("M-Tracer",
                                                "mViewSwingMax set SWING_VIEW_300_DATAS at createSwingList #2");
                                    } else {
                                        mViewSwingMax = SWING_VIEW_200_DATAS;
                                        LogUtil.v("M-Tracer",
                                                "mViewSwingMax set SWING_VIEW_200_DATAS at createSwingList #3");
                                    }
                                    maxDisplayData = mViewSwingMax;
                                    break;
                                case SWING_VIEW_200_DATAS:
                                    mViewSwingMax = SWING_VIEW_300_DATAS;
                                    maxDisplayData = mViewSwingMax;
                                    LogUtil.v("M-Tracer",
                                            "mViewSwingMax set SWING_VIEW_300_DATAS at createSwingList #4");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    int addDataSize;
                    // A whole section is added when it fits under the limit; otherwise only the
                    // rows up to the limit. For example, 95 rows so far and a section of 8 under a
                    // limit of 100 add 5.
                    if (totalSize + sectionDataSize <= maxDisplayData) {
                        addDataSize = sectionDataSize;
                    } else {
                        addDataSize = maxDisplayData - totalSize;
                    }
                    // totalSize counts every swing of the section, including rows that were cut
                    // off.
                    totalSize += sectionDataSize;
                    for (int j = 0; j < addDataSize; j++) {
                        addSection.addRowItem(viewInfo.getSwingList().get(j));
                    }

                    items.add(addSection);

                    // Stops once the limit is reached, but keeps scanning later sections while the
                    // listed player's current swing has not been found.
                    if (maxDisplayData <= totalSize && (isShowCurrentData || !isViewSwingUser)) {
                        return items;
                    }
                }
            }
        } catch (DBAccessFatalException e) {
            // On a fatal DB error, the sections built so far are returned.
            handleDBAccessFatalException(e, CommonParameter.DBHandle.GET);
        }
        return items;
    }


    /**
     * Flattens the sections into row order with a null for each header; for example, sections of 2
     * and 1 swings give null, a, b, null, c.
     */
    private ArrayList<SwingListItem> getSelectSwingFromListView(List<SectionItems> compareList) {
        ArrayList<SwingListItem> selectSwingList = new ArrayList<>();
        for (int i = 0; i < compareList.size(); i++) {
            selectSwingList.add(null);
            ArrayList<Object> items = compareList.get(i).getRowItems();
            for (int j = 0; j < items.size(); j++) {
                selectSwingList.add((SwingListItem) items.get(j));
            }
        }
        return selectSwingList;
    }


    /**
     * Shows a single-choice list of player names with the current player preselected, or the first
     * entry if the current player is missing from mPlayerList. OK switches the player only when
     * the choice differs; it then removes the row limit and rebuilds the list.
     */
    private void showSelectPlayerDialog() {
        mIsDoingSomething = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(LibraryMainActivity.this);
        builder.setTitle(R.string.library_player_title);
        ArrayList<String> items = createPlayerNameList();
        int index = 0;
        for (int i = 0; i < mPlayerList.size(); i++) {
            if (mCurrentUserID.equals(mPlayerList.get(i).getUserId())) {
                index = i;
                break;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(),
                R.layout.select_dialog_listview_item,
                R.id.listview_item_textview,
                items) {
            // Uses the largest of three text sizes at which the measured name is narrower than the
            // row, and the small size when neither larger one fits. A name that fits only at the
            // middle size gets the middle size.
            private void setTextSizeFitIntoWidth(TextView textView) {
                float largeFontSize = getResources().getDimension(R.dimen.listview_item_textsize);
                float middleFontSize = getResources().getDimension(
                        R.dimen.listview_item_textsize_middle);
                float smallFontSize = getResources().getDimension(
                        R.dimen.listview_item_textsize_small);
                int textViewWidth = textView.getWidth();
                Paint paint = new Paint();
                paint.setTextSize(largeFontSize);
                if (paint.measureText(textView.getText().toString()) < textViewWidth) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSize);
                } else {
                    paint = new Paint();
                    paint.setTextSize(middleFontSize);
                    if (paint.measureText(textView.getText().toString()) < textViewWidth) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleFontSize);
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize);
                    }
                }
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckableLinearLayout view = (CheckableLinearLayout) super.getView(
                        position, convertView, parent);
                final TextView textView = (TextView) view.getChildAt(0);
                // Before layout the row's width is 0, so sizing waits for a global layout pass.
                if (textView.getWidth() == 0) {
                    textView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    setTextSizeFitIntoWidth(textView);
                                }
                            }
                    );
                } else {
                    setTextSizeFitIntoWidth(textView);
                }
                return view;
            }
        };
        builder.setSingleChoiceItems(adapter, index, null);

        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row checked in the dialog's list indexes mPlayerList, because the names were
                // built in that order.
                int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                if (!mPlayerList.get(index).getUserId().equals(mCurrentUserID)) {
                    mCurrentUserID = mPlayerList.get(index).getUserId();
                    mViewSwingMax = 0;
                    viewPlayerName();
                    createSwingView();
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the busy flag set when the dialog was opened.
                mIsDoingSomething = false;
            }
        });

        dialog.setOnShowListener(new AlertDialogOnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // After the base show handling, the adapter is told its data changed, so the rows
                // are redrawn and resized in the shown dialog.
                super.onShow(dialogInterface);
                BaseAdapter ba = (BaseAdapter) dialog.getListView().getAdapter();
                ba.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /**
     * true, from the daily check in onCreate, gives title id -1 and the prompt message. false,
     * from the menu, gives the sync title and the confirm message. In both cases the positive
     * button runs mRunSyncSwingListener and the cancel button has no listener.
     */
    private  void showSynchronizeDialog(boolean showUrgeSync) {
        int titleId = -1;
        int messageId;
        if (showUrgeSync) {
            messageId = R.string.library_message_promote_sync_swings;
        } else {
            titleId = R.string.general_sync;
            messageId = R.string.library_message_confirm_synchronize;
        }
        showSimpleDialog(titleId, messageId, R.string.library_main_menu_synchronize_swing, mRunSyncSwingListener,
                R.string.general_cancel, null, null);
    }

    /**
     * Shared end of every sync outcome. It picks a new current swing if needed, rebuilds the list,
     * and dismisses the busy indicator shown by a cancel as well as the progress dialog. It then
     * drops the keep-screen-on flag set when the sync started.
     */
    private void syncPostProcess(ProgressDialog dialog) {
        checkChangeSelectSwing();
        createSwingView();
        if (mActivityIndicator.isShowing()) {
            mActivityIndicator.dismiss();
        }
        dialog.dismiss();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setSearchState() {
        // Shows icon 01 when the filter equals a default SwingFilterInfo, otherwise icon 02.
        if (mSwingFilterInfo.compareFilter(new SwingFilterInfo())) {
            mBtnRefineSearch.setImageResource(R.drawable.btn_search_01);
        } else {
            mBtnRefineSearch.setImageResource(R.drawable.btn_search_02);
        } 
    }

    /**
     * Enables the delete entry only when the listed player, looked up in mPlayerList, has player
     * type 1 or 4 and the ListView is shown. The ListView is not shown while the empty view
     * replaces it. If the player is not in the list, the entry keeps its last state.
     */
    private void openMenuItem() {
        boolean enabled = true;
        for (PlayerInfo playerInfo : mPlayerList) {
            if (mCurrentUserID.equals(playerInfo.getUserId())) {
                final int playerType = playerInfo.getProfileInfo().getGolfPlayerType();
                if ((playerType == 1 ||
                        playerType == 4) &&
                        mListViewSwing.isShown()) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                mPopupMenu.getMenu().getItem(0).setEnabled(enabled);
                break;
            }
        }
        // Reset before showing, so a dismiss without a choice does nothing.
        mMenuItemId = LIBRARY_DATA_UNSELECT;
        mPopupMenu.show();
        LogUtil.v("M-Tracer", "call openmenuitem");
    }

    /**
     * Common return to normal mode; callers set mListMode and rebuild the list themselves.
     */
    private void setNormalMode() {
        refreshBottomBar(BOTTOM_BAR_STYLE_NORMAL);
        mBtnSelect.setEnabled(true);
        setCustomTitle(R.string.library_main_title);
        mCheckedItemIdList.clear();
    }

    @Override
    protected int getCustomTitle() {
        // The title follows compare mode, which checkChangeSelectSwing can turn off.
        return mAnalysysCompareMode ? R.string.compare_main_title : R.string.library_main_title;
    }

    @Override
    protected int getCustomTitleLayout() {
        return R.layout.title_library_main;
    }

    /**
     * Sets the bars and the two bottom buttons for a style. Normal detaches the button listeners.
     * Delete enables its button at once. Share-send starts with Send disabled until a swing is
     * checked. Receive only hides the menu and share buttons, leaving the button listeners as they
     * were.
     */
    private void refreshBottomBar(int style) {
        View aboveToolbar = findViewById(R.id.library_main_toolbar_above);
        View belowToolBar = findViewById(R.id.library_main_toolbar_below);
        View swingCounter = findViewById(R.id.library_main_txt_swing_counter);

        switch (style) {
            case BOTTOM_BAR_STYLE_NORMAL:
                aboveToolbar.setVisibility(View.GONE);
                belowToolBar.setVisibility(View.VISIBLE);
                mBtnMenu.setVisibility(View.VISIBLE);
                mBtnShare.setVisibility(View.VISIBLE);
                mBottomBarBtnDoSomething.setOnClickListener(null);
                mBottomBarBtnCancel.setOnClickListener(null);
                break;
            case BOTTOM_BAR_STYLE_DELETE:
                // for delete swing
                aboveToolbar.setVisibility(View.VISIBLE);
                belowToolBar.setVisibility(View.GONE);
                swingCounter.setVisibility(View.INVISIBLE);
                mBottomBarBtnDoSomething.setVisibility(View.VISIBLE);
                mBottomBarBtnDoSomething.setEnabled(true);
                mBottomBarBtnDoSomething.setOnClickListener(mDeleteButtonOnClickListener);
                mBottomBarBtnCancel.setOnClickListener(mDeleteCancelButtonOnClickListener);
                mBottomBarBtnDoSomething.setText(R.string.library_main_menu_delete_swing);
                break;
            case BOTTOM_BAR_STYLE_SHARE_SEND:
                aboveToolbar.setVisibility(View.VISIBLE);
                belowToolBar.setVisibility(View.VISIBLE);
                swingCounter.setVisibility(View.VISIBLE);
                mBtnMenu.setVisibility(View.INVISIBLE);
                mBtnShare.setVisibility(View.INVISIBLE);
                mBottomBarBtnDoSomething.setVisibility(View.VISIBLE);
                mBottomBarBtnDoSomething.setEnabled(false);
                mBottomBarBtnDoSomething.setOnClickListener(mShareSendButtonOnClickListener);
                mBottomBarBtnCancel.setOnClickListener(mShareCancelButtonOnClickListener);
                mBottomBarBtnDoSomething.setText(getString(R.string.swing_share_send_send_data));
                break;
            case BOTTOM_BAR_STYLE_SHARE_RECV:
                aboveToolbar.setVisibility(View.GONE);
                belowToolBar.setVisibility(View.VISIBLE);
                mBtnMenu.setVisibility(View.INVISIBLE);
                mBtnShare.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Listener of a send session. It shows the device picker, sends the checked swings to the
     * chosen peer with a progress dialog, and reports success at finish or a failure by error
     * type.
     */
    @SuppressLint("InflateParams")
    private final class SendSequenceController extends SwingShareController.SimpleSwingShareControllerListener {
        private List<WifiP2pDevice> mDevices = new ArrayList<>();
        private Context mContext;
        private ProgressDialog mProgressDialog;
        private AlertDialog mSelectDeviceDialog;
        private Dialog mCancelingIndicator;
        /**
         * Stops the picker's OK and Cancel from acting twice; it is reset after each show.
         */
        private boolean mDialogButtonClicked;
        /**
         * Set on connection. A success dialog appears at finish only when this is set, and it is
         * then cleared.
         */
        private boolean mConnected;
        /**
         * Attached to errors of types 0 and 1, so closing those dialogs leaves share mode; after
         * other failures the screen stays in send mode.
         */
        private DialogInterface.OnClickListener mErrorDialogButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelSharing();
            }
        };
        /**
         * Cancel during a send shows the canceling indicator until onFinish or onError dismisses
         * it.
         */
        private DialogInterface.OnClickListener mCancelButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCancelingIndicator.show();
                mSwingShareController.cancel();
            }
        };

        private SendSequenceController(Context context) {
            mContext = context;
            mCancelingIndicator = DialogUtil.createProgressDialog(context);
        }

        /**
         * Rebuilds the picker's list with the new peers and keeps the previous choice checked by
         * matching the device address. If that peer is gone, OK is disabled until a new pick. A
         * choice at row 2 whose peer is now first becomes row 0.
         */
        @Override
        public void onFoundDevice(List<WifiP2pDevice> foundDevices) {
            mDevices = foundDevices;

            if (mSelectDeviceDialog != null && mSelectDeviceDialog.isShowing()) {
                ListView listView = mSelectDeviceDialog.getListView();
                int count = 0;
                int index = -1;
                List<ListItem> items = new ArrayList<>();
                // With no row checked, the position is -1, for which getItemAtPosition returns
                // null, so no row is rechecked.
                ListItem selectedItem = (ListItem) listView.getItemAtPosition(listView.getCheckedItemPosition());
                for (WifiP2pDevice device : foundDevices) {
                    if (selectedItem != null && device.deviceAddress.equals(selectedItem.mDeviceAddress)) {
                        index = count;
                    }
                    items.add(new ListItem(device.deviceName, device.deviceAddress));
                    count++;
                }
                ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(getBaseContext(),
                        R.layout.select_dialog_listview_item,
                        R.id.listview_item_textview,
                        items);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (index >= 0) {
                    listView.setItemChecked(index, true);
                } else {
                    mSelectDeviceDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        }

        @Override
        public void onConnected() {
            // Switches the progress dialog made in the OK handler from its connecting texts to the
            // sending texts.
            mConnected = true;
            String message = getString(R.string.dialog_swing_share_send_sending_message);
            mProgressDialog.setTitle(R.string.dialog_swing_share_send_sending_title);
            mProgressDialog.setMessage(message);
        }

        @Override
        public void onProgressUpdate(int total, int progress) {
            // Only the progress is taken; the maximum stays the number of swings set when sending
            // began.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.setProgress(progress);
            }
        }

        @Override
        public void onSent(int count) {
            // Closes the picker and the progress dialog and drops the keep-screen-on flag.
            closeUI();
        }

        @Override
        public void onFinish() {
            // Ends the session: the canceling indicator goes and the controller is finished.
            // Success is reported only for a session that connected.
            if (mCancelingIndicator.isShowing()) {
                mCancelingIndicator.dismiss();
            }
            if (mSwingShareController != null) {
                mSwingShareController.finish();
                mSwingShareController = null;
            }
            if (mConnected) {
                showSimpleDialog(R.string.dialog_swing_share_send_title_success,
                        R.string.dialog_swing_share_send_message_success,
                        null);
                mConnected = false;
            }
        }

        @Override
        public void onError(int type, Exception e) {
            // Closes the dialogs and drops the controller. When the canceling indicator is
            // showing, the error is taken as the end of a user cancel and no message appears.
            // Otherwise a failure dialog is chosen by type; unlisted types pass -1 for both title
            // and message.
            LogUtil.e("M-Tracer", "Error Occured(SEND): " + type, e);
            closeUI();
            if (mSwingShareController != null) {
                mSwingShareController.finish();
                mSwingShareController = null;
            }

            if (mCancelingIndicator.isShowing()) {
                mCancelingIndicator.dismiss();
            } else {
                int title = -1;
                int message = -1;
                DialogInterface.OnClickListener listener = null;
                switch (type) {
                    case 0:
                        title = R.string.dialog_swing_share_send_title_failed;
                        message = R.string.error_massage_confirm_strage_free_space;
                        listener = mErrorDialogButtonListener;
                        break;
                    case 1:
                        title = R.string.dialog_swing_share_send_title_failed;
                        message = R.string.error_massage_confirm_strage_state;
                        listener = mErrorDialogButtonListener;
                        break;
                    case 2:
                        title = R.string.dialog_swing_share_send_title_failed;
                        message = R.string.dialog_swing_share_send_message_connection_error;
                        break;
                    case 3:
                        title = R.string.dialog_swing_share_send_title_failed;
                        message = R.string.dialog_swing_share_send_message_communication_error;
                        break;
                    case 5:
                        title = R.string.dialog_swing_share_send_title_failed;
                        message = R.string.dialog_swing_share_common_message_channel_lost_error;
                        break;
                    case 6:
                        title = R.string.dialog_swing_share_send_title_failed;
                        message = R.string.dialog_swing_share_send_message_search_error;
                        break;
                    case 7:
                        title = R.string.dialog_swing_share_send_title_failed;
                        message = R.string.dialog_swing_share_common_message_wifi_off_error;
                        break;
                    default:
                        break;
                }
                showSimpleDialog(title, message, listener);
            }
        }

        /**
         * Cleanup shared by the sent and error paths.
         */
        private void closeUI() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mSelectDeviceDialog != null && mSelectDeviceDialog.isShowing()) {
                mSelectDeviceDialog.dismiss();
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        /**
         * Builds the picker: a title with a progress bar and rows from the peers found so far. OK
         * is disabled on each show until a row is chosen, and neither the back key nor an outside
         * touch cancels it.
         */
        private void showSelectDeviceDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View v = getLayoutInflater().inflate(R.layout.dialog_title_with_progressbar, null);
            ((TextView) v.findViewById(R.id.dialog_title_with_progressbar_txt_title)).setText(R.string.dialog_swing_share_send_search_title);
            builder.setCustomTitle(v);
            List<ListItem> items = new ArrayList<>();
            for (WifiP2pDevice device : mDevices) {
                items.add(new ListItem(device.deviceName, device.deviceAddress));
            }
            ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(getBaseContext(),
                    R.layout.select_dialog_listview_item,
                    R.id.listview_item_textview,
                    items);
            // Choosing a row enables OK.
            builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSelectDeviceDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            });
            builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sends to the peer whose address matches the chosen row. The checks are
                    // refreshed first so the last taps count, and the ids are narrowed to int for
                    // the controller. The progress maximum is the number of swings sent; 12
                    // checked swings show 0/12 at start.
                    if (!mDialogButtonClicked) {
                        mDialogButtonClicked = true;
                        WifiP2pDevice connectedToDevice = null;
                        ListView listView = mSelectDeviceDialog.getListView();
                        int position = listView.getCheckedItemPosition();
                        String deviceAddress = ((ListItem) listView.getItemAtPosition(position)).mDeviceAddress;
                        for (WifiP2pDevice device : mDevices) {
                            if (device.deviceAddress.equals(deviceAddress)) {
                                connectedToDevice = device;
                                break;
                            }
                        }
                        refreshCheckedItemIdList();
                        List<Integer> swingIdList = new ArrayList<>();
                        for (Long id : mCheckedItemIdList) {
                            swingIdList.add(id.intValue());
                        }
                        mSwingShareController.send(connectedToDevice, swingIdList);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        String message = getString(R.string.dialog_swing_share_send_connecting_message);
                        mProgressDialog = new ProgressDialog(mContext);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setTitle(R.string.dialog_swing_share_send_connecting_title);
                        mProgressDialog.setMessage(message);
                        mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.setProgressNumberFormat("%1d/%2d");
                        mProgressDialog.setProgressPercentFormat(null);
                        mProgressDialog.setMax(swingIdList.size());
                        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.general_cancel),
                                mCancelButtonListener);
                        mProgressDialog.show();
                    }
                }
            });
            builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel finishes the controller but stays in send mode with the checks kept.
                    if (!mDialogButtonClicked) {
                        mDialogButtonClicked = true;
                        if (mSwingShareController != null) {
                            mSwingShareController.finish();
                            mSwingShareController = null;
                        }
                    }
                }
            });
            mSelectDeviceDialog = builder.create();
            mSelectDeviceDialog.setCancelable(false);
            mSelectDeviceDialog.setCanceledOnTouchOutside(false);
            mSelectDeviceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsDoingSomething = false;
                }
            });
            mSelectDeviceDialog.setOnShowListener(new AlertDialogOnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    super.onShow(dialogInterface);
                    mSelectDeviceDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            });
            mSelectDeviceDialog.show();
            // Reset after show, so the new picker's buttons act once.
            mDialogButtonClicked = false;
        }

        /**
         * A peer row. toString gives the name the ArrayAdapter shows, while the address identifies
         * the peer.
         */
        private class ListItem {
            private String mDeviceName;
            private String mDeviceAddress;

            public ListItem(String deviceName, String deviceAddress) {
                mDeviceName = deviceName;
                mDeviceAddress = deviceAddress;
            }

            @Override
            public String toString() {
                return mDeviceName;
            }
        }
    }

    /**
     * Listener of a receive session. It shows a wait dialog with the local device name, then a
     * progress dialog once a sender connects. It ends with a success or failure dialog whose
     * button leaves share mode, and a switch to the received player's list.
     */
    private final class RecvSequenceController extends SwingShareController.SimpleSwingShareControllerListener {
        private Context mContext;
        private AlertDialog mWaitDialog;
        private ProgressDialog mProgressDialog;
        private Dialog mCancelingIndicator;
        /**
         * Set by progress updates after a connection; the list switches to the received player
         * only if some progress arrived.
         */
        private boolean mNeedsRefreshView;
        /**
         * Set by Cancel during a transfer, so onReceived skips the success dialog and leaves share
         * mode itself.
         */
        private boolean mCancelled;
        /**
         * Only the first error is reported; it also stops later name changes from bringing the
         * wait dialog back.
         */
        private boolean mErrorOccured;
        private DialogInterface.OnClickListener mDialogButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelSharing();
            }
        };
        private DialogInterface.OnClickListener mCancelButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCancelingIndicator.show();
                mCancelled = true;
                mSwingShareController.cancel();
            }
        };

        @SuppressLint("InflateParams")
        private RecvSequenceController(Context context) {
            mContext = context;
            mCancelingIndicator = DialogUtil.createProgressDialog(context);
            // The screen is kept on from the start of the session until onReceived or onError
            // clears the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View v = getLayoutInflater().inflate(R.layout.dialog_title_with_progressbar, null);
            ((TextView) v.findViewById(R.id.dialog_title_with_progressbar_txt_title)).setText(R.string.dialog_swing_share_recv_waiting_title);
            builder.setCustomTitle(v);
            // Cancel on the wait dialog leaves share mode, which finishes the controller.
            builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelSharing();
                }
            });
            mWaitDialog = builder.create();
            mWaitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsDoingSomething = false;
                }
            });
            mWaitDialog.setCanceledOnTouchOutside(false);
            mWaitDialog.setCancelable(false);
            mWaitDialog.setOnShowListener(new AlertDialogOnShowListener());
        }

        @Override
        public void onDeviceNameChanged(String deviceName) {
            // Shows or updates the wait dialog only when no error has occurred, the controller is
            // alive and no transfer progress is showing.
            if (!mErrorOccured && mSwingShareController != null &&
                    (mProgressDialog == null ||
                            !mProgressDialog.isShowing())) {
                String message = getString(R.string.dialog_swing_share_recv_waiting_message, deviceName);
                mWaitDialog.setMessage(message);
                if (!mWaitDialog.isShowing()) {
                    mWaitDialog.show();
                }
            }
        }

        @Override
        public void onConnected() {
            // Each connection starts with cleared flags. The wait dialog gives way to a progress
            // dialog whose maximum is 0 until the first update.
            mNeedsRefreshView = false;
            mCancelled = false;
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            String message = getString(R.string.dialog_swing_share_recv_receiving_message);
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle(R.string.dialog_swing_share_recv_receiving_title);
            mProgressDialog.setMessage(message);
            mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(0);
            mProgressDialog.setProgressNumberFormat("%1d/%2d");
            mProgressDialog.setProgressPercentFormat(null);
            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.general_cancel),
                    mCancelButtonListener);
            mProgressDialog.show();
        }

        @Override
        public void onProgressUpdate(int total, int progress) {
            // The maximum is taken from each update, because the dialog starts with 0.
            mNeedsRefreshView = true;
            if (mProgressDialog.isShowing()) {
                mProgressDialog.setMax(total);
                mProgressDialog.setProgress(progress);
            }
        }

        @Override
        public void onReceived(String userId, int count) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mCancelingIndicator.isShowing()) {
                mCancelingIndicator.dismiss();
            }

            // A success dialog appears only after a transfer that neither failed nor was
            // cancelled.
            if (!mErrorOccured && !mCancelled) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                showSimpleDialog(R.string.dialog_swing_share_recv_title_success,
                        R.string.dialog_swing_share_recv_message_success,
                        mDialogButtonListener);
            }
            // The controller is finished in every case. Refreshing before cancelSharing matters:
            // refreshViewIfNeeded disposes the saved state, so the restore inside cancelSharing
            // then leaves the received player's list in place.
            mSwingShareController.finish();
            mSwingShareController = null;
            refreshViewIfNeeded(userId);
            if (mCancelled) {
                cancelSharing();
            }
        }

        @Override
        public void onError(int type, Exception e) {
            LogUtil.e("M-Tracer", "Error Occured(RECV): " + type, e);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mCancelingIndicator.isShowing()) {
                mCancelingIndicator.dismiss();
            }

            // Later errors of the same session only clear the keep-screen-on flag and the
            // canceling indicator.
            if (!mErrorOccured) {
                mErrorOccured = true;
                if (mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                int title = -1;
                int message = -1;
                // Types 0 and 1 share one message.
                switch (type) {
                    case 0:
                    case 1:
                        title = R.string.dialog_swing_share_recv_title_failed;
                        message = R.string.dialog_swing_share_recv_message_strage_error;
                        break;
                    case 3:
                        title = R.string.dialog_swing_share_recv_title_failed;
                        message = R.string.dialog_swing_share_recv_message_communication_error;
                        break;
                    case 4:
                        title = R.string.dialog_swing_share_recv_title_failed;
                        message = R.string.dialog_swing_share_recv_message_create_group_error;
                        break;
                    case 5:
                        title = R.string.dialog_swing_share_recv_title_failed;
                        message = R.string.dialog_swing_share_common_message_channel_lost_error;
                        break;
                    case 7:
                        title = R.string.dialog_swing_share_recv_title_failed;
                        message = R.string.dialog_swing_share_common_message_wifi_off_error;
                        break;
                    case 8:
                        title = R.string.dialog_swing_share_recv_title_failed;
                        message = R.string.dialog_swing_share_recv_message_register_limit_error;
                        break;
                    case 9:
                        title = R.string.dialog_swing_share_recv_title_failed;
                        message = R.string.dialog_swing_share_recv_message_same_account_error;
                        break;
                    default:
                        break;
                }
                // Unlisted types pass -1 for title and message. Closing any failure dialog leaves
                // share mode.
                showSimpleDialog(title, message, mDialogButtonListener);
            }
        }

        /**
         * Switches the screen to the received player, rebuilding the player list first. It then
         * disposes the saved state, so leaving share mode keeps this view.
         */
        private void refreshViewIfNeeded(String userId) {
            if (mNeedsRefreshView && userId != null) {
                mCurrentUserID = userId;
                createPlayerList();
                viewPlayerName();
                createSwingView();
                mRestoreInfo.setDisposed(true);
            }
        }
    }

    /**
     * State saved when a share mode starts and put back by cancelSharing, unless a receive
     * disposed it.
     */
    private final class RestoreInfo {
        private boolean mDisposed;
        private String mUserId;
        private int mPosition;
        private int mOffset;

        private SwingFilterInfo mBaseSwingFilterInfo;

        /**
         * Stores the listed player, the first visible row and its top offset, and the filter
         * object. createSwingList replaces mSwingFilterInfo with a new copy on each build, so
         * isModifiedFilter compares the filter stored at save time with the filter stored now.
         */
        private void save() {
            mDisposed = false;
            mUserId = mCurrentUserID;
            mPosition = mListViewSwing.getFirstVisiblePosition();
            View v = mListViewSwing.getChildAt(0);
            if (v != null) {
                mOffset = v.getTop();
            } else {
                mOffset = 0;
            }
            mBaseSwingFilterInfo = mSwingFilterInfo;
        }

        private boolean isModifiedFilter() {
            return !mBaseSwingFilterInfo.compareFilter(mSwingFilterInfo);
        }

        private boolean isLoginUser() {
            return mUserId.equals(mLoginUserID);
        }

        private void setDisposed(boolean disposed) {
            mDisposed = disposed;
        }

        /**
         * Does nothing once disposed. Otherwise it lists the saved player again. The rebuild keeps
         * the current scroll place, and the saved place is applied on top only when asked.
         */
        private void restore(boolean restoredPosition) {
            if (!mDisposed) {
                mCurrentUserID = mUserId;
                viewPlayerName();
                createSwingView();
                if (restoredPosition) {
                    mListViewSwing.setSelectionFromTop(mRestoreInfo.mPosition, mOffset);
                }
            }
        }

    }

    /**
     * Guide dialog with a web page sized to 80% of the screen height, for example 1536 px on a
     * display 1920 px tall. TYPE_1BUTTON shows only OK; TYPE_3BUTTON offers send, receive and
     * cancel.
     */
    private final class GuideContensDialog extends Dialog {
        private static final int TYPE_1BUTTON = 0;
        private static final int TYPE_3BUTTON = 1;

        private int mType;

        public GuideContensDialog(Context context, int type) {
            super(context);
            mType = type;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.swing_share_guide_dialog);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            WindowManager wm = (WindowManager) LibraryMainActivity.this.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            lp.height = (int) (size.y * 0.8f);
            getWindow().setAttributes(lp);
            WebView webView = (WebView) findViewById(R.id.swing_share_guide_dialog_webview);
            webView.loadUrl(String.format(ContentsUrlUtil.getShareUrl()));
            Button positiveButton = (Button) findViewById(R.id.swing_share_guide_dialog_positive_button);
            Button neutralButton = (Button) findViewById(R.id.swing_share_guide_dialog_neutral_button);
            Button negativeButton = (Button) findViewById(R.id.swing_share_guide_dialog_negative_button);
            if (mType == TYPE_1BUTTON) {
                positiveButton.setText(R.string.general_ok);
                neutralButton.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
                positiveButton.setOnClickListener(mOKButtonClickListener);
            } else {
                positiveButton.setOnClickListener(mSendButtonClickListener);
                neutralButton.setOnClickListener(mRecvButtonClickListener);
                negativeButton.setOnClickListener(mCancelButtonClickListener);
            }
            // Only its buttons close it.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        private View.OnClickListener mOKButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        private View.OnClickListener mSendButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the list state before send mode switches the player to the login user,
                // whose swings are the ones offered for sending. The counter starts at 0/30.
                mRestoreInfo.save();
                setCustomTitle(R.string.swing_share_send_title);
                refreshBottomBar(BOTTOM_BAR_STYLE_SHARE_SEND);
                mBtnGuide.setVisibility(View.VISIBLE);
                mBtnSelect.setVisibility(View.INVISIBLE);
                mListMode = LIST_MODE_SHARE_SEND;
                mCurrentUserID = mLoginUserID;
                viewPlayerName();
                createSwingView();
                updateSwingCounterText(0);
                dismiss();
            }
        };

        private View.OnClickListener mRecvButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the receiving controller before the state is saved and the list is
                // cleared. With the adapter removed, the empty view shows the receive message
                // until refreshViewIfNeeded lists the received swings.
                mSwingShareController = new SwingShareController(LibraryMainActivity.this, mLoginUserID, false);
                mRecvSequenceController = new RecvSequenceController(LibraryMainActivity.this);
                mSwingShareController.setListener(mRecvSequenceController);
                mSwingShareController.start();
                mRestoreInfo.save();
                setCustomTitle(R.string.swing_share_recv_title);
                refreshBottomBar(BOTTOM_BAR_STYLE_SHARE_RECV);
                mBtnGuide.setVisibility(View.VISIBLE);
                mTxtSelectedItem.setText("");
                mBtnSelect.setVisibility(View.INVISIBLE);
                mListMode = LIST_MODE_SHARE_RECV;
                mTxtNoSwing.setText(R.string.swing_share_recv_empty_list_message);
                mListViewSwing.setAdapter(null);
                dismiss();
            }
        };

        private View.OnClickListener mCancelButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }
}
