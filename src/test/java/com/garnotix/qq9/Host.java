package com.garnotix.qq9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garnotix.qq9.api.device.DeviceFrameDecoder;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.model.DeviceState;
import com.renvovio.iviewlib.Robot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app's host in tests: starts activities as the system would and lets time pass on both the
 * real clock (the app's own threads) and Robolectric's (its handlers).
 */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String text(int id) {
        return app().getString(id);
    }

    /**
     * @return the text of the latest toast, or null
     */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Starts the activity class with an intent built as the app does.
     */
    public static Activity start(Class<? extends Activity> type) throws Exception {
        return start(new Intent(app(), type));
    }

    /**
     * Lets ms pass: the app's threads run, the robots' answers arrive and the main thread handles
     * what is due.
     */
    public static void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            Robot.await();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Starts the activity that the intent names, as the system would.
     */
    public static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        run(100);
        return activity;
    }

    /**
     * Starts the activity that from has asked for, or returns null after ms without one.
     */
    public static Activity next(Activity from, long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return start(intent);
            }
            run(50);
        }
        return null;
    }

    /**
     * Launches the manifest's launcher activity and follows the activities it starts until one
     * stays for 5 s.
     */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity activity = start(main.setClassName(RuntimeEnvironment.getApplication(), name));
        for (Activity next = activity; next != null; next = next(activity, 5000)) {
            activity = next;
        }
        return activity;
    }

    /**
     * Logs the app in to the robot as the operate screen leaves it: the robot stored and current,
     * the decoder's broadcasts set up, its session open and its password taken (login state 2).
     */
    public static Robot login(Robot robot) throws Exception {
        App.getApiClient().addDevice(new DeviceInfo("Kitchen", robot.password, robot.uid));
        App.setUserInfo(new DeviceState(1, robot.uid, "Kitchen", robot.password, true));
        DeviceFrameDecoder.setEventListener(null);
        App.getApiClient().connect(robot.uid);
        run(200);
        App.getApiClient().sendData(robot.uid, robot.password.getBytes(), robot.password.length());
        run(200);
        App.getDevice().setDevLoginState(2);
        return robot;
    }
}
