/*
 * Follows a HEPA reset from its detail screen when it cannot go through. With login state 1 it is
 * refused with a toast. When the robot is out of reach, the waiting dialog gives up after about
 * six seconds and the hours stay as they were.
 */
package com.garnotix.qq9.consumables;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.Views;
import com.garnotix.qq9.activity.HostHEPA;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetGivenUpTest {

    @Test
    public void aResetIsRefusedWhileNotLoggedInAndGivenUpAfter6sWithoutAnswer() throws Exception {
        Robot robot = Session.login();
        robot.hepaHours = 40;
        Session.sync();
        Activity detail = Host.start(HostHEPA.class);
        // 40 hours used out of 150 leaves 110.
        assertEquals("110H", Views.text(detail, R.id.hepa_layout_text5));

        // With login state 1, the tap only shows a toast and no dialog opens.
        App.getDevice().setDevLoginState(1);
        detail.findViewById(R.id.hepa_layout_reste).performClick();
        assertEquals(text(R.string.host26), Host.toast());
        assertNull(Session.dialog());

        // State 2 lets the tap send the reset, but the robot cannot hear it.
        App.getDevice().setDevLoginState(2);
        robot.inReach = false;
        detail.findViewById(R.id.hepa_layout_reste).performClick();
        // The waiting text still shows at 5.8 s. By 6.2 s it has turned to the failure text, and
        // that closes 1.5 s later.
        Host.run(5800);
        assertEquals(text(R.string.host22), Session.dialog());
        Host.run(400);
        assertEquals(text(R.string.host24), Session.dialog());
        Host.run(1500);
        assertNull(Session.dialog());
        // The used hours are unchanged, because no reset reached the robot.
        assertEquals("40H", Views.text(detail, R.id.hepa_layout_text3));
    }
}
