/*
 * ContentServer: a stand-in replacement for the tea encyclopedia app's content server
 * (sns.teashop.example/api and baike.teashop.example/getversion.ashx), used by the tests
 * and the start runner. JDK only. Clients reach it as an HTTP proxy on 127.0.0.1:<port>.
 * Data (articles.tsv, slides.tsv, version.properties, images/, files/) is read from dataDir.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public class ContentServer {
    static final String IMAGE_BASE = "http://sns.teashop.example/images/";
    static final String FILE_BASE = "http://baike.teashop.example/files/";

    private final Path dataDir;
    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Map<String, String>> articles = new ArrayList<>();   // newest first
    private final List<String[]> slides = new ArrayList<>();                // {id, image file}
    private final List<String[]> feedback = new CopyOnWriteArrayList<>();   // {title, content}
    private final Map<String, String> version = new ConcurrentHashMap<>();

    private ContentServer(String dir) throws IOException {
        dataDir = Paths.get(dir).toAbsolutePath();
        load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "content-server"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Loads the data in dataDir and serves it on 127.0.0.1, on a free port. */
    public static ContentServer start(String dataDir) {
        try { return new ContentServer(dataDir); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** Feedback pairs received so far, {title, content}, in arrival order. */
    public List<String[]> feedback() { return feedback; }

    /** Values of the /getversion.ashx answer ("version", "file"); tests may change them. */
    public Map<String, String> version() { return version; }

    // ---- data ----

    private void load() throws IOException {
        List<String> lines = tsv("articles.tsv");
        String[] head = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) continue;
            String[] cols = line.split("\t", -1);
            Map<String, String> a = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) a.put(head[i], i < cols.length ? cols[i] : "");
            articles.add(a);
        }
        articles.sort((x, y) -> y.get("create_time").compareTo(x.get("create_time")));
        List<String> sl = tsv("slides.tsv");
        for (String line : sl.subList(1, sl.size()))
            if (!line.trim().isEmpty()) slides.add(line.split("\t", -1));
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dataDir.resolve("version.properties"), StandardCharsets.UTF_8)) { p.load(r); }
        for (String k : p.stringPropertyNames()) version.put(k, p.getProperty(k).trim());
    }

    /** Lines of a data file without its '#' comment lines; the first line left is the header. */
    private List<String> tsv(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8)) if (!l.startsWith("#")) out.add(l);
        return out;
    }

    private Map<String, String> article(String id) {
        for (Map<String, String> a : articles) if (a.get("id").equals(id)) return a;
        return null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api")) json(ex, api(params(ex)));
            else if (path.equals("/getversion.ashx")) json(ex, versionAnswer());
            else if (path.startsWith("/images/")) file(ex, "images", path.substring(8), "image/png");
            else if (path.startsWith("/files/")) file(ex, "files", path.substring(7), "application/vnd.android.package-archive");
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Query parameters, then the form-encoded UTF-8 body (body values win). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), m);
        byte[] body = ex.getRequestBody().readAllBytes();
        parseForm(new String(body, StandardCharsets.UTF_8), m);
        return m;
    }

    private static void parseForm(String s, Map<String, String> m) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private String api(Map<String, String> p) {
        String method = p.getOrDefault("method", "");
        switch (method) {
            case "news.getHeadlines":
                return page(filter(a -> "1".equals(a.get("headline"))), p);
            case "news.getListByType": {
                String type = p.getOrDefault("type", "").trim();
                return page(filter(a -> a.get("type").equals(type)), p);
            }
            case "news.searcListByTitle": {
                String q = p.getOrDefault("search", "").trim();
                return page(filter(a -> a.get("title").contains(q)), p);
            }
            case "news.getNewsContent": {
                Map<String, String> a = article(p.getOrDefault("id", "").trim());
                if (a == null) return error("no article with id " + p.getOrDefault("id", ""));
                return "{\"errorMessage\":\"success\",\"data\":" + articleJson(a, null) + "}";
            }
            case "news.getSlideshow": {
                StringBuilder sb = new StringBuilder();
                for (String[] s : slides) {
                    Map<String, String> a = article(s[0]);
                    if (a == null) continue;
                    if (sb.length() > 0) sb.append(',');
                    sb.append(articleJson(a, IMAGE_BASE + s[1]));
                }
                return "{\"errorMessage\":\"success\",\"data\":[" + sb + "]}";
            }
            case "system.feedback": {
                String title = p.getOrDefault("title", "").trim(), content = p.getOrDefault("content", "").trim();
                if (title.isEmpty()) return error("title is required");
                if (content.isEmpty()) return error("content is required");
                feedback.add(new String[]{title, content});
                return "{\"errorMessage\":\"success\"}";
            }
            default:
                return error("unknown method: " + method);
        }
    }

    private List<Map<String, String>> filter(java.util.function.Predicate<Map<String, String>> f) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : articles) if (f.test(a)) out.add(a);
        return out;
    }

    private static String page(List<Map<String, String>> list, Map<String, String> p) {
        int rows = Math.max(1, toInt(p.get("rows"), 10));
        int page = Math.max(1, toInt(p.get("page"), 1));
        long from = (long) (page - 1) * rows;
        StringBuilder sb = new StringBuilder("{\"errorMessage\":\"success\",\"data\":[");
        for (long i = from; i < Math.min(list.size(), from + rows); i++) {
            if (i > from) sb.append(',');
            sb.append(articleJson(list.get((int) i), null));
        }
        return sb.append("]}").toString();
    }

    private static int toInt(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static String articleJson(Map<String, String> a, String image) {
        String thumb = a.getOrDefault("thumb", "");
        String[][] f = {
            {"id", a.get("id")}, {"type", a.get("type")}, {"title", a.get("title")},
            {"description", a.get("description")}, {"source", a.get("source")}, {"nickname", a.get("nickname")},
            {"create_time", a.get("create_time")}, {"wap_thumb", thumb.isEmpty() ? "" : IMAGE_BASE + thumb},
            {"author", a.get("author")}, {"wap_content", a.get("wap_content")}, {"weiboUrl", a.get("weiboUrl")},
            {"image", image}};
        StringBuilder sb = new StringBuilder("{");
        for (String[] kv : f) {
            if (kv[1] == null) continue;
            if (sb.length() > 1) sb.append(',');
            sb.append(q(kv[0])).append(':').append(q(kv[1]));
        }
        return sb.append('}').toString();
    }

    private String versionAnswer() {
        return "{\"result\":\"success\",\"info\":{\"version\":" + q(version.getOrDefault("version", "1"))
                + ",\"applictionurl\":" + q(FILE_BASE + version.getOrDefault("file", "")) + "}}";
    }

    private static String error(String msg) { return "{\"errorMessage\":" + q(msg) + "}"; }

    /** JSON string literal: escapes quotes, backslash and control characters. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private void file(HttpExchange ex, String dir, String name, String type) throws IOException {
        Path f = dataDir.resolve(dir).resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !f.startsWith(dataDir.resolve(dir))
                || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
