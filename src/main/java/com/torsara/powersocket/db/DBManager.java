/*
 * Stores and reads Device records in the SQLite table DeviceTable, using the mac column as the
 * lookup key for every read, update and delete. The constructor opens one writable database
 * through DatabaseHelper and keeps it in db for all later calls, so close() must be the last call
 * made on an instance.
 */
package com.torsara.powersocket.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsara.powersocket.entity.Device;

public class DBManager {
    private DatabaseHelper helper;
    private SQLiteDatabase db;
    /**
     * getDevice reads the cursor by position, so indexes 0 to 7 follow this order; reordering the
     * array changes which setter receives which column.
     */
    private String[] deviceColumns = {"_id", "mac", "usb", "k1", "k2", "k3", "k4", "remark"};

    public DBManager(Context context) {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * 更新Device
     *
     * @param device
     * @param type
     * @param value
     */
    public void updateDevice(Device device, String type, String value) {
        ContentValues cv = new ContentValues();
        // type is used as the column name and value is stored as text; every row whose mac equals
        // the device's mac is changed, and nothing changes if no row matches.
        cv.put(type, value);
        db.update("DeviceTable", cv, "mac = ?", new String[]{device.getMac()});
    }
    /**
     * 删除Device
     *
     * @param device
     */
    public void deleteDevice(Device device) {
        db.delete("DeviceTable", "mac = ?",
                new String[]{device.getMac()});
    }

    /**
     * 查询Device
     *
     * @param mac
     * @return
     */
    public Device getDevice(String mac) {
        Device device = new Device();
        Cursor cursor = db.query("DeviceTable", deviceColumns, "mac = ?", new String[]{mac}, null, null, null);
        // Only the first matching row is read; when no row has this mac the method returns null,
        // and the cursor is closed on both paths.
        if (cursor.moveToFirst()) {
            device.setId(cursor.getInt(0));
            device.setMac(cursor.getString(1));
            device.setUsb(cursor.getString(2));
            device.setK1(cursor.getString(3));
            device.setK2(cursor.getString(4));
            device.setK3(cursor.getString(5));
            device.setK4(cursor.getString(6));
            device.setRemark(cursor.getString(7));
            cursor.close();
        }else{
            cursor.close();
            device=null;
        }
        return device;
    }

    /**
     * 添加一条Device信息
     *
     * @param device
     */
    public void addDevice(Device device) {
        ContentValues values = new ContentValues();
        values.put("mac", device.getMac());
        values.put("usb", device.getUsb());
        values.put("k1", device.getK1());
        values.put("k2", device.getK2());
        values.put("k3", device.getK3());
        values.put("k4", device.getK4());
        values.put("remark", device.getRemark());
        db.insert("DeviceTable", null, values);
    }

    /**
     * 关闭数据库连接，释放内存
     */
    public void close() {
        // The database handle is closed before the helper, and the checks skip a handle that is
        // null or already closed.
        if (db != null && db.isOpen())
            db.close();

        if (helper != null)
            helper.close();
    }

}
