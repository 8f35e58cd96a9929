/*
 * Renames stored devices whose name is the default name of another of the app's languages to the
 * current language's default, and writes each change through the DAO.
 */
package com.garnotix.qq9.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.dbutil.DeviceDao;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps the default device name in the current language
 */
public class LanguageAdapter {

    /**
     * A device that still has the default name of another language the app has (R.string.opera00)
     * gets the current language's default name, saved in the database.
     *
     * @return the same list, renamed where needed
     */
    public static List<DeviceInfo> adaptNames(Context context, List<DeviceInfo> devices, DeviceDao deviceDao) {
        String current = context.getString(R.string.opera00);
        Set<String> defaults = new HashSet<String>();
        // For each locale the assets list, copies the current configuration with that locale and
        // reads the default name from resources in that configuration, collecting every language's
        // default in a set.
        for (String tag : context.getAssets().getLocales()) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(Locale.forLanguageTag(tag));
            Resources resources = context.createConfigurationContext(config).getResources();
            defaults.add(resources.getString(R.string.opera00));
        }
        // Removing the current default leaves only other languages' names; e.g. with defaults {A,
        // B} and B current, a device named A becomes B and one named B is left alone.
        defaults.remove(current);
        for (DeviceInfo device : devices) {
            if (!TextUtils.isEmpty(device.getName()) && defaults.contains(device.getName())) {
                device.setName(current);
                // Each match is saved at once by its id, so n renamed devices cost n database
                // updates.
                deviceDao.update(device.getId(), device);
            }
        }
        return devices;
    }
}
