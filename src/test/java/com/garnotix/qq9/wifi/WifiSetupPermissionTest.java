/*
 * Checks step 2's location permission path. Started without Wifi.on(), step 2 requests fine
 * location under PERMISSION_REQUEST. A denial shows a dialog, and its positive button opens the
 * app's details page in the system settings.
 */
package com.garnotix.qq9.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.api.client.activity.WifiConfigActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupPermissionTest {

    @Test
    public void deniedLocationPermissionPointsToTheSettings() throws Exception {
        Activity step2 = Host.start(new Intent(Wifi.app(), WifiConfigActivity2.class));
        ShadowActivity.PermissionsRequest request = shadowOf(step2).getLastRequestedPermission();
        assertEquals(WifiConfigActivity2.PERMISSION_REQUEST, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Clears the started-activity queue so the next intent read is the one started by the
        // dialog button.
        shadowOf(step2).clearNextStartedActivities();

        // Calls the result callback directly, with both permissions denied.
        step2.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(step2.getString(R.string.Permission_granted_get_LOCATION), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
        Intent settings = shadowOf(step2).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details page is addressed by a "package:" URI carrying the app's own package name.
        assertEquals("package:" + step2.getPackageName(), settings.getDataString());
    }
}
