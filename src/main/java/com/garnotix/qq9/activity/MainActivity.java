/*
 * Lists the user's devices as cards and drives adding, searching, opening and deleting them by
 * exchanging local broadcasts with the client agent. Requests go out as broadcast intents (get
 * devices, delete device), and both answers arrive at one receiver. That receiver copies the list
 * into the shared App.devices under its lock and refreshes the card adapter, which wraps that same
 * list. The screen swaps between the card layout and an add-device guidance layout as the list
 * turns empty or non-empty, tracked by pendingReload. Deleting uses a static dialog plus a delayed
 * handler message as a timeout, and the search dialog polls the agent's found devices through
 * seekHandler.
 */
package com.garnotix.qq9.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.model.DeviceState;
import com.garnotix.qq9.adapter.CardAdapter;
import com.garnotix.qq9.api.client.activity.DetailActivity;
import com.garnotix.qq9.api.client.activity.EnterDeviceActivity2;
import com.garnotix.qq9.api.client.activity.WifiConfigActivity1;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.dbutil.DeviceDao;
import com.garnotix.qq9.helper.Logger;
import com.garnotix.qq9.helper.PermissionHelper;
import com.garnotix.qq9.helper.screen.ScreenAdapter;
import com.garnotix.qq9.modules.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private String logTag = Logger.getClassName(this);

    private Button addDeviceButton;

    private RecyclerView deviceList;

    private RelativeLayout rootLayout;

    private ImageButton backButton;

    private SwipeRefreshLayout swipeRefresh;

    private CardAdapter cardAdapter;

    /**
     * Static, so every instance shares it; the delete paths dismiss it and then set it to null,
     * which is why the delete response and showDeleteFailed check for null first.
     */
    public static AlertDialog deleteDialog = null;

    /**
     * Request code passed to PermissionHelper in loginDevice and matched again in
     * onRequestPermissionsResult.
     */
    public static int permissionRequestCode = 100;

    /**
     * Lifecycle marker set by each callback: 1 created, 2 started, 3 resumed, 4 paused, 5 stopped,
     * 6 destroyed, 7 restarted; updateCardList notifies the adapter only in state 2 or 3.
     */
    private int activityState;

    /**
     * Message code of the delete timeout posted by the dialog's OK button; removing this code
     * cancels the timeout.
     */
    private final int deleteMsgWhat = 10056;
    /**
     * Set when a successful list comes back empty and the guidance layout is shown. The next
     * non-empty list then rebuilds the main layout before the cards are updated.
     */
    private boolean pendingReload = false;
    //启动需要动态权限请求的数组
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Button seekDevicesButton;

    private AlertDialog seekDialog;

    private ImageButton refreshButton;

    private ListView deviceListView;

    //搜索设备列表
    private ItemAdapter deviceListAdapter;

    /**
     * Handles the two client agent responses that buildReceiverFilter registers.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_LIST_CHANGE_RESPONSE")) {
                String message = intent.getStringExtra("message");
                Logger.info(logTag, "ACTION_DEVICE_LIST_CHANGE_RESPONSE message:" + message);
                // The pull-to-refresh spinner stops on any list response, successful or not.
                swipeRefresh.setRefreshing(false);

                if (message.equals("success")) {
                    List<DeviceInfo> recList = (List<DeviceInfo>) intent.getSerializableExtra("DeviceList");
                    if (recList != null) {
                        for (int j = 0; j < recList.size(); j++) {
                            Logger.info(logTag, "设备：id>>" + recList.get(j).getId());
                            Logger.info(logTag, "设备：Uid>>" + recList.get(j).getUid());
                            Logger.info(logTag, "设备：Name>>" + recList.get(j).getName());
                            Logger.info(logTag, "设备：isD>>" + recList.get(j).offline);
                        }
                        // The received list replaces App.devices before a layout is chosen, so the
                        // adapter that wraps App.devices already sees the new contents.
                        saveDevices(recList);
                        // Example: an empty list shows the guidance layout and sets pendingReload.
                        // A later list of two devices clears the flag, calls showMainLayout (which
                        // builds a fresh adapter) and then calls updateCardList.
                        if (recList.size() == 0) {
                            pendingReload = true;
                            showAddDeviceLayout();
                        } else {
                            if (pendingReload) {
                                pendingReload = false;
                                showMainLayout();
                            }
                            updateCardList();
                        }
                    }
                }

            } else if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_DELETE_DEVICE_RESPONSE")) {
                String message = intent.getStringExtra("message");
                if (message.equals("success")) {
                    // The response has arrived, so the pending 5000 ms timeout is cancelled before
                    // it can report a failure.
                    deleteHandler.removeMessages(deleteMsgWhat);
                    // Reloads the list so the deleted card disappears through the normal list
                    // response.
                    requestDeviceList();
                    // Cancel may have closed the dialog while the delete was under way.
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                        deleteDialog = null;
                    }
                    Toast.makeText(MainActivity.this, R.string.DeviceView07, Toast.LENGTH_SHORT).show();
                } else {
                    showDeleteFailed();
                }
            }
        }
    };

    /**
     * Handles only the delete timeout code, which arrives if no delete response removes it within
     * 5000 ms.
     */
    Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case deleteMsgWhat:
                    showDeleteFailed();
                    break;
            }
        }
    };

    private long lastBackPress = 0;
    /**
     * Search results shown in the seek dialog. They are replaced from the client agent on every
     * code 110 message and emptied when the dialog closes or a device is picked.
     */
    private List<DeviceInfo> deviceData = new ArrayList<>();

    /**
     * Code 110 copies the agent's found devices into the seek dialog's adapter. Messages that
     * arrive after the dialog has closed are ignored, because seekDialog is then null.
     */
    Handler seekHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == seekDialog) {
                return;
            }
            switch (msg.what) {
                case 110:
                    deviceData = App.getClientAgent().getFoundDevices();
                    if (null != deviceListAdapter) {
                        deviceListAdapter.setItems(deviceData);
                        deviceListAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Records the root layout size once per session, and only while in portrait (height > width).
     * sizeRecorded blocks any repeat. sizeUnit is a tenth of the shorter side, so 1080 x 1920 gives
     * 108.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        rootLayout = (RelativeLayout) findViewById(R.id.layout0);
        if (!MapConfig.sizeRecorded && rootLayout.getHeight() > rootLayout.getWidth()) {
            MapConfig.sizeRecorded = true;
            MapConfig.viewWidth = rootLayout.getWidth();
            MapConfig.viewHeight = rootLayout.getHeight();
            Logger.info(logTag, "U.HEIGHT=" + MapConfig.viewHeight + "U.WIDTH=" + MapConfig.viewWidth);
            MapConfig.sizeUnit = Math.min(MapConfig.viewWidth, MapConfig.viewHeight) / 10;
            MapConfig.displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(MapConfig.displayMetrics);
            MapConfig.density = MapConfig.displayMetrics.density;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityState = 1;
        Logger.info(logTag, "ActivityState=" + activityState + this.toString());
        // The 1080 x 1920 design size is set before any layout is inflated; each later
        // setContentView is followed by ScreenAdapter.adaptActivity.
        ScreenAdapter.init(this, false, 1080, 1920);
        // Registered here and unregistered in onDestroy, so responses are handled for the whole
        // life of the activity, including while it is paused or stopped.
        App.getBroadcastManager().registerReceiver(receiver, buildReceiverFilter());
        pendingReload = false;
        init();
    }

    /**
     * Guidance layout shown when the device list is empty; its button starts the same add flow,
     * and the seek button is bound to it as well.
     */
    private void showAddDeviceLayout() {
        // 初始化添加设备布局
        setContentView(R.layout.activity_guidance_add_device);
        ScreenAdapter.adaptActivity(this);
        addDeviceButton = (Button) findViewById(R.id.bt_add_device);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                add(null);

            }
        });
        setupSeekButton();
    }

    /**
     * Builds the card list screen. It is called from init and again when a non-empty list follows
     * the guidance layout, so each call rebinds every view and creates a new card adapter.
     */
    private void showMainLayout() {
        // 初始化设备列表和刷新、添加控件
        setContentView(R.layout.activity_main);
        ScreenAdapter.adaptActivity(this);

        rootLayout = (RelativeLayout) findViewById(R.id.layout0);
        deviceList = (RecyclerView) findViewById(R.id.device_list);
        addDeviceButton = (Button) findViewById(R.id.Top_layout_add);
        backButton = (ImageButton) findViewById(R.id.layout_back);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.SwipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // 设置事件监听
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh turns auto refresh back on and asks for the list; the receiver
                // stops the spinner when the answer comes.
                refreshDevices();
            }
        });

        addDeviceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                add(null);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onExit(null);

            }
        });
        setupCardAdapter();
        setupSeekButton();
    }

    private void refreshDevices() {
        App.getClientAgent().setAutoRefresh(true);
        requestDeviceList();
    }

    /**
     * The main layout is built before the request, so deviceList and swipeRefresh exist when the
     * first response arrives.
     */
    void init() {
        showMainLayout();
        requestDeviceList();
        App.getClientAgent().setAutoRefresh(true);
    }

    /**
     * Returns at once; the answer comes back later as ACTION_DEVICE_LIST_CHANGE_RESPONSE to
     * receiver.
     */
    private void requestDeviceList() {
        Intent intent = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_GET_DEVICES_REQUEST");
        App.getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Rebuilds App.devices under its lock. Each device's online flag is the inverse of offline. A null
     * list leaves App.devices untouched.
     */
    private void saveDevices(List<DeviceInfo> deviceInfos) {
        if (deviceInfos != null) {
            synchronized (App.devices) {
                App.devices.clear();
                for (DeviceInfo deviceInfo : deviceInfos) {
                    App.devices.add(new DeviceState(deviceInfo.getId(), deviceInfo.getUid(), deviceInfo.getName(), deviceInfo.getPassword(),
                            !deviceInfo.offline));
                }
            }
        }
    }

    /**
     * Does nothing while App.devices is empty, creates the adapter on first use, and notifies it
     * only while started or resumed (state 2 or 3). In other states the cards catch up with the
     * list that onResume requests.
     */
    private void updateCardList() {
        synchronized (App.devices) {
            if (App.devices != null && App.devices.size() > 0) {
                if (cardAdapter == null) {
                    setupCardAdapter();
                }
                if (activityState == 2 || activityState == 3) {
                    cardAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    public void onExit(View v) {

    }

    /**
     * Builds a one-column grid over App.devices itself, so later changes to that list appear after
     * notifyDataSetChanged. A long click opens the delete dialog, a click logs in, and more opens
     * details; each position indexes App.devices.
     */
    private void setupCardAdapter() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        deviceList.setLayoutManager(layoutManager);
        synchronized (App.devices) {
            cardAdapter = new CardAdapter(App.devices, new CardAdapter.OnCardActionListener() {
                @Override
                public void onCardLongClick(int position) {
                    showDeleteDialog(position);
                }

                @Override
                public void onCardClick(int position) {
                    loginDevice(position);
                }

                @Override
                public void onImageClick(int position) {

                }

                @Override
                public void onMoreClick(int position) {
                    openDetail(position);
                }
            });
        }
        deviceList.setAdapter(cardAdapter);
    }

    /**
     * Matches the list and delete responses that receiver handles.
     */
    private IntentFilter buildReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_LIST_CHANGE_RESPONSE");
        filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_DELETE_DEVICE_RESPONSE");
        return filter;
    }

    /**
     * Reached from the 5000 ms timeout or from a non-success delete response. It cancels the
     * timeout, and dismisses and clears the shared deleteDialog unless cancel already did.
     */
    private void showDeleteFailed() {
        deleteHandler.removeMessages(deleteMsgWhat);
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        Toast.makeText(MainActivity.this, R.string.DeviceView08, Toast.LENGTH_SHORT).show();
    }

    public void back(View v) {
        removeActivity();
    }

    /**
     * Only WIFI_STATE_DISABLED shows the Wi-Fi error dialog. Enabling, disabling or unknown states
     * go on to Wi-Fi setup, with auto refresh switched off first.
     */
    public void add(View v) {
        final WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Logger.info(logTag, wifiManager.getWifiState() + "");
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_error, null);
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            dialog.setContentView(view);
        } else {
            App.getClientAgent().setAutoRefresh(false);
            Intent intent = new Intent(this, WifiConfigActivity1.class);
            startActivity(intent);
        }
    }

    /**
     * Stores the chosen device as App user info and passes it to DetailActivity for a result. Auto
     * refresh is switched off beforehand, and onResume turns it back on.
     */
    public void openDetail(final int position) {
        App.getClientAgent().setAutoRefresh(false);
        synchronized (App.devices) {
            App.setUserInfo(App.devices.get(position));
        }
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("Device", App.devices.get(position));
        startActivityForResult(intent, 0);
    }

    /**
     * Any delete dialog that is already open is dismissed first, so at most one exists at a time.
     */
    public void showDeleteDialog(final int position) {
        // 长按删除设备
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        deleteDialog = builder.create();
        deleteDialog.show();
        deleteDialog.setContentView(view);
        // The device is taken now: auto refresh may rebuild App.devices before the confirm.
        final int id;
        synchronized (App.devices) {
            id = App.devices.get(position).getId();
        }

        Button delete_ok = (Button) view.findViewById(R.id.delete_ok);
        Button delete_cancel = (Button) view.findViewById(R.id.delete_cancel);

        delete_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_DELETE_DEVICE_REQUEST");
                intent.putExtra("id", id);
                App.getBroadcastManager().sendBroadcast(intent);
                // 设置删除超时，接收删除回应时，取消操作
                deleteHandler.sendEmptyMessageDelayed(deleteMsgWhat, 5000);
            }
        });

        delete_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel only closes the dialog. A delete that was already sent still runs, and
                // its response or timeout still shows a toast.
                deleteDialog.dismiss();
                deleteDialog = null;
            }
        });
    }

    /**
     * Sets the tapped device as App user info under the lock; a failure there, such as a position
     * no longer in App.devices, is logged and ends the login. Storage read and write permissions
     * are then requested, with openOperateActivity as the callback.
     */
    public void loginDevice(int position) {
        Logger.info(logTag, "登录跳转");
        synchronized (App.devices) {
            try {
                App.setUserInfo(App.devices.get(position));
                Logger.info(logTag, "login +" + App.devices.get(position).isOnLine());
                Logger.info(logTag, "login +" + App.getUserInfo().isOnLine());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            App.getClientAgent().setAutoRefresh(true);
        }
        PermissionHelper.requestPermissions(this, permissions, permissionRequestCode, new Runnable() {
            @Override
            public void run() {
                openOperateActivity();
            }
        });
    }

    /**
     * Opens the operate screen for the device held in App user info, passing its uid and name.
     */
    private void openOperateActivity() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        Intent intent = new Intent(this, OperateActivity.class);
        intent.putExtra("uid", App.getUserInfo().getUid());
        intent.putExtra("name", App.getUserInfo().getName());
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only the storage request from loginDevice: if granted, the operate screen opens;
        // if refused, a dialog pointing to settings is shown.
        if (requestCode == permissionRequestCode) {
            PermissionHelper.onPermissionResult(this, permissions, grantResults, new Runnable() {
                @Override
                public void run() {
                    openOperateActivity();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    PermissionHelper.showPermissionDialog(MainActivity.this,
                            getString(R.string.Permission_granted_get_EXTERNAL_STORAGE),
                            getString(R.string.Permission_granted_setting),
                            getString(R.string.StringCancel));
                    Logger.info(logTag, "权限申请失败");
                }
            });
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityState = 2;
        Logger.info(logTag, "ActivityState=" + activityState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = 4;
        Logger.info(logTag, "ActivityState=" + activityState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        activityState = 7;
    }

    /**
     * Every return to the foreground turns auto refresh on and reloads the list, undoing the
     * switch-off done by add and openDetail.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activityState = 3;
        App.getClientAgent().setAutoRefresh(true);
        requestDeviceList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = 5;
    }

    /**
     * Stops auto refresh and unregisters the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityState = 6;
        App.getClientAgent().setAutoRefresh(false);
        if (receiver != null) {
            App.getBroadcastManager().unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms to leave. The first press shows a toast, records
        // the time and consumes the event. Example: presses at 10000 and 11500 ms differ by 1500,
        // so the second press calls removeActivity and still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPress >= 2000) {
                Logger.error(logTag, "退出应用 removeActivity()");
                Toast.makeText(this, getString(R.string.AppExit) + getString(R.string.APPName), Toast.LENGTH_SHORT).show();
                lastBackPress = System.currentTimeMillis();
                return true;
            } else {
                removeActivity();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called after each setContentView, because the button is looked up in whichever layout is
     * current.
     */
    private void setupSeekButton() {
        seekDevicesButton = (Button) findViewById(R.id.bt_seek_devices);
        seekDevicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeekDialog();
            }
        });
    }

    /**
     * Starts a device search and opens a non-cancelable dialog listing the found devices. The list
     * is filled at once from the agent and again 1 s later through seekHandler code 110.
     */
    public void showSeekDialog() {
        App.getClientAgent().searchDevices();
/******************************打开查找窗口最初一组设备在1s后更新一组设备*********************************************/
        seekHandler.postDelayed(new Runnable() {
            public void run() {

                seekHandler.sendEmptyMessage(110);

            }

        }, 1000);

        View seekView = View.inflate(this, R.layout.dialog_a2_layout, null);
        Button close_btn = (Button) seekView.findViewById(R.id.bt_dialog_close);
        deviceListView = (ListView) seekView.findViewById(R.id.lv_fund_device);
        refreshButton = (ImageButton) seekView.findViewById(R.id.bt_refresh);
        // 获取要加入到lv_fund_device的数据，如果没有获取到的话，则是空，什么都不显示
        deviceData = App.getClientAgent().getFoundDevices();
        // 设置适配器
        deviceListAdapter = new ItemAdapter(this, deviceData);

        deviceListView.setAdapter(deviceListAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//设置ListView的点击事件进行处理
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A device whose uid matches one already stored by DeviceDao only shows a toast.
                // Otherwise the device is handed to EnterDeviceActivity2, the results are cleared
                // and the dialog closes.
                int flag = 0;//判断编号串是否和已经添加的设备相同
                String install_id = deviceData.get(position).getUid();
                DeviceDao deviceDao = new DeviceDao(MainActivity.this);
                List<DeviceInfo> storedDevices = deviceDao.queryAll();
                // Stored devices are checked only when there are search results, and each match
                // shows the toast again.
                if (deviceData.size() > 0) {
                    for (int i = 0; i < storedDevices.size(); i++) {
                        if (storedDevices.get(i).getUid().equals(install_id)) {
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.adddevice4), Toast.LENGTH_SHORT).show();
                            flag = 1;
                        }
                    }
                }
                if (flag == 0) {
                    Intent intent = new Intent(MainActivity.this, EnterDeviceActivity2.class);
                    intent.putExtra("device", deviceData.get(position));
                    startActivityForResult(intent, 0);
                    deviceData.removeAll(deviceData);
                    seekDialog.dismiss();
                    seekDialog = null;
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSeekList();
            }
        });
        // seekDialog is assigned before the delayed runnable runs, because that runnable is posted
        // to the same main-thread handler and runs only after this method returns; so the first
        // code 110 is not dropped.
        seekDialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so the dialog closes only through the close button or a device pick, and
        // both of these set seekDialog to null.
        seekDialog.setCancelable(false);
        seekDialog.show();
        seekDialog.setContentView(seekView);
        close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing empties deviceData and drops the adapter, so a later code 110 finds
                // seekDialog null and returns.
                deviceData.removeAll(deviceData);
                deviceListAdapter = null;
                seekDialog.dismiss();
                seekDialog = null;
            }
        });
        ScreenAdapter.adaptView(seekView);
    }

    /**
     * Restarts the search from an empty list, reloads the results after 1000 ms and stops the
     * button animation after 5000 ms.
     */
    public void refreshSeekList() {
        deviceData.removeAll(deviceData);
        App.getClientAgent().searchDevices();
        Logger.info("AddDeviceActivity", "flush: ");
        // 加载动画
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.flush);
        // 使用ImageView显示动画
        refreshButton.startAnimation(anim); // 开始动画

        seekHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekHandler.sendEmptyMessage(110);
            }
        }, 1000);

        seekHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshButton.clearAnimation();// 停止动画
            }
        }, 5000);
    }
}
