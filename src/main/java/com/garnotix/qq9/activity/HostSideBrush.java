/*
 * Detail screen for the side brush: it shows the used hours from App.getDevice() and the hours
 * left against a 200-hour limit, and it runs a reset of that counter on the device. layout_reste,
 * allowed only when the device login state is 2, shows a dialog the user cannot cancel, clears the
 * side brush flag, sends SIDE_BRUSH_RESET and starts pollRunnable on the handler. pollRunnable
 * waits up to about 6 seconds for the flag, sending the command again at about 2 and 4 seconds.
 * finishRunnable then refreshes the times and closes the dialog. back and onDestroy remove both
 * runnables and dismiss the dialog.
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

/**
 * 边刷小时统计
 */
public class HostSideBrush extends BaseActivity {
    TextView sideBrushHoursText;
    TextView sideBrushRemainingText;
    View dialogView;
    TextView passText;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A local broadcast with the ConsumableActivity action triggers refreshTimes, and
     * runOnUiThread makes sure the text views are changed on the UI thread.
     */
    private BroadcastReceiver consumableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.garnotix.qq9.activity.ConsumableActivity")){
                HostSideBrush.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTimes();
                    }
                });
            }
        }
    };
    Handler handler = new Handler();
    /**
     * Number of 100 ms polls since the current reset began. Each reset starts it at 0, and it is
     * set back to 0 when polling stops.
     */
    int holdCount = 0;
    /**
     * Holds the open reset dialog, or null when none is shown. The runnables test it before
     * changing or closing the dialog.
     */
    private AlertDialog resetDialog;
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // When the device flag becomes true, the poll is cancelled and the dialog shows
            // host20. finishRunnable closes it 1.5 s later, but only if the dialog still exists.
            if(App.getDevice().isSideBrushFlag()) {
                holdCount = 0;
                handler.removeCallbacks(pollRunnable);
                if(resetDialog != null) {
                    passText.setText(getString(R.string.host20));
                    handler.postDelayed(finishRunnable, 1500);
                }
            }else {

                // The next poll is queued first, so the timeout branch has to remove it after it
                // is posted. The command is repeated at the 20th and 40th poll. On the 60th poll,
                // about 6 s in, the dialog shows host21 and the finish runs 1.5 s later.
                holdCount++;
                handler.postDelayed(pollRunnable, 100);
                if(holdCount == 20) {
                    App.sendCommand(ApiCommand.SIDE_BRUSH_RESET, 5);
                }
                if(holdCount == 40) {
                    App.sendCommand(ApiCommand.SIDE_BRUSH_RESET, 5);
                }
                if(holdCount >= 60) {
                    holdCount = 0;
                    passText.setText(getString(R.string.host21));
                    handler.removeCallbacks(pollRunnable);
                    handler.postDelayed(finishRunnable, 1500);
                }

            }
        }
    };

    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // Updating the times before dismissing means the screen behind the dialog is current
            // when it closes. Nulling resetDialog allows another reset to start.
            refreshTimes();
            if(resetDialog != null) {
                resetDialog.dismiss();
                resetDialog = null;
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapter.init(this, false, 1080, 1920);
        setContentView(R.layout.host_side_brush);
        ScreenAdapter.adaptActivity(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(consumableReceiver, buildIntentFilter());

        TextView appName_text1 = (TextView) findViewById(R.id.SideBrush_layout_text2);
        TextView totalTimes_text2 = (TextView) findViewById(R.id.SideBrush_layout_text4);
        TextView remaining_text3 = (TextView) findViewById(R.id.SideBrush_layout_text6);
        Button button0= (Button) findViewById(R.id.SideBrush_layout_reste);
        Button button1 = (Button) findViewById(R.id.SideBrush_layout_buy);
        sideBrushHoursText = (TextView) findViewById(R.id.SideBrush_layout_text3);
        sideBrushRemainingText = (TextView) findViewById(R.id.SideBrush_layout_text5);

        //字体
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "FZLTCXHJ.TTF");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(),
                "FZLTHJ.TTF");
        //字体
        appName_text1.setTypeface(typeface1);
        totalTimes_text2.setTypeface(typeface1);
        remaining_text3.setTypeface(typeface);
        button0.setTypeface(typeface1);
        button1.setTypeface(typeface1);

        refreshTimes();
        // Drops any poll left queued on the handler; polling starts only from layout_reste.
        handler.removeCallbacks(pollRunnable);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        localBroadcastManager.unregisterReceiver(consumableReceiver);
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(finishRunnable);
        if(resetDialog != null) {
            resetDialog.dismiss();
            resetDialog = null;
        }
    }

    private IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garnotix.qq9.activity.ConsumableActivity");

        return intentFilter;
    }

    void refreshTimes() {

        // The hours left are 200 minus the used time, with 0 once the time exceeds 200. A time of
        // 120 displays 120H used and 80H left, and a time of 210 displays 210H and 0H.
        int i = App.getDevice().getSideBrushTime();
        if (i > 200) {
            i = 0;
        } else {
            i = 200 - i;
        }
        sideBrushHoursText.setText(String.valueOf(App.getDevice().getSideBrushTime()) + "H");
        sideBrushRemainingText.setText(String.valueOf(i) + "H");

    }


    public void back(View view) {
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(finishRunnable);
        if(resetDialog != null) {
            resetDialog.dismiss();
            resetDialog = null;
        }

        removeActivity();
    }

    public void layout_reste(View view) {
        // A dialog from an earlier tap is dismissed before a new one is built, so the field points
        // only at the current dialog.
        if(resetDialog != null) {
            resetDialog.dismiss();
            resetDialog = null;
        }
        //判断是否登录,未登录不能操作
        if(App.getDevice().getDevLoginState() != 2) {
            Toast.makeText(HostSideBrush.this, getString(R.string.host26), Toast.LENGTH_SHORT).show();

        }else {

            dialogView = LayoutInflater.from(HostSideBrush.this).inflate(R.layout.dialog_enter_pass, null);
            passText = (TextView) dialogView.findViewById(R.id.pass_text);

            // Because the dialog cannot be cancelled, it stays up until the poll outcome, back or
            // onDestroy closes it.
            resetDialog = new AlertDialog.Builder(HostSideBrush.this)
                    .setCancelable(false)
                    .create();

            passText.setText(getString(R.string.host19));
            resetDialog.show();
            // setContentView follows show() since AlertDialog sets up its own content on first
            // show and would overwrite a view supplied beforehand.
            resetDialog.setContentView(dialogView);

            //设置标志位
            App.getDevice().setSideBrushFlag(false);
            holdCount = 0;
            App.sendCommand(ApiCommand.SIDE_BRUSH_RESET,5);
            handler.postDelayed(pollRunnable, 100);
        }
    }

    public void layout_buy(View view) {
        Intent i = new Intent();
        i.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://store.example/index.html");
        i.setData(content_url);
        startActivity(Intent.createChooser(i, getString(R.string.choice_browser)));
    }

}
