package com.lib.drcomws.dial.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lib.drcomws.dial.wifi.DrWifiToolManagement;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Puts the phone on a network with Robolectric's shadows, and gives each test fresh SDK singletons. */
public final class CampusWifi {
    public static final int IP = 0x0A02A8C0, DNS = 0x0102A8C0, GATEWAY = 0x0101A8C0; // 192.168.2.10, .2.1, .1.1

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh SDK singletons and listeners; the app is signed, as an installed app always is. */
    public static void resetSdk() throws Exception {
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .signatures = new Signature[] {new Signature("30820122")};
        set(DialManager.class, "singleDial", null);
        set(InternalToolsDial.class, "singleDial", null);
        set(BaseDial.class, "mStateChangeListenerMap", new HashMap<>());
        set(BaseDial.class, "mProtalinfoListenerMap", new HashMap<>());
        // The last test's status checks (0.3 to 0.6 s each) end here, with no listener left to hear them.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        set(DrWifiToolManagement.class, "mInstance", null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Wi-Fi on and connected to ssid, with the given RSSI and DHCP address (0: none). */
    public static void joinWifi(String ssid, int rssi, int ip) {
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("0c:4b:54:a1:22:3e");
        shadowOf(info).setRssi(rssi);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip;
        dhcp.dns1 = DNS;
        dhcp.dns2 = GATEWAY;
        dhcp.gateway = GATEWAY;
        shadowOf(wifi).setDhcpInfo(dhcp);
        useNetwork(ConnectivityManager.TYPE_WIFI, true);
    }

    /** The active network: of the given type, connected or not; type -1 for none at all. */
    public static void useNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        shadowOf(cm).setActiveNetworkInfo(info);
        if (type == ConnectivityManager.TYPE_WIFI) {
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    public static void broadcastWifiState(NetworkInfo.State state) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock too) until done, for 15 seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given real time, for checks that nothing more arrives. */
    public static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }
}
