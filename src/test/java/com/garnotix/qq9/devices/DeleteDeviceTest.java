/*
 * Adds a device the way a user would, through the search dialog and the entry form. It then
 * deletes that device with a long press and checks the delete toast, the empty table and the
 * guidance shown for an empty list.
 */
package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.dbutil.DeviceDao;
import com.renvovio.iviewlib.Robot;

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
        // The card at position 0 must already be laid out, or findViewHolderForAdapterPosition
        // returns null.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Confirms through the latest dialog, which must be the one the long press opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
    }

    @Test
    public void aDeviceAddedFromTheSearchIsDeletedByALongPressAndTheEmptyListShowsTheGuidance() throws Exception {
        // The robot must exist before the search, or the result list has no row to pick.
        Robot.add(DeviceListTest.KITCHEN, "123456");
        Activity main = Host.start(MainActivity.class);
        main.findViewById(R.id.bt_seek_devices).performClick();
        // The search gets 1.5 s before its result list is read.
        Host.run(1500);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_fund_device)).performItemClick(null, 0, 0);
        // Picking the found robot opens the entry form within 500 ms.
        Activity enter = Host.next(main, 500);
        AddDeviceTest.ok(enter, "Kitchen", DeviceListTest.KITCHEN, "123456");
        // the one device list comes back
        assertSame(main, Host.next(enter, 500));

        deleteFirst(main);
        Host.run(500);

        // After 500 ms the delete toast shows, the table is empty and the list shows its add
        // button.
        assertEquals(text(R.string.DeviceView07), Host.toast());
        assertTrue(new DeviceDao(Host.app()).queryAll().isEmpty());
        assertNotNull(main.findViewById(R.id.bt_add_device));
    }
}
