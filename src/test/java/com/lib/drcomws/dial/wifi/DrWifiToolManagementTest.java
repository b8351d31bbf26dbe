package com.lib.drcomws.dial.wifi;

import static com.lib.drcomws.dial.manager.CampusWifi.await;
import static com.lib.drcomws.dial.manager.CampusWifi.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lib.drcomws.dial.manager.CampusWifi;
import com.lib.drcomws.dial.net.NetstatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrWifiToolManagementTest {
    @Test
    public void helpersReadTheConnectedWifi() throws Exception {
        CampusWifi.resetSdk();
        CampusWifi.joinWifi("\"CampusNet\"", -55, 0x0A02A8C0);
        assertEquals("192.168.2.10", DrWifiToolManagement.getIpAddress(context()));
        assertEquals("192.168.2.1", DrWifiToolManagement.getDNS(context()));
        assertEquals("192.168.1.1", DrWifiToolManagement.getDNS2(context()));
        assertEquals("192.168.1.1", DrWifiToolManagement.getGateway(context()));
        assertEquals("CampusNet", DrWifiToolManagement.getCurrentSSID(context()));
        assertEquals("0c:4b:54:a1:22:3e", DrWifiToolManagement.getCurrentBSSID(context()));
        assertTrue(DrWifiToolManagement.getMacAddr().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        assertTrue(DrWifiToolManagement.isHasWifi(context()));

        List<String> heard = new CopyOnWriteArrayList<>();
        DrWifiToolManagement.getInstance(context()).checkNetStatus(new NetstatusListener() {
            public void onStart() { heard.add("start"); }
            public void onWifiStatusCallBack(boolean ok) { heard.add("wifi " + ok); }
            public void onMobilenetStatusCallBack(boolean ok) { heard.add("mobile"); }
            public void onNonet() { heard.add("none"); }
        });
        await(() -> heard.size() == 2);
        assertEquals(List.of("start", "wifi true"), heard);
    }
}
