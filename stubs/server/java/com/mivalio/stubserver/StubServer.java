/*
 * Stand-in for the app's backend, its country-code service and its maps service, none of which
 * can be had here: one small server on the JDK's HTTP server that does the work the app's calls
 * ask for, on users, tasks and files it keeps in memory and on the data files beside it
 * (stubs/server/data). Every answer is the app's envelope {status, message, data}.
 */
package com.mivalio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /**
     * One call of the app, by the last part of its path.
     */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    public final Store store = new Store();

    /**
     * Listens on a free loopback port; every area registers its calls.
     */
    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        ConfigRoutes.register(this);
        AuthRoutes.register(this);
        ProfileRoutes.register(this);
        PaymentRoutes.register(this);
        MapsRoutes.register(this);
        FileRoutes.register(this);
        TaskRoutes.register(this);
        BookingRoutes.register(this);
        CatalogueRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * The route of a path, null when there is none (e.g. for a test to wrap it).
     */
    public Route routeOf(String path) {
        return routes.get(path);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /**
     * The base URL the app is pointed at, ending in "/".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        try {
            if (path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
                return;
            }
            Route route = routes.get(path.replaceAll("^/", ""));
            reply = route == null ? Reply.error(404, "No such call: " + path) : route.handle(new Request(exchange, this));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e.getMessage()));
        }
        byte[] body = reply.toJson().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void sendFile(HttpExchange exchange, String id) throws IOException {
        Store.StoredFile file = store.files.get(id);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", file.contentType);
        exchange.sendResponseHeaders(200, file.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file.bytes);
        }
    }

    /**
     * Keeps a file and gives the URL it is served back at.
     */
    public String keepFile(String name, String contentType, byte[] bytes) {
        String id = store.nextId() + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        store.files.put(id, new Store.StoredFile(contentType, bytes));
        return url() + "files/" + id;
    }

    /**
     * An answer: the envelope's status, message and data, plus any other top-level fields.
     */
    public static class Reply {
        final int status;
        final String message;
        final JsonElement data;
        final JsonObject extra = new JsonObject();

        private Reply(int status, String message, JsonElement data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }

        public static Reply ok(String message, JsonElement data) {
            return new Reply(200, message, data);
        }

        public static Reply error(int status, String message) {
            return new Reply(status, message, null);
        }

        /**
         * The answer to a request whose access token no user holds.
         */
        public static Reply sessionExpired() {
            return error(401, "Your session has expired. Please sign in again.");
        }

        public Reply with(String key, JsonElement value) {
            extra.add(key, value);
            return this;
        }

        String toJson() {
            JsonObject json = extra.deepCopy();
            json.addProperty("status", status);
            json.addProperty("message", message);
            if (data != null) {
                json.add("data", data);
            }
            return json.toString();
        }
    }
}
