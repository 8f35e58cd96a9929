/*
 * Checks that a roll brush reset lost on the way is sent again. The robot is out of reach at the
 * tap and comes back later; its hours drop to 0 only at the 2 s mark, or at 4 s when the robot is
 * back only after 3 s.
 */
package com.garnotix.qq9.consumables;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.HostRollsBrush;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetResentTest {

    @Test
    public void aLostResetIsResentAfter2sAnd4s() throws Exception {
        Robot robot = Session.login();
        robot.rollBrushHours = 250;
        Session.sync();
        Activity detail = Host.start(HostRollsBrush.class);
        robot.inReach = false;

        detail.findViewById(R.id.RollBrush_layout_reste).performClick();
        Host.run(1000);
        robot.inReach = true;
        Host.run(800);
        // The robot has been in reach again since 1 s, yet nothing changed by 1.8 s, so no resend
        // happened before the 2 s mark.
        assertEquals(250, robot.rollBrushHours);
        Host.run(400);
        assertEquals(0, robot.rollBrushHours);
        assertEquals(text(R.string.host17), Session.dialog());
        // Lets the success dialog close before the second round starts.
        Host.run(1500);

        robot.rollBrushHours = 250;
        robot.inReach = false;
        detail.findViewById(R.id.RollBrush_layout_reste).performClick();
        // Out of reach through 3 s, so the 2 s resend is lost as well and only the 4 s one lands.
        Host.run(3000);
        robot.inReach = true;
        Host.run(800);
        // At 3.8 s the dialog still shows its waiting text.
        assertEquals(text(R.string.host16), Session.dialog());
        assertEquals(250, robot.rollBrushHours);
        Host.run(400);
        assertEquals(0, robot.rollBrushHours);
        assertEquals(text(R.string.host17), Session.dialog());
    }
}
