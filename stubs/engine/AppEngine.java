/* Stand-in for the Flutter engine (FlutterEngine): the UI it runs is not here, only its executor. */
package engine;

import executor.CodeExecutor;

public final class AppEngine {
    public final CodeExecutor executor = new CodeExecutor();
}
