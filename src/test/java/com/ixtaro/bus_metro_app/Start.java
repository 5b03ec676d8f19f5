package com.ixtaro.bus_metro_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import updates.UpdateServer;

/**
 * The start: MainActivity under Robolectric, with the engine stand-in and the update-server
 * replacement serving sample-updates/, then steps from standard input, one a line:
 *   CHANNEL METHOD [JSON arguments]  a call as the UI makes it (update, notify, media, shortcuts)
 *   alarm                            fires the due alarm
 *   boot                             sends boot completed
 *   intent JSON                      delivers a new intent with these extras
 *   allow-installs                   lets the app install packages
 *   resume                           pauses and resumes the activity
 *   permission grant|deny            answers the pending permission request
 * After each step it prints the reply, the calls the app sent to the UI and the notifications
 * posted or removed. An optional argument gives the launching intent's extras as JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.extras", args.length > 0 ? args[0] : "{}");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        UpdateServer.start(new File("sample-updates"));
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = App.launch(intent(System.getProperty("start.extras")));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Map<Integer, Notification> shown = new HashMap<>();
        Map<String, BinaryMessenger.Reply> waiting = new HashMap<>();
        int seen = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String input; (input = in.readLine()) != null; ) {
            String line = input.trim();
            String[] step = line.split("\\s+", 3);
            if (step[0].isEmpty() || step[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String rest = line.substring(step[0].length()).trim();
            switch (step[0]) {
                case "alarm":
                    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
                    if (alarms.peekNextScheduledAlarm() == null) {
                        System.out.println("no alarm");
                    } else {
                        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                    }
                    break;
                case "boot":
                    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                    break;
                case "intent":
                    controller.newIntent(intent(rest.isEmpty() ? "{}" : rest));
                    break;
                case "allow-installs":
                    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                    break;
                case "resume":
                    controller.pause().resume();
                    break;
                case "permission":
                    ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
                    if (request == null) {
                        System.out.println("no permission request");
                        break;
                    }
                    boolean grant = rest.equals("grant");
                    if (grant) {
                        shadowOf(app).grantPermissions(request.requestedPermissions);
                    }
                    int[] results = new int[request.requestedPermissions.length];
                    Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    break;
                default:
                    BinaryMessenger.Reply reply = App.call(step[0], step.length > 1 ? step[1] : "",
                            step.length > 2 ? (Map<String, ?>) plain(new JSONObject(step[2])) : null);
                    waiting.put(line, reply);
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (Iterator<Map.Entry<String, BinaryMessenger.Reply>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, BinaryMessenger.Reply> answer = it.next();
                if (answer.getValue().answered) {
                    it.remove();
                    System.out.println((answer.getKey().equals(line) ? "" : "(" + answer.getKey() + ") ")
                            + (answer.getValue().notImplemented ? "notImplemented" : "reply: " + answer.getValue().value));
                }
            }
            List<String> sent = EngineHolder.engine.getDartExecutor().getBinaryMessenger().sent;
            for (; seen < sent.size(); seen++) {
                System.out.println("ui: " + sent.get(seen));
            }
            Map<Integer, Notification> now = new HashMap<>();
            for (StatusBarNotification posted : manager.getActiveNotifications()) {
                now.put(posted.getId(), posted.getNotification());
                if (shown.get(posted.getId()) != posted.getNotification()) {
                    Notification n = posted.getNotification();
                    Object big = n.extras.get(Notification.EXTRA_BIG_TEXT);
                    System.out.println("posted " + posted.getId() + ": " + n.extras.get(Notification.EXTRA_TITLE)
                            + " | " + n.extras.get(Notification.EXTRA_TEXT)
                            + (big == null ? "" : " | " + big.toString().replace("\n", " / ")));
                }
            }
            for (Integer id : shown.keySet()) {
                if (!now.containsKey(id)) {
                    System.out.println("removed " + id);
                }
            }
            shown = now;
        }
    }

    private static Intent intent(String extras) throws Exception {
        Intent intent = new Intent();
        JSONObject json = new JSONObject(extras);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        return intent;
    }

    /** A JSON value as the UI's codec hands it over: maps, lists, strings, numbers, booleans, null. */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
