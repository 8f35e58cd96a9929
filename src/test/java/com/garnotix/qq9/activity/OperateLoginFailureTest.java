/*
 * Walks the operate screen through failed logins. The cases are an offline device, a wrong
 * password, a back press during the login dialog, a Robot whose login ids are all taken, a missing
 * Robot whose login times out, and the automatic logins that follow the device-online broadcast.
 * Each phase reopens the screen with Operate.start, which destroys the one before. Each then
 * checks App's login state and the dialog text. The last checks call the timeout handlers directly
 * to reach their three-in-a-row toasts.
 */
package com.garnotix.qq9.activity;

import static com.garnotix.qq9.activity.Operate.dialogText;
import static com.garnotix.qq9.activity.Operate.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.modules.settings.AppSettings;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OperateLoginFailureTest {

    /**
     * Lets seconds pass on the main thread's clock only: the login timeouts.
     */
    static void wait(int seconds) {
        // idleFor runs every main looper task that falls due within the given time, so Handler
        // timeouts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void online() {
        // After the online broadcast, one second of main looper time lets the receiver's work run.
        App.getBroadcastManager().sendBroadcast(new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_ONLINE_RESPONSE"));
        wait(1);
    }

    @Test
    public void failedLoginsLogOutAndThreeInARowStopTheAutomaticLogin() throws Exception {
        // With the device offline, the top text shows opera51 and no login dialog appears.
        OperateActivity operate = Operate.start(false);
        assertEquals(operate.getString(R.string.opera51), text(operate, R.id.top_layout_text02));
        assertNull(dialogText());

        // The Robot's password differs from the one stored by start, so the login is refused.
        // After 1500 ms the dialog shows opera70, and 2100 ms later the state is 0 and the screen
        // is finishing.
        Robot.add(Operate.UID, "654321");
        operate = Operate.start(true);
        Host.run(1500);
        assertEquals(operate.getString(R.string.opera70), dialogText());
        Host.run(2100);
        assertEquals(0, App.getUserInfo().getDevLoginState());
        assertTrue(operate.isFinishing());
        operate = Operate.start(true);
        Host.run(1500);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The back key goes first to the dialog and then to the activity; after 2100 ms the screen
        // is finishing.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(back);
        operate.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Host.run(2100);
        assertTrue(operate.isFinishing());

        Robot.removeAll();
        // a robot whose login ids are all taken answers the sync with id 0
        Robot full = Robot.add(Operate.UID, Operate.PASSWORD);
        operate = Operate.start(true);
        // Four entries with keys -1 to -4 are put after start. Per the note above, this makes the
        // sync answer with id 0, which ends with no dialog and login state 3.
        for (int other = 1; other <= 4; other++) {
            full.loginIds.put(-other, other);
        }
        Host.run(2500);
        assertNull(dialogText());
        assertEquals(3, App.getUserInfo().getDevLoginState());

        Robot.removeAll();
        operate = Operate.start(true);
        // With no Robot nothing answers. After 10 s the dialog shows opera72, 2 s later it is
        // gone, the state is 0 and the top text is opera51.
        wait(10);
        assertEquals(operate.getString(R.string.opera72), dialogText());
        wait(2);
        assertNull(dialogText());
        assertEquals(0, App.getUserInfo().getDevLoginState());
        assertEquals(operate.getString(R.string.opera51), text(operate, R.id.top_layout_text02));

        online();// an automatic login, that times out too
        assertEquals(1, App.getUserInfo().getDevLoginState());
        // 12 s lets this automatic login time out; auto login stays enabled after one timeout.
        wait(12);
        assertEquals(0, App.getUserInfo().getDevLoginState());
        assertTrue(AppSettings.isAutoLoginEnabled());
        // A second timed-out automatic login toasts opera75, turns auto login off and marks the
        // device offline.
        online();
        wait(12);
        assertEquals(operate.getString(R.string.opera75), ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.isAutoLoginEnabled());
        assertFalse(App.getUserInfo().isOnLine());
        // With auto login off, another online broadcast leaves the state at 0.
        online();
        assertEquals(0, App.getUserInfo().getDevLoginState());

        // Three sync timeouts in a row toast opera76, and three host timeouts toast opera77.
        for (int i = 0; i < 3; i++) {
            operate.handleSyncTimeout();
        }
        assertEquals(operate.getString(R.string.opera76), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            operate.handleHostTimeout();
        }
        assertEquals(operate.getString(R.string.opera77), ShadowToast.getTextOfLatestToast());
    }
}
