package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.api.device.ApiClient;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeleteTimeoutTest {

    @Test
    public void aDeleteWithoutAnswerWithinFiveSecondsFails() throws Exception {
        App.getApiClient().addDevice(new DeviceInfo("Kitchen", "123456", DeviceListTest.KITCHEN));
        Activity main = Host.start(MainActivity.class);
        // the client no longer holds the device, so it leaves the request unanswered
        ApiClient.deviceList = new ArrayList<DeviceInfo>();

        DeleteDeviceTest.deleteFirst(main);
        Host.run(4800);
        assertEquals(null, Host.toast());
        Host.run(400);
        assertEquals(text(R.string.DeviceView08), Host.toast());
    }
}
