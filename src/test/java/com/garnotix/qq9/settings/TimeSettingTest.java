/*
 * Checks adding a slot. With no slots the list shows its empty text, and the add button opens
 * TimeSetting at 12:00 with the default day text. The wheels and the custom-day dialog edit the
 * slot, and saving sends it to the robot's first slot and shows its days in the list.
 */
package com.garnotix.qq9.settings;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TimeSettingTest {

    /**
     * Taps the day row and picks custom days.
     */
    static Dialog customDays(Activity edit) {
        ((View) edit.findViewById(R.id.layout_3_text2).getParent()).performClick();
        // The day row's dialog is replaced by a second dialog, so the latest one is read again
        // after the tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_5).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewSlotTakesTheWheelsAndDaysAndGoesToTheRobot() throws Exception {
        Robot robot = Session.login();
        Activity list = Session.row(Session.settings(), 2);
        assertEquals(text(R.string.opera31), Session.shown(list.findViewById(R.id.layout_1_Text1)));
        list.findViewById(R.id.ok_text).performClick();
        Activity edit = Host.next(list, 300);
        assertEquals("12:00", Session.shown(edit.findViewById(R.id.layout_2_text1)));
        assertEquals(text(R.string.opera19), Session.shown(edit.findViewById(R.id.layout_3_text2)));

        // -100 px on the hour wheel adds an hour and +100 px on the minute wheel takes a minute
        // off with wrap-around, so 12:00 becomes 13:59.
        Session.drag(edit.findViewById(R.id.h), -100);
        Session.drag(edit.findViewById(R.id.m), 100);
        assertEquals("13:59", Session.shown(edit.findViewById(R.id.layout_2_text1)));

        Dialog days = customDays(edit);
        days.findViewById(R.id.layout_2).performClick();
        days.findViewById(R.id.layout_8_image1).performClick();
        days.findViewById(R.id.layout_9_button2).performClick();
        days = customDays(edit);
        days.findViewById(R.id.layout_3).performClick();
        days.findViewById(R.id.layout_9_button1).performClick();
        // After both rounds the edit screen shows opera18.
        assertEquals(text(R.string.opera18), Session.shown(edit.findViewById(R.id.layout_3_text2)));
        Session.press(edit, R.string.lbl_save);
        assertTrue(edit.isFinishing());
        // The list then shows opera20, the text ScheduleListTest gets for 0x1F, so the slot is
        // sent as Monday to Friday plus the enabled bit, which is 0x9F.
        assertEquals(0x9F, robot.scheduleMask[0]);
        assertEquals(13, robot.scheduleHour[0]);
        assertEquals(59, robot.scheduleMinute[0]);
        assertEquals(text(R.string.opera20), Session.shown(ScheduleListTest.row(list, 0).findViewById(R.id.layout_1_Text3)));
    }
}
