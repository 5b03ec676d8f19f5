/*
 * Holds a callback and a map so a success reply can be delivered later, on whichever thread runs
 * it. Both kind values behave the same: run passes the map unchanged to callback.success.
 */
package app.bridge;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

public final class MapResultRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result callback;
    public final Map result;

    public MapResultRunnable(MethodChannel.Result callback, Map map, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.result = map;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Map map = this.result;
        MethodChannel.Result callback = this.callback;
        // Both branches are identical, so kind has no effect on what is sent.
        switch (kind) {
            case 0: {
                callback.success(map);
                return;
            }
            default: {
                callback.success(map);
                return;
            }
        }
    }
}
