/*
 * Test harness that imitates the system around the app under Robolectric. start builds activities
 * and keeps them on a static back stack, honouring singleTask by reusing an open instance and
 * closing those above it; close tears one down; next watches an activity for the intent it starts;
 * launch follows the chain from the launcher activity. run advances real time and Robolectric's
 * main looper together in 50 ms steps, so the app's own threads and its handlers both move on.
 * login puts the client through add, connect and password send before marking the device logged
 * in.
 */
package com.garnotix.qq9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.garnotix.qq9.api.device.DeviceFrameDecoder;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.model.DeviceState;
import com.renvovio.iviewlib.Robot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host in tests: starts activities as the system would and lets time pass on both the
 * real clock (the app's own threads) and Robolectric's (its handlers).
 */
public final class Host {

    /**
     * The activities that start has built, oldest first: the task's back stack.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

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
        // Steps of 50 ms, rounded up: run(120) loops at t = 0, 50 and 100 and so lets 150 ms pass,
        // while run(100) lets exactly 100 ms pass.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            Robot.await();
            // The looper is idled for the same 50 ms that were slept, so Robolectric's clock keeps
            // pace with the real one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Starts the activity that the intent names, as the system would.
     */
    public static Activity start(Intent intent) throws Exception {
        // The intent must name a component; its class is loaded by that name and must be an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // a singleTask activity that is still open comes back with the intent, and the screens
        // above it close
        if (app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < stack.size(); i++) {
                ActivityController<? extends Activity> open = stack.get(i);
                // The stack is static, so the application check skips activities left over from an
                // earlier test, whose application differs; finishing ones are skipped too.
                if (open.get().getClass() == type && open.get().getApplication() == app() && !open.get().isFinishing()) {
                    // close removes each entry, so index i + 1 always names the next screen above
                    // the match until the match is on top.
                    while (stack.size() > i + 1) {
                        close(stack.get(i + 1).get());
                    }
                    // Runs pause, stop, onNewIntent, restart, start and resume, the order the
                    // system uses when it brings an open activity back with a new intent.
                    open.pause().stop().newIntent(intent).restart().start().resume();
                    run(100);
                    return open.get();
                }
            }
        }
        // setup runs the activity through create, start, post-create, resume and visible; the
        // controller is kept so close can run the rest of its lifecycle later.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        run(100);
        return controller.get();
    }

    /**
     * Closes an activity that start has built, as the system does once it has finished.
     */
    public static void close(Activity activity) {
        for (ActivityController<? extends Activity> open : stack) {
            if (open.get() == activity) {
                stack.remove(open);
                // Pause and stop come before destroy, as for a finished activity; an activity not
                // on the stack is ignored.
                open.pause().stop().destroy();
                return;
            }
        }
    }

    /**
     * Starts the activity that from has asked for, or returns null after ms without one.
     */
    public static Activity next(Activity from, long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            // getNextStartedActivity takes the intent off the shadow's queue, so each start
            // request is followed once; it is checked before each wait, so one already made is
            // taken at once.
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
        // Takes the first activity in this package that answers the launcher intent, as the home
        // screen would.
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity activity = start(main.setClassName(RuntimeEnvironment.getApplication(), name));
        // Each round asks the most recently started activity for its next start; the loop ends
        // when 5000 ms pass with none and returns that last activity.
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
        // Stores the robot through the client under the name Kitchen, then makes it the current
        // device with id 1, so App's senders target its uid.
        App.getApiClient().addDevice(new DeviceInfo("Kitchen", robot.password, robot.uid));
        App.setUserInfo(new DeviceState(1, robot.uid, "Kitchen", robot.password, true));
        DeviceFrameDecoder.setEventListener(null);
        App.getApiClient().connect(robot.uid);
        run(200);
        // Sent only after 200 ms, so the connection started above has had time to open before the
        // password goes out.
        App.getApiClient().sendData(robot.uid, robot.password.getBytes(), robot.password.length());
        run(200);
        // Set by hand last, after the answers have had time to arrive, so later
        // App.sendDataIfLoggedIn and sendCommand calls in a test go through.
        App.getDevice().setDevLoginState(2);
        return robot;
    }
}
