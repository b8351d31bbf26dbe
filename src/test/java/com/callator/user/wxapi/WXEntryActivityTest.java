/*
 * Launches each WeChat entry activity under Robolectric and checks which app the activity starts
 * next.
 */
package com.callator.user.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /** config.xml sets no WeChat app id, so WeChat's reply sends the user back into the app. */
    @Test
    public void withNoWechatAppIdBothEntriesGoBackToTheApp() {
        for (Class<? extends Activity> entry : java.util.List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            // A plain ACTION_VIEW intent carries no WeChat data, and setup() runs the activity
            // through resume.
            Robolectric.buildActivity(entry, new Intent(Intent.ACTION_VIEW)).setup();
            // Null if the activity started nothing, in which case the next line fails with a
            // NullPointerException.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only the package is checked: the intent must target this app, whatever the
            // component.
            assertEquals("com.callator.user", next.getPackage());
        }
    }
}
