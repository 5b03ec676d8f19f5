/*
 * Static one-call wrappers over Android platform APIs: building and looking up notification
 * channels, getting the sRGB color space, marking a view for autofill and setting up text
 * auto-sizing. Each channel has a fixed ID shared by its create and get helpers, so each pair must
 * keep the same string. Settings such as description, vibration, lights and lockscreen visibility
 * should be applied to a new channel before it is registered with the NotificationManager, because
 * the system keeps its own copy of a channel once it exists.
 */
package app.bridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.ColorSpace;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public abstract class PlatformHelpers {

    public static void disableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(false);
    }

    public static void disableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(false);
    }

    public static void setLockscreenPrivate(NotificationChannel notificationChannel) {
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    public static NotificationChannel createArrivalChannel() {
        // IMPORTANCE_DEFAULT lets reminders on this channel make sound, unlike the low-importance
        // transit channel below.
        return new NotificationChannel("arrival_reminder", "到站提醒", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel getArrivalChannel(NotificationManager notificationManager) {
        // Returns null until a channel with this ID has been created on the manager.
        return notificationManager.getNotificationChannel("arrival_reminder");
    }

    public static NotificationChannel createGeolocatorChannel(String name) {
        // IMPORTANCE_NONE registers the channel as blocked, so notifications posted to it are not
        // shown.
        return new NotificationChannel("geolocator_channel_01", name, NotificationManager.IMPORTANCE_NONE);
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void noOp() {
    }

    public static void setArrivalDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("公交地铁到站前的出门提醒");
    }

    public static void setAutofillImportant(View view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static void setAutoSizeUniform(TextView textView, int minSize, int maxSize, int stepSize) {
        // All sizes are in pixels, not sp. For example, min 24, max 48 and step 8 let the view
        // pick 24, 32, 40 or 48 px.
        textView.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, stepSize, TypedValue.COMPLEX_UNIT_PX);
    }

    public static void setFontVariation(TextView textView, String fontVariationSettings) {
        textView.setFontVariationSettings(fontVariationSettings);
    }

    public static void setAutoSizePresets(TextView textView, int[] presetSizes) {
        // Preset values are also read as pixels, so callers must convert any scaled sizes first.
        textView.setAutoSizeTextTypeUniformWithPresetSizes(presetSizes, TypedValue.COMPLEX_UNIT_PX);
    }

    public static NotificationChannel createTransitChannel() {
        // IMPORTANCE_LOW shows notifications without sound, which suits a status entry that stays
        // in the shade.
        return new NotificationChannel("transit_status", "常驻出行状态", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getTransitChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("transit_status");
    }

    public static void setTransitDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("下拉通知栏常驻显示当前站点与提醒状态");
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

}
