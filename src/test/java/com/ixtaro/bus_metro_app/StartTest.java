/*
 * Runs two checks on the app's method channels after App.launch, under Robolectric. A "target"
 * extra in the launch intent is handed out by getInitialTarget only on its first call, and an
 * unknown method name is answered as not implemented.
 */
package com.ixtaro.bus_metro_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchTargetIsHandedOutOnce() {
        App.launch(new Intent().putExtra("target", "arrival"));
        assertEquals("arrival", App.value("shortcuts", "getInitialTarget"));
        // The second call is answered with null, not as not implemented, so the target is cleared
        // once read.
        BinaryMessenger.Reply second = App.call("shortcuts", "getInitialTarget", null);
        assertTrue(second.answered);
        assertNull(second.value);
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        App.launch(new Intent());
        for (String channel : new String[] {"update", "notify", "media", "shortcuts"}) {
            assertTrue(channel, App.call(channel, "nothing", null).notImplemented);
        }
    }
}
