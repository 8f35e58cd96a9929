/*
 * Checks the main screen's add button. With Wi-Fi off it shows a dialog with deviceDetials25 and
 * starts nothing. With Wi-Fi on it opens step 1, whose Next starts step 2 and whose Cancel
 * finishes step 1.
 */
package com.garnotix.qq9.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.api.client.activity.WifiConfigActivity1;
import com.garnotix.qq9.api.client.activity.WifiConfigActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupStartTest {

    @Test
    public void addShowsWifiErrorWithWifiOffElseStepOneWhichGoesOnOrCloses() throws Exception {
        Wifi.on("Home");
        Activity main = Host.start(new Intent(Wifi.app(), MainActivity.class));
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off after on(), so the connection info is set but the radio is
        // disabled.
        wifi.setWifiEnabled(false);
        main.findViewById(R.id.bt_add_device).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message is the text of the first child of its content view.
        assertEquals(main.getString(R.string.deviceDetials25),
                ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        wifi.setWifiEnabled(true);
        main.findViewById(R.id.bt_add_device).performClick();
        Activity step1 = Host.next(main, 1000);
        assertSame(WifiConfigActivity1.class, step1.getClass());
        step1.findViewById(R.id.config1_next).performClick();
        // Only the started intent is checked; step 2 itself is never run here.
        assertEquals(WifiConfigActivity2.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
        step1.findViewById(R.id.config1_cancel).performClick();
        assertTrue(step1.isFinishing());
    }
}
