/*
 * Checks that the operate screen's top text, counters, error banner and notification follow what
 * the Robot reports. The test sets the Robot's fields, then lets Host.run give the screen's poll
 * time to pick them up before each check.
 */
package com.garnotix.qq9.activity;

import static com.garnotix.qq9.activity.Operate.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperateStatusTest {

    @Test
    public void theTopTextsBannerAndNoticeFollowTheRobot() throws Exception {
        Robot robot = Robot.add(Operate.UID, Operate.PASSWORD);
        // These are set before login, so the first report already carries them. The top text reads
        // opera36 and notification 1012 carries opera80.
        robot.sysMode = 4;
        robot.chargeStatus = 2;
        robot.rollBrushHours = 295;
        OperateActivity operate = Operate.loggedIn(robot);
        Host.run(1000);
        assertEquals(operate.getString(R.string.opera36), text(operate, R.id.top_layout_text02));
        Notification notice = shadowOf((NotificationManager) operate.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1012);
        assertEquals(operate.getString(R.string.opera80), notice.extras.getString(Notification.EXTRA_TEXT));

        robot.sysMode = 1;
        robot.battery = 61;
        robot.cleanArea = 12;
        robot.cleanTime = 34;
        robot.error = 3;
        // 2100 ms lets a report carry the new values. sysMode 1 gives opera34, and battery, area
        // and time show as plain numbers.
        Host.run(2100);
        assertEquals(operate.getString(R.string.opera34), text(operate, R.id.top_layout_text02));
        assertEquals("61 12 34", text(operate, R.id.tv_battery_left) + " " + text(operate, R.id.tv_clean_area) + " "
                + text(operate, R.id.tv_clean_time));
        ViewGroup banner = (ViewGroup) operate.findViewById(R.id.reminder_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Error 3 fills the banner's first row with error_image1 and a text starting with
        // ErrorMessage03.
        ViewGroup error = (ViewGroup) banner.getChildAt(0);
        assertEquals(R.drawable.error_image1, shadowOf(((ImageView) error.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertTrue(((TextView) error.getChildAt(1)).getText().toString().startsWith(operate.getString(R.string.ErrorMessage03)));

        // Error 0 hides the banner again, as INVISIBLE rather than GONE.
        robot.error = 0;
        Host.run(2100);
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }
}
