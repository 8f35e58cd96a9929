/*
 * Opens a stored device's detail screen through the more button on its card. It checks that a
 * changed name is saved to the table, confirmed with a toast, and that the screen then closes.
 */
package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.dbutil.DeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Opens the details of the first card through its more button.
     */
    static Activity openDetail(String uid, String password) throws Exception {
        // Registers the device with the client before MainActivity starts, so the first card
        // exists when the list loads.
        App.getApiClient().addDevice(new DeviceInfo("Kitchen", password, uid));
        Activity main = Host.start(MainActivity.class);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.device_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_card_more).performClick();
        // The detail screen has to open within 500 ms.
        return Host.next(main, 500);
    }

    static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aChangedNameIsSaved() throws Exception {
        Activity detail = openDetail(DeviceListTest.KITCHEN, "123456");

        set(detail, R.id.detail_name, "Living room");
        detail.findViewById(R.id.detail_Confirm).performClick();
        // Allows 200 ms for the save before the toast and table are read.
        Host.run(200);

        assertEquals(text(R.string.deviceDetials21), Host.toast());
        assertEquals("Living room", new DeviceDao(Host.app()).queryAll().get(0).getName());
        // After the save the detail screen finishes.
        assertTrue(detail.isFinishing());
    }
}
