/*
 * Helpers that bring up the operate screen for the tests of this package, plus small readers for
 * dialog texts, view texts and background icons. There are two ways in. fromStart, loggedIn and
 * tapCard go through the app from its splash screen, and start builds the screen directly for a
 * fixed device. fromStart keeps the app's list screen in main, which tapCard reuses later, so
 * tapCard needs fromStart to have run first. start keeps its controller in screen so that each
 * call destroys the screen it opened before. Both fields are static and stay set between calls.
 */
package com.garnotix.qq9.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.model.DeviceState;
import com.renvovio.iviewlib.Robot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens the operate screen for the tests of this package.
 */
final class Operate {

    static final String UID = "QQ9OPERATE0000000001";
    static final String PASSWORD = "123456";

    /**
     * The screen reached after the splash; set by fromStart and read by tapCard.
     */
    static Activity main;

    /**
     * From the app's start: stores the robot's device, launches the app, waits until the list
     * shows the device online, and taps its card with storage permission granted.
     *
     * @return the operate screen, just started
     */
    static OperateActivity fromStart(Robot robot) throws Exception {
        // Both storage permissions are granted before launch, so the app starts with them already
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device is stored before launch, so the list the app shows holds it; tapCard then
        // clicks entry 0.
        App.getApiClient().addDevice(new DeviceInfo("Hall", robot.password, robot.uid));
        // Takes the screen that follows the splash, waiting up to 6000 ms.
        main = Host.next(Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)), 6000);
        // Polls in 100 ms steps for at most 100 rounds, about 10 s, until the first device is
        // online. If it never comes online the loop just ends and the tap still goes ahead.
        for (int t = 0; t < 100 && (App.devices.isEmpty() || !App.devices.get(0).isOnLine()); t++) {
            Host.run(100);
        }
        return tapCard();
    }

    /**
     * Needs main from fromStart, and list position 0 must already be laid out so that its view
     * holder exists.
     */
    static OperateActivity tapCard() throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.device_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return (OperateActivity) Host.next(main, 1000);
    }

    /**
     * fromStart, then lets the login, the host login sync and the path sync run.
     */
    static OperateActivity loggedIn(Robot robot) throws Exception {
        OperateActivity operate = fromStart(robot);
        Host.run(5000);
        return operate;
    }

    /**
     * Controller of the screen that start built last; null before the first call.
     */
    static ActivityController<OperateActivity> screen;

    /**
     * Closes the screen that start opened last, then starts the operate screen straight away for
     * a device with the robot's uid and password.
     */
    static OperateActivity start(boolean online) throws Exception {
        if (screen != null) {
            // The previous screen is run down through pause, stop and destroy, so only one operate
            // screen built by start is alive at a time.
            screen.pause().stop().destroy();
        }
        // The user info is set before the activity is built, so the online flag is already in
        // place when the screen starts.
        App.setUserInfo(new DeviceState(1, UID, "Hall", PASSWORD, online));
        // setup drives the new activity through create, start and resume.
        screen = Robolectric.buildActivity(OperateActivity.class).setup();
        Host.run(100);
        return screen.get();
    }

    /**
     * @return the text of the showing login or sync dialog, or null
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dismissed latest dialog gives null just
        // as no dialog does.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.pass_text)).getText().toString() : null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * @return the drawable resource a view's background was made from
     */
    static int icon(Activity activity, int id) {
        // Reads the creating resource id through the Robolectric shadow of the background
        // drawable.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // The 300 ms run lets the effects of the click settle before the caller checks them.
        Host.run(300);
    }
}
