/*
 * Reopens the host update screen three times against one logged-in robot, changing its WiFi
 * version fields in between. Each time it reads the version field and, where the test needs it,
 * the update button's text.
 */
package com.garnotix.qq9.hostup;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garnotix.GarnoTixQQ9.R;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionTextTest {

    /**
     * "current/new": each part shows after its first "_"; equal parts leave the button off; a
     * text without a new part is dropped and the version stored last shows.
     */
    @Test
    public void theWifiVersionIsSplitAtTheSlashAndTheUnderscore() throws Exception {
        Robot robot = HostUp.loggedIn();
        // Both texts are equal, so the field shows 2.0.1 and the button keeps hostup34.
        robot.wifiVersion = robot.wifiNewVersion = "QQ9_2.0.1";
        Activity screen = HostUp.open();
        assertEquals("2.0.1", HostUp.text(screen, R.id.layout_7_Text2));
        assertEquals(text(R.string.hostup34), HostUp.text(screen, R.id.layout_8_image2));

        robot.wifiVersion = "2.0.5";
        // An empty new part means 2.0.5 is not taken; the field still shows 2.0.1 from the
        // previous opening.
        robot.wifiNewVersion = "";
        screen = HostUp.open();
        assertEquals("2.0.1", HostUp.text(screen, R.id.layout_7_Text2));

        // The button shows 2.0.6 without the trailing _beta, while the field now shows 2.0.5.
        robot.wifiNewVersion = "QQ9_2.0.6_beta";
        screen = HostUp.open();
        assertEquals("2.0.5", HostUp.text(screen, R.id.layout_7_Text2));
        assertEquals(text(R.string.hostup31) + text(R.string.hostup36) + "2.0.6", HostUp.text(screen, R.id.layout_8_image2));
    }
}
