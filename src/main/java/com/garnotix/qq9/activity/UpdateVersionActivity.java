/*
 * Shows the device's old and new version from the intent and, when the update button is tapped,
 * sends an update request and waits up to 8 seconds for a response broadcast. A response hides the
 * button, shows the progress area and sends message 101, which starts a thread that raises the
 * shared progress field by one every 200 ms and posts message 100 after each step. At 100 a dialog
 * counts down 5 seconds, then the new version is stored in the "config" preferences and
 * MainActivity is started. If no response comes in time, timeoutRunnable puts the screen back to
 * its idle state. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.garnotix.qq9.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;
import com.renvovio.iviewlib.iViewsClient;

public class UpdateVersionActivity extends BaseActivity{

    private TextView oldVersionText;
    private TextView newVersionText;
    private String newVersion;
    private String oldVersion;
    private Button updateButton;
    private SeekBar progressBar;
    /**
     * Percent from 0 to 100, written by the progress thread and read by the handler; the thread
     * stops once it reaches 100.
     */
    private int progress;
    private TextView progressText;
    /**
     * Set each time the completion dialog is built; the countdown writes its seconds into it.
     */
    TextView countdownText;
    private RelativeLayout progressLayout;
    private String className = getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapter.init(this, false, 1080, 1920);
        setContentView(R.layout.update_version_activity);
        ScreenAdapter.adaptActivity(this);
        // Registered before the button can be tapped, so the response to requestUpdate can reach
        // responseReceiver.
        App.getBroadcastManager().registerReceiver(responseReceiver, buildResponseFilter());
        initViews();
        setupListeners();
        readVersions();
    }

    private void initViews() {
        oldVersionText = (TextView) findViewById(R.id.update_old_version);
        newVersionText = (TextView) findViewById(R.id.update_new_version);
        progressBar = (SeekBar) findViewById(R.id.update_seekBar);
        // The bar is display-only: disabled and not clickable, so only handleMessage moves it.
        progressBar.setEnabled(false);
        progressBar.setClickable(false);
        progressText = (TextView) findViewById(R.id.update_bar_text);
        updateButton = (Button) findViewById(R.id.update_ok);
        progressLayout = (RelativeLayout) findViewById(R.id.update_relative);
    }

    private void setupListeners() {
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUpdate();
            }
        });
    }

    private void readVersions() {
        Intent intent = getIntent();
        // newVersion is the value saved to preferences when the update completes.
        newVersion = intent.getStringExtra("version");
        oldVersion = intent.getStringExtra("oldVersion");
        oldVersionText.setText(oldVersion);
        newVersionText.setText(newVersion);
    }

    private IntentFilter buildResponseFilter() {
        // responseReceiver checks this same action string, so the two must stay identical.
        return new IntentFilter("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_REQUEST_UPDATE_RESPONSE");
    }

    public void back(View view) {
        // Goes back by starting MainActivity before removing this screen.
        this.startActivity(new Intent(UpdateVersionActivity.this, MainActivity.class));
        this.removeActivity(UpdateVersionActivity.this);
    }

    private void requestUpdate() {
        // Disabling the button stops a second request while one is pending; only timeoutRunnable
        // enables it again.
        updateButton.setEnabled(false);
        showWaitDialog(" ");
        App.getApiClient().sendDataExDelayed(iViewsClient.GET_UPDATE_DEVICE, 0, App.getUserInfo().getUid(), new byte[4], 0);
        // Starts the 8000 ms timeout; the receiver removes it if a response arrives first.
        handler.postDelayed(timeoutRunnable, 8000);
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_REQUEST_UPDATE_RESPONSE")) {
                // Removing the timeout first keeps it from resetting the screen after a response
                // has come.
                handler.removeCallbacks(timeoutRunnable);
                // Only the first response acts: once the button is GONE, later ones are ignored
                // and no second progress thread starts.
                if (updateButton.getVisibility() != View.GONE) {
                    cancelTimeout();
                    updateButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(101);
                }
            }
        }
    };

    /**
     * Acts only when no answer came, so the button is still shown. It restores the idle screen
     * with progress 0, enables the button again and shows a toast.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A response that already hid the button wins, so the timeout then does
                    // nothing.
                    if (updateButton.getVisibility() == View.GONE) return;
                    updateButton.setVisibility(View.VISIBLE);
                    updateButton.setEnabled(true);
                    progressLayout.setVisibility(View.GONE);
                    progress = 0;
                    progressBar.setProgress(progress);
                    progressText.setText(getResources().getString(R.string.updateView5) + progress + "%");
                    Toast.makeText(UpdateVersionActivity.this, getResources().getString(R.string.updateView6), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };


    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * activity, and its messages update the views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 100 redraws the bar from progress as it is when handled, which may be later
            // than the step that sent it.
            if (msg.what == 100) {
                progressBar.setProgress(progress);
                progressText.setText(getResources().getString(R.string.updateView5) + progress + "%");
                if (progress == 100) {
                    View dialogView = LayoutInflater.from(UpdateVersionActivity.this).inflate(R.layout.dialog_update, null);
                    countdownText = (TextView) dialogView.findViewById(R.id.update_dialog_text);
                    AlertDialog dialog = new AlertDialog.Builder(UpdateVersionActivity.this).create();
                    dialog.show();
                    dialog.setContentView(dialogView);

                    // Five seconds with one-second ticks; the label shows whole seconds left, e.g.
                    // 3200 ms left shows 3.
                    new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            countdownText.setText(millisUntilFinished / 1000 + "");
                        }
                        @Override
                        public void onFinish() {
                            // The version is stored per user, under a key made of the uid followed
                            // by "version".
                            SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(App.getUserInfo().getUid() + "version", newVersion);
                            editor.apply();
                            dialog.dismiss();
                            UpdateVersionActivity.this.startActivity(new Intent(UpdateVersionActivity.this, MainActivity.class));
                            UpdateVersionActivity.this.removeActivity(UpdateVersionActivity.this);
                        }
                    }.start();
                }
            }
            else if (msg.what == 101) {
                // Repeats the visibility change the receiver made, then starts the progress
                // thread.
                updateButton.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                new Thread() {
                    @Override
                    public void run() {
                        // Each pass sleeps 200 ms, adds 1 and posts message 100, so the 100 steps
                        // take about 20 seconds.
                        while (progress < 100) {
                            try {
                                sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // An interrupt only cuts the sleep short; the step still counts.
                            progress++;
                            handler.sendEmptyMessage(100);
                        }
                    }
                }.start();
            }
            else if (msg.what == 102) {
                Toast.makeText(UpdateVersionActivity.this, getResources().getString(R.string.updateView6), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getBroadcastManager().unregisterReceiver(responseReceiver);
        // Setting progress to 100 ends the progress thread's loop once the activity is gone, and
        // a redraw still queued is dropped, so it cannot finish the abandoned update.
        progress = 100;
        handler.removeCallbacksAndMessages(null);
    }
}
