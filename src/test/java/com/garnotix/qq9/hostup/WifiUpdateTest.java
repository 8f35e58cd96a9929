/*
 * Offers a robot a newer WiFi version through the update screen three times. In the first run the
 * robot does not answer, and the button must come back after 8 s with the updateView6 toast. The
 * second run leaves the screen midway, so the old version must stay stored under the UID's key and
 * nothing may start. The last run goes to the end and must change the robot's version, store the
 * new one, and start MainActivity while finishing.
 */
package com.garnotix.qq9.hostup;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiUpdateTest {

    @Test
    public void theRobotsNewWifiFirmwareIsInstalledOnceItAnswers() throws Exception {
        Robot robot = HostUp.loggedIn();
        robot.wifiNewVersion = "QQ9_1.0.1";
        Activity screen = HostUp.open();
        // The field shows 1.0.0, the robot's current version, which this test does not set.
        assertEquals("1.0.0", HostUp.text(screen, R.id.layout_7_Text2));
        assertEquals(text(R.string.hostup31) + text(R.string.hostup36) + "1.0.1", HostUp.text(screen, R.id.layout_8_image2));

        screen.findViewById(R.id.layout_8_image2).performClick();
        Activity update = Host.next(screen, 500);
        assertEquals("QQ9_1.0.0", HostUp.text(update, R.id.update_old_version));
        assertEquals("QQ9_1.0.1", HostUp.text(update, R.id.update_new_version));
        // unanswered for 8 s, the request can be made again
        robot.inReach = false;
        update.findViewById(R.id.update_ok).performClick();
        // 8100 ms passes the 8 s wait with 100 ms to spare.
        Host.run(8100);
        assertTrue(update.findViewById(R.id.update_ok).isEnabled());
        assertEquals(text(R.string.updateView6), Host.toast());

        robot.inReach = true;
        update.findViewById(R.id.update_ok).performClick();
        // left while the bar runs: a redraw queued then neither finishes nor saves the update
        Host.run(1000);
        // The 250 ms real sleep lets wall-clock time pass as well as the simulated 1000 ms before
        // the screen is closed.
        Thread.sleep(250);
        Host.close(update);
        Host.run(6000);
        // The key is the UID followed by "version", and it must still hold the old text.
        assertEquals("QQ9_1.0.0", Host.app().getSharedPreferences("config", Context.MODE_PRIVATE).getString(HostUp.UID + "version", null));
        assertEquals(null, shadowOf(update).getNextStartedActivity());

        screen.findViewById(R.id.layout_8_image2).performClick();
        update = Host.next(screen, 500);
        update.findViewById(R.id.update_ok).performClick();
        // Polls up to 400 times at 100 ms, 40 s of simulated time, for the update screen to finish
        // itself.
        for (int t = 0; t < 400 && !update.isFinishing(); t++) {
            Host.run(100);
        }

        assertEquals("QQ9_1.0.1", robot.wifiVersion);
        assertEquals("QQ9_1.0.1", Host.app().getSharedPreferences("config", Context.MODE_PRIVATE).getString(HostUp.UID + "version", null));
        assertEquals(MainActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertTrue(update.isFinishing());
    }
}
