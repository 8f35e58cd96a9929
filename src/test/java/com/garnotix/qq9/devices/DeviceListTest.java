/*
 * Checks the device list. Stored devices show in the order they were added, each with its online
 * or offline text taken from whether its simulated robot is in reach. With nothing stored, the
 * list shows the add button. Other device tests reuse the uids and the status helper.
 */
package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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
public class DeviceListTest {

    /**
     * Both uids are 20 characters long, the length the add-device form accepts.
     */
    static final String KITCHEN = "QQ9KITCHEN0000000001";
    static final String HALL = "QQ9HALL0000000000002";

    /**
     * @return the status text of the card at position
     */
    static String status(Activity main, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.device_list);
        // Reads the status text of a card that is already laid out; a card not yet bound gives a
        // null holder.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_function01_desc)).getText().toString();
    }

    @Test
    public void storedDevicesShowWithTheirOnlineStateAndAnEmptyListShowsTheGuidance() throws Exception {
        Robot.add(KITCHEN, "123456");
        // HALL is registered but out of reach, so it must show as offline.
        Robot.add(HALL, "123456").inReach = false;
        Activity main = Host.start(MainActivity.class);
        // Nothing is stored yet, so the empty-list guidance shows.
        assertNotNull(main.findViewById(R.id.bt_add_device));

        App.getApiClient().addDevice(new DeviceInfo("Kitchen", "123456", KITCHEN));
        App.getApiClient().addDevice(new DeviceInfo("Hall", "123456", HALL));
        // a check round's answers show in the next round's list, 3 s later
        Host.run(7000);

        RecyclerView list = (RecyclerView) main.findViewById(R.id.device_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(text(R.string.DeviceView09), status(main, 0));
        assertEquals(text(R.string.DeviceView10), status(main, 1));
        // The second card is Hall, so the list keeps the order in which the devices were added.
        assertEquals("Hall", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_card_Title)).getText().toString());
    }
}
