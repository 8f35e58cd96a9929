/*
 * Drives the register screen. The register button stays disabled until the consent box is clicked,
 * and a filled form shows a toast on the second click only. The protocol link opens a chooser
 * around an http view intent, and the back layout closes the screen.
 */
package com.garnotix.qq9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registerNeedsConsentThenRegistersOpensProtocolAndGoesBack() throws Exception {
        Activity register = Host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        assertFalse(register.findViewById(R.id.btn_register).isEnabled());
        register.findViewById(R.id.register_consent).performClick();
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());

        ((EditText) register.findViewById(R.id.ET_Account)).setText("robotfan");
        ((EditText) register.findViewById(R.id.ET_Password)).setText("secret12");
        ((EditText) register.findViewById(R.id.ET_Mail)).setText("fan@example.com");
        ((EditText) register.findViewById(R.id.ET_Tel)).setText("5550100");
        // The first click shows no toast; the second shows the text checked below.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("正在注册", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.register_protocol).performClick();
        Intent chooser = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the view intent in EXTRA_INTENT.
        Intent browse = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http", browse.getData().getScheme());

        register.findViewById(R.id.layout_back).performClick();
        assertTrue(register.isFinishing());
    }
}
