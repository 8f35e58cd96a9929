/*
 * Checks that a Wi-Fi setup run in which no robot acknowledges ends in an error dialog rather than
 * the next step: no dialog shows before the two-minute mark, then a dialog with a confirm button
 * shows, no device is added, and tapping confirm closes the dialog.
 */
package com.garnotix.qq9.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.api.device.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTimeoutTest {

    @Test
    public void noRobotWithinTwoMinutesShowsThePasswordError() throws Exception {
        Wifi.on("Home");
        Activity step2 = Wifi.startRun();
        Host.run(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(118));
        // Idling the main looper moves its clock 118 s on and runs delayed messages that fall due
        // by then, yet no dialog may have shown.
        assertNull(ShadowDialog.getLatestDialog());

        Host.run(1500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.tv_confirm));
        assertTrue(dialog.isShowing());
        assertNull(Host.next(step2, 100));
        assertEquals(0, ApiClient.deviceList.size());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
    }
}
