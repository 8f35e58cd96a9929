/*
 * Helpers that set the phone's Wi-Fi state in Robolectric and walk the setup screens for the Wi-Fi
 * tests. on() and savePassword() prepare the state and must run before a step screen starts.
 * openStep2() goes through step 1, and startRun() then taps Next on step 2.
 */
package com.garnotix.qq9.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.api.client.activity.WifiConfigActivity1;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's Wi-Fi for the Wi-Fi setup tests.
 */
final class Wifi {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Wi-Fi on, connected to ssid, location permission granted.
     */
    static void on(String ssid) {
        Application app = app();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is stored without quotes; WifiSetupTest shows step 2 displaying it in quotes.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // Both location permissions are granted, so step 2 skips its permission request;
        // WifiSetupPermissionTest leaves this call out to reach that path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The password step 2 saved for ssid on an earlier run.
     */
    static void savePassword(String ssid, String password) {
        // Writes two entries to the "config" preferences: one keyed by the quoted ssid holding the
        // quoted ssid, and one keyed by the quoted ssid plus "pass" holding the password. commit()
        // writes before returning, so step 2 sees the entries as it starts.
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("\"" + ssid + "\"", "\"" + ssid + "\"").putString("\"" + ssid + "\"pass", password).commit();
    }

    /**
     * Opens step 2 from step 1.
     */
    static Activity openStep2() throws Exception {
        Activity step1 = Host.start(new Intent(app(), WifiConfigActivity1.class));
        step1.findViewById(R.id.config1_next).performClick();
        // Waits up to 1000 ms for step 1's Next to start step 2.
        return Host.next(step1, 1000);
    }

    /**
     * Opens step 2 and taps Next: a configuration run starts.
     */
    static Activity startRun() throws Exception {
        Activity step2 = openStep2();
        step2.findViewById(R.id.config2_next).performClick();
        // Returns without running the app, so the caller decides how long the run goes on.
        return step2;
    }
}
