package com.wifi.config;

/**
 * Stand-in for the Wi-Fi setup library's credentials holder, which can't be had: the network that
 * a configuration run hands to a new robot.
 */
public class WifiCredentials {
    public static String ssid;
    public static String password;
    public static boolean openNetwork;

    public static void init() {
        ssid = null;
        password = null;
        openNetwork = false;
    }
}
