/*
 * Checks DrWifiToolManagement against a Wi-Fi connection set up by CampusWifi under Robolectric.
 * The static helpers must give that connection's address, DNS servers, gateway, SSID, BSSID and
 * MAC, and checkNetStatus must report to a NetstatusListener. Each test first resets the SDK state
 * and joins the network. The listener writes one tag per callback into a shared list, and the
 * tests wait on the list's size before comparing it in full, so both the count and the order of
 * the callbacks are checked.
 */
package com.lib.drcomws.dial.wifi;

import static com.lib.drcomws.dial.manager.CampusWifi.await;
import static com.lib.drcomws.dial.manager.CampusWifi.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.lib.drcomws.dial.manager.CampusWifi;
import com.lib.drcomws.dial.net.NetstatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DrWifiToolManagementTest {
    /**
     * The await polling and the final asserts read this list while callbacks may still be adding
     * to it. A copy-on-write list keeps those reads from failing on concurrent changes.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Only the Wi-Fi callback records its flag. A mobile callback is logged as a bare tag, so the
     * tests can tell true from false only for Wi-Fi.
     */
    private final NetstatusListener recorder = new NetstatusListener() {
        public void onStart() { heard.add("start"); }
        public void onWifiStatusCallBack(boolean ok) { heard.add("wifi " + ok); }
        public void onMobilenetStatusCallBack(boolean ok) { heard.add("mobile"); }
        public void onNonet() { heard.add("none"); }
    };

    @Test
    public void helpersReadTheConnectedWifi() throws Exception {
        CampusWifi.resetSdk();
        // The SSID is passed with quotes, as Android reports it, and getCurrentSSID is expected to
        // give it back without them.
        CampusWifi.joinWifi("\"CampusNet\"", -55, CampusWifi.IP);
        assertEquals("192.168.2.10", DrWifiToolManagement.getIpAddress(context()));
        assertEquals("192.168.2.1", DrWifiToolManagement.getDNS(context()));
        assertEquals("192.168.1.1", DrWifiToolManagement.getDNS2(context()));
        assertEquals("192.168.1.1", DrWifiToolManagement.getGateway(context()));
        assertEquals("CampusNet", DrWifiToolManagement.getCurrentSSID(context()));
        assertEquals("0c:4b:54:a1:22:3e", DrWifiToolManagement.getCurrentBSSID(context()));
        // The MAC is checked only for its shape: six lower-case hex pairs joined by colons.
        assertTrue(DrWifiToolManagement.getMacAddr().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        assertTrue(DrWifiToolManagement.isHasWifi(context()));

        DrWifiToolManagement.getInstance(context()).checkNetStatus(recorder);
        // The wait ends at exactly two entries, so the list assert below also catches a callback
        // in the wrong order.
        await(() -> heard.size() == 2);
        assertEquals(List.of("start", "wifi true"), heard);
    }

    @Test
    public void aCheckGoesOnAfterAFailedReadAndSeesALostAddress() throws Exception {
        CampusWifi.resetSdk();
        CampusWifi.joinWifi("CampusNet", -55, CampusWifi.IP);
        AtomicBoolean broken = new AtomicBoolean(true);
        DrWifiToolManagement tool = DrWifiToolManagement.getInstance(new ContextWrapper(context()) {
            @Override
            public Object getSystemService(String name) {
                // This returns null for the Wi-Fi service only while broken is set, so the first
                // check cannot read Wi-Fi info. Every other service still comes from the real
                // context.
                return broken.get() && Context.WIFI_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        });
        tool.checkNetStatus(recorder);
        // This gives the first check a second to report, and only its start tag is expected by
        // then.
        CampusWifi.runFor(1000);
        assertEquals(List.of("start"), heard); // reading the Wi-Fi info failed
        broken.set(false);
        tool.checkNetStatus(recorder);
        await(() -> heard.size() == 5);
        // The test requires five entries, two more than the second check alone would add (a start
        // and a Wi-Fi result). So the first check must go on after its failed read and report once
        // the service answers again.
        assertEquals(List.of("start", "start", "start", "wifi true", "wifi true"), heard);

        // The list is cleared so the next wait counts only the third check's callbacks. The same
        // tool instance is reused.
        heard.clear();
        CampusWifi.joinWifi("CampusNet", -55, 0); // joined again, with no address yet
        tool.checkNetStatus(recorder);
        await(() -> heard.size() == 2);
        assertEquals(List.of("start", "wifi false"), heard);
    }
}
