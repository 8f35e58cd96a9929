/*
 * Shows used and remaining hours for a replaceable filter and lets the user reset the counter.
 * Reset only proceeds when the login state from App.getDeviceState() is 2. It then clears
 * HEPAFlag, sends RESET_CONSUMABLE and starts pollRunnable, which watches for the flag to turn
 * true while a non-cancelable dialog shows progress; dismissRunnable then refreshes the hours and
 * closes the dialog. A local broadcast with the consumable action also refreshes the hours, and
 * both back and onDestroy remove both runnables and dismiss the dialog.
 */
package com.garnotix.qq9.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.api.device.ApiCommand;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

public class HostHEPA extends BaseActivity {
  TextView hepaTimeView;
  TextView remainTimeView;
  View dialogView;
  TextView passText;
  private LocalBroadcastManager broadcastManager;
  private AlertDialog progressDialog;

  private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // LocalBroadcastManager only delivers broadcasts sent within this app; the refresh is posted
      // to the UI thread because it writes to TextViews.
      if (action.equals("com.garnotix.qq9.activity.ConsumableActivity")) {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            refreshHepaTime();
          }
        });
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ScreenAdapter.init(this, false, 1080, 1920);
    setContentView(R.layout.host_hepa);
    ScreenAdapter.adaptActivity(this);
    broadcastManager = LocalBroadcastManager.getInstance(this);
    broadcastManager.registerReceiver(resultReceiver, createFilter());
    TextView textHost2 = (TextView) findViewById(R.id.hepa_layout_text2);
    TextView textHost4 = (TextView) findViewById(R.id.hepa_layout_text4);
    TextView textHost6 = (TextView) findViewById(R.id.hepa_layout_text6);
    Button resteButton = (Button) findViewById(R.id.hepa_layout_reste);
    Button buyButton = (Button) findViewById(R.id.hepa_layout_buy);
    hepaTimeView = (TextView) findViewById(R.id.hepa_layout_text3);
    remainTimeView = (TextView) findViewById(R.id.hepa_layout_text5);
    Typeface font1 = Typeface.createFromAsset(getAssets(), "FZLTCXHJ.TTF");
    Typeface fontSans = Typeface.createFromAsset(getAssets(), "FZLTHJ.TTF");
    textHost2.setTypeface(fontSans);
    textHost4.setTypeface(fontSans);
    textHost6.setTypeface(font1);
    resteButton.setTypeface(fontSans);
    buyButton.setTypeface(fontSans);
    refreshHepaTime();
    // Drops any pollRunnable still queued on the field handler. That field is assigned at
    // construction, before onCreate runs, so it is not null here.
    handler.removeCallbacks(pollRunnable);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    broadcastManager.unregisterReceiver(resultReceiver);
    handler.removeCallbacks(pollRunnable);
    handler.removeCallbacks(dismissRunnable);
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  private IntentFilter createFilter() {
    IntentFilter filter = new IntentFilter("com.garnotix.qq9.activity.ConsumableActivity");
    return filter;
  }

  /**
   * Remaining hours count down from 150 and are clamped at 0. A used time of 40 shows 40H and
   * 110H, 170 shows 170H and 0H, and exactly 150 gives 0 through the else branch.
   */
  void refreshHepaTime() {
    int hepaTime = App.getDeviceState().getHEPATime();
    if (hepaTime > 150) {
      hepaTime = 0;
    } else {
      hepaTime = 150 - hepaTime;
    }
    hepaTimeView.setText(String.valueOf(App.getDeviceState().getHEPATime()) + "H");
    remainTimeView.setText(String.valueOf(hepaTime) + "H");
  }

  public void back(View v) {
    handler.removeCallbacks(pollRunnable);
    handler.removeCallbacks(dismissRunnable);
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    removeActivity();
  }

  public void layout_reste(View v) {
    // Dismisses a dialog left from an earlier tap before a new one is created, so the field refers
    // to only one dialog.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    if (App.getDeviceState().getDevLoginState() != 2) {
      Toast.makeText(this, getString(R.string.host26), Toast.LENGTH_SHORT).show();
    } else {
      dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_enter_pass, null);
      passText = (TextView) dialogView.findViewById(R.id.pass_text);
      progressDialog = new AlertDialog.Builder(this).setCancelable(false).create();
      passText.setText(getString(R.string.host22));
      progressDialog.show();
      progressDialog.setContentView(dialogView);
      // The flag is cleared before the command goes out, so a true value left from an earlier
      // reset is not read as this reset's confirmation.
      App.getDeviceState().setHEPAFlag(false);
      counter = 0;
      App.sendCommand(ApiCommand.RESET_CONSUMABLE, 5);
      handler.postDelayed(pollRunnable, 100);
    }
  }

  public void layout_buy(View v) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("http://shop.example/index.html"));
    startActivity(Intent.createChooser(intent, getString(R.string.choice_browser)));
  }

  Handler handler = new Handler();
  int counter = 0;
  // Polls every 100 ms for the reset confirmation, resending the command twice before giving up.
  Runnable pollRunnable = new Runnable() {
    @Override public void run() {
      if (App.getDeviceState().isHEPAFlag()) {
        counter = 0;
        handler.removeCallbacks(pollRunnable);
        if (progressDialog != null) {
          passText.setText(getString(R.string.host23));
          handler.postDelayed(dismissRunnable, 1500);
        }
      } else {
        // Each miss reposts the poll first. At counter 20 and 40 (about 2 s and 4 s) the command
        // is resent. At 60, removeCallbacks cancels the repost just made, the failure text is
        // shown and the dismiss is scheduled 1.5 s later.
        counter++;
        handler.postDelayed(pollRunnable, 100);
        if (counter == 20) {
          App.sendCommand(ApiCommand.RESET_CONSUMABLE, 5);
        }
        if (counter == 40) {
          App.sendCommand(ApiCommand.RESET_CONSUMABLE, 5);
        }
        if (counter >= 60) {
          counter = 0;
          passText.setText(getString(R.string.host24));
          handler.removeCallbacks(pollRunnable);
          handler.postDelayed(dismissRunnable, 1500);
        }
      }
    }
  };
  Runnable dismissRunnable = new Runnable() {
    @Override public void run() {
      // Refreshes the hour labels from DeviceState whether the reset succeeded or timed out, then
      // closes the dialog.
      refreshHepaTime();
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
    }
  };
}
