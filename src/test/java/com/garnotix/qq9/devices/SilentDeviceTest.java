/*
 * Adds a device to the API client with no simulated robot behind its UID, then reads the first
 * row's status twice. It shows DeviceView09 after 4000 ms and must become DeviceView10 after 9000
 * more.
 */
package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SilentDeviceTest {

    @Test
    public void aDeviceThatAnswersInNeitherOfTwoRoundsTurnsOffline() throws Exception {
        // No Robot.add is made, so nothing ever answers for this UID.
        App.getApiClient().addDevice(new DeviceInfo("Attic", "123456", DeviceListTest.KITCHEN));
        Activity main = Host.start(MainActivity.class);
        Host.run(4000);
        assertEquals(text(R.string.DeviceView09), DeviceListTest.status(main, 0));

        Host.run(9000);
        assertEquals(text(R.string.DeviceView10), DeviceListTest.status(main, 0));
    }
}
