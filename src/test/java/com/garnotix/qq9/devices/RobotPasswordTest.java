/*
 * Changes a robot's password from the detail screen when the screen opens with the robot's own
 * password. It then checks the new value both on the robot and in the first stored device row.
 */
package com.garnotix.qq9.devices;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.dbutil.DeviceDao;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RobotPasswordTest {

    @Test
    public void theRobotsOwnPasswordIsChangedAndStored() throws Exception {
        Robot robot = Robot.add(DeviceListTest.KITCHEN, "123456");
        Activity detail = DetailTest.openDetail(DeviceListTest.KITCHEN, "123456");
        // The 300 ms lets the screen finish opening; the password form must already be shown
        // before it is filled.
        Host.run(300);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pass_layout).getVisibility());

        DetailTest.set(detail, R.id.edit_pass1, "654321");
        DetailTest.set(detail, R.id.edit_pass2, "654321");
        detail.findViewById(R.id.detail_Confirm).performClick();
        Host.run(8500);

        assertEquals("654321", robot.password);
        // get(0) relies on this device being the only stored row.
        assertEquals("654321", new DeviceDao(Host.app()).queryAll().get(0).getPassword());
    }
}
