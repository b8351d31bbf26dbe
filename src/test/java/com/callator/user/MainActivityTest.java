/*
 * Starts MainActivity under Robolectric and checks that Cordova came up with both expected plugins
 * and loaded the start page.
 */
package com.callator.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melsavo.plugin.DrLoginPlugin;
import xu.li.cordova.wechat.Wechat;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithItsPluginsAndStartPage() {
        // setup() runs create, start and resume, so the loadUrl call in onCreate has already
        // happened.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The view with id 100 is cast to EngineView to reach its CordovaWebView and
        // PluginManager; the cast fails if that view is not an EngineView.
        WebView view = activity.findViewById(100);
        PluginManager plugins = ((CordovaWebViewEngine.EngineView) view).getCordovaWebView().getPluginManager();

        // Plugins are looked up by the names they are registered under, and instanceof also checks
        // which class each name maps to.
        assertTrue(plugins.getPlugin("DrLoginPlugin") instanceof DrLoginPlugin);
        assertTrue(plugins.getPlugin("Wechat") instanceof Wechat);
        assertEquals("file:///android_asset/www/index.html", shadowOf(view).getLastLoadedUrl());
    }
}
