/*
 * Checks each SettingActivity menu item. Three of them open a web page by ACTION_VIEW with the URL
 * from string resources, add opens SmartActivity, and set and return close the activity. A fresh
 * activity is built for the return check because set has already finished the first one.
 */
package com.calbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void menuOpensPagesAndSmartConfig() {
        SettingActivity setting = open();
        // Each pair holds a menu item's id and the string resource of the URL that the item must
        // open.
        int[][] pages = {{R.id.setting_about, R.string.settings_abouturl},
                {R.id.setting_problems, R.string.settings_problemsurl}, {R.id.setting_help, R.string.settings_helpurl}};
        for (int[] page : pages) {
            setting.findViewById(page[0]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's list, so each pass sees
            // only the intent started by its own click.
            Intent view = shadowOf(setting).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(setting.getString(page[1]), view.getDataString());
        }
        setting.findViewById(R.id.setting_add).performClick();
        assertEquals(SmartActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.setting_set).performClick();
        assertTrue(setting.isFinishing());
        setting = open();
        setting.findViewById(R.id.setting_relareturn).performClick();
        assertTrue(setting.isFinishing());
    }
}
