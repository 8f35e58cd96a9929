/*
 * Follows a full setup with a new robot. Step 2 shows the connected SSID and the saved password,
 * and the eye button toggles the password's visibility. Next sends the trimmed password to the
 * robot and saves it. Step 3's button returns to the main list with the robot added under the
 * default name.
 */
package com.garnotix.qq9.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.api.client.activity.WifiConfigActivity3;
import com.garnotix.qq9.api.device.ApiClient;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    @Test
    public void handsTheNetworkToANewRobotAndAddsIt() throws Exception {
        Wifi.on("Home");
        Wifi.savePassword("Home", "secret");
        Robot robot = Robot.addNew("QQ9NEW00000000000001", "888888");
        Activity step2 = Wifi.openStep2();

        // on() set the SSID without quotes, and step 2 shows it with quotes.
        assertEquals("\"Home\"", ((TextView) step2.findViewById(R.id.config2_text2)).getText().toString());
        EditText password = step2.findViewById(R.id.config2_edittext);
        assertEquals("secret", password.getText().toString());
        // The first tap shows the password as visible text and the second tap masks it again.
        step2.findViewById(R.id.config2_right).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        step2.findViewById(R.id.config2_right).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // The surrounding spaces are trimmed, so both the robot and the preferences get "secret2".
        password.setText(" secret2 ");
        step2.findViewById(R.id.config2_next).performClick();
        Activity step3 = Host.next(step2, 10000);
        assertSame(WifiConfigActivity3.class, step3.getClass());
        assertEquals("Home", robot.ssid);
        assertEquals("secret2", robot.wifiPassword);
        // The key is the quoted SSID plus "pass", and the new password replaces the saved
        // "secret".
        assertEquals("secret2", step2.getSharedPreferences("config", 0).getString("\"Home\"pass", null));

        step3.findViewById(R.id.config3_button).performClick();
        Activity main = Host.next(step3, 1000);
        // The extra 500 ms lets the main screen fill its device list.
        Host.run(500);
        assertSame(MainActivity.class, main.getClass());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.device_list)).getAdapter().getItemCount());
        assertEquals(robot.uid, App.devices.get(0).getUid());
        // A new robot is stored under opera00 with the password it was added with, 888888.
        assertEquals(main.getString(R.string.opera00), ApiClient.deviceList.get(0).getName());
        assertEquals("888888", ApiClient.deviceList.get(0).getPassword());
    }
}
