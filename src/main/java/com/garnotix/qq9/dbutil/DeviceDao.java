/*
 * Reads and writes rows of the T_DEVICE table through DeviceDbHelper. Each write method opens the
 * writable database, runs one statement with bound arguments and closes the database again.
 * queryAll reads every row into DeviceInfo objects.
 */
package com.garnotix.qq9.dbutil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnotix.qq9.api.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {


    private DeviceDbHelper dbHelper;
    public DeviceDao(Context context) {
        dbHelper = new DeviceDbHelper(context);
    }


    /**
     * _id is left out so SQLite assigns the next autoincrement value.
     */
    public void insert(DeviceInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into T_DEVICE(name,pass,uid) values(?,?,?)",
                new Object[]{info.getName(), info.getPassword(), info.getUid()});
        db.close();
    }

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    public void delete(int id){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from T_DEVICE where _id=?", new Object[] {id});
        db.close();
    }

    public void update(int id, DeviceInfo info){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update T_DEVICE set name=?,pass=?,uid=? where _id=?",
                new Object[]{info.getName(),info.getPassword(),info.getUid(),id});
        db.close();


    }

    public List<DeviceInfo> queryAll() {
        List<DeviceInfo> list=new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No selection or ordering, so every row is returned in the database's default order.
        Cursor cursor = db.query("T_DEVICE",null,null,null,null,null,null);
        if(cursor!=null){
            while(cursor.moveToNext()){
                // Columns are looked up by name, so their position in the table does not matter.
                int id=cursor.getInt(cursor.getColumnIndex("_id"));
                String name=cursor.getString(cursor.getColumnIndex("name"));
                String pass=cursor.getString(cursor.getColumnIndex("pass"));
                String uid=cursor.getString(cursor.getColumnIndex("uid"));
                DeviceInfo info=new DeviceInfo(id,name,pass,uid);
                list.add(info);
                System.out.println(info);
            }
            cursor.close();
        }
        // An empty table yields an empty list, not null.
        return list;
    }
}
