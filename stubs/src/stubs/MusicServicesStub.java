/*
 * Stand-in for the outside music services that the app's search engines, stream lookups and
 * image loader call: Jamendo, SoundCloud (search and stream lookup), the app's songs server (song
 * search and YouTube stream lookup), YouTube search with its search suggestions, and pleer (search
 * and redirecting stream link), plus images and audio files. It is not part of the app and calls nothing outside.
 *
 * It listens on 127.0.0.1 and serves as the JVM's plain-http proxy (http.proxyHost/http.proxyPort),
 * so the app's URLs stay as written: requests arrive in absolute form and are routed on their host
 * and path. Searches look the query up in stubs/catalog.json (every word of the query in a song's
 * title, artist or genre) and page as the request asks (offset/limit, page/size or page token).
 * Any path ending in .png or .jpg is a generated solid-colour PNG (404 when the path holds
 * "missing"); any path ending in .mp3 is a few generated MPEG frames; anything else is a 404.
 *
 * Tests: MusicServicesStub.start(). Standalone: java -cp <classes> stubs.MusicServicesStub [port],
 * run from the project folder, then start the app's JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class MusicServicesStub {
    private static HttpServer server;
    private static final List<String> requests = new CopyOnWriteArrayList<String>();
    private static List<Map<String, String>> catalog;

    /**
     * Starts the stand-in once on a free port and points the JVM's http proxy at it.
     *
     * @return its port, the same on every call
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = listen(0);
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Number of requests so far whose host and path contain pathPart. */
    public static int requestCount(String pathPart) {
        int count = 0;
        for (String r : requests) {
            if (r.contains(pathPart)) {
                count++;
            }
        }
        return count;
    }

    public static void main(String[] args) throws IOException {
        HttpServer s = listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Music services stand-in on 127.0.0.1:" + s.getAddress().getPort()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getAddress().getPort() + ")");
    }

    private static HttpServer listen(int port) throws IOException {
        catalog = readCatalog(new File("stubs/catalog.json"));
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setExecutor(Executors.newCachedThreadPool());
        s.createContext("/", MusicServicesStub::handle);
        s.start();
        return s;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            requests.add(host + path);
            Map<String, String> q = query(uri.getRawQuery());
            String lower = path.toLowerCase(Locale.US);
            if ("api.jamendo.com".equals(host) && path.startsWith("/v3.0/tracks")) {
                jamendo(ex, q);
            } else if ("api.soundcloud.com".equals(host) && path.equals("/tracks.json")) {
                soundCloud(ex, q);
            } else if ("api.soundcloud.com".equals(host) && path.matches("/tracks/\\d+/stream")) {
                Map<String, String> song = find(path.split("/")[2]);
                send(ex, song == null ? 404 : 200, song == null ? "{}"
                        : "{\"http_mp3_128_url\":" + str("http://cf-media.sndcdn.com/" + song.get("id") + ".mp3") + "}");
            } else if (path.equals("/v2/songs/search")) {
                songs(ex, q);
            } else if (path.equals("/v2/youtube/stream")) {
                Map<String, String> song = find(String.valueOf(q.get("id")).replace("vid", ""));
                send(ex, song == null ? 404 : 200, song == null ? "{}"
                        : "{\"url\":" + str("http://r1.googlevideo.com/audio/vid" + song.get("id") + ".mp3") + "}");
            } else if ("www.googleapis.com".equals(host) && path.equals("/youtube/v3/search")) {
                youtube(ex, q);
            } else if ("pleer.net".equals(host) && path.equals("/browser-extension/search")) {
                pleer(ex, q);
            } else if ("pleer.net".equals(host) && path.startsWith("/browser-extension/files/")) {
                ex.getResponseHeaders().set("Location", "http://s.pleer.net/audio/" + path.substring(25) + ".mp3");
                ex.sendResponseHeaders(302, -1);
            } else if ("suggestqueries.google.com".equals(host) && path.equals("/complete/search")) {
                suggest(ex, q);
            } else if ((lower.endsWith(".png") || lower.endsWith(".jpg")) && !lower.contains("missing")) {
                // Paths ending in .jpg also get PNG bytes labelled image/png, whereas the real
                // image hosts serve JPEG for them.
                send(ex, 200, png(path), "image/png");
            } else if (lower.endsWith(".mp3")) {
                send(ex, 200, mp3(), "audio/mpeg");
            } else {
                send(ex, 404, "{}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{}");
        } finally {
            ex.close();
        }
    }

    // ---- services

    /** Search suggestions: ["query", [titles of the songs that match it]]. */
    private static void suggest(HttpExchange ex, Map<String, String> q) throws IOException {
        StringBuilder b = new StringBuilder();
        for (Map<String, String> s : search(q.get("q"))) {
            b.append(b.length() > 0 ? "," : "").append(str(s.get("title")));
        }
        send(ex, 200, "[" + str(q.get("q")) + ",[" + b + "]]");
    }

    private static void jamendo(HttpExchange ex, Map<String, String> q) throws IOException {
        // No client_id is checked here, whereas the public Jamendo API rejects track requests that
        // lack one.
        int offset = num(q.get("offset"), 0), limit = num(q.get("limit"), 10);
        List<Map<String, String>> page = page(search(q.get("search")), offset, limit);
        StringBuilder b = new StringBuilder();
        for (Map<String, String> s : page) {
            String id = s.get("id");
            b.append(b.length() > 0 ? "," : "").append("{\"id\":").append(str(id))
                    .append(",\"name\":").append(str(s.get("title")))
                    .append(",\"duration\":").append(s.get("duration"))
                    .append(",\"artist_name\":").append(str(s.get("artist")))
                    .append(",\"releasedate\":").append(str(s.get("date")))
                    .append(",\"shareurl\":").append(str("http://www.jamendo.com/track/" + id))
                    .append(",\"image\":").append(str("http://imgjam.com/tracks/" + id + ".jpg"))
                    .append(",\"album_image\":").append(str("http://imgjam.com/albums/" + id + ".jpg"))
                    .append(",\"audio\":").append(str("http://mp3l.jamendo.com/tracks/" + id + ".mp3")).append("}");
        }
        send(ex, 200, "{\"headers\":{\"status\":\"success\",\"code\":0,\"error_message\":\"\",\"warnings\":\"\",\"results_count\":"
                + page.size() + "},\"results\":[" + b + "]}");
    }

    private static void soundCloud(HttpExchange ex, Map<String, String> q) throws IOException {
        List<Map<String, String>> page = page(search(q.get("q")), num(q.get("offset"), 0), num(q.get("limit"), 50));
        StringBuilder b = new StringBuilder();
        for (Map<String, String> s : page) {
            String id = s.get("id");
            b.append(b.length() > 0 ? "," : "").append("{\"id\":").append(id)
                    .append(",\"title\":").append(str(s.get("title")))
                    .append(",\"duration\":").append(Long.parseLong(s.get("duration")) * 1000)
                    .append(",\"genre\":").append(str(s.get("genre")))
                    .append(",\"playback_count\":").append(s.get("plays"))
                    .append(",\"created_at\":").append(str(s.get("date").replace('-', '/') + " 10:00:00 +0000"))
                    .append(",\"streamable\":true,\"description\":\"\"")
                    .append(",\"permalink_url\":").append(str("http://soundcloud.com/tracks/" + id))
                    .append(",\"artwork_url\":").append(str("http://i1.sndcdn.com/artworks-" + id + "-large.jpg"))
                    .append(",\"user\":{\"username\":").append(str(s.get("artist")))
                    .append(",\"avatar_url\":").append(str("http://i1.sndcdn.com/avatars-" + id + "-large.jpg")).append("}}");
        }
        send(ex, 200, "[" + b + "]");
    }

    private static void songs(HttpExchange ex, Map<String, String> q) throws IOException {
        int size = num(q.get("size"), 20), p = num(q.get("page"), 0);
        List<Map<String, String>> found = search(q.get("q"));
        StringBuilder b = new StringBuilder();
        for (Map<String, String> s : page(found, p * size, size)) {
            b.append(b.length() > 0 ? "," : "").append("{\"id\":").append(str("vid" + s.get("id")))
                    .append(",\"title\":").append(str(s.get("title")))
                    .append(",\"artist\":").append(str(s.get("artist")))
                    .append(",\"duration\":").append(s.get("duration"))
                    .append(",\"genre\":").append(str(s.get("genre")))
                    .append(",\"plays\":").append(s.get("plays"))
                    .append(",\"date\":").append(str(s.get("date")))
                    .append(",\"thumbnail\":").append(str("http://i.ytimg.com/vi/vid" + s.get("id") + "/hqdefault.jpg")).append("}");
        }
        send(ex, 200, "{\"page\":" + p + ",\"size\":" + size + ",\"total\":" + found.size() + ",\"songs\":[" + b + "]}");
    }

    /** The page token is "T" followed by the offset of the page it asks for. */
    private static void youtube(HttpExchange ex, Map<String, String> q) throws IOException {
        // No API key is checked, whereas the public YouTube Data API refuses searches without a
        // key. Real page tokens are opaque, so only tokens issued by this stub page correctly
        // here.
        String token = q.get("pageToken");
        int offset = token != null && token.startsWith("T") ? num(token.substring(1), 0) : 0;
        int max = num(q.get("maxResults"), 5);
        List<Map<String, String>> found = search(q.get("q"));
        StringBuilder b = new StringBuilder();
        for (Map<String, String> s : page(found, offset, max)) {
            String vid = "vid" + s.get("id");
            b.append(b.length() > 0 ? "," : "").append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":")
                    .append(str(vid)).append("},\"snippet\":{\"publishedAt\":").append(str(s.get("date") + "T10:00:00.000Z"))
                    .append(",\"title\":").append(str(s.get("title")))
                    .append(",\"description\":").append(str(s.get("genre")))
                    .append(",\"channelTitle\":").append(str(s.get("artist")))
                    .append(",\"thumbnails\":{\"default\":{\"url\":").append(str("http://i.ytimg.com/vi/" + vid + "/default.jpg"))
                    .append("}}}}");
        }
        String next = offset + max < found.size() ? "\"nextPageToken\":" + str("T" + (offset + max)) + "," : "";
        send(ex, 200, "{\"kind\":\"youtube#searchListResponse\"," + next + "\"pageInfo\":{\"totalResults\":"
                + found.size() + ",\"resultsPerPage\":" + max + "},\"items\":[" + b + "]}");
    }

    private static void pleer(HttpExchange ex, Map<String, String> q) throws IOException {
        int limit = num(q.get("limit"), 10), p = num(q.get("page"), 1);
        List<Map<String, String>> found = search(q.get("q"));
        StringBuilder b = new StringBuilder();
        for (Map<String, String> s : page(found, (p - 1) * limit, limit)) {
            String id = "pl" + s.get("id");
            b.append(b.length() > 0 ? "," : "").append("{\"id\":").append(str(id))
                    .append(",\"artist\":").append(str(s.get("artist")))
                    .append(",\"track\":").append(str(s.get("title")))
                    .append(",\"length\":").append(s.get("duration"))
                    .append(",\"cover\":").append(str("http://s.pleer.net/covers/" + id + ".jpg"))
                    .append(",\"link\":").append(str("http://pleer.net/browser-extension/files/" + id)).append("}");
        }
        send(ex, 200, "{\"success\":true,\"count\":" + found.size() + ",\"tracks\":[" + b + "]}");
    }

    // ---- catalog

    /** Songs holding every word of the query in their title, artist or genre, in catalog order. */
    private static List<Map<String, String>> search(String query) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.US).trim().split("\\s+");
        for (Map<String, String> s : catalog) {
            String text = (s.get("title") + " " + s.get("artist") + " " + s.get("genre")).toLowerCase(Locale.US);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                found.add(s);
            }
        }
        return found;
    }

    private static List<Map<String, String>> page(List<Map<String, String>> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, limit)));
    }

    private static Map<String, String> find(String id) {
        for (Map<String, String> s : catalog) {
            if (s.get("id").equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** The catalog is an array of flat objects whose values are strings or numbers. */
    private static List<Map<String, String>> readCatalog(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        List<Map<String, String>> songs = new ArrayList<Map<String, String>>();
        Matcher object = Pattern.compile("\\{[^}]*\\}").matcher(text);
        while (object.find()) {
            Map<String, String> song = new HashMap<String, String>();
            Matcher field = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|(-?[\\d.]+))").matcher(object.group());
            while (field.find()) {
                song.put(field.group(1), field.group(2) != null ? field.group(2) : field.group(3));
            }
            songs.add(song);
        }
        return songs;
    }

    // ---- answers

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A 64x64 PNG in one colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xffffff;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Ten silent MPEG-1 Layer III frames, 128 kbit/s at 44.1 kHz. */
    private static byte[] mp3() {
        byte[] data = new byte[417 * 10];
        for (int i = 0; i < data.length; i += 417) {
            data[i] = (byte) 0xFF;
            data[i + 1] = (byte) 0xFB;
            data[i + 2] = (byte) 0x90;
            data[i + 3] = (byte) 0x64;
        }
        return data;
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
