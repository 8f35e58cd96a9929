/*
 * Helpers for the consumables tests: log in to a simulated robot, run one sync round, and read the
 * reset dialog. Tests set the robot's hours, then call sync, which only works after login.
 */
package com.garnotix.qq9.consumables;

import android.app.Dialog;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.api.device.ApiCommand;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.robolectric.shadows.ShadowDialog;

/**
 * Puts the app into the state the operate screen leaves it in before it opens the settings: the
 * robot's session logged in and the decoder's broadcasts set up.
 */
final class Session {

    /**
     * The same 20-character uid as DeviceListTest.KITCHEN.
     */
    static final String UID = "QQ9KITCHEN0000000001";

    static Robot login() throws Exception {
        return Host.login(Robot.add(UID, "123456"));
    }

    /**
     * The sync after login, which brings the robot's consumables frame among others.
     */
    static void sync() throws Exception {
        App.sendData(ApiCommand.syncCommand, 4);
        // Allows 300 ms for the robot's answers to arrive before the caller reads the screen.
        Host.run(300);
    }

    /**
     * @return the text of the reset dialog that is showing, or null
     */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing counts, so a dismissed one that is still the latest reads
        // as null.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.pass_text)).getText().toString() : null;
    }
}
