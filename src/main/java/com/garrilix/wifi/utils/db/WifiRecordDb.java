package com.garrilix.wifi.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrilix.wifi.bean.WiFiRepairBean;

/**
 * The repair records of the security check: a network once repaired counts as safe.
 */
public class WifiRecordDb extends SQLiteOpenHelper {

    private static final String TABLE = "repair_record";

    public WifiRecordDb(Context context) {
        super(context, "wifi_record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " ssid TEXT NOT NULL, time INTEGER NOT NULL, status INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(WiFiRepairBean bean) {
        ContentValues values = new ContentValues();
        values.put("ssid", bean.getSsid());
        values.put("time", bean.getTime());
        values.put("status", bean.getStatus());
        getWritableDatabase().insert(TABLE, null, values);
    }

    public boolean isRecorded(String ssid) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "ssid = ?", new String[]{ssid}) > 0;
    }
}
