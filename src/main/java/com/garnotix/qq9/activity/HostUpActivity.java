/*
 * Shows the connected host's type, firmware, boot and PCB info and the Wi-Fi module version, and
 * updates host firmware from a server file list or a user-picked local file. onCreate binds the
 * labels, starts a 50 ms timeout timer and checks stored and server versions; performUpdate starts
 * a host update or hands a Wi-Fi update to UpdateVersionActivity. A host update waits for boot
 * mode in BootWaitTask, sends a 28-byte header frame, then answers each chunk request reaching
 * onRawFrame via messageHandler and sendNextChunk. Worker threads spin on transferState and
 * timedOut, while progress, currentDialog and transfer counters are shared by the UI thread,
 * timer, tasks and device callbacks.
 */
package com.garnotix.qq9.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.api.device.DeviceFrameDecoder;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.Logger;
import com.garnotix.qq9.helper.UriPathHelper;
import com.garnotix.qq9.helper.UserAgentHelper;
import com.garnotix.qq9.helper.screen.ScreenAdapter;
import com.garnotix.qq9.modules.settings.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements DeviceFrameDecoder.DeviceFrameListener so the decoder delivers boot events to
 * onBootEvent and device reply frames to onRawFrame; onCreate registers this instance and
 * onDestroy clears it again.
 */
public class HostUpActivity extends BaseActivity
        implements DeviceFrameDecoder.DeviceFrameListener {
    /**
     * Wi-Fi module version, read from preferences in loadVersionPrefs or taken from the version
     * broadcast; static so getCurrentVersion can return it without an instance.
     */
    private static String currentVersion;

    ProgressBar progressBar;
    TimerTask pollTask;
    int progressValue;
    private Timer pollTimer;
    private boolean activityVisible;
    /**
     * Counts 50 ms timer ticks; every 40 ticks (about 2 s) pollTask takes one timeout step, and
     * each frame sent resets it to 0 so the 2 s window restarts.
     */
    private int tickCounter;
    /**
     * Dialog type passed to showResultDialog and read back by onDialogConfirmed when its button is
     * pressed.
     */
    int pendingAction;
    /**
     * Update offer shown on the button: 0 none, 1 newer host firmware on the server, 2 Wi-Fi
     * module versions differ. Checks only overwrite it while it is 0 or below, so an offer stays
     * once made.
     */
    private int updateState;
    AlertDialog actionDialog;
    private String hostManufacturer;
    private String hostType;
    private String hostFirmwareVersion;
    /**
     * Kept in a field so connectTimeoutTask on the UI thread can disconnect the list request that
     * fetchDownloadList runs on a worker thread.
     */
    HttpURLConnection connection;
    private String userAgent;
    private String logTag;
    /**
     * Ends the tasks' wait loops; set by pollTask after about 10 s without device progress, by
     * failed file checks and by an error frame in onRawFrame, and cleared by the task after
     * handling.
     */
    private volatile boolean timedOut;

    private boolean versionLoaded;
    private String newVersion;
    private SharedPreferences prefs;
    private Handler uiHandler;

    private final String EMPTY_STRING = "";
    /**
     * 1 MiB; downloaded and local firmware files must be strictly smaller than this.
     */
    private final int MAX_BIN_FILE_SIZE = 1048576;

    /**
     * True while a transfer awaits the device; pollTask counts timeout steps only while it is set.
     * Static and exposed through isTransferActive for callers outside this activity.
     */
    private static boolean transferActive = false;

    public static boolean isTransferActive() {
        return transferActive;
    }

    /**
     * Built in the constructor and registered in onCreate; it splits the version extra into
     * currentVersion and newVersion.
     */
    private BroadcastReceiver versionReceiver;

    /**
     * Matches the same action string that versionReceiver checks in onReceive.
     */
    private IntentFilter createVersionFilter() {
        return new IntentFilter("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_GET_WIFI_VERSION_RESPONSE");
    }

    /**
     * Payload length sent to the device: the file length minus its 24-byte header, e.g. a 1048
     * byte file gives 1024.
     */
    private int binDataSize;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 初始化适配器
        ScreenAdapter.init(this, false, 1080, 1920);
        // 设置布局文件
        setContentView(R.layout.host_update_layout);
        // 适配当前Activity内容布局
        ScreenAdapter.adaptActivity(this);

        // The user agent is sent with both HTTP requests, the file list and the firmware download.
        userAgent = UserAgentHelper.getUserAgent(this);
        // Registered before loadSettings, so a version response to the request sent there is not
        // missed.
        App.getBroadcastManager().registerReceiver(versionReceiver, createVersionFilter());
        DeviceFrameDecoder.setFrameListener(this);
        activityVisible = true;
        updateState = 0;

        // bindViews must come before restartPolling and loadSettings, which set a listener on
        // updateButton and change its state and wifiFirmwareText.
        bindViews();
        restartPolling();
        loadSettings();
    }

    private TextView hostTypeText;
    private TextView firmwareText;
    private TextView bootInfoText;
    private TextView appVersionText;
    private TextView wifiFirmwareText;
    private Button updateButton;
    private Button localUpButton;

    private ImageButton backButton;
    private void bindViews() {
        hostTypeText        = (TextView)findViewById(R.id.layout_3_Text2);
        firmwareText        = (TextView)findViewById(R.id.layout_4_Text2);
        appVersionText      = (TextView)findViewById(R.id.layout_5_Text2);
        bootInfoText        = (TextView)findViewById(R.id.layout_6_Text2);
        wifiFirmwareText    = (TextView)findViewById(R.id.layout_7_Text2);
        updateButton        = (Button)findViewById(R.id.layout_8_image2);
        localUpButton       = (Button)findViewById(R.id.layout_8_image1);

        backButton = (ImageButton)findViewById(R.id.layout_back);

        hostTypeText.setText(" " + App.getDeviceInfo().getHostType());
        firmwareText.setText("" + App.getDeviceInfo().getHostFirmwareVersion());
        appVersionText.setText("" + getAppVersionName());
        // Boot info is shown divided by 100, e.g. 123 appears as 1.23, followed directly by the
        // PCB number.
        bootInfoText.setText("" + App.getDeviceInfo().getBootinfo() / 100f + "" + App.getDeviceInfo().getPCBInfo());

        // The update button starts disabled and grey until a version check finds something newer.
        updateButton.setEnabled(false);
        updateButton.setBackgroundResource(R.drawable.host_update_btn00);
        updateButton.setTextColor(0xFF686868);
        updateButton.setText(getString(R.string.hostup34));

        localUpButton.setBackgroundResource(R.drawable.button0);
        localUpButton.setTextColor(Color.WHITE);
        localUpButton.setText(getString(R.string.hostup35));
    }

    /**
     * Also wires the update button, then replaces any running timer so only one pollTask schedule
     * counts ticks.
     */
    private void restartPolling() {
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                performUpdate();
            }
        });

        if (pollTimer != null) {
            pollTimer.cancel();
        }

        // A daemon timer; its first run comes 500 ms after scheduling, then every 50 ms.
        pollTimer = new Timer(true);
        pollTimer.schedule(pollTask, 500, 50);
    }

    /**
     * Checks the stored Wi-Fi version first, then starts the server firmware lookup only when the
     * device login state equals 2.
     */
    private void loadSettings() {
        loadVersionPrefs();

        if (App.getDeviceInfo().getDevLoginState() == 2) {
            new VersionQueryTask().execute("");
        }
    }

    /**
     * 获取应用程序版本名称信息
     * @return 当前应用的版本名称
     */
    public String getAppVersionName() {
        // Stays empty when the package manager cannot find this app's own package.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onResume() {
        activityVisible = true;

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared so background results that check activityVisible skip UI updates and network
        // toasts once the screen is gone.
        activityVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityVisible = false;

        // Stops the timeout timer and detaches both device listeners before storing the host
        // details.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        DeviceFrameDecoder.setFrameListener(null);
        App.getBroadcastManager().unregisterReceiver(versionReceiver);

        // Stores the current host info under the config preferences; apply writes asynchronously,
        // so onDestroy does not wait on disk.
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();

        editor.putString("QQ9_HOST_HostFirmwareVersion", App.getDeviceInfo().getHostFirmwareVersion());
        editor.putString("QQ9_HOST_HostType", App.getDeviceInfo().getHostType());
        editor.putString("QQ9_HOST_HostManufacturer", App.getDeviceInfo().getHostManufacturer());
        editor.putFloat("QQ9_HOST_bootinfo", App.getDeviceInfo().getBootinfo());
        editor.putInt("QQ9_HOST_PCBInfo", App.getDeviceInfo().getPCBInfo());

        editor.apply();
    }

    /**
     * Used by both the layout and the dialogs (with a null view): stops the timer, drops firmware
     * and URL buffers and any pending list timeout, then closes this activity through
     * BaseActivity.removeActivity.
     */
    public void back(View view) {
        if (pollTimer != null) {
            pollTimer.cancel();
        }

        binData.clear();
        binUrls.clear();

        uiHandler.removeCallbacks(connectTimeoutTask);

        removeActivity(this);
    }

    /**
     * Acts on updateState: 1 asks the user to put the host into update mode for a server firmware,
     * 2 logs the device out and opens UpdateVersionActivity for the Wi-Fi module, any other value
     * only shows a toast.
     */
    public void performUpdate() {
        Logger.info(logTag, "UpDeaeType:" + updateState + "*****" + currentVersion + "*****" + newVersion);

        if (updateState == 1) {
            // showErrorDialog builds a dialog only when currentDialog is null, so clearing it here
            // forces a fresh one.
            currentDialog = null;
            showErrorDialog();
        } else if (updateState == 2) {
            // Before the Wi-Fi update the device is marked offline, logged out, not auto-logging
            // in and in system mode 11; UpdateVersionActivity's result returns through
            // onActivityResult with code 10001.
            AppSettings.setAutoLoginEnabled(false);
            AppSettings.setLogoutReason(1);
            App.getDeviceInfo().setHostSyncStatus(-1);
            App.getDeviceInfo().setOnLine(false);
            App.getDeviceInfo().setDevLoginState(0);
            App.getDeviceInfo().setHostSysMode(11);

            Intent intent = new Intent(this, UpdateVersionActivity.class);
            intent.putExtra("oldVersion", currentVersion);
            intent.putExtra("version", newVersion);
            startActivityForResult(intent, 10001);
        } else {
            Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
        }
    }

    ImageView errorImage;
    TextView titleText;
    TextView messageText;
    TextView subtitleText;
    Button confirmButton;
    Button standbyButton;

    /**
     * Prompt for a server update: the standby button continues the update, the confirm button only
     * closes the prompt.
     */
    void showErrorDialog() {
        View errorView = LayoutInflater.from(this).inflate(R.layout.error_activity, null);
        errorImage = errorView.findViewById(R.id.error_image);
        messageText = errorView.findViewById(R.id.error_text3);
        subtitleText = errorView.findViewById(R.id.error_text2);
        titleText = errorView.findViewById(R.id.error_text1);
        confirmButton = errorView.findViewById(R.id.error_button);
        standbyButton = errorView.findViewById(R.id.btn_device_standby);

        // Not cancelable, so the user must pick one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
        if (currentDialog == null) {
            currentDialog = builder.create();
            currentDialog.show();
            Window window=currentDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            // 适配view
            ScreenAdapter.adaptView(errorView);
            currentDialog.setContentView(errorView);
        }

        errorImage.setVisibility(View.INVISIBLE);
        titleText.setText(" ");
        subtitleText.setText(getString(R.string.hostup21));
        confirmButton.setText(getString(R.string.hostup22));
        standbyButton.setText(getString(R.string.hostup23));
        messageText.setText(getString(R.string.hostup24));

        standbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                // downloadRequested makes BootWaitTask go on to HostBinDownloadTask instead of the
                // file chooser once the host reports boot mode.
                downloadRequested = true;

                // execute runs onPreExecute at once on this thread, which resets waitCount and
                // sends the first request before showPasswordDialog schedules the retries.
                new BootWaitTask().execute("");
                showPasswordDialog();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        });
    }

    /**
     * Firmware bytes, boxed one per element, filled by downloadBin or loadLocalBin; the first 24
     * bytes are the header, the rest is the payload sent in 400-byte chunks. Cleared by
     * resetTransfer and back.
     */
    private ArrayList<Byte> binData = new ArrayList<Byte>();
    /**
     * URLs extracted from the server list; binIndex selects the one to download.
     */
    private ArrayList<String> binUrls = new ArrayList<String>();
    private boolean downloadRequested = false;

    /**
     * HTTP Content-Length of the download; startFirmwareSend only accepts binData when its size
     * equals this value, so a short read is rejected.
     */
    private int contentLength;
    private int bytesDownloaded = 0;
    /**
     * Manufacturer, type and version parsed from the chosen file name by findFirmwareIndex;
     * serverVersion drives the button text and becomes the host version after a successful
     * transfer.
     */
    private String serverVersion = null;
    private String serverType = null;
    private String serverManufacturer = null;
    private boolean transferSucceeded = false;
    /**
     * Index into binUrls of the newest matching firmware, or -1 when none was found.
     */
    private int binIndex = -1;
    /**
     * Set when VersionQueryTask finishes, success or not; HostBinDownloadTask spins until it is
     * true before reading binIndex.
     */
    private boolean urlsReady = false;
    /**
     * Created in the constructor, so it is bound to the thread that constructs the activity;
     * messages from worker and device threads are handled there.
     */
    final Handler messageHandler;

    /**
     * Downloads the page at httpURL and collects a link from each line into binUrls. Returns 1
     * when at least one link was found, -1 on a non-200 status, no links or any I/O failure;
     * failures also post message 5 (network toast) while the screen is visible.
     */
    private int fetchDownloadList(String httpURL) {
        ArrayList<String> htmldata = new ArrayList<>();
        String tempstr;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        int ret = -1;

        // Cleared first so links from an earlier lookup never survive a failed one.
        binUrls.clear();

        try {
            URL url = new URL(httpURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-agent", userAgent);
            // 5 s timeouts for connect and read; connectTimeoutTask separately cuts the request
            // after 5 s from the UI side.
            connection.setReadTimeout(5 * 1000);
            connection.setConnectTimeout(5 * 1000);

            // getResponseCode sends the request; anything but 200 returns -1 before reading a
            // body.
            if (connection.getResponseCode() != 200) {
                Logger.info(logTag, "");
                ret = -1;
                return ret;
            }
            inputStream = connection.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);

            while ((tempstr = reader.readLine()) != null) {
                if (tempstr.contains("")) {
                    htmldata.add(tempstr);
                    Logger.info(logTag, "line=" + tempstr);
                }
            }

            // ret starts at -1 and becomes 1 only when a link is actually extracted.
            if (htmldata.size() != 0) {
                ret = -1;
                for (int i = 0; i < htmldata.size(); i++) {
                    tempstr = htmldata.get(i);
                    System.out.println("htmldata.size()=" + htmldata.size());
                    int urlStart = tempstr.indexOf("http://");

                    if (urlStart != -1) {
                        int quoteIndex = tempstr.indexOf("'", urlStart);

                        if (quoteIndex != -1) {
                            String ss = tempstr.substring(urlStart, quoteIndex);
                            binUrls.add(ss);
                            Logger.info(logTag, "搜索URL,HostbinURL=" + ss);
                            ret = 1;
                        } else {
                            int doubleQuoteIndex = tempstr.indexOf("\"", urlStart);
                            if (doubleQuoteIndex != -1) {
                                String ss = tempstr.substring(urlStart, doubleQuoteIndex);
                                binUrls.add(ss);
                                Logger.info(logTag, "搜索URL,HostbinURL1111=" + ss);
                                ret = 1;
                            } else {
                                Logger.info(logTag, "");
                            }
                        }
                    }
                }
            } else {
                Logger.info(logTag, "");
                ret = -1;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (activityVisible) {
                Message message = new Message();
                message.what = 5;
                this.messageHandler.sendMessage(message);
            }
            ret = -1;
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            if (activityVisible) {
                Message message = new Message();
                message.what = 5;
                this.messageHandler.sendMessage(message);
            }
            ret = -1;
            return ret;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
                connection = null;
                Logger.info(logTag, "");
            }
        }
        return ret;
    }

    /**
     * Posted 5 s after VersionQueryTask starts and removed when it finishes or when back runs;
     * firing disconnects the request, which makes the worker's read fail, and closes the waiting
     * dialog.
     */
    Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            disconnectConnection();
            Logger.info(logTag, "");
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }
    };

    /**
     * Shared by connectTimeoutTask; clears the field after disconnecting so later checks see no
     * open connection.
     */
    void disconnectConnection() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
            Logger.info(logTag, "");
        }
    }

    /**
     * Server firmware lookup: shows a waiting dialog, fetches the link list in the background,
     * picks the newest file for this host's manufacturer and type, then offers the update when it
     * is newer than the host firmware.
     */
    class VersionQueryTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before the background work so HostBinDownloadTask waits for this run's result,
            // not an old one.
            urlsReady = false;
            binIndex = -1;

            dialogView = LayoutInflater.from(HostUpActivity.this).inflate(R.layout.dialog_enter_pass, null);
            passText = (TextView)dialogView.findViewById(R.id.pass_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(HostUpActivity.this).setCancelable(false);

            currentDialog = builder.create();
            currentDialog.show();
            passText.setText(getString(R.string.hostup10_1));

            currentDialog.setContentView(dialogView);

            // Arms the 5 s cut-off; onPostExecute removes it again.
            uiHandler.postDelayed(connectTimeoutTask, 5000);

            Logger.info(logTag, "");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            File ret = null;
            // A single-pass block; binIndex changes only when the list fetch returned 1, otherwise
            // it keeps the -1 set in onPreExecute.
            do {
                if (fetchDownloadList((String)params[0]) == 1) {
                    // The host's manufacturer and type must both be known to match a file name;
                    // otherwise no firmware is selected.
                    if ((App.getDeviceInfo().getHostManufacturer() != null) &&
                            (App.getDeviceInfo().getHostType() != null)) {
                        int index = findFirmwareIndex(App.getDeviceInfo().getHostManufacturer(), App.getDeviceInfo().getHostType());
                        if (index != -1) {
                            binIndex = index;
                        } else {
                            binIndex = -1;
                        }
                    } else {
                        binIndex = -1;
                    }
                }
            } while (false);

            Logger.info(logTag, "");

            return ret;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // Set even when nothing was found, so a waiting HostBinDownloadTask stops spinning and
            // sees binIndex of -1.
            urlsReady = true;
            uiHandler.removeCallbacks(connectTimeoutTask);
            if (binIndex != -1) {
                // Both versions are parsed as decimal integers; a version string that is not plain
                // digits makes Integer.parseInt throw NumberFormatException.
                int serverUpVerNum = Integer.parseInt(serverVersion);
                int HostUpVerNum = Integer.parseInt(App.getDeviceInfo().getHostFirmwareVersion());

                Logger.info(logTag, "服务器版本：" + serverUpVerNum);
                Logger.info(logTag, "" + HostUpVerNum);

                // e.g. server 105 against host 104 enables the button and sets updateState 1;
                // equal versions leave the button as it is.
                if (Integer.parseInt(serverVersion) > Integer.parseInt(App.getDeviceInfo().getHostFirmwareVersion())) {
                    if (activityVisible == true) {
                        // Only taken while no offer is pending, so an earlier Wi-Fi update offer
                        // (state 2) is kept.
                        if (updateState <=0 ) {
                            updateButton.setEnabled(true);
                            updateButton.setBackgroundResource(R.drawable.button0);
                            updateButton.setTextColor(Color.WHITE);
                            updateButton.setText(getString(R.string.hostup28) +
                                    getString(R.string.hostup36) + "" + serverVersion);
                            updateState = 1;
                        }
                    }
                }

                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
            } else {
                // No usable file: the dialog text tells whether the host details were known, and
                // the dialog closes itself 2 s later if it is still showing.
                if ((App.getDeviceInfo().getHostManufacturer() != null) &&
                        (App.getDeviceInfo().getHostType() != null)) {
                    passText.setText(getString(R.string.hostup10_2));
                } else {
                    passText.setText(getString(R.string.hostup09));
                }

                if (activityVisible == true) {
                    if ((currentDialog != null) && (currentDialog.isShowing() == true)) {
                        uiHandler.postDelayed(new Runnable() {
                            public void run() {
                                if ((activityVisible == true) && (currentDialog != null)) {
                                    currentDialog.dismiss();
                                    currentDialog = null;
                                }
                            }
                        }, 2000);
                    }

                    // Grey, disabled button and state 0 again, unless another offer is already
                    // pending.
                    if (updateState <= 0) {
                        updateButton.setEnabled(false);
                        updateButton.setBackgroundResource(R.drawable.host_update_btn00);
                        updateButton.setTextColor(0xFF686868);
                        updateButton.setText(getString(R.string.hostup34));
                        updateState = 0;
                    }
                }
            }
        }
    }

    /**
     * Scans binUrls for names containing product_type, reads the number after the first character
     * of the third underscore part (e.g. M_T_v105 gives 105) and keeps the highest. The winner is
     * parsed again to fill the server fields; returns its index or -1.
     */
    int findFirmwareIndex(String product, String type) {
        int versionIndex = -1;
        String title = product + "_" + type;
        String firmwareName = "";
        String bestVersion;

        int bestIndex = -1;

        String tempURL = "";
        String url1 = "";

        // An empty list has nothing to match.
        if (binUrls.size() == 0) return -1;

        // Starting from "000" means a file must carry a version above 0 to be chosen; the strict
        // comparison keeps the earliest URL when versions tie.
        bestVersion="000";
        bestIndex = -1;

        for (int i = 0; i < binUrls.size(); i++) {
            url1 = binUrls.get(i);
            int nameStart = url1.indexOf(title);
            if (nameStart != -1) {
                int nameEnd = url1.indexOf("", nameStart);
                if (nameEnd != -1) {
                    tempURL = url1.substring(nameStart, nameEnd);
                    Logger.info(logTag, "URL,HostfirmURL=" + tempURL);

                    // Fewer than three underscore parts means the name carries no version and the
                    // URL is skipped.
                    String[] strings = tempURL.split("_");
                    if ((strings.length >= 3) && (strings[2].indexOf("") == 0)) {
                        tempURL = strings[2].substring(1);

                        if (Integer.parseInt(bestVersion) < Integer.parseInt(tempURL)) {
                            Logger.info(logTag, "" + tempURL);
                            bestVersion = tempURL;
                            bestIndex = i;
                        }

                    }
                }
            }
        }

        // The second pass re-derives the name parts from the winning URL so the fields describe
        // exactly the selected file.
        if (bestIndex >= 0) {
            url1 = binUrls.get(bestIndex);
            int nameStart = url1.indexOf(title);
            if (nameStart != -1) {
                int nameEnd = url1.indexOf("", nameStart);
                if (nameEnd != -1) {
                    firmwareName = url1.substring(nameStart, nameEnd);
                    String[] strings = firmwareName.split("_");
                    if (strings.length >= 3) {
                        if (strings[2].indexOf("") != 0) {
                            return versionIndex;
                        }
                        // serverVersion drops the first character of the third part, the same way
                        // the scan above compared versions.
                        this.serverManufacturer = strings[0];
                        serverType = strings[1];
                        serverVersion = strings[2].substring(1);
                    }
                }

                Logger.info(logTag, "" + serverManufacturer + "" + serverType + "" + serverVersion);
                versionIndex = bestIndex;
            }
        }

        return versionIndex;
    }

    /**
     * Sends a server firmware: shows the progress dialog, waits for the lookup, downloads the
     * chosen file, sends it to the host and waits for completion or timeout, then shows the
     * result.
     */
    class HostBinDownloadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = 0;
            showProgressDialog(getString(R.string.hostup00));
            Logger.info(logTag, "");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            File ret = null;

            do {
                Logger.info(logTag, "HostURLNumflag！" + urlsReady);
                while (urlsReady == false) ;// Stall...
                if (binIndex != -1) {
                    // After a complete download, startFirmwareSend sends the header frame; the
                    // device's replies then drive the chunks through onRawFrame.
                    if (downloadBin(binUrls.get(binIndex)) == true) {
                        startFirmwareSend();
                        // Ends when onRawFrame sets transferState to 2 on the final
                        // acknowledgement, or when timedOut is set by pollTask, a failed file
                        // check or an error frame.
                        while ((transferState != 2) && (timedOut == false)) {
                            // Stall
                        }

                        // timedOut is cleared after handling so the next transfer does not end at
                        // once; transferActive false stops timeout counting.
                        if (timedOut == true) {
                            transferSucceeded = false;
                            resetTransfer();
                            timeoutCounter = 0;
                            transferActive = false;
                            timedOut = false;
                            Logger.info(logTag, "固件发送超时");
                        } else {
                            resetTransfer();
                            transferSucceeded = true;
                        }
                    } else {
                        // progress 100 ends the progress dialog's polling thread, which then
                        // dismisses the dialog.
                        progress = 100;
                        transferSucceeded = false;
                    }
                } else {
                    progress = 100;
                    transferSucceeded = false;
                }
            } while (false);

            return ret;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            progress = 100;

            // On success the host's firmware version becomes the server version and the offer
            // button is reset; type 1 in the result dialog returns to MainActivity on confirm.
            if (transferSucceeded) {
                updateButton.setEnabled(false);
                updateButton.setBackgroundResource(R.drawable.host_update_btn00);
                updateButton.setTextColor(0xFF686868);
                updateButton.setText(getString(R.string.hostup34));
                updateState = 0;
                App.getDeviceInfo().setHostFirmwareVersion(serverVersion);
                firmwareText.setText("" + App.getDeviceInfo().getHostFirmwareVersion());
                showResultDialog(getString(R.string.hostup05), getString(R.string.hostup06), 1);
                Logger.info(logTag, "");
            } else {
                // errorCode holds the code from an error frame; 0xF5 has its own message and type
                // 2, 0 means no device code was received (download failure or timeout).
                if (errorCode == 0xF5) {
                    showResultDialog(getString(R.string.hostup07), getString(R.string.hostup03) + " ERROR:" + errorCode, 2);
                } else if (errorCode == 0) {
                    showResultDialog(getString(R.string.hostup07), getString(R.string.hostup08), 3);
                } else {
                    showResultDialog(getString(R.string.hostup07), getString(R.string.hostup08) + " ERROR:" + errorCode, 3);
                }
                Logger.info(logTag, "");
            }
        }
    }

    /**
     * Retry chain for the boot-mode wait: every 2 s it resends the request until waitCount reaches
     * 5, e.g. sends at 0, 2, 4, 6 and 8 s, a failure message at 10 s and the dialog closing at
     * 11.5 s, which sets waitTimedOut.
     */
    Runnable waitTask = new Runnable() {
        public void run() {
            if (waitTimedOut == false) {
                waitCount++;

                if (waitCount < 5) {
                    uiHandler.postDelayed(waitTask, 2000);
                    // Repeats the same request that BootWaitTask.onPreExecute sent first.
                    App.sendData(new byte[]{}, 4);
                } else {
                    passText.setText(getString(R.string.hostup20));
                    uiHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (currentDialog != null) {
                                currentDialog.dismiss();
                                currentDialog = null;
                                waitTimedOut = true;
                            }
                        }
                    }, 1500);
                }
            } else {
                // Once the wait has timed out, a late run only closes any dialog still open.
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
            }
        }
    };

    /**
     * Waits until the host reports boot mode (isBootOrApp) or waitTask gives up, then continues
     * with the server download, the file chooser or a failure dialog.
     */
    class BootWaitTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // In system mode 10 bootOrApp is set at once, so the background loop exits
            // immediately; otherwise the flag is cleared, waitCount reset and the first request
            // sent.
            if (App.getDeviceInfo().getHostSysMode() == 10) {
                App.getDeviceInfo().setBootOrApp(true);
                waitTimedOut = false;
                Logger.info(logTag, "");
            } else {
                waitCount = 0;
                App.getDeviceInfo().setBootOrApp(false);
                waitTimedOut = false;
                App.sendData(new byte[]{}, 4);
                Logger.info(logTag, "");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            File ret = null;

            do {
                // Busy-waits on the volatile waitTimedOut and on isBootOrApp; nothing else ends
                // this loop.
                while (true) {
                    if ((waitTimedOut == true) || (App.getDeviceInfo().isBootOrApp() == true)) {
                        break;
                    }
                }

                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }

                Logger.info(logTag, "");
            } while (false);

            return ret;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            Logger.info(logTag, "");
            // Stops the retry chain so no further requests are sent after the wait is over.
            uiHandler.removeCallbacks(waitTask);

            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }

            // downloadRequested tells the two entry points apart: the server prompt sets it,
            // LocalUp clears it.
            if (App.getDeviceInfo().isBootOrApp() == true) {
                if (downloadRequested) {
                    new HostBinDownloadTask().execute("");
                    Toast.makeText(getApplicationContext(), getString(R.string.hostup10), Toast.LENGTH_LONG).show();
                } else {
                    openFileChooser();
                }
            } else {
                // Not in boot mode and timed out: the update could not start, reported with type
                // 3.
                if (waitTimedOut == true) {
                    showResultDialog(getString(R.string.hostup11), getString(R.string.hostup12), 3);
                }
            }
        }
    }

    /**
     * Opens any openable file of any type; the picked file comes back to onActivityResult with
     * request code 101, and a device without a picker gets a toast instead.
     */
    private void openFileChooser() {
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.setType("*/*");
        target.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(target, "请选择一个文件浏览器"), 101);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.hostup13), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Local update entry point: only when logged in (state 2), it clears downloadRequested so
     * BootWaitTask ends in the file chooser.
     */
    public void LocalUp(View v) {
        if (App.getDeviceInfo().getDevLoginState() == 2) {
            downloadRequested = false;

            new BootWaitTask().execute("");

            // In system mode 10 BootWaitTask ends at once, so the waiting dialog and its retries
            // are skipped.
            if (App.getDeviceInfo().getHostSysMode() != 10) {
                showPasswordDialog();
            }
        } else {
            Toast.makeText(this, getString(R.string.hostup37), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked file is turned into a path; a path starts FirmwareSendTask, no path only shows
        // a toast.
        if (101 == requestCode) {
            if (resultCode == RESULT_OK) {
                String result = UriPathHelper.getFilePath(this, data.getData());
                Logger.info(logTag, "" + result);

                if (result != null) {
                    new FirmwareSendTask().execute(result);
                    Toast.makeText(this, getString(R.string.hostup14), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "", Toast.LENGTH_LONG).show();
                }

                return;
            }
        } else if (resultCode == 10001) {
            String code = data.getExtras().getString("UpdateVersionActivity");
            Logger.info("HostUpActivity", "" + code);
            if (code.equals("")) {
                updateState = 0;
                currentVersion = newVersion;

                checkVersion(currentVersion, newVersion);
            } else if (code.equals("back")) {

            }
        }
    }

    /**
     * Reads a local firmware file, checks its size and leading "VB" bytes, copies it into binData
     * and sends the same 28-byte header frame as startFirmwareSend. It also reads manufacturer,
     * type and version from the header so FirmwareSendTask can store them after success.
     */
    private void loadLocalBin(String filename) {
        InputStream inputStream = null;
        int fileLength = 0;
        byte[] fileData = null;

        try {
            inputStream = new FileInputStream(filename);
            // The file's length is taken from available() on the fresh stream and read in a single
            // call.
            fileLength = inputStream.available();
            Logger.info(logTag, "LocalBinFileLength=" + fileLength);

            // e.g. a 24-byte file is rejected while a 25-byte file gives a 1-byte payload.
            if ((fileLength < MAX_BIN_FILE_SIZE) && (fileLength > 24)) {
                fileData = new byte[fileLength];
                inputStream.read(fileData, 0, fileLength);

                if ((fileData[0] == 'V') && (fileData[1] == 'B')) {
                    binData.clear();
                    for (int i = 0; i < fileLength; i++) {
                        binData.add(fileData[i]);
                    }

                    binDataSize = fileLength - 24;
                    // transferState 1 lets onRawFrame accept chunk requests; transferActive and
                    // the zeroed counters start a fresh 10 s timeout window.
                    transferState = 1;
                    transferActive = true;
                    timeoutCounter = 0;
                    timedOut = false;
                    sentBytes = 0;
                    rxCount = 0;

                    // 28 bytes: an 8-byte prefix, 18 header bytes and 2 CRC bytes.
                    frameLength = 28;

                    progress = 0;

                    // The fixed first pair, the same one sendNextChunk uses.
                    frameBuffer[0] = (byte) 0xA9;
                    frameBuffer[1] = (byte) 0xC7;

                    // Bytes 2-3 carry rxCount big-endian, 0 for the header frame.
                    frameBuffer[2] = (byte) ((rxCount >> 8) & 0x0FF);
                    frameBuffer[3] = (byte) (rxCount & 0x0FF);

                    // Bytes 4-6 carry the payload size as 24-bit big-endian, e.g. 70000 becomes
                    // 0x01 0x11 0x70.
                    frameBuffer[4] = (byte) ((binDataSize >> 16) & 0x0FF);
                    frameBuffer[5] = (byte) ((binDataSize >> 8) & 0x0FF);
                    frameBuffer[6] = (byte) (binDataSize & 0x0FF);

                    // Byte 7 is the XOR of bytes 0-6.
                    frameBuffer[7] = (byte) ((frameBuffer[0] ^ frameBuffer[1] ^ frameBuffer[2] ^ frameBuffer[3] ^ frameBuffer[4] ^ frameBuffer[5] ^ frameBuffer[6]) & 0x0FF);

                    // File bytes 6-23 go into frame bytes 8-25; the first six file bytes,
                    // including "VB", are not sent.
                    for (int i = 6; i < 24; i++) {
                        frameBuffer[2 + i] = binData.get(i);
                    }

                    // CRC over the first 26 bytes, stored high byte first in the last two.
                    int crcValue = calcCrc16(frameBuffer, frameLength - 2);

                    frameBuffer[frameLength - 2] = (byte) ((crcValue >> 8) & 0x0FF);
                    frameBuffer[frameLength - 1] = (byte) (crcValue & 0x0FF);

                    int firstZero = 8;

                    // Manufacturer: frame bytes from 8 up to the first zero byte, at most 6 bytes;
                    // if none of 8-14 is zero the break stops at 6.
                    for (firstZero = 8; frameBuffer[firstZero] != 0; firstZero++) {
                        if ((firstZero - 8) >= 6) {
                            break;
                        }
                    }

                    hostManufacturer = new String(frameBuffer, 8, firstZero - 8);

                    // Type: bytes from 14 up to the first zero, at most 6.
                    for (firstZero = 14; frameBuffer[firstZero] != 0; firstZero++) {
                        if ((firstZero - 14) >= 6) {
                            break;
                        }
                    }

                    hostType = new String(frameBuffer, 14, firstZero - 14);

                    // Version: bytes from 21 up to the first zero, at most 5; byte 20 is skipped.
                    for (firstZero = 21; frameBuffer[firstZero] != 0; firstZero++) {
                        if ((firstZero - 21) >= 5) {
                            break;
                        }
                    }

                    hostFirmwareVersion = new String(frameBuffer, 21, firstZero - 21);
                    tickCounter = 0;

                    App.sendData(frameBuffer, frameLength);
                } else {
                    showToast(R.string.hostup03);
                    timedOut = true;
                }
            } else {
                showToast(R.string.hostup04);
                timedOut = true;
            }
        } catch (Exception ex) {
            // A file that cannot be read ends the wait too.
            timedOut = true;
        } finally {
            // inputStream is null when the file could not be opened; the resulting exception is
            // swallowed by this catch.
            try {
                inputStream.close();
            } catch (Exception e) {
                //Do nothing...
            }
        }
    }

    /**
     * Toast on the main thread: the file checks run on FirmwareSendTask's or HostBinDownloadTask's
     * thread, which ends its wait on timedOut.
     */
    private void showToast(final int text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(HostUpActivity.this, getString(text), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the handler, timer task, receiver and UI handler at construction, so they exist
     * before onCreate registers or schedules them.
     */
    public HostUpActivity() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String message = "";

                // Message codes: 0 and 1 log download size and progress, 2 success, 4 HTTP error,
                // 5 network failure, 100 and 101 label refreshes, 110 a prompt, 120 the next
                // chunk.
                switch (msg.what) {
                    case 0: {
                        message = "" + contentLength;
                        Logger.info(logTag, message);
                        break;
                    }

                    case 1: {
                        // Integer percentage, e.g. 51200 of 204800 bytes gives 25%.
                        int cent = (bytesDownloaded * 100) / contentLength;
                        message = "" + bytesDownloaded + "byte";
                        Logger.info(logTag, message);
                        message = "" + cent + "%";
                        Logger.info(logTag, message);
                        break;
                    }

                    case 2: {
                        Toast toast = Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.hostup15),
                                Toast.LENGTH_LONG);
                        toast.show();

                        String title = getString(R.string.hostup05);
                        String content = getString(R.string.hostup06);
                        showResultDialog(title, content, 1);
                        break;
                    }

                    case 4: {
                        String title = getString(R.string.hostup16);
                        String content = getString(R.string.hostup17);
                        showResultDialog(title, content, 2);

                        break;
                    }

                    case 5: {
                        Toast toast = Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.hostup18),
                                Toast.LENGTH_LONG);
                        toast.show();

                        break;
                    }

                    // 100 is sent by onBootEvent for event 2 and refreshes the boot and PCB label.
                    case 100: {
                        bootInfoText.setText("" + App.getDeviceInfo().getBootinfo() / 100f + "" + App.getDeviceInfo().getPCBInfo());
                        break;
                    }

                    // 101 is sent by onBootEvent for event 1 and refreshes type and firmware
                    // labels.
                    case 101: {
                        hostTypeText.setText(" " + App.getDeviceInfo().getHostType());
                        firmwareText.setText("" + App.getDeviceInfo().getHostFirmwareVersion());
                        break;
                    }

                    // Runs only while dialogBuilder is null; it replaces the current dialog with a
                    // bottom prompt of full screen width and a third of its height, whose button
                    // returns to MainActivity and closes this screen.
                    case 110: {
                        if (dialogBuilder == null) {
                            View promptView = LayoutInflater.from(HostUpActivity.this).inflate(R.layout.prompt_activity, null);
                            messageText = (TextView) promptView.findViewById(R.id.prompt_text3);
                            confirmButton = (Button) promptView.findViewById(R.id.prompt_button);
                            if (HostUpActivity.this.currentDialog != null) {
                                HostUpActivity.this.currentDialog.dismiss();
                                HostUpActivity.this.currentDialog = null;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(HostUpActivity.this).setCancelable(false);
                            if (HostUpActivity.this.currentDialog == null) {
                                HostUpActivity.this.currentDialog = builder.create();
                                HostUpActivity.this.currentDialog.show();
                                Window window=HostUpActivity.this.currentDialog.getWindow();
                                window.setGravity(Gravity.BOTTOM);

                                WindowManager.LayoutParams lp= window.getAttributes();
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                                lp.width = displayMetrics.widthPixels;
                                lp.height = displayMetrics.heightPixels / 3;
                                window.setAttributes(lp);
                                HostUpActivity.this.currentDialog.setContentView(promptView);
                            }

                            messageText.setText(R.string.ErrorMessage_C);
                            confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HostUpActivity.this.currentDialog.dismiss();
                                    HostUpActivity.this.currentDialog = null;

                                    HostUpActivity.this.startActivity(new Intent(HostUpActivity.this, MainActivity.class));
                                    HostUpActivity.this.back(null);
                                }
                            });
                        }

                        break;
                    }

                    // Posted by onRawFrame for each accepted chunk request, so sendNextChunk runs
                    // on this handler's thread rather than the caller's.
                    case 120: {
                        Logger.info(logTag, "");
                        sendNextChunk();
                        break;
                    }

                    default: {
                        break;
                    }
                }

                super.handleMessage(msg);
            }
        };

        // Runs every 50 ms: every 40 ticks (2 s) during a transfer it adds one timeout step, and 5
        // steps, about 10 s without a frame or accepted reply resetting the counters, end the
        // transfer with timedOut and progress 100.
        pollTask = new TimerTask() {
            @Override
            public void run() {
                tickCounter++;

                if (tickCounter >= 40) {
                    tickCounter = 0;

                    if (transferActive == true) {
                        timeoutCounter++;

                        if (timeoutCounter >= 5) {
                            progress = 100;

                            timeoutCounter = 0;
                            transferActive = false;
                            timedOut = true;
                        }
                    }
                }
            }
        };

        // The version extra holds "current/latest"; e.g. "W_1.0/W_1.1" gives two differing
        // versions and a Wi-Fi update offer. A value without a second part, such as "x/", splits
        // to one element and is ignored.
        versionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (intent.getAction().equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_GET_WIFI_VERSION_RESPONSE")) {
                    String version = intent.getStringExtra("version");
                    if (version != null) {
                        String strVersion[] = version.split("/");
                        if (strVersion.length > 1) {
                            currentVersion = strVersion[0];
                            newVersion = strVersion[1];
                            checkVersion(currentVersion, newVersion);
                        }
                    }
                }
            }
        };

        currentDialog = null;
        // uiHandler carries the delayed runnables (timeouts, retries, dialog closing); logTag
        // becomes "HostUpActivity".
        uiHandler = new Handler();
        logTag = getClass().getSimpleName();
    }

    /**
     * Downloads the firmware at binURL into binData in 1024-byte blocks, posting message 0 once
     * and message 1 per block; returns true only when the whole body was read. A non-200 status
     * posts message 4; any exception returns false.
     */
    private boolean downloadBin(String binURL) {
        HttpURLConnection httpConnection = null;
        InputStream inputStream = null;
        byte[] dataBuffer = null;
        Message message = null;
        boolean ret = false;

        do {
            try {
                URL url = new URL(binURL);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setDoInput(true);
                httpConnection.setRequestProperty("User-agent", userAgent);
                httpConnection.setReadTimeout(10 * 1000);
                httpConnection.setConnectTimeout(10 * 1000);
                httpConnection.connect();

                inputStream = httpConnection.getInputStream();

                // break leaves the single-pass block with ret false; the disconnect after the
                // block still runs.
                if (httpConnection.getResponseCode() != 200) {
                    Logger.info(logTag, "");
                    message = new Message();
                    message.what = 4;
                    messageHandler.sendMessage(message);

                    break;
                }

                try {
                    dataBuffer = new byte[1024];
                    int length;
                    bytesDownloaded = 0;
                    contentLength = httpConnection.getContentLength();
                    // A file of 1 MiB or more is refused before reading; an unknown length (-1)
                    // passes here but later fails startFirmwareSend's equality check.
                    if (contentLength < MAX_BIN_FILE_SIZE) {
                        message = new Message();
                        message.what = 0;
                        messageHandler.sendMessage(message);
                        binData.clear();
                        while ((length = inputStream.read(dataBuffer, 0, 1024)) != -1) {
                            for (int i = 0; i < length; i++) {
                                binData.add(dataBuffer[i]);
                            }

                            bytesDownloaded += length;
                            Logger.info(logTag, "" + bytesDownloaded);

                            message = new Message();
                            message.what = 1;
                            messageHandler.sendMessage(message);
                        }
                        inputStream.close();
                    } else {
                        Logger.info(logTag, "文件下载失败，违法文件！");
                        break;
                    }

                    ret = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } while (false);

        if (httpConnection != null) {
            httpConnection.disconnect();
        }
        return ret;
    }

    /**
     * Chunk number last requested by the device, echoed in bytes 2-3 of each frame.
     */
    private int rxCount = 0;
    /**
     * Payload offset of the chunk being sent, set from the requested chunk number in onRawFrame.
     */
    private int sentBytes = 0;
    /**
     * Length of the last frame sent; onRawFrame uses it on the final acknowledgement.
     */
    private int frameLength = 0;
    /**
     * Holds the header frame; sendNextChunk reuses it for its 8-byte prefix.
     */
    private byte[] frameBuffer = new byte[28];
    private int waitCount = 0;

    /**
     * Checks the downloaded bytes and sends the header frame that starts the device transfer;
     * unlike loadLocalBin it requires the size to equal contentLength and does not read the name
     * fields.
     */
    private void startFirmwareSend() {
        do {
            try {
                int fileLength = binData.size();
                Logger.info(logTag, "bin File Length=" + fileLength);

                // e.g. Content-Length 2048 with only 2000 bytes received is rejected with a toast
                // and timedOut.
                if ((fileLength < MAX_BIN_FILE_SIZE) && (fileLength > 24) && (fileLength == contentLength)) {
                    if ((binData.get(0) == 'V') && (binData.get(1) == 'B')) {
                        binDataSize = fileLength - 24;

                        transferState = 1;
                        transferActive = true;
                        timeoutCounter = 0;
                        timedOut = false;

                        sentBytes = 0;
                        rxCount = 0;

                        frameLength = 28;

                        progress = 0;

                        frameBuffer[0] = (byte) 0xA9;
                        frameBuffer[1] = (byte) 0xC7;
                        frameBuffer[2] = (byte) ((rxCount >> 8) & 0x0FF);
                        frameBuffer[3] = (byte) (rxCount & 0x0FF);
                        frameBuffer[4] = (byte) ((binDataSize >> 16) & 0x0FF);
                        frameBuffer[5] = (byte) ((binDataSize >> 8) & 0x0FF);
                        frameBuffer[6] = (byte) (binDataSize & 0x0FF);
                        frameBuffer[7] = (byte) ((frameBuffer[0] ^ frameBuffer[1] ^ frameBuffer[2] ^ frameBuffer[3] ^ frameBuffer[4] ^ frameBuffer[5] ^ frameBuffer[6]) & 0x0FF);

                        for (int i = 6; i < 24; i++) {
                            frameBuffer[2 + i] = binData.get(i);
                        }

                        int crcValue = calcCrc16(frameBuffer, frameLength - 2);

                        frameBuffer[frameLength - 2] = (byte) ((crcValue >> 8) & 0x0FF);
                        frameBuffer[frameLength - 1] = (byte) (crcValue & 0x0FF);

                        Logger.info(logTag, "AppDataStart[0]=" + frameBuffer[0] +
                                "AppDataStart[1]=" + frameBuffer[1] +
                                "AppDataStart[RxDataSize-2]=" + frameBuffer[frameLength - 2] +
                                "AppDataStart[RxDataSize-1]=" + frameBuffer[frameLength - 1]);

                        tickCounter = 0;
                        App.sendData(frameBuffer, frameLength);
                    } else {
                        showToast(R.string.hostup03);
                        Logger.info(logTag, getString(R.string.hostup03));
                        timedOut = true;
                    }
                } else {
                    showToast(R.string.hostup04);
                    Logger.info(logTag, getString(R.string.hostup04));
                    timedOut = true;
                }
            } catch (Exception ex) {
                //Do nothing...
            }
        } while (false);
    }

    private int errorCode = 0;

    /**
     * Sends the chunk at sentBytes: 8-byte prefix, up to 400 payload bytes from binData after its
     * 24-byte header, and a 2-byte CRC. Ignored unless a transfer is in state 1.
     */
    public void sendNextChunk() {
        if ((transferState == 1) && (binDataSize < MAX_BIN_FILE_SIZE)) {
            byte[] chunk = null;

            // Full frames are 410 bytes; the last is shorter, e.g. payload 1000 at offset 800
            // gives 200 + 10 = 210. Exactly 400 remaining still uses 410.
            if ((sentBytes + 400) <= binDataSize) {
                frameLength = 410;
            } else {
                frameLength = (binDataSize - sentBytes) + 10;
            }

            chunk = new byte[frameLength];

            frameBuffer[0] = (byte) 0xA9;
            frameBuffer[1] = (byte) 0xC7;
            frameBuffer[2] = (byte) ((rxCount >> 8) & 0x0FF);
            frameBuffer[3] = (byte) (rxCount & 0x0FF);
            // Here bytes 4-6 carry the frame length, not the payload size as in the header frame.
            frameBuffer[4] = (byte) ((frameLength >> 16) & 0x0FF);
            frameBuffer[5] = (byte) ((frameLength >> 8) & 0x0FF);
            frameBuffer[6] = (byte) (frameLength & 0x0FF);
            frameBuffer[7] = (byte) ((frameBuffer[0] ^ frameBuffer[1] ^ frameBuffer[2] ^ frameBuffer[3] ^ frameBuffer[4] ^ frameBuffer[5] ^ frameBuffer[6]) & 0x0FF);

            for (int i = 0; i < 8; i++) {
                chunk[i] = frameBuffer[i];
            }

            Logger.info("HostUpActivity", "Appbindata.size()=" + binData.size());
            Logger.info("HostUpActivity", "SendDataNumTemp=" + sentBytes);

            for (int i = 8; i < frameLength - 2; i++) {
                // Frame byte i takes binData byte 24 + sentBytes + (i - 8), skipping the file
                // header.
                chunk[i] = binData.get(24 + sentBytes + (i - 8));
            }

            int crcValue = calcCrc16(chunk, frameLength - 2);
            chunk[frameLength - 2] = (byte) ((crcValue >> 8) & 0x0FF);
            chunk[frameLength - 1] = (byte) (crcValue & 0x0FF);

            Logger.info("HostUpActivity", "length=" + frameLength);
            Logger.info("HostUpActivity", "AppRxNumCount=" + rxCount);

            // Each chunk restarts the timeout window, so only silence after a chunk counts toward
            // the 10 s limit.
            tickCounter = 0;
            transferActive = true;
            timeoutCounter = 0;
            App.sendData(chunk, frameLength);
        }
    }

    AlertDialog.Builder dialogBuilder;
    private View dialogView;
    /**
     * Single slot for the waiting, progress and prompt dialogs; each step dismisses and clears it
     * before the next dialog takes its place.
     */
    private AlertDialog currentDialog = null;

    /**
     * Sends a local firmware file to the host: resets the error state, loads and starts the file
     * in loadLocalBin, waits for completion or timeout, and on success stores the manufacturer,
     * type and version read from the file header.
     */
    class FirmwareSendTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog(getString(R.string.hostup00));
            Logger.info(logTag, "");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            File ret = null;

            do {
                // errorCode is cleared so a code from an earlier error frame does not appear in
                // this result.
                retryCount = 0;
                errorCode = 0;
                retryStep = 0;
                dataReceived = false;
                loadLocalBin((String) params[0]);
                Logger.info(logTag, "已发送升级请求，等待主机响应");

                while ((transferState != 2) && (timedOut == false)) {
                    //Stall...
                }

                if (timedOut == true) {
                    transferSucceeded = false;
                    resetTransfer();
                    // progress 100 ends the progress dialog's thread, also for loadLocalBin
                    // failures, which do not touch progress.
                    progress = 100;
                    timeoutCounter = 0;
                    transferActive = false;
                    timedOut = false;

                    Logger.info(logTag, "固件发送超时");
                } else {
                    resetTransfer();
                    transferSucceeded = true;
                }
            } while (false);

            return ret;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            progress = 100;

            if (transferSucceeded) {
                App.getDeviceInfo().setHostFirmwareVersion(hostFirmwareVersion);
                App.getDeviceInfo().setHostType(hostType);
                App.getDeviceInfo().setHostManufacturer(hostManufacturer);

                hostTypeText.setText(" " + hostType);
                firmwareText.setText("" + hostFirmwareVersion);

                showResultDialog(getString(R.string.hostup05), getString(R.string.hostup06_1), 1);
                Logger.info(logTag, "");
            } else {
                // Same error mapping as the server path: 0xF5 with type 2, another device code
                // shown with type 3, no code (timeout or file failure) without a number.
                if (errorCode == 0xF5) {
                    showResultDialog(getString(R.string.hostup07_1), getString(R.string.hostup03) + " ERROR:" + errorCode, 2);
                } else if (errorCode != 0) {
                    showResultDialog(getString(R.string.hostup07_1), getString(R.string.hostup08_1) + " ERROR:" + errorCode, 3);
                } else {
                    showResultDialog(getString(R.string.hostup07_1), getString(R.string.hostup08_1), 3);
                }
                Logger.info(logTag, "");
            }
        }
    }

    private int retryCount;
    private int retryStep;

    /**
     * Shows a result dialog in actionDialog, separate from currentDialog, so the progress thread
     * dismissing currentDialog cannot close it; type 1 returns to MainActivity on confirm, 2 and 3
     * only close.
     */
    void showResultDialog(String title, String message, int type) {
        pendingAction = type;

        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_a1_layout, null);
        TextView titleText = dialogView.findViewById(R.id.DIALOG_layout_1_Text1);
        TextView subtitleText = dialogView.findViewById(R.id.DIALOG_layout_1_Text2);
        Button confirmButton = dialogView.findViewById(R.id.DIALOG_layout_1_button1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);

        titleText.setText(title);
        subtitleText.setText(message);
        actionDialog = builder.create();
        actionDialog.show();
        actionDialog.setContentView(dialogView);
        confirmButton.setText(getString(R.string.hostup02));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                actionDialog.dismiss();
                actionDialog = null;

                onDialogConfirmed();
            }
        });

        // 适配view
        ScreenAdapter.adaptView(dialogView);
    }

    /**
     * Only type 1 (a successful update) leaves this screen; types 2 and 3 need no action after
     * closing the dialog.
     */
    public void onDialogConfirmed() {
        if (pendingAction == 1) {
            startActivity(new Intent(HostUpActivity.this, MainActivity.class));
            back(null);
        } else if (pendingAction == 2) {
        } else if (pendingAction == 3) {
        }
    }

    TextView progressText;
    /**
     * Set by onRawFrame whenever a device frame arrives; FirmwareSendTask clears it before a
     * transfer.
     */
    static boolean dataReceived = false;

    /**
     * Progress dialog in currentDialog plus a polling thread that pushes progress to the bar every
     * 100 ms until it reaches 100, then dismisses currentDialog. Its button has no action, so it
     * cannot be closed by hand.
     */
    void showProgressDialog(String title) {
        dialogView = LayoutInflater.from(this).inflate(R.layout.hostup_dialog_layout, null);
        TextView titleText = dialogView.findViewById(R.id.hostup_layout_1_Text1);
        progressText = dialogView.findViewById(R.id.hostup_layout_1_Text2);
        progressBar = dialogView.findViewById(R.id.host_probar_id);
        Button confirmButton = dialogView.findViewById(R.id.hostup_layout_1_button1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);

        titleText.setText(title);
        currentDialog = builder.create();
        currentDialog.show();
        currentDialog.setContentView(dialogView);
        confirmButton.setText("");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


            }
        });

        // 适配view
        ScreenAdapter.adaptView(dialogView);
        progress = 0;
        updateProgress(progress);

        // 轮询进度，完成后关闭对话框
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends only once some path sets progress to 100: either task's onPostExecute, a
                // task failure branch or pollTask's timeout.
                while (progress < 100) {
                    try {
                        Thread.sleep(100);
                        updateProgress(progress);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
            }
        }).start();
    }

    /**
     * Percentage shared by onRawFrame, pollTask and both tasks, and polled by the progress thread.
     */
    static int progress = 0;

    /**
     * The parameter shadows the static field; the clamped value goes into progressValue so the UI
     * runnable shows it, e.g. 130 shows as 100%.
     */
    public void updateProgress(int progress) {
        progressValue = progress >= 100 ? 100 : progress;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 在这里执行更新progressText文本的ui操作
                progressText.setText(progressValue + "%");
                // 在这里执行更新progressBar的ui操作
                progressBar.setProgress(progressValue);
            }
        });
    }

    /**
     * Waiting dialog for the boot-mode wait; the posted waitTask drives the retries and rewrites
     * passText when it gives up.
     */
    void showPasswordDialog() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_enter_pass, null);
        passText = (TextView) dialogView.findViewById(R.id.pass_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
        currentDialog = builder.create();
        passText.setText(getString(R.string.hostup19));
        currentDialog.show();
        currentDialog.setContentView(dialogView);

        uiHandler.postDelayed(waitTask, 2000);
    }

    /**
     * Status line of the current waiting dialog, rewritten by VersionQueryTask and waitTask.
     */
    private TextView passText;

    /**
     * volatile: the tasks' wait loops read these while other threads set them.
     */
    private volatile int transferState = 0;
    private volatile boolean waitTimedOut = false;
    /**
     * Timeout steps counted by pollTask, reset by each frame sent and each accepted reply; 5 steps
     * end the transfer.
     */
    private int timeoutCounter = 0;

    /**
     * CRC-16 with initial value 0xFFFF, reflected polynomial 0xA001 and no final XOR, over the
     * first length bytes; length 0 returns 0xFFFF. Frames store it high byte first.
     */
    public static int calcCrc16(byte[] data, int length) {
        int crc16 = 0xFFFF;
        for (int i = 0; i < length; i++) {
            int value = data[i];
            // Java bytes are signed, so e.g. (byte) 0xA9 reads as -87 and becomes 169.
            if (value < 0) value += 256;
            crc16 ^= (value & 0x00ff);
            for (int j = 0; j < 8; j++) {
                if ((crc16 & 0x01) == 1) {
                    crc16 = (crc16 >> 1) ^ 0xa001;
                } else {
                    crc16 >>= 1;
                }
            }
        }

        //此处增加处理完16bit数据后，清除16bit以上的bit。
        crc16 = crc16 & 0xFFFF;
        return crc16;
    }

    /**
     * Called by both tasks after their wait; transferState 0 makes onRawFrame ignore further chunk
     * replies.
     */
    public void resetTransfer() {
        binData.clear();

        transferState = 0;
        sentBytes = 0;
        rxCount = 0;
        frameLength = 0;
    }

    /**
     * Forwards through messageHandler so the labels are updated on its thread.
     */
    @Override
    public void onBootEvent(int event) {
        if (event == 1) {
            messageHandler.sendEmptyMessage(101);
        } else if (event == 2) {
            messageHandler.sendEmptyMessage(100);
        }
    }

    /**
     * Device reply: data[1..2] is a big-endian chunk number and data[3] a status. Statuses 0x01
     * and 0x10 request a chunk, 0x02 marks completion, 0x20 an error with its code in data[1].
     * Only handled while a transfer is in state 1.
     */
    @Override
    public void onRawFrame(byte[] data, int length) {
        dataReceived = true;

        Logger.info(logTag, "" + data[3]);

        if (transferState == 1) {
            int chunkNumber = (data[1] & 0xFF) * 256 + (data[2] & 0xFF);

            if ((data[3] == 0x01) || (data[3] == 0x10)) {
                // Chunk n starts at payload offset 400 * (n - 1), e.g. chunk 3 at 800; an offset
                // at or past the payload end sets state 0xFF instead of sending.
                sentBytes = 400 * (chunkNumber - 1);

                if (sentBytes >= binDataSize) {
                    transferState = 0xFF;
                    Logger.info(logTag, "若进入则意味着主机端发送指令有误");
                } else {
                    rxCount = chunkNumber;
                    Logger.info(logTag, "AppRxNumCount=" + rxCount);
                    timeoutCounter = 0;
                    Message message = new Message();
                    message.what = 120;
                    messageHandler.sendMessage(message);

                    Logger.info(logTag, "" + data[3]);
                }
            }

            // Completion: state 2 ends the task's wait loop as a success.
            if (data[3] == 0x02) {
                sentBytes += frameLength - 8;
                transferState = 2;
                timeoutCounter = 0;

                Logger.info(logTag, "固件升级成功，已发送 " + sentBytes + " byte");
                Logger.info(logTag, "固件升级成功，已发送 " + rxCount + "");
            }

            // Error: timedOut ends the task's wait loop and errorCode picks the failure message.
            if (data[3] == 0x20) {
                transferState = 0xFF;
                transferActive = false;
                timedOut = true;

                errorCode = (data[1] & 0x0FF);

                Logger.info(logTag, "" + (data[1] & 0x0FF));
                Logger.info(logTag, "" + (data[0] & 0x0FF));
                Logger.info(logTag, "");
            }

            // Percentage of the payload sent, e.g. 800 of 2000 gives 40; binDataSize is at least 1
            // here because state 1 is only set for files longer than 24 bytes.
            progress = (100 * sentBytes / binDataSize);
        }

        // Once complete, timeout counting stops.
        if (transferState == 2) {
            timeoutCounter = 0;
            transferActive = false;
        }
    }

    public static String getCurrentVersion() {
        return currentVersion;
    }

    // 根据登录用户id读取硬件版本
    private void loadVersionPrefs() {
        // The per-user key is the device uid followed by "version"; newVersion starts equal, so
        // this first check offers no Wi-Fi update.
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        currentVersion = prefs.getString(App.getDeviceInfo().getUid() + "version", "");
        newVersion = currentVersion;
        versionLoaded = false;
        checkVersion(currentVersion, newVersion);
        // When online, asks for the device again; a version answer arrives through versionReceiver
        // and reruns checkVersion.
        if (App.getDeviceInfo().isOnLine()) {
            requestDeviceAdd();
        }
    }

    private void requestDeviceAdd() {
        Logger.info(logTag, "");

        // Local broadcast carrying the device uid, sent through App's broadcast manager.
        Intent intent = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_ADD_DEVICE_REQUEST");
        intent.putExtra("uid", App.getDeviceInfo().getUid());
        App.getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Offers a Wi-Fi update when current and latest differ, or clears the offer when equal, in
     * both cases only while updateState is 0 or below, and shows the current version. current is
     * stored under the user's key either way.
     */
    private void checkVersion(final String current, final String latest) {
        Logger.info(logTag, "" + current.trim() + ">>" + latest.trim());

        // The UI part runs through runOnUiThread because callers include the broadcast receiver
        // and onActivityResult.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!current.equals(latest)) {
                    Logger.info(logTag, "WIFI版本需要更新: " + current.trim() + ">>" + latest.trim());
                    if (updateState <= 0) {
                        updateButton.setEnabled(true);
                        updateButton.setBackgroundResource(R.drawable.button0);
                        updateButton.setTextColor(Color.WHITE);
                        updateButton.setText(getString(R.string.hostup31) +
                                getString(R.string.hostup36) + extractVersion(latest));

                        updateState = 2;
                    }

                } else {
                    if (updateState <= 0) {
                        updateButton.setEnabled(false);
                        updateButton.setBackgroundResource(R.drawable.host_update_btn00);
                        updateButton.setTextColor(0xFF686868);
                        updateButton.setText(getString(R.string.hostup34));
                        updateState = 0;
                    }
                }

                wifiFirmwareText.setText(extractVersion(current));
            }
        });

        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(App.getDeviceInfo().getUid() + "version", current);
        editor.apply();
    }

    /**
     * Returns the second underscore part when there is one, e.g. "W_2.3_x" gives "2.3" and "2.3"
     * stays "2.3"; an empty input returns null.
     */
    private String extractVersion(String version) {
        String curVersion = null;
        if (!version.isEmpty()) {
            curVersion = version;
            String strVersion[] = version.split("_");
            if (strVersion.length > 1) {
                curVersion = strVersion[1];
            }
        }
        return curVersion;
    }
}
