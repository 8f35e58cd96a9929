/*
 * Follows a side brush reset that the robot confirms. The dialog switches to its result text once
 * the robot answers. Only the side brush hours go to 0, and after the dialog closes the detail
 * screen counts from 0 again.
 */
package com.garnotix.qq9.consumables;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.Views;
import com.garnotix.qq9.activity.HostSideBrush;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetTest {

    @Test
    public void aSideBrushResetIsConfirmedByTheRobotAndTheHoursStartAgain() throws Exception {
        Robot robot = Session.login();
        robot.sideBrushHours = 150;
        robot.hepaHours = 10;
        Session.sync();
        Activity detail = Host.start(HostSideBrush.class);
        assertEquals("150H", Views.text(detail, R.id.SideBrush_layout_text3));
        // 150 used out of 200 leaves 50.
        assertEquals("50H", Views.text(detail, R.id.SideBrush_layout_text5));

        detail.findViewById(R.id.SideBrush_layout_reste).performClick();
        assertEquals(text(R.string.host19), Session.dialog());
        Host.run(300);
        // Within 300 ms the robot has answered, and the dialog shows the result text.
        assertEquals(text(R.string.host20), Session.dialog());
        assertEquals(0, robot.sideBrushHours);
        // The HEPA hours stay at 10: the reset touches the side brush only.
        assertEquals(10, robot.hepaHours);

        Host.run(1500);
        assertNull(Session.dialog());
        assertEquals("0H", Views.text(detail, R.id.SideBrush_layout_text3));
        // After the dialog closes, 0 hours used leaves the full 200.
        assertEquals("200H", Views.text(detail, R.id.SideBrush_layout_text5));

        detail.findViewById(R.id.SideBrush_layout_buy).performClick();
        Intent store = Views.chosen(detail);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }
}
