package com.ixtaro.bus_metro_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaAndShortcutsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void saveAssetCopiesTheAssetIntoPictures() throws IOException {
        App.launch(new Intent());
        assertEquals(true, App.value("media", "saveAsset", "name", "placeholder.jpg"));
        try (InputStream asset = app.getAssets().open("flutter_assets/assets/placeholder.jpg");
                InputStream saved = app.getContentResolver().openInputStream(
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1))) {
            assertArrayEquals(asset.readAllBytes(), saved.readAllBytes());
        }
        assertEquals(false, App.value("media", "saveAsset", "name", "missing.jpg"));
    }

    @Test
    public void aNewIntentSendsItsTargetToTheUi() {
        App.launch(new Intent()).newIntent(new Intent().putExtra("target", "lines"));
        assertTrue(EngineHolder.engine.getDartExecutor().getBinaryMessenger().sent.contains(
                "com.ixtaro.bus_metro_app/shortcuts onShortcut lines"));
    }

    @Test
    public void aNewIntentCanCancelTheReminder() {
        App.launch(new Intent());
        App.value("notify", "schedule", "title", "Line 2");
        App.controller.newIntent(new Intent().putExtra("cancelReminder", true));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertFalse(app.getSharedPreferences("city_transit_notify", 0).contains("triggerAt"));
    }
}
