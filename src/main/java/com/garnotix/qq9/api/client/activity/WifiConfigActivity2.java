/*
 * Runs the second Wi-Fi setup screen. It reads the phone's current SSID and fills in the password
 * remembered for it in the "config" preferences. On Next it starts ConfigThread, which feeds the
 * credentials to the native config library, while a Timer runs a device search every second.
 * mReceiver stores each UID the search reports; a 110 message turns that UID into a saved
 * DeviceInfo, and a 103 message then opens WifiConfigActivity3 or shows the password-error dialog.
 * The UI thread, the timer thread and ConfigThread all read and write isConfiguring,
 * TimesupFlag_cfg and isFlowRunning, and those fields decide when each loop stops.
 */
package com.garnotix.qq9.api.client.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wifi.config.FileOps;
import com.wifi.config.WifiCredentials;
import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.Logger;
import com.garnotix.qq9.helper.PermissionHelper;
import com.renvovio.iviewlib.iViewsClient;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConfigActivity2 extends BaseActivity {
    private static final String TAG = "WifiConfigActivity2";
    private Button cancelButton;
    private Button nextButton;
    private LinearLayout layout;
    private TextView textView1, textView2;

    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    SharedPreferences sharedPreferences;
    private String wifiNameSaved;
    private String wifiName, wifiPass;
    private EditText editText;
    /**
     * True while the next eye-button click should reveal the password; imageButton flips it on
     * each click.
     */
    private boolean isPass = true;
    private ImageButton imageButton;
    /**
     * An empty string means no UID is waiting. mReceiver writes it, and the 110 branch reads it
     * and clears it again.
     */
    private String searchedUID = "";
    /**
     * Created without a Looper argument during construction on the main thread, so every message
     * below runs on the main thread and may touch views. 110 comes from the timer each second, 103
     * from the 110 branch and from the timeout runnable, and 104 only dismisses the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 103) {
                // While ConfigThread is still inside Configure_action, 103 re-posts itself every
                // 100 ms. The success-or-fail choice is made only once isConfiguring drops, that
                // is when Configure_action returns or the library handler's case -1 clears it.
                if (isConfiguring) {
                    handler.sendEmptyMessageDelayed(103, 100);
                } else {
                    // After onDestroy has run, nothing is shown and no activity is started;
                    // onDestroy has already cancelled the timer.
                    if (isDestroyed) {
                        return;
                    }
                    timer.cancel();
                    // Only the 110 branch sets isSearchedUID. A 103 that comes from the 120-second
                    // timeout without a found UID therefore falls through to the password-error
                    // dialog.
                    if (isSearchedUID) {
                        Logger.error("Config2", "Config  successful------------------------------------------------------");
                        layout.setVisibility(View.INVISIBLE);
                        isSearchedUID = false;
                        Intent intent = new Intent(WifiConfigActivity2.this, WifiConfigActivity3.class);
                        startActivity(intent);
                        WifiConfigActivity2.this.removeActivity();

                    } else {
                        Logger.error("Config2", "Config  fail------------------------------------------------------");
                        View view = LayoutInflater.from(WifiConfigActivity2.this).inflate(R.layout.dialog_password_error, null);
                        TextView textView = (TextView) view.findViewById(R.id.tv_confirm);
                        dialog = new AlertDialog.Builder(WifiConfigActivity2.this).setCancelable(false).create();

                        // setContentView is called after show() because an AlertDialog installs
                        // its own layout while it is first shown, which would overwrite content
                        // set earlier.
                        dialog.show();
                        dialog.setContentView(view);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                            }
                        });

                        layout.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (msg.what == 104) {
                dialog.dismiss();
            } else if (msg.what == 110) {
                // Each timer tick lands here, and nothing happens until mReceiver has stored a
                // non-empty UID.
                if (!searchedUID.equals("")) {
                    // Raising the flag ends ConfigThread's wait loops, so isConfiguring drops and
                    // the 103 posted below can make its decision.
                    TimesupFlag_cfg = true;

                    DeviceInfo deviceInfo = new DeviceInfo(getString(R.string.opera00), "888888", searchedUID);
                    // Linear scan that stops at the first device with the same UID, so finding the
                    // same UID again never adds a second entry.
                    boolean isExist = false;
                    List<DeviceInfo> deviceListBefore = App.getApiClient().getDevices();
                    if (deviceListBefore.size() > 0) {
                        for (int i = 0; i < deviceListBefore.size() && !isExist; i++) {
                            if (searchedUID.equals(deviceListBefore.get(i).getUid())) {
                                isExist = true;
                            }
                        }
                    }
                    if (!isExist) {
                        App.getApiClient().addDevice(deviceInfo);
                    }

                    isSearchedUID = true;
                    if (timer != null) {
                        timer.cancel();
                        cancelButton.setText(R.string.wifiView3);
                    }
                    // The short delay lets the 103 loop take over. That loop keeps waiting until
                    // ConfigThread has left Configure_action.
                    handler.sendEmptyMessageDelayed(103, 100);
                    // Timer.cancel does not remove 110 messages already queued on handler, so
                    // clearing the UID makes any such late tick do nothing.
                    searchedUID = "";
                }
            }
        }
    };
    AlertDialog dialog;
    private boolean isFlowRunning = false;
    private Timer timer;
    /**
     * Two minutes, in milliseconds. The timeout runnable posted on Next uses it, and the 120000
     * limit in Configure_action's second loop matches it.
     */
    private static final int configTimeout = 120000;
    private Runnable runnable;
    /**
     * Volatile because ConfigThread writes it, while the UI thread, the library handler and
     * onDestroy also read or write it.
     */
    private volatile boolean isConfiguring = false;
    private boolean isSearchedUID = false;
    private ConfigThread connThread;

    /**
     * Static, so one instance of each serves every WifiConfigActivity2; onCreate creates them only
     * on first use.
     */
    private static FileOps fileOps = null;
    private static com.realtek.simpleconfiglib.a SCLib = null;

    static {
	// Runs when the class is first initialised, so the native library is loaded before onCreate
	// constructs SCLib.
	System.loadLibrary("simpleconfiglib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config2);
        if (SCLib == null) {
            SCLib = new com.realtek.simpleconfiglib.a();
        }
        if (fileOps == null) {
            fileOps = new FileOps();
        }

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        // getSSID usually returns the name wrapped in double quotes. It is kept that way for
        // display and for the preference keys, and Configure_action strips the quotes.
        wifiName = wifiInfo.getSSID();
        System.out.println(wifiInfo);
        textView1 = (TextView) findViewById(R.id.config2_text1);
        textView2 = (TextView) findViewById(R.id.config2_text2);
        cancelButton = (Button) findViewById(R.id.config2_cancel);
        nextButton = (Button) findViewById(R.id.config2_next);
        layout = (LinearLayout) findViewById(R.id.config2_layout);
        editText = (EditText) findViewById(R.id.config2_edittext);
        imageButton = (ImageButton) findViewById(R.id.config2_right);

        layout.setVisibility(View.INVISIBLE);
        textView2.setText(wifiName);

        sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        // Two keys are stored per network: the SSID mapped to itself, and SSID + "pass" mapped to
        // the password. For example, "Home" in quotes is stored under that quoted name and under
        // the quoted name followed by pass. The password is filled in only when the first key
        // shows that this network was saved before.
        wifiNameSaved = sharedPreferences.getString(wifiName, "");
        wifiPass = sharedPreferences.getString(wifiName + "pass", "");
        if (wifiName.equals(wifiNameSaved)) {
            editText.setText(wifiPass);
        }
        SCLib.d();
        // ConfigMessageHandler is built here on the main thread, so its cases also run on the main
        // thread.
        SCLib.a_3 = new ConfigMessageHandler();
        SCLib.a(this);

        fileOps.init(SCLib.a());

        WifiCredentials.init();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags must be clear, so a second tap during a run, or while a previous
                // thread is still finishing, does nothing.
                if (!isFlowRunning && !isConfiguring) {
                    isFlowRunning = true;
                    cancelButton.setText(R.string.wifiView2);
                    nextButton.setClickable(false);
                    nextButton.setBackgroundResource(R.drawable.ok_onclick);
                    // The trimmed text becomes wifiPass, which Configure_action reads on
                    // ConfigThread, and is saved for this SSID before the thread starts.
                    wifiPass = editText.getText().toString().trim();
                    textView1.setText(R.string.wifiView11);
                    layout.setVisibility(View.VISIBLE);

                    if (connThread != null) {
                        connThread = null;
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(wifiName, wifiName);
                    editor.putString(wifiName + "pass", wifiPass);
                    editor.commit();
                    if (!isConfiguring) {
                        isConfiguring = true;
                        TimesupFlag_cfg = false;
                        connThread = new ConfigThread();
                        connThread.start();

                        // First search after 2 s, then every 1 s. TimerTask runs on the timer's
                        // own thread, so it only posts 110 to handler.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                iViewsClient.searchDevices();
                                Log.d("WifiConfigActivity2", "timer_run:++++++++++ ");
                                handler.sendEmptyMessage(110);
                            }
                        }, 2000, 1000);

                        // Fires after configTimeout: it re-enables Next and sends 103. That 103
                        // still waits for isConfiguring, which ConfigThread's own 120000 ms count
                        // clears at about the same time.
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                isFlowRunning = false;
                                handler.sendEmptyMessage(103);
                                cancelButton.setText(R.string.wifiView3);
                                nextButton.setClickable(true);
                                nextButton.setBackgroundResource(R.drawable.ok_button);
                            }
                        };
                        // The Cancel button removes this runnable, so a cancelled run never
                        // reaches the timeout branch.
                        handler.postDelayed(runnable, configTimeout);

                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before the branch, so ConfigThread's loops end whichever way the button
                // acts.
                TimesupFlag_cfg = true;
                // The label tells the states apart: wifiView2 is shown only while a run is active,
                // and any other label closes the screen through removeActivity.
                if (cancelButton.getText().toString().equals(getResources().getString(R.string.wifiView2))) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.ok_button);
                    isFlowRunning = false;
                    handler.removeCallbacks(runnable);
                    layout.setVisibility(View.INVISIBLE);
                    textView1.setText(R.string.wifiView10);
                    if (connThread != null) {
                        SCLib.i();
                    }
                    if (timer != null) {
                        timer.cancel();
                        cancelButton.setText(R.string.wifiView3);
                    }
                } else {
                    WifiConfigActivity2.this.removeActivity();
                }
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPass) {
                    // Switches between a visible-password field and a masked one, then moves the
                    // cursor to the end of the text.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imageButton.setBackgroundResource(R.drawable.eyes);
                    isPass = false;
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imageButton.setBackgroundResource(R.drawable.config2_right);
                    isPass = true;
                }
                Editable editable = editText.getText();
                Selection.setSelection(editable, editable.length());
            }
        });


        // Once the location permissions are granted, the SSID is read again. runOnUiThread keeps
        // the view updates on the main thread whatever thread PermissionHelper calls back on.
        PermissionHelper.requestPermissions(WifiConfigActivity2.this, Permission, PERMISSION_REQUEST, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowWIFIInfo();
                    }
                });
            }
        });
        App.getBroadcastManager().registerReceiver(mReceiver, getFilter());
    }


    private IntentFilter getFilter() {
        //设备事件监听
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_SEARCHED_UID");
        return filter;
    }

    /**
     * Requested because current Android releases hide the SSID from getConnectionInfo unless
     * location permission is granted.
     */
    private String[] Permission = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static int PERMISSION_REQUEST = 101;

    /*
     * 权限申请回调
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes go straight to super.
        if (requestCode == PERMISSION_REQUEST) {
            PermissionHelper.onPermissionResult(WifiConfigActivity2.this, permissions, grantResults, new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowWIFIInfo();
                        }
                    });
                }
            }, new Runnable() {
                @Override
                public void run() {
                    PermissionHelper.showPermissionDialog(WifiConfigActivity2.this, getString(R.string.Permission_granted_get_LOCATION), getString(R.string.Permission_granted_setting), getString(R.string.StringCancel));
                    Log.i("WifiConfigActivity2", "权限申请失败");
                }
            });

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Reading again on each resume picks up a network change made in the system settings while
        // the screen was in the background.
        ShowWIFIInfo();
    }

    private void ShowWIFIInfo() {
        // The null checks make this do nothing before onCreate has set the fields. Unlike
        // onCreate, it always overwrites the field with the saved password, or with an empty
        // string when none is saved, so unsaved typed text is lost on resume.
        if (wifiInfo != null) {
            if (textView2 != null) {
                if (sharedPreferences != null) {
                    wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    wifiInfo = wifiManager.getConnectionInfo();
                    this.wifiName = wifiInfo.getSSID();
                    this.wifiPass = sharedPreferences.getString(wifiName + "pass", "");
                    textView2.setText(wifiName);
                    editText.setText(wifiPass);
                    Log.i("WifiConfigActivity2", "wifiName:" + wifiName);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen stays awake only while this activity is in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private boolean isDestroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getBroadcastManager().unregisterReceiver(mReceiver);
        // Clearing isConfiguring and raising TimesupFlag_cfg lets a running ConfigThread's loops
        // end. It also lets a pending 103 reach the isDestroyed check and return.
        isConfiguring = false;
        TimesupFlag_cfg = true;
        isDestroyed = true;
        SCLib.e();
        if (timer != null)
            timer.cancel();
        connThread = null;
        System.gc();
    }

    /**
     * Runs on ConfigThread after Configure_action has written its default library settings, and
     * overrides e_3 for certain manufacturer and model pairs. Models that match no branch keep the
     * defaults.
     */
    private void exception_action() {
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            if (android.os.Build.MODEL.equalsIgnoreCase("G9008")) {
                com.realtek.simpleconfiglib.a.e_3 = 10;
            } else if (android.os.Build.MODEL.contains("SM-G9208")) {
                com.realtek.simpleconfiglib.a.e_3 = 10;
            } else if (android.os.Build.MODEL.contains("N900")) {
                com.realtek.simpleconfiglib.a.e_3 = 5;
            } else if (android.os.Build.MODEL.contains("SM-N910U")) {
                com.realtek.simpleconfiglib.a.e_3 = 5;
            }
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            if (android.os.Build.MODEL.equalsIgnoreCase("MI 4W")) {
                com.realtek.simpleconfiglib.a.e_3 = 5;
            }
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Sony")) {
            if (android.os.Build.MODEL.indexOf("Xperia") >= 0) {
                com.realtek.simpleconfiglib.a.e_3 = 5;
            }
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            if (android.os.Build.MODEL.indexOf("GEM-702L") >= 0) {
                com.realtek.simpleconfiglib.a.e_3 = 10;
            } else {
                com.realtek.simpleconfiglib.a.e_3 = 5;
            }
        }
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int linkSpeed = wifiInfo.getLinkSpeed();
        // getLinkSpeed is in Mbps, and this check comes last, so it wins over the model rules. For
        // example, a 150 Mbps link sets c_3 to 100 and e_3 to 15 on any model.
        if (linkSpeed > 78) {
            com.realtek.simpleconfiglib.a.c_3 = 100;
            com.realtek.simpleconfiglib.a.e_3 = 15;
        }

    }

    volatile boolean TimesupFlag_cfg = false;

    private String PINSet = null;
    private String defaultPINcode = "87654321";
    private String pinCodeText = "87654321";
    /**
     * Runs on ConfigThread, and the UI thread waits for it through isConfiguring.
     */
    private void Configure_action() {
        String ssid = "";
        int timeout = 0;
        int status = 0;
        isConfiguring = true;
        String pass = "";

        pass = wifiPass;
        ssid = wifiName;
        // Removes the quotes getSSID adds, so the bare network name goes to the library.
        ssid = ssid.replace("\"", "");
        WifiCredentials.ssid = ssid;
        WifiCredentials.password = pass;
        System.out.println("-" + ssid + "-");
        PINSet = "87654321";
        if (WifiCredentials.ssid != null) {
            // With the post-decrement, the loop body runs at most 200 times, so SCLib.b() is
            // called up to 201 times with no pause between calls. If every call returns 0, the
            // whole block is skipped and the method only clears isConfiguring.
            timeout = 200;

            status = SCLib.b();

            // poll until the library reports a non-zero status or the retries run out
            while ((timeout--) > 0) {
                if (status != 0) {
                    break;
                }
                status = SCLib.b();
            }

            if (status != 0) {
                SCLib.c();

                // PINSet was just set to a non-empty value, so the else-if branch calls SCLib.c
                // with defaultPINcode.
                if (PINSet == null) {
                    SCLib.c(defaultPINcode);
                } else if ((PINSet.length()) > 0) {

                    SCLib.c(defaultPINcode);
                }
                Log.d("Configure_action", "rtk_sc_set_pin: "+pinCodeText+","+PINSet+"ddddd"+defaultPINcode+"=="+status);
                // pinCodeText is a non-empty field, so SCLib.d is called with pinCodeText.
                if (pinCodeText.length()>0) {
                    Log.d("Configure_action", "pinCodeText: "+pinCodeText);
                    SCLib.d(pinCodeText);
                }else
                {
                    SCLib.d(PINSet);
                }

                Log.d("Configure_action", "PINSet" + PINSet + "===" + pinCodeText);

                SCLib.a(WifiCredentials.ssid);

                // The password is handed to the library only when WifiCredentials marks the
                // network as not open.
                if(WifiCredentials.openNetwork == false)
                {
                    SCLib.b(WifiCredentials.password);
                }

                // The flag was cleared before this thread started, and the loops below end as soon
                // as the cancel button, a found UID, the library handler or onDestroy sets it.
                SCLib.a(status);

                SCLib.g();

                {
                    // Defaults written into the library's static fields. exception_action may then
                    // override c_3 and e_3 for particular devices.
                    com.realtek.simpleconfiglib.a.b_3 = 120000;
                    com.realtek.simpleconfiglib.a.c_3 = 50;
                    com.realtek.simpleconfiglib.a.e_3 = 5;
                    com.realtek.simpleconfiglib.a.d_3 = 1;
                }
                exception_action();

                SCLib.h();

                // Counts elapsed milliseconds across both loops below.
                int sleep = 0;

                // First phase: up to 50 ticks of 100 ms, or 5000 ms. It exits early on an
                // interrupt or when TimesupFlag_cfg is set.
                while(true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                    sleep += 100;

                    if (TimesupFlag_cfg) {
                        break;
                    }

                    if (sleep >= 5000) {
                        break;
                    }

                }

                // Second phase: continues the same count up to 120000 ms, which is 1150 more ticks
                // after the first 5000 ms. Each tick rewrites c_3 and e_3, replacing the values
                // chosen by exception_action. An interrupt here is only logged, so only the flag
                // or the count ends the loop.
                while (true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    com.realtek.simpleconfiglib.a.c_3 = 200;
                    com.realtek.simpleconfiglib.a.e_3 = 10;
                    sleep += 100;
                    Log.e("WifiConfigActivity2", "Configure_action:2 exception_action()_config="+sleep);
                    if (TimesupFlag_cfg) {
                        break;
                    }

                    if (sleep >= 120000) {
                        break;
                    }
                }
                SCLib.i();
                // Leaves the flag raised, so any later check sees the run as finished.
                TimesupFlag_cfg = true;
            }
        }
        // Reached on every path, including when the status stayed 0. This is what lets the waiting
        // 103 message proceed.
        isConfiguring = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An activity receives only touches that no view has consumed, so this runs for taps
        // outside the input fields.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event); // 点击editText意外的地方收回软键盘
    }

    /**
     * Waits 100 ms, then brackets Configure_action between two iViewsClient.sendData calls. The
     * closing call runs even when Configure_action skips its work because the status stayed 0.
     */
    class ConfigThread extends Thread {
        @Override
        public void run() {
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            iViewsClient.sendData("", new byte[9],  - 1000);
            Configure_action();
            iViewsClient.sendData("", new byte[9], -1001);
        }
    }

    /**
     * Bound to the main thread because it is constructed in onCreate. Case 0 raises
     * TimesupFlag_cfg, so ConfigThread's loops end at their next tick. Case -1 also clears
     * isConfiguring directly, which releases the 103 wait even before the thread returns. The
     * remaining cases only log.
     */
    private class ConfigMessageHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // CfgSuccessACK:Configuration
                    // completed successfully

                    System.out.println(1111);
                    Log.e("out time", "ti15615656");
                    SCLib.i();

                    TimesupFlag_cfg = true;
                    Log.e("WifiConfigActivity2","Configure_thread MsgHandler  CfgSuccessACK");
                    break;
                case -1:
                    System.out.println("0llllll");
                    Log.e("WifiConfigActivity2", "Configure_thread MsgHandler  〜CfgSuccessACK");
                    TimesupFlag_cfg = true;
                    isConfiguring = false;
                    break;
                case -2:
                    Log.e("WifiConfigActivity2","Configure_thread MsgHandler  ~DiscoverACK");
                    break;
                case 1:
                    Log.e("WifiConfigActivity2","Configure_thread MsgHandler  DiscoverACK");
                    break;
                case 3:
                    Log.e("WifiConfigActivity2","Configure_thread MsgHandler  DelProfACK");
                    break;
                case 4:
                    Log.e("WifiConfigActivity2","Configure_thread MsgHandler  RenameDevACK");
                    break;
            }
        }
    }
    /**
     * Keeps the latest UID reported by the search. handler reads it on the next 110. Registered
     * in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_SEARCHED_UID")) {
                searchedUID = intent.getStringExtra("uid");
            }
        }
    };

    public List<DeviceInfo> listW;
}
