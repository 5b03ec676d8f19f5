/*
 * Answers named method calls, with kind choosing one of four method tables and call.method holding
 * the method name. Each call ends in one of three ways: it is answered on result, it gets
 * notImplemented for an unknown name, or result is handed to a background task or parked for a
 * permission reply. The reminder and status methods share the "city_transit_notify" preferences.
 * schedule writes the reminder fields and arms an alarm, reminderAt reads them back, and
 * showStatus and clearStatus write or remove the status fields before the status notification is
 * refreshed or cancelled. The enclosing MainActivity supplies the permission callback, the pending
 * target and the Android context.
 */
package app.bridge;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import androidx.core.app.NotificationManagerCompat;

import app.util.AppUtils;

import com.ixtaro.bus_metro_app.MainActivity;
import com.ixtaro.bus_metro_app.ReminderReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import notify.ReminderNotifications;

import kotlin.text.StringsKt;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * kind and activity are fixed at construction, so one instance always serves the same method table
 * for the same activity.
 */
public final class PluginCallHandler implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final MainActivity activity;

    public PluginCallHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        // Inside each case, a method name not matched by the inner switch falls through to
        // notImplemented.
        switch (kind) {
            case 0: {
                String method = call.method;
                switch (method) {
                    case "openUrl": {
                        String url = (String) call.argument("url");
                        Boolean opened;
                        try {
                            // A null url becomes an empty URI. Any failure to start the activity,
                            // such as no app able to view the URI, is answered with false instead
                            // of an error.
                            mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url == null ? "" : url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            opened = Boolean.TRUE;
                        } catch (Throwable e) {
                            opened = Boolean.FALSE;
                        }
                        result.success(opened);
                        return;
                    }
                    case "check":
                        // check, history, notice and ping each pass result and a mode number from
                        // 0 to 3 to an ApiFetchTask on a new thread. The network work stays off
                        // the calling thread, and nothing is answered here.
                        new Thread(new ApiFetchTask(mainActivity, result, 0)).start();
                        return;
                    case "history":
                        new Thread(new ApiFetchTask(mainActivity, result, 1)).start();
                        return;
                    case "info": {
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(new Pair("versionName", AppUtils.getVersionName(mainActivity)));
                        arrayList.add(new Pair("versionCode", AppUtils.getVersionCode(mainActivity)));
                        arrayList.add(new Pair("model", Build.MODEL));
                        // The os string has the form "Android <release> (SDK <level>)".
                        arrayList.add(new Pair("os", "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"));
                        // The list is copied into a Pair array for MapsKt.mapOf, which gives
                        // a reply map with the keys versionName, versionCode, model and os.
                        result.success(MapsKt.mapOf((Pair[]) arrayList.toArray(new Pair[0])));
                        return;
                    }
                    case "notice":
                        new Thread(new ApiFetchTask(mainActivity, result, 2)).start();
                        return;
                    case "ping":
                        new Thread(new ApiFetchTask(mainActivity, result, 3)).start();
                        return;
                    case "download": {
                        String url = (String) call.argument("url");
                        if (url == null) {
                            url = "";
                        }
                        String versionNameArg = (String) call.argument("versionName");
                        String versionName = versionNameArg != null ? versionNameArg : "";
                        // A blank URL is answered with null at once and starts no download.
                        // Otherwise the task gets result and the version name, which defaults to
                        // an empty string.
                        if (StringsKt.isBlank(url)) {
                            result.success(null);
                            return;
                        } else {
                            new Thread(new ApkDownloadTask(mainActivity, url, versionName, result)).start();
                            return;
                        }
                    }
                    case "install": {
                        String path = (String) call.argument("path");
                        // A missing path becomes new File(""), and the value from installApk is
                        // returned unchanged.
                        result.success(AppUtils.installApk(mainActivity, new File(path == null ? "" : path)));
                        return;
                    }
                    default:
                        break;
                }
                result.notImplemented();
                return;
            }
            case 1: {
                String method = call.method;
                switch (method) {
                    case "reminderAt": {
                        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("city_transit_notify", Context.MODE_PRIVATE);
                        long triggerAt = sharedPreferences.getLong("triggerAt", 0L);
                        // A stored time that is not in the future counts as no reminder. If
                        // triggerAt is one second in the past, or was never written and reads 0,
                        // the reply is 0.
                        result.success(Long.valueOf(triggerAt > System.currentTimeMillis() ? triggerAt : 0L));
                        return;
                    }
                    case "request": {
                        int sdk = Build.VERSION.SDK_INT;
                        // The runtime notification permission exists only from API 33, so older
                        // versions are always reported as granted. A checkPermission result of
                        // PERMISSION_GRANTED counts as granted.
                        if (sdk >= 33 && AppUtils.checkPermission(mainActivity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                            // Only one permission request may be outstanding. A second caller gets
                            // false and does not replace the stored callback.
                            if (mainActivity.permissionCallback != null) {
                                result.success(Boolean.FALSE);
                                return;
                            }
                            // The reply is deferred: result stays in permissionCallback and this
                            // call returns without answering. 41 is the request code passed with
                            // the request.
                            mainActivity.permissionCallback = result;
                            mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 41);
                            return;
                        }
                        result.success(Boolean.valueOf(sdk < 33 || AppUtils.checkPermission(mainActivity, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED));
                        return;
                    }
                    case "cancelAll":
                        // cancelAll and cancel both go through cancelReminder and always answer
                        // true.
                        ReminderNotifications.cancelReminder(mainActivity);
                        result.success(Boolean.TRUE);
                        return;
                    case "showStatus": {
                        String title = (String) call.argument("title");
                        if (title == null) {
                            title = "";
                        }
                        // A blank or missing title answers false before anything is stored or
                        // posted.
                        if (StringsKt.isBlank(title)) {
                            result.success(Boolean.FALSE);
                            return;
                        }
                        String text = (String) call.argument("text");
                        if (text == null) {
                            text = "";
                        }
                        String subText = (String) call.argument("subText");
                        if (subText == null) {
                            subText = "";
                        }
                        List lines = (List) call.argument("lines");
                        if (lines == null) {
                            lines = CollectionsKt.emptyList();
                        }
                        Object at = call.argument("at");
                        Number number = at instanceof Number ? (Number) at : null;
                        // at accepts any Number. A missing or non-numeric value stores 0.
                        long statusAt = number != null ? number.longValue() : 0L;
                        ReminderNotifications.ensureChannels(mainActivity);
                        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("city_transit_notify", Context.MODE_PRIVATE);
                        // lines are joined with newlines into one string, so ["A","B"] is stored
                        // as "A\nB". apply() updates the in-memory preferences at once, so
                        // refreshStatus below reads the new values even though the disk write
                        // happens later.
                        sharedPreferences.edit().putString("statusTitle", title).putString("statusText", text).putString("statusSub", subText).putString("statusLines", CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null)).putLong("statusAt", statusAt).apply();
                        ReminderNotifications.refreshStatus(mainActivity);
                        // The reply is the value from currentStatus, not a plain true.
                        result.success(ReminderNotifications.currentStatus(mainActivity));
                        return;
                    }
                    case "status":
                        // Uses the same permission test as request, but only reports the result
                        // and never prompts.
                        result.success(Boolean.valueOf(Build.VERSION.SDK_INT < 33 || AppUtils.checkPermission(mainActivity, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED));
                        return;
                    case "clearStatus": {
                        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("city_transit_notify", Context.MODE_PRIVATE);
                        // The four status text fields are removed, then the notification with id
                        // 1000 and no tag is cancelled.
                        sharedPreferences.edit().remove("statusTitle").remove("statusText").remove("statusSub").remove("statusLines").apply();
                        NotificationManagerCompat.from(mainActivity).cancel(null, 1000);
                        result.success(Boolean.TRUE);
                        return;
                    }
                    case "schedule": {
                        String titleArg = (String) call.argument("title");
                        String title = titleArg == null ? "" : titleArg;
                        String bodyArg = (String) call.argument("body");
                        String body = bodyArg == null ? "" : bodyArg;
                        String lineArg = (String) call.argument("line");
                        String lineName = lineArg != null ? lineArg : "";
                        Object delay = call.argument("delayMinutes");
                        Number delayNumber = delay instanceof Number ? (Number) delay : null;
                        // delayMinutes accepts any Number, truncated by intValue. It defaults to 5
                        // when missing or not numeric.
                        int delayMinutes = delayNumber != null ? delayNumber.intValue() : 5;
                        // A blank title answers false before anything is stored or any alarm is
                        // set.
                        if (StringsKt.isBlank(title)) {
                            result.success(Boolean.FALSE);
                            return;
                        }
                        ReminderNotifications.ensureChannels(mainActivity);
                        // The delay is clamped to at least one minute. delayMinutes 0 or -3 gives
                        // now + 60,000 ms, and 10 gives now + 600,000 ms. The result is a
                        // wall-clock time.
                        long triggerAt = Math.max(delayMinutes, 1) * DateUtils.MINUTE_IN_MILLIS + System.currentTimeMillis();
                        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("city_transit_notify", Context.MODE_PRIVATE);
                        // The reminder fields are saved here so reminderAt can report triggerAt
                        // later.
                        sharedPreferences.edit().putString("title", title).putString("body", body).putString("lineName", lineName).putLong("triggerAt", triggerAt).apply();
                        AlarmManager alarmManager = mainActivity.getSystemService(AlarmManager.class);
                        // The same request code and receiver intent always produce a matching
                        // PendingIntent. The cancel below therefore removes any earlier reminder,
                        // so at most one stays armed.
                        PendingIntent broadcast = PendingIntent.getBroadcast(mainActivity, 1001, new Intent(mainActivity, ReminderReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        alarmManager.cancel(broadcast);
                        // From API 31 exact alarms may be disallowed. In that case an inexact
                        // alarm that can still fire while idle is used, so the reminder may arrive
                        // somewhat late.
                        if (Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms()) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, broadcast);
                        } else {
                            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, broadcast);
                        }
                        ReminderNotifications.refreshStatus(mainActivity);
                        result.success(Boolean.TRUE);
                        return;
                    }
                    case "cancel":
                        ReminderNotifications.cancelReminder(mainActivity);
                        result.success(Boolean.TRUE);
                        return;
                    default:
                        break;
                }
                result.notImplemented();
                return;
            }
            case 2: {
                // call.method is compared directly, and saveAsset is the only method in
                // this table.
                if (call.method.equals("saveAsset")) {
                    String name = (String) call.argument("name");
                    if (name == null) {
                        name = "";
                    }
                    boolean saved = false;
                    if (!StringsKt.isBlank(name)) {
                        try {
                            // The name is appended to the asset folder prefix, so "a.jpg" opens
                            // flutter_assets/assets/a.jpg from the app's assets.
                            InputStream input = mainActivity.getAssets().open("flutter_assets/assets/".concat(name));
                            byte[] readBytes;
                            try {
                                // The whole asset is read into memory in 8192-byte chunks. The
                                // buffer starts at the larger of 8192 and the stream's available()
                                // estimate.
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, input.available()));
                                byte[] chunk = new byte[8192];
                                for (int read = input.read(chunk); read >= 0; read = input.read(chunk)) {
                                    buffer.write(chunk, 0, read);
                                }
                                readBytes = buffer.toByteArray();
                            } catch (Throwable e) {
                                // On a read failure the stream is closed with the error attached,
                                // and the error is rethrown to the outer catch, which turns it
                                // into a false reply.
                                AppUtils.closeFinally(input, e);
                                throw e;
                            }
                            input.close();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_display_name", name);
                            // The MIME type is always image/jpeg, whatever the asset's extension.
                            contentValues.put("mime_type", "image/jpeg");
                            int sdk = Build.VERSION.SDK_INT;
                            if (sdk >= 29) {
                                contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                                // From API 29 the item is placed in the Pictures folder and marked
                                // pending, so it stays hidden from other apps while its bytes are
                                // written.
                                contentValues.put("is_pending", 1);
                            }
                            ContentResolver contentResolver = mainActivity.getContentResolver();
                            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            // A null insert URI or a null output stream leaves saved false.
                            if (uri != null) {
                                OutputStream output = contentResolver.openOutputStream(uri);
                                if (output != null) {
                                    try {
                                        output.write(readBytes);
                                    } catch (Throwable e) {
                                        AppUtils.closeFinally(output, e);
                                        throw e;
                                    }
                                    output.close();
                                    if (sdk >= 29) {
                                        contentValues.clear();
                                        contentValues.put("is_pending", 0);
                                        // Setting is_pending back to 0 after the write publishes
                                        // the image.
                                        contentResolver.update(uri, contentValues, null, null);
                                    }
                                    saved = true;
                                }
                            }
                        } catch (Exception unused) {
                        }
                    }
                    // saved becomes true only after the bytes are written and, on API 29 and
                    // later, published. A blank name or any exception answers false.
                    result.success(Boolean.valueOf(saved));
                    return;
                }
                result.notImplemented();
                return;
            }
            default: {
                if (call.method.equals("getInitialTarget")) {
                    // The pending target is handed out once. It is cleared after the reply, so a
                    // second call gets null.
                    result.success(mainActivity.pendingTarget);
                    mainActivity.pendingTarget = null;
                    return;
                }
                result.notImplemented();
                return;
            }
        }
    }
}
