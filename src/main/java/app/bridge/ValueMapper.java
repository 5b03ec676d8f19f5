/*
 * Converts one value in a way chosen by kind: a byte to hex digits, a file to its canonical okio
 * Path, a context to an empty list, a setting entry to a printable line, and a context element to
 * itself when it is a task. Each cast assumes the caller passes the type that matches kind. Any
 * other type throws ClassCastException.
 */
package app.bridge;

import android.content.Context;

import androidx.datastore.preferences.core.Preferences;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import kotlinx.coroutines.Job;

import okio.Path;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class ValueMapper implements Function1 {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                byte byteValue = ((Byte) obj).byteValue();
                // %x on a Byte prints it as unsigned, so 10 gives "0a" and -1 gives "ff".
                return String.format("%02x", byteValue);
            case 1:
                File file = (File) obj;
                String absolutePath;
                try {
                    // getCanonicalFile resolves ".", ".." and symbolic links, so two spellings of
                    // one file produce the same path string. An IOException leaves unchecked
                    // through rethrow.
                    absolutePath = file.getCanonicalFile().getAbsolutePath();
                } catch (IOException e) {
                    throw rethrow(e);
                }
                return Path.get(absolutePath);
            case 2:
                ((Context) obj).getClass();
                // The getClass call above throws NullPointerException for a null context before
                // the empty list is returned.
                return CollectionsKt.emptyList();
            case 3:
                Map.Entry entry = (Map.Entry) obj;
                Object value = entry.getValue();
                // Each line is indented two spaces, e.g. "  name = 5". Byte array values are
                // joined with ", " instead of printing the array reference.
                return "  " + ((Preferences.Key) entry.getKey()).getName() + " = " + (value instanceof byte[] ? ArraysKt.joinToString((byte[]) value, ", ", "", "", -1, "...", null) : String.valueOf(entry.getValue()));
            default:
                CoroutineContext.Element element = (CoroutineContext.Element) obj;
                // Elements that are not tasks map to null.
                return element instanceof Job ? element : null;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the checked exception pass through unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e), and no value is
        // ever returned.
        throw (T) thrown;
    }
}
