/*
 * Follows the consumables rows on the main screen. The robot's used hours become remaining hours
 * and percent after a sync. Each row opens its own detail screen, the buy button opens a web page,
 * and closing the screen writes the used hours into the config preferences.
 */
package com.garnotix.qq9.consumables;

import static com.garnotix.qq9.Views.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.Views;
import com.garnotix.qq9.activity.HostMainActivity;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConsumablesTest {

    /**
     * Clicks the row that holds the view with that id.
     */
    static void clickRow(HostMainActivity main, int id) {
        ((View) main.findViewById(id).getParent().getParent()).performClick();
    }

    @Test
    public void theRobotsHoursShowAsRemainingHoursAndPercentAndAreSavedOnClose() throws Exception {
        Robot robot = Session.login();
        robot.rollBrushHours = 120;
        robot.sideBrushHours = 150;
        robot.hepaHours = 100;
        ActivityController<HostMainActivity> screen = Robolectric.buildActivity(HostMainActivity.class).setup();
        HostMainActivity main = screen.get();
        // Before any sync, the roll brush row shows the full 300 hours, not the robot's 120.
        assertEquals("300", text(main, R.id.layout_2_text4));

        Session.sync();
        // Roll brush: 300 − 120 leaves 180 hours, 60 %. Side brush: 200 − 150 leaves 50, 25 %.
        // HEPA: 150 − 100 leaves 50, and 50 × 100 / 150 = 33.3 truncates to 33.
        assertEquals("180", text(main, R.id.layout_2_text4));
        assertEquals("60", text(main, R.id.layout_2_text6));
        assertEquals("50", text(main, R.id.layout_3_text4));
        assertEquals("25", text(main, R.id.layout_3_text6));
        assertEquals("50", text(main, R.id.layout_4_text4));
        assertEquals("33", text(main, R.id.layout_4_text6));

        // clickRow climbs two parents up from the text view to reach the row that takes the click.
        clickRow(main, R.id.layout_2_text4);
        assertEquals("HostRollsBrush", Views.started(main));
        clickRow(main, R.id.layout_3_text4);
        assertEquals("HostSideBrush", Views.started(main));
        clickRow(main, R.id.layout_4_text4);
        assertEquals("HostHEPA", Views.started(main));
        main.findViewById(R.id.layout_buy).performClick();
        Intent store = Views.chosen(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http", store.getData().getScheme());

        Views.click(main, R.string.lbl_back);
        // The preferences are read only after the full pause, stop and destroy sequence.
        screen.pause().stop().destroy();
        SharedPreferences config = Host.app().getSharedPreferences("config", Context.MODE_PRIVATE);
        // The stored values are the hours used, as the robot reported them, not the hours
        // remaining.
        assertEquals(120, config.getInt("QQ9_HOST_RollBrushTime", -1));
        assertEquals(150, config.getInt("QQ9_HOST_SideBrushTime", -1));
        assertEquals(100, config.getInt("QQ9_HOST_HEPATime", -1));
    }
}
