/*
 * Tests LibraryMainActivity and its refine-search sub-screens under Robolectric against a real
 * MTGolfDao database. setUp registers the login player, and each test stores players with player()
 * and swings with swing(). Some rows are written directly with SQL through the DAO's private
 * static mDB field. The library is started with the same intent extras the main analysis screen
 * sends. Helpers read the list back as section titles and swing ids, tap rows, pick popup menu
 * items, and wait for worker threads by idling the main looper. Most assertions therefore compare
 * the shown list with the ids swing() returned. tearDown closes and clears the static database so
 * each test starts from an empty install.
 */
package com.epson.mtgolf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.dao.DaoTestSupport;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dao.PreferenceAccessor;
import com.epson.mtgolflib.dto.AccountInfo;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.ProfileBySwingInfo;
import com.epson.mtgolflib.dto.ProfileInfo;
import com.epson.mtgolflib.dto.SwingFilterInfo;
import com.epson.mtgolflib.dto.SwingInfo;
import com.epson.mtgolflib.dto.SwingSendDataInfo;
import com.epson.mtgolflib.dto.TrainingInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import stubshare.WifiDirectHost;

/**
 * The swing library as the main analysis screen opens it (action LIBRARY_MAIN with its extras):
 * browse, filter, bookmark and delete. Sync is in LibrarySyncTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryMainActivityTest {

    /**
     * The login user's id; intent() also writes it as the source and target swing user in every
     * library intent.
     */
    static final String LOGIN = "1001";
    /**
     * The sample player is registered with player type 2 and, in the first test, listed in
     * SAMPLE_SHOW_CONTROL_TABLE for country jp.
     */
    private static final String SAMPLE = "7";
    /**
     * Registered with player type 4 and no account row, because player() adds an account only for
     * type 1.
     */
    private static final String RECEIVED = "share-1001";

    private Context mApp;
    private MTGolfDao mDao;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mDao = new MTGolfDao(mApp);
        player(mDao, LOGIN, "Me", 1);
        PreferenceAccessor.setLoginUserId(mApp, LOGIN);
        // Records the sync message as already shown now, before any library screen starts.
        mDao.setSyncMessageShowDate(LOGIN, new Date());
    }

    @After
    public void tearDown() throws Exception {
        closeDatabase();
    }

    @Test
    public void browseDaysNewestFirstPickPlayerAndReturnTheTappedSwing() throws Exception {
        // at() takes a minute of the day, so at(1, 10) is 00:10 on day 1 and at(1, 11) is 00:11.
        // This still makes b newer than a.
        int a = swing(LOGIN, at(1, 10), 1, false, 5);
        int b = swing(LOGIN, at(1, 11), 2, false, 5);
        int c = swing(LOGIN, at(2, 9), 0, false, 3);
        player(mDao, SAMPLE, "Pro", 2);
        sql("INSERT INTO SAMPLE_SHOW_CONTROL_TABLE VALUES (?, 'jp')", SAMPLE);
        for (int i = 0; i < 120; i++) {
            // i / 50 picks the day and i % 50 the minute: swings 0 to 49 go on day 3, 50 to 99 on
            // day 4 and 100 to 119 on day 5, giving three day sections.
            swing(SAMPLE, at(3 + i / 50, i % 50), 0, false, 5);
        }
        player(mDao, RECEIVED, "Friend", 4);
        swing(RECEIVED, at(4, 8), 0, false, 5);

        LibraryMainActivity lib = start(false, b, null);
        assertEquals("Library", title(lib));
        assertEquals("Me", text(lib, R.id.library_main_txt_selected_item));
        // Days are listed newest first, and so are swings within a day: c is alone on day 2, then
        // b (00:11) comes before a (00:10).
        assertEquals("[2024-05-02(Thu), " + c + ", 2024-05-01(Wed), " + b + ", " + a + "]", rows(lib).toString());

        // the player list: own, sample, received; the sample player has 120 swings, 100 shown until scrolled
        lib.findViewById(R.id.library_main_btn_select).performClick();
        AlertDialog players = ShadowAlertDialog.getLatestAlertDialog();
        ListView names = players.getListView();
        assertEquals("[Me, Pro, Friend]", List.of(names.getItemAtPosition(0), names.getItemAtPosition(1), names.getItemAtPosition(2)).toString());
        // Position 1 picks the sample player; the choice only applies when the positive button is
        // pressed.
        names.performItemClick(null, 1, 1);
        players.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Pro", text(lib, R.id.library_main_txt_selected_item));
        ListView list = list(lib);
        // 100 swing rows plus the section rows for days 3, 4 and 5. Selecting the last row loads
        // the remaining 20.
        assertEquals(100 + 3, list.getCount());
        list.setSelection(list.getCount() - 1);
        idle();
        assertEquals(120 + 3, list.getCount());

        // back to own swings; a tap returns the swing and its player under the keys AnalysisMainActivity reads
        lib.findViewById(R.id.library_main_btn_select).performClick();
        // Position 0 is the login player, first in the list.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Position 1 is the first swing under the newest day's section, which is c.
        tap(lib, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(lib).getResultCode());
        Intent result = shadowOf(lib).getResultIntent();
        assertEquals(LOGIN, result.getStringExtra(LibraryMainActivity.KEY_LIBRARY_VIEW_SOURCE_USER_ID));
        assertEquals(c, result.getIntExtra(LibraryMainActivity.KEY_LIBRARY_VIEW_SWING_ID, 0));
        assertTrue(lib.isFinishing());

        // compare mode: the source swing is greyed and cannot be picked; the pick comes back as the compare target
        LibraryMainActivity compare = start(true, b, null);
        assertEquals("Compare", title(compare));
        // With source b the list is [day 2, c, day 1, b, a], so position 3 is b and is disabled;
        // position 4 below is a.
        assertFalse(list(compare).getAdapter().isEnabled(3));
        tap(compare, 4);
        Intent picked = shadowOf(compare).getResultIntent();
        assertEquals(LOGIN, picked.getStringExtra(LibraryMainActivity.KEY_LIBRARY_VIEW_TARGET_USER_ID));
        assertEquals(a, picked.getIntExtra(LibraryMainActivity.KEY_LIBRARY_VIEW_COMPARE_ID, 0));
    }

    @Test
    public void bookmarkToggleAndRefineSearchFilterTheListAndStayInTheProfile() throws Exception {
        // a and c are bookmarked, but only c has rating 3, so the later rating filter leaves c
        // alone.
        int a = swing(LOGIN, at(1, 10), 1, true, 5);
        swing(LOGIN, at(1, 11), 3, false, 5);
        int c = swing(LOGIN, at(2, 9), 3, true, 3);
        ActivityController<LibraryMainActivity> controller = controller(false, a);
        LibraryMainActivity lib = controller.get();
        lib.findViewById(R.id.library_main_btn_bookmark).performClick();
        assertEquals("[2024-05-02(Thu), " + c + ", 2024-05-01(Wed), " + a + "]", rows(lib).toString());
        // While the bookmark toggle filters the list, the refine-search button is drawn from
        // btn_search_02.
        assertEquals(R.drawable.btn_search_02, searchIcon(lib));

        // refine search on top: rating 3 stars
        lib.findViewById(R.id.library_main_btn_refine_search).performClick();
        Intent toRefine = shadowOf(lib).getNextStartedActivity();
        assertEquals("com.epson.mtgolf.intent.action.LIBRARY_REFINE_SEARCH", toRefine.getAction());
        // Stopping the library matches it being covered by the refine screen; restart().resume()
        // later makes it reload.
        controller.pause().stop();
        ActivityController<LibraryRefineSearchActivity> refineController =
                Robolectric.buildActivity(LibraryRefineSearchActivity.class, new Intent(toRefine)).setup();
        LibraryRefineSearchActivity refine = refineController.get();
        assertEquals("Put in search condition", text(refine, R.id.library_refine_search_textview_bookmark));
        refine.findViewById(R.id.library_refine_search_layout_rate).performClick();
        Intent toRate = shadowOf(refine).getNextStartedActivity();
        refineController.pause();
        LibraryRateActivity rate = Robolectric.buildActivity(LibraryRateActivity.class, new Intent(toRate)).setup().get();
        // The rating list is [unspecified, 3, 2, 1], so row 1 means three stars; this is checked
        // through the stored filter below.
        choose(rate, 1);
        rate.onBackPressed();
        // receiveResult passes the rate screen's result to the refine screen as onActivityResult
        // would.
        shadowOf(refine).receiveResult(toRate, shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
        refineController.resume();
        assertEquals(View.VISIBLE, refine.findViewById(R.id.library_refine_search_ratingbar_rate).getVisibility());
        refine.onBackPressed();
        // The refine screen's Back writes the filter to the DAO for the login user, and the
        // library reads it back from there.
        assertEquals(3, mDao.getSwingFilter(LOGIN).getRating());
        shadowOf(lib).receiveResult(toRefine, shadowOf(refine).getResultCode(), shadowOf(refine).getResultIntent());
        controller.restart().resume();
        assertEquals("[2024-05-02(Thu), " + c + "]", rows(lib).toString());

        // kept in the profile: the next library opens filtered; a filter that matches nothing shows the empty list
        controller.pause().stop().destroy();
        LibraryMainActivity next = start(false, c, null);
        assertTrue(((ToggleButton) next.findViewById(R.id.library_main_btn_bookmark)).isChecked());
        // One section row plus c, because the bookmark and rating filter are still stored.
        assertEquals(2, list(next).getCount());
        SwingFilterInfo none = mDao.getSwingFilter(LOGIN);
        // Swings here have targets 5 and 3 only, so a target-4 filter matches none.
        none.setTargetBallFlight(4);
        mDao.setSwingFilter(LOGIN, none);
        LibraryMainActivity empty = start(false, c, null);
        assertEquals(0, list(empty).getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.library_main_txt_no_swing).getVisibility());
        assertEquals("No match swing.", text(empty, R.id.library_main_txt_no_swing));
    }

    @Test
    public void refineSearchScreensMapTheirChoicesToFilterValues() throws Exception {
        // rating list [unspecified, 3, 2, 1]: the stored value checks its row, the first row means "any" (-1)
        LibraryRateActivity rate = sub(LibraryRateActivity.class, "LIBRARY_SEARCH_VALUE_RATE", 2);
        assertEquals(2, checked(rate));
        choose(rate, 0);
        rate.onBackPressed();
        assertEquals(-1, shadowOf(rate).getResultIntent().getIntExtra("com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_RATE", 0));

        // targets [not set, straight 5, fade 3, draw 7, slice 6, hook 4], returned on the Back key
        LibraryTargetActivity target = sub(LibraryTargetActivity.class, "LIBRARY_SEARCH_VALUE_TARGET", 3);
        // Target 3 (fade) is row 2; row 5 below is hook, returned as 4.
        assertEquals(2, checked(target));
        choose(target, 5);
        // This screen returns its choice from onKeyDown with the Back key code, not from
        // onBackPressed.
        target.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(4, shadowOf(target).getResultIntent().getIntExtra("com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_TARGET", 0));

        LibraryBookmarkActivity bookmark = sub(LibraryBookmarkActivity.class, "LIBRARY_SEARCH_VALUE_BOOKMARK", false);
        // false checks row 0, and choosing row 1 returns true.
        assertEquals(0, checked(bookmark));
        choose(bookmark, 1);
        bookmark.onBackPressed();
        assertTrue(shadowOf(bookmark).getResultIntent().getBooleanExtra("com.epson.mtgolf.extras.LIBRARY_SEARCH_VALUE_BOOKMARK", false));

        // club types: several may be chosen, returned in list order; "Not selected" returns none
        LibraryClubTypeActivity clubs = sub(LibraryClubTypeActivity.class, "LIBRARY_CLUB_TYPE_SELECT_ARRAY", new ArrayList<Integer>(List.of(507)));
        // 507 is preselected and row 1 adds 101; the result lists them in list order, so 101 comes
        // first.
        choose(clubs, 1);
        clubs.onBackPressed();
        assertEquals("[101, 507]", shadowOf(clubs).getResultIntent().getIntegerArrayListExtra("com.epson.mtgolf.extras.LIBRARY_CLUB_TYPE_SELECT_ARRAY").toString());
        clubs = sub(LibraryClubTypeActivity.class, "LIBRARY_CLUB_TYPE_SELECT_ARRAY", new ArrayList<Integer>(List.of(507)));
        // The exclude button returns an empty list even though 507 was passed in.
        clubs.findViewById(R.id.library_search_clubtype_btn_exclude).performClick();
        assertTrue(shadowOf(clubs).getResultIntent().getIntegerArrayListExtra("com.epson.mtgolf.extras.LIBRARY_CLUB_TYPE_SELECT_ARRAY").isEmpty());

        // dates: an end before the start is raised to the start; "Not specified" clears; Reset clears on screen only
        LibraryRefineSearchActivity refine = Robolectric.buildActivity(LibraryRefineSearchActivity.class).setup().get();
        pickDate(refine, R.id.library_refine_search_layout_from_date, 10, DialogInterface.BUTTON_POSITIVE);
        // The end day 5 lies before the start day 10, so both fields then show day 10.
        pickDate(refine, R.id.library_refine_search_layout_to_date, 5, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2024/05/10", text(refine, R.id.library_refine_search_textview_from_date));
        assertEquals("2024/05/10", text(refine, R.id.library_refine_search_textview_to_Date));
        // The negative button clears the end date.
        pickDate(refine, R.id.library_refine_search_layout_to_date, 5, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Not specified", text(refine, R.id.library_refine_search_textview_to_Date));
        refine.onBackPressed();
        SwingFilterInfo stored = mDao.getSwingFilter(LOGIN);
        assertNull(stored.getToMeasuredAt());
        refine = Robolectric.buildActivity(LibraryRefineSearchActivity.class).setup().get();
        // Reset only changes the screen: with no Back, compareFilter finds the stored filter
        // unchanged.
        refine.findViewById(R.id.library_search_btn_reset).performClick();
        assertEquals("Not set", text(refine, R.id.library_refine_search_textview_from_date));
        assertTrue(mDao.getSwingFilter(LOGIN).compareFilter(stored));

        // the library widens the dates to whole days: from = to = 1 May at noon lists all of that day
        int a = swing(LOGIN, at(1, 8 * 60), 0, false, 5);
        int b = swing(LOGIN, at(1, 20 * 60), 0, false, 5);
        swing(LOGIN, at(2, 9 * 60), 0, false, 5);
        SwingFilterInfo day = new SwingFilterInfo();
        day.setFromMeasuredAt(at(1, 12 * 60));
        day.setToMeasuredAt(at(1, 12 * 60));
        mDao.setSwingFilter(LOGIN, day);
        assertEquals("[2024-05-01(Wed), " + b + ", " + a + "]", rows(start(false, a, null)).toString());
    }

    @Test
    public void bookmarkOneSwingFromItsRow() throws Exception {
        int a = swing(LOGIN, at(1, 10), 0, false, 5);
        // Marks every swing as synced, so the bookmark change below leaves exactly one unsynced
        // swing.
        sql("UPDATE SWING_TABLE SET DIRTY_FLAG = 0");
        LibraryMainActivity lib = start(false, a, null);
        // Child 0 is the section row and child 1 is a's row.
        ToggleButton toggle = list(lib).getChildAt(1).findViewById(R.id.checked_listview_item_bookmark);
        toggle.performClick();
        assertTrue(mDao.getSwingInfo(a).getTraining().isBookmarkFlag());
        assertEquals(1, mDao.getUnSyncSwingCount(LOGIN));
        toggle.performClick();
        assertFalse(mDao.getSwingInfo(a).getTraining().isBookmarkFlag());
    }

    @Test
    public void deleteModeDeletesThePickedSwings() throws Exception {
        int a = swing(LOGIN, at(1, 10), 0, false, 5);
        int b = swing(LOGIN, at(1, 11), 0, false, 5);
        int c = swing(LOGIN, at(1, 12), 0, false, 5);
        int d = swing(LOGIN, at(1, 13), 0, false, 5);
        player(mDao, RECEIVED, "Friend", 4);
        int r = swing(RECEIVED, at(2, 8), 0, false, 5);
        // All swings are marked synced, so deleting own swings marks them with DIRTY_FLAG 3
        // instead of removing the rows.
        sql("UPDATE SWING_TABLE SET DIRTY_FLAG = 0");
        LibraryMainActivity lib = start(false, d, null);
        lib.findViewById(R.id.library_main_btn_menu).performClick();
        // Item 0 of the popup menu is delete, which switches the screen to delete mode.
        menu(lib, 0);
        assertEquals("Delete swings", title(lib));
        assertEquals(View.VISIBLE, lib.findViewById(R.id.library_main_toolbar_above).getVisibility());
        // The list is [day 1, d, c, b, a], so position 4 marks a.
        tap(lib, 4);
        delete(lib);
        assertEquals("Library", title(lib));
        assertEquals("[2024-05-01(Wed), " + d + ", " + c + ", " + b + "]", rows(lib).toString());
        // synced own swings are deleted logically, so that the next sync keeps them off the list
        assertNull(mDao.getSwingInfo(a));
        try (Cursor deleted = database().rawQuery("SELECT SWING_ID FROM SWING_TABLE WHERE DIRTY_FLAG = 3", null)) {
            assertEquals(1, deleted.getCount());
        }

        // a received player whose last swing goes is removed, and the list falls back to the login user
        PreferenceAccessor.setLibrarySelectedUserId(mApp, RECEIVED);
        lib = start(false, d, null);
        assertEquals("Friend", text(lib, R.id.library_main_txt_selected_item));
        lib.findViewById(R.id.library_main_btn_menu).performClick();
        menu(lib, 0);
        // Position 1 is the received player's only swing.
        tap(lib, 1);
        delete(lib);
        assertNull(mDao.getSwingInfo(r));
        assertNull(mDao.getProfileInfo(RECEIVED));
        assertEquals("Me", text(lib, R.id.library_main_txt_selected_item));

        // compare mode (the menu key still opens the menu): deleting the source swing; the next pick
        // still comes back under the compare keys that the main screen reads
        lib = start(true, b, c);
        // The menu key event goes in as ACTION_UP.
        lib.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        menu(lib, 0);
        // With source b and target c, the list is [day 1, d, c, b, a]. Position 3 deletes b, which
        // leaves [day 1, d, c, a], so the tap at position 1 picks d.
        tap(lib, 3);
        delete(lib);
        tap(lib, 1);
        Intent picked = shadowOf(lib).getResultIntent();
        assertEquals(LOGIN, picked.getStringExtra(LibraryMainActivity.KEY_LIBRARY_VIEW_TARGET_USER_ID));
        assertEquals(d, picked.getIntExtra(LibraryMainActivity.KEY_LIBRARY_VIEW_COMPARE_ID, 0));
    }

    @Test
    public void sendingWithWifiOffSaysSendingFailed() throws Exception {
        int a = swing(LOGIN, at(1, 10), 0, false, 5);
        LibraryMainActivity lib = start(false, a, null);
        lib.findViewById(R.id.library_main_btn_share).performClick();
        // Dismisses the share guide with its positive button before a swing is picked for sending.
        ShadowDialog.getLatestDialog().findViewById(R.id.swing_share_guide_dialog_positive_button).performClick();
        tap(lib, 1);
        lib.findViewById(R.id.library_main_btn_do_something).performClick();
        // Wi-Fi is turned off after sending starts; idling then lets the failure reach the alert
        // checked below.
        WifiDirectHost.wifi(mApp, false);
        idle();
        assertEquals("Sending failed", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the library as AnalysisMainActivity does from its Library (or Compare) button. */
    static LibraryMainActivity start(boolean compare, int sourceSwingId, Integer targetSwingId) {
        LibraryMainActivity lib = Robolectric.buildActivity(LibraryMainActivity.class, intent(compare, sourceSwingId, targetSwingId))
                .setup().get();
        // Idles so that work posted during setup has run before the caller reads the list.
        idle();
        return lib;
    }

    static Intent intent(boolean compare, int sourceSwingId, Integer targetSwingId) {
        Intent intent = new Intent("com.epson.mtgolf.intent.action.LIBRARY_MAIN");
        intent.putExtra("com.epson.mtgolf.extras.LIBRARY_COMPARE_MODE", compare);
        intent.putExtra("com.epson.mtgolf.extras.LIBRARY_SOURCE_SWING_ID", sourceSwingId);
        intent.putExtra("com.epson.mtgolf.extras.KEY_LIBRARY_SOURCE_SWING_USER_ID", LOGIN);
        // The target extras are only added when a target is given.
        if (targetSwingId != null) {
            intent.putExtra("com.epson.mtgolf.extras.LIBRARY_TARGET_SWING_ID", targetSwingId.intValue());
            intent.putExtra("com.epson.mtgolf.extras.KEY_LIBRARY_TARGET_SWING_USER_ID", LOGIN);
        }
        return intent;
    }

    static ActivityController<LibraryMainActivity> controller(boolean compare, int sourceSwingId) {
        return Robolectric.buildActivity(LibraryMainActivity.class, intent(compare, sourceSwingId, null)).setup();
    }

    /** Starts a refine-search sub-screen with the value the refine screen sends. */
    static <T extends Activity> T sub(Class<T> type, String key, java.io.Serializable value) {
        Intent intent = new Intent();
        // Every sub-screen key gets the same extras prefix that the result intents use.
        intent.putExtra("com.epson.mtgolf.extras." + key, value);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void choose(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.common_list_view);
        // A fresh view from the adapter is passed with the row's id, as a real tap would pass it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    static int checked(Activity screen) {
        return ((ListView) screen.findViewById(R.id.common_list_view)).getCheckedItemPosition();
    }

    /** Opens a date row's picker, sets May of 2024, the given day, and presses a button. */
    static void pickDate(Activity refine, int row, int day, int button) {
        refine.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so 4 is May.
        picker.updateDate(2024, 4, day);
        picker.getButton(button).performClick();
        idle();
    }

    static int searchIcon(Activity lib) {
        // Gives the resource id the refine button's drawable was created from, so the icon can be
        // compared with R.drawable values.
        return shadowOf(((ImageButton) lib.findViewById(R.id.library_main_btn_refine_search)).getDrawable()).getCreatedFromResId();
    }

    /** Presses Delete and waits for the worker thread's result. */
    static void delete(Activity lib) throws InterruptedException {
        lib.findViewById(R.id.library_main_btn_do_something).performClick();
        // The deletion runs on a worker thread. The loop idles every 10 ms until the title stops
        // starting with "Delete", and fails after 20 s.
        for (long end = System.currentTimeMillis() + 20000; title(lib).startsWith("Delete"); Thread.sleep(10)) {
            idle();
            assertTrue(System.currentTimeMillis() < end);
        }
        idle();
    }

    static ListView list(Activity lib) {
        return lib.findViewById(R.id.library_main_listview);
    }

    /** The list as shown: section titles and swing ids. */
    static List<Object> rows(Activity lib) {
        ListView list = list(lib);
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++) {
            // Section rows have the id Integer.MIN_VALUE, and their title is read from a freshly
            // built view. Every other id is cast back to the int swing id.
            long id = list.getItemIdAtPosition(i);
            rows.add(id == Integer.MIN_VALUE ? ((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.listview_section_textview)).getText().toString() : (Object) (int) id);
        }
        return rows;
    }

    static View row(Activity lib, int position) {
        ListView list = list(lib);
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(Activity lib, int position) {
        ListView list = list(lib);
        list.performItemClick(row(lib, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Chooses an item of the library's popup menu (0 delete, 1 sync) as the user does. */
    static void menu(Activity lib, int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction runs the menu item with that id as a tap would.
        popup.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String title(Activity a) {
        return text(a, R.id.application_title_textview);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Date at(int day, int minuteOfDay) {
        // Splits the minute of the day into hours and minutes: 20 * 60 gives 20:00 and 10 gives
        // 00:10. Month 4 is May.
        return new GregorianCalendar(2024, 4, day, minuteOfDay / 60, minuteOfDay % 60).getTime();
    }

    static void player(MTGolfDao dao, String userId, String name, int type) throws Exception {
        // Only players of type 1 get an account row; the others are stored as a profile only.
        if (type == 1) {
            AccountInfo account = new AccountInfo();
            account.setUserId(userId);
            dao.registerAccountInfo(account);
        }
        ProfileInfo profile = new ProfileInfo();
        profile.setName(name);
        profile.setHeight(175);
        profile.setGolfSwingType(1);
        profile.setGolfPlayerType(type);
        profile.setCountry("jp");
        profile.setDispUnit(1);
        dao.registerProfileInfo(userId, profile);
    }

    /** Stores a driver swing as a measurement does, with a little raw data. */
    int swing(String userId, Date measuredAt, int rating, boolean bookmark, int target) throws Exception {
        // 101 is the driver club type.
        return swing(userId, measuredAt, 101, rating, bookmark, target);
    }

    int swing(String userId, Date measuredAt, int clubType, int rating, boolean bookmark, int target) throws Exception {
        SwingInfo s = new SwingInfo();
        s.setMeasuredAt(measuredAt);
        ProfileBySwingInfo p = new ProfileBySwingInfo();
        p.setHeight(175);
        p.setGolfSwingType(1);
        s.setProfile(p);
        ClubInfo club = new ClubInfo();
        club.setClubType(clubType);
        club.setClubLength(45f);
        s.setClub(club);
        TrainingInfo t = new TrainingInfo();
        t.setRating(rating);
        t.setBookmarkFlag(bookmark);
        t.setTargetBallFlight(target);
        t.setComment("");
        s.setTraining(t);
        SwingSendDataInfo r = new SwingSendDataInfo();
        r.setImpactHeadSpeed(40f);
        s.setSwingResult(r);
        int id = mDao.registerSwingInfo(userId, s);
        // Only raw data of measurement type 1 is stored.
        mDao.registerSwingRawData(id, DaoTestSupport.measurement(1), new byte[] {1, 2, 3});
        return id;
    }

    static void sql(String sql, Object... args) throws Exception {
        database().execSQL(sql, args);
    }

    static net.sqlcipher.database.SQLiteDatabase database() throws Exception {
        // Reads the DAO's private static database field by reflection, so tests can run SQL
        // directly against it.
        Field f = MTGolfDao.class.getDeclaredField("mDB");
        f.setAccessible(true);
        return (net.sqlcipher.database.SQLiteDatabase) f.get(null);
    }

    /** The DAO keeps its database in a static field; the next test starts a fresh install. */
    static void closeDatabase() throws Exception {
        // Closing the database and setting the field to null makes the next DAO open a fresh
        // database.
        database().close();
        Field f = MTGolfDao.class.getDeclaredField("mDB");
        f.setAccessible(true);
        f.set(null, null);
    }
}
