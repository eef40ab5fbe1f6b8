/*
 * Drives SettingsGolfBagActivity and its club form SettingsModifyClubActivity against LocalServer,
 * checking the list adapter's row count on the device and the server's copy of the club set after
 * each sync. golfBag opens the screen with its sync flag and waits for the sync dialog to close;
 * choose and pickDecimal fill the form's list-chosen and decimal fields. The single test adds,
 * edits and deletes clubs, syncs on Back, then reopens the screen and resets it to the default
 * set.
 */
package com.epson.mtgolf.activities;

import static com.epson.mtgolf.activities.SettingsTestSupport.context;
import static com.epson.mtgolf.activities.SettingsTestSupport.forResult;
import static com.epson.mtgolf.activities.SettingsTestSupport.positive;
import static com.epson.mtgolf.activities.SettingsTestSupport.signIn;
import static com.epson.mtgolf.activities.SettingsTestSupport.start;
import static com.epson.mtgolf.activities.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.ClubSetUtil;
import com.epson.mtgolflib.dao.DaoTestSupport;
import com.epson.mtgolflib.widget.SectionGolfBagAdapter;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.LocalServer;

/** The golf bag listed by category, clubs added, edited and deleted, reset, synced on Back. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class SettingsGolfBagActivityTest {
    private LocalServer mServer;
    private String mUser;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
        mUser = signIn(mServer, "golfer@example.com");
    }

    @After
    public void tearDown() throws Exception {
        DaoTestSupport.closeDatabase();
        mServer.stop();
    }

    private ActivityController<SettingsGolfBagActivity> golfBag() throws Exception {
        // The sync flag makes the screen fetch from the server before it lists, which is why the
        // dialog is waited out.
        ActivityController<SettingsGolfBagActivity> c = start(new Intent("com.epson.mtgolf.intent.action.SETTINGS_GOLF_BAG")
                .putExtra(SettingsGolfBagActivity.SETTING_GOLFBAG_SYNC_FLAG, true));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());     // synced, then listed
        return c;
    }

    private List<Map<String, Object>> serverClubs() {
        // The server's clubset record holds a clubset list with one map per club.
        return (List<Map<String, Object>>) ((Map<String, Object>) mServer.copyOf(mUser, "clubset")).get("clubset");
    }

    private static SectionGolfBagAdapter adapter(View list) {
        return (SectionGolfBagAdapter) ((ListView) list).getAdapter();
    }

    /** Opens a list screen from the club form, taps a row there, and goes back with it. */
    private static void choose(ActivityController<SettingsModifyClubActivity> m, int row, int position) throws Exception {
        // Tapping a row of the form starts its list screen.
        m.get().findViewById(row).performClick();
        // forResult runs that screen, taps the given position and hands the result back to the
        // form.
        forResult(m.get(), a -> ((ListView) a.findViewById(R.id.common_list_view)).performItemClick(null, position, 0));
        // pause and resume so the form takes up the result.
        m.pause().resume();
    }

    private static void pickDecimal(int integer, int decimalIndex) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.decimal_picker_dialog_np_integer_part)).setValue(integer);
        ((NumberPicker) d.findViewById(R.id.decimal_picker_dialog_np_decimal_part)).setValue(decimalIndex);
        d.findViewById(R.id.decimal_picker_dialog_input_button).performClick();
        // Idling the looper lets the form apply the value before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<SettingsModifyClubActivity> modifyClub(SettingsGolfBagActivity bag) throws Exception {
        // The form is built from the intent the bag screen started last, for a new club or an
        // existing one alike.
        return start(shadowOf(bag).getNextStartedActivity());
    }

    @Test
    public void clubsAreAddedEditedDeletedResetAndSynced() throws Exception {
        ActivityController<SettingsGolfBagActivity> c = golfBag();
        SettingsGolfBagActivity bag = c.get();
        View list = bag.findViewById(R.id.settings_golf_bag_listview);
        // the default set, one section per category (driver, fairway woods, utilities, irons, wedges)
        assertEquals(18 + 5, adapter(list).getCount());
        // The sync on opening left all 18 default clubs on the server.
        assertEquals(18, serverClubs().size());

        // add a club through the list screens and the decimal picker
        bag.findViewById(R.id.settings_golf_bag_btn_add_club).performClick();
        ActivityController<SettingsModifyClubActivity> m = modifyClub(bag);
        choose(m, R.id.settings_modify_club_layout_club_type, 17);   // first hybrid (301)
        choose(m, R.id.settings_modify_club_layout_shaft_material, 0);
        choose(m, R.id.settings_modify_club_layout_shaft_flex, 1);
        choose(m, R.id.settings_modify_club_layout_maker, 0);
        m.get().findViewById(R.id.settings_modify_club_layout_club_length).performClick();
        pickDecimal(39, 3);
        assertTrue(((TextView) m.get().findViewById(R.id.settings_modify_club_length)).getText().toString().startsWith("39.75"));
        ((EditText) m.get().findViewById(R.id.settings_modify_club_name)).setText("My hybrid");
        // Back saves the club and closes the form straight away.
        m.get().onBackPressed();
        assertTrue(m.get().isFinishing());
        // Resuming makes the bag screen list again.
        c.pause().resume();
        // One more club, plus a new section header for its category.
        assertEquals(19 + 6, adapter(list).getCount());

        // edit the driver's loft
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) list).performItemClick(null, 1, 0);
        m = modifyClub(bag);
        m.get().findViewById(R.id.settings_modify_club_layout_loft).performClick();
        pickDecimal(9, 2);
        m.get().onBackPressed();
        c.pause().resume();

        // delete two clubs in delete mode
        bag.findViewById(R.id.settings_golf_bag_btn_menu).performClick();
        // Menu item id 0 puts the list into delete mode, where taps tick rows.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(0, 0);
        ((ListView) list).performItemClick(null, 3, 0);
        ((ListView) list).performItemClick(null, 4, 0);
        // Two clubs go, leaving 17 clubs while all six headers stay.
        bag.findViewById(R.id.settings_golf_bag_btn_delete).performClick();
        assertEquals(17 + 6, adapter(list).getCount());
        c.pause().resume();         // the deleted clubs' ticks are not put on other clubs
        assertEquals(0, ((ListView) list).getCheckedItemCount());

        bag.onBackPressed();        // leaves delete mode
        bag.onBackPressed();        // syncs
        waitFor(bag::isFinishing);
        List<Map<String, Object>> clubs = serverClubs();
        // 18 default clubs, plus 1 added, minus 2 deleted, gives 17.
        assertEquals(17, clubs.size());
        Map<String, Object> added = clubs.stream().filter(k -> "My hybrid".equals(k.get("club_name"))).findFirst().get();
        assertEquals(301, ((Number) added.get("club_type")).intValue());
        // Shaft material row 0 and flex row 1 arrive as shaft_type 10 and shaft_hardness 20.
        assertEquals(10, ((Number) added.get("shaft_type")).intValue());
        assertEquals(20, ((Number) added.get("shaft_hardness")).intValue());
        // Maker row 0 is the first maker id in the UTF-8 ascending order the list uses.
        assertEquals(ClubSetUtil.sortMakerIdByUTF8ASC(context(), ClubSetUtil.MAKERID_LIST)[0], ((Number) added.get("maker_id")).intValue());
        assertEquals(39.75, ((Number) added.get("club_length")).doubleValue(), 1e-4);
        // The club of type 101, edited earlier, carries loft 9.5.
        assertEquals(9.5, ((Number) clubs.stream().filter(k -> ((Number) k.get("club_type")).intValue() == 101)
                .findFirst().get().get("loft_angle")).doubleValue(), 1e-4);

        // reset to the default set
        c = golfBag();
        bag = c.get();
        bag.findViewById(R.id.settings_golf_bag_btn_reset).performClick();
        // Confirming the reset alert restores the 18 default clubs and 5 headers on the device.
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(18 + 5, adapter(bag.findViewById(R.id.settings_golf_bag_listview)).getCount());
        bag.onBackPressed();
        waitFor(bag::isFinishing);
        // Back sends the reset set to the server.
        assertEquals(18, serverClubs().size());
    }
}
