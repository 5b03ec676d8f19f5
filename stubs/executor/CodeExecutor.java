/* Stand-in for the Flutter engine's Dart executor: it holds the messenger to the UI. */
package executor;

import androidx.lifecycle.r_2;

public final class CodeExecutor {
    public final r_2 messenger = new r_2();
}
