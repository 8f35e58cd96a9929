/*
 * Feeds hand-built frames to the static DeviceFrameDecoder. Each test checks what the decoder
 * writes into the DeviceState registered with App and which listener callbacks it fires. Every
 * decode call joins its frames into one buffer, so the tests also cover how the decoder moves from
 * one frame to the next and where it stops. Callbacks are appended to a text log, and each test
 * compares that log exactly.
 */
package com.garnotix.qq9.api.device;

import static com.renvovio.iviewlib.Robot.sealed;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnotix.qq9.base.App;
import com.garnotix.qq9.model.DeviceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceFrameDecoderTest {

    /**
     * What the decoder reported, in order.
     */
    final StringBuilder events = new StringBuilder();
    /**
     * Registered with App before every test. Its login random and login id decide which login
     * answers and which map frames the decoder accepts.
     */
    final DeviceState device = new DeviceState(1, "QQ9DECODE00000000001", "Hall", "123456", true);

    @Before
    public void listen() {
        App.setUserInfo(device);
        device.setLoginRandom(0x1234);
        device.setLoginId(2);
        // The listener is held statically by the decoder, so each test installs a fresh one that
        // writes to its own events log. onRecleanRequested writes nothing, so it never shows in
        // any expected log.
        DeviceFrameDecoder.setEventListener(new DeviceFrameDecoder.DeviceEventListener() {
            public void onLoginResult(int code) {
                events.append("login " + code + ";");
            }

            public void onStatusUpdated() {
                events.append("status;");
            }

            public void onForceRelogin() {
                events.append("relogin;");
            }

            public void onDataUpdated() {
                events.append("data;");
            }

            public void onRecleanRequested() {
            }

            public void onMapData(int type, byte[] data, int length) {
                events.append("map " + type + " " + length + ";");
            }
        });
    }

    /**
     * All frames are passed as one buffer with its full length. The decoder has to find each frame
     * boundary itself.
     */
    void decode(byte[]... frames) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            buffer.write(frame, 0, frame.length);
        }
        DeviceFrameDecoder.decode(buffer.toByteArray(), buffer.size());
        // Idling the main looper runs anything the decoder posted there before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] cut(byte[] frame, int length) {
        // Keeps only the first length bytes, which gives a frame whose end is missing.
        return java.util.Arrays.copyOf(frame, length);
    }

    @Test
    public void framesAreReadInTurnAFailedCheckSkipsOneAndACutOrUnknownFrameEndsTheBuffer() {
        byte[] badCheck = sealed(0x0A, 0x08, 0x10, 0, 0x10, 0, 0);
        // Flipping the low bit of byte 7 alters this frame. The asserts below show that the two
        // frames after it in the same buffer are still read.
        badCheck[7] ^= 1;
        decode(badCheck, sealed(0x0A, 0x08, 0x13, 42, 0, 0, 0, 0), sealed(0x0A, 0x08, 0x10, 0x80, 0x13, 5, 0));
        assertEquals(42, device.getHostBattery());
        assertEquals("1 3 5 1", device.getHostSysMode() + " " + device.getHostRunMode() + " " + device.getHostError() + " " + device.getRunSound());
        assertEquals("data;status;", events.toString());

        // The second frame is cut to 8 bytes.
        decode(sealed(0x0A, 0x08, 0x14, 43, 1, 44, 0, 9), cut(sealed(0x0A, 0x08, 0x13, 50, 0, 0, 0, 0), 8));
        decode(new byte[]{0x55, 0, 0, 0}, sealed(0x0A, 0x08, 0x13, 50, 0, 0, 0, 0));
        // The battery stays at 43. The cut frame at the end of the first buffer is not applied. In
        // the second buffer, the unknown leading bytes stop the valid battery-50 frame behind them
        // from being read.
        assertEquals("43 300 9", device.getHostBattery() + " " + device.getHostCleanArea() + " " + device.getHostCleanTime());
    }

    @Test
    public void loginAnswersCountOnlyForOurRandomAndTheHostBroadcastAsksForAnotherLogin() {
        // These two bytes differ from the login random 0x1234, so the answer is ignored and the
        // login id stays 2.
        decode(sealed(0x0A, 0x08, 0x03, 0x43, 0x21, 7, 0));
        assertEquals(2, device.getLoginId());
        decode(sealed(0x0A, 0x08, 0x03, 0x12, 0x34, 7, 0));
        assertEquals(7, device.getLoginId());
        // A matching answer that carries id 0 clears the login id and sets the sync status to -1.
        decode(sealed(0x0A, 0x08, 0x03, 0x12, 0x34, 0, 0));
        assertEquals(0, device.getLoginId());
        assertEquals(-1, device.getHostSyncStatus());
        // Only one relogin entry ends the log, so only one of these two broadcasts asks for
        // another login.
        decode(sealed(0x0A, 0x08, 0x03, 0, 0, 255, 0x40), sealed(0x0A, 0x08, 0x03, 0, 0, 255, 0xC0));
        assertEquals("login 1;login 0;relogin;", events.toString());
    }

    @Test
    public void mapFramesReachTheScreenWithOurLoginIdAndTheirOwnLength() {
        byte[] chunk = sealed(0x0A, 0x22, 2, 1, 1, 0, 0, 0, 1, 0, 10, 0, 20, 0, 30, 0, 40);
        byte[] live = sealed(0x0A, 0x23, 2, 1, 0, 5, 60, 0, 10, 0, 20);
        // The first frame carries id 3, not the login id 2, and never reaches the listener. The
        // reported types 34 and 35 are the 0x22 and 0x23 bytes. Each reported length belongs to
        // its own frame, not to the whole buffer.
        decode(sealed(0x0A, 0x22, 3, 1, 0, 0, 0, 0, 2), chunk, live);
        assertEquals("map 34 18;map 35 12;", events.toString());

        byte[] tooLong = sealed(0x0A, 0x22, 2, 1, 1, 0, 0, 0, 101);
        // Both the chunk cut to 17 bytes and the tooLong frame end their buffer. The live frame
        // behind each is never reported, so the log is unchanged.
        decode(cut(chunk, 17), live);
        decode(tooLong, live);
        assertEquals("map 34 18;map 35 12;", events.toString());
    }

    @Test
    public void aLoginIdAbove127StillMatchesTheIdByteOfEachFrame() {
        // 200 does not fit a signed Java byte, where it reads as -56. The id check must therefore
        // compare unsigned values for these frames to be accepted.
        device.setLoginId(200);
        decode(sealed(0x0A, 0x06, 200, 0, 0, 0x01, 0x2C), sealed(0x0A, 0x21, 200, 1, 0, 0, 0, 0, 0, 8, 8),
                sealed(0x0A, 0x22, 200, 1, 0, 0, 0, 0, 2), sealed(0x0A, 0x24, 200, 0, 0), sealed(0x0A, 0x25, 200, 0, 0));
        // The status code 300 comes from the 0x06 frame. The reported map types 33, 34, 36 and 37
        // are the 0x21, 0x22, 0x24 and 0x25 bytes of the other frames.
        assertEquals(300, DeviceFrameDecoder.DeviceStatusCode);
        assertEquals("map 33 12;map 34 10;map 36 6;map 37 6;", events.toString());
    }
}
