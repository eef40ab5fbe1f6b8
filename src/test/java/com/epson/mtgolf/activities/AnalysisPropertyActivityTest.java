/*
 * Drives the swing property screen under Robolectric, starting from the main analysis screen. A
 * swing is stored through AnalysisTestSupport, and the intent the main screen's property button
 * queues is resolved and then used to build AnalysisPropertyActivity by hand. The test edits the
 * bookmark, rating and comment, and follows the club button's intent into
 * AnalysisClubSpecificationsActivity to check the stored club. It then returns and presses Back,
 * which writes the edits to the database. mMain is only set inside the test and is torn down in
 * tearDown, and the DAO's static database is closed after each test.
 */
package com.epson.mtgolf.activities;

import static com.epson.mtgolf.activities.AnalysisTestSupport.at;
import static com.epson.mtgolf.activities.AnalysisTestSupport.storeSwing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.dao.MTGolfDao;
import com.epson.mtgolflib.dto.TrainingInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The swing property screen and its club specifications, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisPropertyActivityTest {
    private MTGolfDao mDao;
    private ActivityController<AnalysisMainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        // Registers the account, the profile with display unit 1 and the login id; the returned
        // DAO is also used later to read the saved swing back.
        mDao = AnalysisTestSupport.signIn(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() throws Exception {
        mMain.pause().stop().destroy();
        AnalysisTestSupport.closeDatabase();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bookmarkRatingAndCommentSavedOnBack_clubButtonShowsTheClub() throws Exception {
        int swingId = storeSwing(mDao, at(1, 10, 0), 101, 0).id;
        // setup() runs create, start and resume, so the property button exists before it is
        // clicked.
        mMain = Robolectric.buildActivity(AnalysisMainActivity.class, new Intent("com.epson.mtgolf.intent.action.ANALYSIS_MAIN")).setup();
        mMain.get().findViewById(R.id.analysis_main_btn_property).performClick();
        // Robolectric only records the started intent; resolveActivity checks that the manifest
        // maps it to AnalysisPropertyActivity before the screen is built from it.
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(AnalysisPropertyActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<AnalysisPropertyActivity> controller = Robolectric.buildActivity(AnalysisPropertyActivity.class, intent).setup();
        AnalysisPropertyActivity property = controller.get();

        assertEquals("Swing property", text(property, R.id.application_title_textview));
        // Joins the club name "My club" set by storeSwing with the label for club type 101.
        assertEquals("My club 1W", text(property, R.id.analysis_property_txt_club_info));
        assertEquals("Straight", text(property, R.id.analysis_property_txt_target));
        Switch bookmark = property.findViewById(R.id.analysis_property_sw_bookmark);
        RatingBar rate = property.findViewById(R.id.analysis_property_rb_rate);
        EditText comment = property.findViewById(R.id.analysis_property_et_comment);
        assertFalse(bookmark.isChecked());
        // storeSwing stored rating 1, so the bar starts at one of its three stars.
        assertEquals(1f, rate.getRating(), 0f);
        assertEquals(3, rate.getNumStars());

        bookmark.performClick();
        rate.setRating(3);
        comment.setText("Good tempo");
        // "Good tempo" has 10 characters, shown against the limit of 64.
        assertEquals("[ 10 / 64 ]", text(property, R.id.analysis_property_txt_comment_count));

        // the club button shows the swing's club
        property.findViewById(R.id.analysis_property_btn_club).performClick();
        // Pausing and stopping the property screen matches it being covered by the club screen;
        // restart().resume() below brings it back before Back is pressed.
        controller.pause().stop();
        Intent clubIntent = shadowOf(property).getNextStartedActivity();
        assertEquals("com.epson.mtgolf.intent.action.ANALYSIS_CLUB_SPECIFICATIONS", clubIntent.getAction());
        AnalysisClubSpecificationsActivity club = Robolectric.buildActivity(AnalysisClubSpecificationsActivity.class, clubIntent).setup().get();
        assertEquals("Club specifications", text(club, R.id.application_title_textview));
        assertEquals("My club", text(club, R.id.analysis_club_specification_txt_name_data));
        assertEquals("1W", text(club, R.id.analysis_club_specification_txt_type_data));
        assertEquals("45.50 in", text(club, R.id.analysis_club_specification_txt_length_data));
        assertEquals("10.50°", text(club, R.id.analysis_club_specification_txt_loft_data));
        assertEquals("58.00°", text(club, R.id.analysis_club_specification_txt_lie_data));
        assertEquals("S", text(club, R.id.analysis_club_specification_txt_shaft_hard_data));

        // back on the property screen, Back saves the changes and leaves
        controller.restart().resume();
        property.onBackPressed();
        // Runs work that Back posts to the main looper, so the save has finished before the
        // database is read.
        shadowOf(Looper.getMainLooper()).idle();
        TrainingInfo saved = mDao.getSwingInfo(swingId).getTraining();
        assertTrue(saved.isBookmarkFlag());
        assertEquals(3, saved.getRating());
        assertEquals("Good tempo", saved.getComment());
        // Target 5 came from storeSwing and is shown as "Straight"; the screen keeps it through
        // the edit.
        assertEquals(5, saved.getTargetBallFlight());
        assertTrue(property.isFinishing());
    }
}
