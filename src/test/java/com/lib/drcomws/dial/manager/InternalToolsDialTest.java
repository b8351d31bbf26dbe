/*
 * Runs InternalToolsDial end to end on Robolectric's simulated phone. CampusWifi sets the SSID,
 * signal, addresses and active network, and a Recorder turns each SDK callback into a short string
 * in events. Each test calls start() for fresh SDK singletons and a registered recorder, triggers
 * work such as getAllNetworkStatus, login or a broadcast, and then waits with await, which drives
 * the main looper, until the wanted string appears. Tests that check for silence instead run the
 * looper for a fixed real time and then compare events.
 */
package com.lib.drcomws.dial.manager;

import static com.lib.drcomws.dial.manager.CampusWifi.await;
import static com.lib.drcomws.dial.manager.CampusWifi.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.lib.drcomws.dial.Obj.APInfo;
import com.lib.drcomws.dial.Obj.AuthProtocolInfo;
import com.lib.drcomws.dial.Obj.DiagnoseResult;
import com.lib.drcomws.dial.Obj.LoginInfo;
import com.lib.drcomws.dial.Obj.OnlineInfo;
import com.lib.drcomws.dial.Tool.DES_Tool;
import com.lib.drcomws.dial.Tool.DrSettingManager;
import com.lib.drcomws.dial.Tool.LogfileTool;
import com.lib.drcomws.dial.interfaces.IGetProtalinfoListener;
import com.lib.drcomws.dial.interfaces.IStateChangeListener;
import com.lib.drcomws.dial.interfaces.networkCheckCallback;
import com.lib.drcomws.dial.interfaces.onHasDialServerStrategyLinstener;
import com.lib.drcomws.dial.interfaces.onLoginListener;
import com.lib.drcomws.dial.interfaces.onNerworkDiagnoseListener;
import com.lib.drcomws.dial.net.DrNetWorkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class InternalToolsDialTest {
    /**
     * Set anew by start(), so every test must call start() before using it.
     */
    private InternalToolsDial dial;
    /**
     * Callbacks add to this list from SDK threads while the test thread waits on it, reads it and
     * clears it. A copy-on-write list lets both happen without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Recorder recorder = new Recorder();

    /** Hears the SDK's state and portal events; a Context, so that unRegistListener can name it. */
    class Recorder extends ContextWrapper implements IStateChangeListener, IGetProtalinfoListener, networkCheckCallback,
            onHasDialServerStrategyLinstener, onNerworkDiagnoseListener {
        /**
         * Each field keeps the last value from its callback, so assertions can read details once
         * the event string has arrived.
         */
        AuthProtocolInfo portal;
        APInfo ap;
        DiagnoseResult diagnosis;

        Recorder() {
            super(context());
        }

        /**
         * Event strings: "state N" is the statusType, "end T" is the new network type and "portal
         * T" is the portal type. The fail, update, step and diagnosed events carry their codes.
         */
        public void OnStateChange(OnlineInfo info) { events.add("state " + info.statusType); }
        public void OnNetworkChangeStart() { events.add("start"); }
        public void OnNetworkChangeEnd(DrNetWorkUtil.NetworkType type) { events.add("end " + type); }
        public void OnCacheResult(AuthProtocolInfo info) { events.add("cache"); }
        public void OnAuthResult(AuthProtocolInfo info) { portal = info; events.add("portal " + info.type); }
        public void OnFail(int errorCode) { events.add("portal fail " + errorCode); }
        /**
         * onResult and onFail here answer networkCheck. The portal failure comes through OnFail
         * with a capital O, and the diagnosis through the onResult overload below.
         */
        public void onResult(APInfo info) { ap = info; events.add("ap " + info.strSSID); }
        public void onFail(int errorCode) { events.add("ap fail " + errorCode); }
        public void onHasUpdate() { events.add("update"); }
        public void onNoUpdate(int ret) { events.add("no update " + ret); }
        public void onStep(int ret, String detail) { events.add("step " + ret); }
        public void onResult(DiagnoseResult result) { diagnosis = result; events.add("diagnosed " + result.errcode); }
    }

    @Before
    public void onCampusWifi() {
        // Every test starts on CampusNet with a -55 dBm signal and an IP; tests that need another
        // network join it themselves.
        CampusWifi.joinWifi("CampusNet", -55, CampusWifi.IP);
    }

    /**
     * resetSdk must come first: it drops the previous test's singletons and empties the listener
     * maps, so listeners are set only after it. Background refresh is off, so no polling adds
     * events unless a test turns it on.
     */
    private void start() throws Exception {
        CampusWifi.resetSdk();
        dial = InternalToolsDial.getInstance(context());
        dial.initDial(2, false);
        dial.setReflashStatusInBackground(false);
        dial.setStateChangeListener(recorder);
        dial.setProtalinfoListener(recorder);
    }

    /**
     * Fails with "timed out" after 15 s; the event may sit at any position in the list.
     */
    private void expect(String event) throws InterruptedException {
        await(() -> events.contains(event));
    }

    /** Fetches the portal and the status, and waits for both. */
    private void fetchStatus(String state) throws InterruptedException {
        // Clearing first keeps a state string left over from an earlier fetch from ending the
        // wait.
        events.clear();
        dial.getAllNetworkStatus();
        expect(state);
    }

    private void signIn() throws InterruptedException {
        LoginInfo login = new LoginInfo();
        login.loginID = "20230001";
        login.loginPass = "campus123";
        List<OnlineInfo> online = new CopyOnWriteArrayList<>();
        dial.login(login, new onLoginListener() {
            public void onSuccess(OnlineInfo info) { online.add(info); }
            // Records nothing, so a failed sign-in shows up as a timeout in the await below.
            public void onFail(String error) { }
        });
        await(() -> !online.isEmpty());
    }

    @Test
    public void startUpCopiesTheDbAndHandsOldThenSavedSettingsToTheCore() throws Exception {
        // An old LabNet file with a gateway and an empty parm, on the network the first start will
        // see.
        File old = new File(Environment.getExternalStorageDirectory(), "DrCom/LabNet_setting");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), DES_Tool.encode("Dr.COM14", "192.0.2.1#").getBytes("UTF-8"));
        CampusWifi.joinWifi("LabNet", -55, CampusWifi.IP);

        start();
        File db = new File(Environment.getExternalStorageDirectory(), "Drcom/DuodianDB/thirdprot.db");
        // The database copied to Drcom/DuodianDB must be as long as the asset, whose size is taken
        // from the open asset stream.
        assertEquals(context().getAssets().open("thirdprot.db").available(), db.length());
        fetchStatus("state 640");
        assertTrue(events.contains("portal 1"));
        // The old file was read and passed on, so no sync is pending after the first fetch.
        assertFalse(DrSettingManager.getInstance().isNeed2Syc());

        // delete() must succeed, which shows the old file was still present after the first run.
        assertTrue(old.delete());
        start();
        fetchStatus("state 640");
        assertTrue(events.contains("portal 1"));
        // With the old file gone, the saved settings still carry the LabNet entry.
        assertTrue(DrSettingManager.getInstance().getConfigJsonobj().toString().contains("\"LabNet\""));
    }

    @Test
    public void statusTypeFollowsThePortalTypeAndTheSignIn() throws Exception {
        CampusWifi.joinWifi("DormNet", -55, CampusWifi.IP);
        start();
        // DormNet has a type 2 portal, which gives status 1024, and its portal event comes before
        // any state event.
        fetchStatus("state 1024");
        assertEquals("portal 2", events.get(0));
        assertEquals("@dorm", recorder.portal.carrier.data.get(0).suffix);

        CampusWifi.joinWifi("CampusNet", -55, CampusWifi.IP);
        // Switching to CampusNet without a reset gives a type 1 portal and status 640, and the
        // account is offline (-1).
        fetchStatus("state 640");
        assertEquals(-1, recorder.portal.OnlineInfo.netstatus);
        // The remaining sum is 0 before sign-in and 35.5 after it; the sign-in also sends status
        // 584.
        assertEquals(0.0, dial.getRemainingSum(), 0);
        events.clear();
        signIn();
        expect("state 584");
        assertEquals(35.5, dial.getRemainingSum(), 0);
    }

    /**
     * Four networks that cannot reach a portal: none, mobile only, CampusNet at -90 dBm with no IP
     * address, and an unknown SSID. Each gives its own portal error (3712, 2632, 3584, 9), and the
     * status is 3584 in every case.
     */
    @Test
    public void portalFetchFailsWithoutAUsableCampusWifi() throws Exception {
        start();
        CampusWifi.useNetwork(-1, false);
        fetchStatus("portal fail 3712");
        // No clear before this wait: the state event follows the failure within the same fetch.
        expect("state 3584");
        CampusWifi.useNetwork(ConnectivityManager.TYPE_MOBILE, true);
        fetchStatus("portal fail 2632");
        expect("state 3584");
        CampusWifi.joinWifi("CampusNet", -90, 0);
        fetchStatus("portal fail 3584");
        expect("state 3584");
        CampusWifi.joinWifi("CoffeeShop", -55, CampusWifi.IP);
        fetchStatus("portal fail 9");
        expect("state 3584");
    }

    @Test
    public void networkChangesStartAndEnd() throws Exception {
        start();
        events.clear();
        WifiManager wifi = (WifiManager) context().getSystemService(android.content.Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        CampusWifi.useNetwork(ConnectivityManager.TYPE_MOBILE, true);
        context().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        // Turning Wi-Fi off with mobile active sends start at once, but end Mobile only after a
        // second of looper time.
        assertEquals(List.of("start"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("start", "end Mobile"), events);

        events.clear();
        // Two CONNECTING broadcasts give a single start; CONNECTED on CampusNet ends the change as
        // WiFi and triggers a portal fetch.
        CampusWifi.broadcastWifiState(NetworkInfo.State.CONNECTING);
        CampusWifi.broadcastWifiState(NetworkInfo.State.CONNECTING);
        CampusWifi.joinWifi("CampusNet", -55, CampusWifi.IP);
        CampusWifi.broadcastWifiState(NetworkInfo.State.CONNECTED);
        expect("portal 1");
        assertEquals(List.of("start", "end WiFi", "portal 1"), events);

        events.clear();
        // Connectivity broadcasts report only an end, with the type of the network active at that
        // moment, and no start.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, -1}) {
            CampusWifi.useNetwork(type, true);
            context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("end Mobile", "end NotNet"), events);
    }

    @Test
    public void backgroundRefreshRepeatsTheStatusUntilWifiDisconnectsOrTheSdkIsDestroyed() throws Exception {
        start();
        // Polling every 400 ms repeats status 640 until a DISCONNECTED broadcast; after a 2 s
        // grace period, events stay unchanged for 1.5 s.
        dial.setReflashStatusInBackground(true);
        dial.setRefreshStatusTime(400);
        try {
            fetchStatus("state 640");
            // Three matching states, the one from fetchStatus included, show that polling repeats.
            await(() -> events.stream().filter("state 640"::equals).count() >= 3);
            CampusWifi.broadcastWifiState(NetworkInfo.State.DISCONNECTED);
            CampusWifi.runFor(2000);
            int count = events.size();
            CampusWifi.runFor(1500);
            assertEquals(count, events.size());

            CampusWifi.joinWifi("CoffeeShop", -55, CampusWifi.IP);
            fetchStatus("portal fail 9"); // each failed fetch asks for polling again
            await(() -> events.stream().filter("portal fail 9"::equals).count() >= 5);
            // Counts threads that are blocked with a BaseDial frame on top; startsWith also
            // matches BaseDial's nested classes.
            assertEquals(0, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getState() == Thread.State.BLOCKED
                    && t.getStackTrace().length > 0 && t.getStackTrace()[0].getClassName().startsWith(BaseDial.class.getName()))
                    .count()); // no second polling thread waits on the first
            dial.Destory();
            CampusWifi.runFor(2000); // the poll under way ends unheard
            // Registering the listener again after Destory shows that no poll is left to report.
            dial.setStateChangeListener(recorder);
            events.clear();
            CampusWifi.runFor(1500);
            assertEquals(List.of(), events);
        } finally {
            // Set back in finally, so a failed assertion still restores the 30 s interval.
            dial.setRefreshStatusTime(30 * 1000);
        }
    }

    @Test
    public void networkCheckFindsTheCampusAp() throws Exception {
        start();
        fetchStatus("state 640");
        // The AP check uses the portal found by the fetch above.
        dial.networkCheck(recorder);
        expect("ap CampusNet");
        assertEquals("Campus portal", recorder.ap.portalname);
        // CampusWifi.IP is little-endian: 0x0A02A8C0 has the bytes C0 A8 02 0A, which read low
        // byte first give 192.168.2.10.
        assertEquals("192.168.2.10", recorder.ap.IP);

        CampusWifi.joinWifi("CoffeeShop", -55, CampusWifi.IP);
        fetchStatus("state 3584");
        dial.networkCheck(recorder);
        // On an unknown SSID the check fails with 9, the same code the portal fetch gives.
        expect("ap fail 9");
    }

    @Test
    public void networkDiagnoseStepsToAResultOrStops() throws Exception {
        start();
        fetchStatus("state 640");
        dial.networkDiagnose(recorder);
        expect("diagnosed 4");
        // The slice skips the fetch's two events. Steps 1 to 4 and step 100 lead to errcode 4, the
        // first step that found a fault.
        assertEquals(List.of("step 1", "step 2", "step 3", "step 4", "step 100", "diagnosed 4"), events.subList(2, 8));
        assertTrue(recorder.diagnosis.detail.contains("portal: Campus portal"));

        events.clear();
        dial.networkDiagnose(recorder);
        expect("step 1");
        // Stopping after step 1 means step 100 never arrives within the second that follows.
        dial.stopNetworkDiagnose();
        CampusWifi.runFor(1000);
        assertFalse(events.contains("step 100"));
    }

    @Test
    public void logsAreWrittenToTheirFiles() throws Exception {
        LogfileTool files = new LogfileTool(); // before the SDK has made any folder
        // The paths come from a LogfileTool that was never started, and they are used only after
        // start().
        String[] paths = {files.getFilePath("DialLog"), files.getFilePath("Diagnose"), files.newFile("Protocol", "protocol.txt")};
        start();
        fetchStatus("state 640");
        dial.networkDiagnose(recorder);
        expect("diagnosed 4");
        // Each write goes to one of the paths above and must leave a non-empty file there.
        dial.writeDialLog(paths[0]);
        dial.writeNetworkDiagnoseLog(paths[1]);
        dial.writeProtocolCollectLog(paths[2]);
        for (String path : paths) {
            assertTrue(path, new File(path).length() > 0);
        }
        assertTrue(dial.getVersion().startsWith("2.4.0_"));
    }

    @Test
    public void serviceKindsComeFromThePortalsCarriers() throws Exception {
        start();
        // Service kinds are looked up among the carriers of the portal last fetched: there are
        // none before any fetch. After the CampusNet fetch, DormNet's @dorm and id 7, which is not
        // in CampusNet's list, both give null.
        assertNull(dial.getSKIById("2"));
        fetchStatus("state 640");
        assertEquals("中国移动", dial.getSKIById("2").name);
        assertEquals("3", dial.getSKIBySuffix("@telecom").id);
        assertNull(dial.getSKIById("7"));
        assertNull(dial.getSKIBySuffix("@dorm"));
    }

    @Test
    public void serverStrategyUpdatesToThePortalsNewerOne() throws Exception {
        start();
        // The strategy version starts at 1, and setServerStrategy(true) returns false until
        // hasUpdateServerStrategy has reported an update.
        assertEquals("1", dial.getCurrentStrategyVersion());
        assertFalse(dial.setServerStrategy(true));
        dial.hasUpdateServerStrategy("1001", recorder);
        expect("update");
        // After the update, the current version is 3 and the last version keeps 1.
        assertTrue(dial.setServerStrategy(true));
        assertEquals("3", dial.getCurrentStrategyVersion());
        assertEquals("1", dial.getLastStrategyVersion());
        // Asked again after the switch, the check reports no update with code 5; the other
        // argument gives code 9.
        dial.hasUpdateServerStrategy("1001", recorder);
        expect("no update 5");
        dial.hasUpdateServerStrategy("4040", recorder);
        expect("no update 9");
    }

    @Test
    public void aGivenGatewayFindsThePortalOfAnUnknownSsid() throws Exception {
        CampusWifi.joinWifi("GuestNet", -55, CampusWifi.IP);
        start();
        // GuestNet has no known portal; the gateway set by hand leads to the same type 2 portal
        // and status 1024 as DormNet.
        dial.setStrGateway("198.51.100.1");
        fetchStatus("state 1024");
        assertEquals("portal 2", events.get(0));
    }

    @Test
    public void unregisteredOrDestroyedListenersHearNothing() throws Exception {
        start();
        // After unRegistListener(recorder), neither a fetch nor a Wi-Fi broadcast reaches the
        // recorder.
        dial.unRegistListener(recorder);
        dial.getAllNetworkStatus();
        CampusWifi.broadcastWifiState(NetworkInfo.State.CONNECTED);
        CampusWifi.runFor(1500);
        assertEquals(List.of(), events);

        dial.setStateChangeListener(recorder);
        // After Destory, a listener set just before it hears nothing either.
        dial.Destory();
        CampusWifi.broadcastWifiState(NetworkInfo.State.CONNECTED);
        dial.getAllNetworkStatus();
        CampusWifi.runFor(1500);
        assertEquals(List.of(), events);
    }
}
