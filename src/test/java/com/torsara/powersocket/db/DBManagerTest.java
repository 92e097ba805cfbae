/*
 * Robolectric test of DBManager's device table round trip. It adds two devices keyed by MAC,
 * updates one named column on one device, reads both back, deletes one and checks that the other
 * remains.
 */
package com.torsara.powersocket.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torsara.powersocket.entity.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void addsGetsUpdatesOneColumnAndDeletes() {
        DBManager dbManager = new DBManager(RuntimeEnvironment.getApplication());
        // A MAC with no row reads back as null.
        assertNull(dbManager.getDevice("ACCF23000001"));

        Device device = new Device();
        device.setMac("ACCF23000001");
        device.setK1("台灯");
        device.setUsb("充电器");
        dbManager.addDevice(device);
        Device other = new Device();
        other.setMac("ACCF23000002");
        dbManager.addDevice(other);

        // Only the k2 column changes: K1 and Usb keep their values, K3, never set, reads null, and
        // the other device's k2 stays null.
        dbManager.updateDevice(device, "k2", "风扇");
        Device read = dbManager.getDevice("ACCF23000001");
        assertEquals("ACCF23000001", read.getMac());
        assertEquals("台灯", read.getK1());
        assertEquals("风扇", read.getK2());
        assertEquals("充电器", read.getUsb());
        assertNull(read.getK3());
        assertNull(dbManager.getDevice("ACCF23000002").getK2());

        dbManager.deleteDevice(device);
        assertNull(dbManager.getDevice("ACCF23000001"));
        assertEquals("ACCF23000002", dbManager.getDevice("ACCF23000002").getMac());
        dbManager.close();
    }
}
