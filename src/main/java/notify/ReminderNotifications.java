/*
 * The arrival reminder and the ongoing status notification, kept in the "city_transit_notify"
 * preferences: their channels, the reminder alarm's cancel, and the status notification (1000) that
 * shows the status fields and, while a reminder is armed, its line and time with a cancel action.
 */
package notify;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.bridge.PlatformHelpers;
import app.util.AppUtils;

import com.ixtaro.bus_metro_app.MainActivity;
import com.ixtaro.bus_metro_app.R;
import com.ixtaro.bus_metro_app.ReminderReceiver;

import java.util.Date;

import kotlin.text.StringsKt;

public final class ReminderNotifications {

    public static void ensureChannels(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        final NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (PlatformHelpers.getArrivalChannel(manager) == null) {
            final NotificationChannel arrival = PlatformHelpers.createArrivalChannel();
            PlatformHelpers.setArrivalDescription(arrival);
            manager.createNotificationChannel(arrival);
        }
        if (PlatformHelpers.getTransitChannel(manager) == null) {
            final NotificationChannel transit = PlatformHelpers.createTransitChannel();
            PlatformHelpers.setTransitDescription(transit);
            PlatformHelpers.disableVibration(transit);
            PlatformHelpers.disableLights(transit);
            PlatformHelpers.setLockscreenPrivate(transit);
            manager.createNotificationChannel(transit);
        }
    }

    public static boolean canNotify(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
                && (Build.VERSION.SDK_INT < 33
                        || AppUtils.checkPermission(context, "android.permission.POST_NOTIFICATIONS")
                                == PackageManager.PERMISSION_GRANTED);
    }

    public static void cancelReminder(Context context) {
        final AlarmManager am = context.getSystemService(AlarmManager.class);
        am.cancel(PendingIntent.getBroadcast(
                context,
                1001,
                new Intent(context, ReminderReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        context.getSharedPreferences("city_transit_notify", Context.MODE_PRIVATE).edit()
                .remove("title").remove("body").remove("lineName").remove("triggerAt").apply();
        NotificationManagerCompat.from(context).cancel(1001);
        refreshStatus(context);
    }

    // After a reminder fired or was dropped, the status no longer shows it.
    public static void finishReminder(Context context) {
        refreshStatus(context);
    }

    public static void refreshStatus(Context context) {
        final SharedPreferences sp =
                context.getSharedPreferences("city_transit_notify", Context.MODE_PRIVATE);
        final String title = sp.getString("statusTitle", "");
        if (StringsKt.isBlank(title) || !canNotify(context)) {
            return;
        }
        final NotificationCompat.Builder b = new NotificationCompat.Builder(context, "transit_status");
        b.setSmallIcon(R.drawable.ic_notification);
        final long statusAt = sp.getLong("statusAt", 0L);
        b.setWhen(statusAt);
        b.setShowWhen(statusAt != 0L);
        b.setContentTitle(title);
        b.setContentText(sp.getString("statusText", ""));
        b.setSubText(sp.getString("statusSub", ""));
        final StringBuilder lines = new StringBuilder(sp.getString("statusLines", ""));
        final long triggerAt = sp.getLong("triggerAt", 0L);
        if (triggerAt > System.currentTimeMillis()) {
            if (lines.length() != 0) {
                lines.append('\n');
            }
            lines.append(context.getString(R.string.status_reminder, sp.getString("lineName", ""),
                    DateFormat.getTimeFormat(context).format(new Date(triggerAt))));
            b.addAction(R.drawable.ic_notification, context.getString(R.string.cancel_reminder),
                    open(context, 1002, new Intent(context, MainActivity.class).putExtra("cancelReminder", true)));
        }
        if (lines.length() != 0) {
            b.setStyle(new NotificationCompat.BigTextStyle().bigText(lines));
        }
        b.setContentIntent(open(context, 1000, new Intent(context, MainActivity.class)));
        b.setOngoing(true);
        NotificationManagerCompat.from(context).notify(1000, b.build());
    }

    private static PendingIntent open(Context context, int requestCode, Intent launch) {
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, requestCode, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // Whether the status notification is showing now.
    public static boolean currentStatus(Context context) {
        for (StatusBarNotification shown : NotificationManagerCompat.from(context).getActiveNotifications()) {
            if (shown.getId() == 1000) {
                return true;
            }
        }
        return false;
    }
}
