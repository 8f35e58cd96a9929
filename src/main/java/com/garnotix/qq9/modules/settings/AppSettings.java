/*
 * Holds process-wide counters and flags in static fields that can be used directly or through
 * static getters and setters. These read and write the same fields with no synchronization and no
 * saving, so the values start again from these defaults whenever the class is loaded.
 */
package com.garnotix.qq9.modules.settings;

public class AppSettings {
    public static int offlineAttempts = 0;
    /**
     * Auto-login starts enabled, while the offline, sync and host timeout counters start at zero.
     */
    public static boolean autoLoginEnabled = true;
    /**
     * Has no initialiser, so it starts at 0 like any int field.
     */
    public static int logoutReason;
    public static int syncTimeouts = 0;
    public static long silentTicks = 0;
    public static int hostTimeouts = 0;

    public static int getOfflineAttempts() {
        return offlineAttempts;
    }

    public static void setOfflineAttempts(int offlineAttempts) {
        AppSettings.offlineAttempts = offlineAttempts;
    }

    public static boolean isAutoLoginEnabled() {
        return autoLoginEnabled;
    }

    public static void setAutoLoginEnabled(boolean autoLoginEnabled) {
        AppSettings.autoLoginEnabled = autoLoginEnabled;
    }

    public static int getLogoutReason() {
        return logoutReason;
    }

    public static void setLogoutReason(int logoutReason) {
        AppSettings.logoutReason = logoutReason;
    }

    public static int getSyncTimeouts() {
        return syncTimeouts;
    }

    public static void setSyncTimeouts(int syncTimeouts) {
        AppSettings.syncTimeouts = syncTimeouts;
    }

    public static long getSilentTicks() {
        return silentTicks;
    }

    public static void setSilentTicks(long silentTicks) {
        AppSettings.silentTicks = silentTicks;
    }

    public static int getHostTimeouts() {
        return hostTimeouts;
    }

    public static void setHostTimeouts(int hostTimeouts) {
        AppSettings.hostTimeouts = hostTimeouts;
    }

}
