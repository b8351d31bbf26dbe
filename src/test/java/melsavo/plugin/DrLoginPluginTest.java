/*
 * Drives the Cordova plugin registered as DrLoginPlugin through its execute entry point. Setup
 * opens MainActivity on the joined campus network and waits until the SDK reports an auth result,
 * so each test starts with a portal known and nobody signed in. A CallbackContext subclass keeps
 * every PluginResult instead of sending it to the page. The tests wait for the first result before
 * checking its message, keep-callback flag, status and the latest toast.
 */
package melsavo.plugin;

import static com.lib.drcomws.dial.manager.CampusWifi.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.webkit.WebView;

import com.callator.user.MainActivity;
import com.lib.drcomws.dial.Obj.AuthProtocolInfo;
import com.lib.drcomws.dial.interfaces.IGetProtalinfoListener;
import com.lib.drcomws.dial.manager.CampusWifi;
import com.lib.drcomws.dial.manager.DialManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrLoginPluginTest {
    /**
     * Setup sets this again before each test from the page's own plugin manager, so it is the
     * instance Cordova created for that activity.
     */
    private CordovaPlugin plugin;
    private final Replies replies = new Replies();

    /**
     * This records results instead of delivering them. sendPluginResult does not call the
     * superclass, so the null web view given to the constructor is never used for a result.
     */
    static class Replies extends CallbackContext {
        /**
         * The await polling reads this list while results may be added from the thread that
         * answers the plugin. The copy-on-write list lets both happen without a
         * ConcurrentModificationException.
         */
        final List<PluginResult> sent = new CopyOnWriteArrayList<>();

        Replies() {
            super("DrLoginPlugin1", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            sent.add(result);
        }
    }

    /** The phone is on the campus Wi-Fi and the SDK has found its portal; the page is open. */
    @Before
    public void openPageOnCampusWifi() throws Exception {
        CampusWifi.resetSdk();
        CampusWifi.joinWifi("CampusNet", -55, CampusWifi.IP);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The view found under id 100 must be a Cordova engine view, or the cast below throws
        // ClassCastException.
        WebView view = activity.findViewById(100);
        plugin = ((CordovaWebViewEngine.EngineView) view).getCordovaWebView().getPluginManager().getPlugin("DrLoginPlugin");
        List<AuthProtocolInfo> found = new CopyOnWriteArrayList<>();
        DialManager.getInstance(activity).setProtalinfoListener(new IGetProtalinfoListener() {
            public void OnCacheResult(AuthProtocolInfo info) { }
            // Only an auth result is collected. A cached result or a failure leaves found empty,
            // so the wait below ends only after an auth result arrives.
            public void OnAuthResult(AuthProtocolInfo info) { found.add(info); }
            public void OnFail(int errorCode) { }
        });
        // Setup relies on this connected broadcast to bring about the auth result that the wait
        // below needs.
        CampusWifi.broadcastWifiState(NetworkInfo.State.CONNECTED);
        await(() -> !found.isEmpty());
    }

    private boolean exec(String action, String args) throws JSONException {
        // org.json parses the argument text and accepts the unquoted keys and single quotes the
        // tests use. For login, the arguments are an array holding an array holding the object.
        return plugin.execute(action, new JSONArray(args), replies);
    }

    /**
     * This always returns the first result sent, so a test that sends a second action must clear
     * the list first.
     */
    private PluginResult reply() throws InterruptedException {
        await(() -> !replies.sent.isEmpty());
        return replies.sent.get(0);
    }

    @Test
    public void loginWithTheRightPasswordKeepsTheCallback() throws Exception {
        // The test relies on the SDK's account data holding this account with this password.
        assertTrue(exec("login", "[[{carrier:'1', account:'20230001', password:'campus123', simCarrier:0}]]"));
        PluginResult result = reply();
        assertEquals("true", result.getStrMessage());
        assertTrue(result.getKeepCallback());
    }

    @Test
    public void loginWithAWrongPasswordGivesTheCoresReason() throws Exception {
        exec("login", "[[{carrier:'1', account:'20230001', password:'nope', simCarrier:0}]]");
        PluginResult result = reply();
        // The message is a fixed prefix followed by the reason the core gives. In the Jni stub, a
        // known account with the wrong password sets exactly this reason.
        assertEquals("认证失败 错误码：密码错误", result.getStrMessage());
        assertFalse(result.getKeepCallback());
    }

    @Test
    public void loginWithAKeyMissingThrowsAndSendsNothing() throws Exception {
        // org.json is lenient, so these arguments parse and the exception comes from the plugin
        // reading the missing password key.
        assertThrows(JSONException.class, () -> exec("login", "[[{carrier:'1', account:'20230001', simCarrier:0}]]"));
        // This gives any late reply a second to arrive before the list is checked for emptiness.
        CampusWifi.runFor(1000);
        assertTrue(replies.sent.isEmpty());
    }

    @Test
    public void logoutAfterLoginSucceeds() throws Exception {
        exec("login", "[[{carrier:'1', account:'20230001', password:'campus123', simCarrier:0}]]");
        reply();
        // The list is cleared because reply returns the first result, which would otherwise still
        // be the login's.
        replies.sent.clear();
        assertTrue(exec("logout", "[]"));
        assertEquals("true", reply().getStrMessage());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutWithNobodySignedInFails() throws Exception {
        // No login comes first, so nobody is signed in to log out. The Jni stub answers that case
        // with its failure code.
        exec("logout", "[]");
        PluginResult result = reply();
        assertEquals("false", result.getStrMessage());
        assertFalse(result.getKeepCallback());
        assertEquals("注销失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownActionIsAnError() throws Exception {
        // execute returns false for an action it does not know, yet it still sends a result.
        assertFalse(exec("share", "[]"));
        PluginResult result = reply();
        // getStatus gives the status as an int, so it is compared with the ordinal of ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("0", result.getMessage());
    }
}
