/*
 * Drives the app's "update" channel through App against an UpdateServer that serves a temporary
 * folder holding a versions list for city_transit and an apk. Each test gets a fresh folder,
 * server and launch from start. Tests rewrite the folder's JSON between calls, which works because
 * the server reads its data on each request. Robolectric shadows record the activities the app
 * starts and set whether installs may be requested.
 */
package com.ixtaro.bus_metro_app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import io.flutter.plugin.common.BinaryMessenger;

import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateChannelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void start() throws IOException {
        // Versions are written oldest first, so history returning 1.2.0 first shows they were
        // sorted by versionCode. Code 3 is the forced update whose fields check must pass on.
        write("city_transit/versions.json", "[{\"versionCode\":1,\"versionName\":\"1.0.0\",\"date\":\"2026-10-01\"},"
                + "{\"versionCode\":3,\"versionName\":\"1.2.0\",\"date\":\"2026-12-01\",\"force\":true,"
                + "\"url\":\"https://updates.example/files/new.apk\",\"changelog\":[\"Faster\"]}]");
        write("files/new.apk", "apk bytes");
        // start also routes the updates.example host to this server, so the app's update requests
        // read this folder.
        server = UpdateServer.start(folder.getRoot());
        App.launch(new Intent());
    }

    @After
    public void stop() {
        server.stop();
        // pendingApk is static, so a file left waiting for install would otherwise carry into the
        // next test.
        AppUtils.pendingApk = null;
    }

    /**
     * Creates missing parent folders and replaces an existing file's text, so the next request
     * sees the new contents.
     */
    private File write(String path, String text) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), text.getBytes(UTF_8)).toFile();
    }

    @Test
    public void openUrlStartsAViewer() {
        assertEquals(true, App.value("update", "openUrl", "url", "https://example.org/line/2"));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://example.org/line/2", viewer.getDataString());
    }

    @Test
    public void checkComparesTheNewestVersionWithThisInstall() throws IOException {
        // The install is versionCode 1 and the newest listed is 3, so hasUpdate is true and the
        // newest entry's fields come back, with its code as a Long.
        Map<?, ?> update = (Map<?, ?>) App.value("update", "check");
        assertEquals(true, update.get("hasUpdate"));
        assertEquals(3L, update.get("versionCode"));
        assertEquals("https://updates.example/files/new.apk", update.get("url"));
        assertEquals(true, update.get("force"));
        assertEquals(List.of("Faster"), update.get("changelog"));

        // The only version is now 1, equal to the installed code, so an equal code counts as no
        // update.
        write("city_transit/versions.json", "[{\"versionCode\":1,\"url\":\"https://updates.example/files/new.apk\"}]");
        assertEquals(false, ((Map<?, ?>) App.value("update", "check")).get("hasUpdate"));

        // With the server stopped the request fails, and check must still answer, with null rather
        // than as not implemented.
        server.stop();
        BinaryMessenger.Reply down = App.call("update", "check", null);
        assertTrue(down.answered);
        assertNull(down.value);
    }

    @Test
    public void historyListsTheServersVersions() {
        List<?> history = (List<?>) App.value("update", "history");
        assertEquals(2, history.size());
        assertEquals("1.2.0", ((Map<?, ?>) history.get(0)).get("versionName"));
        assertEquals("2026-10-01", ((Map<?, ?>) history.get(1)).get("date"));
    }

    @Test
    public void noticeNeedsIdAndContent() throws IOException {
        write("city_transit/notice.json", "{\"id\":\"n1\",\"title\":\"Works\",\"content\":\"Line 2 detour\"}");
        Map<?, ?> notice = (Map<?, ?>) App.value("update", "notice");
        assertEquals("n1", notice.get("id"));
        assertEquals("Line 2 detour", notice.get("content"));

        // A notice without content is answered with null, so id and content are both required.
        write("city_transit/notice.json", "{\"id\":\"n2\",\"title\":\"No content\"}");
        BinaryMessenger.Reply empty = App.call("update", "notice", null);
        assertTrue(empty.answered);
        assertNull(empty.value);
    }

    @Test
    public void pingIsTrueOnlyWhenTheServerTakesIt() {
        // ping posts this install's uid from AppUtils.getUid, and the server keeps only the pings
        // it accepted.
        assertEquals(true, App.value("update", "ping"));
        assertEquals(AppUtils.getUid(app), server.pings.get(0).optString("uid"));

        // With no city_transit folder the server refuses the ping with 400, and ping then answers
        // false: reaching the server is not enough.
        assertTrue(new File(folder.getRoot(), "city_transit").renameTo(new File(folder.getRoot(), "other_app")));
        assertEquals(false, App.value("update", "ping"));
    }

    @Test
    public void infoDescribesThisInstall() {
        Map<?, ?> info = (Map<?, ?>) App.value("update", "info");
        assertEquals("1.0.0", info.get("versionName"));
        assertEquals(1L, info.get("versionCode"));
        assertEquals(Build.MODEL, info.get("model"));
        assertEquals("Android " + Build.VERSION.RELEASE + " (SDK 35)", info.get("os"));
    }

    @Test
    public void downloadSavesTheFileAndReportsProgress() throws IOException {
        // The apk goes into an updates folder as city-transit-<versionName>.apk, byte for byte
        // what the server sent.
        String path = (String) App.value("update", "download",
                "url", "https://updates.example/files/new.apk", "versionName", "1.2.0");
        assertTrue(path, path.endsWith("/updates/city-transit-1.2.0.apk"));
        assertArrayEquals("apk bytes".getBytes(UTF_8), Files.readAllBytes(new File(path).toPath()));
        // sent holds the app's calls to the UI in order, so the last one must be the 100 percent
        // downloadProgress report.
        List<String> sent = EngineHolder.engine.getDartExecutor().getBinaryMessenger().sent;
        assertEquals("com.ixtaro.bus_metro_app/update downloadProgress 100", sent.get(sent.size() - 1));
    }

    @Test
    public void downloadAnswersNullForABlankUrlOrAMissingFile() {
        // Calls the messenger directly, so answered is read as soon as the handler returns: a url
        // of only a space must be answered at once, with null.
        BinaryMessenger.Reply blank = EngineHolder.engine.getDartExecutor().getBinaryMessenger().call(
                "com.ixtaro.bus_metro_app/update", "download", Map.of("url", " "));
        assertTrue("answered at once, with no request", blank.answered);
        assertNull(blank.value);

        BinaryMessenger.Reply missing = App.call("update", "download", Map.of("url", "https://updates.example/files/none.apk"));
        assertTrue(missing.answered);
        assertNull(missing.value);
    }

    @Test
    public void installOpensTheInstallerOnTheFile() throws IOException {
        // When installs are allowed, install opens a viewer on a content URI with read permission
        // granted. Reading that URI gives the apk's bytes.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        File apk = write("a.apk", "apk bytes");
        assertEquals(true, App.value("update", "install", "path", apk.getPath()));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(installer.getData())) {
            assertArrayEquals("apk bytes".getBytes(UTF_8), in.readAllBytes());
        }
    }

    @Test
    public void installWaitsUntilAllowedThenRunsOnResume() throws IOException {
        // Without that permission, install answers false, keeps the file in AppUtils.pendingApk
        // and opens the settings screen for unknown app sources.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        File apk = write("a.apk", "apk bytes");
        assertEquals(false, App.value("update", "install", "path", apk.getPath()));
        assertEquals(apk, AppUtils.pendingApk);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());

        // Once installs are allowed, pausing and resuming the activity runs the waiting install
        // and clears pendingApk.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        App.controller.pause().resume();
        assertNull(AppUtils.pendingApk);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
