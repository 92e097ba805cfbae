/*
 * Plain holder for a DeviceTable row. Each field maps to the column of the same name, and id maps
 * to the autoincrement _id. Strings stay null until set.
 */
package com.torsara.powersocket.entity;

/**
 * One row of DeviceTable: a socket's MAC and the names the user gave its outlets.
 */
public class Device {
    /**
     * Mirrors _id, which SQLite assigns on insert, so it is meaningful only for rows read back.
     */
    private int id;
    private String mac;
    /**
     * usb and k1 to k4 are the user's names for the outlets, stored as free text.
     */
    private String usb;
    private String k1;
    private String k2;
    private String k3;
    private String k4;
    private String remark;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUsb() {
        return usb;
    }

    public void setUsb(String usb) {
        this.usb = usb;
    }

    public String getK1() {
        return k1;
    }

    public void setK1(String k1) {
        this.k1 = k1;
    }

    public String getK2() {
        return k2;
    }

    public void setK2(String k2) {
        this.k2 = k2;
    }

    public String getK3() {
        return k3;
    }

    public void setK3(String k3) {
        this.k3 = k3;
    }

    public String getK4() {
        return k4;
    }

    public void setK4(String k4) {
        this.k4 = k4;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
