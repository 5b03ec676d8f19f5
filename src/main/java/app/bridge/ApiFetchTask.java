/*
 * Runs one background call to an update service and hands the outcome back on the UI thread
 * through a Flutter MethodChannel result. The kind given at construction picks one of four
 * actions: fetch the latest version, fetch the version history, fetch a notice, or post a usage
 * ping. The three fetches build their reply from the JSON returned by AppUtils.requestJson, and
 * the ping builds it from its HTTP status. Each branch ends by posting exactly one runnable to the
 * activity's UI thread, so the callback is answered once per run.
 */
package app.bridge;

import android.os.Build;

import io.flutter.plugin.common.MethodChannel;
import app.util.AppUtils;

import com.ixtaro.bus_metro_app.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiFetchTask implements Runnable {
    /**
     * Set by the caller: 0, 1 and 2 select the fetches, and any other value sends the ping.
     */
    public final int kind;
    /**
     * Supplies context to the AppUtils helpers and the UI thread on which each reply is posted.
     */
    public final MainActivity activity;
    public final MethodChannel.Result callback;

    public ApiFetchTask(MainActivity mainActivity, MethodChannel.Result resultCallback, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        // 0: latest version, 1: version history, 2: notice, otherwise: ping
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                Map update = null;
                // A null reply leaves update as null, and that null is what gets posted.
                JSONObject requestJson = AppUtils.requestJson(mainActivity, "https://updates.example/api/app/version?app=city_transit");
                if (requestJson != null) {
                    JSONObject resultData = requestJson.optJSONObject("data");
                    if (resultData != null) {
                        long versionCode = resultData.optLong("versionCode", 0L);
                        String url = resultData.optString("url");
                        // Example: a remote versionCode of 42 against an installed 41 with a
                        // non-blank url gives true. The same code with a blank url gives false. A
                        // missing versionCode reads as 0.
                        boolean hasUpdate = versionCode > AppUtils.getVersionCode(mainActivity) && !StringsKt.isBlank(url);
                        update = MapsKt.mapOf(new Pair[]{new Pair("hasUpdate", Boolean.valueOf(hasUpdate)), new Pair("versionCode", Long.valueOf(versionCode)), new Pair("versionName", resultData.optString("versionName", "")), new Pair("url", url), new Pair("force", Boolean.valueOf(resultData.optBoolean("force", false))), new Pair("changelog", AppUtils.map(resultData.optJSONArray("changelog")))});
                    }
                }
                mainActivity.runOnUiThread(new MapResultRunnable(this.callback, update, 1));
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                List list = null;
                JSONObject requestJson = AppUtils.requestJson(mainActivity, "https://updates.example/api/app/versions?app=city_transit");
                if (requestJson != null) {
                    JSONArray versions = requestJson.optJSONArray("data");
                    // A reply with no data array yields an empty list, while a null reply keeps
                    // list null, so the caller can tell the two apart.
                    if (versions == null) {
                        list = CollectionsKt.emptyList();
                    } else {
                        final ArrayList arrayList = new ArrayList();
                        int length = versions.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject resultData = versions.optJSONObject(i);
                            // Entries that are not JSON objects are skipped instead of failing the
                            // whole list.
                            if (resultData != null) {
                                arrayList.add(MapsKt.mapOf(new Pair[]{new Pair("versionCode", Long.valueOf(resultData.optLong("versionCode", 0L))), new Pair("versionName", resultData.optString("versionName", "")), new Pair("date", resultData.optString("date", "")), new Pair("force", Boolean.valueOf(resultData.optBoolean("force", false))), new Pair("changelog", AppUtils.map(resultData.optJSONArray("changelog")))}));
                            }
                        }
                        list = arrayList;
                    }
                }
                mainActivity.runOnUiThread(new ResultRunnable(1, this.callback, list));
                return;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                Map notice = null;
                JSONObject requestJson = AppUtils.requestJson(mainActivity, "https://updates.example/api/app/notice?app=city_transit");
                if (requestJson != null) {
                    JSONObject resultData = requestJson.optJSONObject("data");
                    if (resultData != null) {
                        String id = resultData.optString("id");
                        String content = resultData.optString("content");
                        // A notice is produced only when both id and content have non-whitespace
                        // text. optString without a default returns an empty string for missing
                        // keys, which counts as blank here.
                        if (!StringsKt.isBlank(id) && !StringsKt.isBlank(content)) {
                            notice = MapsKt.mapOf(new Pair[]{new Pair("id", id), new Pair("title", resultData.optString("title", "")), new Pair("content", content), new Pair("button", resultData.optString("button", "")), new Pair("url", resultData.optString("url", ""))});
                        }
                    }
                }
                mainActivity.runOnUiThread(new MapResultRunnable(this.callback, notice, 0));
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                boolean sendPing = false;
                HttpURLConnection connection = null;
                try {
                    // Any exception while building the body, connecting, writing or reading the
                    // status falls to the catch below and reports false.
                    JSONObject ping = new JSONObject().put("app", "city_transit").put("uid", AppUtils.getUid(mainActivity)).put("v", AppUtils.getVersionName(mainActivity)).put("m", Build.MODEL).put("os", "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
                    connection = (HttpURLConnection) new URL("https://updates.example/api/app/ping").openConnection();
                    connection.setRequestMethod("POST");
                    // Both limits are 6000 ms, so a stalled server makes the ping fail instead of
                    // holding the worker thread indefinitely.
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("User-Agent", "CityTransitApp/" + AppUtils.getVersionName(mainActivity));
                    final OutputStream output = connection.getOutputStream();
                    // On a write failure the stream is passed to AppUtils.closeFinally with the
                    // error before the error is rethrown. On success the stream is closed directly
                    // before the status is read.
                    try {
                        output.write(ping.toString().getBytes(Charsets.UTF_8));
                    } catch (Throwable writeError) {
                        AppUtils.closeFinally(output, writeError);
                        throw writeError;
                    }
                    output.close();
                    final int responseCode = connection.getResponseCode();
                    // Only a 2xx status counts as delivered: 204 gives true, while 301 or 500 give
                    // false.
                    if (200 <= responseCode && responseCode < 300) {
                        sendPing = true;
                    }
                } catch (Exception e) {
                    sendPing = false;
                } finally {
                    // Runs on success and failure alike. The connection stays null if the URL
                    // could not be opened.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                mainActivity.runOnUiThread(new BooleanResultRunnable(this.callback, sendPing));
                return;
            }
        }
    }
}
