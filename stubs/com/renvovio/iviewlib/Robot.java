package com.renvovio.iviewlib;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the robots on the local network, which can't be had: plain robots, each with a
 * 20-character uid and a password, answering the native library's calls (ShadowiViewsClient) as
 * a robot does. Answers go to the library's callback on a thread of their own, as the native
 * library delivers them.
 */
public class Robot {

    static final List<Robot> robots = new CopyOnWriteArrayList<Robot>();

    /**
     * The native library's thread, which delivers every answer.
     */
    private static final ExecutorService network = Executors.newSingleThreadExecutor();

    public final String uid;
    public String password;
    /**
     * false: out of reach; it answers nothing and the online check reports it offline.
     */
    public boolean inReach = true;
    /**
     * true: a new robot not on a network yet; it answers no search until a Wi-Fi setup run hands
     * it the network (join).
     */
    public boolean offNetwork;
    /**
     * The network (SSID and password) a Wi-Fi setup run handed it.
     */
    public String ssid, wifiPassword;

    boolean connected;
    boolean loggedIn;

    public Robot(String uid, String password) {
        this.uid = uid;
        this.password = password;
    }

    /**
     * Puts a robot on the network.
     */
    public static Robot add(String uid, String password) {
        Robot robot = new Robot(uid, password);
        robots.add(robot);
        return robot;
    }

    /**
     * Puts a new robot, not on a network yet, in reach.
     */
    public static Robot addNew(String uid, String password) {
        Robot robot = add(uid, password);
        robot.offNetwork = true;
        return robot;
    }

    /**
     * A Wi-Fi setup run: every new robot in reach takes the network and joins it.
     *
     * @return whether a robot joined
     */
    public static boolean join(String ssid, String password) {
        boolean joined = false;
        for (Robot robot : robots) {
            if (robot.inReach && robot.offNetwork) {
                robot.ssid = ssid;
                robot.wifiPassword = password;
                robot.offNetwork = false;
                joined = true;
            }
        }
        return joined;
    }

    public static void removeAll() {
        robots.clear();
    }

    /**
     * @return the robot with that uid that is in reach, or null
     */
    static Robot find(String uid) {
        for (Robot robot : robots) {
            if (robot.uid.equals(uid) && robot.inReach) {
                return robot;
            }
        }
        return null;
    }

    /**
     * Waits until every answer sent so far has been handed to the callback.
     */
    public static void await() throws Exception {
        Future<?> done = network.submit(new Runnable() {
            @Override
            public void run() {
            }
        });
        done.get();
    }

    static void answer(final String uid, final int type, final byte[] data) {
        final iViewsClient.iViewsClientCallback callback = ShadowiViewsClient.callback;
        if (callback == null) {
            return;
        }
        network.execute(new Runnable() {
            @Override
            public void run() {
                callback.callback(uid, type, 0, data, data.length);
            }
        });
    }

    static void answer(String uid, int type, String text) {
        answer(uid, type, text.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * A local search: every robot in reach and on the network answers with its uid.
     */
    static void search() {
        for (Robot robot : robots) {
            if (robot.inReach && !robot.offNetwork) {
                answer(robot.uid, 6, robot.uid);// search answer
                answer(robot.uid, 901, robot.uid);
            }
        }
    }

    /**
     * The online check of a stored device: a robot in reach answers online, one out of reach
     * offline; a uid that no robot has gets no answer.
     */
    static void check(String uid) {
        for (Robot robot : robots) {
            if (robot.uid.equals(uid)) {
                answer(uid, robot.inReach ? iViewsClient.DEVICE_ONLINE : iViewsClient.DEVICE_OFFLINE, uid);
                return;
            }
        }
    }

    void connect() {
        connected = true;
        loggedIn = false;
    }

    void exit() {
        connected = false;
        loggedIn = false;
    }

    /**
     * Type 23: the first message of a session is the password; after login it carries frames.
     */
    void receive(byte[] data, int len) {
        if (!connected) {
            return;
        }
        if (!loggedIn) {
            loggedIn = password.equals(new String(data, 0, len, StandardCharsets.US_ASCII));
            answer(uid, iViewsClient.RESPONSE_LOGIN, loggedIn ? "success" : "fail");
        } else {
            frame(data, len);
        }
    }

    /**
     * Type 25: a new password, taken only after login.
     */
    void changePassword(byte[] data, int len) {
        if (loggedIn) {
            password = new String(data, 0, len, StandardCharsets.US_ASCII);
        }
        answer(uid, iViewsClient.RESPONSE_MODIFY_PASSWORD, loggedIn ? "success" : "fail");
    }

    /**
     * A protocol frame from the app.
     */
    void frame(byte[] data, int len) {
    }
}
