/*
 * Checks the exit gesture on the device list. A first back only warns, and a second back within
 * two seconds finishes the screen. It then checks that a fresh launch through the splash reaches
 * the list again, and that back on the splash stops the list from opening.
 */
package com.garnotix.qq9.devices;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackExitTest {

    static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aSecondBackWithinTwoSecondsClosesTheAppAndANewLaunchLoadsTheList() throws Exception {
        Activity main = Host.start(MainActivity.class);

        back(main);
        assertEquals(text(R.string.AppExit) + text(R.string.APPName), Host.toast());
        // A real 2.1 s wait, so the next back falls outside the two-second window and only warns
        // again.
        Thread.sleep(2100);
        back(main);
        assertFalse(main.isFinishing());
        // This back follows the warning at once, so it closes the screen.
        back(main);
        assertTrue(main.isFinishing());

        // started again in the same process, the list loads: its empty answer shows the guidance
        Host.close(main);
        // Within 6 s the splash hands over to the list, which shows the add button of an empty
        // list.
        Activity again = Host.next(Host.start(SplashActivity.class), 6000);
        assertNotNull(again.findViewById(R.id.bt_add_device));

        // back on the splash leaves the app before the list opens
        Host.close(again);
        Activity splash = Host.start(SplashActivity.class);
        splash.onBackPressed();
        // No screen follows the splash within 4 s.
        assertNull(Host.next(splash, 4000));
    }
}
