/*
 * Checks that a run with a robot whose uid the app already stores still reaches step 3 without
 * adding a second entry, and that the stored name is kept.
 */
package com.garnotix.qq9.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.garnotix.qq9.Host;
import com.garnotix.qq9.api.client.activity.WifiConfigActivity3;
import com.garnotix.qq9.api.device.ApiClient;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupKnownRobotTest {

    @Test
    public void aRobotWhoseUidIsStoredIsNotAddedAgain() throws Exception {
        Wifi.on("Home");
        Robot robot = Robot.addNew("QQ9OLD00000000000001", "123456");
        // Stores the robot's uid under the name "Kitchen" before the run.
        App.getApiClient().addDevice(new DeviceInfo("Kitchen", "123456", robot.uid));
        Activity step2 = Wifi.startRun();

        // Allows up to 10 s for the run to reach step 3.
        assertSame(WifiConfigActivity3.class, Host.next(step2, 10000).getClass());
        assertEquals(1, ApiClient.deviceList.size());
        assertEquals("Kitchen", ApiClient.deviceList.get(0).getName());
    }
}
