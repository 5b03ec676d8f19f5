package com.ixtaro.bus_metro_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("city_transit_notify", 0);
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void launch() {
        App.launch(new Intent());
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    private void allowNotifications() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private void fireAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void scheduleArmsOneReminderThatReminderAtReads() {
        long before = System.currentTimeMillis();
        assertEquals(true, App.value("notify", "schedule", "title", "Line 2", "body", "Two stops left", "delayMinutes", 3));
        long at = (Long) App.value("notify", "reminderAt");
        assertTrue(at >= before + 180000 && at <= System.currentTimeMillis() + 180000);
        assertEquals(at, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        before = System.currentTimeMillis();
        assertEquals(true, App.value("notify", "schedule", "title", "Line 2", "delayMinutes", 0));
        at = (Long) App.value("notify", "reminderAt");
        assertTrue("at least one minute", at >= before + 60000 && at <= System.currentTimeMillis() + 60000);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void scheduleWithABlankTitleStoresNothing() {
        assertEquals(false, App.value("notify", "schedule", "title", " ", "delayMinutes", 3));
        assertTrue(prefs.getAll().isEmpty());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void cancelDropsTheReminder() {
        App.value("notify", "schedule", "title", "Line 2");
        assertEquals(true, App.value("notify", "cancel"));
        assertEquals(0L, App.value("notify", "reminderAt"));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void requestDefersItsAnswerUntilThePermissionIsGiven() {
        assertEquals(false, App.value("notify", "status"));
        BinaryMessenger.Reply first = App.call("notify", "request", null);
        assertFalse(first.answered);
        assertEquals("one request at a time", false, App.value("notify", "request"));

        allowNotifications();
        App.controller.get().onRequestPermissionsResult(41,
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(true, first.value);
        assertEquals(2, notifications.getNotificationChannels().size());
        assertEquals(true, App.value("notify", "status"));
    }

    @Test
    public void theFiredAlarmPostsTheArrivalReminder() {
        allowNotifications();
        App.value("notify", "schedule", "title", "Line 2", "body", "Two stops left");
        fireAlarm();
        Notification reminder = notifications.getNotification(1001);
        assertEquals("arrival_reminder", reminder.getChannelId());
        assertEquals("Line 2", text(reminder, Notification.EXTRA_TITLE));
        assertEquals("Two stops left", text(reminder, Notification.EXTRA_TEXT));
        assertEquals("arrival", shadowOf(reminder.contentIntent).getSavedIntent().getStringExtra("target"));
        assertFalse(prefs.contains("triggerAt"));
    }

    @Test
    public void theFiredAlarmPostsNothingWithoutPermission() {
        App.value("notify", "schedule", "title", "Line 2", "body", "Two stops left");
        fireAlarm();
        assertNull(notifications.getNotification(1001));
        assertFalse(prefs.contains("triggerAt"));
    }

    @Test
    public void bootRearmsAFutureReminderAndDropsADueOne() {
        long at = System.currentTimeMillis() + 600000;
        prefs.edit().putString("title", "Line 2").putLong("triggerAt", at).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        prefs.edit().putLong("triggerAt", System.currentTimeMillis() - 1000).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void showStatusPostsTheOngoingStatusUntilCleared() {
        assertEquals(false, App.value("notify", "showStatus", "title", " "));
        allowNotifications();
        assertEquals(true, App.value("notify", "showStatus", "title", "Line 2", "text", "Next: Central",
                "lines", List.of("Central 2 min", "Park 6 min")));
        Notification status = notifications.getNotification(1000);
        assertEquals("transit_status", status.getChannelId());
        assertEquals("Central 2 min\nPark 6 min", text(status, Notification.EXTRA_BIG_TEXT));
        assertTrue((status.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        App.value("notify", "schedule", "title", "Line 2", "line", "Line 2");
        Notification.Action cancel = notifications.getNotification(1000).actions[0];
        assertTrue(shadowOf(cancel.actionIntent).getSavedIntent().getBooleanExtra("cancelReminder", false));

        assertEquals(true, App.value("notify", "clearStatus"));
        assertNull(notifications.getNotification(1000));
    }
}
