/*
 * Opens the host update screen for a logged-in robot and checks what the online check leaves: a
 * toast, the dialog text, and a disabled WiFi button labelled hostup34. It then sends a sync with
 * App.sendData and reads the model, firmware and third field, which are only checked after the
 * robot's reply.
 */
package com.garnotix.qq9.hostup;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.api.device.ApiCommand;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * The online check's server address is hidden (empty), so it ends in its failure path.
     */
    @Test
    public void theScreenShowsTheRobotsDetailsAndTheOnlineCheckFails() throws Exception {
        Robot robot = HostUp.loggedIn();
        // Equal current and new texts are what keep the WiFi button off; the field shows the part
        // after the first underscore, 3.1.0.
        robot.wifiVersion = robot.wifiNewVersion = "QQ9_3.1.0";
        Activity screen = HostUp.open();
        Host.run(200);

        assertEquals(text(R.string.hostup18), Host.toast());
        assertEquals(text(R.string.hostup09), HostUp.dialog(R.id.pass_text));
        assertFalse(screen.findViewById(R.id.layout_8_image2).isEnabled());
        assertEquals(text(R.string.hostup34), HostUp.text(screen, R.id.layout_8_image2));
        assertEquals("1.0.0", HostUp.text(screen, R.id.layout_5_Text2));
        assertEquals("3.1.0", HostUp.text(screen, R.id.layout_7_Text2));

        App.sendData(ApiCommand.syncCommand, 4);
        // 300 ms gives the sync's reply time to reach the screen before its three fields are read.
        Host.run(300);

        assertEquals(" QQ9", HostUp.text(screen, R.id.layout_3_Text2));
        assertEquals("10100", HostUp.text(screen, R.id.layout_4_Text2));
        assertEquals("1.52", HostUp.text(screen, R.id.layout_6_Text2));
    }
}
