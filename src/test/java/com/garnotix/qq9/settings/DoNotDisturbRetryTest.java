/*
 * Checks that a do-not-disturb save made while the robot is out of reach is resent and then given
 * up, and that a later save goes through once the robot is back in reach.
 */
package com.garnotix.qq9.settings;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbRetryTest {

    /**
     * Unanswered, the window goes again at 2 s and 4 s and is given up at 6 s.
     */
    @Test
    public void aLostWindowIsResentAndGivenUpAfterSixSeconds() throws Exception {
        Robot robot = Session.login();
        Activity window = Session.row(Session.settings(), 3);
        // Flipping the switch makes a delivered save set dndOn to true, so dndOn tells a delivered
        // send from a lost one.
        window.findViewById(R.id.layout_1_image1).performClick();
        robot.inReach = false;
        Session.press(window, R.string.lbl_save);
        assertEquals(text(R.string.opera60), DoNotDisturbTest.waiting());
        // Session.press already ran 300 ms, so the clock reaches 6.2 s, which is past the 6 s
        // give-up.
        Host.run(5900);
        assertEquals(text(R.string.opera64), DoNotDisturbTest.waiting());
        assertFalse(robot.dndOn);

        Host.run(1500);
        Session.press(window, R.string.lbl_save);
        // After the press's 300 ms, this reaches 2.5 s, so the 2 s resend was lost while the robot
        // was out of reach.
        Host.run(2200);
        robot.inReach = true;
        // At 3.8 s no resend has been answered yet, so the dialog still shows the waiting text.
        Host.run(1300);
        assertEquals(text(R.string.opera60), DoNotDisturbTest.waiting());
        // At 4.3 s the 4 s resend has reached the robot and been confirmed.
        Host.run(500);
        assertEquals(text(R.string.opera61), DoNotDisturbTest.waiting());
        assertTrue(robot.dndOn);
    }
}
