/*
 * Drives the registration form one tap at a time through a table of edits. After each tap it
 * asserts that exactly one new toast has appeared and that the toast names the first check that
 * still fails.
 */
package com.garnotix.qq9.activity;

import static org.junit.Assert.assertEquals;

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
public class RegisterChecksTest {

    /**
     * Each tap reports only the first failing check; mending that field moves on to the next one.
     */
    @Test
    public void checksRunInOrderAndStopAtTheFirstFailure() throws Exception {
        Activity register = Host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        // The consent box is ticked once, before the loop. No row of the table touches it again,
        // so the table only covers the field checks.
        register.findViewById(R.id.register_consent).performClick();
        // Each row holds the field to edit (0 means leave the form as it is), the text to put in
        // it, and the string the next toast must show. The 7-character account and password are
        // refused; the 8-character ones get past their check.
        Object[][] steps = {
                {0, "", R.string.LoginActivity_Account},
                {R.id.ET_Account, "robotfa", R.string.RegisterActivity11},
                {R.id.ET_Account, "robotfan", R.string.LoginActivity_Password},
                {R.id.ET_Password, "secret1", R.string.RegisterActivity12},
                {R.id.ET_Password, "secret12", R.string.RegisterActivity09},
                {R.id.ET_Mail, "fan@example.com", R.string.RegisterActivity10},
        };
        for (int i = 0; i < steps.length; i++) {
            if ((int) steps[i][0] != 0) {
                ((EditText) register.findViewById((int) steps[i][0])).setText((String) steps[i][1]);
            }
            register.findViewById(R.id.btn_register).performClick();
            // The toast count must rise by exactly one per tap, so a tap that shows two toasts or
            // none fails here.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(register.getString((int) steps[i][2]), ShadowToast.getTextOfLatestToast());
        }
    }
}
