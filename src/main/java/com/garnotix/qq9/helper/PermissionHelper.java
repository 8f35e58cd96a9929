/*
 * Splits runtime permission handling in two. requestPermissions finds the permissions still
 * missing and either runs the granted callback at once or asks the system with the given request
 * code; the activity then hands the result to onPermissionResult, which chooses between the
 * granted and denied callbacks. showPermissionDialog offers a way to the app's settings page after
 * a denial.
 */
package com.garnotix.qq9.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: asks for the missing ones and reports the user's answer
 */
public class PermissionHelper {

    /**
     * Runs onGranted at once when every permission is held, else asks for the missing ones; the
     * answer arrives in the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] perms, int requestCode, Runnable onGranted) {
        // Only permissions not yet held are requested, so the system dialog asks for the missing
        // ones alone.
        List<String> missing = new ArrayList<String>();
        for (String perm : perms) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            onGranted.run();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Runs onGranted when every asked permission was granted, else onDenied.
     */
    public static void onPermissionResult(Activity activity, String[] perms, int[] grantResults, Runnable onGranted, Runnable onDenied) {
        // Starts true only when there is at least one result, so an empty array counts as denied;
        // e.g. [GRANTED, DENIED] also ends as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            onGranted.run();
        } else {
            onDenied.run();
        }
    }

    /**
     * Tells why a permission is needed; the settings button opens the app's settings page.
     */
    public static void showPermissionDialog(final Activity activity, String message, String settingsLabel, String cancelLabel) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(settingsLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system details page for this package through a package: URI,
                        // where the user can grant the permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(cancelLabel, null)
                .show();
    }
}
