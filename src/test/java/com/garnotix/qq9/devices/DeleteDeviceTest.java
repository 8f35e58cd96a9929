package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.dbutil.DeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeleteDeviceTest {

    /**
     * Long-presses the first card and confirms the delete dialog.
     */
    static void deleteFirst(Activity main) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.device_list);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
    }

    @Test
    public void aLongPressDeletesTheDeviceAndTheEmptyListShowsTheGuidance() throws Exception {
        App.getApiClient().addDevice(new DeviceInfo("Kitchen", "123456", DeviceListTest.KITCHEN));
        Activity main = Host.start(MainActivity.class);

        deleteFirst(main);
        Host.run(500);

        assertEquals(text(R.string.DeviceView07), Host.toast());
        assertTrue(new DeviceDao(Host.app()).queryAll().isEmpty());
        assertNotNull(main.findViewById(R.id.bt_add_device));
    }
}
