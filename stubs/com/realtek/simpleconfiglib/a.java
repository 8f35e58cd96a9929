/*
 * h() needs a_3 set first: it posts i() on a_3 after b_3 ms and polls Robot.join every 100 ms on
 * its own thread while running holds, sending 0 for each poll that joins a robot; i() clears
 * running and cancels that post.
 */
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.os.Handler;

import com.renvovio.iviewlib.Robot;

/**
 * Stand-in for the SimpleConfig Wi-Fi setup library (its native part can't be had); the names are
 * the library's own. A run (h() to i()) hands the SSID and password to every new robot in reach
 * (Robot.join); a_3 gets 0 when a robot acknowledged, and -1 when the run ends, after b_3 ms on
 * a_3's clock at the latest, with no robot acknowledged.
 */
public class a {
    /**
     * Length of a run in ms.
     */
    public static int b_3;
    public static int c_3;
    public static int d_3;
    public static int e_3;

    public Handler a_3;
    private Context context;
    private String pin;
    private String ssid;
    private String password;
    private volatile boolean running;
    private volatile boolean acknowledged;

    /**
     * Ends the run when b_3 ms have passed.
     */
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            i();
        }
    };

    public void d() {
    }

    public void a(Context context) {
        this.context = context;
    }

    public Context a() {
        return context;
    }

    /**
     * @return non-zero: the library is ready
     */
    public int b() {
        return 1;
    }

    public void c() {
    }

    public void c(String pin) {
        this.pin = pin;
    }

    public void d(String pin) {
        this.pin = pin;
    }

    public void a(String ssid) {
        this.ssid = ssid;
    }

    public void b(String password) {
        this.password = password;
    }

    public void a(int status) {
    }

    public void g() {
    }

    /**
     * Starts a run: every 100 ms until it ends, a new robot in reach gets SSID and password.
     */
    public synchronized void h() {
        running = true;
        acknowledged = false;
        a_3.postDelayed(end, b_3);
        new Thread() {
            @Override
            public void run() {
                while (running) {
                    if (Robot.join(ssid, password)) {
                        acknowledged = true;
                        a_3.sendEmptyMessage(0);
                    }
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    /**
     * Stops the run.
     */
    public synchronized void i() {
        if (running) {
            running = false;
            a_3.removeCallbacks(end);
            if (!acknowledged) {
                a_3.sendEmptyMessage(-1);
            }
        }
    }

    public void e() {
        i();
    }
}
