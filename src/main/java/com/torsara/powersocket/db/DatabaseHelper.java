/*
 * Opens the app's SQLite file powersocket.db at version 1 and creates DeviceTable: one row per
 * socket MAC, with text columns usb, k1 to k4 and remark, matching the Device fields.
 */
package com.torsara.powersocket.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "powersocket.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement harmless when the table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS DeviceTable"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mac VARCHAR, usb VARCHAR,"
                + " k1 VARCHAR, k2 VARCHAR, k3 VARCHAR, k4 VARCHAR, remark VARCHAR)");
    }

    /**
     * The version is 1 and this method does nothing, so raising DATABASE_VERSION alone leaves the
     * schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
