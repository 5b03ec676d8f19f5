/*
 * Downloads an APK from the given URL into an updates folder on a worker thread. As chunks arrive,
 * it posts progress percentages to the activity's UI thread through DispatchRunnable. When the
 * stream ends it posts a final 100. It then hands the saved file to the Flutter result on the UI
 * thread, or null on any exception or an empty download.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;
import app.util.AppUtils;

import com.ixtaro.bus_metro_app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.text.StringsKt;

public final class ApkDownloadTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final String version;
    public final MethodChannel.Result callback;

    public ApkDownloadTask(MainActivity mainActivity, String url, String version, MethodChannel.Result resultCallback) {
        this.activity = mainActivity;
        this.url = url;
        this.version = version;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        final MainActivity mainActivity = this.activity;
        File apkFile;
        try {
            File extFilesDir = mainActivity.getExternalFilesDir(null);
            // Falls back to the cache dir when getExternalFilesDir returns null. The result of
            // mkdirs is ignored, so a missing folder only shows up later as an exception when the
            // file is opened.
            File updatesDir = new File(extFilesDir == null ? mainActivity.getCacheDir() : extFilesDir, "updates");
            updatesDir.mkdirs();
            // Example: version "2.3.1" gives city-transit-2.3.1.apk, and a blank version gives
            // city-transit-latest.apk. An existing file with that name is overwritten by the
            // FileOutputStream below.
            apkFile = new File(updatesDir, "city-transit-" + (StringsKt.isBlank(this.version) ? "latest" : this.version) + ".apk");
        } catch (Exception e) {
            apkFile = null;
        }
        File apk = null;
        // If no target file could be resolved, no request is made and null is reported.
        if (apkFile != null) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(this.url).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(30000);
                // The content length is -1 when the server does not send one. Per-chunk progress
                // is then skipped, and only the final 100 is posted.
                final long total = connection.getContentLengthLong();
                final InputStream input = connection.getInputStream();
                try {
                    final FileOutputStream output = new FileOutputStream(apkFile);
                    try {
                        final byte[] buffer = new byte[65536];
                        long downloaded = 0L;
                        while (true) {
                            final int read = input.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            output.write(buffer, 0, read);
                            downloaded += read;
                            if (total > 0L) {
                                // Multiplying before dividing, in long arithmetic, keeps the
                                // percentage exact without overflow: 3 MB of 12 MB gives 300/12 =
                                // 25.
                                final int progress = AppUtils.coerceAtMost((int) (100 * downloaded / total), 100);
                                mainActivity.runOnUiThread(new DispatchRunnable(mainActivity, progress, 0));
                            }
                        }
                    } catch (Throwable writeError) {
                        AppUtils.closeFinally(output, writeError);
                        throw writeError;
                    }
                    output.close();
                } catch (Throwable readError) {
                    AppUtils.closeFinally(input, readError);
                    throw readError;
                }
                input.close();
                mainActivity.runOnUiThread(new DispatchRunnable(mainActivity, 100, 0));
                // A zero-length file is reported as null, the same as a failed download.
                apk = apkFile.length() > 0L ? apkFile : null;
            } catch (Exception e) {
                apk = null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        mainActivity.runOnUiThread(new ResultRunnable(0, this.callback, apk));
    }
}
