/*
 * Stand-in for the Flutter engine's platform plugin: b is its platform channel, whose b holds the
 * UI's "flutter/platform" channel as its value.
 */
package io.flutter.plugin.platform;

import io.flutter.plugin.common.BinaryMessenger;

import calls.CallHolder;

import channel.CallChannel;

public final class c_2 {
    public final PlatformChannel b;

    public c_2(BinaryMessenger messenger) {
        b = new PlatformChannel(new CallHolder(new CallChannel(messenger, "flutter/platform", 0), null));
    }

    public static final class PlatformChannel {
        public final CallHolder b;

        PlatformChannel(CallHolder b) {
            this.b = b;
        }
    }
}
