/*
 * A Function0 that returns the preferences file datastore/FlutterSharedPreferences.preferences_pb
 * under the app's files directory.
 */
package datastore;

import android.content.Context;

import kotlin.jvm.functions.Function0;

import java.io.File;

public final class PreferencesFileProvider implements Function0 {

    public final Context context;
    public final DataStoreHolder holder;

    public PreferencesFileProvider(Context context, DataStoreHolder holder) {
        this.context = context;
        this.holder = holder;
    }

    @Override
    public Object invoke() {
        // The holder is only null-checked here; a null holder throws NullPointerException.
        holder.getClass();
        String fileName = "FlutterSharedPreferences".concat(".preferences_pb");
        // Going through the application context gives the same path whichever context was passed
        // in, for example <filesDir>/datastore/FlutterSharedPreferences.preferences_pb.
        return new File(
                context.getApplicationContext().getFilesDir(),
                "datastore/"
                        .concat(
                                fileName));
    }
}
