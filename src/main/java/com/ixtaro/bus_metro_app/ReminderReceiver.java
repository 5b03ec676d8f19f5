/*
 * Runs when the reminder alarm fires. It reads the title and body saved in "city_transit_notify"
 * and posts a notification that opens MainActivity with target "arrival". Whether or not the
 * notification can be posted, it removes "triggerAt" and calls
 * ReminderNotifications.finishReminder.
 */
package com.ixtaro.bus_metro_app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import notify.ReminderNotifications;

public final class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Throws NullPointerException if context is null.
        context.getClass();

        final SharedPreferences sp =
                context.getSharedPreferences("city_transit_notify", Context.MODE_PRIVATE);
        String stored = sp.getString("title", "");

        // Falls back to "" whenever the stored value comes back null.
        final String title = stored == null ? "" : stored;
        stored = sp.getString("body", "");
        final String body = stored == null ? "" : stored;
        // An empty title, for example after BootReceiver cleared the file, ends here without
        // touching triggerAt.
        if (title.length() == 0) {
            return;
        }

        ReminderNotifications.ensureChannels(context);
        if (!ReminderNotifications.canNotify(context)) {
            // Removing triggerAt even when notifications are blocked stops BootReceiver from
            // re-arming a reminder that has already fired.
            sp.edit().remove("triggerAt").apply();
            ReminderNotifications.finishReminder(context);
            return;
        }

        final NotificationCompat.Builder b = new NotificationCompat.Builder(context, "arrival_reminder");
        b.setSmallIcon(R.drawable.ic_notification);
        b.setContentTitle(title);
        b.setContentText(body);
        // BigTextStyle shows the whole body when the notification is expanded, not just one line.
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);
        b.setStyle(style);
        b.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        final Intent launch = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch.putExtra("target", "arrival");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras; FLAG_IMMUTABLE is required for new PendingIntents from API 31.
        PendingIntent contentIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        contentIntent.getClass();
        b.setContentIntent(contentIntent);
        b.setAutoCancel(true);
        final Notification n = b.build();
        n.getClass();

        // The fixed id 1001 means a new reminder replaces any earlier one still showing.
        NotificationManagerCompat.from(context).notify(1001, n);

        // Removes only triggerAt; title and body stay in the file.
        sp.edit().remove("triggerAt").apply();
        ReminderNotifications.finishReminder(context);
    }
}
