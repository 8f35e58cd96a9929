/*
 * Starts the product guide with its saved switch already true. Each guide row must start its own
 * activity, and that activity's back row must finish it while the guide stays open. The
 * maintenance row differs: its back finishes the guide as well. The switch's background then flips
 * from on to off on a tap, and after teardown the same preferences key must hold false.
 */
package com.garnotix.qq9.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.Views;
import com.garnotix.qq9.activity.ProductGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProductGuideTest {

    @Test
    public void eachRowOpensItsGuideWhoseBackClosesItAndTheSwitchIsSaved() throws Exception {
        // saved on by an earlier run of the app
        Host.app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("QQ9_HOST_UserInfoUp", true).commit();
        // A controller is kept, rather than using Host.start, so the screen can be taken through
        // pause, stop and destroy before the stored value is read.
        ActivityController<ProductGuideActivity> screen = Robolectric.buildActivity(ProductGuideActivity.class).setup();
        Activity guide = screen.get();
        // rows and names are read by the same index, so both arrays must keep the same order and
        // length.
        int[] rows = {R.string.guide_understand, R.string.guide_begin, R.string.guide_how, R.string.guide_cleanup, R.string.guide_wall,
                R.string.guide_trouble, R.string.lbl_faq};
        String[] names = {"UnderstandRobotActivity", "BeginUseActivity", "HowWorkActivity", "HostCleanupActivity",
                "WhatVirtualWallActivity", "TroubleClearingActivity", "FAQActivity"};
        for (int i = 0; i < rows.length; i++) {
            Views.click(guide, rows[i]);
            Activity page = Host.next(guide, 100);
            assertEquals(names[i], page.getClass().getSimpleName());
            Views.click(page, R.string.lbl_back);
            assertTrue(page.isFinishing());
        }
        assertFalse(guide.isFinishing());

        Views.click(guide, R.string.guide_maint);
        Activity maintenance = Host.next(guide, 100);
        assertEquals("MaintenanceActivity", maintenance.getClass().getSimpleName());
        Views.click(maintenance, R.string.lbl_back);
        assertTrue(maintenance.isFinishing());
        assertTrue(guide.isFinishing());

        // The background starts as on_03 because the stored value is true; one tap must swap it to
        // off_03.
        assertEquals(R.drawable.on_03, shadowOf(guide.findViewById(R.id.layout_10_layout_1).getBackground()).getCreatedFromResId());
        guide.findViewById(R.id.layout_10_layout_1).performClick();
        assertEquals(R.drawable.off_03, shadowOf(guide.findViewById(R.id.layout_10_layout_1).getBackground()).getCreatedFromResId());
        screen.pause().stop().destroy();
        // The default passed here is true, so reading false shows the screen wrote the flipped
        // value.
        assertFalse(Host.app().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("QQ9_HOST_UserInfoUp", true));
    }
}
