/*
 * Shared helpers for the settings tests: a login that stores a robot and takes its sync, the
 * settings screen, taps on rows and on labelled buttons, and reads of shown text and background
 * resources. Each helper that sets off app work ends by letting the app run through Host, so
 * callers can assert on the robot straight after.
 */
package com.garnotix.qq9.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnotix.qq9.Host;
import com.garnotix.qq9.activity.SettingActivity;
import com.garnotix.qq9.api.device.ApiCommand;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import java.util.ArrayList;

/**
 * The app logged in to a robot as the operate screen leaves it, and the settings screen's rows.
 */
final class Session {

    /**
     * login() and the tests that add their own robot use this same uid, so Session.login(robot)
     * works on whatever robot Robot.add(UID, ...) created.
     */
    static final String UID = "QQ9SETTINGS000000001";

    /**
     * Stores the robot, makes it the current device, logs in to it and takes its sync, as the
     * operate screen does.
     */
    static Robot login(Robot robot) throws Exception {
        Host.login(robot);
        // Takes the robot's sync before any settings screen opens, so those screens read the
        // robot's preset values.
        App.sendData(ApiCommand.syncCommand, 4);
        Host.run(300);
        return robot;
    }

    static Robot login() throws Exception {
        return login(Robot.add(UID, "123456"));
    }

    static Activity settings() throws Exception {
        return Host.start(SettingActivity.class);
    }

    /**
     * Taps row n of the settings screen (2 schedule, 3 do-not-disturb, 4 clean standard, 5 guide,
     * 6 consumables, 8 about, 9 host update) and starts the screen it asks for, if any.
     */
    static Activity row(Activity settings, int n) throws Exception {
        // The first child of content is the inflated layout, and its first child holds the rows in
        // order. Rows from 8 on sit one child earlier, so row 8 is child 7 and row 9 is child 8.
        ViewGroup rows = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(n < 7 ? n : n - 1).performClick();
        // Host.next gives null when no screen starts, and SettingsTest relies on that for rows
        // that open nothing.
        return Host.next(settings, 300);
    }

    /**
     * Taps the button that shows that text and lets the app run.
     */
    static void press(Activity activity, int text) throws Exception {
        ArrayList<View> found = new ArrayList<View>();
        // Only the first view found is tapped, so the label must not also appear on an earlier
        // view in the window.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Host.run(300);
    }

    static String shown(View text) {
        return ((TextView) text).getText().toString();
    }

    /**
     * @return the drawable resource a view's background was made from
     */
    static int background(View view) {
        // Robolectric's drawable shadow records the resource id each background was inflated from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Drags a time wheel by dy pixels and lets it snap.
     */
    static void drag(View wheel, float dy) throws Exception {
        // Sends down, move and up events at x 10, going from y 200 to 200 + dy, 20 ms apart and
        // sharing one down time. A negative dy drags upward, and the 400 ms run lets the wheel
        // snap.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
        Host.run(400);
    }
}
