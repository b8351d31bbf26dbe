/*
 * Checks DrSettingManager against the files it keeps in external storage's DrCom folder: reading
 * old per-SSID settings files, and writing the settings and the verify config encrypted. A third
 * test checks, apart from the manager, how DrNetWorkUtil maps the active network to a type. Test
 * files are encrypted with DES_Tool and the same key the manager reads them with.
 */
package com.lib.drcomws.dial.Tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.Environment;

import com.lib.drcomws.dial.manager.CampusWifi;
import com.lib.drcomws.dial.net.DrNetWorkUtil;
import com.lib.drcomws.dial.net.DrNetWorkUtil.NetworkType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DrSettingManagerTest {
    /**
     * getInstance returns the shared manager, and the test never resets it.
     */
    private final DrSettingManager settings = DrSettingManager.getInstance();
    /**
     * Robolectric backs external storage with a temporary folder, so these files stay out of the
     * real device.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "DrCom");

    /**
     * Makes the folder first, because these files are written before the manager has created it.
     */
    private void write(String name, String content) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), content.getBytes("UTF-8"));
    }

    @Test
    public void oldPerSsidFilesAreReadBackAsSettings() throws Exception {
        write("CampusNet_setting", DES_Tool.encode("Dr.COM14", "192.0.2.1#mode=2"));
        // A name that only starts like a settings file is not read: the length check below expects
        // two entries, not three.
        write("CampusNet_setting.txt", "a note, not a setting");
        // With no "#" in the text, the entry is still kept, with both fields empty.
        write("NoGateway_setting", DES_Tool.encode("Dr.COM14", "nothing to split"));

        // The old files come back as a version 1.3 settings object with one data entry per SSID.
        JSONObject old = settings.getOldParamJSONObject();
        assertEquals("1.3", old.getString("ver"));
        JSONArray data = old.getJSONArray("data");
        assertEquals(2, data.length());
        // Entries are matched by SSID, so the loop does not depend on their order.
        for (int i = 0; i < data.length(); i++) {
            JSONObject d = data.getJSONObject(i);
            boolean campus = d.getString("ssid").equals("CampusNet");
            // optString gives "" for a missing key, so NoGateway passes whether its fields are
            // absent or empty.
            assertEquals(campus ? "192.0.2.1" : "", d.optString("gatewayAddress"));
            assertEquals(campus ? "mode=2" : "", d.optString("parm"));
        }
    }

    @Test
    public void savedSettingsComeBackEncryptedAndEndTheSync() throws Exception {
        // Before anything is saved, a sync is pending and there is no verify config.
        assertTrue(settings.isNeed2Syc());
        assertEquals("", settings.getVerifyConfig());
        String config = "{\"ver\":\"1.3\",\"data\":[{\"ssid\":\"CampusNet\",\"gatewayAddress\":\"192.0.2.1\"}]}";
        settings.saveConfig2(config);
        settings.saveVerifyConfig("{\"expire\":\"2027-01-01\"}");

        // Saving the settings ends the pending sync.
        assertFalse(settings.isNeed2Syc());
        // Both sides go through JSONObject, so the formatting of the input text does not matter.
        assertEquals(new JSONObject(config).toString(), settings.getConfigJsonobj().toString());
        assertEquals("{\"expire\":\"2027-01-01\"}", settings.getVerifyConfig());
        // The stored file differs from the JSON that was given, which shows it is not kept as
        // plain text.
        assertNotEquals(config, new String(Files.readAllBytes(new File(dir, "setting2_0").toPath()), "UTF-8"));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        // useNetwork sets Robolectric's active NetworkInfo: connected Wi-Fi gives WiFi and
        // connected mobile gives Mobile.
        CampusWifi.useNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(NetworkType.WiFi, DrNetWorkUtil.getCurrentNetworkType(CampusWifi.context()));
        CampusWifi.useNetwork(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(NetworkType.Mobile, DrNetWorkUtil.getCurrentNetworkType(CampusWifi.context()));
        // A Wi-Fi network that is not connected counts as no network.
        CampusWifi.useNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(NetworkType.NotNet, DrNetWorkUtil.getCurrentNetworkType(CampusWifi.context()));
        // Type -1 leaves no active network at all, and IsNetWorkEnable then returns false as well.
        CampusWifi.useNetwork(-1, false);
        assertEquals(NetworkType.NotNet, DrNetWorkUtil.getCurrentNetworkType(CampusWifi.context()));
        assertFalse(DrNetWorkUtil.IsNetWorkEnable(CampusWifi.context()));
    }
}
