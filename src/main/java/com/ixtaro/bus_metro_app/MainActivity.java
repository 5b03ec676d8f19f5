/*
 * Flutter host activity for the app. On engine setup it stores the engine in EngineHolder and
 * registers four method channels, each with a PluginCallHandler that gets this activity and an
 * index from 0 to 3 in channel order. It also keeps the launch intent's "target". Later intents
 * can cancel the reminder and push a non-blank target to Dart as "onShortcut". A permission result
 * for request 41 answers the stored permissionCallback. On each resume it tries to install an APK
 * left in AppUtils.pendingApk.
 */
package com.ixtaro.bus_metro_app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import app.bridge.PluginCallHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

import notify.ReminderNotifications;

import kotlin.text.StringsKt;

import app.util.AppUtils;

public final class MainActivity extends FlutterActivity {

    /**
     * Flutter routes calls by channel name, so each name must match the one the Dart side uses.
     */
    public final String updateChannel = "com.ixtaro.bus_metro_app/update";

    public final String notifyChannel = "com.ixtaro.bus_metro_app/notify";

    public final String mediaChannel = "com.ixtaro.bus_metro_app/media";

    public final String shortcutsChannel = "com.ixtaro.bus_metro_app/shortcuts";
    /**
     * Only the update channel's MethodChannel is kept in a field; the other three are reachable
     * only through their registered handlers.
     */
    public MethodChannel methodChannel;
    public String pendingTarget;
    /**
     * Result waiting for the outcome of permission request 41. It is answered once and then set
     * back to null.
     */
    public MethodChannel.Result permissionCallback;

    @Override
    public void configureFlutterEngine(FlutterEngine engine) {
        // The UI reaches the app over these four channels; the update channel also carries
        // download progress back to it.
        EngineHolder.engine = engine;
        BinaryMessenger messenger = engine.getDartExecutor().getBinaryMessenger();
        methodChannel = new MethodChannel(messenger, updateChannel);
        methodChannel.setMethodCallHandler(new PluginCallHandler(this, 0));
        new MethodChannel(messenger, notifyChannel).setMethodCallHandler(new PluginCallHandler(this, 1));
        new MethodChannel(messenger, mediaChannel).setMethodCallHandler(new PluginCallHandler(this, 2));
        new MethodChannel(messenger, shortcutsChannel).setMethodCallHandler(new PluginCallHandler(this, 3));
        // Captures the target of the intent that started the activity; null when that extra is
        // absent.
        pendingTarget = getIntent().getStringExtra("target");
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Throws NullPointerException if intent is null.
        intent.getClass();
        super.onNewIntent(intent);

        // Makes later getIntent() calls return this intent rather than the one that first started
        // the activity.
        setIntent(intent);
        if (intent.getBooleanExtra("cancelReminder", false)) {
            ReminderNotifications.cancelReminder(this);
        }
        final String target = intent.getStringExtra("target");
        String resolvedTarget = null;
        // Null or blank targets such as "  " are ignored. A value such as "arrival" from the
        // reminder notification goes on to Dart.
        if (target != null && !StringsKt.isBlank(target)) {
            resolvedTarget = target;
        }
        if (resolvedTarget != null) {
            // Forward the shortcut target to the running engine, if any.
            FlutterEngine engine = EngineHolder.engine;
            // With no engine stored yet, the target is dropped; it is not saved in pendingTarget.
            if (engine == null) {
                return;
            }
            DartExecutor dartExecutor = engine.getDartExecutor();
            if (dartExecutor == null) {
                return;
            }
            BinaryMessenger binaryMessenger = dartExecutor.getBinaryMessenger();
            if (binaryMessenger == null) {
                return;
            }
            // The null callback means the reply from Dart, if any, is ignored.
            new MethodChannel(binaryMessenger, shortcutsChannel).invokeMethod(
                    "onShortcut", resolvedTarget, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        permissions.getClass();
        grantResults.getClass();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 41:
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied.
                final boolean granted =
                        grantResults.length != 0
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    ReminderNotifications.ensureChannels(this);
                }
                final MethodChannel.Result pending = permissionCallback;
                if (pending != null) {
                    pending.success(granted);
                }
                // Cleared so a later result for code 41 cannot reply to the same Result a second
                // time.
                permissionCallback = null;
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installs a downloaded update once installing packages is allowed.
        final File apk = AppUtils.pendingApk;
        // Null means no downloaded update is waiting.
        if (apk == null) {
            return;
        }
        // If the file no longer exists, the reference is dropped so later resumes skip it.
        if (!apk.isFile()) {
            AppUtils.pendingApk = null;
            return;
        }
        // On API 26 and later, without install permission, pendingApk is kept so a later resume
        // can try again.
        if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
            return;
        }
        // Cleared before installing so a second resume cannot start the same install twice.
        AppUtils.pendingApk = null;
        AppUtils.installApk(this, apk);
    }

    public static final int NO_REQUEST = 0;
}
