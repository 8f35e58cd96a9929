/*
 * Launches the app from its launcher activity, follows every screen it opens by itself, and checks
 * that the one it settles on is MainActivity and has the add-device button.
 */
package com.garnotix.qq9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensDeviceListWithGuidanceWhenNoDeviceIsStored() throws Exception {
        Activity activity = Host.launch();

        assertEquals(MainActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.bt_add_device));
    }
}
