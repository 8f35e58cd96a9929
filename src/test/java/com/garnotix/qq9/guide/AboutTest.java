/*
 * Opens the about screen, checks the version text, then taps the visit, call and mail rows in
 * turn, reading each chooser's intent through Views.chosen. The visit and mail intents are built
 * from the rows' shown text, so the asserts compare against those views rather than against fixed
 * addresses.
 */
package com.garnotix.qq9.guide;

import static com.garnotix.qq9.Views.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.Views;
import com.garnotix.qq9.activity.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void theVersionShowsAndTheVisitCallAndMailRowsOpenThroughAChooser() throws Exception {
        Activity about = Host.start(AboutUsActivity.class);
        assertEquals("v1.0.0", text(about, R.id.layout_2_text2));

        about.findViewById(R.id.tv_visit).performClick();
        Intent visit = Views.chosen(about);
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("http://" + text(about, R.id.tv_visit), visit.getDataString());

        about.findViewById(R.id.tv_call).performClick();
        Intent call = Views.chosen(about);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Only the tel scheme is checked, not the number.
        assertEquals("tel", call.getData().getScheme());

        about.findViewById(R.id.tv_mail).performClick();
        Intent mail = Views.chosen(about);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto address must equal the row's shown text exactly.
        assertEquals("mailto:" + text(about, R.id.tv_mail), mail.getDataString());
    }
}
