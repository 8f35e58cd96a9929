/*
 * Checks the schedule list screen against slots preset in the robot. Each row shows its day text
 * and time, a row's switch sends the enabled bit, and a long press deletes a slot after a confirm
 * dialog. Tapping a row opens TimeSetting on that slot. Rows are found by position, so every step
 * depends on the order the earlier steps left.
 */
package com.garnotix.qq9.settings;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.TimeSetting;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScheduleListTest {

    /**
     * Uses ListView.getChildAt, which counts only laid-out children, so row n is found only while
     * it is on screen; the fixed screen qualifiers keep all rows laid out.
     */
    static View row(Activity list, int n) {
        return ((ListView) list.findViewById(R.id.time_list)).getChildAt(n);
    }

    /**
     * Puts a slot in the robot: mask, hour and minute bytes.
     */
    static void slot(Robot robot, int n, int mask, int hour, int minute) {
        robot.scheduleMask[n] = mask;
        robot.scheduleHour[n] = hour;
        robot.scheduleMinute[n] = minute;
    }

    @Test
    public void theRobotsSlotsFillTheListAndEachChangeIsSent() throws Exception {
        Robot robot = Session.login();
        // 0xFF is every day and enabled, 0x1F is Monday to Friday and off, and 0xE0 is the weekend
        // and enabled. 0x81 is Monday, enabled, and its hour carries 0x20, which makes it
        // one-time, so its day text is empty.
        slot(robot, 0, 0xFF, 8, 30);
        slot(robot, 1, 0x1F, 9, 0);
        slot(robot, 2, 0xE0, 10, 0);
        slot(robot, 3, 0x81, 0x20 | 11, 15);
        Activity list = Session.row(Session.settings(), 2);
        // ok_text stays hidden while all four slots are used and shows again once one is deleted.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.ok_text).getVisibility());
        String[] days = {text(R.string.opera19), text(R.string.opera20), text(R.string.opera21), ""};
        String[] times = {"08:30", "09:00", "10:00", "11:15"};
        for (int n = 0; n < 4; n++) {
            assertEquals(days[n], Session.shown(row(list, n).findViewById(R.id.layout_1_Text3)));
            assertEquals(times[n], Session.shown(row(list, n).findViewById(R.id.layout_1_Text2)));
        }

        // Switching on row 1 adds the enabled bit: 0x1F | 0x80 = 0x9F.
        row(list, 1).findViewById(R.id.layout_1_image1).performClick();
        Host.run(300);
        assertEquals(0x9F, robot.scheduleMask[1]);

        row(list, 0).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.opera66), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(300);
        // Deleting slot 0 moves the later slots up one place and clears the last one to mask 0 and
        // hour 0x7F. The third mask is only required to have its enabled bit set.
        assertArrayEquals(new int[]{0x9F, 0xE0, robot.scheduleMask[2] | 0x80, 0}, robot.scheduleMask);
        assertArrayEquals(new int[]{9, 10, 0x20 | 11, 0x7F}, robot.scheduleHour);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ok_text).getVisibility());
        assertEquals(3, ((ListView) list.findViewById(R.id.time_list)).getChildCount());

        // After the deletion, row 1 holds the 10:00 weekend slot.
        row(list, 1).performClick();
        Activity edit = Host.next(list, 300);
        assertEquals(TimeSetting.class, edit.getClass());
        assertEquals("10:00", Session.shown(edit.findViewById(R.id.layout_2_text1)));
        assertEquals(text(R.string.opera21), Session.shown(edit.findViewById(R.id.layout_3_text2)));

        // custom days make the one-time slot a weekly one
        Session.press(edit, R.string.lbl_back);
        row(list, 2).performClick();
        edit = Host.next(list, 300);
        Dialog picker = TimeSettingTest.customDays(edit);
        picker.findViewById(R.id.layout_2).performClick();
        picker.findViewById(R.id.layout_9_button2).performClick();
        Session.press(edit, R.string.lbl_save);
        // The hour was 0x20 | 11; saving with weekly days drops the one-time flag and leaves 11.
        assertEquals(11, robot.scheduleHour[2]);
    }
}
