/*
 * Edits the robot's do-not-disturb window and sends it with App.sendData. onCreate seeds both
 * MapConfig values from the user info. After that, the switch button and the two wheels change
 * only MapConfig.noDisturbTime, and editMode decides whether the wheels write the start field or
 * the end field. save sends the packed value as a 9-byte frame and starts waitRunnable, which
 * resends and waits for statusReceiver to set answerReceived. back and the back key drop
 * unconfirmed edits by restoring the confirmed value.
 */
package com.garnotix.qq9.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.dbutil.BaseTime;
import com.garnotix.qq9.helper.Logger;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 勿扰模式
 */
public class NotDisturbTimeActivity extends BaseActivity {
    /**
     * MapConfig.noDisturbTime packs the whole setting into one int. Bits 0-11 hold the start time in
     * minutes after midnight, bits 12-23 the end time, and bit 24 (0x1000000) the on/off switch.
     * Example: on, 22:30 to 07:00 is 0x1000000 | 420*0x1000 | 1350.
     * MapConfig.confirmedNoDisturbTime keeps the last value the device confirmed.
     */
    private Button switchButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView startLabelText;
    private TextView endLabelText;
    /**
     * Wait dialog shown by save. It is null whenever no dialog is open, and back, onDestroy and
     * both runnables check for that before using it.
     */
    private AlertDialog timeDialog;
    private int minutesPerHour = 60;
    /**
     * 1 while the wheels edit the start time, 2 while they edit the end time; refreshViews and
     * applyTimeSelection branch on it.
     */
    private int editMode = 0;
    private BaseTime hourWheel;
    private BaseTime minuteWheel;
    private String logTag = "NotDisturbTimeActivity";
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Time the wheels currently show, in minutes after midnight. Built from a 0-23 hour and a 0-59
     * minute, it stays at most 1439 and so fits the 12-bit field it is written into.
     */
    private int selectedMinutes;
    /**
     * Static and shared by statusReceiver and waitRunnable. save clears it before each first send,
     * and only statusReceiver sets it.
     */
    public static boolean answerReceived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapter.init(this, false, 1080, 1920);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setContentView(R.layout.noint_time_layout);
        ScreenAdapter.adaptActivity(this);
        // Registered with the local manager, so statusReceiver only gets broadcasts sent through
        // LocalBroadcastManager inside this app.
        localBroadcastManager.registerReceiver(
                statusReceiver, createFilter());

        switchButton = (Button) findViewById(R.id.layout_1_image1);
        startTimeText = (TextView) findViewById(R.id.layout_2_text1);
        endTimeText = (TextView) findViewById(R.id.layout_3_text1);
        startLabelText = (TextView) findViewById(R.id.layout_2_text0);
        endLabelText = (TextView) findViewById(R.id.layout_3_text0);
        editMode = 1; // 默认设置开始时间
        // The robot's window (frame 0x21) is the confirmed value and the start of an edit.
        MapConfig.noDisturbTime = MapConfig.confirmedNoDisturbTime = App.getUserInfo().getNoIntTime();
        refreshViews();
    }

    /**
     * 销毁注销
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(statusReceiver);
        // Without this, pending runnables could run after destruction and touch the dialog and
        // passText.
        handler.removeCallbacks(waitRunnable);
        handler.removeCallbacks(dismissRunnable);
        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog = null;
        }
    }

    private IntentFilter createFilter() {
        return new IntentFilter(NotDisturbTimeActivity.class.getName());
    }

    public void back(View view) {
        // Discards any unsaved edit so the shared value again matches what the device last
        // confirmed.
        MapConfig.noDisturbTime = MapConfig.confirmedNoDisturbTime;
        handler.removeCallbacks(waitRunnable);
        handler.removeCallbacks(dismissRunnable);
        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog = null;
        }
        removeActivity();
    }

    public void click_layout_1_button1(View view) {
        // XOR flips only bit 24 and leaves both times intact; the change stays local until save
        // sends it.
        MapConfig.noDisturbTime = MapConfig.noDisturbTime ^ 0x1000000;
        switchButton.setBackgroundResource(
                (MapConfig.noDisturbTime & 0x1000000) > 0 ? R.drawable.on_03 : R.drawable.off_03);
    }

    /**
     * Points the wheels at the start field; refreshViews reloads them from the stored start time
     * and swaps the highlight colours.
     */
    public void Click_layout_2(View view) {
        editMode = 1;
        refreshViews();
    }

    public void Click_layout_3(View view) {
        editMode = 2;
        refreshViews();
    }

    public void save(View view) {
        Logger.info(logTag, "勿扰模式 topok");
        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog = null;
        }
        // Sending needs login state 2. In any other state a toast is shown and nothing is sent or
        // changed.
        if (App.getUserInfo().getDevLoginState() != 2) {
            Toast.makeText(this, getString(R.string.opera52), Toast.LENGTH_SHORT).show();
        } else {
            // 发送 等待修改
            dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_enter_pass, null);
            passText = (TextView) dialogView.findViewById(R.id.pass_text);
            timeDialog = new AlertDialog.Builder(this)
                    .setCancelable(false).create();
            passText.setText(getString(R.string.opera60));
            timeDialog.show();
            timeDialog.setContentView(dialogView);
            // Reset before the first send so that an answer left from an earlier save cannot
            // count, and so that the resend schedule starts again from tick 0.
            answerReceived = false;
            waitCounter = 0;
            Logger.info(logTag, "勿扰模式 发送1");
            sendTimeSetting(MapConfig.noDisturbTime);
            handler.postDelayed(waitRunnable, 100);
        }
    }

    /**
     * Created with the activity on the main thread, so both runnables run there and may update
     * views.
     */
    Handler handler = new Handler();
    int waitCounter = 0;

    /**
     * Polls every 100 ms. It resends at ticks 20 and 40 (about 2 s and 4 s) and gives up at tick
     * 60 (about 6 s), showing opera64. On success confirmedNoDisturbTime takes the sent value.
     * Either way the dialog closes 1.5 s later.
     */
    Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            if (answerReceived) {
                waitCounter = 0;
                // The value just sent becomes the confirmed one, so back no longer rolls it back.
                MapConfig.confirmedNoDisturbTime = MapConfig.noDisturbTime;
                handler.removeCallbacks(waitRunnable);
                // 发送成功
                if (timeDialog != null) {
                    passText.setText(getString(R.string.opera61));
                    handler.postDelayed(dismissRunnable, 1500);
                }
            } else {
                waitCounter++;
                // Queued before the checks; the give-up branch below removes this same post, which
                // is what stops polling at tick 60.
                handler.postDelayed(waitRunnable, 100);
                if (waitCounter == 20) {
                    Logger.info(logTag, "勿扰模式 发送2 " + waitCounter);
                    sendTimeSetting(MapConfig.noDisturbTime);
                }
                if (waitCounter == 40) {
                    Logger.info(logTag, "勿扰模式 发送3 " + waitCounter);
                    sendTimeSetting(MapConfig.noDisturbTime);
                }
                if (waitCounter >= 60) {
                    waitCounter = 0;
                    passText.setText(getString(R.string.opera64));
                    handler.removeCallbacks(waitRunnable);
                    handler.postDelayed(dismissRunnable, 1500);
                }
            }
        }
    };

    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (timeDialog != null) {
                timeDialog.dismiss();
                timeDialog = null;
            }
        }
    };

    private void sendTimeSetting(int packedTime) {
        // Frame bytes: 0 to 2 fixed, 3 switch, 4 and 5 start hour and minute, 6 and 7 end hour and
        // minute, 8 checksum. Example: on, 22:30 to 07:00 gives bytes 3 to 7 as 1, 22, 30, 7, 0.
        byte[] timebuff = new byte[9];
        for (int i = 0; i < timebuff.length; i++) {
            timebuff[i] = 0;
        }
        timebuff[0] = (byte) 0xA5;
        timebuff[1] = 0x08;
        timebuff[2] = 0x21;
        if ((packedTime & 0x1000000) > 0)
            timebuff[3] = 1;        //开关
        else
            timebuff[3] = 0;
        // % and / by 0x1000 pull out the two 12-bit fields; the switch bit sits above both, so it
        // drops out of each.
        int startMinutes = packedTime % 0x1000;
        int endMinutes = (packedTime / 0x1000) % 0x1000;
        timebuff[4] = (byte) (startMinutes / 60);
        timebuff[5] = (byte) (startMinutes % 60);

        timebuff[6] = (byte) (endMinutes / 60);
        timebuff[7] = (byte) (endMinutes % 60);

        //计算校验和
        timebuff[timebuff.length - 1] = 0x00;
        // The checksum is the XOR of bytes 0 to 7, stored in byte 8.
        for (int i = 0; i < timebuff.length - 1; i++) {
            timebuff[timebuff.length - 1] ^= timebuff[i];
        }
        //发送指令
        sendCommand(timebuff, timebuff.length);
        Logger.info(logTag, "勿扰模式 timebuff[3]" + timebuff[3] +
                " timebuff[4]" + timebuff[4] +
                " timebuff[5]" + timebuff[5] +
                " timebuff[6]" + timebuff[6] +
                " timebuff[7]" + timebuff[7]);
    }

    /**
     * 把min换成时间显示
     */
    public String formatTime(int min) {
        // Example in 12-hour mode: 785 minutes gives hh 13, shown as 01:05 with opera12 in front;
        // 0 minutes shows 12:00 with opera13.
        int hh = min / 60;
        String mm = String.format("%02d", min % 60);
        // MapConfig.use24Hour selects 24-hour display. Otherwise hours 0 and 12 show as 12, and
        // opera12 or opera13 is prefixed for hours from 12 up or below 12.
        String hStr = String.format("%02d", MapConfig.use24Hour ? hh : (hh % 12 == 0 ? 12 : hh % 12));
        String flag;
        if (MapConfig.use24Hour)
            flag = "";
        else flag = hh >= 12 ? getString(R.string.opera12) : getString(R.string.opera13);
        return flag + hStr + ":" + mm;
    }

    /**
     * Formats the end time the same way as formatTime, with opera03 in front when the end is not
     * after startValue. Example: end 420 and start 1350 in 24-hour mode give opera03, a space,
     * then 07:00. Without the prefix the result still starts with the space.
     */
    String formatTimeRange(int min, int startValue) {
        int hh = min / minutesPerHour;
        String mm = String.format("%02d", min % minutesPerHour);
        String h = String.format("%02d", MapConfig.use24Hour ? hh : (hh % 12 == 0 ? 12 : hh % 12));
        String flag;
        if (MapConfig.use24Hour) {
            flag = "";
        } else {
            flag = hh >= 12 ? getString(R.string.opera12) : getString(R.string.opera13);
        }
        return (min <= startValue ? getString(R.string.opera03) : "") + " " + flag + h + ":" + mm;
    }

    public void sendCommand(byte[] bts, int count) {
        // Drops the frame unless login state is 2, so resends from waitRunnable stop going out if
        // the device logs out.
        if (App.getUserInfo().getDevLoginState() == 2) {
            App.sendData(bts, count);
        }
    }

    TextView passText;
    View dialogView;

    private void refreshViews() {
        switchButton
                .setBackgroundResource((MapConfig.noDisturbTime & 0x1000000) > 0 ? R.drawable.on_03 : R.drawable.off_03);
        // Low 12 bits are the start time and the next 12 bits are the end time, both in minutes.
        int sv = MapConfig.noDisturbTime, ev = MapConfig.noDisturbTime;
        sv = sv % 0x1000;
        ev = ev / 0x1000;
        ev = ev % 0x1000;
        startTimeText.setText(formatTime(sv));
        endTimeText.setText(formatTimeRange(ev, sv));
        if (editMode == 1) {
            startTimeText.setTextColor(0xff0095f3);
            endTimeText.setTextColor(0xff444444);
            startLabelText.setTextColor(0xff0095f3);
            endLabelText.setTextColor(0xff444444);
        } else {
            startTimeText.setTextColor(0xff444444);
            endTimeText.setTextColor(0xff0095f3);
            startLabelText.setTextColor(0xff444444);
            endLabelText.setTextColor(0xff0095f3);
        }
        // In start mode the whole packed value is taken and the next line's % 0x1000 keeps the
        // start. In end mode it is shifted down first. Both cases leave minutes from 0 to 1439.
        selectedMinutes = editMode == 1 ? MapConfig.noDisturbTime : MapConfig.noDisturbTime / 0x1000 % 0x1000;
        selectedMinutes = selectedMinutes % 0x1000;
        // Every refresh looks up the wheels again, refills them with 00-23 and 00-59 labels and
        // replaces their listeners, so they follow the current editMode.
        hourWheel = (BaseTime) findViewById(R.id.h);
        minuteWheel = (BaseTime) findViewById(R.id.m);
        List<String> hourLabels = new ArrayList<String>();
        List<String> minuteLabels = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                String temp = "0" + i;
                hourLabels.add(temp);
            } else {
                hourLabels.add("" + i);
            }
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                String temp = "0" + i;
                minuteLabels.add(temp);
            } else {
                minuteLabels.add("" + i);
            }
        }

        hourWheel.setTimeType("");
        // The index equals the value because the labels start at 00. For example, 1350 minutes
        // puts the hour wheel at 22 and the minute wheel at 30.
        hourWheel.setItems(hourLabels, selectedMinutes / minutesPerHour);
        hourWheel.setOnSelectListener(new BaseTime.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                int hrWheel = Integer.parseInt(text);
                // Keeps the minutes and replaces the hour: from 1350, choosing 08 gives 8*60+30 =
                // 510.
                selectedMinutes = hrWheel * minutesPerHour + (selectedMinutes % minutesPerHour);
                Logger.info(logTag, "twhellAAA=" + selectedMinutes + "hrWheel=" + hrWheel);
                applyTimeSelection();
            }
        });

        minuteWheel.setTimeType("");
        minuteWheel.setItems(minuteLabels, selectedMinutes % minutesPerHour);
        minuteWheel.setOnSelectListener(new BaseTime.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                int minWheel = Integer.parseInt(text);
                // Keeps the hour and replaces the minutes: from 510, choosing 45 gives 525.
                selectedMinutes = (selectedMinutes / minutesPerHour) * minutesPerHour + minWheel;
                Logger.info(logTag, "twhellBBB=" + selectedMinutes + "minWheel=" + minWheel);
                applyTimeSelection();
            }
        });
    }

    void applyTimeSelection() {
        if (editMode == 1) {
            // The mask keeps the end field and the switch bit, and the low 12 bits take the new
            // start.
            MapConfig.noDisturbTime = (MapConfig.noDisturbTime & 0xFFFFF000) | selectedMinutes;
        } else {
            // The mask keeps the start field and the switch bit; multiplying by 0x1000 moves the
            // minutes into bits 12-23.
            MapConfig.noDisturbTime = (MapConfig.noDisturbTime & 0xFF000FFF) | selectedMinutes * 0x1000;
        }
        switchButton
                .setBackgroundResource((MapConfig.noDisturbTime & 0x1000000) > 0 ? R.drawable.on_03 : R.drawable.off_03);
        // Redraws only the two time texts. Unlike refreshViews, it does not rebuild the wheels.
        int sv = MapConfig.noDisturbTime, ev = MapConfig.noDisturbTime;
        sv = sv % 0x1000;
        ev = ev / 0x1000;
        ev = ev % 0x1000;
        startTimeText.setText(formatTime(sv));
        endTimeText.setText(formatTimeRange(ev, sv));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.back(null);
            // Sends the back key through back, which restores the confirmed value, cancels the
            // runnables and closes the screen.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any broadcast whose action is this class's name counts as the device's answer; no
            // extras are read.
            if (action.equals(NotDisturbTimeActivity.class.getName())) {
                answerReceived = true;
            }
        }
    };
}
