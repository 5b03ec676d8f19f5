/*
 * Stand-in for the Flutter engine's host activity (FlutterActivity): onCreate makes the engine and
 * hands it to configureEngine, which the app overrides to register its channels.
 */
package host;

import android.app.Activity;
import android.os.Bundle;

import engine.AppEngine;

public class HostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureEngine(new AppEngine());
    }

    public void configureEngine(AppEngine engine) {
    }
}
