/*
 * Robolectric tests of the socket list screen, run against the in-memory cloud in GizWifiSDK. Each
 * test signs a user in through TestCloud, builds the list activity, drains the main looper so the
 * cloud's queued answers arrive, and then reads the laid-out rows. The first test binds two
 * sockets and checks each row's name and MAC. It then checks that a tap starts the control screen
 * with the same device instance, and that four header and menu views each start their own screen.
 * The second test checks that a user with no bound sockets gets an empty list.
 */
package com.torsara.powersocket.DeviceModule;

import static com.torsara.powersocket.TestCloud.bindSocket;
import static com.torsara.powersocket.TestCloud.idle;
import static com.torsara.powersocket.TestCloud.next;
import static com.torsara.powersocket.TestCloud.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.torsara.powersocket.Config.DeviceSelectActivity;
import com.torsara.powersocket.ControlModule.PlatooninsertActivity;
import com.torsara.powersocket.R;
import com.torsara.powersocket.SettingsModule.GosAboutActivity;
import com.torsara.powersocket.SettingsModule.QuestionActivity;
import com.torsara.powersocket.UserModule.UserManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class GosDeviceListActivityTest {

    /**
     * The one-element array is an out-parameter, so the caller gets both the activity and its
     * list. idle runs the cloud answers posted during setup. populateItems then lays out the rows,
     * so getChildAt returns row views.
     */
    private ListView open(GosDeviceListActivity[] screen) {
        screen[0] = Robolectric.buildActivity(GosDeviceListActivity.class).setup().get();
        idle();
        ListView listView = (ListView) screen[0].findViewById(R.id.list_view);
        shadowOf(listView).populateItems();
        return listView;
    }

    /**
     * position is a child index of the laid-out list, so it is valid only after populateItems and
     * only for rows that were laid out.
     */
    private static String text(ListView listView, int position, int id) {
        return ((TextView) listView.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersSocketsAndATapOpensTheControlScreen() {
        signIn("13900000001", "secret1");
        GizWifiDevice first = bindSocket("ACCF23000011");
        GizWifiDevice second = bindSocket("ACCF23000012");
        // A null remark leaves the remark as it is, so only the alias changes; the first socket
        // keeps the empty alias.
        second.setCustomInfo(null, "卧室");
        idle();
        GosDeviceListActivity[] screen = new GosDeviceListActivity[1];
        ListView listView = open(screen);
        assertEquals(2, listView.getAdapter().getCount());
        // Row order follows the cloud's bound list, which is built from a HashSet of MACs, so the
        // test finds the first socket's row instead of assuming row 0.
        int firstRow = text(listView, 0, R.id.tvDeviceMac).equals("ACCF23000011") ? 0 : 1;
        // With an empty alias the row is expected to show the product name; the second socket's
        // row shows its alias.
        assertEquals(first.getProductName(), text(listView, firstRow, R.id.tvDeviceName));
        assertEquals("卧室", text(listView, 1 - firstRow, R.id.tvDeviceName));
        assertEquals("ACCF23000012", text(listView, 1 - firstRow, R.id.tvDeviceMac));

        listView.performItemClick(listView.getChildAt(firstRow), firstRow, firstRow);
        Intent intent = shadowOf(screen[0]).getNextStartedActivity();
        assertEquals(PlatooninsertActivity.class.getName(), intent.getComponent().getClassName());
        // assertSame holds because reading a GizWifiDevice back from a Parcel returns the cloud's
        // own instance for that MAC.
        assertSame(first, intent.getParcelableExtra("GizWifiDevice"));
        final GizWifiErrorCode[] reported = new GizWifiErrorCode[1];
        // The test never subscribes the socket, and an unsubscribed socket reports
        // GIZ_SDK_DEVICE_NOT_SUBSCRIBED. A success here therefore shows that opening the list or
        // tapping the row subscribed it.
        first.setListener(new GizWifiDeviceListener() {
            @Override
            public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
                                       ConcurrentHashMap<String, Object> dataMap, int sn) {
                reported[0] = result;
            }
        });
        first.getDeviceStatus();
        idle();
        assertEquals(GizWifiErrorCode.GIZ_SDK_SUCCESS, reported[0]);

        // getNextStartedActivity consumes the intent, so each click is checked against the one
        // intent it started; next throws if the class differs.
        screen[0].findViewById(R.id.iv_right).performClick();
        next(screen[0], DeviceSelectActivity.class);
        screen[0].findViewById(R.id.accout_ll).performClick();
        next(screen[0], UserManageActivity.class);
        screen[0].findViewById(R.id.about_ll).performClick();
        next(screen[0], GosAboutActivity.class);
        screen[0].findViewById(R.id.question_ll).performClick();
        next(screen[0], QuestionActivity.class);
    }

    @Test
    public void aUserWithNoSocketsSeesAnEmptyList() {
        signIn("13900000002", "secret2");
        ListView listView = open(new GosDeviceListActivity[1]);
        assertEquals(0, listView.getAdapter().getCount());
        // A child count of 0 confirms that no row was laid out, not only that the adapter is
        // empty.
        assertEquals(0, listView.getChildCount());
    }
}
