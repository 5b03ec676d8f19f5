/*
 * Stand-in for the Flutter engine's PlatformPlugin: platformChannel is the channel on which it tells
 * the UI of system UI changes.
 */
package io.flutter.plugin.platform;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class PlatformPlugin {
    public final PlatformChannel platformChannel;

    public PlatformPlugin(Activity activity, PlatformChannel platformChannel) {
        this.platformChannel = platformChannel;
    }
}
