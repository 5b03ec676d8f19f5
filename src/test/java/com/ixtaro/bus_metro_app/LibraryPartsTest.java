package com.ixtaro.bus_metro_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.ColorSpace;
import android.graphics.Typeface;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.platform.PlatformPlugin;

import androidx.core.content.res.ResourcesCompat;
import androidx.datastore.preferences.core.Preferences;

import app.bridge.DispatchRunnable;
import app.bridge.PlatformHelpers;
import app.bridge.ResultRunnable;
import app.bridge.RoundedCornerHelper;
import app.bridge.ValueMapper;

import datastore.DataStoreHolder;
import datastore.PreferencesFileProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import notify.ReminderNotifications;

import okio.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void platformHelpersSetUpChannelsAndViews() {
        ReminderNotifications.ensureChannels(app);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, PlatformHelpers.getArrivalChannel(manager).getImportance());
        assertEquals(NotificationManager.IMPORTANCE_LOW, PlatformHelpers.getTransitChannel(manager).getImportance());
        assertFalse(PlatformHelpers.getTransitChannel(manager).shouldVibrate());
        assertEquals(Notification.VISIBILITY_PRIVATE, PlatformHelpers.getTransitChannel(manager).getLockscreenVisibility());
        assertSame(ColorSpace.get(ColorSpace.Named.SRGB), PlatformHelpers.getSrgbColorSpace());

        View autofill = new View(app);
        PlatformHelpers.setAutofillImportant(autofill);
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, autofill.getImportantForAutofill());

        TextView text = new TextView(app);
        PlatformHelpers.setAutoSizeUniform(text, 24, 48, 8);
        assertArrayEquals(new int[] {24, 32, 40, 48}, text.getAutoSizeTextAvailableSizes());
        PlatformHelpers.setAutoSizePresets(text, new int[] {12, 20});
        assertArrayEquals(new int[] {12, 20}, text.getAutoSizeTextAvailableSizes());
        PlatformHelpers.setFontVariation(text, "'wght' 700");
        assertEquals("'wght' 700", text.getFontVariationSettings());
    }

    @Test
    public void roundedCornerHelperReadsEachCorner() {
        WindowInsets.Builder builder = new WindowInsets.Builder();
        for (int position = 0; position < 4; position++) {
            builder.setRoundedCorner(position, new RoundedCorner(position, 10 + position, 20, 20));
        }
        WindowInsets insets = builder.build();
        assertEquals(10, RoundedCornerHelper.getTopLeftCorner(insets).getRadius());
        assertEquals(11, RoundedCornerHelper.getTopRightCorner(insets).getRadius());
        assertEquals(12, RoundedCornerHelper.getBottomRightCorner(insets).getRadius());
        assertEquals(13, RoundedCornerHelper.getBottomLeftCorner(insets).getRadius());
    }

    @Test
    public void valueMapperConvertsEachKind() throws IOException {
        assertEquals("0a", new ValueMapper(0).invoke((byte) 10));
        assertEquals("ff", new ValueMapper(0).invoke((byte) -1));
        File file = new File(folder.getRoot(), "a/../stops.pb");
        assertEquals(new File(folder.getRoot(), "stops.pb").getCanonicalPath(), ((Path) new ValueMapper(1).invoke(file)).toString());
        assertEquals(List.of(), new ValueMapper(2).invoke(app));
        assertEquals("  stops = 1, 2", new ValueMapper(3).invoke(Map.entry(new Preferences.Key<>("stops"), new byte[] {1, 2})));
        assertEquals("  line = 5", new ValueMapper(3).invoke(Map.entry(new Preferences.Key<>("line"), 5)));
        Job job = JobKt.Job(null);
        assertSame(job, new ValueMapper(4).invoke(job));
        assertNull(new ValueMapper(4).invoke(new CoroutineName("io")));
    }

    @Test
    public void preferencesFileProviderNamesTheDataStoreFile() {
        assertEquals(new File(app.getFilesDir(), "datastore/FlutterSharedPreferences.preferences_pb"),
                new PreferencesFileProvider(app, new DataStoreHolder(null, null)).invoke());
    }

    @Test
    public void dispatchRunnableSendsTheSystemUiChange() {
        FlutterEngine engine = new FlutterEngine(app);
        PlatformPlugin plugin = new PlatformPlugin(null, new PlatformChannel(engine.getDartExecutor()));
        new DispatchRunnable(plugin, 6, 1).run();
        new DispatchRunnable(plugin, 2, 1).run();
        assertEquals(List.of("flutter/platform SystemChrome.systemUIChange [false]",
                "flutter/platform SystemChrome.systemUIChange [true]"), engine.getDartExecutor().getBinaryMessenger().sent);
    }

    @Test
    public void resultRunnableHandsOnTheTypeface() {
        Typeface[] ready = new Typeface[1];
        new ResultRunnable(2, new ResourcesCompat.FontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface) {
                ready[0] = typeface;
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
            }
        }, Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, ready[0]);
    }
}
