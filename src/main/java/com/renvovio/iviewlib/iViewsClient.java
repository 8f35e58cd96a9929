/*
 * Declares Java bindings for native device-connection functions and the numeric command codes used
 * with them. The three native libraries load in the listed order the first time the class is
 * initialised, before any native method can run. Incoming data is handed to an
 * iViewsClientCallback passed to the init or connect calls.
 */
package com.renvovio.iviewlib;

public class iViewsClient {
    static {
        // A library that cannot be found throws UnsatisfiedLinkError here, which fails the class's
        // initialisation and makes every later use of the class fail too.
        System.loadLibrary("simpleconfiglib");
        System.loadLibrary("baseLib");
        System.loadLibrary("iViewsClient");
    }

    // 消息回调
    public interface iViewsClientCallback {
        /**
         * Receives the device uid, a connection id, a command code, and message bytes with a
         * length.
         */
        void callback(String uid, int connect_id, int command, byte[] message, int len);
    }

    // 初始化库
    public static native int initLib(String flag, String subflag, iViewsClientCallback callback);


    public static native int initLibEx(String flag, String subflag, iViewsClientCallback callback);

    // 释放库
    public static native int unInitLib();

    // 连接设备
    public static native int connectDevice(String uid, iViewsClientCallback callback);

    // 主动退出调用
    public static native int exitDevice(String uid);

    // 发送消息
    public static native int sendData(String uid, byte[] send_buff, int send_len);

    /**
     * Takes the uid, buffer and length like sendData, plus an init id and an index, but in a
     * different parameter order, so arguments must be matched by position with care.
     */
    public static native int sendDataEx(int init_id, int send_len, String uid, byte[] send_buff, int index);

    // 搜索设备
    public static native int searchDevices();

    // 推送回复： REQUEST_PUSH_MSG_RESPONSE
    public static final int REQUEST_PUSH_MSG = 15;// command to get push message from device
    /**
     * Each response code here is its request code plus one, as in 15 and 16, 104 and 105, or 3004
     * and 3005, and every code in the class is distinct.
     */
    public static final int REQUEST_PUSH_MSG_RESPONSE = 16;
    public static final int REV_PUSH_MSG = 17;//  device will push to app
    public static final int REV_PUSH_MSG_RESPONSE = 18;

    public static final int GET_STATUS = 104;// command to get device status
    public static final int GET_STATUS_RESPONSE = 105;
    // 获取版本
    public static final int GET_VERSION = 9;
    public static final int GET_VERSION_RESPONSE = 10;
    // 设置参数
    public static final int SET_PARAMETERS = 7;
    public static final int SET_PARAMETERS_RESPONSE = 8;
    // 获取升级固件
    public static final int GET_UPDATE_DEVICE = 11;
    public static final int GET_UPDATE_DEVICE_RESPONSE = 12;
    // 设置故障修复
    public static final int SET_GOTO_FIRST_FIRMWARE = 13;
    public static final int SET_GOTO_FIRST_FIRMWARE_RESPONSE = 14;
    // 直接透传
    public static final int DATA_DIRECTLY_TRANS = 1;
    public static final int DATA_DIRECTLY_TRANS_RESPONSE = 2;
    // 自定义指令下发
    public static final int DATA_PUSH_MSG = 3;
    public static final int DATA_PUSH_MSG_RESPONSE = 4;
    // 检测设备状态
    public static final int CHECK_DEVICE = 5;
    public static final int CHECK_DEVICE_RESPONSE = 6;
    // 设置和获取设备时间
    public static final int SET_DEVICE_TIME = 21;
    public static final int SET_DEVICE_TIME_RESPONSE = 22;
    public static final int GET_DEVICE_TIME = 19;
    public static final int GET_DEVICE_TIME_RESPONSE = 20;
    // 获取事件列表
    public static final int GET_EVENT_LIST = 3002;
    public static final int GET_EVENT_LIST_RESPONSE = 3003;

    // 用户列表
    public static final int GET_USER_LIST = 3000;
    public static final int GET_USER_LIST_RESPONSE = 3001;
    public static final int DELETE_USER = 3004;
    public static final int DELETE_USER_RESPONSE = 3005;

    // 推送映射与推送内容
    public static final int MAP_DEVICE_PUSH = 2000;
    public static final int MAP_DEVICE_PUSH_RESPONSE = 2001;
    public static final int UNMAP_DEVICE_PUSH = 2002;
    public static final int UNMAP_DEVICE_PUSH_RESPONSE = 2003;
    public static final int SET_PUSH_CONTENT = 2004;
    public static final int SET_PUSH_CONTENT_RESPONSE = 2005;
    public static final int GET_PUSH_CONTENT = 2006;
    public static final int GET_PUSH_CONTENT_RESPONSE = 2007;

    public static final int REQUEST_LOGIN = 23;
    public static final int RESPONSE_LOGIN = 24;
    public static final int REQUEST_MODIFY_PASSWORD = 25;
    public static final int RESPONSE_MODIFY_PASSWORD = 26;
    public static final int REQUEST_LOGINOUT = 27;
    public static final int RESPONSE_LOGINOUT = 28;

    /**
     * The device presence codes are in the 1000–1006 range, apart from every request and response
     * pair, so they can be told apart by value alone.
     */
    public static final int DEVICE_ONLINE = 1005;   // 设备在线
    public static final int DEVICE_OFFLINE = 1006; // 设备不在线

    public static final int SERVER_ERROR = 1002;//连接服务器失败
    public static final int UID_IS_NOT_LOCAL = 1003;//UID不属于本地
    public static final int SEARCH_ONE_DEVECE = 1004;//搜索到一个设备
    /**
     * ONLINE and OFFLINE are separate values from DEVICE_ONLINE and DEVICE_OFFLINE, so a check
     * against one pair does not match the other.
     */
    public static final int ONLINE = 1000;
    public static final int OFFLINE = 1001;
}
