/*
 * Follows a successful login from the device card to the back key. It covers the login dialog, the
 * sync dialog, the host info and clock the sync sets, the poll that updates battery and status,
 * and the exit that frees the Robot's login id.
 */
package com.garnotix.qq9.activity;

import static com.garnotix.qq9.activity.Operate.dialogText;
import static com.garnotix.qq9.activity.Operate.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperateLoginTest {

    @Test
    public void tappingAnOnlineDeviceLogsInSyncsAndPollsUntilBack() throws Exception {
        Robot robot = Robot.add(Operate.UID, Operate.PASSWORD);
        OperateActivity operate = Operate.fromStart(robot);
        assertNotNull(dialogText());// the login dialog

        // After 1500 ms the sync dialog (opera44) shows. 2000 ms more ends the sync, closing the
        // dialog with login state 2.
        Host.run(1500);
        assertEquals(operate.getString(R.string.opera44), dialogText());
        Host.run(2000);
        assertNull(dialogText());
        assertEquals(2, App.getUserInfo().getDevLoginState());
        // The login took exactly one of the Robot's login ids.
        assertEquals(1, robot.loginIds.size());
        assertTrue(robot.weekday > 0);// the clock
        assertEquals(robot.model, App.getUserInfo().getHostType());// syncCommand's host info

        // The new battery level shows only after a poll; 3000 ms leaves room for at least one.
        robot.battery = 55;
        Host.run(3000);
        assertEquals(operate.getString(R.string.opera33), text(operate, R.id.top_layout_text02));
        assertEquals("55", text(operate, R.id.tv_battery_left));

        // Back logs out at once (state 0) and finishes the screen. The exit frame reaches the
        // Robot within 200 ms and empties its login ids.
        operate.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, App.getUserInfo().getDevLoginState());
        assertTrue(operate.isFinishing());
        Host.run(200);
        assertTrue(robot.loginIds.isEmpty());// the exit frame
    }
}
