package com.garnotix.qq9.modules.settings;

/**
 * All fields are static, so every caller shares one copy. The values are held only in memory here,
 * and nothing here synchronizes access between threads.
 */
public class AppSettings {
    public static int state = 0;
    public static boolean enabled = true;
    public static int count;
    public static int index = 0;
    public static long timestamp = 0;
    public static int flags = 0;

    public static int getState() {
        return state;
    }

    public static void setState(int state) {
        AppSettings.state = state;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        AppSettings.enabled = enabled;
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int count) {
        AppSettings.count = count;
    }

    public static int getIndex() {
        return index;
    }

    public static void setIndex(int index) {
        AppSettings.index = index;
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static void setTimestamp(long timestamp) {
        AppSettings.timestamp = timestamp;
    }

    public static int getFlags() {
        return flags;
    }

    public static void setFlags(int flags) {
        AppSettings.flags = flags;
    }

}
