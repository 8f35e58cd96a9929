/*
 * Checks two ways the local update button stops before any file is asked for. With device login
 * state 1 it only shows a toast. With state 2 and the robot out of reach, it steps through its
 * waiting texts in the dialog and ends without starting any activity.
 */
package com.garnotix.qq9.hostup;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootWaitTest {

    @Test
    public void withoutLoginOrBootModeNoFileIsAskedFor() throws Exception {
        Robot robot = HostUp.loggedIn();
        Activity screen = HostUp.open();
        // The state is set straight on App.getDevice after opening, overriding the one the HostUp
        // login left.
        App.getDevice().setDevLoginState(1);
        screen.findViewById(R.id.layout_8_image1).performClick();
        assertEquals(text(R.string.hostup37), Host.toast());

        App.getDevice().setDevLoginState(2);
        robot.inReach = false;
        screen.findViewById(R.id.layout_8_image1).performClick();
        Host.run(100);
        assertEquals(text(R.string.hostup19), HostUp.dialog(R.id.pass_text));
        // Up to 12000 ms lets the wait move from hostup19 to hostup20; a shorter wait would still
        // read the earlier text.
        HostUp.awaitDialog(R.id.pass_text, text(R.string.hostup20), 12000);
        assertEquals(text(R.string.hostup20), HostUp.dialog(R.id.pass_text));
        HostUp.awaitDialog(R.id.DIALOG_layout_1_Text1, text(R.string.hostup11), 3000);
        assertEquals(text(R.string.hostup11), HostUp.dialog(R.id.DIALOG_layout_1_Text1));
        // No chooser may have been started by either press.
        assertNull(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
    }
}
