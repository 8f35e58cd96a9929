/*
 * Checks that losing the network marks a reachable device offline. The device is shown online
 * after one round; with no active network, the next round shows it offline even though its robot
 * is still in reach.
 */
package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkDownTest {

    @Test
    public void withTheNetworkDownEveryDeviceShowsOffline() throws Exception {
        Robot.add(DeviceListTest.KITCHEN, "123456");
        App.getApiClient().addDevice(new DeviceInfo("Kitchen", "123456", DeviceListTest.KITCHEN));
        Activity main = Host.start(MainActivity.class);
        // Four seconds is enough for the first check round to show the device online.
        Host.run(4000);
        assertEquals(text(R.string.DeviceView09), DeviceListTest.status(main, 0));

        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the app treats every device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Host.run(4000);
        // The robot is still in reach, so only the missing network can explain the offline text.
        assertEquals(text(R.string.DeviceView10), DeviceListTest.status(main, 0));
    }
}
