package com.garrilix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's server, which cannot be had here. It answers GET /api/NAME?k=v&... with
 * the data file stubs/data/NAME_V1_V2....json, the values taken in the order of their parameter
 * names, and with 404 where no such file is; GET /api/FILE sends the data folder's file of that
 * name as it is (the feature list's icons). Run: java stubs/src/com/garrilix/stub/StubServer.java [port]
 */
public class StubServer {

    public static final int PORT = 18089;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    /** Starts the server on this machine's loopback once; later calls keep the running one. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", StubServer::answer);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        StringBuilder name = new StringBuilder(exchange.getRequestURI().getPath().substring("/api/".length()));
        Path data = Paths.get(System.getProperty("stub.data", "stubs/data"));
        Path asked = data.resolve(name.toString());
        if (!name.toString().contains("..") && Files.isRegularFile(asked)) {
            String type = URLConnection.guessContentTypeFromName(name.toString());
            send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(asked));
            return;
        }
        Map<String, String> params = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        params.values().forEach(v -> name.append('_').append(v));
        Path file = data.resolve(name + ".json");
        byte[] body;
        int code;
        if (!name.toString().contains("..") && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            code = 200;
        } else {
            body = "{\"msg\":\"no data\"}".getBytes(StandardCharsets.UTF_8);
            code = 404;
        }
        send(exchange, code, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
