/*
 * Drives LoginActivity through one flow: prompts for empty fields, the password visibility toggle
 * and where it leaves the cursor, the register and forgot-password starts, and hiding the keyboard
 * when the window is touched. Each assertion depends on the state the earlier steps leave, so the
 * order of the steps matters.
 */
package com.garnotix.qq9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginChecksFieldsTogglesPasswordAndOpensAccountScreens() throws Exception {
        Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ShadowActivity shadow = shadowOf(login);
        EditText account = login.findViewById(R.id.et_count);
        EditText password = login.findViewById(R.id.et_password);

        login.findViewById(R.id.btn_login).performClick();
        // With both fields empty the account prompt comes first; the password prompt appears only
        // once an account is entered.
        assertEquals(login.getString(R.string.LoginActivity_Account), ShadowToast.getTextOfLatestToast());
        account.setText("robotfan");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.LoginActivity_Password), ShadowToast.getTextOfLatestToast());
        password.setText("secret12");
        login.findViewById(R.id.btn_login).performClick();
        // The first tap with both fields filled shows no new toast, so the count stays at the two
        // prompts.
        assertEquals(2, ShadowToast.shownToastCount());
        login.findViewById(R.id.btn_login).performClick();
        // The second filled tap shows the logging-in text, so only the first tap with both fields
        // filled is silent.
        assertEquals("正在登录", ShadowToast.getTextOfLatestToast());

        // The cursor is put at 0 before each toggle, so the check shows that the toggle moves it
        // to the end: 8 is the length of secret12.
        password.setSelection(0);
        login.findViewById(R.id.login_layout2_image1).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(8, password.getSelectionStart());
        password.setSelection(0);
        login.findViewById(R.id.login_layout2_image1).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertEquals(8, password.getSelectionStart());

        login.findViewById(R.id.login_register).performClick();
        ShadowActivity.IntentForResult register = shadow.getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        // A RESULT_OK from the register screen with a user extra must put that name into the
        // account field.
        shadow.receiveResult(register.intent, Activity.RESULT_OK, new Intent().putExtra("user", "newuser1"));
        assertEquals("newuser1", account.getText().toString());
        login.findViewById(R.id.login_forget).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        InputMethodManager keyboard = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadow.setCurrentFocus(password);
        keyboard.showSoftInput(password, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // A down event on the window, here at (10, 10), must hide the keyboard shown for the
        // focused password field.
        login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
