package com.wifi.config;

import android.content.Context;

/**
 * Stand-in for the Wi-Fi setup library's file helper, which can't be had.
 */
public class FileOps {
    private Context context;

    public void init(Context context) {
        this.context = context;
    }
}
