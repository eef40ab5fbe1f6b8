/*
 * Checks SettingsMainActivity: the notification sound switch writes its preference at once and a
 * rebuilt screen shows the stored value, and each menu row starts its screen's action, with the
 * sync flag set for account info and golf bag.
 */
package com.epson.mtgolf.activities;

import static com.epson.mtgolf.activities.SettingsTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.dao.PreferenceAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Settings menu opens its three screens, and the notification sound switch is kept. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainActivityTest {

    @Test
    public void menuOpensItsScreensAndTheSoundSwitchIsKept() throws Exception {
        ActivityController<SettingsMainActivity> c = start(new Intent("com.epson.mtgolf.intent.action.SETTINGS_MAIN"));
        SettingsMainActivity main = c.get();
        Switch sound = main.findViewById(R.id.settings_main_sw_sound);
        // The switch starts on, and no exclamation icon is shown.
        assertTrue(sound.isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.settings_main_icon_exclamation).getVisibility());

        sound.performClick();
        assertFalse(PreferenceAccessor.getSettingNotifySound(main));
        // The screen is destroyed and rebuilt so that the switch must be read back from
        // preferences.
        c.pause().stop().destroy();
        c = start(new Intent("com.epson.mtgolf.intent.action.SETTINGS_MAIN"));
        main = c.get();
        assertFalse(((Switch) main.findViewById(R.id.settings_main_sw_sound)).isChecked());

        int[] rows = {R.id.settings_main_txt_account_info, R.id.settings_main_txt_golfbag, R.id.settings_main_layout_product_info};
        String[] actions = {"SETTINGS_ACCOUNT_INFO", "SETTINGS_GOLF_BAG", "SETTINGS_PRODUCT_INFO"};
        // Only the first two rows carry a sync flag, so flags are checked while i is below 2.
        String[] syncFlags = {SettingsAccountInfoActivity.SETTING_ACCOUNTINFO_SYNC_FLAG, SettingsGolfBagActivity.SETTING_GOLFBAG_SYNC_FLAG};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals("com.epson.mtgolf.intent.action." + actions[i], next.getAction());
            if (i < syncFlags.length) {
                assertTrue(next.getExtras().getBoolean(syncFlags[i]));
            }
            main.findViewById(rows[i]).performClick();       // ignored until the screen shows again
            assertEquals(null, shadowOf(main).getNextStartedActivity());
            // pause and resume make the rows respond again before the next one is tapped.
            c.pause().resume();
        }
    }
}
