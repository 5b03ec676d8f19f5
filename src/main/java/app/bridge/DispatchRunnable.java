/*
 * Sends one message when run, chosen by kind. Kind 0 reports download progress through the
 * activity's methodChannel. Any other kind reports a system UI visibility change through the
 * platform channel of the PlatformPlugin that is the target. value carries either the progress
 * number or the visibility flags.
 */
package app.bridge;

import android.view.View;

import com.ixtaro.bus_metro_app.MainActivity;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformPlugin;

import java.util.Arrays;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public DispatchRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MethodChannel methodChannel = ((MainActivity) target).methodChannel;
                // If methodChannel is not set, the progress update is dropped without error.
                if (methodChannel != null) {
                    methodChannel.invokeMethod("downloadProgress", value, null);
                    return;
                }
                return;
            default:
                PlatformPlugin plugin = (PlatformPlugin) target;
                if ((value & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
                    // When that flag is set the message argument is [false]. For example, value 6
                    // sends [false], while 0 or 2 sends [true].
                    plugin.platformChannel.channel.invokeMethod("SystemChrome.systemUIChange", Arrays.asList(Boolean.FALSE), null);
                    return;
                }
                // Any value without the fullscreen flag sends true in a one-element list.
                plugin.platformChannel.channel.invokeMethod("SystemChrome.systemUIChange", Arrays.asList(Boolean.TRUE), null);
                return;
        }
    }
}
