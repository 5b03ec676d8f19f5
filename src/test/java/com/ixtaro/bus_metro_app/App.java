package com.ixtaro.bus_metro_app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as Android and the UI do: launches MainActivity and calls its channels. */
final class App {
    static ActivityController<MainActivity> controller;

    static ActivityController<MainActivity> launch(Intent intent) {
        return controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Calls a channel as the UI does, idling the main looper until the reply comes (20 s at most)
     * or is parked for the permission answer.
     */
    static BinaryMessenger.Reply call(String channel, String method, Map<String, ?> arguments) {
        BinaryMessenger.Reply reply = EngineHolder.engine.getDartExecutor().getBinaryMessenger().call(
                "com.ixtaro.bus_metro_app/" + channel, method, arguments);
        for (long end = System.currentTimeMillis() + 20000; !reply.answered
                && controller.get().permissionCallback != reply && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return reply;
    }

    static Object value(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return call(channel, method, arguments).value;
    }
}
