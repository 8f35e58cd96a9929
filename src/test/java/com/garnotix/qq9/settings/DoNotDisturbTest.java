/*
 * Checks the do-not-disturb screen against a robot whose window is preset. The screen shows the
 * robot's switch and its start and end times. After the switch is flipped and the end hour is
 * moved one step, saving sends the new window and the latest dialog shows the confirmed text.
 */
package com.garnotix.qq9.settings;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fixed screen size and density keep the pixel drags below landing on the same wheel rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DoNotDisturbTest {

    /**
     * Reads the pass_text view of the latest dialog, where the do-not-disturb tests see the send
     * state; call it only after a save has shown that dialog.
     */
    static String waiting() {
        return Session.shown(ShadowDialog.getLatestDialog().findViewById(R.id.pass_text));
    }

    @Test
    public void theRobotsWindowIsShownEditedAndConfirmed() throws Exception {
        // The robot is added before login so that its preset window is what the login sync brings
        // in.
        Robot robot = Robot.add(Session.UID, "123456");
        robot.dndOn = true;
        robot.dndStartHour = 23;
        robot.dndStartMinute = 15;
        robot.dndEndHour = 6;
        robot.dndEndMinute = 45;
        Session.login(robot);
        Activity window = Session.row(Session.settings(), 3);
        View on = window.findViewById(R.id.layout_1_image1);
        assertEquals(R.drawable.on_03, Session.background(on));
        assertEquals("23:15", Session.shown(window.findViewById(R.id.layout_2_text1)));
        assertEquals(text(R.string.opera03) + " 06:45", Session.shown(window.findViewById(R.id.layout_3_text1)));

        on.performClick();
        ((View) window.findViewById(R.id.layout_3_text1).getParent()).performClick();
        // A drag of -100 px on the hour wheel moves the end one hour later, so 06:45 becomes 07:45
        // and the minutes stay.
        Session.drag(window.findViewById(R.id.h), -100);
        assertEquals(text(R.string.opera03) + " 07:45", Session.shown(window.findViewById(R.id.layout_3_text1)));
        Session.press(window, R.string.lbl_save);
        assertEquals(text(R.string.opera61), waiting());
        // The switch started on, so the flip sends do-not-disturb off; the start hour stays 23 and
        // only the end hour changes.
        assertFalse(robot.dndOn);
        assertEquals(23, robot.dndStartHour);
        assertEquals(7, robot.dndEndHour);
        assertEquals(45, robot.dndEndMinute);
    }
}
