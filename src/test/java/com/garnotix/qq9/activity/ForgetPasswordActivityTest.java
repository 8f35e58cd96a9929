/*
 * Starts ForgetPasswordActivity, taps get-code and confirm with no text entered and checks that
 * the screen stays open, then taps back and checks that it is finishing.
 */
package com.garnotix.qq9.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @Test
    public void backClosesTheScreen() throws Exception {
        Activity forget = Host.start(new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class));
        forget.findViewById(R.id.bt_GetCode).performClick();
        forget.findViewById(R.id.bt_Confirm).performClick();
        // Read right after both taps, so neither of them may finish the screen.
        assertFalse(forget.isFinishing());
        forget.findViewById(R.id.layout_back).performClick();
        assertTrue(forget.isFinishing());
    }
}
