/*
 * Simulates robots for the native client, with every answer queued on one single-thread executor,
 * so answers arrive in the order sent and await() returns once all answers queued so far have run;
 * answers are dropped while ShadowiViewsClient.callback is null. A session needs connect() and
 * then a receive() whose bytes equal the password before later frames reach frame(). frame()
 * checks the closing XOR byte, or CRC16 for A9 firmware frames, and dispatches by length, by
 * leading bytes or by equality with ApiCommand's frames. The first valid frame starts a ticker on
 * that executor that calls tick() every LIVE_MS, and tick() extends the track only while cleaning
 * with a non-zero login id; exit() and removeAll() cancel the ticker. frame, tick and firmware
 * synchronize on the robot because they share its state across threads.
 */
package com.renvovio.iviewlib;

import com.garnotix.qq9.activity.HostUpActivity;
import com.garnotix.qq9.api.device.ApiCommand;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the robots on the local network, which can't be had: plain robots, each with a
 * 20-character uid and a password, answering the native library's calls (ShadowiViewsClient) as
 * a robot does. Answers go to the library's callback on a thread of their own, as the native
 * library delivers them. After login a robot takes the app's protocol frames (frame) and answers
 * from its own state (the plain fields below), with the frames that the app's DeviceFrameDecoder
 * reads; while it cleans it extends its track and reports each new point unasked.
 */
public class Robot {

    static final List<Robot> robots = new CopyOnWriteArrayList<Robot>();

    /**
     * The native library's thread, which delivers every answer.
     */
    private static final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor();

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
        for (Robot robot : robots) {
            robot.stopTicker();
        }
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
        stopTicker();
        loginIds.clear();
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

    // ==================== Firmware: boot mode, main firmware frames, Wi-Fi module ====================

    /**
     * The Wi-Fi module's firmware version and the newest one it knows of.
     */
    public String wifiVersion = "QQ9_1.0.0", wifiNewVersion = "QQ9_1.0.0";
    /**
     * The time its restart into boot mode takes.
     */
    static final int BOOT_MS = 500;
    /**
     * The firmware image taken in boot mode, the bytes of it taken so far, and the maker, model
     * and firmware version named in its header frame.
     */
    public byte[] image;
    int imageTaken;
    String[] imageInfo;

    /**
     * Type 9: its Wi-Fi firmware version as "current/new" (type 10).
     */
    void wifiVersion() {
        if (loggedIn) {
            answer(uid, iViewsClient.GET_VERSION_RESPONSE, wifiVersion + "/" + wifiNewVersion);
        }
    }

    /**
     * Type 11: the Wi-Fi module takes its newest firmware and says so (type 12).
     */
    void wifiUpdate() {
        if (loggedIn) {
            wifiVersion = wifiNewVersion;
            answer(uid, iViewsClient.GET_UPDATE_DEVICE_RESPONSE, "ok");
        }
    }

    /**
     * The boot-mode request (4 bytes, all 0): it restarts into boot mode, which takes BOOT_MS, and
     * says so (0A 3E 10).
     */
    void boot() {
        sysMode = 10;
        network.schedule(new Runnable() {
            @Override
            public void run() {
                answer(uid, 1, sealed(0x0A, 0x3E, 0x10));
            }
        }, BOOT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * A firmware frame, taken in boot mode: A9 C7 nH nL, the frame's length in 3 bytes (the
     * header: the image's size), the check byte of those 7, then the header's 18 info bytes
     * (maker 6, model 6, 1, version 5) or chunk n's bytes of the image (400 a chunk), and CRC16.
     * Frames that fail a check, or come out of turn, get no answer. It asks for the next chunk
     * (A9 nH nL 01) or, after the last, runs the new firmware and reports done (02); an image
     * for another model gets error F5 (A9 F5 00 20).
     */
    synchronized void firmware(byte[] f) {
        int len = f.length;
        int n = (f[2] & 0xFF) << 8 | (f[3] & 0xFF);
        int size = (f[4] & 0xFF) << 16 | (f[5] & 0xFF) << 8 | (f[6] & 0xFF);
        int crc = (f[len - 2] & 0xFF) << 8 | (f[len - 1] & 0xFF);
        if (sysMode != 10 || f[7] != check(f, 7) || crc != HostUpActivity.calcCrc16(f, len - 2)) {
            return;
        }
        if (n == 0 && len == 28) {
            imageInfo = new String[]{text(f, 8, 6), text(f, 14, 6), text(f, 21, 5)};
            if (!imageInfo[1].equals(model)) {
                answer(uid, 1, sealed(0xA9, 0xF5, 0, 0x20));
                return;
            }
            image = new byte[size];
            imageTaken = 0;
            n = 1;
        } else if (image != null && n >= 1 && size == len && imageTaken == (n - 1) * 400
                && len - 10 == Math.min(400, image.length - imageTaken)) {
            System.arraycopy(f, 8, image, imageTaken, len - 10);
            imageTaken += len - 10;
            if (imageTaken == image.length) {
                maker = imageInfo[0];
                model = imageInfo[1];
                firmware = imageInfo[2];
                sysMode = 0;
                answer(uid, 1, sealed(0xA9, n >> 8, n, 0x02));
                return;
            }
            n++;
        } else {
            return;
        }
        answer(uid, 1, sealed(0xA9, n >> 8, n, 0x01));
    }

    /**
     * @return the text of f from at up to a 0 byte, at most max characters
     */
    private static String text(byte[] f, int at, int max) {
        int end = at;
        while (end < at + max && f[end] != 0) {
            end++;
        }
        return new String(f, at, end - at, StandardCharsets.US_ASCII);
    }

    // ==================== The robot's protocol ====================

    /**
     * Points per path chunk (a chunk may hold at most 101), world units between track points,
     * points per row of the cleaning pattern, and the period of the live path frames.
     */
    static final int CHUNK = 100, STEP = 20, ROW = 10, LIVE_MS = 1000;
    /**
     * Apps it gives a login id to at once; more get id 0.
     */
    static final int MAX_LOGINS = 4;

    /**
     * System mode: 0 idle, 1 cleaning, 2 paused, 3 going home, 4 charging, 10 boot.
     */
    public int sysMode;
    /**
     * While cleaning: 1 plain clean, 2 to 4 the clean modes 1 to 3.
     */
    public int runMode = 1;
    /**
     * While charging: the charge status, and minutes charged.
     */
    public int chargeStatus = 1, chargeTime;
    public int battery = 80;
    /**
     * Clean standard 1 to 3.
     */
    public int cleanStandard = 1;
    public boolean fan;
    public boolean bump = true;
    /**
     * Host error code, 0 none.
     */
    public int error;
    public int cleanArea, cleanTime;
    /**
     * Status code it reports in its id frame.
     */
    public int statusCode;
    /**
     * The recorded track, x and y of each point.
     */
    public final List<int[]> track = new CopyOnWriteArrayList<int[]>();
    /**
     * Heading byte of the live path frames (60 = 0 degrees, 120 = 90, -60 = -180).
     */
    public int heading = 60;
    /**
     * Hours used of the HEPA filter, the side brush and the roll brush.
     */
    public int hepaHours, sideBrushHours, rollBrushHours;
    /**
     * The 4 schedule slots: mask, hour and minute bytes of each, as the app sends them.
     */
    public final int[] scheduleMask = new int[4], scheduleHour = new int[4], scheduleMinute = new int[4];
    /**
     * The do-not-disturb window.
     */
    public boolean dndOn;
    public int dndStartHour = 22, dndStartMinute, dndEndHour = 7, dndEndMinute;
    /**
     * Host info (at most 6, 6 and 5 characters) and boot info (pcb info counts from boot info 150).
     */
    public String maker = "GTX", model = "QQ9", firmware = "10100";
    public int bootInfo = 150, pcbInfo = 2;
    /**
     * The clock the app last set: weekday 1 (Monday) to 7, hour, minute; 0 until set.
     */
    public int weekday, hour, minute;

    /**
     * Login ids given out, by the random of the app that asked.
     */
    public final Map<Integer, Integer> loginIds = new LinkedHashMap<Integer, Integer>();
    /**
     * The login id its live path frames go to: the last one it gave out.
     */
    int liveId;
    private ScheduledFuture<?> ticker;

    /**
     * A protocol frame from the app, taken on the caller's thread (the last byte is the check
     * byte; frames that fail it are dropped). Run commands are told apart by comparing with ApiCommand's own frames.
     */
    synchronized void frame(byte[] data, int len) {
        byte[] f = Arrays.copyOf(data, len);
        if (len >= 10 && (f[0] & 0xFF) == 0xA9) {// firmware frames end in CRC16, not the check byte
            firmware(f);
            return;
        }
        if (len < 2 || f[len - 1] != check(f, len - 1)) {
            return;
        }
        if (ticker == null) {
            startTicker();
        }
        if (len == 8 && f[1] == 0x08 && f[2] == 0x02) {
            login(f);
        } else if (len == 12 && f[1] == 0x06) {
            answer(uid, 1, status());
            answer(uid, 1, battery());
            answer(uid, 1, idFrame(f[2] & 0xFF));
        } else if (len == 7 && f[1] == 0x08 && f[2] == 0x1E) {
            weekday = f[3] & 0x7F;
            hour = f[4];
            minute = f[5];
        } else if (Arrays.equals(f, ApiCommand.syncCommand)) {
            answer(uid, 1, hostInfo());
            answer(uid, 1, bootInfo());
            answer(uid, 1, schedule());
            answer(uid, 1, consumables());
            answer(uid, 1, doNotDisturb());
        } else if (len == 4 && f[0] == 0 && f[1] == 0 && f[2] == 0) {
            boot();
        } else if (len == 6 && f[1] == 0x22) {
            path(f);
        } else if (Arrays.equals(f, ApiCommand.TIME_SCHEDULE)) {
            answer(uid, 1, schedule());
        } else if (len == 16 && f[1] == 0x08 && f[2] == 0x1F) {
            for (int i = 0; i < 4; i++) {
                scheduleMask[i] = f[3 + i * 3] & 0xFF;
                scheduleHour[i] = f[4 + i * 3];
                scheduleMinute[i] = f[5 + i * 3];
            }
            answer(uid, 1, schedule());
        } else if (len == 9 && f[1] == 0x08 && f[2] == 0x21) {
            dndOn = f[3] != 0;
            dndStartHour = f[4];
            dndStartMinute = f[5];
            dndEndHour = f[6];
            dndEndMinute = f[7];
            answer(uid, 1, doNotDisturb());
        } else if (run(f)) {
            answer(uid, 1, status());
            answer(uid, 1, cleanStats());
        } else if (reset(f)) {
            answer(uid, 1, consumables());
        }
    }

    /**
     * The login sync (byte 3 0xCE) gives the asking app a login id; the exit frame (0xFF) frees
     * it.
     */
    private void login(byte[] f) {
        int random = (f[5] & 0xFF) << 8 | (f[6] & 0xFF);
        if ((f[3] & 0xFF) == 0xFF) {
            loginIds.remove(random);
        } else if ((f[3] & 0xFF) == 0xCE) {
            Integer id = loginIds.get(random);
            if (id == null) {
                id = 0;
                for (int free = MAX_LOGINS; free >= 1; free--) {
                    if (!loginIds.containsValue(free)) {
                        id = free;
                    }
                }
                if (id != 0) {
                    loginIds.put(random, id);
                }
            }
            liveId = id;
            answer(uid, 1, loginAnswer(random, id, 0));
        }
    }

    /**
     * The path sync: the sync request gets the header, a chunk request (01, or 10 to resend) that
     * chunk; 02 (done) and 20 (given up) get nothing.
     */
    private void path(byte[] f) {
        int id = f[2] & 0xFF;
        int n = f[3] & 0xFF;
        if (f[4] == ApiCommand.SYNC_REQUEST[4]) {
            answer(uid, 1, pathHeader(id));
        } else if ((f[4] == 0x01 || f[4] == 0x10) && n >= 1 && n <= chunks()) {
            answer(uid, 1, pathChunk(id, n));
        }
    }

    /**
     * The run commands: its mode and flags change.
     *
     * @return false for a frame that is none of them
     */
    private boolean run(byte[] f) {
        byte[][] modes = {ApiCommand.cleanCommand, ApiCommand.mode1Command, ApiCommand.mode2Command, ApiCommand.mode3Command};
        byte[][] standards = {ApiCommand.standardMode1Command, ApiCommand.standardMode2Command, ApiCommand.standardMode3Command,
                ApiCommand.CLEAN_STANDARD_0, ApiCommand.CLEAN_STANDARD_1, ApiCommand.CLEAN_STANDARD_2};
        for (int i = 0; i < modes.length; i++) {
            if (Arrays.equals(f, modes[i])) {
                // a clean from standby starts a new track at the dock; the first step comes a
                // period later
                if (sysMode == 0) {
                    track.clear();
                    track.add(new int[2]);
                    stopTicker();
                    startTicker();
                }
                sysMode = 1;
                runMode = i + 1;
                return true;
            }
        }
        for (int i = 0; i < standards.length; i++) {
            if (Arrays.equals(f, standards[i])) {
                cleanStandard = i % 3 + 1;
                return true;
            }
        }
        if (Arrays.equals(f, ApiCommand.stopCommand)) {
            sysMode = 0;
        } else if (Arrays.equals(f, ApiCommand.homeCommand)) {
            sysMode = 3;
        } else if (Arrays.equals(f, ApiCommand.fanOnCommand) || Arrays.equals(f, ApiCommand.fanOffCommand)) {
            fan = Arrays.equals(f, ApiCommand.fanOnCommand);
        } else if (Arrays.equals(f, ApiCommand.bumpOnCommand) || Arrays.equals(f, ApiCommand.bumpOffCommand)) {
            bump = Arrays.equals(f, ApiCommand.bumpOnCommand);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The reset commands of the HEPA filter, the side brush and the roll brush: that counter goes
     * back to 0.
     *
     * @return false for a frame that is none of them
     */
    private boolean reset(byte[] f) {
        if (Arrays.equals(f, ApiCommand.RESET_CONSUMABLE)) {
            hepaHours = 0;
        } else if (Arrays.equals(f, ApiCommand.SIDE_BRUSH_RESET)) {
            sideBrushHours = 0;
        } else if (Arrays.equals(f, ApiCommand.ROLL_BRUSH_RESET)) {
            rollBrushHours = 0;
        } else {
            return false;
        }
        return true;
    }

    /**
     * While cleaning it moves one step (rows of ROW points, back and forth, one step up between
     * rows) and reports the new point in a live path frame.
     */
    synchronized void tick() {
        if (sysMode != 1 || liveId == 0) {
            return;
        }
        int n = track.size();
        int[] last = n == 0 ? new int[2] : track.get(n - 1);
        boolean up = n % ROW == 0;
        int dx = up ? 0 : n / ROW % 2 == 0 ? STEP : -STEP;
        heading = up ? 120 : dx > 0 ? 60 : -60;
        track.add(new int[]{last[0] + dx, last[1] + (up ? STEP : 0)});
        answer(uid, 1, livePath(liveId, n));
    }

    private void startTicker() {
        ticker = network.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, LIVE_MS, LIVE_MS, TimeUnit.MILLISECONDS);
    }

    synchronized void stopTicker() {
        if (ticker != null) {
            ticker.cancel(false);
            ticker = null;
        }
    }

    // ==================== Answer frames ====================

    /**
     * @return the XOR of the first n bytes: the check byte that ends every frame
     */
    static byte check(byte[] f, int n) {
        byte x = 0;
        for (int i = 0; i < n; i++) {
            x ^= f[i];
        }
        return x;
    }

    /**
     * @return the bytes (each cut to 8 bits) followed by their check byte
     */
    public static byte[] sealed(int... bytes) {
        byte[] f = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            f[i] = (byte) bytes[i];
        }
        f[bytes.length] = check(f, bytes.length);
        return f;
    }

    /**
     * 0A 08 03 rH rL id sta: id 1-254 the login id given, 0 none free, 255 a host broadcast (sta).
     */
    static byte[] loginAnswer(int random, int id, int sta) {
        return sealed(0x0A, 0x08, 0x03, random >> 8, random, id, sta);
    }

    /**
     * 0A 08 10: flags (7 fan, 5 bump off, 4-3 clean standard), mode (high nibble system mode, low
     * nibble run mode while cleaning or charge status while charging), error.
     */
    byte[] status() {
        int flags = (fan ? 0x80 : 0) | (bump ? 0 : 0x20) | (cleanStandard & 3) << 3;
        int mode = sysMode << 4 | (sysMode == 1 ? runMode : sysMode == 4 ? chargeStatus : 0);
        return sealed(0x0A, 0x08, 0x10, flags, mode, error, 0);
    }

    /**
     * The battery frame of its mode: 14 working (area, time), 15 going home, 16 charging (charge
     * status, time), 13 otherwise.
     */
    byte[] battery() {
        switch (sysMode) {
            case 1:
                return sealed(0x0A, 0x08, 0x14, battery, cleanArea >> 8, cleanArea, cleanTime >> 8, cleanTime);
            case 3:
                return sealed(0x0A, 0x08, 0x15, battery, 0, 0, 0, 0);
            case 4:
                return sealed(0x0A, 0x08, 0x16, battery, chargeStatus, chargeTime >> 8, chargeTime, 0);
            default:
                return sealed(0x0A, 0x08, 0x13, battery, 0, 0, 0, 0);
        }
    }

    /**
     * 0A 08 40: clean area and time.
     */
    byte[] cleanStats() {
        return sealed(0x0A, 0x08, 0x40, cleanArea >> 8, cleanArea, cleanTime >> 8, cleanTime, 0, 0, 0, 0);
    }

    /**
     * 0A 06 id: the status code.
     */
    byte[] idFrame(int id) {
        return sealed(0x0A, 0x06, id, 0, 0, statusCode >> 8, statusCode);
    }

    /**
     * 0A 3C: maker (6), model (6), 0x56, firmware version (5).
     */
    byte[] hostInfo() {
        int[] f = new int[20];
        f[0] = 0x0A;
        f[1] = 0x3C;
        put(f, 2, maker, 6);
        put(f, 8, model, 6);
        f[14] = 0x56;
        put(f, 15, firmware, 5);
        return sealed(f);
    }

    private static void put(int[] f, int at, String text, int max) {
        for (int i = 0; i < text.length() && i < max; i++) {
            f[at + i] = text.charAt(i);
        }
    }

    /**
     * 0A 08 4C: boot info, pcb info.
     */
    byte[] bootInfo() {
        return sealed(0x0A, 0x08, 0x4C, bootInfo, pcbInfo, 0, 0);
    }

    /**
     * 0A 08 20: the 4 schedule slots.
     */
    byte[] schedule() {
        int[] f = new int[15];
        f[0] = 0x0A;
        f[1] = 0x08;
        f[2] = 0x20;
        for (int i = 0; i < 4; i++) {
            f[3 + i * 3] = scheduleMask[i];
            f[4 + i * 3] = scheduleHour[i];
            f[5 + i * 3] = scheduleMinute[i];
        }
        return sealed(f);
    }

    /**
     * 0A 08 43: hours used of the HEPA filter, side brush and roll brush, then 10 bytes unused.
     */
    byte[] consumables() {
        int[] f = new int[19];
        f[0] = 0x0A;
        f[1] = 0x08;
        f[2] = 0x43;
        int[] hours = {hepaHours, sideBrushHours, rollBrushHours};
        for (int i = 0; i < 3; i++) {
            f[3 + i * 2] = hours[i] >> 8;
            f[4 + i * 2] = hours[i];
        }
        return sealed(f);
    }

    /**
     * 0A 08 21: on, start hour and minute, end hour and minute.
     */
    byte[] doNotDisturb() {
        return sealed(0x0A, 0x08, 0x21, dndOn ? 1 : 0, dndStartHour, dndStartMinute, dndEndHour, dndEndMinute);
    }

    /**
     * @return the chunks its track takes
     */
    int chunks() {
        return (track.size() + CHUNK - 1) / CHUNK;
    }

    /**
     * 0A 22 id total 00 00 00 nH nL: the path sync header (total 0: no track).
     */
    byte[] pathHeader(int id) {
        return sealed(0x0A, 0x22, id, chunks(), 0, 0, 0, track.size() >> 8, track.size());
    }

    /**
     * 0A 22 id total n sH sL eH eL + x, y (16 bits each) of points s to e: chunk n (from 1).
     */
    byte[] pathChunk(int id, int n) {
        int start = (n - 1) * CHUNK;
        int end = Math.min(track.size(), start + CHUNK) - 1;
        return points(new int[]{0x0A, 0x22, id, chunks(), n, start >> 8, start, end >> 8, end}, start, end);
    }

    /**
     * 0A 23 id count fromH fromL heading + x, y of the points from index from on: the live path.
     */
    byte[] livePath(int id, int from) {
        int count = track.size() - from;
        return points(new int[]{0x0A, 0x23, id, count, from >> 8, from, heading}, from, track.size() - 1);
    }

    /**
     * @return the head followed by x and y of track points start to end, sealed
     */
    private byte[] points(int[] head, int start, int end) {
        int[] f = Arrays.copyOf(head, head.length + 4 * (end - start + 1));
        for (int i = start; i <= end; i++) {
            int[] p = track.get(i);
            int at = head.length + 4 * (i - start);
            f[at] = p[0] >> 8;
            f[at + 1] = p[0];
            f[at + 2] = p[1] >> 8;
            f[at + 3] = p[1];
        }
        return sealed(f);
    }
}
