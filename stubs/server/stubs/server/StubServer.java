// Replaces the app's content server (rubrics, paywall flag, feeds, search, comments, pictures) and account server.
package stubs.server;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Serves the data in stubs/data (relative to the working directory); reach it as an HTTP proxy or directly. */
public class StubServer {

    /** A reader account; {@code paid} is never set by any endpoint (billing answers unpaid), only by test code. */
    public static class Account {
        public final String id, email, password, numberSub, postalCode;
        public volatile boolean paid;

        Account(String id, String email, String password, String numberSub, String postalCode) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.numberSub = numberSub;
            this.postalCode = postalCode;
        }
    }

    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);
    private static final String SITE = "http://www.mag-portal.example";
    private static final int FEED_LIMIT = 50, SEARCH_LIMIT = 20;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Object rubrics, paying;
    private final List<Map<String, Object>> articles = new ArrayList<>();
    private final Map<String, List<Object>> feeds = new HashMap<>();
    private final Map<String, String> rubricFeeds = new HashMap<>();
    private final List<Map<String, Object>> comments;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();

    @SuppressWarnings("unchecked")
    private StubServer(int port) throws IOException {
        Path data = Path.of("stubs", "data");
        rubrics = read(data.resolve("rubrics.json"));
        paying = read(data.resolve("paying.json"));
        comments = (List<Map<String, Object>>) read(data.resolve("comments.json"));
        for (Map<String, Object> r : (List<Map<String, Object>>) ((Map<String, Object>) rubrics).get("list")) {
            String url = (String) r.get("url");
            if (!Boolean.TRUE.equals(r.get("external"))) rubricFeeds.put(url.substring(url.lastIndexOf('/') + 1), (String) r.get("name"));
        }
        Map<String, Object> content = (Map<String, Object>) read(data.resolve("articles.json"));
        List<String> paragraphs = (List<String>) content.get("paragraphs");
        for (Map<String, Object> a : (List<Map<String, Object>>) content.get("articles")) {
            String id = (String) a.get("id");
            int n = articles.size();
            feeds.put(id, (List<Object>) a.getOrDefault("feeds", List.of()));
            a.remove("feeds");
            a.put("body", a.get("body") + "<p>" + paragraphs.get(n % paragraphs.size()) + " "
                    + paragraphs.get((n + 3) % paragraphs.size()) + "</p>");
            a.putIfAbsent("image", SITE + "/images/" + id + ".jpg");
            a.putIfAbsent("image_alt", a.get("title"));
            a.putIfAbsent("image_copyright", "Mag Lecteur");
            a.putIfAbsent("author", "La rédaction");
            a.putIfAbsent("link", SITE + "/article/" + id);
            articles.add(a);
        }
        for (Map<String, Object> a : articles) {
            for (String key : List.of("articles_dossier", "articles_landing_page")) {
                for (Map<String, Object> child : (List<Map<String, Object>>) a.getOrDefault(key, List.of())) {
                    Map<String, Object> c = article((String) child.get("ID"));
                    child.putIfAbsent("title", c.get("title"));
                    child.putIfAbsent("image", c.get("image"));
                }
            }
        }
        for (Map<String, Object> m : (List<Map<String, Object>>) read(data.resolve("accounts.json"))) {
            Account a = new Account((String) m.get("id"), (String) m.get("email"), (String) m.get("password"),
                    (String) m.get("number_sub"), (String) m.get("postal_code"));
            accounts.put(a.email, a);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized Account account(String email) {
        return accounts.get(email);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] seg = Arrays.stream(ex.getRequestURI().getRawPath().split("/")).filter(s -> !s.isEmpty())
                    .map(s -> URLDecoder.decode(s.replace("+", "%2B"), UTF_8)).toArray(String[]::new);
            String path = String.join("/", seg);
            boolean post = ex.getRequestMethod().equals("POST");
            if (path.matches("(?i).*\\.(jpe?g|png|gif)") || path.contains("images/") || path.contains("url-image/")) {
                send(ex, 200, "image/png", picture(path));
            } else if (path.equals("science-vie/sections/v2/index.json")) {
                json(ex, 200, rubrics);
            } else if (path.equals("science-vie/paying.json")) {
                json(ex, 200, paying);
            } else if (path.startsWith("feed/list/") && seg.length >= 3) {
                feed(ex, seg);
            } else if (path.startsWith("feed/content/app-mobile-home/") && seg.length == 4) {
                Map<String, Object> a = article(seg[3]);
                json(ex, 200, Map.of("list", a == null ? List.of() : List.of(a)));
            } else if (path.startsWith("api/ezcomment/comment/list/") && seg.length == 5) {
                json(ex, 200, Map.of("comments", comments(seg[4])));
            } else if (post && path.startsWith("api/ezcomment/comment/addcomment/") && seg.length == 5) {
                addComment(ex, seg[4]);
            } else if (post && path.startsWith("api/")) {
                account(ex, path.substring(4), (Map<?, ?>) JSON.fromJson(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            } else {
                json(ex, 404, Map.of("error", "not found"));
            }
        } catch (Exception e) {
            json(ex, 500, Map.of("error", String.valueOf(e)));
        }
    }

    private void feed(HttpExchange ex, String[] seg) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (int i = 3; i + 1 < seg.length; i += 2) params.put(seg[i], seg[i + 1]);
        int offset = Integer.parseInt(params.getOrDefault("(offset)", "0"));
        String name = seg[2];
        Stream<Map<String, Object>> list = articles.stream();
        if (params.containsKey("(s)")) {
            String[] words = params.get("(s)").replace("\"", " ").trim().toLowerCase(Locale.ROOT).split("\\s+");
            json(ex, 200, Map.of("list", list.filter(a -> matches(a, words)).sorted(NEWEST).skip(offset).limit(SEARCH_LIMIT)
                    .map(StubServer::searchResult).collect(Collectors.toList())));
            return;
        }
        String feed = name.replaceFirst("^app-mobile-", "");
        if (!name.equals("app-mobile-home")) {
            list = list.filter(a -> feeds.get(a.get("id")).contains(feed) || a.get("rubric").equals(rubricFeeds.get(name)));
        }
        List<Map<String, Object>> page = list.sorted(NEWEST).collect(Collectors.toList());
        if (page.isEmpty() && !rubricFeeds.containsKey(name)) {
            json(ex, 404, Map.of("error", "unknown feed"));
            return;
        }
        int limit = Integer.parseInt(params.getOrDefault("(limit)", String.valueOf(FEED_LIMIT)));
        json(ex, 200, Map.of("list", page.stream().skip(offset).limit(limit).collect(Collectors.toList())));
    }

    private static final Comparator<Map<String, Object>> NEWEST =
            Comparator.comparingLong((Map<String, Object> a) -> Long.parseLong((String) a.get("published"))).reversed();

    private static boolean matches(Map<String, Object> a, String[] words) {
        String text = (a.get("title") + " " + a.get("abstract") + " " + ((String) a.get("body")).replaceAll("<[^>]*>", " ")
                + " " + a.get("tags")).toLowerCase(Locale.ROOT);
        return Arrays.stream(words).allMatch(text::contains);
    }

    private static Map<String, Object> searchResult(Map<String, Object> a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", Integer.parseInt((String) a.get("id")));
        r.put("published", a.get("published"));
        r.put("headline", a.get("title"));
        r.put("link", a.get("link"));
        r.put("summary", a.get("abstract"));
        r.put("preview", a.get("image"));
        r.put("rubric", a.get("rubric"));
        r.put("type", a.get("type"));
        return r;
    }

    private Map<String, Object> article(String id) {
        return articles.stream().filter(a -> a.get("id").equals(id)).findFirst().orElse(null);
    }

    private boolean isArticleObject(String objectId) {
        return articles.stream().anyMatch(a -> a.get("object_id").equals(objectId));
    }

    /** The comments of an article object id, newest first; else the comment with that ID (the app's report call). */
    private synchronized List<Map<String, Object>> comments(String id) {
        String key = isArticleObject(id) ? "ContentObjectID" : "ID";
        return comments.stream().filter(c -> id.equals(c.get(key)))
                .sorted(Comparator.comparingLong((Map<String, Object> c) -> Long.parseLong((String) c.get("Created"))).reversed())
                .collect(Collectors.toList());
    }

    private synchronized void addComment(HttpExchange ex, String objectId) throws IOException {
        String text = null;
        for (String field : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            if (field.startsWith("CommentContent=")) text = URLDecoder.decode(field.substring(15), UTF_8);
        }
        if (!isArticleObject(objectId) || text == null || text.isBlank()) {
            json(ex, text == null || text.isBlank() ? 400 : 404, Map.of("error", "rejected"));
            return;
        }
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        long id = comments.stream().mapToLong(c -> Long.parseLong((String) c.get("ID"))).max().orElse(0) + 1;
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("ID", String.valueOf(id));
        c.put("ContentObjectID", objectId);
        c.put("Name", "Lecteur");
        c.put("Created", now);
        c.put("Modified", now);
        c.put("Text", text);
        comments.add(c);
        json(ex, 200, Map.of("comments", List.of(c)));
    }

    private synchronized void account(HttpExchange ex, String endpoint, Map<?, ?> body) throws IOException {
        Account a = accounts.get(String.valueOf(body.get("email")));
        switch (endpoint) {
            case "login":
                if (a == null || !a.password.equals(body.get("password"))) json(ex, 401, Map.of("error", "wrong credentials"));
                else json(ex, 200, issueToken(a));
                return;
            case "register":
                List<String> f = new ArrayList<>();
                for (String k : List.of("number_sub", "postal_code", "email", "password")) {
                    if (!(body.get(k) instanceof String s) || s.isBlank()) {
                        json(ex, 400, Map.of("error", "missing " + k));
                        return;
                    }
                    f.add((String) body.get(k));
                }
                if (a != null) {
                    json(ex, 409, Map.of("error", "account exists"));
                    return;
                }
                a = new Account(String.valueOf(1001 + accounts.size()), f.get(2), f.get(3), f.get(0), f.get(1));
                accounts.put(a.email, a);
                json(ex, 200, issueToken(a));
                return;
            case "password":
                json(ex, a == null ? 404 : 200, Map.of("email", String.valueOf(body.get("email"))));
                return;
            case "rights":
                a = tokens.get(String.valueOf(body.get("auth_token")));
                if (a == null) json(ex, 401, Map.of("error", "unknown token"));
                else json(ex, 200, Map.of("rights", a.paid, "user", Map.of("customer", a.id, "account_number", a.numberSub)));
                return;
            default:
                json(ex, 404, Map.of("error", "not found"));
        }
    }

    private Map<String, Object> issueToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return Map.of("auth_token", token,
                "expire_at", OffsetDateTime.now().plusYears(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx")));
    }

    /** A solid-colour PNG whose hue follows the path, so pictures tell apart. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[320 * 200];
        Arrays.fill(px, java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.75f));
        img.setRGB(0, 0, 320, 200, px, 0, 320);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json; charset=utf-8", JSON.toJson(value).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object read(Path file) throws IOException {
        return norm(JSON.fromJson(Files.readString(file)));
    }

    /** Moshi reads every number as a double: whole ones go back to longs so ids print as 56, not 56.0. */
    @SuppressWarnings("unchecked")
    private static Object norm(Object o) {
        if (o instanceof Double d && d == Math.rint(d)) return d.longValue();
        if (o instanceof Map<?, ?> m) ((Map<String, Object>) m).replaceAll((k, v) -> norm(v));
        if (o instanceof List<?> l) ((List<Object>) l).replaceAll(StubServer::norm);
        return o;
    }
}
