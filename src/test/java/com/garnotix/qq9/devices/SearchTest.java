/*
 * Searches from the main screen while two simulated robots answer, one of them already in the
 * app's device list. It checks the result dialog's count, the refresh animation and a repeat
 * search. Tapping the known robot must only toast, while tapping the new one must start
 * EnterDeviceActivity2 with that robot's DeviceInfo.
 */
package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.api.client.activity.EnterDeviceActivity2;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void theSearchListsFoundUidsAndOpensTheAddScreenForANewOne() throws Exception {
        Robot.add(DeviceListTest.KITCHEN, "123456");
        Robot.add(DeviceListTest.HALL, "888888");
        // Only KITCHEN is added to the client, so it counts as known and HALL as new; the clicks
        // below rely on KITCHEN being row 0 and HALL row 1.
        App.getApiClient().addDevice(new DeviceInfo("Kitchen", "123456", DeviceListTest.KITCHEN));
        Activity main = Host.start(MainActivity.class);

        main.findViewById(R.id.bt_seek_devices).performClick();
        Host.run(1500);
        // Results show in the latest dialog; within 1500 ms both robots answer, giving two rows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView found = (ListView) dialog.findViewById(R.id.lv_fund_device);
        assertEquals(2, found.getAdapter().getCount());

        dialog.findViewById(R.id.bt_refresh).performClick();
        // The refresh button carries an animation while the new search runs; the count stays two
        // afterwards, so a repeat does not add the same robots again.
        assertNotNull(dialog.findViewById(R.id.bt_refresh).getAnimation());
        Host.run(1500);
        assertEquals(2, found.getAdapter().getCount());

        // The known robot gives the adddevice4 toast and starts nothing.
        found.performItemClick(null, 0, 0);
        assertEquals(text(R.string.adddevice4), Host.toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        found.performItemClick(null, 1, 1);
        // The new robot's DeviceInfo travels under the "device" extra, and its UID must be HALL's.
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(EnterDeviceActivity2.class.getName(), add.getComponent().getClassName());
        assertEquals(DeviceListTest.HALL, ((DeviceInfo) add.getSerializableExtra("device")).getUid());
    }
}
