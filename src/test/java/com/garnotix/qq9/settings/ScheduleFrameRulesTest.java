/*
 * Checks how the app packs its stored schedule slots into the robot's mask, hour and minute bytes.
 * It also checks that the app's own stored form comes back unchanged after the send.
 */
package com.garnotix.qq9.settings;

import static org.junit.Assert.assertArrayEquals;

import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.TimeSchedulingActivity;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFrameRulesTest {

    /**
     * The app keeps a slot as minute of the day << 12, 0x100 enabled, 0x80 one time and the days
     * Sunday (bit 0) to Saturday; the frame has 0x80 enabled and the days Monday (bit 0) to Sunday,
     * a one-time slot its one day and 0x20 in the hour.
     */
    @Test
    public void daysAndOneTimeSlotsArePackedForTheRobotAndBack() throws Exception {
        Robot robot = Session.login();
        // 540 is 09:00 with days 0x3E, Monday to Friday; 630 is 10:30 with 0x41, Sunday and
        // Saturday, and has no enabled bit.
        int weekdays = 540 << 12 | 0x100 | 0x3E, weekend = 630 << 12 | 0x41;
        int midnight = 0x180, lastMinute = 1439 << 12 | 0x180;
        Calendar now = Calendar.getInstance();
        // Calendar's DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and adding 5 mod 7 turns it
        // into the frame's Monday 0 to Sunday 6; for example, Sunday gives (1 + 5) % 7 = 6.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7, tomorrow = (today + 1) % 7;
        // A one-time slot whose minute has already come today falls on tomorrow, and from 23:59 on
        // even the last-minute slot counts as passed.
        boolean passed = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) >= 1439;

        App.getUserInfo().setArTime(new int[]{weekdays, weekend, midnight, lastMinute});
        TimeSchedulingActivity.sendSchedule();
        Host.run(300);

        // Monday to Friday as bits 0 to 4 is 0x1F, and with 0x80 that gives 0x9F. Saturday bit 5
        // and Sunday bit 6 give 0x60 without 0x80. Minute 0 has always passed, so the midnight
        // slot takes tomorrow.
        assertArrayEquals(new int[]{0x9F, 0x60, 0x80 | 1 << tomorrow, 0x80 | 1 << (passed ? tomorrow : today)}, robot.scheduleMask);
        assertArrayEquals(new int[]{9, 10, 0x20, 0x20 | 23}, robot.scheduleHour);
        assertArrayEquals(new int[]{0, 30, 0, 59}, robot.scheduleMinute);
        assertArrayEquals(new int[]{weekdays, weekend, midnight, lastMinute}, App.getUserInfo().getArTime());
    }
}
