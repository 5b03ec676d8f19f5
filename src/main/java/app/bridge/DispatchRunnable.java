/*
 * Sends one message when run, chosen by kind. Kind 0 reports download progress through the
 * activity's methodChannel. Any other kind reports a system UI visibility change through a
 * Messenger reached from the target. value carries either the progress number or the visibility
 * flags.
 */
package app.bridge;

import android.view.View;

import calls.CallHolder;

import channel.Messenger;

import com.ixtaro.bus_metro_app.MainActivity;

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
                Messenger messenger = ((MainActivity) target).methodChannel;
                // If methodChannel is not set, the progress update is dropped without error.
                if (messenger != null) {
                    messenger.send("downloadProgress", value, null);
                    return;
                }
                return;
            default:
                io.flutter.plugin.platform.c_2 plugin = (io.flutter.plugin.platform.c_2) target;
                if ((value & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
                    // When that flag is set the message argument is [false]. For example, value 6
                    // sends [false], while 0 or 2 sends [true].
                    CallHolder holder = plugin.b.b;
                    Boolean hidden = Boolean.FALSE;
                    ((Messenger) holder.value).send("SystemChrome.systemUIChange", Arrays.asList(hidden), null);
                    return;
                }
                // Any value without the fullscreen flag sends true in a one-element list.
                CallHolder visibleHolder = plugin.b.b;
                Boolean shown = Boolean.TRUE;
                ((Messenger) visibleHolder.value).send("SystemChrome.systemUIChange", Arrays.asList(shown), null);
                return;
        }
    }
}
