/*
 * Routes iViewsClient's native methods to Robot objects found by uid, returning -1 where a
 * required robot is absent (or, for sendData, not logged in) and 0 otherwise; initLib's callback
 * stays static until unInitLib clears it.
 */
package com.renvovio.iviewlib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for iViewsClient's native libraries, which can't be had: a Robolectric shadow of its
 * native methods. It keeps the callback that initLib hands in and passes each call to the robots
 * in reach (Robot).
 */
@Implements(iViewsClient.class)
public class ShadowiViewsClient {

    static iViewsClient.iViewsClientCallback callback;

    @Implementation
    protected static int initLib(String flag, String subflag, iViewsClient.iViewsClientCallback cb) {
        callback = cb;
        return 0;
    }

    @Implementation
    protected static int initLibEx(String flag, String subflag, iViewsClient.iViewsClientCallback cb) {
        return initLib(flag, subflag, cb);
    }

    @Implementation
    protected static int unInitLib() {
        callback = null;
        return 0;
    }

    @Implementation
    protected static int connectDevice(String uid, iViewsClient.iViewsClientCallback cb) {
        Robot robot = Robot.find(uid);
        if (robot == null) {
            return -1;
        }
        robot.connect();
        return 0;
    }

    @Implementation
    protected static int exitDevice(String uid) {
        Robot robot = Robot.find(uid);
        if (robot != null) {
            robot.exit();
        }
        return 0;
    }

    @Implementation
    protected static int sendData(String uid, byte[] data, int len) {
        Robot robot = Robot.find(uid);
        if (robot == null || !robot.loggedIn) {
            return -1;
        }
        robot.frame(data, len);
        return 0;
    }

    @Implementation
    protected static int sendDataEx(int type, int size, String uid, byte[] data, int len) {
        if (type == iViewsClient.CHECK_DEVICE) {
            Robot.check(uid);
            return 0;
        }
        Robot robot = Robot.find(uid);
        if (robot == null) {
            return -1;
        }
        switch (type) {
            case iViewsClient.REQUEST_LOGIN:
                robot.receive(data, len);
                break;
            case iViewsClient.REQUEST_MODIFY_PASSWORD:
                robot.changePassword(data, len);
                break;
            case iViewsClient.GET_VERSION:
                robot.wifiVersion();
                break;
            case iViewsClient.GET_UPDATE_DEVICE:
                robot.wifiUpdate();
                break;
            case iViewsClient.REQUEST_LOGINOUT:
                robot.exit();
                break;
            default:
                break;
        }
        return 0;
    }

    @Implementation
    protected static int searchDevices() {
        Robot.search();
        return 0;
    }
}
