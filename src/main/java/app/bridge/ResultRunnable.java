/*
 * Delivers a stored payload to a stored target when run, with kind deciding how both are cast.
 * Kind 0 sends a file's absolute path, kind 1 sends a list, and any other kind hands a typeface to
 * a ResourcesCompat.FontCallback. target and payload must match the kind, or run throws
 * ClassCastException.
 */
package app.bridge;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.util.List;

import io.flutter.plugin.common.MethodChannel;

public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ResultRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            // A null file is answered with null instead of a path.
            case 0: {
                ((MethodChannel.Result) target).success(payload != null ? ((File) payload).getAbsolutePath() : null);
                return;
            }
            case 1: {
                ((MethodChannel.Result) target).success((List) payload);
                return;
            }
            default:
                ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) payload);
                return;
        }
    }
}
