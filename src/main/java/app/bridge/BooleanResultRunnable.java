/*
 * Delivers a fixed boolean as a success reply when run, boxing it with Boolean.valueOf. Each
 * instance answers its one callback with the value given at construction.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

public final class BooleanResultRunnable implements Runnable {
    public final MethodChannel.Result callback;
    public final boolean value;

    public BooleanResultRunnable(MethodChannel.Result callback, boolean value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        this.callback.success(Boolean.valueOf(this.value));
    }
}
