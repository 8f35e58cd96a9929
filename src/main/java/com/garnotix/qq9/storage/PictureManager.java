/*
 * Single shared instance that builds the pictures folder path from the application's storage root,
 * which ends with a separator, so the result is that root followed by Pictures with no trailing
 * separator.
 */
package com.garnotix.qq9.storage;

import com.garnotix.qq9.base.App;

/**
 * Where the app keeps its pictures
 */
public class PictureManager {

    private static final PictureManager instance = new PictureManager();

    public static PictureManager getInstance() {
        return instance;
    }

    /**
     * @return the pictures folder under the app's storage; the caller creates it when missing
     */
    public String getPicturesDir() {
        return App.getInstance().getStorageRootPath() + "Pictures";
    }
}
