/*
 * Opens device.db at schema version 1 and creates the T_DEVICE table the first time the database
 * is created.
 */
package com.garnotix.qq9.dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceDbHelper extends SQLiteOpenHelper {

    public DeviceDbHelper(Context context) {
        super(context, "device.db", null,
                1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id is the key that DeviceDao uses for update and delete.
        db.execSQL("CREATE TABLE IF NOT EXISTS T_DEVICE(_id integer primary key autoincrement,name varchar(20),pass varchar(50), uid varchar(50))");
    }

    /**
     * Empty, so raising the version number leaves the existing table and data unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

    }

}
