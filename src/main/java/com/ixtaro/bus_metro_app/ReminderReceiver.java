package com.ixtaro.bus_metro_app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import compat.NotificationBuilder;
import compat.NotificationHelper;
import compat.TextStyle;

import notify.ReminderNotifications;

public final class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getClass();

        final SharedPreferences sp =
                context.getSharedPreferences("city_transit_notify", Context.MODE_PRIVATE);
        String string = sp.getString("title", "");

        final String title = string == null ? "" : string;
        string = sp.getString("body", "");
        final String body = string == null ? "" : string;
        if (title.length() == 0) {
            return;
        }

        ReminderNotifications.ensureChannels(context);
        if (!ReminderNotifications.canNotify(context)) {
            sp.edit().remove("triggerAt").apply();
            ReminderNotifications.finishReminder(context);
            return;
        }

        final NotificationBuilder b = new NotificationBuilder(context, "arrival_reminder");
        b.notification.icon = R.drawable.ic_notification;
        b.contentTitle = NotificationBuilder.limitText(title);
        b.contentText = NotificationBuilder.limitText(body);
        final TextStyle style = new TextStyle(0);
        style.bigText = NotificationBuilder.limitText(body);
        b.setStyle(style);
        b.priority = 0;
        final Intent launch = new Intent(context, MainActivity.class);
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch.putExtra("target", "arrival");
        PendingIntent contentIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        contentIntent.getClass();
        b.contentIntent = contentIntent;
        b.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        final Notification n = b.build();
        n.getClass();

        new NotificationHelper(context).notify(1001, n);

        sp.edit().remove("triggerAt").apply();
        ReminderNotifications.finishReminder(context);
    }
}
