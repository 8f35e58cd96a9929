/*
 * Checks the clean-standard row of the settings screen: choosing an option in its dialog sends a
 * level to the robot and changes the row's image, and choosing the option the app already holds
 * sends nothing.
 */
package com.garnotix.qq9.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CleanStandardTest {

    /**
     * Opens the clean-standard dialog through settings row 4, taps the option with the given id in
     * the latest dialog, then lets the app run 300 ms so the send completes before the caller
     * asserts.
     */
    static void pick(Activity settings, int option) throws Exception {
        Session.row(settings, 4);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        Host.run(300);
    }

    @Test
    public void aNewStandardIsSentAndShownAndTheSameOneIsNotSent() throws Exception {
        Robot robot = Session.login();
        Activity settings = Session.settings();
        View image = settings.findViewById(R.id.layout_4_image1);
        assertEquals(R.drawable.clean_standard0, Session.background(image));

        // From the asserts, option layout_4 stands for level 3 with image clean_standard2, and
        // layout_3 for level 2 with clean_standard1.
        pick(settings, R.id.layout_4);
        assertEquals(3, robot.cleanStandard);
        assertEquals(R.drawable.clean_standard2, Session.background(image));

        // Setting the robot's value behind the app's back shows whether a repeat choice is sent:
        // the app still holds layout_4, so the robot keeps 1.
        robot.cleanStandard = 1;
        pick(settings, R.id.layout_4);
        assertEquals(1, robot.cleanStandard);
        pick(settings, R.id.layout_3);
        assertEquals(2, robot.cleanStandard);
        assertEquals(R.drawable.clean_standard1, Session.background(image));
    }
}
