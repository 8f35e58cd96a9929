/*
 * Checks that each button on the operate screen sends its command to the Robot and that the
 * button's icon then follows the Robot's report. The test logs in through Operate.loggedIn,
 * presses buttons with Operate.click, and reads both the Robot's fields and the button
 * backgrounds. It then covers the home button being refused on low battery, the return to home,
 * stopping a clean, and the function menu sliding in and out.
 */
package com.garnotix.qq9.activity;

import static com.garnotix.qq9.activity.Operate.click;
import static com.garnotix.qq9.activity.Operate.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OperateCommandsTest {

    @Test
    public void theButtonsRunTheRobotAndTheirIconsFollowItsReport() throws Exception {
        Robot robot = Robot.add(Operate.UID, Operate.PASSWORD);
        OperateActivity operate = Operate.loggedIn(robot);

        click(operate, R.id.bt_clean);
        assertEquals(1, robot.sysMode);
        assertEquals(R.drawable.clean_stop, icon(operate, R.id.bt_clean));
        click(operate, R.id.bt_function_02);
        assertEquals(2, robot.runMode);
        assertEquals(R.drawable.clean_mode1, icon(operate, R.id.bt_function_02));
        click(operate, R.id.bt_function_01);
        assertTrue(robot.fan);
        assertEquals(R.drawable.fan1, icon(operate, R.id.bt_function_01));
        click(operate, R.id.bt_function_03);
        assertEquals(false, robot.bump);
        assertEquals(R.drawable.bump0, icon(operate, R.id.bt_function_03));
        click(operate, R.id.bt_function_04);
        assertEquals(2, robot.cleanStandard);
        assertEquals(R.drawable.clean_standard1, icon(operate, R.id.bt_function_04));

        // With battery at 4, the 2100 ms run lets that level reach the screen. The home click is
        // then refused: opera39_1 is toasted and sysMode stays at 1.
        robot.battery = 4;
        Host.run(2100);
        click(operate, R.id.bt_home);
        assertEquals(operate.getString(R.string.opera39_1), ShadowToast.getTextOfLatestToast());
        assertEquals(1, robot.sysMode);
        // At battery 50 the same click does send the Robot home, which is sysMode 3.
        robot.battery = 50;
        Host.run(2100);
        click(operate, R.id.bt_home);
        assertEquals(3, robot.sysMode);
        assertEquals(R.drawable.icon_home_stop, icon(operate, R.id.bt_home));
        // From home, one clean click sets sysMode 1 and a second stops it at 0, with the icon back
        // to clean_start.
        click(operate, R.id.bt_clean);
        assertEquals(1, robot.sysMode);
        click(operate, R.id.bt_clean);
        assertEquals(0, robot.sysMode);
        assertEquals(R.drawable.clean_start, icon(operate, R.id.bt_clean));

        View menu = operate.findViewById(R.id.rl_function_menu);
        // The menu starts shifted to the right. The function button slides it to 0 and shows its
        // labels, and a second press slides it back and makes them INVISIBLE.
        assertTrue(menu.getTranslationX() > 0);
        click(operate, R.id.bt_function_button);
        assertEquals(0, menu.getTranslationX(), 0);
        assertEquals(View.VISIBLE, operate.findViewById(R.id.tv_function_02).getVisibility());
        click(operate, R.id.bt_function_button);
        assertTrue(menu.getTranslationX() > 0);
        assertEquals(View.INVISIBLE, operate.findViewById(R.id.tv_function_02).getVisibility());
    }
}
