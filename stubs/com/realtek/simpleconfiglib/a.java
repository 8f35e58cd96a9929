package com.realtek.simpleconfiglib;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the SimpleConfig Wi-Fi setup library (its native part can't be had); the names are
 * the library's own.
 */
public class a {
    public static int b_3;
    public static int c_3;
    public static int d_3;
    public static int e_3;

    public Handler a_3;
    private Context context;
    private String pin;
    private String ssid;
    private String password;

    public void d() {
    }

    public void a(Context context) {
        this.context = context;
    }

    public Context a() {
        return context;
    }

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

    public void h() {
    }

    public void i() {
    }

    public void e() {
    }
}
