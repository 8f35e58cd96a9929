/*
 * Opens RegisterActivity through Host and taps the consent view three times, checking after each
 * tap that the register button's enabled state and the consent background resource change
 * together.
 */
package com.garnotix.qq9.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentToggleTest {

    /**
     * Each tap flips consent: register_sel_pre with register enabled, register_sel with it disabled.
     */
    @Test
    public void consentButtonTogglesRegisterAndItsMark() throws Exception {
        Activity register = Host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        View consent = register.findViewById(R.id.register_consent);
        // The expected states after each tap are on, off, on, so the screen must start with
        // consent off.
        for (boolean on : new boolean[]{true, false, true}) {
            consent.performClick();
            assertEquals(on, register.findViewById(R.id.btn_register).isEnabled());
            assertEquals(on ? R.drawable.register_sel_pre : R.drawable.register_sel,
                    shadowOf(consent.getBackground()).getCreatedFromResId());
        }
    }
}
