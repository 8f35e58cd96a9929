/*
 * Starts the device client when the application is created and keeps, in static fields, the
 * application instance, the list of devices shown and the device being operated. Every static
 * helper goes through that instance, so none of them may run before onCreate has set it. Sends go
 * to the client under the current device's uid, and the logged-in checks read that device's login
 * state. Several getters are aliases that return the same client or the same current device
 * object.
 */
package com.garnotix.qq9.base;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.garnotix.qq9.api.device.ApiClient;
import com.garnotix.qq9.model.DeviceState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存当前设备，启动设备通信客户端，并向当前设备发送数据
 */
public class App extends Application {

    /**
     * Set in onCreate; the static helpers below all read it, so they depend on the application
     * having been created.
     */
    private static App instance;

    /**
     * 设备列表界面显示的设备
     */
    public static List<DeviceState> devices = new ArrayList<DeviceState>();

    /**
     * 当前操作的设备，不为空
     */
    private static DeviceState currentDevice = new DeviceState();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the client is started, so the static helpers work from this point on.
        instance = this;
        // 启动设备通信客户端
        ApiClient.getInstance(this);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * 应用内广播：界面与ClientAgent之间的请求和回复
     */
    public static LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(instance);
    }

    /**
     * 应用存储根目录，以分隔符结尾
     */
    public String getStorageRootPath() {
        return getFilesDir().getAbsolutePath() + File.separator;
    }

    public static ApiClient getApiClient() {
        return ApiClient.getInstance(instance);
    }

    public static ApiClient getClientAgent() {
        return getApiClient();
    }

    public static ApiClient getDeviceManager() {
        return getApiClient();
    }

    public static DeviceState getUserInfo() {
        return currentDevice;
    }

    /**
     * Replaces the shared current device; every sender below then targets the new device's uid.
     */
    public static void setUserInfo(DeviceState device) {
        currentDevice = device;
    }

    public static DeviceState getDevice() {
        return currentDevice;
    }

    public static DeviceState getCurrentDevice() {
        return currentDevice;
    }

    public static DeviceState getDeviceState() {
        return currentDevice;
    }

    public static DeviceState getDeviceInfo() {
        return currentDevice;
    }

    /**
     * 网络状态
     *
     * @return -1=无网络，否则为当前网络的类型（ConnectivityManager.TYPE_*）
     */
    public static int getNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network or one that is not connected all give -1; a
        // connected Wi-Fi network, for example, gives ConnectivityManager.TYPE_WIFI.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static void showToast(String message) {
        Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 向当前设备发送数据帧
     */
    public static void sendData(byte[] data, int len) {
        getApiClient().sendData(currentDevice.getUid(), data, len);
    }

    /**
     * 设备已登录（DevLoginState为2）时才发送
     */
    public static void sendDataIfLoggedIn(byte[] data, int len) {
        // Login state 2 is the only value that lets data through; any other state drops the frame
        // without notice.
        if (currentDevice.getDevLoginState() == 2) {
            sendData(data, len);
        }
    }

    /**
     * 发送控制命令，设备已登录时才发送
     */
    public static void sendCommand(byte[] data, int len) {
        sendDataIfLoggedIn(data, len);
    }

    /**
     * 延时发送数据帧
     *
     * @param delay 延时时间（单位是ms）
     */
    public static void sendDataWithType(byte[] data, int len, int delay) {
        // The delay goes to the client unchanged, and the uid is read now, so switching the
        // current device during the delay does not redirect this frame.
        getApiClient().sendDelayed(currentDevice.getUid(), data, len, delay);
    }
}
