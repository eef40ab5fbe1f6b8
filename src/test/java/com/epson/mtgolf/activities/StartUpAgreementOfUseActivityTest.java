/*
 * Tests of the app's launcher screen, the agreement of use, found through the manifest the way the
 * system launcher finds it. The stored agreement flag chooses the path. Without the flag, the
 * agreement page is shown and nothing starts until a button is tapped; agreeing stores the flag
 * and starts the main action, and disagreeing finishes with the flag still unset. With the flag
 * already set, the screen forwards at once without showing its buttons.
 */
package com.epson.mtgolf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.dao.PreferenceAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartUpAgreementOfUseActivityTest {

    private static final String ACTION_MAIN = "com.epson.mtgolf.intent.action.MAIN";

    private ActivityController<StartUpAgreementOfUseActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo;
        // A manifest change that moves the launcher entry fails here, before any screen assertion.
        assertEquals(StartUpAgreementOfUseActivity.class.getName(), info.name);
        // it never finishes itself after forwarding, so the manifest keeps it off the back stack
        assertTrue((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
        return Robolectric.buildActivity(StartUpAgreementOfUseActivity.class, launcher).setup();
    }

    @Test
    public void firstStartShowsAgreementAndAgreeForwardsToMain() {
        StartUpAgreementOfUseActivity activity = launch().get();
        WebView page = activity.findViewById(R.id.service_license_agreement_webview);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Software License Agreement"));
        // Nothing is started before the user chooses.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.agreement_agree_btn).performClick();

        assertTrue(PreferenceAccessor.getAgreementOfUseFlag(activity));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACTION_MAIN, main.getAction());
        // The main action resolves through the manifest to MainActivity.
        assertEquals("com.epson.mtgolf.activities.MainActivity", activity.getPackageManager()
                .resolveActivity(main, 0).activityInfo.name);
    }

    @Test
    public void disagreeFinishesWithoutTheFlag_andAgreedUserGoesStraightOn() {
        StartUpAgreementOfUseActivity activity = launch().get();
        activity.findViewById(R.id.agreement_disagree_btn).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceAccessor.getAgreementOfUseFlag(activity));

        // Preferences outlive the first activity within the test, so the second launch sees this
        // flag.
        PreferenceAccessor.setAgreementOfUseFlag(activity, true);
        StartUpAgreementOfUseActivity again = launch().get();
        // A missing agree button shows the agreement layout was never set on this launch.
        assertNull(again.findViewById(R.id.agreement_agree_btn));
        assertEquals(ACTION_MAIN, shadowOf(again).getNextStartedActivity().getAction());
    }
}
