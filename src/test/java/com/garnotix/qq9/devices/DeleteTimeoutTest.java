/*
 * Checks that a delete removes the device that was long-pressed, even when the list changes under
 * the dialog, and that cancelling after the confirm does not stop the answer. When the client no
 * longer holds the device, the request ends on its own about five seconds later with a different
 * toast.
 */
package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.api.device.ApiClient;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.dbutil.DeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeleteTimeoutTest {

    static void cancel() {
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_cancel).performClick();
    }

    @Test
    public void aDeleteTakesTheLongPressedDeviceAndEndsOnceEvenIfCancelled() throws Exception {
        App.getApiClient().addDevice(new DeviceInfo("Kitchen", "123456", DeviceListTest.KITCHEN));
        App.getApiClient().addDevice(new DeviceInfo("Hall", "123456", DeviceListTest.HALL));
        Activity main = Host.start(MainActivity.class);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.device_list);
        // Long-presses the second card, the Hall device.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // the refreshed list loses the first device before the confirm
        ApiClient.deviceList.remove(0);
        // Gives 3.5 s for a list refresh before the confirm.
        Host.run(3500);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
        // a dialog cancelled after the confirm: the answer still comes, with or without a delete
        cancel();
        Host.run(500);
        assertEquals(text(R.string.DeviceView07), Host.toast());
        // Kitchen is still stored, so the removed row was Hall, the long-pressed device, not
        // whatever moved into its position.
        assertEquals(DeviceListTest.KITCHEN, new DeviceDao(Host.app()).queryAll().get(0).getUid());
        // the client no longer holds the device, so it leaves the request unanswered
        ApiClient.deviceList = new ArrayList<DeviceInfo>();

        DeleteDeviceTest.deleteFirst(main);
        cancel();
        // At 4.8 s the toast is still the earlier one. By 5.2 s the unanswered delete has ended
        // with its own toast.
        Host.run(4800);
        assertEquals(text(R.string.DeviceView07), Host.toast());
        Host.run(400);
        assertEquals(text(R.string.DeviceView08), Host.toast());
    }
}
