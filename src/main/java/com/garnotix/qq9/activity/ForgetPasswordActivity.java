/*
 * Shows a form with mail, code and two password fields, and its back button closes the screen.
 * onCreate registers a broadcast receiver that onDestroy unregisters, looks up the views, then
 * makes this activity the click listener for three buttons and creates a message handler. The
 * handler reacts to two message codes, and touches that reach the activity itself hide the soft
 * keyboard.
 */
package com.garnotix.qq9.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
  private EditText mailEdit;
  private EditText authCodeEdit;
  private EditText passwordEdit;
  private EditText confirmPasswordEdit;
  private Button confirmButton;
  private Button getCodeButton;
  private Button backButton;
  private boolean codeRequested;
  private Handler handler;
  private String tag = getClass().getSimpleName();
  private int timeoutMillis = 8000;

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      intent.getAction();
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forget_password);
    ScreenAdapter.adaptActivity(this);
    // Registered here and unregistered in onDestroy; the two calls must stay paired, because
    // unregistering a receiver that was never registered throws.
    registerReceiver(receiver, createIntentFilter());
    initViews();
    setListeners();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(receiver);
  }

  private void initViews() {
    mailEdit = (EditText) findViewById(R.id.et_Mail);
    getCodeButton = (Button) findViewById(R.id.bt_GetCode);
    confirmButton = (Button) findViewById(R.id.bt_Confirm);
    backButton = (Button) findViewById(R.id.layout_back);
    authCodeEdit = (EditText) findViewById(R.id.et_AuthCode);
    passwordEdit = (EditText) findViewById(R.id.et_Password);
    confirmPasswordEdit = (EditText) findViewById(R.id.et_AffirmPassword);
  }

  private void setListeners() {
    backButton.setOnClickListener(this);
    getCodeButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    // new Handler() binds to the looper of the calling thread, here the UI thread, so
    // handleMessage may update views.
    handler = new Handler() {
      @Override public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          // Any message code other than -2 and -1 falls through the switch with no effect.
          case -2:
            codeRequested = false;
            cancelTimeout();
            App.showToast(getString(R.string.ForgetPasswordActivity12));
            break;
          case -1:
            getCodeButton.setEnabled(true);
            App.showToast(getString(R.string.ForgetPasswordActivity03));
            break;
        }
      }
    };
  }

  private IntentFilter createIntentFilter() {
    return new IntentFilter();
  }

  private void back() {
    removeActivity(this);
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.layout_back) back();
  }

  /**
   * Activity.onTouchEvent only receives touches that no view consumed, so tapping blank space
   * while a field has focus hides the keyboard. The event still goes to the superclass, and its
   * result is returned.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
      // A focused view with no window token is skipped, because hideSoftInputFromWindow needs the
      // token of an attached window.
      if (getCurrentFocus().getWindowToken() != null) {
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }

    return super.onTouchEvent(event);
  }
}
