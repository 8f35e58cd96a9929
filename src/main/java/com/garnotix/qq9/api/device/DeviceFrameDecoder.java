/*
 * Splits a byte buffer from a connected host device into frames, checks each frame's XOR checksum
 * and copies the decoded fields into the shared user info reached through App. Every frame starts
 * with header byte 0x0A or 0xA9; the next byte, and for 0x0A 0x08 frames the byte after it, picks
 * the layout and length. Login, status, data and reclean events are posted as messages to a static
 * Handler, which forwards them to the registered DeviceEventListener. Map frames go straight to
 * that listener, and boot and raw frames go to the DeviceFrameListener. setEventListener must run
 * before any frame that broadcasts an intent, because it is the only place the
 * LocalBroadcastManager is assigned.
 */
package com.garnotix.qq9.api.device;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garnotix.qq9.base.App;
import com.garnotix.qq9.helper.Logger;
import com.garnotix.qq9.modules.settings.AppSettings;

/**
 * Has no instance state. Every member is static, so the listeners, the handler and
 * DeviceStatusCode are shared by every caller in the process.
 */
public final class DeviceFrameDecoder {
    /**
     * Stays null until setEventListener runs. It is read when a queued message is delivered, not
     * when the message is posted, so clearing it in between drops that callback.
     */
    private static DeviceEventListener m_MainListener = null;
    /**
     * Assigned only in setEventListener. The 0x43, 0x20 and 0x21 boot-type frames send their
     * intents through it, so those frames need setEventListener to have run first.
     */
    private static LocalBroadcastManager localBroadcastManager;
    /**
     * May be null. Each use in decode checks for null first, so with no frame listener, boot and
     * raw frames are still parsed but not reported.
     */
    private static DeviceFrameListener m_FrameListener;
/**
 * Written only by 0x0A 0x06 frames whose byte 2 equals the login id. Bytes 5 and 6 are read as a
 * big-endian number, so 0x01 and 0x2C give 1*256+44 = 300. It starts at 0 until such a frame
 * arrives.
 */
public static int DeviceStatusCode=0;
    /**
     * Created with the no-argument constructor during class initialisation, so it is bound to the
     * Looper of the thread that first loads this class. Callbacks for codes 200 to 204 therefore
     * run later on that thread rather than inside decode. Any other code is ignored.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // Every case repeats this null check at delivery time, so a message queued
                    // before clearEventListener is silently discarded.
                    if (m_MainListener != null) {
                        m_MainListener.onLoginResult(msg.arg1);
                    }
                    break;
                case 201:
                    if (m_MainListener != null) {
                        m_MainListener.onForceRelogin();
                    }
                    break;
                case 202:
                    if (m_MainListener != null) {
                        m_MainListener.onStatusUpdated();
                    }
                    break;
                case 203:
                    if (m_MainListener != null) {
                        m_MainListener.onDataUpdated();
                    }
                    break;
                case 204:
                    if (m_MainListener != null) {
                        m_MainListener.onRecleanRequested();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Besides storing the listener, fetches the LocalBroadcastManager for the App instance.
     * Passing null still sets up the broadcast manager, so intents are sent while listener
     * callbacks are dropped.
     */
    public static void setEventListener(DeviceEventListener listener) {

        m_MainListener = listener;

        localBroadcastManager = LocalBroadcastManager.getInstance(App.getInstance());

    }

    /**
     * Leaves localBroadcastManager as it was, so frames that broadcast intents keep doing so after
     * the listener is cleared.
     */
    public static void clearEventListener() {
        m_MainListener = null;
    }

    /**
     * Replaces any earlier frame listener. null is allowed and turns off boot and raw frame
     * callbacks.
     */
    public static void setFrameListener(DeviceFrameListener listener) {
        m_FrameListener = listener;
    }


    /**
     * Walks the buffer from index 0. Each branch first checks that enough bytes remain, then
     * compares the last byte of the frame with the XOR of the bytes before it, and then moves i
     * past the frame whether or not the checksum matched. When a frame is cut off at the end,
     * decoding stops and no leftover bytes are kept, so a frame split across two calls is lost.
     * length must not exceed buff.length.
     */
    public static void decode(byte[] buff, int length) {
        Logger.info("DeviceDecode", "------------------->" + length);
        // Runs on every call before any parsing, so even a zero-length buffer, or one with no
        // valid frame, resets both counters to zero.
        AppSettings.setSilentTicks(0L);
        AppSettings.setHostTimeouts(0);
        int i = 0;
        // At least 4 bytes must remain for the header checks. For example, with length 10 and i 7
        // only 3 bytes are left, and the loop ends without looking at them.
        loop01: while (length - i > 3) {
            if (buff[i + 0] == (byte) 0x0A) {
                if (buff[i + 1] == (byte) 0x06) {
                    Logger.info("DeviceDecode", "收到ID包");
                    // This frame is 8 bytes long, and byte 7 holds the XOR of bytes 0 to 6.
                    if (length - i < 8) {
                        break loop01;
                    } else {

                        byte uc = 0;
                        // Every branch uses the same checksum: XOR of bytes i through i+n-1,
                        // compared with byte i+n. For example, 0x0A, 0x08, 0x02 and 0x10 XOR to
                        // 0x10.
                        for (int j = 0; j < 7; j++) {
                            uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                        }
                        if (buff[i + 7] == uc) {
                            // check this frame's robot ID is same with our ID
                            if ((buff[i + 2] & 0xFF) == App.getUserInfo().getLoginId()) {
                                // Reached only when the checksum matches and byte 2 equals the
                                // stored login id. Frames meant for other ids are skipped without
                                // changing anything.
                                DeviceStatusCode=(buff[i + 5] & 0xFF)*256+(buff[i + 6] & 0xFF);
                                Logger.info("DeviceDecode", "收到本机ID=" + App.getUserInfo().getLoginId() + " sta=" + buff[i + 3]);

                            }
                        }
                        // Advances past the full 8 bytes even when the checksum or the id does not
                        // match, so one bad frame does not stop the frames after it.
                        i += 8;
                    }
                } else if (buff[i + 1] == (byte) 0x08) {

                    Logger.info("DeviceDecode", "BOOT------------------>>");
                    // Byte 2 picks the layout for 0x0A 0x08 frames. Each case checks its own fixed
                    // length before reading, and an unknown value discards the rest of the buffer.
                    switch (buff[i + 2]) {
                        /******************************boot***********************************************************************/
                        case (byte) 0x02: {
                            // A 5-byte frame whose byte 4 is the XOR of bytes 0 to 3. With byte 3
                            // equal to 0x10 that XOR is 0x10, as in the example above, and the
                            // frame is only logged.
                            if (length - i < 5) {
                                break loop01;
                            } else {
                                byte uc = 0;
                                for (int j = 0; j < 4; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                if (buff[i + 4] == uc && buff[i + 3] == (byte) 0x10) {
                                    Logger.info("DeviceDecode", "Boot同步帧>>");
                                }
                                i += 5;
                            }
                            break;
                        }
                        /******************************登录回复***********************************************************************/
                        case (byte) 0x03: {
                            // An 8-byte reply. Bytes 3 and 4 are a big-endian random value, byte 5
                            // is the id, byte 6 is a status byte and byte 7 is the checksum.
                            if (length - i < 8) {
                                break loop01;
                            } else {
                                byte uc = 0;
                                for (int j = 0; j < 7; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                if (buff[i + 7] == uc) {
                                    int random = (buff[i + 3] & 0xFF) * 256 + (buff[i + 4] & 0xFF);
                                    int id = buff[i + 5] & 0xFF;
                                    int sta = buff[i + 6] & 0xFF;
                                    Logger.info("DeviceDecode", "收到登录回复 Randomtemp=" + random + " ID=" + id + " sta=" + sta);
                                    // The id picks one of three outcomes. 1 to 254 means login
                                    // succeeded (arg1 1), 0 means no id was assigned (arg1 0), and
                                    // 255 is a host broadcast handled from the status byte.
                                    if (id != 0 && id < 255) {
                                        // A reply is accepted only if its random value equals the
                                        // one stored in user info, so replies carrying any other
                                        // random value change nothing.
                                        if (random == App.getUserInfo().getLoginRandom()) {
                                            App.getUserInfo().setLoginId(id);
                                            Message message = new Message();
                                            message.what = 200;
                                            message.arg1 = 1;
                                            handler.sendMessage(message);
                                        }
                                    } else if (id == 0) {
                                        // Clears the login id and sets the sync status to -1
                                        // before posting code 200 with arg1 0, so the listener
                                        // sees the reset state when the message arrives.
                                        if (random == App.getUserInfo().getLoginRandom()) {
                                            App.getUserInfo().setLoginId(0);
                                            App.getUserInfo().setHostSyncStatus(-1);
                                            Logger.info("DeviceDecode", "主机分配id资源失败，超最大用户数！");
                                            Message message = new Message();
                                            message.what = 200;
                                            message.arg1 = 0;
                                            handler.sendMessage(message);
                                        }
                                    } else if (id == 255) {
                                        // 主机广播
                                        Logger.info("DeviceDecode", "收到主机广播信息 sta=" + sta);
                                        // Acts only when bit 0x80 of the status byte is set. With
                                        // 0xC0 both bits are set and code 201 is posted. With 0x80
                                        // alone the boot state is recorded and code 200 is posted
                                        // with arg1 2. With 0x40 alone nothing happens.
                                        if ((sta & 0x80) > 0) {
                                            if ((sta & 0x40) > 0) {
                                                Logger.info("DeviceDecode", "收到主机广播信息 强制重新登录 设备离线=offLine");
                                                handler.sendEmptyMessage(201);
                                            } else {
                                                // Sets the stored system mode to 10, which cannot
                                                // come from the 4-bit field in host info frames. The
                                                // next host info frame therefore always sees a
                                                // changed mode.
                                                App.getUserInfo().setHostSyncStatus(2);
                                                App.getUserInfo().setHostSysMode(10);
                                                App.getUserInfo().setBootOrApp(true);
                                                Logger.info("DeviceDecode", "检测到主机进入boot中，暂停APP更新请求！");
                                                Message message = new Message();
                                                message.what = 200;
                                                message.arg1 = 2;
                                                handler.sendMessage(message);
                                            }
                                        }
                                    }
                                }
                                i += 8;
                            }
                            break;
                        }
                        /******************************主机信息***********************************************************************/
                        case (byte) 0x10: {
                            // An 8-byte frame. Byte 3 holds flag bits, byte 4 holds two 4-bit
                            // fields, byte 5 is an error byte and byte 7 is the checksum.
                            if (length - i < 8) {
                                break loop01;
                            } else {

                                byte uc = 0;
                                for (int j = 0; j < 7; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                if (buff[i + 7] == uc) {
                                    Logger.info("DeviceDecode", "HostInfo:");
                                    int sound = 0;
                                    // Byte 3 is split into bit 7 for sound, bit 6 for shutdown,
                                    // bit 5 for collision, bits 4 and 3 for the clean mode and
                                    // bits 2 to 0 for the key. For example, 0xB5 gives sound 1,
                                    // shutdown 0, collision 1, clean mode 2 and key 5.
                                    if ((buff[i + 3] & 0x80) > 0) {
                                        sound = 1;
                                    }
                                    if (sound != App.getUserInfo().getRunSound()) {
                                        App.getUserInfo().setRunSound(sound);

                                    }
                                    int shutdown = 0;
                                    if ((buff[i + 3] & (byte) 0x40) > 0) {
                                        shutdown = 1;
                                    }
                                    if (shutdown != App.getUserInfo().getShutdown()) {

                                        App.getUserInfo().setShutdown(shutdown);
                                    }
                                    int collision = 0;
                                    if ((buff[i + 3] & (byte) 0x20) > 0) {
                                        collision = 1;
                                    }
                                    if (collision != App.getUserInfo().getCollision()) {

                                        App.getUserInfo().setCollision(collision);
                                    }
                                    // Masking with 0x18 leaves a value from 0 to 0x18 that is
                                    // never negative as a byte, so shifting right by 3 gives 0 to
                                    // 3. For 0xB5 the masked value is 0x10, which gives 2.
                                    int standard = (byte) (buff[i + 3] & (byte) 0x18) >> 3 & 0xff;
                                    if (standard != App.getUserInfo().getCleanmode()) {

                                        App.getUserInfo().setCleanmode(standard);
                                    }
                                    int key = buff[i + 3] & (byte) 0x07 & 0xff;
                                    if (key != App.getUserInfo().getKey()) {
                                        App.getUserInfo().setKey(key);
                                    }

                                    // The high nibble of byte 4 is the system mode, from 0 to 15.
                                    // For example, 0x13 gives system mode 1.
                                    int sysMode = (buff[i + 4] & 0xf0) >> 4 & 0xff;
                                    if (sysMode != App.getUserInfo().getHostSysMode()) {
                                        // The stored mode must be compared before it is
                                        // overwritten below. Code 204 is posted only when the mode
                                        // moves from 0 to 1, and setting the new mode first would
                                        // hide that change.
                                        if (App.getUserInfo().getHostSysMode() == 0 && sysMode == 1) {
                                            Logger.info("DeviceDecode", "收到重新清扫指令");

                                            handler.sendEmptyMessage(204);
                                        }

                                        App.getUserInfo().setHostSysMode(sysMode);

                                    }

                                    if (App.getUserInfo().getHostSysMode() == 5) {


                                    }
                                    // The meaning of the low nibble of byte 4 depends on the mode
                                    // just stored: run mode when it is 1, charge status when it is
                                    // 4, and ignored otherwise. So 0x13 stores run mode 3.
                                    if (App.getUserInfo().getHostSysMode() == 1) {
                                        int runMode = (buff[i + 4] & (byte) 0x0f & 0xff);

                                        if (runMode != App.getUserInfo().getHostRunMode()) {

                                            App.getUserInfo().setHostRunMode(runMode);
                                        }
                                    }
                                    if (App.getUserInfo().getHostSysMode() == 4) {
                                        int status = buff[i + 4] & 0x0F & 0xff;
                                        if (status != App.getUserInfo().getHostChargeStatus()) {
                                            App.getUserInfo().setHostChargeStatus(status);
                                        }
                                    }


                                    // Kept as a signed byte, so 0xFF is stored and compared as -1.
                                    byte error = buff[i + 5];
                                    if (error != App.getUserInfo().getHostError()) {
                                        App.getUserInfo().setHostError(error);

                                    }

                                    if (App.getUserInfo().isAppSynchronizeFlag()) {

                                    }

                                    Logger.info("DeviceDecode", "静音:" + App.getUserInfo().getRunSound());
                                    Logger.info("DeviceDecode", "工作:" + App.getUserInfo().getShutdown());
                                    Logger.info("DeviceDecode", "碰撞:" + App.getUserInfo().getCollision());
                                    Logger.info("DeviceDecode", "清扫标准:" + App.getUserInfo().getCleanmode());
                                    Logger.info("DeviceDecode", "按键:" + App.getUserInfo().getKey());
                                    Logger.info("DeviceDecode", "运行模式:" + App.getUserInfo().getHostRunMode());
                                    Logger.info("DeviceDecode", "主机模式:" + App.getUserInfo().getHostSysMode());
                                    Logger.info("DeviceDecode", "错误:" + App.getUserInfo().getHostError());
                                    Logger.info("DeviceDecode", "充电状态:" + App.getUserInfo().getHostChargeStatus());
                                    // The fields above are always updated, but code 202 is posted
                                    // only while the login id is not 0.
                                    if (App.getUserInfo().getLoginId() != 0) {
                                        handler.sendEmptyMessage(202);
                                    }
                                }
                                i += 8;
                            }
                            break;
                        }
                        /**************************************待机信息************************************************/
                        case (byte) 0x13: {

                            // A 9-byte frame. Only byte 3, the battery value from 0 to 255, is
                            // used, and byte 8 is the checksum.
                            if (length - i < 9) {
                                break loop01;
                            } else {
                                byte uc = 0;
                                for (int j = 0; j < 8; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                // Stays false when the checksum fails or the battery value is
                                // unchanged, so code 203 is posted only on a real change.
                                boolean changed = false;
                                if (buff[i + 8] == uc) {
                                    Logger.info("DeviceDecode", "待机中:");
                                    Logger.info("DeviceDecode", "电量:" + buff[i + 3] + '%');

                                    int tmp = buff[i + 3] & 0xFF;
                                    if (tmp != App.getUserInfo().getHostBattery()) {

                                        App.getUserInfo().setHostBattery(tmp);
                                        changed = true;
                                    }

                                }
                                if (changed) {

                                    handler.sendEmptyMessage(203);
                                }
                                i += 9;
                            }
                            break;
                        }
                        /*********************************作信息************************************************/
                        case (byte) 0x14: {


                            // A 9-byte frame. Byte 3 is the battery, bytes 4 and 5 a big-endian
                            // clean area, bytes 6 and 7 a big-endian clean time, and byte 8 the
                            // checksum. For example, 0x01 and 0xF4 in bytes 4 and 5 give an area
                            // of 500.
                            if (length - i < 9) {

                                break loop01;
                            } else {

                                byte uc = 0;
                                for (int j = 0; j < 8; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                boolean changed = false;
                                //数据变化则更新
                                if (buff[i + 8] == uc) {

                                    int cleanArea = (buff[i + 4] & 0xFF) * 256 + (buff[i + 5] & 0xFF);
                                    int cleanTime = (buff[i + 6] & 0xFF) * 256 + (buff[i + 7] & 0xFF);
                                    if (cleanArea != App.getUserInfo().getHostCleanArea()) {

                                        App.getUserInfo().setHostCleanArea(cleanArea);

                                        changed = true;
                                    }
                                    if (cleanTime != App.getUserInfo().getHostCleanTime()) {
                                        App.getUserInfo().setHostCleanTime(cleanTime);
                                        changed = true;
                                    }
                                    int tmp = buff[i + 3] & 0xFF;
                                    if (tmp != App.getUserInfo().getHostBattery()) {

                                        App.getUserInfo().setHostBattery(tmp);
                                        changed = true;
                                    }

                                    Logger.info("DeviceDecode", "工作中:");

                                    Logger.info("DeviceDecode", "电量:" + App.getUserInfo().getHostBattery() + '%');
                                    Logger.info("DeviceDecode", "清扫面积:" + App.getUserInfo().getHostCleanArea());
                                    Logger.info("DeviceDecode", "清扫时间:" + cleanTime);


                                }
                                // Posts a single code 203 message even when area, time and battery
                                // all changed.
                                if (changed) {

                                    handler.sendEmptyMessage(203);
                                }
                                i += 9;
                            }
                            break;
                        }
                        /******************************充电信息******************************************************/
                        case (byte) 0x16: {

                            // A 9-byte frame. Byte 3 is the battery, byte 4 the charge status,
                            // bytes 5 and 6 a big-endian charge time, and byte 8 the checksum.
                            // Byte 7 is covered only by the checksum.
                            if (length - i < 9) {

                                break loop01;
                            } else {
                                byte uc = 0;
                                for (int j = 0; j < 8; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                int tmp;
                                boolean changed = false;
                                //数据变化则更新
                                if (buff[i + 8] == uc) {
                                    int time = (buff[i + 5] & 0xFF) * 256 + (buff[i + 6] & 0xFF);
                                    if (time != App.getUserInfo().getHostChargeTime()) {
                                        App.getUserInfo().setHostChargeTime(time);
                                        changed = true;
                                    }
                                    tmp = buff[i + 3] & 0xFF;
                                    if (tmp != App.getUserInfo().getHostBattery()) {

                                        App.getUserInfo().setHostBattery(tmp);
                                        changed = true;
                                    }
                                    tmp = buff[i + 4] & 0xFF;
                                    if (tmp != App.getUserInfo().getHostChargeStatus()) {

                                        App.getUserInfo().setHostChargeStatus(tmp);
                                        changed = true;
                                    }
                                    Logger.info("DeviceDecode", "充电中:");
                                    Logger.info("DeviceDecode", "充电时间:" + App.getUserInfo().getHostChargeTime());
                                    Logger.info("DeviceDecode", "电量:" + App.getUserInfo().getHostBattery() + '%');
                                    Logger.info("DeviceDecode", "充电状态:" + App.getUserInfo().getHostChargeStatus());

                                }
                                i += 9;
                                if (changed) {
                                    handler.sendEmptyMessage(203);

                                }
                            }
                            break;
                        }
                        /*************************************回充信息***************************************************/
                        case (byte) 0x15: {
                            // Same layout and handling as the 0x13 frame: only the battery in byte
                            // 3 is read, and code 203 is posted only when it changes.
                            if (length - i < 9) {
                                break loop01;
                            } else {
                                byte uc = 0;
                                for (int j = 0; j < 8; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                boolean changed = false;
                                if (buff[i + 8] == uc) {
                                    Logger.info("DeviceDecode", "回充中:");
                                    Logger.info("DeviceDecode", "电量:" + buff[i + 3] + '%');
                                    int tmp = buff[i + 3] & 0xFF;
                                    if (tmp != App.getUserInfo().getHostBattery()) {

                                        App.getUserInfo().setHostBattery(tmp);
                                        changed = true;
                                    }

                                }
                                if (changed) {
                                    handler.sendEmptyMessage(203);

                                }
                                i += 9;
                            }


                            break;
                        }
                        /*************************************额度统计***************************************************/
                        case (byte) 0x43: {
                            // A 20-byte frame. Bytes 3 to 8 hold three big-endian counters, bytes
                            // 9 to 18 are read only for the checksum, and byte 19 is the checksum.
                            if (length - i < 20) {

                                break loop01;
                            } else {
                                byte uc = 0;
                                for (int j = 0; j < 19; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                if (buff[i + 19] == uc) {

                                    // Each counter is stored unconditionally. A value of 0 sets
                                    // the matching flag to true, and nothing in this class sets
                                    // those flags back to false.
                                    int HEPA = (buff[i + 3] & 0xFF) * 256 + (buff[i + 4] & 0xFF);
                                    App.getUserInfo().setHEPATime(HEPA);
                                    if (App.getUserInfo().getHEPATime() == 0) {
                                        App.getUserInfo().setHEPAFlag(true);
                                    }


                                    int Side = (buff[i + 5] & 0xFF) * 256 + (buff[i + 6] & 0xFF);
                                    App.getUserInfo().setSideBrushTime(Side);
                                    if (App.getUserInfo().getSideBrushTime() == 0) {
                                        App.getUserInfo().setSideBrushFlag(true);
                                    }
                                    int Roll = (buff[i + 7] & 0xFF) * 256 + (buff[i + 8] & 0xFF);

                                    App.getUserInfo().setRollBrushTime(Roll);
                                    if (App.getUserInfo().getRollBrushTime() == 0) {
                                        App.getUserInfo().setRollBrushFlag(true);
                                    }

                                    Logger.info("DeviceDecode", "获得耗材数据:" + HEPA + " " + Side + " " + Roll);

                                    // Sent only after a matching checksum. It uses
                                    // localBroadcastManager, which setEventListener must already
                                    // have assigned.
                                    Intent intent = new Intent("com.garnotix.qq9.activity.ConsumableActivity");
                                    localBroadcastManager.sendBroadcast(intent);

                                }
                                i += 20;
                            }
                            break;
                        }
                        /*************************************清扫面积时间***************************************************/
                        case (byte) 0x40: {
                            // A 12-byte frame. Bytes 3 and 4 are the area, bytes 5 and 6 the time,
                            // and byte 11 the checksum. Unlike the 0x14 frame, it stores both
                            // values and posts code 203 even when they have not changed.
                            if (length - i < 12) {

                                break loop01;
                            } else {
                                byte uc = 0;
                                for (int j = 0; j < 11; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                if (buff[i + 11] == uc) {

                                    int cleanArea = (buff[i + 3] & 0xFF) * 256 + (buff[i + 4] & 0xFF);
                                    int cleanTime = (buff[i + 5] & 0xFF) * 256 + (buff[i + 6] & 0xFF);
                                    Logger.info("DeviceDecode", "获得清扫面积时间数据:" + cleanArea + " " + cleanTime);

                                    App.getUserInfo().setHostCleanArea(cleanArea);
                                    App.getUserInfo().setHostCleanTime(cleanTime);

                                    handler.sendEmptyMessage(203);
                                }
                                i += 12;
                            }
                            break;
                        }
                        /*************************************预约时间***************************************************/
                        case (byte) 0x20: {
                            // A 16-byte frame. Its 12 payload bytes, starting at byte 3, are
                            // treated as four 3-byte entries, and each entry is packed into one
                            // int of the array passed to setArTime.
                            if (length - i < 16) {

                                break loop01;
                            } else {
                                byte uc = 0;
                                for (int j = 0; j < 15; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                if (buff[i + 15] == uc) {
                                    Logger.info("DeviceDecode", "获得主机预设时间");
                                    byte[] useful = new byte[12];
                                    System.arraycopy(buff, i + 3, useful, 0, 12);
                                    int temp[] = {0, 0, 0, 0};
                                    for (int j = 0; j < 4; j++) {
                                        // Packing order: bit 7 of the first byte becomes 0x100.
                                        // Bit 5 of the second byte becomes 0x80. Otherwise bits 0
                                        // to 6 are filled from the first byte, and the two bytes
                                        // that follow fill bit 12 upward.
                                        if ((useful[j * 3] & 0x80) > 0) {
                                            temp[j] = 0x0100;
                                        }

                                        if ((useful[j * 3 + 1] & 0x20) > 0) {
                                            temp[j] |= 0x80;
                                        } else {
                                            // Rotates the low 7 bits of the first byte left by
                                            // one: bit 6 comes back in as bit 0 and the 0x7f mask
                                            // drops everything above. For example, 0x41 gives 0x83
                                            // & 0x7f = 0x03.
                                            if ((useful[j * 3] & 0x40) > 0) {
                                                temp[j] |= (byte) ((useful[j * 3] << 1) | 0x01) & (byte) 0x7f;
                                            } else {
                                                temp[j] |= (byte) ((useful[j * 3] << 1) & 0xfe) & (byte) 0x7f;
                                            }
                                        }
                                        // A second or third byte equal to 0x7f sets the whole
                                        // entry to 0, discarding the bits set just above.
                                        if (useful[j * 3 + 1] == 0x7f || useful[j * 3 + 2] == 0x7f)
                                        {
                                            temp[j] = 0;
                                        } else {
                                            // For example, a second byte of 0x08 and a third byte
                                            // of 0x1E give (8*60+30) = 510, shifted left by 12 to
                                            // 2088960 and ORed into the entry.
                                            temp[j] |= (((useful[j * 3 + 1] & 0x1f) * 60 + (useful[j * 3 + 2] & 0x3f)) << 12);
                                        }

                                        Logger.info("DeviceDecode", "temp[aa]=" + temp[j] + " a1=" + useful[j * 3] + " a2=" + useful[j * 3 + 1] + " a3=" + useful[j * 3 + 2]);
                                    }
                                    App.getUserInfo().setArTime(temp);


                                    Intent intent = new Intent("com.garnotix.qq9.activity.TimeSchedulingActivity");
                                    localBroadcastManager.sendBroadcast(intent);


                                }
                                i += 16;
                            }
                            break;
                        }
                        /*************************************勿扰时间***************************************************/
                        case (byte) 0x21: {
                            // A 9-byte frame. Byte 3 is a flag, bytes 4 to 7 are two pairs of
                            // values, and byte 8 is the checksum.
                            if (length - i < 9) {

                                break loop01;
                            } else {
                                byte uc = 0;
                                for (int j = 0; j < 8; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                if (buff[i + 8] == uc) {


                                    // A frame with any value above its 24 or 60 limit is consumed
                                    // without storing or broadcasting anything.
                                    if (buff[i + 4] <= 24 && buff[i + 5] <= 60 && buff[i + 6] <= 24 && buff[i + 7] <= 60) {
                                        // For example, bytes 1, 22, 0, 7 and 30 give 0x01000000 +
                                        // (22*60+0) + (7*60+30)*4096 = 16777216 + 1320 + 1843200 =
                                        // 18621736. Only a byte 3 that is positive as a signed
                                        // byte sets the flag bit.
                                        int time = (buff[i + 3] > 0 ? 0x01000000 : 0);
                                        time += ((buff[i + 4] & 0xFF) * 60 + (buff[i + 5] & 0xFF));
                                        time += ((buff[i + 6] & 0xFF) * 60 + (buff[i + 7] & 0xFF)) * 4096;
                                        App.getUserInfo().setNoIntTime(time);
                                        // The broadcast is sent only when reading the value back
                                        // returns what was just stored.
                                        if (App.getUserInfo().getNoIntTime() == time) {

                                            Intent intent = new Intent("com.garnotix.qq9.activity.NotDisturbTimeActivity");
                                            localBroadcastManager.sendBroadcast(intent);

                                        }

                                        Logger.info("DeviceDecode", "获得主机勿扰模式时间数据 " + "timebuff[3]" + buff[i + 3] + " timebuff[4]" + buff[i + 4] + " timebuff[5]" + buff[i + 5] + " timebuff[6]" + buff[i + 6] + " timebuff[7]" + buff[i + 7]);
                                    }
                                }
                                i += 9;
                            }
                            break;
                        }
                        /*************************************BootInfo***************************************************/
                        case (byte) 0x4C: {
                            // An 8-byte frame. Byte 3 is the boot info value, byte 4 is read only
                            // under the condition below, and byte 7 is the checksum.
                            if (length - i < 8) {
                                break loop01;
                            } else {
                                byte uc = 0;
                                for (int j = 0; j < 7; j++) {
                                    uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                                }
                                if (buff[i + 7] == uc) {
                                    App.getUserInfo().setBootinfo(buff[i + 3] & 0xFF);
                                    // A stored boot info of 150 or more makes byte 4 the PCB info;
                                    // below that the PCB info is set to 0. For example, 149 gives
                                    // 0.
                                    if (App.getUserInfo().getBootinfo() >= 150.0F) {
                                        App.getUserInfo().setPCBInfo(buff[i + 4] & 0xFF);
                                    } else {
                                        App.getUserInfo().setPCBInfo(0);
                                    }
                                    // Reported as boot event 2 once both values are stored. The
                                    // identity frame reports 1.
                                    if (m_FrameListener != null) {
                                        m_FrameListener.onBootEvent(2);
                                    }
                                    Logger.info("DeviceDecode", "获得BootInfo:" + App.getUserInfo().getBootinfo());
                                }
                                i += 8;
                            }
                            break;
                        }


                        /*********************************什么都不是*****************************************************/
                        default://别的不管
                            // Setting i to length ends the loop, so an unknown byte 2 discards
                            // every byte after it in this call.
                            i = length;

                            break;
                    }
                } else if (buff[i + 1] == (byte) 0x3C) {
                    // A 21-byte frame, parsed only when byte 14 is 0x56. Bytes 2 to 7, 8 to 13 and
                    // 15 to 19 hold three strings ended by a zero byte, and byte 20 is the
                    // checksum.
                    if (length - i < 21) {
                        break loop01;
                    } else {


                        byte uc = 0;
                        for (int j = 0; j < 20; j++) {
                            uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                        }
                        if (buff[i + 20] == uc) {
                            if (buff[i + 14] == 0x56) {

                                //获得厂商
                                int my_index = i + 2;
                                int last = i + 2;
                                // Scans for a zero byte, stopping after at most 6 bytes. For
                                // example, 'A', 'B', 0 stops at offset 2, giving a 2-byte string,
                                // and with no zero byte all 6 bytes are used.
                                while (buff[my_index] != 0 && my_index - last < 6) {
                                    my_index++;
                                }

                                // Uses the platform default charset to turn the bytes into a
                                // String.
                                String info = new String(buff, i + 2, my_index - last);
                                Logger.info("DeviceDecode", "厂商：" + info);


                                App.getUserInfo().setHostManufacturer(info);


                                //获得机型

                                my_index = i + 8;
                                last = i + 8;


                                while (buff[my_index] != 0 && my_index - last < 6) {

                                    my_index++;
                                }
                                info = new String(buff, i + 8, my_index - last);
                                Logger.info("DeviceDecode", "机型：" + info);


                                App.getUserInfo().setHostType(info);


                                //获得版本号


                                my_index = i + 15;
                                last = i + 15;

                                // The last string may be up to 5 bytes, bytes 15 to 19, so the
                                // scan never reaches the checksum in byte 20.
                                while (buff[my_index] != 0 && my_index - last < 5) {
                                    my_index++;
                                }
                                info = new String(buff, i + 15, my_index - last);
                                Logger.info("DeviceDecode", "版本：" + info);
                                App.getUserInfo().setHostFirmwareVersion(info);

                                if (m_FrameListener != null) {
                                    // Fired only after all three strings are stored, so a listener
                                    // reading them during onBootEvent(1) sees this frame's values.
                                    m_FrameListener.onBootEvent(1);
                                }
                            }
                        }
                        i += 21;
                    }


                } else if (buff[i + 1] == (byte) 0x3D) {
                    // A 21-byte frame whose only effect, when the checksum matches, is to set the
                    // firmware version, host type and manufacturer back to null.
                    if (length - i < 21) {
                        break loop01;
                    } else {

                        byte uc = 0;
                        for (int j = 0; j < 20; j++) {
                            uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                        }
                        if (buff[i + 20] == uc) {

                            Log.i("bin", "固件不存在，将采用默认配置");

                            App.getUserInfo().setHostFirmwareVersion(null);

                            App.getUserInfo().setHostType(null);

                            App.getUserInfo().setHostManufacturer(null);


                        }
                        i += 21;
                    }

                } else if (buff[i + 1] == (byte) 0x3E) {
                    // A 4-byte frame whose byte 3 is the XOR of bytes 0 to 2.
                    if (length - i < 4) {

                        break loop01;
                    } else {


                        byte uc = 0;
                        for (int j = 0; j < 3; j++) {
                            uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                        }
                        if (buff[i + 3] == uc) {
                            Logger.info("DeviceDecode", "++++++++++++>>" + buff[2]);
                            // Only 0x10, 0x20 or 0x30 in byte 2 sets bootOrApp to true. No value
                            // here sets it back to false.
                            if (buff[i + 2] == (byte) 0x10 || buff[i + 2] == (byte) 0x20 || buff[i + 2] == (byte) 0x30) {
                                App.getUserInfo().setBootOrApp(true);
                            }

                        }
                        i += 4;
                    }

                } else if (buff[i + 1] == (byte) 0x10) {
                    // An 11-byte frame with its checksum in byte 10. It is skipped over without
                    // changing any state.
                    if (length - i < 11) {

                        break loop01;
                    } else {

                        byte uc = 0;
                        for (int j = 0; j < 10; j++) {
                            uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                        }
                        if (buff[i + 10] == uc) {
                            // check this frame's robot ID is same with our ID
                            if ((buff[i + 2] & 0xFF) == App.getUserInfo().getLoginId()) {

                            }
                        }
                        i += 11;
                    }
                } else if (buff[i + 1] == (byte) 0x21) {
                    // Byte 3 is the total part count and byte 4 this part's number. Part 0 is a
                    // fixed 12-byte frame whose bytes 9 and 10 are the map sizes. Parts 1 to the
                    // total take their frame length from bytes 9 and 10.
                    if (length - i < 12) {
                        break loop01;
                    } else {
                        int Iall;
                        int Ihave;
                        int Dmax;
                        int MAPX, MAPY;
                        if ((buff[i + 4] & 0xFF) == 0) {

                            Dmax = 12;
                            Iall = buff[i + 3] & 0xFF;
                            MAPX = buff[i + 9] & 0xFF;
                            MAPY = buff[i + 10] & 0xFF;
                            Logger.info("map", "allnum=" + Iall + "X轴长度=" + MAPX + "Y轴长度=" + MAPY);
                        } else if (!((buff[i + 4] & 0xFF) <= 0 || (buff[i + 3] & 0xFF) < (buff[i + 4] & 0xFF))) {
                            Iall = buff[i + 3] & 0xFF;
                            Ihave = buff[i + 4] & 0xFF;
                            Dmax = (buff[i + 9] & 0xFF) * 256 + (buff[i + 10] & 0xFF);
                            int Bytenum = (buff[i + 9] & 0xFF) * 256 + (buff[i + 10] & 0xFF);
                            int startX = (buff[i + 5] & 0xFF) * 256;
                            startX += (buff[i + 6] & 0xFF);
                            int startY = (buff[i + 7] & 0xFF) * 256 + (buff[i + 8] & 0xFF);

                            // Reads the 16-bit start values as two's complement. For example, 0xFF
                            // and 0xF6 give 65526, which becomes 65526 - 65536 = -10.
                            if (startX >= 32768) {
                                startX = startX - 65536;
                            }

                            if (startY >= 32768) {
                                startY = startY - 65536;
                            }

                            Logger.info("map", "Bytenum=" + Bytenum + "allnum=" + Iall + "thisnum=" + Ihave + "起始x坐标=" + startX + "起始y坐标=" + startY);

                            // A declared length below 12 could not hold this frame's own header,
                            // so decoding of the whole buffer stops here.
                            if (Dmax < 12) {
                                break loop01;
                            }

                        } else {
                            // Runs when byte 4 is larger than byte 3. This break is outside the
                            // switch, so it leaves the while loop and ends decoding of the buffer.
                            break;
                        }
                        // The whole declared frame must already be in the buffer. Otherwise
                        // decoding stops and the partial frame is dropped.
                        if (length - i >= Dmax) {
                            byte uc = 0;
                            for (int j = 0; j < Dmax - 1; j++) {
                                uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                            }
                            // The checksum is the last byte of the variable-length frame, the XOR
                            // of the Dmax-1 bytes before it.
                            if (buff[i + Dmax - 1] == uc) {
                                // check this frame's robot ID is same with our ID
                                if ((buff[i + 2] & 0xFF) == App.getUserInfo().getLoginId()) {
                                    dispatchMapData(0x21, buff, i, Dmax);
                                }
                            }
                            // Advances by the declared length even when the checksum or the id
                            // does not match, keeping the next frame aligned.
                            i = i + Dmax;
                        } else {
                            break loop01;
                        }
                    }
                } else if (buff[i + 1] == (byte) 0x22) {
                    // A 10-byte header. Part 0 is just the header. Other parts carry 4 bytes for
                    // each value from startX to endX inclusive, and the last byte is the checksum.
                    if (length - i < 10) {

                        break loop01;
                    } else {
                        int Iall;
                        int Ihave;
                        int len;
                        int Dmax;
                        if ((buff[i + 4] & 0xFF) == 0) {

                            len = 10;
                            Dmax = len;
                        } else if (!((buff[i + 4] & 0xFF) <= 0 || (buff[i + 3] & 0xFF) < (buff[i + 4] & 0xFF))) {
                            int startX = (buff[i + 5] & 0xFF) * 256 + (buff[i + 6] & 0xFF);
                            int endX = (buff[i + 7] & 0xFF) * 256 + (buff[i + 8] & 0xFF);

                            // A reversed range, or one wider than 100, returns from decode itself,
                            // so every later frame in this buffer is skipped.
                            if (endX < startX || endX - startX > 100) {
                                return;
                            }

                            len = 10;
                            // For example, a start of 5 and an end of 9 give 10 + (9-5+1)*4 = 30
                            // bytes.
                            len += (endX - startX + 1) * 4;
                            Dmax = len;
                            Iall = buff[i + 3] & 0xFF;

                            Ihave = buff[i + 4] & 0xFF;

                            Logger.info("DeviceDecode", "allnum=" + Iall + "thisnum=" + Ihave);
                            Logger.info("DeviceDecode", "起始=" + startX + "截止=" + endX + "DataLen=" + Dmax);


                        } else {
                            break;
                        }
                        if (length - i >= Dmax) {
                            byte uc = 0;
                            for (int j = 0; j < Dmax - 1; j++) {
                                uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                            }
                            if (buff[i + Dmax - 1] == uc) {
                                // check this frame's robot ID is same with our ID
                                if ((buff[i + 2] & 0xFF) == App.getUserInfo().getLoginId()) {
                                    dispatchMapData(0x22, buff, i, Dmax);
                                }
                            }
                            i = i + Dmax;
                        } else {
                            break loop01;
                        }
                    }
                } else if (buff[i + 1] == (byte) 0x23) {
                    // Only 4 bytes are needed to read the count in byte 3. The full length is then
                    // 8 + 4*count, for example 3 gives 20, with the checksum in the last byte.
                    if (length - i < 4) {

                        break loop01;
                    } else {
                        int len;
                        int Iall;
                        Iall = buff[i + 3] & 0xFF;

                        len = 8 + 4 * Iall;
                        if (length - i >= len) {
                            byte uc = 0;
                            for (int j = 0; j < len - 1; j++) {
                                uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                            }
                            if (buff[i + len - 1] == uc) {
                                // check this frame's robot ID is same with our ID
                                if ((buff[i + 2] & 0xFF) == App.getUserInfo().getLoginId()) {
                                    dispatchMapData(0x23, buff, i, len);
                                }
                            }
                            i += len;
                        } else {
                            break loop01;
                        }

                    }
                } else if (buff[i + 1] == (byte) 0x24) {
                    if (length - i < 5) {

                        break loop01;
                    } else {
                        int len;
                        int Ihave;

                        Ihave = buff[i + 4] & 0xFF;
                        // Byte 4 gives the entry count, so 5 bytes must be present first. For
                        // example, 2 entries give 6 + 4*2 = 14 bytes.
                        len = 6 + 4 * Ihave;
                        if (length - i >= len) {
                            byte uc = 0;
                            for (int j = 0; j < len - 1; j++) {
                                uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                            }
                            if (buff[i + len - 1] == uc) {
                                // check this frame's robot ID is same with our ID
                                if ((buff[i + 2] & 0xFF) == App.getUserInfo().getLoginId()) {
                                    dispatchMapData(0x24, buff, i, len);
                                }
                            }
                            i += len;
                        } else {
                            break loop01;
                        }

                    }


                } else if (buff[i + 1] == (byte) 0x25) {


                    if (length - i < 6) {
                        break loop01;
                    } else {
                        int len;
                        int Ihave;

                        Ihave = buff[i + 4] & 0xFF;
                        // Same pattern with 3-byte entries. For example, 4 entries give 6 + 4*3 =
                        // 18 bytes, with the checksum in byte 17.
                        len = 6 + Ihave * 3;
                        if (length - i >= len) {
                            byte uc = 0;
                            for (int j = 0; j < len - 1; j++) {
                                uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                            }
                            if (buff[i + len - 1] == uc) {
                                // check this frame's robot ID is same with our ID
                                if ((buff[i + 2] & 0xFF) == App.getUserInfo().getLoginId()) {
                                    dispatchMapData(0x25, buff, i, len);
                                }
                            }
                            i += len;
                        } else {
                            break loop01;
                        }

                    }
                } else {
                    // An unknown second byte after 0x0A discards the rest of the buffer, since no
                    // later header is searched for.
                    i = length;
                }
            } else if (buff[i + 0] == (byte) 0xA9) {
                // A 5-byte frame starting with 0xA9, whose byte 4 is the XOR of bytes 0 to 3.
                if (length - i < 5) {

                    break loop01;
                } else {

                    byte uc = 0;
                    for (int j = 0; j < 4; j++) {
                        uc = (byte) ((uc ^ buff[j + i]) & 0xFF);
                    }
                    Logger.info("DeviceDecode", "data=" + buff[i + 0] + "||" + buff[i + 1] + "||" + buff[i + 2] + "||" + buff[i + 3]);
                    if (buff[i + 4] == uc) {
                        // Copies the frame, header and checksum included, into its own 5-byte
                        // array, so later changes to buff cannot affect what the listener
                        // received.
                        byte[] result = new byte[5];
                        System.arraycopy(buff, i, result, 0, 5);
                        if (m_FrameListener != null)
                            m_FrameListener.onRawFrame(result, 5);
                    }
                    i += 5;
                }
            } else {
                // Any other first byte ends decoding for this call. Later bytes are not scanned
                // for a new 0x0A or 0xA9 header.
                i = length;
            }
        }
    }

    // Copies one map frame out of the buffer and hands it to the event listener
    private static void dispatchMapData(int type, byte[] buff, int offset, int len) {
        Logger.info("DeviceDecode", "收到主机地图数据 Type:" + type + " 长度:" + len);
        // Runs on decode's own thread rather than through the handler. The copied array starts at
        // the frame header and ends with the checksum byte, so len equals data.length.
        if (m_MainListener != null) {
            byte[] data = new byte[len];
            System.arraycopy(buff, offset, data, 0, len);
            m_MainListener.onMapData(type, data, len);
        }
    }


    /**
     * Called directly from decode on the thread that decodes, never through the handler.
     */
    public interface DeviceFrameListener {
        /**
         * Receives 1 after an identity frame with byte 14 equal to 0x56, and 2 after a 0x4C boot
         * info frame.
         */
        void onBootEvent(int eventType);

        /**
         * Receives a fresh array holding a complete 0xA9 frame, so length is always 5.
         */
        void onRawFrame(byte[] data, int length);
    }

    /**
     * Every callback except onMapData arrives through the handler on its Looper thread. onMapData
     * is called inline from decode.
     */
    public interface DeviceEventListener {

        /**
         * Receives 1 for an accepted id, 0 when the host returns id 0, and 2 when a broadcast
         * status has bit 0x80 set without 0x40.
         */
        void onLoginResult(int code);

        void onStatusUpdated();

        void onForceRelogin();

        void onDataUpdated();

        void onRecleanRequested();

        /**
         * Receives one of the second-byte values 0x21 to 0x25 as type. The frame is delivered only
         * when its checksum matches and its byte 2 equals the login id.
         */
        void onMapData(int type, byte[] data, int length);
    }
}
