/*
 * Keeps the app's list of saved devices and talks to them through iViewsClient, answering other
 * components only by broadcast intents. The first getInstance call builds the singleton, and its
 * constructor does several things in order: it loads the saved devices from DeviceDao, reads or
 * creates a client uuid, starts the library init thread and the scan loop, then registers a
 * receiver for list, add, update and delete requests. Every 3 s while enabled, the scan loop posts
 * a message to the handler, which probes every saved device and runs a LAN search. Replies come
 * back through handleCallback, which updates the offline and searched flags and searchedDevices
 * before broadcasting the result.
 */
package com.garnotix.qq9.api.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.dbutil.DeviceDao;
import com.garnotix.qq9.helper.LanguageAdapter;
import com.garnotix.qq9.helper.Logger;
import com.renvovio.iviewlib.iViewsClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * API请求客户端线程
 */
public class ApiClient extends Thread {

    /**
     * Static and reset to false on the first getInstance call, so the scan loop only sleeps until
     * setAutoRefresh(true) is called.
     */
    private static boolean enabled = false;

    // 局域网搜索到的设备列表
    public static List<DeviceInfo> searchedDevices = new ArrayList<DeviceInfo>();

    /**
     * The whole list is replaced after every database change, so a caller holding an earlier
     * reference keeps the earlier list and its offline flags.
     */
    public static List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();// 本地数据库中的设备列表

    /**
     * Reused across callback cases; each case assigns a new Intent before sending, so the field
     * only ever holds the last response built.
     */
    private Intent responseIntent;// 发送广播的意图
    /**
     * Static so the constructor can read it; getInstance stores it before the holder class loads
     * and builds the instance.
     */
    private static Context context = null; // 上下文

    /**
     * 获取单态类的实例，首次调用时保存上下文
     *
     * @return 单态实例
     */
    public static ApiClient getInstance(Context appContext) {
        // Only the first call stores a context and resets enabled; later calls ignore their
        // argument. If the first call passes null, the singleton is built with a null context, and
        // a later call can set the field but does not rebuild the instance.
        if (context == null) {
            context = appContext;
            enabled = false;// 默认不扫描设备
        }
        return SingletonHolder.INSTANCE;
    }

    /**
     * Lazy holder: the JVM initializes this class once, on the first read of INSTANCE, and class
     * initialization is serialized, so concurrent first calls share one instance.
     */
    private static class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    private iViewsClient.iViewsClientCallback callback = null;
    /**
     * mode is only assigned here, so the LOCAL_SQL branches are the ones that run, and deviceDao
     * is set only on that branch.
     */
    private DataSource mode = DataSource.LOCAL_SQL;// 获取设备列表的方式(服务器获取或者本地数据库获取)
    private DeviceDao deviceDao;// 增删改查用
    /**
     * One flag for all devices: a reply from any device sets it, and checkDevices reads and clears
     * it on every sweep.
     */
    private boolean deviceResponded = false;// 判断设备是否有回复
    /**
     * Counts checkDevices calls since the last offline sweep; the cycle is traced in checkDevices.
     */
    private int searchRound = 0;// 搜索局域网段内所有设备回复的轮数
    private boolean running = false;
    /**
     * Checked once per loop pass, after the sleep, so the scan loop ends up to 3 s after shutdown
     * sets it.
     */
    private boolean stopped = false;
    /**
     * iviews客户端连接请求锁，避免客户同时
     * 请求连接操作
     */
    private boolean connectIdle = true;
    /**
     * Client identity passed to initLib; set once in the constructor.
     */
    private String uuid;

    /**
     * 私有的构造方法，防止单态类被实例化
     */
    private ApiClient() {
        // 获取设备列表的方式(服务器获取或者本地数据库获取)
        if (mode == DataSource.LOCAL_SQL) {// SQL获取
            // Instance field initializers, including handler and commandReceiver, have already run
            // before this body, so the handler exists before the scan thread can post to it, and
            // the receiver registered at the end is not null.
            deviceDao = new DeviceDao(context);
            deviceList = deviceDao.queryAll();
            // 改变设备的默认名字
            deviceList = LanguageAdapter.adaptNames(context, deviceList, deviceDao);
        }
        // Must be set before InitThread starts, because its run passes uuid to initLib.
        uuid = readOrCreateUuid(context);
        // 初始化回调函数
        this.callback = new iViewsClient.iViewsClientCallback() {
            @Override
            public void callback(String uid, int type, int cmd, byte[] data, int len) {
                // Runs on the thread that invokes the callback, not on the handler, and writes the
                // same deviceList flags that the scan path writes.
                handleCallback(uid, type, cmd, data, len);
            }
        };
        // InitThread and the scan thread run concurrently and nothing waits for initLib, so a
        // status check can begin before the library finishes initializing.
        new InitThread().start();// 初始化SDK各个组件
        // run() begins while the constructor is still running; it reads only static flags and
        // deviceList, which are already set by this point.
        this.start();// 启动设备扫描线程
        // 注册广播接收器
        App.getBroadcastManager().registerReceiver(commandReceiver, createFilter());
    }

    /**
     * 创建意图过滤器
     *
     * @return 意图过滤器
     */
    private IntentFilter createFilter() {
        // These action strings must match the ones compared in commandReceiver; an action listed
        // only on one side is never handled.
        IntentFilter filter = new IntentFilter();
        // 过滤器0：获取设备列表
        filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_GET_DEVICES_REQUEST");
        // 过滤器1：添加一个设备
        filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_ADD_DEVICE_REQUEST");
        // 过滤器2：删除一个设备
        filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_DELETE_DEVICE_REQUEST");
        // 过滤器3：更新一个设备的信息
        filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_UPDATE_DEVICE_REQUEST");
        return filter;
    }

    /**
     * 生成广播分发接收器
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_GET_DEVICES_REQUEST")) {
                broadcastDeviceList();
            } else if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_ADD_DEVICE_REQUEST") && intent.hasExtra("device")) {
                // The add path keys on the "device" extra; a null value is skipped without any
                // response broadcast.
                DeviceInfo device = (DeviceInfo) intent.getSerializableExtra("device");
                if (device != null) {
                    addDevice(device);
                }
            } else if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_UPDATE_DEVICE_REQUEST")) {
                DeviceInfo device = (DeviceInfo) intent.getSerializableExtra("device");
                if (device != null) {
                    // Only the id, uid, name and password of the received object reach
                    // updateDevice; its other fields are not used.
                    updateDevice(device.getId(), device.getUid(), device.getName(), device.getPassword());
                }
            } else if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_DELETE_DEVICE_REQUEST")) {
                // The default of -1 makes a missing id a no-op; negative ids are never deleted.
                int id = intent.getIntExtra("id", -1);
                if (id >= 0) {
                    deleteDevice(id);
                }
            } else if (action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_ADD_DEVICE_REQUEST")) {
                String uid = intent.getStringExtra("uid");
                if (uid != null) {
                    // Four zero bytes are allocated, but len 0 is passed, so no payload bytes are
                    // sent.
                    byte[] data = new byte[4];
                    sendDataExDelayed(iViewsClient.GET_VERSION, 0, uid, data, 0);
                }
            }
        }
    };
    /**
     * 通信状态刷新管理器
     */
    Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that built the singleton, so
        // checkDevices runs on that thread and not on the scan thread; 110 is the only message
        // this class sends.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 110:
                    checkDevices();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the "uuid" stored in the "config" preferences, or creates and saves one, so the id
     * stays the same across launches; with a null context it returns null and saves nothing.
     */
    private String readOrCreateUuid(Context context) {
        String uuid = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            uuid = sp.getString("uuid", null);
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                // A random UUID string is 36 characters long, so 28 '0' characters are appended to
                // make 64. A value already stored is returned as found, without padding.
                while (uuid.length() != 64) {
                    uuid += "0";
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("uuid", uuid);
                editor.apply();
            }
            Logger.info("ClientAgent", "uuid:" + uuid);
        }
        return uuid;
    }

    /**
     * Each pass sleeps 3 s and then, if enabled, either posts message 110 for a status check
     * (network state 0 or above) or marks every device offline (state -1); other negative states
     * do nothing.
     */
    @Override
    public void run() {
        super.run();
        running = true;
        while (!stopped) {
            try {
                sleep(sleeptime);// 休眠3秒再开始刷新数据
                if (enabled) {
                    // 有网络时检测设备状态
                    if (App.getNetworkState() >= 0) {
                        handler.sendEmptyMessage(110);
                    } else if (App.getNetworkState() == -1) {
                        // 网络断线：将deviceList全部设为离线，并清除设备回复标记
                        for (int i = 0; i < deviceList.size(); i++) {
                            // Flags are set on the list object that is current now, which
                            // broadcastDeviceList sends next.
                            deviceList.get(i).offline = true;
                        }
                        deviceResponded = false;
                        broadcastDeviceList();// 向ClientAgent广播设备列表
                        // 是否有已登录设备，有已登录设备发送断线通知
                        if (App.getCurrentDevice().getDevLoginState() != 0) {
                            // This notice repeats on every 3 s pass while the network stays down
                            // and the current device's login state is non-zero.
                            Logger.error("网络断线", "设备离线=offLine");
                            App.getCurrentDevice().setOnLine(false);
                            // 发刷新广播
                            android.content.Intent intent = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_OFFLINE_RESPONSE");
                            intent.putExtra("uid", App.getCurrentDevice().getUid());
                            App.getBroadcastManager().sendBroadcast(intent);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt only cuts the current sleep short; the loop keeps running until
                // stopped is set.
                e.printStackTrace();
            }
        }
        Logger.info("ClientAgent", "设备扫描线程退出");
        running = false;
    }

    /**
     * 设置扫描标识
     *
     * @param en "true"=扫描;“false“=不扫描
     */
    public void setAutoRefresh(boolean en) {
        // Writes the static flag read by the scan loop; the change takes effect at the loop's next
        // wake-up, up to 3 s later.
        enabled = en;
    }

    /**
     * 判断设备在线状态
     */
    private void checkDevices() {
        // Worked cycle: calls 1 and 2 send probes and raise searchRound to 2. Call 3 finds 2,
        // resets it to 0, marks every device offline if no reply arrived since the last sweep,
        // then probes and sets it to 1. From then on a sweep happens every second call, about
        // every 6 s.
        if (searchRound >= 2) {
            searchRound = 0;
            // 2轮内没有设备回复，则该设备为离线状态
            for (int i = 0; i < deviceList.size(); i++) {
                // A reply from any single device leaves every device's flag as it is; per-device
                // online state comes only from the callback cases.
                if (deviceResponded == false)
                    deviceList.get(i).offline = true;
            }
            deviceResponded = false;// 增加是否有返回的标记，避免设备在创建列表之前，有收到设备返回，而设备默认状态为offline=false，后创建的设备列表设备状态为offline=true
        }
        byte[] data = new byte[0]; // 空数据包
        for (int i = 0; i < deviceList.size(); i++) {
            // Return codes are only logged; a failed send does not change any device flag.
            int ret = iViewsClient.sendDataEx(iViewsClient.CHECK_DEVICE, 0, deviceList.get(i).getUid(), data, 0);
            Logger.info("ClientAgent", "发送状态 返回：a=" + ret);
        }
        iViewsClient.searchDevices();
        Logger.error("ClientAgent", "checkDevice: 搜索局域网设备");
        // The broadcast carries the flags as they are now; replies to these probes arrive later
        // through handleCallback and show up in the next broadcast.
        broadcastDeviceList();
        searchRound++;
    }

    /**
     * 广播设备列表 广播动作:ACTION_DEVICE_LIST_CHANGE_RESPONSE
     */
    private void broadcastDeviceList() {
        Intent response = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_LIST_CHANGE_RESPONSE");
        response.setPackage(App.getInstance().getPackageName());
        response.putExtra("message", "success");
        // The list is put by reference under "DeviceList"; the cast requires the list object to
        // implement Serializable.
        response.putExtra("DeviceList", (Serializable) deviceList);
        App.getBroadcastManager().sendBroadcast(response);
    }

    /**
     * 添加设备
     *
     * @param device 待添加的设备
     */
    public void addDevice(DeviceInfo device) {
        Intent response = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_ADD_DEVICE_RESPONSE");
        if (deviceDao != null) {
            // Compares uids only and scans the whole list without stopping at a match; a duplicate
            // leaves the database untouched and answers "exist".
            boolean exist = false;
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getUid().equals(device.getUid())) {
                    // 存在该条数据
                    exist = true;
                }
            }
            if (exist) {
                // 存在该设备
                response.putExtra("message", "exist");
            } else {
                // 不存在该设备
                deviceDao.insert(device);
                response.putExtra("message", "success");
                // deviceList now points to the list queryAll returns; the previous list object and
                // its entries are no longer updated here.
                deviceList = deviceDao.queryAll();
            }
        } else {
            // 操作错误
            response.putExtra("message", "error");
        }
        // Every path sends exactly one response, with "message" set to "exist", "success" or
        // "error".
        App.getBroadcastManager().sendBroadcast(response);
    }

    /**
     * 更新设备信息
     *
     * @param id       设备的顺序编号
     * @param uid      设备的uid
     * @param name     设备的名字
     * @param password 设备的密码
     */
    public void updateDevice(int id, String uid, String name, String password) {
        // With a null or empty list nothing is written and no response is broadcast, so a caller
        // waiting for the update response receives none.
        if (deviceList == null || deviceList.size() == 0) {
            return;
        }
        Intent response = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_UPDATE_DEVICE_RESPONSE");
        // A new DeviceInfo is built from the four fields; flags such as offline and searched on the old
        // entry are lost after the reload below.
        DeviceInfo device = new DeviceInfo(id, name, password, uid);
        if (deviceDao != null) {
            // No result from update is checked before "success" is answered.
            deviceDao.update(id, device);
            response.putExtra("message", "success");
            deviceList = deviceDao.queryAll();
        } else {
            response.putExtra("message", "error");
        }
        App.getBroadcastManager().sendBroadcast(response);
    }

    /**
     * 删除设备
     *
     * @param id 待删除设备的编号
     */
    public void deleteDevice(int id) {
        // As in updateDevice, an empty list returns with no database change and no broadcast.
        if (deviceList == null || deviceList.size() == 0) {
            return;
        }
        Intent response = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_DELETE_DEVICE_RESPONSE");
        if (deviceDao != null) {
            deviceDao.delete(id);
            response.putExtra("message", "success");
            // Reloaded after the delete, so a deleted id disappears from deviceList only if the
            // database row is gone.
            deviceList = deviceDao.queryAll();
        } else {
            response.putExtra("message", "error");
        }
        App.getBroadcastManager().sendBroadcast(response);
    }

    /**
     * 回调函数
     *
     * @param uid  设备的uid
     * @param type 数据的类型
     * @param cmd  命令字
     * @param data 底层携带的数据
     * @param len  数据的长度
     */
    private void handleCallback(String uid, int type, int cmd, byte[] data, int len) {
        Logger.error("ClientAgent", "iViewsClientCallback:from=" + uid + ",type=" + type + ",cmd=" + cmd + ",len=" + len);
        // Requires 0 <= len <= data.length. The copy runs before the try, so an out-of-range len
        // throws to the library caller instead of reaching the catch; the cases below then work on
        // a private array of exactly len bytes.
        byte[] da = new byte[len];
        System.arraycopy(data, 0, da, 0, len);
        try {
            // 处理不同类型的数据
            switch (type) {
                case 1:// 设备数据帧
                    // Frames are dropped only when a current device exists and its uid differs;
                    // with no current device, every frame is decoded.
                    if (App.getCurrentDevice() != null && !App.getCurrentDevice().getUid().equals(uid)) {// 扔掉不是自己设备的数据包
                        Logger.info("ClientAgent", "UID不同，丢弃该数据包");
                        break;
                    }
                    DeviceFrameDecoder.decode(da, len);
                    break;
                case iViewsClient.GET_VERSION_RESPONSE: {// 获取设备的WIFI固件版本
                    // The payload bytes are turned into text with the platform default charset.
                    Logger.info("ClientAgent", "收到 version：" + new String(da, 0, len));
                    responseIntent = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_GET_WIFI_VERSION_RESPONSE");
                    responseIntent.putExtra("version", new String(da, 0, len));
                    App.getBroadcastManager().sendBroadcast(responseIntent);
                }
                break;
                case iViewsClient.GET_UPDATE_DEVICE_RESPONSE: {
                    String ok = new String(da);
                    Logger.info("ClientAgent", "收到wifi固件升级响应 ok：" + ok);
                    responseIntent = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_REQUEST_UPDATE_RESPONSE");
                    // The extra holds the character count of the decoded payload, not its text; a
                    // 3-byte ASCII payload gives 3.
                    responseIntent.putExtra("update", ok.length());
                    App.getBroadcastManager().sendBroadcast(responseIntent);
                }
                break;
                case iViewsClient.RESPONSE_LOGIN:// 登录回复
                    String reply = new String(da);
                    Logger.info("ClientAgent", "登录回复：" + reply);
                    // The outcome is decided by length alone: exactly 7 bytes means success, and
                    // any other length means fail; the content is not examined.
                    if (len == 7) {
                        Intent intent = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_LOGIN_DEVICE_RESPONSE");
                        intent.putExtra("uid", App.getCurrentDevice().getUid());
                        intent.putExtra("status", "success");
                        App.getBroadcastManager().sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_LOGIN_DEVICE_RESPONSE");
                        intent.putExtra("uid", App.getCurrentDevice().getUid());
                        intent.putExtra("status", "fail");
                        App.getBroadcastManager().sendBroadcast(intent);
                    }
                    break;
                case iViewsClient.RESPONSE_MODIFY_PASSWORD:// 修改密码
                    responseIntent = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_EDIT_PASSWORD_RESPONSE");
                    responseIntent.putExtra("uid", App.getCurrentDevice().getUid());
                    // Same rule as the login reply: a 7-byte payload means the password change
                    // succeeded.
                    if (len == 7) {
                        // 密码修改成功
                        responseIntent.putExtra("editPass", true);
                    } else {
                        // 密码修改失败
                        responseIntent.putExtra("editPass", false);
                    }
                    App.getBroadcastManager().sendBroadcast(responseIntent);
                    break;
                case 6:// 局域网搜索回复
                    // A payload of exactly 4 bytes is ignored; any other length is read as a uid
                    // of len characters.
                    if (da.length != 4) {
                        // Set before parsing, so even a uid not in deviceList counts as a reply
                        // for the offline sweep.
                        deviceResponded = true;
                        String uid6 = new String(da).substring(0, len);
                        Logger.error("ClientAgent", "type_6 callback: uid=" + uid6);
                        boolean search = false;
                        for (int i = 0; i < searchedDevices.size(); i++) {
                            DeviceInfo device = searchedDevices.get(i);
                            if (device.getUid().equals(uid6)) {
                                search = true;
                            }
                        }
                        // searchedDevices gains each uid at most once and is never cleared here; a
                        // new entry gets a name from resources and a fixed default password.
                        if (!search) {
                            // 如果搜索出的设备不在之前的已搜索列表中，则添加进去
                            DeviceInfo searchedDevice = new DeviceInfo();
                            searchedDevice.setName(context.getString(R.string.opera00));
                            searchedDevice.setUid(uid6);
                            searchedDevice.setPassword("888888");
                            searchedDevices.add(searchedDevice);
                        }
                        // 刷新列表searched的状态
                        if (deviceList != null)
                            for (int i = 0; i < deviceList.size(); i++) {
                                // This loop is skipped when the list is null, but the next loop
                                // has no such check.
                                if (deviceList.get(i).getUid().equals(uid6)) {
                                    deviceList.get(i).offline = false;// 有返回，设备设置为onLine
                                    deviceList.get(i).searched = true;// 更新已搜索状态
                                    Logger.error("ClientAgent", "Callback case6: " + uid6 + "=Searched");
                                }
                            }
                        // 刷新设备在线状态
                        for (int i = 0; i < deviceList.size(); i++) {
                            // Marks the device online and, for the current device, sends the
                            // online broadcast with type "local", which separates LAN discovery
                            // from the "server" notice sent for DEVICE_ONLINE.
                            if (deviceList.get(i).getUid().equals(uid6)) {
                                deviceList.get(i).offline = false;
                                Logger.error("ClientAgent", " type_6 callback:" + uid6 + "=onLine");
                                // 判断设备是否是APP本次登录的设备
                                if (deviceList.get(i).getUid().equals(App.getCurrentDevice().getUid())) {
                                    App.getCurrentDevice().setOnLine(true);
                                    android.content.Intent intent = new android.content.Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_ONLINE_RESPONSE");
                                    intent.putExtra("uid", deviceList.get(i).getUid());
                                    intent.putExtra("type", "local");
                                    App.getBroadcastManager().sendBroadcast(intent);
                                }
                            }
                        }
                    }
                    break;
                case 901:
                    // Same 4-byte rule as the LAN reply; this case only broadcasts the uid and
                    // changes no list.
                    if (da.length != 4) {
                        String uid901 = new String(da).substring(0, len);
                        Logger.info("ClientAgent", "searchedUID: " + uid901);
                        android.content.Intent intent = new android.content.Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_SEARCHED_UID");
                        intent.putExtra("uid", uid901);
                        App.getBroadcastManager().sendBroadcast(intent);
                    }
                    break;
                case iViewsClient.DEVICE_ONLINE:// 设备在线
                    deviceResponded = true;// 有回复

                    String uid1005 = new String(da);
                    Logger.info("ClientAgent", uid1005);
                    // The text is cut to its first 20 characters: a 24-character payload keeps 20,
                    // and a 12-character one is compared whole, so a saved uid must equal this
                    // exact text to match.
                    if (uid1005.length() >= 20) {
                        uid1005 = uid1005.substring(0, 20);
                    }
                    Logger.info("ClientAgent", uid1005);
                    // 刷新设备在线状态
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (deviceList.get(i).getUid().equals(uid1005)) {
                            deviceList.get(i).offline = false;
                            Logger.error("ClientAgent", "Callback case1005:" + uid1005 + "=onLine");
                            // 判断设备是否是APP本次登录的设备
                            if (deviceList.get(i).getUid().equals(App.getCurrentDevice().getUid())) {
                                App.getCurrentDevice().setOnLine(true);
                                android.content.Intent intent = new android.content.Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_ONLINE_RESPONSE");
                                intent.putExtra("uid", deviceList.get(i).getUid());
                                intent.putExtra("type", "server");
                                App.getBroadcastManager().sendBroadcast(intent);
                            }
                        }
                    }
                    break;
                case iViewsClient.DEVICE_OFFLINE:// 设备离线
                    // Unlike DEVICE_ONLINE, this case sends no broadcast; the change shows only in
                    // the next device list broadcast.
                    deviceResponded = true;// 有回复
                    String uid1006 = new String(da);
                    Logger.info("ClientAgent", uid1006);
                    if (uid1006.length() >= 20) {
                        uid1006 = uid1006.substring(0, 20);
                    }
                    Logger.info("ClientAgent", uid1006);
                    // 刷新设备在线状态
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (deviceList.get(i).getUid().equals(uid1006)) {
                            // offline=true说明设备状态为"not online"
                            deviceList.get(i).offline = true;
                            Logger.error("ClientAgent", "Callback case1006:" + uid1006 + "=offLine");
                            if (deviceList.get(i).getUid().equals(App.getCurrentDevice().getUid())) {
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // An exception inside the switch ends that case and is only printed; flags set before
            // it stay set.
            e.printStackTrace();
        }
    }

    /**
     * 连接设备
     *
     * @param uid 设备的uid
     */
    public void connect(final String uid) {
        // connectIdle: true allows a connect, and it is false while connectDevice runs.
        // A call made during that time is dropped without notice.
        if (connectIdle) {
            // Cleared on the caller's thread before the worker starts, so a second call made right
            // after this one is dropped.
            connectIdle = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connectIdle = false;
                        iViewsClient.connectDevice(uid, callback);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Restored after connectDevice returns or throws any Exception, which allows
                    // the next connect.
                    connectIdle = true;
                }
            }).start();
        }
    }

    /**
     * 断开连接
     *
     * @param uid 设备的uid
     */
    public void disconnect(String uid) {
        // A 1-byte array is passed with len 0, and the logout request is sent before exitDevice is
        // called.
        iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGINOUT, 0, uid, new byte[1], 0);
        iViewsClient.exitDevice(uid);
    }

    /**
     * 是否连接设备完成
     *
     * @return 返回对象的连接状态
     */
    public boolean isConnected() {
        // Returns true when no connect attempt is running, which includes before the first
        // connect; it does not report whether a device link exists.
        return connectIdle;
    }

    /**
     * 发送数据，对接口sendDataEx的封装
     *
     * @param uid  设备的uid
     * @param data 需要发送的数据
     * @param len  数据的长度
     */
    public void sendData(String uid, byte[] data, int len) {
        // Every payload passed here is sent with type REQUEST_LOGIN and size 0.
        iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGIN, 0, uid, data, len);
    }

    /**
     * 停止扫描线程并注销广播接收器
     */
    public void shutdown() {
        // The singleton is never recreated, and a Thread cannot be restarted, so scanning stays
        // off for the rest of the process.
        stopped = true;
        running = false;
        // After this, list, add, update and delete intents get no reply, because the receiver
        // registered in the constructor is gone.
        App.getBroadcastManager().unregisterReceiver(commandReceiver);
    }

    /**
     * 延时发送数据包
     *
     * @param uid   设备的uid
     * @param data  需要底层转发的数据
     * @param len   数据的长度
     * @param delay 延时时间（单位是ms）
     * @return 发送状态，因为是延迟发送，本状态一直为0
     */
    public int sendDelayed(final String uid, final byte[] data, final int len, final int delay) {
        // The data array is captured by reference, so changes made to it before the delay ends are
        // what get sent; the send runs on the handler's thread and its result is dropped.
        handler.postDelayed(new Runnable() {
            public void run() {
                iViewsClient.sendData(uid, data, len);
            }
        }, delay);
        return 0;
    }

    /**
     * 轻微延迟发送数据包
     *
     * @param type 数据类型
     * @param size 附加参数
     * @param uid  设备ID
     * @param data 包的数据
     * @param len  数据长度
     * @return 发送状态，因为是延迟发送，本状态一直为0
     */
    public int sendDataExDelayed(final int type, final int size, final String uid, final byte[] data, final int len) {
        // A fixed 50 ms delay on the handler's thread; data is captured by reference, as in
        // sendDelayed.
        handler.postDelayed(new Runnable() {
            public void run() {
                iViewsClient.sendDataEx(type, size, uid, data, len);
            }
        }, 50);// 延迟50毫秒
        return 0;
    }

    /**
     * 获取设备列表
     *
     * @return 设备列表
     */
    public List<DeviceInfo> getDevices() {
        if (mode == DataSource.LOCAL_SQL) {
            // An empty list triggers a reload on every call, so with no saved devices each call
            // queries the database.
            if (deviceList == null || deviceList.size() == 0) {
                deviceList = deviceDao.queryAll();
            }
            return deviceList;
        }
        // Reached only when mode is not LOCAL_SQL, which this class never sets.
        return null;
    }

    /**
     * 获取已搜索的设备列表
     *
     * @return 已搜索的设备列表
     */
    public List<DeviceInfo> getFoundDevices() {
        // Returns the shared static list itself, not a copy; the LAN search callback adds entries
        // to it.
        return searchedDevices;
    }

    /**
     * 搜索局域网设备
     */
    public void searchDevices() {
        // Results arrive later through handleCallback type 6, not from this call.
        iViewsClient.searchDevices();// 搜索局域网内设备
    }

    /**
     * 数据的来源类型
     */
    public enum DataSource {
        SERVER_SQL, LOCAL_SQL
    }

    /**
     * 扫描睡眠时长，单位ms
     */
    private final static int sleeptime = 3000;

    /**
     * 初始化线程
     */
    private class InitThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Receives the constructor's uuid and the same callback that connect uses; only
                // NullPointerException is caught, so any other failure ends this thread uncaught.
                iViewsClient.initLib(uuid, "QQ6", callback);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
