/*
 * Stand-in for the app's content API, a GraphQL-over-GET service that cannot be had here: an HTTP server
 * on 127.0.0.1 answering the app's queries from the content in src/main/resources/content, and serving
 * src/main/resources/files (configuration files and such) under /files/.
 */
package com.alravik.stubs.contentserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Routes:
 * <ul>
 * <li>GET /graphql and /origin-staging-graphql (the app's prod and staging URLs) with
 * {@code query=<document>}: {"data": ...} or {"errors": [...]}; the x-api-key header is required
 * (403 without it, or with another key than the one the server was started with); x-sitecode is the site
 * for a front or breakingNews field given no siteCode;</li>
 * <li>GET /files/&lt;path&gt;: the file src/main/resources/files/&lt;path&gt;.</li>
 * </ul>
 * The text "{baseUrl}" in content values becomes {@link #baseUrl()}, so content can point at served files.
 */
public final class ContentServer {

    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final String apiKey;
    private final QueryRunner runner;
    private final ObjectMapper mapper = new ObjectMapper();

    private ContentServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentStore store = new ContentStore(mapper, baseUrl());
        runner = new QueryRunner(store, new Search(store, mapper), mapper);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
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
            throw new IllegalStateException("content server cannot listen on port " + port, e);
        }
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port (default 8089) [API key (default: any)]]. Runs until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ContentServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("content server at " + server.baseUrl() + " (graphql, origin-staging-graphql, files/)");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
                sendJson(exchange, 405, message("Method not allowed"));
            } else if (path.equals("/graphql") || path.equals("/origin-staging-graphql")) {
                graphql(exchange);
            } else if (path.startsWith("/files/") && !path.contains("..")) {
                file(exchange, path.substring("/files/".length()));
            } else {
                sendJson(exchange, 404, message("Not found"));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, message(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void graphql(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("x-api-key");
        if (key == null || key.isBlank() || (apiKey != null && !apiKey.equals(key))) {
            sendJson(exchange, 403, message("Forbidden"));
            return;
        }
        String query = queryParameter(exchange.getRequestURI().getRawQuery());
        if (query == null || query.isBlank()) {
            sendJson(exchange, 400, message("Missing query parameter 'query'"));
            return;
        }
        sendJson(exchange, 200, runner.run(query, exchange.getRequestHeaders().getFirst("x-sitecode")));
    }

    /**
     * The "query" parameter, form-decoded ('+' is a space). When it comes first it runs to the end of the
     * query string, '&' and all, as a document appended to the URL unencoded may hold one.
     */
    static String queryParameter(String rawQuery) {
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

    private void file(HttpExchange exchange, String name) throws IOException {
        try (InputStream in = ContentServer.class.getResourceAsStream("/files/" + name)) {
            if (in == null || name.isEmpty() || name.endsWith("/")) {
                sendJson(exchange, 404, message("Not found"));
                return;
            }
            byte[] body = in.readAllBytes();
            String type = name.endsWith(".json") ? "application/json" : URLConnection.guessContentTypeFromName(name);
            send(exchange, 200, type != null ? type : "application/octet-stream", body);
        }
    }

    private ObjectNode message(String text) {
        return mapper.createObjectNode().put("message", text);
    }

    private void sendJson(HttpExchange exchange, int status, ObjectNode json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", mapper.writeValueAsBytes(json));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
