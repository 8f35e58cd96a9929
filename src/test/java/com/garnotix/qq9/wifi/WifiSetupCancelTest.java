/*
 * Checks that cancelling during a configuration run stops it. A new robot is kept out of reach for
 * the first second and then cancel is tapped. Afterwards no step 3 starts, no device is added, and
 * step 2 returns to its starting texts and controls.
 */
package com.garnotix.qq9.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.api.device.ApiClient;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupCancelTest {

    @Test
    public void cancelDuringARunStopsIt() throws Exception {
        Wifi.on("Home");
        Robot robot = Robot.addNew("QQ9NEW00000000000001", "888888");
        // Being out of reach keeps the run from finishing before cancel is tapped.
        robot.inReach = false;
        Activity step2 = Wifi.startRun();
        TextView cancel = step2.findViewById(R.id.config2_cancel);
        Host.run(1000);

        cancel.performClick();
        // The robot comes back only after cancel, so a step 3 within the next 4 s would show that
        // the run was not stopped.
        robot.inReach = true;

        assertNull(Host.next(step2, 4000));
        assertTrue(robot.offNetwork);
        assertEquals(0, ApiClient.deviceList.size());
        assertFalse(step2.isFinishing());
        // The status text, the cancel label, the hidden layout and a clickable Next all match step
        // 2 before a run.
        assertEquals(step2.getString(R.string.wifiView10), ((TextView) step2.findViewById(R.id.config2_text1)).getText().toString());
        assertEquals(step2.getString(R.string.wifiView3), cancel.getText().toString());
        assertEquals(View.INVISIBLE, step2.findViewById(R.id.config2_layout).getVisibility());
        assertTrue(step2.findViewById(R.id.config2_next).isClickable());
    }
}
