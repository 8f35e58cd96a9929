/*
 * Thin wrappers over android.util.Log at info and error level, plus a helper that makes a log tag
 * from an object's simple class name.
 */
package com.garnotix.qq9.helper;

import android.util.Log;

/**
 * Log output of the app
 */
public class Logger {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * @return the simple class name of the object, used as its log tag
     */
    public static String getClassName(Object object) {
        return object.getClass().getSimpleName();
    }
}
