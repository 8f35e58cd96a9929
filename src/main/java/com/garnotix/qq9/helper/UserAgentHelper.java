/*
 * Returns the default WebView user agent string for the given context, for use in HTTP requests.
 */
package com.garnotix.qq9.helper;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * User agent for the app's HTTP requests
 */
public class UserAgentHelper {

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
