/*
 * Checks the settings screen's schedule switch and its row navigation. The switch turns the
 * robot's preset slots off and on again, and each row opens its screen. Once the device's login
 * state is 1, rows 2 to 4 open nothing and show a toast instead.
 */
package com.garnotix.qq9.settings;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.AboutUsActivity;
import com.garnotix.qq9.activity.HostMainActivity;
import com.garnotix.qq9.activity.HostUpActivity;
import com.garnotix.qq9.activity.NotDisturbTimeActivity;
import com.garnotix.qq9.activity.ProductGuideActivity;
import com.garnotix.qq9.activity.TimeSchedulingActivity;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Gives the class of the screen the row starts, or null when no screen starts.
     */
    static Class<?> next(Activity settings, int row) throws Exception {
        Activity next = Session.row(settings, row);
        return next == null ? null : next.getClass();
    }

    @Test
    public void theSwitchFlipsTheRobotsScheduleAndTheRowsOpenTheirScreens() throws Exception {
        Robot robot = Robot.add(Session.UID, "123456");
        // Slot 0 is enabled (0xFF) and slot 1 is not (0x1F), so the switch shows on because at
        // least one slot is enabled.
        robot.scheduleMask[0] = 0xFF;
        robot.scheduleHour[0] = 8;
        robot.scheduleMinute[0] = 30;
        robot.scheduleMask[1] = 0x1F;
        robot.scheduleHour[1] = 9;
        Session.login(robot);
        Activity settings = Session.settings();
        View button = settings.findViewById(R.id.layout_2_button_1);
        assertEquals(R.drawable.on_03, Session.background(button));

        // The first tap clears the enabled bit of slot 0 (0xFF to 0x7F), and the second tap sets
        // it on slot 1 (0x1F to 0x9F).
        button.performClick();
        Host.run(300);
        assertEquals(R.drawable.off_03, Session.background(button));
        assertEquals(0x7F, robot.scheduleMask[0]);
        button.performClick();
        Host.run(300);
        assertEquals(0x9F, robot.scheduleMask[1]);

        // Row 4 is left out because it opens a dialog rather than a screen.
        assertEquals(TimeSchedulingActivity.class, next(settings, 2));
        assertEquals(NotDisturbTimeActivity.class, next(settings, 3));
        assertEquals(ProductGuideActivity.class, next(settings, 5));
        assertEquals(HostMainActivity.class, next(settings, 6));
        assertEquals(AboutUsActivity.class, next(settings, 8));
        assertEquals(HostUpActivity.class, next(settings, 9));

        // This is set after the row checks above, because from here on rows 2 to 4 are blocked.
        App.getDevice().setDevLoginState(1);
        for (int row = 2; row <= 4; row++) {
            assertNull(next(settings, row));
            assertEquals(text(R.string.opera52), Host.toast());
        }
    }
}
