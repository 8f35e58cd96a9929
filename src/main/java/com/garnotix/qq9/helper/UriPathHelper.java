/*
 * Turns a file: URI into its path directly and a content: URI into the DATA column of the first
 * row the content resolver returns. A null URI, any other scheme, a null cursor, an empty result
 * or a missing column all give null.
 */
package com.garnotix.qq9.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path of a chosen file
 */
public class UriPathHelper {

    /**
     * @return the path of a file: or content: URI, or null when it has none
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = null;
            // Asks for the DATA column alone; a provider without it gives an index below zero,
            // which leaves path null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
            return path;
        }
        return null;
    }
}
