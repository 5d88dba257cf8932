/*
 * Stand-in for the app's PHP server, serving sample data from stubs/data over HTTP on 127.0.0.1.
 * GET /apps/android/<lang>/api.php answers the app's API queries from stubs/data/<lang>.json
 * (lists "about", "banners", "categories", "videos"); every other path serves the file with that
 * path under stubs/data, except /media/<video>/<file>, which serves stubs/data/media/<file> so
 * each video has its own URL for one shared set of HLS files. "{server}" in JSON data is replaced
 * with the server's base URL.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StoryServer {
    private static final String PROPERTY = "stories.server";
    private static final Pattern API = Pattern.compile("/apps/android/([a-z]+)/api\\.php");
    private static final Pattern MEDIA = Pattern.compile("/media/.+/([^/]+)");
    private static final Map<String, String> TYPES = Map.of("json", "application/json; charset=utf-8",
            "png", "image/png", "jpg", "image/jpeg", "m3u8", "application/vnd.apple.mpegurl",
            "ts", "video/mp2t", "vtt", "text/vtt; charset=utf-8");
    private static Path data;
    private static String base;

    /**
     * Starts the server once per JVM and returns its base URL, also published as the System
     * property "stories.server". If that property is already set (a server started earlier,
     * possibly from another class loader), its value is returned and nothing is started.
     */
    public static synchronized String start() throws IOException {
        String running = System.getProperty(PROPERTY);
        if (running != null) return running;
        data = Path.of(System.getProperty("stories.data", "stubs/data")).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "story-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StoryServer::handle);
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, base);
        return base;
    }

    /** Starts the server, prints its URL and keeps running, for trying it by hand. */
    public static void main(String[] args) throws Exception {
        System.out.println(start());
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), ext = path.substring(path.lastIndexOf('.') + 1);
            Matcher api = API.matcher(path), media = MEDIA.matcher(path);
            Path file = data.resolve(media.matches() ? "media/" + media.group(1) : path.substring(1)).normalize();
            if (!ex.getRequestMethod().equals("GET")) fail(ex, 405);
            else if (api.matches()) api(ex, api.group(1));
            else if (!file.startsWith(data) || !Files.isRegularFile(file)) fail(ex, 404);
            else if (ext.equals("json")) send(ex, 200, TYPES.get(ext), Files.readString(file).replace("{server}", base).getBytes(UTF_8));
            else send(ex, 200, TYPES.getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(file));
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /** Answers api.php like the real server: the query picks a list of the language and filters it. */
    private static void api(HttpExchange ex, String lang) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String part : raw.split("&")) {
            String[] kv = URLDecoder.decode(part, UTF_8).split("=", 2);
            if (!part.isEmpty()) query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String list = query.isEmpty() ? "about" : query.containsKey("cat_list") ? "categories"
                : query.containsKey("all_videos") || query.containsKey("cat_id") ? "videos"
                : query.containsKey("home_banner") ? "banners" : null;
        Path file = data.resolve(lang + ".json");
        if (list == null || !Files.isRegularFile(file)) {
            fail(ex, list == null ? 400 : 404);
            return;
        }
        String catId = query.containsKey("all_videos") ? null : query.get("cat_id");
        JsonArray rows = new JsonArray();
        for (JsonElement row : new JsonParser().parse(Files.readString(file).replace("{server}", base)).getAsJsonObject().getAsJsonArray(list)) {
            if (catId == null || catId.equals(row.getAsJsonObject().get("cid").getAsString())) rows.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("VIMEO_APP", rows);
        send(ex, 200, TYPES.get("json"), reply.toString().getBytes(UTF_8));
    }

    private static void fail(HttpExchange ex, int code) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", ("HTTP " + code + "\n").getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
