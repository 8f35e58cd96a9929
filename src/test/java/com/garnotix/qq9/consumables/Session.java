package com.garnotix.qq9.consumables;

import android.app.Dialog;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.api.device.ApiCommand;
import com.garnotix.qq9.api.device.DeviceFrameDecoder;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.model.DeviceState;
import com.renvovio.iviewlib.Robot;

import org.robolectric.shadows.ShadowDialog;

/**
 * Puts the app into the state the operate screen leaves it in before it opens the settings: the
 * robot's session logged in and the decoder's broadcasts set up.
 */
final class Session {

    static final String UID = "QQ9KITCHEN0000000001";

    static Robot login() throws Exception {
        Robot robot = Robot.add(UID, "123456");
        DeviceFrameDecoder.setEventListener(null);
        App.setUserInfo(new DeviceState(1, UID, "Kitchen", "123456", true));
        App.getApiClient().connect(UID);
        Host.run(200);
        App.getApiClient().sendData(UID, "123456".getBytes(), 6);
        Host.run(200);
        App.getDevice().setDevLoginState(2);
        return robot;
    }

    /**
     * The sync after login, which brings the robot's consumables frame among others.
     */
    static void sync() throws Exception {
        App.sendData(ApiCommand.syncCommand, 4);
        Host.run(300);
    }

    /**
     * @return the text of the reset dialog that is showing, or null
     */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.pass_text)).getText().toString() : null;
    }
}
