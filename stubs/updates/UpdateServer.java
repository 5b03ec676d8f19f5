/*
 * Replacement for the update server at updates.example, which can't be had here. It serves, on
 * loopback, what a data folder holds: APP/versions.json (a list of versions) and APP/notice.json
 * for each app it knows, and the files under files/. Each answer is computed from that data when it
 * is asked for. start routes https://updates.example to it, once per JVM, by a URL handler that
 * reads the port from the system property updates.example.port.
 */
package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class UpdateServer {
    public final File data;
    public final HttpServer server;
    /** The pings it accepted, as they came. */
    public final List<JSONObject> pings = new CopyOnWriteArrayList<>();

    private UpdateServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static UpdateServer start(File data) throws IOException {
        UpdateServer updateServer = new UpdateServer(data);
        System.setProperty("updates.example.port", String.valueOf(updateServer.server.getAddress().getPort()));
        if (System.getProperty("updates.example.routed") == null) {
            System.setProperty("updates.example.routed", "true");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Route() : null);
        }
        return updateServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 404;
        byte[] body = new byte[0];
        String path = exchange.getRequestURI().getPath();
        String app = app(exchange);
        try {
            if (path.startsWith("/files/")) {
                File file = new File(data, "files/" + new File(path).getName());
                if (file.isFile()) {
                    status = 200;
                    body = Files.readAllBytes(file.toPath());
                }
            } else if (path.equals("/api/app/ping") && exchange.getRequestMethod().equals("POST")) {
                JSONObject ping = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                status = known(ping.optString("app")) && !ping.optString("uid").isEmpty() ? 200 : 400;
                if (status == 200) {
                    pings.add(ping);
                }
            } else if (path.matches("/api/app/(notice|versions?)") && known(app)) {
                File folder = new File(data, app);
                Object answer;
                if (path.endsWith("notice")) {
                    answer = read(new File(folder, "notice.json"));
                } else {
                    JSONArray versions = (JSONArray) read(new File(folder, "versions.json"));
                    List<JSONObject> newestFirst = new ArrayList<>();
                    for (int i = 0; versions != null && i < versions.length(); i++) {
                        newestFirst.add(versions.getJSONObject(i));
                    }
                    newestFirst.sort((a, b) -> Long.compare(b.optLong("versionCode"), a.optLong("versionCode")));
                    answer = path.endsWith("s") ? new JSONArray(newestFirst) : newestFirst.isEmpty() ? null : newestFirst.get(0);
                }
                status = 200;
                body = new JSONObject().put("data", answer).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String app(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        return query != null && query.startsWith("app=") ? query.substring(4) : "";
    }

    private boolean known(String app) {
        return app.matches("\\w+") && new File(data, app).isDirectory();
    }

    private static Object read(File file) throws IOException, JSONException {
        return file.isFile() ? new JSONTokener(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).nextValue() : null;
    }

    private static final class Route extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            // Once start installs the factory, every https URL opened in this JVM comes here, so
            // any host other than updates.example fails with an IOException instead of connecting,
            // as the JDK's own https handler would.
            if (!url.getHost().equals("updates.example")) {
                throw new IOException("only updates.example is routed here");
            }
            // The request goes out as plain HTTP to the loopback port read from the system
            // property, so no TLS handshake or certificate check takes place, unlike a real https
            // connection to updates.example.
            return new URL("http", "127.0.0.1", Integer.getInteger("updates.example.port"), url.getFile()).openConnection();
        }
    }
}
