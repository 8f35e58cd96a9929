/*
 * Checks the hour and minute wheels on an existing slot. Each drag changes only its own part and
 * wraps around. Turning off MapConfig.use24Hour gives the shown time a prefix and 12-hour digits,
 * and saving stores the new minute while keeping the slot's flags.
 */
package com.garnotix.qq9.settings;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MapConfig;
import com.garnotix.qq9.activity.TimeSchedulingActivity;
import com.garnotix.qq9.base.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TimeWheelRulesTest {

    /**
     * Drags one wheel, then asserts the combined time text.
     */
    static void turn(Activity edit, int wheel, float dy, String shows) throws Exception {
        Session.drag(edit.findViewById(wheel), dy);
        assertEquals(shows, Session.shown(edit.findViewById(R.id.layout_2_text1)));
    }

    /**
     * Each wheel replaces its own part of the time and wraps round; without 24-hour text the
     * hours run 12, 1 to 11 with AM or PM.
     */
    @Test
    public void theWheelsSetHourAndMinuteAndTheTextFollowsTheClockMode() throws Exception {
        // Slot 0 is 23:59 with 0x17F, which is enabled plus all seven day bits and no one-time
        // bit; the other slots are empty.
        App.getUserInfo().setArTime(new int[]{1439 << 12 | 0x17F, 0, 0, 0});
        // The list starts with no robot login, so it reads the slots the app stores.
        Activity list = Host.start(TimeSchedulingActivity.class);
        ScheduleListTest.row(list, 0).performClick();
        Activity edit = Host.next(list, 300);

        // The hour goes from 23 to 00; after that the minute wraps from 59 to 00.
        turn(edit, R.id.h, -100, "00:59");
        turn(edit, R.id.m, -100, "00:00");
        // The flag is static and stays false for the rest of the test.
        MapConfig.use24Hour = false;
        // Hour 0 goes back to 23, shown as opera12 11:00; the next drag brings it to 0, shown as
        // opera13 12:00.
        turn(edit, R.id.h, 100, text(R.string.opera12) + "11:00");
        turn(edit, R.id.h, -100, text(R.string.opera13) + "12:00");
        turn(edit, R.id.m, 100, text(R.string.opera13) + "12:59");
        // a drag of exactly one row (90 px) ends on it
        turn(edit, R.id.m, 90, text(R.string.opera13) + "12:58");

        Session.press(edit, R.string.lbl_save);
        // Minute of day 58 (00:58), with the 0x17F flags unchanged.
        assertEquals(58 << 12 | 0x17F, App.getUserInfo().getArTime()[0]);
    }
}
