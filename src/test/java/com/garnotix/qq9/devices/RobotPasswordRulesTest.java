/*
 * Runs four failing password changes on one detail screen in a row, so each case starts from the
 * state the last one left. Each case fills both fields through confirm, then lets simulated time
 * pass with Host.run so the screen's waits can end before the toast is read.
 */
package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RobotPasswordRulesTest {

    /**
     * Only fills the two fields and presses Confirm; it does not wait, so callers run time
     * themselves before reading the toast.
     */
    static void confirm(Activity detail, String first, String second) {
        DetailTest.set(detail, R.id.edit_pass1, first);
        DetailTest.set(detail, R.id.edit_pass2, second);
        detail.findViewById(R.id.detail_Confirm).performClick();
    }

    @Test
    public void wifiOffMismatchNoAnswerAndNoLoginEachFail() throws Exception {
        // The robot holds a different password from the one the detail screen opens with, so it
        // never accepts the login and its password stays at its registered value.
        Robot robot = Robot.add(DeviceListTest.KITCHEN, "000000");
        Activity detail = DetailTest.openDetail(DeviceListTest.KITCHEN, "123456");
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);

        wifi.setWifiEnabled(false);
        confirm(detail, "654321", "654321");
        assertEquals(text(R.string.deviceDetials25), Host.toast());
        wifi.setWifiEnabled(true);

        confirm(detail, "654321", "654320");
        assertEquals(text(R.string.deviceDetials19), Host.toast());

        robot.inReach = false;
        confirm(detail, "654321", "654321");
        // The request goes unanswered, and 7200 ms of simulated time lets the screen's wait end
        // with the deviceDetials20 toast.
        Host.run(7200);
        assertEquals(text(R.string.deviceDetials20), Host.toast());

        robot.inReach = true;
        confirm(detail, "654321", "654321");
        Host.run(1500);
        assertEquals(text(R.string.deviceDetials22), Host.toast());
        assertEquals("000000", robot.password);

        // After the refused login, 6000 ms pass; an unanswered request must then still give
        // deviceDetials20, not the refused-login toast.
        Host.run(6000);
        robot.inReach = false;
        confirm(detail, "654321", "654321");
        Host.run(7200);
        assertEquals(text(R.string.deviceDetials20), Host.toast());
    }
}
