/*
 * Stand-in for the app's content API, a GraphQL-over-GET service that cannot be had here: an HTTP server
 * on 127.0.0.1 answering the app's queries from the content in src/main/resources/content, and serving
 * src/main/resources/files (configuration files and such) under /files/.
 */
package com.alravik.stubs.contentserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes:
 * <ul>
 * <li>GET /graphql and /origin-staging-graphql (the app's prod and staging URLs) with
 * {@code query=<document>}: {"data": ...} or {"errors": [...]}; the x-api-key header is required
 * (403 without it, or with another key than the one the server was started with); x-sitecode is the site
 * for a front or breakingNews field given no siteCode;</li>
 * <li>GET /files/&lt;path&gt;: the file src/main/resources/files/&lt;path&gt;.</li>
 * <li>GET /puzzles/v1/?date=MM-dd-yyyy: the crosswords of files/crosswords/games.json published on or before
 * that date, the newest seven, newest first;
 * /weather/locations/search?q=: weather locations by name or "lat,long"; /scores/live: the live score
 * WebSocket ({@link LiveScores}); /newsletters/v1/newsletters: the newsletter lists of files/newsletters.json;
 * POST /newsletters/v1/newsletters/signup: a newsletter sign-up, kept ({@link #newsletterSignUps}).</li>
 * <li>GET /gup/user/ (stand-in for the user service) with {@code lls-key} or {@code session-key}: the user
 * signed in under that key (see {@link #addGupUser}), 401 for an unknown key; with neither, an anonymous
 * user; /gup/user/logout/ answers 200.</li>
 * <li>/gup/authenticate/ and /gup/account-lookup/ (the sign-in pages): GET shows the sign-in form; POST of
 * its email and password, for an account of gup/accounts.json, signs it in under new keys and redirects to
 * the page's {@code authenticated-url} with {@code lls-key} and {@code session-key}; the page's cancel link
 * is its {@code cancel-url}. POST /gup/event/native_sub, /gup/event/native_reg and
 * /gup/user/purchase/google are taken (the last answers the user signed in under the given key).</li>
 * <li>GET /taboola/recommendations.get and /taboola/recommendations.notify-*: the Taboola stand-in
 * ({@link Taboola}).</li>
 * </ul>
 * The text "{baseUrl}" in the content files becomes {@link #baseUrl()}, so content can point at served
 * files. HTTP is served on a plain socket, one request a connection: the app's HTTP client leaves
 * characters such as '{' and '\' unencoded in the query, which the JDK's HttpServer refuses.
 */
public final class ContentServer {

    public static final int DEFAULT_PORT = 8089;

    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "content-server");
        thread.setDaemon(true);
        return thread;
    });
    private final String apiKey;
    private final ContentStore store;
    private final QueryRunner runner;
    private final Taboola taboola;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, ObjectNode> gupUsers = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.List<JsonNode> newsletterSignUps = new java.util.concurrent.CopyOnWriteArrayList<>();

    private ContentServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        store = new ContentStore(mapper, baseUrl());
        runner = new QueryRunner(store, new Search(store, mapper), mapper);
        taboola = new Taboola(store, mapper, baseUrl());
        Thread acceptor = new Thread(this::accept, "content-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on 127.0.0.1 taking any non-empty API key; port 0 picks a free port. */
    public static ContentServer start(int port) {
        return start(port, null);
    }

    /** As {@link #start(int)}, taking only {@code apiKey} when it is not null. */
    public static ContentServer start(int port, String apiKey) {
        try {
            return new ContentServer(port, apiKey);
        } catch (IOException e) {
            throw new UncheckedIOException("content server cannot listen on port " + port, e);
        }
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** A user of the user-service stand-in, signed in under {@code sessionKey}. */
    public void addGupUser(String sessionKey, String userId, String email, boolean hasMarketAccess) {
        ObjectNode user = mapper.createObjectNode().put("email", email).put("hasMarketAccess", hasMarketAccess);
        gupUsers.put(sessionKey, mapper.createObjectNode().put("userId", userId).set("user", user));
    }

    /**
     * Publishes a story at the top of a layout module of a front, as an editor does: the front's
     * queries answer with it from then on.
     */
    public void publishToFront(String siteCode, String frontName, String moduleName, String assetId) {
        for (JsonNode module : store.front(siteCode, frontName).path("layoutModules")) {
            if (module.path("name").asText().equals(moduleName)) {
                ((ArrayNode) module.path("assetIds")).insert(0, mapper.createObjectNode().put("id", assetId));
            }
        }
    }

    /** The newsletter sign-ups the server keeps, oldest first: {"email", "businessUnitCode", "listCode"} each. */
    public java.util.List<JsonNode> newsletterSignUps() {
        return java.util.List.copyOf(newsletterSignUps);
    }

    /** The Taboola notify calls the server took ("notify-click?query", ...), oldest first. */
    public java.util.List<String> taboolaNotices() {
        return taboola.notices();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        workers.shutdownNow();
    }

    /** Arguments: [port (default 8089) [API key (default: any)]]. Runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ContentServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("content server at " + server.baseUrl() + " (graphql, origin-staging-graphql, files/)");
        Thread.currentThread().join();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                workers.execute(() -> serve(connection));
            } catch (IOException e) {
                // closed by stop(), or a failed connection: the loop condition decides
            }
        }
    }

    /** Reads one request (request line and headers; a GET has no body) and answers it. */
    private void serve(Socket connection) {
        try (connection) {
            connection.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            if (requestLine.length == 3 && requestLine[1].startsWith("/scores/live")
                    && "websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                connection.setSoTimeout(0);
                new LiveScores(mapper).serve(in, connection.getOutputStream(), headers.get("sec-websocket-key"));
                return;
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            new java.io.DataInputStream(in).readFully(body);
            Response response;
            if (requestLine.length != 3) {
                response = json(400, message("Bad request line"));
            } else {
                try {
                    response = respond(requestLine[0], requestLine[1], headers, body);
                } catch (RuntimeException e) {
                    response = json(500, message(String.valueOf(e)));
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(("HTTP/1.1 " + response.status + " " + reason(response.status) + "\r\n"
                    + "Content-Type: " + response.type + "\r\n"
                    + (response.location == null ? "" : "Location: " + response.location + "\r\n")
                    + "Content-Length: " + response.body.length + "\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!requestLine[0].equals("HEAD")) {
                out.write(response.body);
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed in the request head");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private Response respond(String method, String target, Map<String, String> headers, byte[] body) {
        int question = target.indexOf('?');
        String path = (question < 0 ? target : target.substring(0, question)).replace("//", "/");
        String rawQuery = question < 0 ? null : target.substring(question + 1);
        if (path.equals("/gup/authenticate/") || path.equals("/gup/account-lookup/")) {
            return signIn(method, params(rawQuery), params(new String(body, StandardCharsets.UTF_8)));
        } else if (method.equals("POST") && path.startsWith("/gup/event/")) {
            return json(200, message("Event taken"));
        } else if (method.equals("POST") && path.equals("/gup/user/purchase/google")) {
            return gupUser(rawQuery);
        } else if (method.equals("POST") && path.equals("/newsletters/v1/newsletters/signup")) {
            return newsletterSignUp(params(rawQuery), body);
        } else if (!method.equals("GET") && !method.equals("HEAD")) {
            return json(405, message("Method not allowed"));
        } else if (path.equals("/graphql") || path.equals("/origin-staging-graphql")) {
            return graphql(rawQuery, headers);
        } else if (path.startsWith("/files/") && !path.contains("..")) {
            return file(decode(path.substring("/files/".length())));
        } else if (path.equals("/newsletters/v1/newsletters")) {
            return file("newsletters.json");
        } else if (path.equals("/puzzles/v1/")) {
            return puzzles(rawQuery);
        } else if (path.equals("/weather/locations/search")) {
            return weatherSearch(rawQuery);
        } else if (path.equals("/gup/user/")) {
            return gupUser(rawQuery);
        } else if (path.equals("/gup/user/logout/")) {
            return json(200, message("Signed out"));
        } else if (path.equals("/taboola/recommendations.get")) {
            return json(200, taboola.recommendations(params(rawQuery)));
        } else if (path.startsWith("/taboola/recommendations.notify-")) {
            String story = taboola.notify(path.substring("/taboola/recommendations.".length()), rawQuery, params(rawQuery));
            return story == null ? json(200, mapper.createObjectNode()) : new Response(302, "text/plain", new byte[0], story);
        }
        return json(404, message("Not found"));
    }

    private Response graphql(String rawQuery, Map<String, String> headers) {
        String key = headers.get("x-api-key");
        if (key == null || key.isBlank() || (apiKey != null && !apiKey.equals(key))) {
            return json(403, message("Forbidden"));
        }
        String query = queryParameter(rawQuery);
        if (query == null || query.isBlank()) {
            return json(400, message("Missing query parameter 'query'"));
        }
        return json(200, runner.run(query, headers.get("x-sitecode")));
    }

    /**
     * The "query" parameter, form-decoded ('+' is a space). When it comes first it runs to the end of the
     * query string, '&' and all, as a document appended to the URL unencoded may hold one.
     */
    private static String queryParameter(String rawQuery) {
        if (rawQuery == null) {
            return null;
        }
        if (rawQuery.startsWith("query=")) {
            return decode(rawQuery.substring("query=".length()));
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("query=")) {
                return decode(pair.substring("query=".length()));
            }
        }
        return null;
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    /**
     * The sign-in page: GET shows its form (posted back to the same address, which carries the callback
     * URLs), POST signs in the account of gup/accounts.json with that email and password.
     */
    private Response signIn(String method, Map<String, String> query, Map<String, String> form) {
        String error = "";
        if (method.equals("POST")) {
            try (InputStream in = ContentServer.class.getResourceAsStream("/gup/accounts.json")) {
                for (JsonNode account : mapper.readTree(in)) {
                    if (account.path("email").asText().equalsIgnoreCase(form.getOrDefault("email", ""))
                            && account.path("password").asText().equals(form.get("password"))) {
                        ObjectNode user = mapper.createObjectNode().put("userId", account.path("userId").asText());
                        user.set("user", account.path("user"));
                        String llsKey = java.util.UUID.randomUUID().toString();
                        String sessionKey = java.util.UUID.randomUUID().toString();
                        gupUsers.put(llsKey, user);
                        gupUsers.put(sessionKey, user);
                        String back = query.getOrDefault("authenticated-url", "");
                        return new Response(302, "text/plain", new byte[0], back + (back.contains("?") ? "&" : "?")
                                + "lls-key=" + llsKey + "&session-key=" + sessionKey);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            error = "<p>Wrong email or password</p>";
        }
        String page = "<html><body><h1>Sign in</h1>" + error + "<form method=\"post\">"
                + "<input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form><a href=\""
                + query.getOrDefault("cancel-url", "").replace("&", "&amp;").replace("\"", "&quot;")
                + "\">Cancel</a></body></html>";
        return new Response(error.isEmpty() ? 200 : 401, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private Response gupUser(String rawQuery) {
        Map<String, String> params = params(rawQuery);
        String key = params.containsKey("lls-key") ? params.get("lls-key") : params.get("session-key");
        ObjectNode response = gupUsers.get(key == null ? "" : key);
        if (key == null) {
            response = mapper.createObjectNode();
            response.putObject("user");
        } else if (response == null) {
            return json(401, message("Unknown session"));
        }
        response = response.deepCopy().put("anonymousId",
                params.getOrDefault("anonymous-id", java.util.UUID.randomUUID().toString()));
        ObjectNode body = mapper.createObjectNode();
        body.putObject("meta").put("isAnonymous", key == null).put("isAuthenticatedInCurrentContext", key != null)
                .put("allRequirementsMet", key != null);
        body.set("response", response);
        return json(200, body);
    }

    /**
     * A newsletter sign-up, {"email", "businessUnitCode", "publications": [{"listCode", "subscribe"}]} posted
     * with an api_key: each publication of a list of files/newsletters.json in that business unit is kept
     * for the e-mail (or dropped, subscribe false); answers {"status", "message"}.
     */
    private Response newsletterSignUp(Map<String, String> query, byte[] body) {
        if (query.getOrDefault("api_key", "").isBlank()) {
            return json(403, message("Forbidden"));
        }
        try (InputStream in = ContentServer.class.getResourceAsStream("/files/newsletters.json")) {
            JsonNode lists = mapper.readTree(in).path("response").path("lists");
            JsonNode request = mapper.readTree(body);
            String email = request.path("email").asText();
            String unit = request.path("businessUnitCode").asText();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || request.path("publications").isEmpty()) {
                return json(400, message("An e-mail address and publications are required"));
            }
            for (JsonNode publication : request.path("publications")) {
                String code = publication.path("listCode").asText();
                boolean known = false;
                for (JsonNode list : lists) {
                    known |= list.path("listCode").asText().equals(code) && list.path("businessUnitCode").asText().equals(unit);
                }
                if (!known) {
                    return json(404, message("No newsletter " + code + " in " + unit));
                }
            }
            for (JsonNode publication : request.path("publications")) {
                ObjectNode signUp = mapper.createObjectNode().put("email", email).put("businessUnitCode", unit)
                        .put("listCode", publication.path("listCode").asText());
                newsletterSignUps.remove(signUp);
                if (publication.path("subscribe").asBoolean()) {
                    newsletterSignUps.add(signUp);
                }
            }
            return json(200, mapper.createObjectNode().put("status", "success").put("message", "Subscriptions updated"));
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            return json(400, message("Body is not JSON"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Form decoding of UTF-8 bytes; a '%' not followed by two hex digits is kept as it is. */
    private static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            int hi = i + 2 < in.length ? Character.digit(in[i + 1], 16) : -1;
            int lo = i + 2 < in.length ? Character.digit(in[i + 2], 16) : -1;
            if (in[i] == '+') {
                bytes.write(' ');
            } else if (in[i] == '%' && hi >= 0 && lo >= 0) {
                bytes.write(hi * 16 + lo);
                i += 2;
            } else {
                bytes.write(in[i]);
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private Response file(String name) {
        try (InputStream in = ContentServer.class.getResourceAsStream("/files/" + name)) {
            if (in == null || name.isEmpty() || name.endsWith("/")) {
                return json(404, message("Not found"));
            }
            String type = name.endsWith(".json") ? "application/json" : URLConnection.guessContentTypeFromName(name);
            return new Response(200, type != null ? type : "application/octet-stream", in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The crosswords of a date ("date=MM-dd-yyyy"): the games of files/crosswords/games.json (each keyed
     * by its yyyy-MM-dd date) published on or before it, the newest seven first; none before the first.
     */
    private Response puzzles(String rawQuery) {
        String date = null;
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.matches("date=[0-9]{2}-[0-9]{2}-[0-9]{4}")) {
                date = pair.substring(11) + "-" + pair.substring(5, 10);
            }
        }
        java.util.TreeMap<String, JsonNode> published = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        try (InputStream in = ContentServer.class.getResourceAsStream("/files/crosswords/games.json")) {
            for (JsonNode game : mapper.readTree(in).path("GameData")) {
                String key = game.fieldNames().next();
                if (date != null && key.compareTo(date) <= 0) {
                    published.put(key, game);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ObjectNode games = mapper.createObjectNode();
        ArrayNode list = games.putArray("GameData");
        published.values().stream().limit(7).forEach(list::add);
        return json(200, games);
    }

    /**
     * The weather locations of files/weather/locations.json for "q": for "lat,long" the nearest one,
     * else those whose name starts with q (case ignored).
     */
    private Response weatherSearch(String rawQuery) {
        String q = "";
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith("q=")) {
                q = decode(pair.substring(2)).trim().toLowerCase(Locale.ROOT);
            }
        }
        ArrayNode found = mapper.createArrayNode();
        try (InputStream in = ContentServer.class.getResourceAsStream("/files/weather/locations.json")) {
            JsonNode all = mapper.readTree(in);
            if (q.matches("-?[0-9.]+,-?[0-9.]+")) {
                double lat = Double.parseDouble(q.split(",")[0]);
                double lon = Double.parseDouble(q.split(",")[1]);
                JsonNode nearest = null;
                double best = Double.MAX_VALUE;
                for (JsonNode location : all) {
                    double dLat = lat - location.path("latitude").asDouble();
                    double dLon = lon - location.path("longitude").asDouble();
                    if (dLat * dLat + dLon * dLon < best) {
                        best = dLat * dLat + dLon * dLon;
                        nearest = location;
                    }
                }
                if (nearest != null) {
                    found.add(nearest);
                }
            } else if (!q.isEmpty()) {
                for (JsonNode location : all) {
                    if (location.path("name").asText().toLowerCase(Locale.ROOT).startsWith(q)) {
                        found.add(location);
                    }
                }
            }
            return new Response(200, "application/json; charset=utf-8", mapper.writeValueAsBytes(found));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ObjectNode message(String text) {
        return mapper.createObjectNode().put("message", text);
    }

    private Response json(int status, ObjectNode body) {
        try {
            return new Response(status, "application/json; charset=utf-8", mapper.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Internal Server Error";
        }
    }

    private static final class Response {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        Response(int status, String type, byte[] body) {
            this(status, type, body, null);
        }

        Response(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }
}
