/*
 * Sets the robot's used hours for the roll brush, side brush and HEPA filter, syncs, and reads the
 * remaining hours and percent on the main screen. The values are checked below, at and beyond the
 * limits of 300, 200 and 150 hours.
 */
package com.garnotix.qq9.consumables;

import static com.garnotix.qq9.Views.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.HostMainActivity;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsumableLimitsTest {

    /**
     * @return remaining hours and percent of roll brush, side brush and HEPA filter after the
     * robot reports those hours used
     */
    static String shown(Activity main, Robot robot, int roll, int side, int hepa) throws Exception {
        robot.rollBrushHours = roll;
        robot.sideBrushHours = side;
        robot.hepaHours = hepa;
        // The caller must already be logged in through Session.login, since sync sends over that
        // session.
        Session.sync();
        return text(main, R.id.layout_2_text4) + " " + text(main, R.id.layout_2_text6) + ", " + text(main, R.id.layout_3_text4) + " "
                + text(main, R.id.layout_3_text6) + ", " + text(main, R.id.layout_4_text4) + " " + text(main, R.id.layout_4_text6);
    }

    @Test
    public void remainingHoursAndPercentFallToZeroAtTheLimitsOf300And200And150AndStayThere() throws Exception {
        Robot robot = Session.login();
        Activity main = Host.start(HostMainActivity.class);

        assertEquals("300 100, 200 100, 150 100", shown(main, robot, 0, 0, 0));
        // One hour short of each limit leaves 1 hour, yet the percent already shows 0, because 1 ×
        // 100 / 300 truncates to 0.
        assertEquals("1 0, 1 0, 1 0", shown(main, robot, 299, 199, 149));
        assertEquals("0 0, 0 0, 0 0", shown(main, robot, 300, 200, 150));
        // Use beyond the limit does not go negative: both remaining hours and percent hold at 0.
        assertEquals("0 0, 0 0, 0 0", shown(main, robot, 301, 201, 151));
    }
}
