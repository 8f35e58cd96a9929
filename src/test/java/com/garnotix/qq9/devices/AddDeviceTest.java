/*
 * Walks the add-device form through each of its checks. A correct entry is then stored and opens
 * the device list. Entering the same device a second time is refused without adding a second row.
 */
package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.api.client.activity.EnterDeviceActivity2;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.dbutil.DeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    static Activity enter(String name, String uid, String password) throws Exception {
        // The DeviceInfo constructor takes name, password and uid in that order, which differs
        // from this helper's parameter order.
        Intent intent = new Intent(Host.app(), EnterDeviceActivity2.class)
                .putExtra("device", new DeviceInfo(name, password, uid));
        return Host.start(intent);
    }

    static void ok(Activity enter, String name, String uid, String password) throws Exception {
        ((EditText) enter.findViewById(R.id.edit_name)).setText(name);
        ((EditText) enter.findViewById(R.id.edit_uid)).setText(uid);
        ((EditText) enter.findViewById(R.id.edit_pass)).setText(password);
        enter.findViewById(R.id.ok_text).performClick();
        // Gives the form 200 ms to show its toast or start the next screen.
        Host.run(200);
    }

    @Test
    public void eachFieldIsCheckedThenTheDeviceIsStoredOnceAndTheListOpens() throws Exception {
        String uid = DeviceListTest.KITCHEN;
        Activity enter = enter("Kitchen", uid, "888888");

        // Each field left empty gets its own toast.
        ok(enter, "", uid, "888888");
        assertEquals(text(R.string.deviceDetials4), Host.toast());
        ok(enter, "Kitchen", "", "888888");
        assertEquals(text(R.string.deviceDetials5), Host.toast());
        ok(enter, "Kitchen", uid, "");
        assertEquals(text(R.string.deviceDetials6), Host.toast());
        // KITCHEN has 20 characters. The 19-character and 21-character uids get the same refusal.
        ok(enter, "Kitchen", uid.substring(1), "888888");
        assertEquals(text(R.string.deviceDetials24), Host.toast());
        ok(enter, "Kitchen", uid + "0", "888888");
        assertEquals(text(R.string.deviceDetials24), Host.toast());

        ok(enter, "Kitchen", uid, "888888");
        // On success the form starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(enter).getNextStartedActivity().getComponent().getClassName());
        assertTrue(enter.isFinishing());
        assertEquals(uid, new DeviceDao(Host.app()).queryAll().get(0).getUid());

        Activity again = enter("Kitchen", uid, "888888");
        ok(again, "Kitchen", uid, "888888");
        // A uid that is already stored is refused, and the table still holds one row.
        assertEquals(text(R.string.adddevice4), Host.toast());
        assertEquals(1, new DeviceDao(Host.app()).queryAll().size());
    }
}
