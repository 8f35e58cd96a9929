/*
 * Runs the device control screen. It logs in to the App device, runs a host sync handshake and
 * polls the host every 2 s. It mirrors device state in the buttons, top texts, error banner and
 * consumable notifications, and draws a pan- and pinch-zoomable map fed through MapManager.
 * onCreate runs initViews, loadPreferences, bindListeners and startLogin in that order. A success
 * broadcast reaches loginHandler message 0, which may start syncRunnable and always starts the
 * HostInfoRunnable poll. Timer and decoder callbacks hand UI work to loginHandler or errorHandler
 * by message number. Failure paths end in message 110, mostly through onLoginFailed.
 */
package com.garnotix.qq9.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.api.device.ApiCommand;
import com.garnotix.qq9.api.device.DeviceFrameDecoder;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.Logger;
import com.garnotix.qq9.helper.screen.ScreenAdapter;
import com.garnotix.qq9.modules.LoaclMap.Map;
import com.garnotix.qq9.modules.LoaclMap.MapManager;
import com.garnotix.qq9.modules.settings.AppSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The screen is its own touch listener for the map layer, and also the listener for device frames
 * and map manager events. Callbacks such as onStatusUpdated and onDataUpdated only post a message
 * to loginHandler, so the view updates run on the thread that created the handler, which is the
 * main thread.
 */
public class OperateActivity extends BaseActivity implements View.OnTouchListener, DeviceFrameDecoder.DeviceEventListener, MapManager.Listener {

    // ==================== 静态字段 ====================
    public static RelativeLayout map_layout;
    /**
     * Every path that changes draw_matrix (initViews, resetMap, onTouch) sets this to 2 before
     * invalidating the map view.
     */
    public static int redraw_flag = 2;
    /**
     * Held statically, so the Map from an earlier instance is still referenced when a new one is
     * built; initViews replaces it on each creation.
     */
    public static Map map;

    public static Matrix matrix = new Matrix();
    /**
     * Base transform copied into savedMatrix at the start of every one-finger or two-finger
     * gesture; only resetMap replaces it, with an identity matrix.
     */
    public static Matrix initial_matrix = new Matrix();
    /**
     * Live map transform: it starts as a 1.5x scale, and each gesture step rebuilds it from
     * savedMatrix plus one translate or scale.
     */
    public static Matrix draw_matrix = new Matrix();

    // ==================== 实例字段 ====================
    private final String CLASS_NAME = "OperateActivity";
    /**
     * Broadcast and timeout callbacks check for 2 or 3 (started or resumed) before starting a
     * background login or showing a toast.
     */
    private int lifecycleState;  // 生命周期状态：1=onCreate, 2=onStart, 3=onResume, 4=onPause, 5=onStop, 6=onDestroy, 7=onRestart

    // ==================== UI：主布局 ====================
    private TextView topText1, topText2;
    private TextView tv_clean_area, tv_battery_left, tv_clean_time;
    private Button bt_home, bt_clean, bt_locate;
    private RelativeLayout function_menu;
    private Button function_button;
    private Button bt_function_01, bt_function_02, bt_function_03, bt_function_04;
    private TextView tv_function_01, tv_function_02, tv_function_03, tv_function_04;

    // ==================== UI：对话框 ====================
    private AlertDialog loginDialog, promptDialog, syncDialog;
    /**
     * Text view of whichever login or sync dialog was inflated last; showLoginDialog,
     * showLoginRetry and startHostLoginSync each reassign it, so the timeout runnables write into
     * the newest dialog.
     */
    private TextView passText;
    /**
     * The prompt text and button belong to the bottom prompt dialog built by loginHandler message
     * 120.
     */
    TextView promptText;
    Button promptButton;
    /**
     * Container of the error banner, looked up again on each showErrorReminder call.
     */
    private RelativeLayout reminder_view;

    // ==================== 状态数据 ====================
    private String device_name;
    /**
     * Filled by showMenu from a comma-separated string resource; openMapFile indexes the same
     * array.
     */
    private String[] menuItems;
    /**
     * Kept so a new home-button toast cancels the previous one, and so onPause and onStop can
     * cancel it.
     */
    private Toast toast;
    /**
     * Starts true to match the expanded layout; the post in initViews collapses the menu once the
     * view has a width.
     */
    private boolean menuExpanded = true;
    /**
     * Finger distance when the second pointer went down; each pinch step scales by current
     * distance divided by this.
     */
    private float startSpacing;

    // ==================== 登录/同步相关 ====================
    private MapManager mapController;
    /**
     * The "config" preferences file, read in loadPreferences and written in onDestroy, with keys
     * prefixed QQ9_HOST_.
     */
    private SharedPreferences prefs;
    /**
     * Counts 2 s timer ticks spent in login state 1; the tick that takes it past 10 aborts the
     * login, about 22 s after the wait began.
     */
    private int loginWaitCount;
    /**
     * Background timer that watches for a login stuck in state 1; onDestroy cancels it.
     */
    private Timer checkTimer;
    /**
     * Phase counter of syncRunnable: 0-5 send a sync packet, 6-11 only wait, 12 shows the timeout
     * text, 13 fails the login, 14 stops the loop.
     */
    private int syncStep;
    /**
     * Time of the last logout through message 110; 0 until the first one. A reconnect within 20 s
     * of it keeps the host sync status.
     */
    private long lastHostSyncTime = 0;
    /**
     * Counts code-1 login results while the app sync flag is set; the second one ends the sync.
     */
    private int syncAckCount;

    // ==================== 触摸/手势相关 ====================
    private int mode;
    /**
     * Six state slots read by updateButtonStates: 0 home, 1 clean, 2 fan, 3 clean mode 0-3, 4
     * bump, 5 standard 1-3. updateHostState refills them from the device, and handleButtonClick
     * advances slots 3 and 5 locally.
     */
    private int[] button_status = {0, 0, 0, 0, 0, 0};
    private PointF startPoint = new PointF();
    private PointF mid;
    /**
     * Snapshot of initial_matrix taken at ACTION_DOWN or ACTION_POINTER_DOWN, so each move step
     * applies the whole gesture offset to the same base instead of adding it again.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * True while longPressRunnable is pending after a finger went down; each cancel path sets it
     * back to false.
     */
    boolean isLongPress;

    // ==================== 错误提示 ====================
    public int host_error = 0;

    // ==================== Handler 和 Runnable ====================
    private Handler mHandler = new Handler();

    boolean visibleFlag = false; // 页面显示

    /**
     * longPressRunnable is posted 1500 ms after ACTION_DOWN. A move of more than 10 px, a second
     * finger or lifting the finger removes it; otherwise it opens the menu through message 230.
     */
    Handler longPressHandler = new Handler();
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(CLASS_NAME, "长按2秒");
            isLongPress = false;
            loginHandler.sendEmptyMessage(230);
        }
    };

    // ==================== 其他 ====================
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps four broadcast actions to loginHandler messages or direct calls, so everything
            // that touches views happens on the main thread.
            String action = intent.getAction();
            if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_LOGIN_DEVICE_RESPONSE")) {
                // The login response carries a "status" extra; any value other than "success" is
                // handled as failure code 1, which shows the retry dialog.
                if (intent.getStringExtra("status").equals("success")) {
                    Logger.info(CLASS_NAME, "设备连接成功");
                    loginHandler.sendEmptyMessage(0);
                } else {
                    loginHandler.sendEmptyMessage(1);
                    Logger.info(CLASS_NAME, "连接失败");
                }
            } else if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_ONLINE_RESPONSE")) {
                Logger.info(CLASS_NAME, "收到设备在线消息");
                // A device-online notice starts a background login only when nothing is logged in,
                // the screen is started or resumed, and no settings sub-screen is open.
                if ((App.getDevice().getDevLoginState() == 0) && (lifecycleState == 2 || lifecycleState == 3) && (MapConfig.subScreen < 0)) {
                    loginHandler.sendEmptyMessage(1005);
                }
            } else if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_OFFLINE_RESPONSE")) {
                Logger.info(CLASS_NAME, "收到设备离线消息");
                // Going offline forces a relogin with reason 1 and sync status -1, so the next
                // successful login runs a full map sync.
                onForceRelogin();
            } else if (action.equals("com.garnotix.qq9.activity.ConsumableActivity")) {
                Logger.info(CLASS_NAME, "收到设备耗材数据");
                // The consumables broadcast only re-checks the stored brush and filter times; it
                // carries no data used here.
                checkConsumables();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // subScreen -1 marks this screen as in front; handleTopButton sets it to 0 while
        // SettingActivity is open.
        lifecycleState = 1;
        device_name = App.getDevice().getName();
        // 页面启动
        MapConfig.operateActivity = this;
        MapConfig.subScreen = -1;

        // The order matters: loadPreferences ends in onStatusUpdated, which touches views created
        // by initViews, and bindListeners registers the receiver before startLogin, so the login
        // response cannot arrive unheard.
        initViews();
        loadPreferences();
        bindListeners();
        startLogin();
    }

    /**
     * 初始化所有视图和UI
     */
    private void initViews() {
        setContentView(R.layout.activity_operate);
        // Scales the layout against a 1080x1920 design size before the views are read.
        ScreenAdapter.init(this, false, 1080, 1920);
        ScreenAdapter.adaptActivity(this);

        // 初始化顶部信息
        map_layout = (RelativeLayout) findViewById(R.id.map9_layout);
        topText1 = (TextView) findViewById(R.id.top_layout_text01);
        topText2 = (TextView) findViewById(R.id.top_layout_text02);
        tv_clean_area = (TextView) findViewById(R.id.tv_clean_area);
        tv_battery_left = (TextView) findViewById(R.id.tv_battery_left);
        tv_clean_time = (TextView) findViewById(R.id.tv_clean_time);

        // 设置字体
        Typeface typeface = Typeface.createFromAsset(getAssets(), "DS_Digital.TTF");
        // The three counters use the DS_Digital font loaded from the assets folder.
        tv_clean_area.setTypeface(typeface);
        tv_battery_left.setTypeface(typeface);
        tv_clean_time.setTypeface(typeface);

        // 初始化底部按钮
        bt_home = (Button) findViewById(R.id.bt_home);
        bt_clean = (Button) findViewById(R.id.bt_clean);
        bt_locate = (Button) findViewById(R.id.bt_locate);

        // 初始化右侧功能菜单
        function_menu = (RelativeLayout) findViewById(R.id.rl_function_menu);
        function_button = (Button) findViewById(R.id.bt_function_button);
        bt_function_01 = (Button) findViewById(R.id.bt_function_01);
        bt_function_02 = (Button) findViewById(R.id.bt_function_02);
        bt_function_03 = (Button) findViewById(R.id.bt_function_03);
        bt_function_04 = (Button) findViewById(R.id.bt_function_04);

        tv_function_01 = (TextView) findViewById(R.id.tv_function_01);
        tv_function_02 = (TextView) findViewById(R.id.tv_function_02);
        tv_function_03 = (TextView) findViewById(R.id.tv_function_03);
        tv_function_04 = (TextView) findViewById(R.id.tv_function_04);

        // 初始化右侧菜单为展开状态
        menuExpanded = true;
        // Posting waits until after layout: animateFunctionMenu moves the menu by 80% of its
        // width, which is still 0 before the first layout pass.
        function_menu.post(new Runnable() {
            @Override
            public void run() {
                if (menuExpanded) {
                    Logger.info(CLASS_NAME, "收缩侧功能菜单");
                    menuExpanded = false;
                    animateFunctionMenu(function_menu, false);
                }
            }
        });

        MapConfig.operateActivity = this;
        if (MapConfig.subScreen < 0) {
            // Login state 2 means logged in. The host mode is set to 0 or to 11 only to pick the
            // first top text; updateHostState overwrites it later.
            if (App.getDevice().getDevLoginState() == 2) {
                App.getDevice().setHostSysMode(0);
                setTopTexts(device_name, getString(R.string.opera01));
            } else {
                App.getDevice().setHostSysMode(11);
                setTopTexts(device_name, getString(R.string.opera51));
            }
        }

        updateStatusTexts(App.getDevice().getHostCleanArea(), App.getDevice().getHostBattery(), App.getDevice().getHostCleanTime());
        updateButtonStates();

        // The static map field may still hold the Map of an earlier instance, so the layout is
        // cleared before a fresh Map is added.
        if (map != null) {
            map_layout.removeAllViews();
        }
        map = new Map(OperateActivity.this);
        map_layout.addView(map);
        map_layout.setOnTouchListener(this);

        // The MapManager draws into the new Map and calls back into this screen. clearAll runs
        // before restoreFromCache, so only cached points appear at start.
        mapController = new MapManager(this, map, this);
        draw_matrix = new Matrix();
        draw_matrix.postScale(1.5f, 1.5f);
        redraw_flag = 2;
        mapController.clearAll();
        mapController.restoreFromCache();
    }

    /**
     * 加载用户偏好和设置
     */
    private void loadPreferences() {
        // Session defaults: battery shown as 100, and sync status -1 so the first login runs a
        // full host sync.
        App.getDevice().setHostBattery(100);
        App.getDevice().setHostSyncStatus(-1);
        resetState();
        // Random value from 0 to 65534. Its high and low bytes go into bytes 5 and 6 of the sync
        // and logout packets.
        App.getDevice().setLoginRandom((int) (Math.random() * 65535));

        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Cached host details are applied only when the uid saved in onDestroy matches the current
        // device, so another device's firmware or consumable times are not restored.
        if ((App.getDevice() != null) && (App.getDevice().getUid().equals(prefs.getString("QQ9_HOST_getUid", "null")))) {
            App.getDevice().setCleanmode(prefs.getInt("QQ9_HOST_CleanMode", 0));
            App.getDevice().setHostFirmwareVersion(prefs.getString("QQ9_HOST_HostFirmwareVersion", null));
            App.getDevice().setHostType(prefs.getString("QQ9_HOST_HostType", null));
            App.getDevice().setHostManufacturer(prefs.getString("QQ9_HOST_HostManufacturer", null));
            // The float, int and string defaults (0, 0.0f, null) stand for values the host has not
            // reported yet.
            App.getDevice().setBootinfo(prefs.getFloat("QQ9_HOST_bootinfo", 0.0f));
            App.getDevice().setPCBInfo(prefs.getInt("QQ9_HOST_PCBInfo", 0));
            App.getDevice().setRollBrushTime(prefs.getInt("QQ9_HOST_RollBrushTime", 0));
            App.getDevice().setSideBrushTime(prefs.getInt("QQ9_HOST_SideBrushTime", 0));
            App.getDevice().setHEPATime(prefs.getInt("QQ9_HOST_HEPATime", 0));
        }

        ProductGuideActivity.userInfoUp = prefs.getBoolean("QQ9_HOST_UserInfoUp", true);
        // Runs updateHostState through message 240, so the buttons show the restored clean mode
        // right away.
        onStatusUpdated();
    }

    /**
     * 绑定所有监听器和广播
     */
    private void bindListeners() {
        // 顶部按钮点击事件
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area acts like the hardware back key: both go through
                // handleTopButton(0).
                handleTopButton(0);
            }
        });
        findViewById(R.id.top_layout_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTopButton(2);
            }
        });
        findViewById(R.id.top_layout_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTopButton(3);
            }
        });

        // 底部按钮点击
        bt_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(v);
            }
        });
        bt_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(v);
            }
        });
        bt_locate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The locate button does not move the robot; it only resets the map transform to
                // the 1.5x default.
                resetMap();
            }
        });

        // 右侧功能菜单切换
        function_button.setOnClickListener(new android.view.View.OnClickListener() {
            // The arrow button and the menu body toggle the same flag, so tapping either one
            // expands or collapses the menu.
            public void onClick(View v) {
                if (menuExpanded) {
                    menuExpanded = false;
                    animateFunctionMenu(function_menu, false);
                } else {
                    menuExpanded = true;
                    animateFunctionMenu(function_menu, true);
                }
            }
        });
        function_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (menuExpanded) {
                    menuExpanded = false;
                    animateFunctionMenu(function_menu, false);
                } else {
                    menuExpanded = true;
                    animateFunctionMenu(function_menu, true);
                }
            }
        });

        // 功能按钮点击
        bt_function_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(v);
            }
        });
        bt_function_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(v);
            }
        });
        bt_function_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(v);
            }
        });
        bt_function_04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(v);
            }
        });

        // 广播接收
        App.getBroadcastManager().registerReceiver(mReceiver, buildIntentFilter());
        // The frame decoder holds a single static listener; back clears it again before this
        // screen is removed.
        DeviceFrameDecoder.setEventListener(this);
        // Clears any poll or sync runnables still queued before a new login starts.
        syncHandler.removeCallbacks(syncRunnable);
        mHandler.removeCallbacks(HostInfoRunnable);

        // 定时检查卡在登录中的情况
        if (checkTimer == null) {
            checkTimer = new Timer();
        }
        // Checks every 2 s after a 0.5 s delay, on the timer's own thread. onLoginFailed only sets
        // values and sends message 110, so the teardown still runs on the main thread.
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (App.getDevice().getDevLoginState() == 1) {
                    loginWaitCount++;
                    // Example: the 11th tick in state 1 counts as an offline attempt and fails the
                    // login with reason 4.
                    if (loginWaitCount > 10) {
                        Logger.info(CLASS_NAME, "检测到卡在登录中");
                        loginWaitCount = 0;
                        countOfflineAttempt();
                        onLoginFailed(4, -1);
                    }
                }
            }
        }, 500, 2000);
    }

    /**
     * 连接设备
     */
    private void connectDevice() {
        // Connection is by device uid; without an API client nothing is connected, and the
        // password send one second later in sendLoginRequest still runs.
        if (App.getApiClient() != null) {
            App.getApiClient().connect(App.getDevice().getUid());
        }
    }

    /**
     * 构建广播 IntentFilter
     */
    private IntentFilter buildIntentFilter() {
        // These four actions must match the checks in mReceiver; an action missing here is never
        // delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_LOGIN_DEVICE_RESPONSE");
        filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_ONLINE_RESPONSE");
        filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_OFFLINE_RESPONSE");
        filter.addAction("com.garnotix.qq9.activity.ConsumableActivity");
        return filter;
    }

    /**
     * Zeroes every retry and timeout counter and turns automatic login back on, giving each new
     * screen three fresh strikes.
     */
    private void resetState() {
        AppSettings.setOfflineAttempts(0);
        AppSettings.setAutoLoginEnabled(true);
        loginWaitCount = 0;
        AppSettings.setSilentTicks(0);
        AppSettings.setSyncTimeouts(0);
        AppSettings.setHostTimeouts(0);
    }

    // ==================== Lifecycle ====================
    @Override
    protected void onStart() {
        // Returning from the settings screen (subScreen >= 0) switches back to the main screen and
        // redraws the status.
        super.onStart();
        lifecycleState = 2;
        device_name = App.getDevice().getName();

        if (MapConfig.subScreen >= 0) {
            MapConfig.subScreen = -1;
            refreshStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleState = 3;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The prompt dialog is dismissed here; message 120 builds a new one if the host still
        // needs it.
        lifecycleState = 4;
        if(toast!= null){
            toast.cancel();
        }
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleState = 5;
        visibleFlag = false;
        if(toast!= null){
            toast.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown logs the device out, cancels every notification, unregisters the receiver,
        // disconnects and stops the stuck-login timer.
        super.onDestroy();
        lifecycleState = 6;
        promptDialog = null;
        App.getDevice().setDevLoginState(0);
        cancelNotification(-1);

        if (mReceiver != null) {
            App.getBroadcastManager().unregisterReceiver(mReceiver);
        }

        if (App.getApiClient() != null) {
            App.getApiClient().disconnect(App.getDevice().getUid());
        }

        if (checkTimer != null) {
            checkTimer.cancel();
        }

        // Map points are saved before the manager is released, so restoreFromCache can show them
        // next time.
        if (mapController != null) {
            mapController.saveCurrentPoints();
            mapController.release();
        }

        // 保存偏好设置
        try {
            // Keys written here are the ones loadPreferences reads, including the uid that checks
            // the cache on the next start.
            if (prefs == null) {
                prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("QQ9_HOST_UserInfoUp", ProductGuideActivity.userInfoUp);
            editor.putInt("QQ9_HOST_CleanMode", App.getDevice().getCleanmode());
            editor.putInt("QQ9_HOST_RollBrushTime", App.getDevice().getRollBrushTime());
            editor.putInt("QQ9_HOST_SideBrushTime", App.getDevice().getSideBrushTime());
            editor.putInt("QQ9_HOST_HEPATime", App.getDevice().getHEPATime());
            editor.putString("QQ9_HOST_HostFirmwareVersion", App.getDevice().getHostFirmwareVersion());
            editor.putString("QQ9_HOST_HostType", App.getDevice().getHostType());
            editor.putString("QQ9_HOST_HostManufacturer", App.getDevice().getHostManufacturer());
            editor.putFloat("QQ9_HOST_bootinfo", App.getDevice().getBootinfo());
            editor.putInt("QQ9_HOST_PCBInfo", App.getDevice().getPCBInfo());
            if (App.getDevice() != null) {
                editor.putString("QQ9_HOST_getUid", App.getDevice().getUid());
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    /**
     * onRestart
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        lifecycleState = 7;
    }

    /**
     * ==================== 生命周期结束 ====================
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super is not called and the result stays false; the exit goes through
        // handleTopButton(0), which does nothing while a sub-screen is open.
        boolean flag = false;
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleTopButton(0);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    /**
     * 开始登录流程
     */
    void startLogin() {
        Logger.info(CLASS_NAME, "login +" + App.getDevice().isOnLine());
        // An offline device fails at once with reason 1, without a dialog or a timeout.
        if (!App.getDevice().isOnLine()) {
            onLoginFailed(1, -1);
        } else {
            // State 1 marks a login in progress; the stuck-login timer only counts in this state.
            App.getDevice().setDevLoginState(1);
            setTopTexts(device_name, getString(R.string.opera69));
            loginWaitCount = 0;
            showLoginDialog();
            sendLoginRequest();

            // 登录超时处理
            loginTimeoutTask = new Runnable() {
                public void run() {
                    passText.setText(R.string.opera72);
                    loginHandler.postDelayed(new Runnable() {
                        public void run() {
                            if ((loginDialog != null) && (loginDialog.isShowing())) {
                                loginDialog.dismiss();
                                loginDialog = null;
                            }
                            countOfflineAttempt();
                            onLoginFailed(5, -1);
                        }
                    }, 2000L);
                }
            };
            // The task is kept in loginTimeoutTask so success, retry or a back press can remove
            // it. Without that, it shows its text after 10 s and fails with reason 5 two seconds
            // later, 12 s in all.
            loginHandler.postDelayed(loginTimeoutTask, 10000L);
        }
    }

    /**
     * 发送登录请求
     */
    private void sendLoginRequest() {
        Logger.info(CLASS_NAME, "发起登录");
        // The connect call goes first, and the password is sent one second later, which gives the
        // connection time to open.
        connectDevice();
        loginHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The password string is sent as bytes, with its string length as the length
                // argument.
                App.getApiClient().sendData(App.getDevice().getUid(),
                        App.getDevice().getPassword().getBytes(),
                        App.getDevice().getPassword().length()
                );
            }
        }, 1000L);
    }

    /**
     * 显示登录对话框
     */
    private void showLoginDialog() {
        // Content is set after show(), so the custom view replaces the dialog's default layout.
        View view = LayoutInflater.from(OperateActivity.this).inflate(R.layout.dialog_enter_pass, null);
        passText = (TextView) view.findViewById(R.id.pass_text);
        AlertDialog.Builder builder = new AlertDialog.Builder(OperateActivity.this).setCancelable(false);
        loginDialog = builder.create();
        loginDialog.show();
        loginDialog.setContentView(view);
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back event counts (repeat count 0). It closes the dialog, fails
                // with reason 1 and removes the pending timeout, so no second failure follows.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    if ((loginDialog != null) && (loginDialog.isShowing())) {
                        loginDialog.dismiss();
                        loginDialog = null;
                        onLoginFailed(1, -1);
                        if ((loginHandler != null) && (loginTimeoutTask != null)) {
                            loginHandler.removeCallbacks(loginTimeoutTask);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 后台登录（不显示对话框）
     */
    void startBackgroundLogin() {
        // Runs only from state 0 with automatic login on; three failed attempts in
        // countOfflineAttempt switch it off.
        if ((App.getDevice().getDevLoginState() != 0) || (!AppSettings.isAutoLoginEnabled())) {
            return;
        }
        if ((loginDialog != null) && (loginDialog.isShowing())) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        // The same steps as startLogin, but without a dialog; its timeout fails with reason 6
        // instead of 5 after 10 s plus 2 s.
        App.getDevice().setDevLoginState(1);
        setTopTexts(device_name, getString(R.string.opera69));
        loginWaitCount = 0;
        sendLoginRequest();

        // 登录超时处理
        loginTimeoutTask = new Runnable() {
            public void run() {
                loginHandler.postDelayed(new Runnable() {
                    public void run() {
                        if ((loginDialog != null) && (loginDialog.isShowing())) {
                            loginDialog.dismiss();
                            loginDialog = null;
                        }
                        countOfflineAttempt();
                        Logger.info(CLASS_NAME, "后台登录超时");
                        onLoginFailed(6, -1);
                    }
                }, 2000L);
            }
        };
        loginHandler.postDelayed(loginTimeoutTask, 10000L);
    }

    /**
     * 显示登录重试
     */
    private void showLoginRetry(final int code) {
        // The pending login timeout is removed first, so this retry flow is the only one that ends
        // the attempt.
        loginHandler.removeCallbacks(loginTimeoutTask);
        if ((loginDialog == null) || (!loginDialog.isShowing())) {
            View localView = LayoutInflater.from(OperateActivity.this).inflate(R.layout.dialog_enter_pass, null);
            passText = (TextView) localView.findViewById(R.id.pass_text);
            passText.setText(R.string.opera78);
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(OperateActivity.this).setCancelable(false);
            loginDialog = localBuilder.create();
            loginDialog.show();
            loginDialog.setContentView(localView);
        }
        // Code 2 and code 1 show different texts. Both fail with reason 1 after 2 s, and only code
        // 1 also counts an offline attempt and leaves the screen.
        if (code == 2) {
            passText.setText(R.string.opera78);
        } else if (code == 1) {
            passText.setText(R.string.opera70);
        }
        loginHandler.postDelayed(new Runnable() {
            public void run() {
                if ((loginDialog != null) && (loginDialog.isShowing())) {
                    loginDialog.dismiss();
                    loginDialog = null;
                }
                onLoginFailed(1, -1);
                if (code == 1) {
                    countOfflineAttempt();
                    // The user may have left with back during these 2 s.
                    if (!isFinishing()) {
                        back(null);
                    }
                }
            }
        }, 2000L);
    }

    // ==================== 错误和对话框相关 ====================

    /**
     * 显示错误提示
     */
    void showErrorReminder(Context context, int error_id, String path, String error_str) {
        // The id is stored even when it is 0; 0 draws nothing, but updateHostState then sees no
        // banner on screen.
        host_error = error_id;
        if (error_id > 0) {
            // The banner is sized in units of one 46th of the view height. Example: height 1840
            // gives a unit of 40, a top of 40*0.62+160 = 184.8 px, a height of 96 px and a 64 px
            // icon.
            int i = MapConfig.viewHeight / 46;
            reminder_view = (RelativeLayout) findViewById(R.id.reminder_view);
            reminder_view.removeAllViews();
            reminder_view.setBackgroundResource(R.drawable.gradient_box);
            RelativeLayout layout = new RelativeLayout(this);
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout.setLayoutParams(params);
            layout.setBackgroundColor(0);
            float width;
            // The width is 90% of the view but at most 972 px, centred. Example: width 1200 gives
            // 1080, capped to 972, with a left offset of (1200-972)/2 = 114.
            if ((MapConfig.viewWidth * 0.9F) > 972.0F) {
                width = 972.0F;
            } else {
                width = MapConfig.viewWidth * 0.9F;
            }
            MapConfig.applyLayoutParams(this, reminder_view, (MapConfig.viewWidth - width) / 2.0F, i * 0.62F + i * 4, width, 2.4F * i);
            ImageView icon = new ImageView(this);
            // The icon is looked up by drawable name; a name with no matching drawable gives
            // resource id 0.
            icon.setImageResource(context.getResources().getIdentifier(path, "drawable", getPackageName()));
            android.widget.RelativeLayout.LayoutParams iconParams = new android.widget.RelativeLayout.LayoutParams((int) (1.6F * i), (int) (1.6F * i));
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconParams.leftMargin = (int) (0.4F * i);
            icon.setLayoutParams(iconParams);
            layout.addView(icon);
            TextView message = new TextView(this);
            android.widget.RelativeLayout.LayoutParams messageParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            messageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            messageParams.leftMargin = (int) (2.4F * i);
            message.setTextColor(0xaaffffff);
            message.setTextSize(17.0F);
            message.setText(error_str + "  ");
            message.setLayoutParams(messageParams);
            layout.addView(message);
            reminder_view.addView(layout);
            reminder_view.setVisibility(View.VISIBLE);
            reminder_view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View arg0) {
                    Logger.info(CLASS_NAME, "主机错误提示！" + host_error);
                }
            });
        }
    }

    /**
     * 隐藏错误提示
     */
    void hideErrorReminder() {
        // Clears host_error only when the banner view exists, so the next differing device error
        // can show a banner again.
        if (reminder_view != null) {
            reminder_view.removeAllViews();
            reminder_view.setVisibility(View.INVISIBLE);
            host_error = 0;
        }
    }

    /**
     * 显示菜单
     */
    private void showMenu() {
        // The resource string is split on commas, and the click switch handles items 0 to 4. Item
        // 2 moves the map to the last point, item 3 opens the save dialog, and the rest only show
        // a toast.
        menuItems = getString(R.string.operaFile01).split(",");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Toast.makeText(getApplicationContext(), getString(R.string.opera47), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), getString(R.string.opera48), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        mapController.moveToLastPoint();
                        Toast.makeText(getApplicationContext(), getString(R.string.opera49),Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        showSaveLogDialog();
                        break;
                    case 4:
                        Toast.makeText(getApplicationContext(), getString(R.string.opera50), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * 显示保存地图文件对话框
     */
    private void showSaveLogDialog() {
        // Default file name is GarnoTix_ followed by the current time with underscores instead of
        // colons, so it can be used as a file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        Date result = new Date(System.currentTimeMillis());
        String date = formatter.format(result);

        final EditText editName = new EditText(this);
        editName.setText("GarnoTix_" + date);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The cancel-labelled text is on the positive button and the OK-labelled text on the
        // negative one; the OK-labelled one saves.
        builder.setView(editName)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.StringCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton(getString(R.string.StringOK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        saveLog(editName.getText().toString().trim());
                    }
                })
                .show();
    }

    /**
     * 保存地图文件
     */
    private void saveLog(String fileName) {
        // An empty or all-space name (after trim) shows an error and opens the dialog again.
        if (!fileName.equals("")) {
            // 检查文件是否已存在
            File[] files = (new File(MapConfig.storageDir)).listFiles();
            StringBuilder sB = new StringBuilder();
            for (int i = 0; i < files.length; i++) {
                sB.append(files[i].getName() + "\n");
            }
            Logger.info(CLASS_NAME, "sB.toString()=" + sB.toString());
            // The storage file names are joined, stripped of ".txt" and split by line. Example:
            // "a.txt" and "b.txt" give labels ["a","b"], against which the new name is checked.
            MapConfig.labels = (sB.toString().replace(".txt", "")).trim().split("\n");
            for (int i = 0; i < MapConfig.labels.length; i++) {
                // 已存在同名文件
                if (MapConfig.labels[i].equals(fileName)) {
                    // A name that already exists shows a toast and reopens the dialog instead of
                    // overwriting the file.
                    Toast.makeText(getApplicationContext(), getString(R.string.opera05), Toast.LENGTH_SHORT).show();
                    showSaveLogDialog();
                    return;
                }
            }

            // 保存地图数据
            MapConfig.savedMapName = fileName;
            // saveText reports success with a value above 0; the path points come from the map
            // manager as text.
            int i = MapConfig.saveText(mapController.pointsToString(), fileName);
            if (i > 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.opera06), Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.opera07), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.operaFile03), Toast.LENGTH_SHORT).show();
            showSaveLogDialog();
        }
    }

    /**
     * 打开地图文件
     */
    private void openMapFile(int load_type) {
        // menuItems is filled by showMenu, so load_type indexes the entries shown there. states
        // marks with "1" the file matching MapConfig.pathText.
        MapConfig.mode = load_type;
        // The chosen menu label becomes MapConfig.fileName, and load_type is stored as
        // MapConfig.mode for the file list screen.
        MapConfig.fileName = menuItems[load_type];

        File[] files = (new File(MapConfig.storageDir)).listFiles();
        StringBuilder sB = new StringBuilder();
        for (int i = 0; i < files.length; i++) {
            sB.append(files[i].getName() + "\n");
        }
        MapConfig.labels = sB.toString().replace(".txt", "").trim().split("\n");
        // One "0"/"1" flag per stored label; the file list screen reads labels and states from
        // MapConfig.
        MapConfig.states = new String[MapConfig.labels.length];
        for (int i = 0; i < MapConfig.labels.length; i++) {
            MapConfig.states[i] = "0";
            if (MapConfig.labels[i].equals(MapConfig.pathText)) {
                MapConfig.states[i] = "1";
            }
        }
        Intent intent = new Intent(getApplicationContext(), MapFilesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 0; onActivityResult reacts only to result code 1, whatever the request.
        startActivityForResult(intent, 0);
    }

    /**
     * 处理Activity返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                // Result code 1 reopens the file list with index 2, the third menu label.
                openMapFile(2);
                break;
            default:
                break;
        }

    }

    /**
     * 刷新状态
     */
    private void refreshStatus() {
        // The reminder and host state are redrawn only on the main screen; the counters are
        // redrawn in every case.
        if (MapConfig.subScreen < 0) {
            host_error = 0;
            onStatusUpdated();
        }
        updateStatusTexts(App.getDevice().getHostCleanArea(), App.getDevice().getHostBattery(), App.getDevice().getHostCleanTime());
        updateButtonStates();
    }

    // ==================== UI 更新 ====================
    /**
     * 设置顶部两个文本
     */
    private void setTopTexts(String text1, String text2) {
        topText1.setText(text1);
        topText2.setText(text2);
    }

    /**
     * 更新状态文本（清扫面积、电池、时间）
     */
    void updateStatusTexts(int cleanArea, int hostBattery, int cleanTime) {
        // The values are shown as plain integers with no unit or format.
        tv_clean_area.setText("" + cleanArea);
        tv_battery_left.setText("" + hostBattery);
        tv_clean_time.setText("" + cleanTime);
    }

    /**
     * 更新按钮状态
     */
    void updateButtonStates() {
        // Each slot maps to one button. Values outside the handled range leave slots 3 and 5 as
        // they were, and the fan label is the same for both fan states.
        for (int i = 0; i < button_status.length; i++) {
            switch (i) {
                case 0:
                    if (button_status[0] > 0) {
                        bt_home.setBackgroundResource(R.drawable.icon_home_stop);
                    } else {
                        bt_home.setBackgroundResource(R.drawable.icon_home);
                    }
                    break;

                case 1:
                    if (button_status[1] > 0) {
                        bt_clean.setBackgroundResource(R.drawable.clean_stop);
                    } else {
                        bt_clean.setBackgroundResource(R.drawable.clean_start);
                    }
                    break;

                case 2:
                    if (button_status[2] > 0) {
                        bt_function_01.setBackgroundResource(R.drawable.fan1);
                        tv_function_01.setText(getString(R.string.opera30_2));
                    } else {
                        bt_function_01.setBackgroundResource(R.drawable.fan0);
                        tv_function_01.setText(getString(R.string.opera30_2));
                    }
                    break;

                case 3:
                    if (button_status[3] == 0) {
                        bt_function_02.setBackgroundResource(R.drawable.clean_mode0);
                        tv_function_02.setText(getString(R.string.opera30_7));
                    } else if (button_status[3] == 1) {
                        bt_function_02.setBackgroundResource(R.drawable.clean_mode1);
                        tv_function_02.setText(getString(R.string.opera30_8));
                    } else if (button_status[3] == 2) {
                        bt_function_02.setBackgroundResource(R.drawable.clean_mode2);
                        tv_function_02.setText(getString(R.string.opera30_9));
                    } else if (button_status[3] == 3) {
                        bt_function_02.setBackgroundResource(R.drawable.clean_mode3);
                        tv_function_02.setText(getString(R.string.opera30_10));
                    }
                    break;

                case 4:
                    if (button_status[4] > 0) {
                        bt_function_03.setBackgroundResource(R.drawable.bump1);
                        tv_function_03.setText(getString(R.string.opera30_6));
                    } else {
                        bt_function_03.setBackgroundResource(R.drawable.bump0);
                        tv_function_03.setText(getString(R.string.opera30_5));
                    }
                    break;

                case 5:
                    if (button_status[5] == 1) {
                        bt_function_04.setBackgroundResource(R.drawable.clean_standard0);
                        tv_function_04.setText(getString(R.string.opera08_1));
                    } else if (button_status[5] == 2) {
                        bt_function_04.setBackgroundResource(R.drawable.clean_standard1);
                        tv_function_04.setText(getString(R.string.opera08_2));
                    } else if (button_status[5] == 3) {
                        bt_function_04.setBackgroundResource(R.drawable.clean_standard2);
                        tv_function_04.setText(getString(R.string.opera08_3));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 返回按钮
     */
    public void back(View view) {
        // State 3 is a host-side rejection, set by onLoginResult(0). In other states a logout
        // packet is built, but sendCommand sends it only while the state is 2.
        if (App.getDevice().getDevLoginState() != 3) {
            sendLoginSyncPacket();
        }
        if (MainActivity.deleteDialog != null) {
            MainActivity.deleteDialog.dismiss();
        }
        // Every runnable and the decoder listener are stopped before the map manager is released
        // and set to null, so no callback reaches a released manager.
        App.getDevice().setDevLoginState(0);
        syncHandler.removeCallbacks(syncRunnable);
        mHandler.removeCallbacks(HostInfoRunnable);
        longPressHandler.removeCallbacks(longPressRunnable);
        DeviceFrameDecoder.clearEventListener();
        mapController.saveCurrentPoints();
        map_layout.removeAllViews();
        mapController.clear();
        mapController.release();
        mapController = null;
        // removeActivity belongs to BaseActivity and ends this screen.
        removeActivity(this);
    }

    /**
     * 顶部按钮点击处理
     */
    void handleTopButton(int type) {
        // Type 0 is back, 2 only logs, 3 opens settings; type 1 does nothing.
        Logger.info(CLASS_NAME, "TopButtonsClicked " + type);
        if (type == 0) {
            if (MapConfig.subScreen < 0) {
                back(null);
            }
        } else if (type == 2) {
            Logger.info(CLASS_NAME, "视频播放" + type);
        } else if (type == 3) {
            // subScreen 0 marks an open sub-screen. Top texts, back and automatic login stay
            // suppressed until onStart sets it to -1 and refreshes.
            if (MapConfig.subScreen < 0) {
                // Setting subScreen to 0 before starting SettingActivity keeps a second tap from
                // opening it twice.
                MapConfig.subScreen = 0;
                startActivity(new Intent(this, SettingActivity.class));
            }
        }
    }

    /**
     * 同步主机时间（星期、时、分）
     */
    public void syncHostTime() {
        Logger.info(CLASS_NAME, "同步主机时间");
        Calendar calendar = Calendar.getInstance();
        // Hour and minute are read from the formatted time in 24-hour form.
        String[] times = new SimpleDateFormat("HH:mm:ss").format(new Date()).split(":");
        int hour = Integer.parseInt(times[0]);
        int minute = Integer.parseInt(times[1]);
        byte[] bytes = new byte[7];
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // 周日为 7，其余为 1~6
        if (weekDay == 1) {
            // Calendar counts Sunday as 1. Sunday becomes 7 and other days drop by one, so Monday
            // 2 becomes 1 and Saturday 7 becomes 6.
            weekDay = 7;
        } else {
            weekDay--;
        }
        bytes[0] = (byte) 165;
        bytes[1] = (byte) 8;
        bytes[2] = (byte) 30;
        // The weekday goes out with its high bit set. Example: Wednesday is Calendar 4, which
        // becomes 3 and is sent as 0x83.
        bytes[3] = (byte) (weekDay & 0xFF | 0x80);
        bytes[4] = (byte) (hour & 0xFF);
        bytes[5] = (byte) (minute & 0xFF);
        // The last byte is the XOR of the six bytes before it, built the same way as the other
        // packets in this class.
        bytes[6] = (byte) (bytes[0] ^ bytes[1] ^ bytes[2] ^ bytes[3] ^ bytes[4] ^ bytes[5]);
        // Sent only while logged in (state 2); in any other state sendCommand drops it silently.
        sendCommand(bytes, 7);
    }

    private void handleButtonClick(View v) {
        // Toggle buttons send a stop or off command when their slot is 1 and the start or on
        // command otherwise. Their slots change only when updateHostState reads the device again.
        switch (v.getId()) {
            case R.id.bt_clean://去清扫
                if (button_status[1] == 1) {
                    App.sendDataIfLoggedIn(ApiCommand.stopCommand, 5);
                } else {
                    App.sendDataIfLoggedIn(ApiCommand.cleanCommand, 5);
                }
                break;
            case R.id.bt_home://去充电
                if (button_status[0] == 1) {
                    App.sendDataIfLoggedIn(ApiCommand.stopCommand, 5);
                } else {
                    // When the reported battery value is 4, a toast is shown instead of the home
                    // command; the earlier toast is cancelled first, so toasts do not queue.
                    if(App.getDevice().getHostBattery() ==4){
                        if(toast != null){
                            toast.cancel();
                        }
                        toast = Toast.makeText(OperateActivity.this,getString(R.string.opera39_1),Toast.LENGTH_SHORT);
                        toast.show();
                    }else {
                        App.sendDataIfLoggedIn(ApiCommand.homeCommand, 5);
                    }
                }
                break;
            case R.id.bt_function_01://风扇
                if (button_status[2] == 1) {
                    App.sendDataIfLoggedIn(ApiCommand.fanOffCommand, 5);
                } else {
                    App.sendDataIfLoggedIn(ApiCommand.fanOnCommand, 5);
                }
                break;
            case R.id.bt_function_02:
                // The clean mode moves only while cleaning (slot 1 not 0), going 0→1→2→3→0; mode 0
                // resends the plain clean command.
                if (button_status[1] != 0){
                    button_status[3]++;
                    if (button_status[3] > 3){
                        button_status[3] = 0;
                    }
                    if(button_status[3] == 0){
                        App.sendDataWithType(ApiCommand.cleanCommand, 5, 10);
                    }else if(button_status[3] == 1){
                        App.sendDataWithType(ApiCommand.mode1Command, 5, 10);
                    }else if(button_status[3] == 2){
                        App.sendDataWithType(ApiCommand.mode2Command, 5, 10);
                    }else if(button_status[3] == 3){
                        App.sendDataWithType(ApiCommand.mode3Command, 5, 10);
                    }
                }
                break;
            case R.id.bt_function_03://避撞
                if (button_status[4] == 1) {
                    App.sendDataIfLoggedIn(ApiCommand.bumpOffCommand, 5);
                } else {
                    App.sendDataIfLoggedIn(ApiCommand.bumpOnCommand, 5);
                }
                break;
            case R.id.bt_function_04:
                // The standard cycles 1→2→3→1 whether or not the robot is cleaning. A slot at 0
                // goes to 1 first.
                button_status[5]++;
                if(button_status[5] > 3){
                    button_status[5] = 1;
                }
                if(button_status[5] <= 3 && button_status[5] >= 1){
                    if(button_status[5] == 1){
                        App.sendDataWithType(ApiCommand.standardMode1Command, 5, 10);
                    }else if(button_status[5] == 2){
                        App.sendDataWithType(ApiCommand.standardMode2Command, 5, 10);
                    }else if(button_status[5] == 3){
                        App.sendDataWithType(ApiCommand.standardMode3Command, 5, 10);
                    }
                } else {
                    button_status[5] = 1;
                }
                break;
            default:
                break;
        }
        Logger.info(CLASS_NAME, "mButtonStatus[tag]" + button_status[0] + button_status[1] + button_status[2] + button_status[3] + button_status[4]);

        // Buttons are redrawn at once from the local slots; slots 3 and 5 already show their new
        // value before the device reports back.
        updateButtonStates();
    }

    /**
     * 功能菜单展开/收起动画
     */
    private void animateFunctionMenu(View targetView, boolean expanding) {
        // The menu slides right by 80% of its width, with 200 ms slides and arrow turns. Example:
        // width 300 moves it 240 px and leaves 60 px showing.
        if (expanding) {
            // 展开：从收缩位置 → 正常位置
            ObjectAnimator slideIn = ObjectAnimator.ofFloat(targetView, "TranslationX",
                    targetView.getWidth() * 0.8f, 0f);
            // The labels for buttons 2 to 4 show as the expand animation starts and hide only
            // after the collapse animation ends, so they are never seen outside the panel; label 1
            // is left alone.
            slideIn.setDuration(200);
            slideIn.setInterpolator(new DecelerateInterpolator());
            slideIn.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator a) {
                    tv_function_02.setVisibility(View.VISIBLE);
                    tv_function_03.setVisibility(View.VISIBLE);
                    tv_function_04.setVisibility(View.VISIBLE);
                }
                @Override public void onAnimationEnd(Animator a) {}
                @Override public void onAnimationCancel(Animator a) {}
                @Override public void onAnimationRepeat(Animator a) {}
            });
            slideIn.start();

            // 箭头旋转
            ObjectAnimator rotateArrow = ObjectAnimator.ofFloat(function_button, "Rotation", 180f, 0f);
            rotateArrow.setDuration(200);
            rotateArrow.setInterpolator(new DecelerateInterpolator());
            rotateArrow.start();
        } else {
            // 收起：从正常位置 → 收缩位置（隐藏大部分按钮）
            ObjectAnimator slideOut = ObjectAnimator.ofFloat(targetView, "TranslationX",
                    0f, targetView.getWidth() * 0.8f);
            slideOut.setDuration(200);
            slideOut.setInterpolator(new AccelerateInterpolator());
            slideOut.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator a) {}
                @Override public void onAnimationEnd(Animator a) {
                    tv_function_02.setVisibility(View.INVISIBLE);
                    tv_function_03.setVisibility(View.INVISIBLE);
                    tv_function_04.setVisibility(View.INVISIBLE);
                }
                @Override public void onAnimationCancel(Animator a) {}
                @Override public void onAnimationRepeat(Animator a) {}
            });
            slideOut.start();

            // 箭头旋转
            ObjectAnimator rotateArrow = ObjectAnimator.ofFloat(function_button, "Rotation", 0f, 180f);
            rotateArrow.setDuration(200);
            rotateArrow.setInterpolator(new DecelerateInterpolator());
            rotateArrow.start();
        }
    }

    /**
     * A finished map manager action is treated like a status update, which redraws the host state.
     */
    @Override
    public void onFinished() {
        onStatusUpdated();
    }

    private void checkConsumables() {
        // Remaining life is the limit minus the used time. Roll brush limit 300: used 295 leaves
        // 5, below 10, which shows a notice. Math.min keeps the result at most 300 if the stored
        // time is negative.
        int min = Math.min(300, 300 - App.getDevice().getRollBrushTime());
        String noticeTitle = getString(R.string.opera79);
        String noticeBody;
        if (min < 10) {
            noticeBody = getString(R.string.opera80);
            showConsumableNotice(noticeTitle, noticeBody);
            return;
        }
        // Checked in order roll brush, side brush (200), HEPA (150); only the first part near its
        // limit is reported.
        min = Math.min(200, 200 - App.getDevice().getSideBrushTime());
        if (min < 10) {
            noticeBody = getString(R.string.opera81);
            showConsumableNotice(noticeTitle, noticeBody);
            return;
        }
        int i = Math.min(150, 150 - App.getDevice().getHEPATime());

        if (i < 10) {
            noticeBody = getString(R.string.opera82);
            showConsumableNotice(noticeTitle, noticeBody);
            return;
        }
        // When no part is near its limit, the consumable notification 1012 is removed.
        cancelNotification(1012);
    }

    private void showConsumableNotice(String title, String desc) {
        // The notification reuses id 1012, so a newer notice replaces the older one; tapping it
        // opens HostMainActivity.
        postNotification(this, 1012, title, desc, PendingIntent.getActivity(this, 0,
            new Intent(this, HostMainActivity.class), 0));
    }

    private void cancelNotification(int id) {
        NotificationManager localNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id -1 clears every notification of the app; onDestroy uses it.
        if (id == -1) {
            localNotificationManager.cancelAll();
        } else {
            localNotificationManager.cancel(id);
        }
    }


    private void postNotification(Context context, int id, String title, String text, PendingIntent contentIntent) {
        Notification notification;
        NotificationManager localNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a channel is needed. Creating channel NOTIFY_1012 again with the same
        // id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("NOTIFY_1012", "Notification Consumable", NotificationManager.IMPORTANCE_HIGH);
            localNotificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(getApplicationContext(), "NOTIFY_1012")
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon120px)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
        } else {
            // 兼容处理
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon120px)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon120px))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)//铃声，呼吸灯等
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();
        }
        if (localNotificationManager != null) {
            localNotificationManager.notify(id, notification);
        }
    }

    // ==================== 更新 ====================
    private void updateHostState() {
        // Slots 0 and 1 follow the host system mode, 3 for home and 1 for cleaning; slot 2 follows
        // the run-sound flag.
        if (App.getDevice().getHostSysMode() == 3) {
            button_status[0] = 1;
        } else {
            button_status[0] = 0;
        }
        if (App.getDevice().getRunSound() == 1) {
            button_status[2] = 1;
        } else {
            button_status[2] = 0;
        }
        if (App.getDevice().getHostSysMode() == 1) {
            button_status[1] = 1;
        } else {
            button_status[1] = 0;
        }
        // The bump slot is the inverse of the collision value: collision 1 gives slot 0.
        if (App.getDevice().getCollision() == 1) {
            button_status[4] = 0;
        } else {
            button_status[4] = 1;
        }
        if (App.getDevice().getHostSysMode() == 1) {
            // Run modes 1 to 4 map to slots 0 to 3 while cleaning. Example: run mode 3 gives slot
            // 2. Other run modes, and every mode while not cleaning, give 0.
            if ((App.getDevice().getHostRunMode() > 4) || (1 > App.getDevice().getHostRunMode())) {
                button_status[3] = 0;
            } else {
                button_status[3] = App.getDevice().getHostRunMode() - 1;
            }
        } else {
            button_status[3] = 0;
        }
        // Clean modes outside 1 to 3 are stored as 1, so slot 5 always holds a value that
        // updateButtonStates draws.
        if ((App.getDevice().getCleanmode() < 1) || (App.getDevice().getCleanmode() > 3)) {
            App.getDevice().setCleanmode(1);
        }
        button_status[5] = App.getDevice().getCleanmode();
        updateButtonStates();
        // Top texts stay unchanged during the host sync handshake and while a sub-screen is open;
        // unlisted system modes leave the text as it is.
        if ((MapConfig.subScreen < 0) && (!App.getDevice().isAppSynchronizeFlag())) {
            int i = App.getDevice().getHostSysMode();
            if (i == 0) {
                setTopTexts(device_name, getString(R.string.opera33));
            } else if (i == 1) {
                setTopTexts(device_name, getString(R.string.opera34));
            } else if (i == 2) {
                setTopTexts(device_name, getString(R.string.opera42));
            } else if (i == 4) {
                // With system mode 4 the text follows the charge status; status 0 leaves the text
                // unchanged.
                switch (App.getDevice().getHostChargeStatus()) {
                    case 0:
                        break;
                    case 1:
                        setTopTexts(device_name, getString(R.string.opera35));
                        break;
                    case 2:
                        setTopTexts(device_name, getString(R.string.opera36));
                        break;
                    case 5:
                        setTopTexts(device_name, getString(R.string.opera37));
                        break;
                    case 6:
                        setTopTexts(device_name, getString(R.string.opera38));
                        break;
                    default:
                        setTopTexts(device_name, getString(R.string.opera39));
                        break;
                }
            } else if (i == 3) {
                setTopTexts(device_name, getString(R.string.opera40));
            } else if (i == 10) {
                setTopTexts(device_name, getString(R.string.opera41));
            } else if (i == 11) {
                setTopTexts(device_name, getString(R.string.opera51));
            }
        }
        // The error banner is redrawn only when the device error differs from the one shown. Error
        // 0 hides the banner, listed ids show it, and other ids do nothing.
        if (App.getDevice().getHostError() != host_error) {
            if ((App.getDevice().getHostError() == 0) || (App.getDevice().getHostError() == host_error)) {
                errorHandler.sendEmptyMessage(0);
            } else {
                switch (App.getDevice().getHostError()) {
                    case 1:
                        errorHandler.sendEmptyMessage(1);
                        break;
                    case 2:
                        errorHandler.sendEmptyMessage(2);
                        break;
                    case 3:
                        errorHandler.sendEmptyMessage(3);
                        break;
                    case 4:
                        errorHandler.sendEmptyMessage(4);
                        break;
                    case 5:
                        errorHandler.sendEmptyMessage(5);
                        break;
                    case 6:
                        errorHandler.sendEmptyMessage(6);
                        break;
                    case 7:
                        errorHandler.sendEmptyMessage(7);
                        break;
                    case 8:
                        errorHandler.sendEmptyMessage(8);
                        break;
                    case 9:
                        errorHandler.sendEmptyMessage(9);
                        break;
                    case 14:
                        errorHandler.sendEmptyMessage(14);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs the banner changes on the main thread; each error id shows the same image with its own
     * message string.
     */
    Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideErrorReminder();
                    break;

                case 1:
                    showErrorReminder(OperateActivity.this, 1, "error_image1", getString(R.string.ErrorMessage01));
                    break;

                case 2:
                    showErrorReminder(OperateActivity.this, 2, "error_image1", getString(R.string.ErrorMessage02));
                    break;

                case 3:
                    showErrorReminder(OperateActivity.this, 3, "error_image1", getString(R.string.ErrorMessage03));
                    break;

                case 4:
                    showErrorReminder(OperateActivity.this, 4, "error_image1", getString(R.string.ErrorMessage04));
                    break;

                case 5:
                    showErrorReminder(OperateActivity.this, 5, "error_image1", getString(R.string.ErrorMessage05));
                    break;

                case 6:
                    showErrorReminder(OperateActivity.this, 6, "error_image1", getString(R.string.ErrorMessage06));
                    break;

                case 7:
                    showErrorReminder(OperateActivity.this, 7, "error_image1", getString(R.string.ErrorMessage07));
                    break;

                case 8:
                    showErrorReminder(OperateActivity.this, 8, "error_image1", getString(R.string.ErrorMessage08));
                    break;

                case 9:
                    showErrorReminder(OperateActivity.this, 9, "error_image1", getString(R.string.ErrorMessage09));
                    break;

                case 14:
                    showErrorReminder(OperateActivity.this, 14, "error_image1", getString(R.string.ErrorMessage14));
                    break;
            }
        }
    };

    @Override
    public synchronized void onStatusUpdated() {
        // May be called off the main thread; message 240 runs updateHostState on the main thread.
        loginHandler.sendEmptyMessage(240);
    }

    @Override
    public void onLoginResult(int code) {
        Logger.info(CLASS_NAME, "IdHandle sta:" + code);
        // Any login result counts as an answer from the host, so the host-timeout count restarts
        // at 0.
        AppSettings.setHostTimeouts(0);
        if (code == 1) {
            if (App.getDevice().isAppSynchronizeFlag()) {
                // During the handshake the second code-1 result finishes it: the sync loop stops
                // (step 14), the clock is sent, host data is requested and the map sync restarts.
                syncAckCount++;
                if (syncAckCount >= 2) {
                    syncAckCount = 0;
                    App.getDevice().setAppSynchronizeFlag(false);
                    syncHandler.removeCallbacks(syncRunnable);
                    syncStep = 14;
                    if (syncDialog != null) {
                        syncDialog.dismiss();
                        syncDialog = null;
                        Logger.info(CLASS_NAME, "主机登录成功");
                    }
                    syncHostTime();
                    Logger.info(CLASS_NAME, "开始同步主机固件版本、Boot、预约时间、耗材时间等信息");
                    App.sendDataWithType(ApiCommand.syncCommand, 4, 500);
                    mapController.restartSync();
                }
            }
        } else if (code == 2) {
            // Code 2 also ends the handshake and stops the poll, but still requests host data and
            // shows its own top text.
            App.getDevice().setAppSynchronizeFlag(false);
            syncHandler.removeCallbacks(syncRunnable);
            mHandler.removeCallbacks(HostInfoRunnable);
            App.sendDataWithType(ApiCommand.syncCommand, 4, 500);
            syncStep = 14;
            if (syncDialog != null) {
                syncDialog.dismiss();
                syncDialog = null;
            }
            if (MapConfig.subScreen < 0) {
                setTopTexts(device_name, getString(R.string.opera41));
            }
        } else if (code == 0) {
            syncAckCount = 0;
            App.getDevice().setAppSynchronizeFlag(false);
            syncHandler.removeCallbacks(syncRunnable);
            mHandler.removeCallbacks(HostInfoRunnable);
            syncStep = 14;
            if (syncDialog != null) {
                syncDialog.dismiss();
                syncDialog = null;
            }
            // Code 0 stops every loop and sets state 3; back does not send the logout packet in
            // that state.
            App.getDevice().setDevLoginState(3);
            App.getDevice().setHostSysMode(11);
            if (MapConfig.subScreen < 0) {
                setTopTexts(device_name, getString(R.string.opera51));
            }
        }
    }

    @Override
    public void onForceRelogin() {
        // The same work as onLoginFailed(1, -1), done directly: reason 1, full resync, then
        // teardown through message 110.
        AppSettings.setLogoutReason(1);
        App.getDevice().setHostSyncStatus(-1);
        loginHandler.sendEmptyMessage(110);
    }

    // ==================== 地图操作 ====================
    /**
     * 重置地图
     */
    private void resetMap() {
        // All three matrices are renewed, so the next gesture starts again from the default 1.5x
        // view.
        initial_matrix = new Matrix();
        savedMatrix = new Matrix();
        draw_matrix = new Matrix();
        draw_matrix.postScale(1.5f, 1.5f);
        redraw_flag = 2;
        if (map != null) {
            map.invalidate();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Touches on other views get no handling, but true is still returned for them.
        if (view.getId() == R.id.map9_layout) {// 对地图层的触摸

            // Masking drops the pointer index from the action.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    // In pinch mode the scale is the new finger distance over the starting one,
                    // about the starting midpoint. Example: 200 px to 300 px zooms 1.5x. Distances
                    // of 10 px or less are skipped.
                    if (mode == 4) {
                        float newSpacing = spacing(event);
                        if (newSpacing > 10.0f) {
                            float scale = newSpacing / startSpacing;
                            draw_matrix.set(savedMatrix);
                            draw_matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    } else if (mode == 2) {
                        // The drag offset is measured from the ACTION_DOWN point, not from the
                        // last move event.
                        float dx = event.getX() - startPoint.x;
                        float dy = event.getY() - startPoint.y;

                        float absDx = Math.abs(dx);
                        float absDy = Math.abs(dy);
                        // A move of more than 10 px on either axis counts as a drag. Example: (12,
                        // 3) cancels the long press and moves the map by 12, 3.
                        if ((absDx > 10.0f) || (absDy > 10.0f)) {
                            if (isLongPress) {
                                longPressHandler.removeCallbacks(longPressRunnable);
                                isLongPress = false;
                            }
                            draw_matrix.set(savedMatrix);
                            draw_matrix.postTranslate(dx, dy);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger switches to pinch and cancels the long press. The midpoint
                    // and base are taken only when the fingers are more than 10 px apart.
                    mode = 4;
                    startSpacing = spacing(event);
                    if (startSpacing > 10.0f) {
                        mid = midPoint(event);
                        savedMatrix.set(initial_matrix);
                    }
                    if (isLongPress) {
                        longPressHandler.removeCallbacks(longPressRunnable);
                        isLongPress = false;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    // Lifting any finger ends both pinch and drag until a new ACTION_DOWN; mode 1
                    // matches neither move branch.
                    mode = 1;
                    if (isLongPress) {
                        longPressHandler.removeCallbacks(longPressRunnable);
                        isLongPress = false;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    mode = 2;
                    savedMatrix.set(initial_matrix);
                    startPoint.set(event.getX(), event.getY());
                    // A long press already pending is removed and posted again, so only one 1500
                    // ms timer runs.
                    if (!isLongPress) {
                        longPressHandler.postDelayed(longPressRunnable, 1500L);
                        isLongPress = true;
                    } else {
                        longPressHandler.removeCallbacks(longPressRunnable);
                        longPressHandler.postDelayed(longPressRunnable, 1500L);
                        isLongPress = true;
                    }
                    break;
            }
            // The map is redrawn after every touch event, even one that changed nothing.
            redraw_flag = 2;
            if (map != null) {
                map.invalidate();
            }
        }
        return true;
    }

    /**
     * Distance between pointers 0 and 1. Example: (0,0) and (30,40) give 50. Only valid while two
     * pointers are down.
     */
    private float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The point halfway between pointers 0 and 1. Example: (0,0) and (30,40) give (15,20).
     */
    private PointF midPoint(MotionEvent event) {
        float x = (event.getX(1) + event.getX(0)) / 2.0F;
        float y = (event.getY(1) + event.getY(0)) / 2.0F;
        return new PointF(x, y);
    }

    @Override
    public void onDataUpdated() {
        // Message 210 redraws only the three counters, not the buttons.
        loginHandler.sendEmptyMessage(210);
    }

    @Override
    public void onRecleanRequested() {
        // A reclean request resets the map manager's map.
        mapController.reset();
    }

    /**
     * 按数据类型分发地图数据
     */
    @Override
    public synchronized void onMapData(int type, byte[] data, int length) {
        // Frame types 33 to 37 go to the matching map manager parser with the raw buffer and its
        // length; other types are dropped.
        switch (type) {
            case 33:
                mapController.onMapPacket(data, length);
                break;
            case 34:
                mapController.onPathPacket(data, length);
                break;
            case 35:
                mapController.onPathData(data, length);
                break;
            case 36:
                mapController.onRimPoints(data, length);
                break;
            case 37:
                mapController.onBlockData(data, length);
                break;
            default:
                break;
        }
    }

    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message numbers: 0 login OK, 1 and 2 retry, 110 teardown, 120 prompt, 210 counters,
            // 230 menu, 240 host state, 1005 background login.
            switch (msg.what) {
                case 0:
                    // A second success while already logged in (2) or rejected (3) is ignored, so
                    // the handshake is not started twice.
                    if ((App.getDevice().getDevLoginState() == 2) || (App.getDevice().getDevLoginState() == 3)) {
                        return;
                    }
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                        loginDialog = null;
                    }
                    // The timeout task and any old loops are removed before state 2 is set, so a
                    // late timeout cannot log out this new session.
                    loginHandler.removeCallbacks(loginTimeoutTask);
                    syncHandler.removeCallbacks(syncRunnable);
                    mHandler.removeCallbacks(HostInfoRunnable);
                    App.getDevice().setDevLoginState(2);
                    AppSettings.setOfflineAttempts(0);
                    AppSettings.setAutoLoginEnabled(true);
                    AppSettings.setSilentTicks(0);

                    // 距上次断开超过 20 秒（或从未断开）时重置主机同步状态
                    if (App.getDevice().getHostSyncStatus() >= 1) {
                        if (lastHostSyncTime != 0) {
                            // A reconnect within 20 s of the last logout keeps the host sync
                            // status. Example: 15 s keeps it; 25 s, or no logout yet, sets -1 and
                            // forces a full sync.
                            long diff = System.currentTimeMillis() - lastHostSyncTime;
                            if (diff > 20 * 1000) {
                                App.getDevice().setHostSyncStatus(-1);
                            }
                        } else {
                            App.getDevice().setHostSyncStatus(-1);
                        }
                        Logger.info(CLASS_NAME, "主机重新连接成功 HostSyncStatus:" + App.getDevice().getHostSyncStatus());
                    }

                    /**
                     * 设备登录成功，需要同步地图，锁定界面
                     */
                    if (App.getDevice().getHostSyncStatus() <= 0) {
                        // With status 0 or below, the host mode is set to 12 and the handshake
                        // with its locking dialog starts.
                        App.getDevice().setHostSyncStatus(0);
                        if (MapConfig.subScreen < 0) {
                            App.getDevice().setHostSysMode(12);
                            setTopTexts(device_name, getString(R.string.opera45));
                        }
                        startHostLoginSync();
                    }
                    // The 2 s poll starts on every success, even when no handshake is needed.
                    scheduleStatusCheck();
                    break;
                case 1:
                case 2:
                    // A late failure after a logout (state 0) is ignored, so no retry dialog
                    // appears on an idle screen.
                    if (App.getDevice().getDevLoginState() != 0) {
                        // 显示登录重试提示
                        showLoginRetry(msg.what);
                    }
                    break;
                case 110:
                    // Teardown disconnects only a live client, then closes dialogs, stops both
                    // loops and records the logout time used by message 0.
                    if ((App.getApiClient() != null) && (App.getApiClient().isConnected())) {
                        App.getApiClient().disconnect(App.getDevice().getUid());
                    }
                    Logger.info(CLASS_NAME, "退出wifi设备登录:" + AppSettings.getLogoutReason());
                    if (MapConfig.subScreen < 0) {
                        setTopTexts(device_name, getString(R.string.opera51));
                    }
                    if ((loginDialog != null) && (loginDialog.isShowing())) {
                        loginDialog.dismiss();
                    }
                    loginDialog = null;
                    syncHandler.removeCallbacks(syncRunnable);
                    mHandler.removeCallbacks(HostInfoRunnable);
                    lastHostSyncTime = System.currentTimeMillis();
                    AppSettings.setSilentTicks(0);
                    App.getDevice().setDevLoginState(0);
                    App.getDevice().setHostSysMode(11);
                    break;
                case 120:
                    if (promptDialog != null) {
                        promptDialog.dismiss();
                        promptDialog = null;
                    }
                    if (MapConfig.subScreen < 0) {
                        setTopTexts(device_name, getString(R.string.opera32));
                    }
                    // Bottom prompt whose single button leaves the screen through back; it is
                    // built when the host reports login id 0.
                    View localView = LayoutInflater.from(OperateActivity.this).inflate(R.layout.prompt_activity, null);
                    promptText = (TextView) localView.findViewById(R.id.prompt_text3);
                    promptButton = (Button) localView.findViewById(R.id.prompt_button);
                    AlertDialog.Builder localBuilder = new AlertDialog.Builder(OperateActivity.this)
                            .setCancelable(false);
                    if (promptDialog == null) {
                        promptDialog = localBuilder.create();
                        promptDialog.show();
                        Window localWindow = promptDialog.getWindow();
                        // The dialog spans the full screen width and a third of its height, e.g.
                        // 640 px on a 1920 px display.
                        localWindow.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
                        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
                        localLayoutParams.width = localDisplayMetrics.widthPixels;
                        localLayoutParams.height = (localDisplayMetrics.heightPixels / 3);
                        localWindow.setAttributes(localLayoutParams);
                        promptDialog.setContentView(localView);
                    }
                    promptText.setText(R.string.opera02);
                    // The click listener is set again each time, so the button always closes the
                    // current prompt.
                    promptButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            promptDialog.dismiss();
                            promptDialog = null;
                            back(null);
                        }
                    });

                    break;
                case 210:
                    updateStatusTexts(App.getDevice().getHostCleanArea(), App.getDevice().getHostBattery(), App.getDevice().getHostCleanTime());
                    break;
                case 230:
                    showMenu();
                    break;

                case 240:
                    updateHostState();
                    break;
                case 1005:
                    // The background login checks state and sub-screen again when the message
                    // runs, since both may change after the broadcast.
                    if ((App.getDevice().getDevLoginState() == 0) && (MapConfig.subScreen < 0)) {
                        startBackgroundLogin();
                    }
                    break;
                    default:
                        break;
            }
        }
    };
    /**
     * Holds the latest login timeout, so message 0 and showLoginRetry can remove it.
     */
    Runnable loginTimeoutTask;

    /**
     * 发送主机登录同步包（退出时）
     */
    void sendLoginSyncPacket() {
        // Leaving sets sync status -1, so the next login on this device runs a full sync.
        App.getDevice().setHostSyncStatus(-1);
        // Written into the shared ApiCommand.commandBuffer, so it replaces any packet still held
        // there.
        ApiCommand.commandBuffer[0] = (byte) 165;
        ApiCommand.commandBuffer[1] = (byte) 8;
        ApiCommand.commandBuffer[2] = (byte) 2;
        ApiCommand.commandBuffer[3] = (byte) 255;
        ApiCommand.commandBuffer[4] = (byte) 0;
        // Bytes 5 and 6 carry the login random, high byte first. Example: 4660 (0x1234) gives
        // 0x12, 0x34.
        ApiCommand.commandBuffer[5] = (byte) (App.getDevice().getLoginRandom() >> 8 & 0xFF);
        ApiCommand.commandBuffer[6] = (byte) (App.getDevice().getLoginRandom() & 0xFF);
        ApiCommand.commandBuffer[7] = 0;
        // 前 7 字节异或校验
        for (int j = 0; j < 7; j++) {
            // Byte 7 starts at 0 and ends as the XOR of bytes 0 to 6.
            ApiCommand.commandBuffer[7] = ((byte) ((ApiCommand.commandBuffer[7] ^ ApiCommand.commandBuffer[j]) & 255));
        }
        sendCommand(ApiCommand.commandBuffer, 8);
    }

    void countOfflineAttempt() {
        // The third attempt turns automatic login off, marks the device offline and starts the
        // count again.
        AppSettings.offlineAttempts++;
        if (AppSettings.getOfflineAttempts() >= 3) {
            AppSettings.setAutoLoginEnabled(false);
            App.getDevice().setOnLine(false);
            AppSettings.setOfflineAttempts(0);
            if (((lifecycleState == 2) || (lifecycleState == 3)) && (MapConfig.subScreen < 0)) {
                // The toast is posted through loginHandler because this may run on the stuck-login
                // timer thread.
                loginHandler.postDelayed(new Runnable() {
                    public void run() {
                        Toast.makeText(OperateActivity.this, getString(R.string.opera75), Toast.LENGTH_SHORT).show();
                    }
                }, 100L);
            }
        }
    }

    /**
     * 主机登录同步超时
     */
    void handleSyncTimeout() {
        // Same three-strike rule for sync timeouts, counted in AppSettings.syncTimeouts. resetState and
        // the third host timeout reset it.
        AppSettings.syncTimeouts++;
        // The toast is shown directly; the one caller here, syncRunnable, runs on the main-thread
        // syncHandler.
        if (AppSettings.getSyncTimeouts() >= 3) {
            AppSettings.setAutoLoginEnabled(false);
            App.getDevice().setOnLine(false);
            AppSettings.setHostTimeouts(0);
            if (((lifecycleState == 2) || (lifecycleState == 3)) && (MapConfig.subScreen < 0)) {
                Toast.makeText(OperateActivity.this, getString(R.string.opera76), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 主机同步数据超时
     */
    void handleHostTimeout() {
        // Three-strike rule for host poll timeouts, counted in AppSettings.hostTimeouts; every
        // onLoginResult call resets it. Reaching three also forces a full map resync through
        // hostSyncStatus -1.
        AppSettings.hostTimeouts++;
        if (AppSettings.getHostTimeouts() >= 3) {
            AppSettings.setAutoLoginEnabled(false);
            App.getDevice().setOnLine(false);
            // Sync status -1 means the next successful login runs the full handshake again.
            App.getDevice().setHostSyncStatus(-1);
            AppSettings.setSyncTimeouts(0);
            if (((lifecycleState == 2) || (lifecycleState == 3)) && (MapConfig.subScreen < 0)) {
                Toast.makeText(OperateActivity.this, getString(R.string.opera77), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called once per poll tick, with AppSettings.silentTicks counting ticks without progress. The
     * fourth call resets it, counts a host timeout and logs out with the given reason. It then
     * returns true so the caller stops reposting. Login success (message 0) and logout (message
     * 110) reset the count to 0.
     */
    boolean checkHostSyncTimeout(int reason) {
        AppSettings.silentTicks += 1;
        boolean result;
        // Example: calls 1 to 3 return false and the poll posts itself again; call 4, about 8 s of
        // 2 s polls, logs out.
        if (AppSettings.getSilentTicks() >= 4L) {
            AppSettings.setSilentTicks(0);
            Logger.info(CLASS_NAME, "主机连接超时 HostSyncStatus:" + App.getDevice().getHostSyncStatus());
            handleHostTimeout();
            onLoginFailed(reason, App.getDevice().getHostSyncStatus());
            result = true;
        } else
            result = false;
        return result;
    }

    /**
     * Common logout path. reason is stored as AppSettings.logoutReason (the callers here use 1 to 7)
     * and syncStatus becomes hostSyncStatus; -1 forces a map resync on the next login. Teardown
     * runs through message 110 on the main thread, so this may be called from the Timer thread.
     */
    void onLoginFailed(int reason, int syncStatus) {
        AppSettings.setLogoutReason(reason);
        // Stored before message 110 runs, so message 0 on the next login sees this status.
        App.getDevice().setHostSyncStatus(syncStatus);
        loginHandler.sendEmptyMessage(110);
    }

    public void sendCommand(byte[] data, int len) {
        // Commands are dropped while not logged in (state 2 only); nothing tells the caller.
        if (App.getDevice().getDevLoginState() == 2) {
            App.sendData(data, len);
        }
    }

    Runnable HostInfoRunnable = new Runnable() {
        public void run() {
            // While HostUpActivity reports a transfer, the runnable does not post itself again, so
            // polling stops until scheduleStatusCheck runs.
            if (!HostUpActivity.isTransferActive()) {
                Logger.info(CLASS_NAME, "HostSyncStatus:" + App.getDevice().getHostSyncStatus());
                Logger.info(CLASS_NAME, "getLoginId:" + App.getDevice().getLoginId());
                if (App.getDevice().getHostSyncStatus() == 1) {
                    // Login id 0 from the host stops both loops and shows the prompt through
                    // message 120.
                    if (App.getDevice().getLoginId() == 0) {
                        App.getDevice().setHostSyncStatus(0);
                        syncHandler.removeCallbacks(syncRunnable);
                        mHandler.removeCallbacks(HostInfoRunnable);
                        loginHandler.sendEmptyMessage(120);
                    } else {
                        // 12-byte poll frame: header, the low byte of the login id, the decoder
                        // status code and the map point count (both high byte first), five zero
                        // bytes, then an XOR byte.
                        byte[] bytes = new byte[12];
                        bytes[0] = (byte) 165;
                        bytes[1] = (byte) 6;
                        bytes[2] = (byte) (App.getDevice().getLoginId() & 255);
                        bytes[3] = (byte) (DeviceFrameDecoder.DeviceStatusCode >> 8 & 255);
                        bytes[4] = (byte) (DeviceFrameDecoder.DeviceStatusCode & 255);
                        int points_quantity = mapController.getPointCount();
                        // Example: 300 points give bytes 0x01, 0x2C.
                        bytes[5] = (byte) (points_quantity >> 8 & 255);
                        bytes[6] = (byte) (points_quantity & 255);
                        bytes[7] = (byte) 0;
                        bytes[8] = (byte) 0;
                        bytes[9] = (byte) 0;
                        bytes[10] = (byte) 0;
                        bytes[11] = (byte) 0;
                        // Byte 11 starts at 0 and ends as the XOR of bytes 0 to 10.
                        for (int j = 0; j < bytes.length - 1; j++) {
                            bytes[bytes.length - 1] = ((byte) ((bytes[(bytes.length - 1)] ^ bytes[j]) & 0xFF));
                        }
                        sendCommand(bytes, bytes.length);
                        Logger.info(CLASS_NAME, "HostSynchronize2秒同步");
                        // Reason 3 is used when polls get no answer; the poll stops once
                        // checkHostSyncTimeout returns true.
                        if (!checkHostSyncTimeout(3)) {
                            mHandler.postDelayed(this, 2000L);
                        }
                    }
                } else if (App.getDevice().getHostSyncStatus() == 0) {
                    Logger.info(CLASS_NAME, "地图同步中...");
                    // During the handshake the poll only waits; after it, silent ticks count
                    // toward a reason-7 logout.
                    if (App.getDevice().isAppSynchronizeFlag()) {
                        mHandler.postDelayed(this, 2000L);
                    } else if (!checkHostSyncTimeout(7)) {
                        mHandler.postDelayed(this, 2000L);
                    }
                } else if (App.getDevice().getHostSyncStatus() == 2) {
                    // Status 2 stops the poll and the handshake; other statuses, such as -1, end
                    // the poll without posting it again.
                    syncAckCount = 0;
                    App.getDevice().setAppSynchronizeFlag(false);
                    syncHandler.removeCallbacks(syncRunnable);
                    mHandler.removeCallbacks(HostInfoRunnable);
                    syncStep = 0;
                }
            }
            Logger.info(CLASS_NAME, "HostInfoRunnable 执行完毕" + HostInfoRunnable);
        }
    };
    private Handler syncHandler = new Handler();
    /**
     * Timeline: the first run is 500 ms after start. Steps 0 to 11 take 800 ms each, so step 12 is
     * at 10.1 s and step 13 fails at 11.1 s, unless onLoginResult sets step 14 first.
     */
    Runnable syncRunnable = new Runnable() {
        public void run() {
            Logger.info(CLASS_NAME, "主机登录同步 Cnt:" + syncStep);
            if (syncStep < 6) {
                ApiCommand.commandBuffer[0] = (byte) 165;
                ApiCommand.commandBuffer[1] = (byte) 8;
                ApiCommand.commandBuffer[2] = (byte) 2;
                ApiCommand.commandBuffer[3] = (byte) 206;
                ApiCommand.commandBuffer[4] = (byte) 0;
                ApiCommand.commandBuffer[5] = (byte) (App.getDevice().getLoginRandom() >> 8 & 0xFF);
                ApiCommand.commandBuffer[6] = (byte) (App.getDevice().getLoginRandom() & 0xFF);
                ApiCommand.commandBuffer[7] = 0;
                for (int j = 0; j < 7; j++) {
                    ApiCommand.commandBuffer[7] = ((byte) ((ApiCommand.commandBuffer[7] ^ ApiCommand.commandBuffer[j]) & 0xFF));
                }
                // The 8-byte frame goes through sendCommand only while logged in, and App.sendData
                // also sends its first 5 bytes.
                sendCommand(ApiCommand.commandBuffer, 8);
                Logger.info(CLASS_NAME, "主机登录同步" + syncStep);
                App.sendData(ApiCommand.commandBuffer, 5);
                syncStep += 1;
                syncHandler.postDelayed(this, 800L);
            } else if ((syncStep >= 6) && (syncStep < 12)) {
                syncStep += 1;
                syncHandler.postDelayed(this, 800L);
            } else if (syncStep == 12) {
                syncStep += 1;
                Logger.info(CLASS_NAME, "主机登录超时！");
                // At step 12 the sync dialog shows the timeout text and the handshake flag is
                // cleared, one second before the failure.
                passText.setText(getString(R.string.opera46));
                syncHandler.postDelayed(this, 1000L);
                App.getDevice().setAppSynchronizeFlag(false);
            } else if (syncStep == 13) {
                syncHandler.removeCallbacks(syncRunnable);
                syncStep = 0;
                // On failure the handshake data request is still sent before the dialog closes.
                // The dialog is dismissed only if the screen is in front.
                App.sendDataWithType(ApiCommand.syncCommand, 4, 100);
                if (syncDialog != null) {
                    if (((lifecycleState == 2) || (lifecycleState == 3)) && (syncDialog.isShowing())) {
                        syncDialog.dismiss();
                    }
                    syncDialog = null;
                }
                handleSyncTimeout();
                // Reason 2 with status -1: the next login runs the handshake again.
                onLoginFailed(2, -1);
            } else if (syncStep == 14) {
                // Step 14 is set by onLoginResult; the loop ends here without posting itself
                // again.
                syncHandler.removeCallbacks(syncRunnable);
            }
        }
    };

    void startHostLoginSync() {
        Logger.info(CLASS_NAME, "启动主机登录同步");

        // The prompt and login dialogs are closed first, so only the sync dialog, which cannot be
        // cancelled, remains on screen.
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }

        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }

        View localView = LayoutInflater.from(this).inflate(R.layout.dialog_enter_pass, null);
        passText = ((TextView) localView.findViewById(R.id.pass_text));
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this).setCancelable(false);
        if (syncDialog != null) {
            syncDialog.dismiss();
            syncDialog = null;
        }
        syncDialog = localBuilder.create();
        passText.setText(getString(R.string.opera44));
        syncDialog.show();
        syncDialog.setContentView(localView);
        // The step count and ack count restart, and the handshake flag tells the poll to wait
        // instead of counting silent ticks.
        syncStep = 0;
        App.getDevice().setAppSynchronizeFlag(true);
        syncAckCount = 0;
        syncHandler.removeCallbacks(syncRunnable);
        // Removing the runnable before posting keeps a single handshake loop running.
        syncHandler.postDelayed(syncRunnable, 500L);
    }

    void scheduleStatusCheck() {
        // Removing the runnable before posting keeps only one poll pending, whatever path
        // scheduled the one before.
        mHandler.removeCallbacks(HostInfoRunnable);
        mHandler.postDelayed(HostInfoRunnable, 2000L);
    }
}
