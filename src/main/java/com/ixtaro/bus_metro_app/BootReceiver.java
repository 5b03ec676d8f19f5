/*
 * Re-arms the saved reminder alarm after the device boots. It handles BOOT_COMPLETED and
 * QUICKBOOT_POWERON and reads the due time from the "city_transit_notify" preferences that
 * ReminderReceiver also uses. A time that has already passed clears the whole file; a future time
 * cancels and re-registers the broadcast to ReminderReceiver.
 */
package com.ixtaro.bus_metro_app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Throws NullPointerException at once if context is null.
        context.getClass();
        final String action;

        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        // A null intent or action does nothing; any other action returns through the default
        // branch.
        if (action != null) {
            switch (action) {
                case "android.intent.action.QUICKBOOT_POWERON":
                case "android.intent.action.BOOT_COMPLETED":
                    break;
                default:
                    return;
            }

            // Re-arm a pending reminder after reboot, or drop it if it is already due.
            final SharedPreferences sp =
                    context.getSharedPreferences("city_transit_notify", Context.MODE_PRIVATE);
            // A missing key reads as 0, which is never after the current time, so an absent
            // reminder takes the clearing path.
            final long triggerAt = sp.getLong("triggerAt", 0L);
            if (triggerAt <= System.currentTimeMillis()) {
                // clear() removes every key in the file, title and body included, so
                // ReminderReceiver would later see an empty title and show nothing.
                sp.edit().clear().apply();
                return;
            }
            final AlarmManager am = context.getSystemService(AlarmManager.class);
            // Request code 1001 with the same component yields a matching PendingIntent, so the
            // cancel below removes any alarm already registered with it.
            final PendingIntent pi = PendingIntent.getBroadcast(
                    context,
                    1001,
                    new Intent(context, ReminderReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.cancel(pi);
            // From API 31, exact alarms need the user's permission; without it an inexact alarm is
            // set instead.
            if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi);
                return;
            }
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        }
    }
}
