/*
 * Shared steps for the host update tests, used in this order: loggedIn, then open, then localUp to
 * get the chooser intent, then choose to answer it with file bytes. dialog and awaitDialog only
 * look at the newest dialog, so one opened later hides any earlier one. All waiting advances
 * simulated time through Host.run in fixed steps.
 */
package com.garnotix.qq9.hostup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.HostUpActivity;
import com.renvovio.iviewlib.Robot;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host update screen with a robot, logged in the way the app logs in.
 */
final class HostUp {

    /**
     * The WiFi update test also reads this UID as the prefix of a preferences key.
     */
    static final String UID = "GTXQQ9-000000-ABCDEF";

    /**
     * The stored device, its session and its password login.
     */
    static Robot loggedIn() throws Exception {
        return Host.login(Robot.add(UID, "123456"));
    }

    /**
     * Opens the screen and lets its online check's dialog close, as a user waits for it.
     */
    static Activity open() throws Exception {
        Activity screen = Host.start(HostUpActivity.class);
        // Polls in 100 ms steps for at most 50 rounds, 5000 ms, and returns the screen even if the
        // dialog still shows. start must have shown a dialog, since the latest one is used without
        // a null check.
        for (int t = 0; t < 50 && ShadowDialog.getLatestDialog().isShowing(); t++) {
            Host.run(100);
        }
        return screen;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * @return the text of the latest dialog's view with that id, or null
     */
    static String dialog(int id) {
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        // A null result makes awaitDialog keep waiting, because text.equals(null) is false.
        return view == null ? null : view.getText().toString();
    }

    /**
     * Lets up to ms pass until the latest dialog's view with that id shows the text.
     */
    static void awaitDialog(int id, String text, long ms) throws Exception {
        // Time runs in whole 100 ms steps, so ms of 150 lets 200 pass. Nothing fails on a timeout;
        // only the caller's assert does.
        for (long t = 0; t < ms && !text.equals(dialog(id)); t += 100) {
            Host.run(100);
        }
    }

    /**
     * @return a firmware file: "VB", 4 bytes, maker (6), model (6), 1 byte, version (5), then
     * size bytes of image
     */
    static byte[] file(String model, String version, int size) {
        byte[] file = new byte[24 + size];
        // The header text is 2 + 4 + 6 + model + 4 + version characters. A three-letter model and
        // a five-character version fill exactly 24 bytes; shorter ones leave zero bytes before the
        // image, and any longer tail is overwritten by the image loop.
        byte[] head = ("VB\0\0\0\0GTX\0\0\0" + model + "\0\0\0\0" + version).getBytes();
        System.arraycopy(head, 0, file, 0, head.length);
        for (int i = 24; i < file.length; i++) {
            // Each image byte is its index times seven, cut to a byte, so neighbours always differ
            // and the robot's copy can be compared byte for byte.
            file[i] = (byte) (i * 7);
        }
        return file;
    }

    /**
     * Local update: the button and the wait for boot mode.
     *
     * @return the file chooser it started, or null
     */
    static Intent localUp(Activity screen) throws Exception {
        screen.findViewById(R.id.layout_8_image1).performClick();
        Intent chooser = null;
        // Polls in 50 ms steps up to 100 times, 5000 ms, and keeps the first activity started.
        for (int t = 0; t < 100 && chooser == null; t++) {
            Host.run(50);
            chooser = shadowOf(screen).getNextStartedActivity();
        }
        return chooser;
    }

    /**
     * The chooser's answer: the file, written to the app's cache, then ms for the transfer.
     */
    static void choose(Activity screen, Intent chooser, byte[] file, long ms) throws Exception {
        // The same cache file name is used each time, so every call replaces the previous file.
        File path = new File(Host.app().getCacheDir(), "firmware.bin");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(file);
        }
        // The screen receives the result as if the chooser had returned; callers passing ms 0 wait
        // afterwards with awaitDialog.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(path)));
        Host.run(ms);
    }
}
