// Stand-in for the app's own backend, which cannot be had: a small HTTP server on this machine that
// answers the app's catalogue, subscription and push requests from the data files beside it (the
// {server} marker in them becomes its own address) and keeps the push tokens and devices it is sent.
// Purchase verification is a licence check: every purchase it is asked about has expired.
package com.telmetia.celebritycam.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class StandInServer {
    /** The bodies of the push tokens the app uploaded, oldest first. */
    public final List<String> tokens = Collections.synchronizedList(new ArrayList<>());
    /** The purchases the app asked about, as the request bodies. */
    public final List<String> checks = Collections.synchronizedList(new ArrayList<>());
    /** The devices that uploaded their info, as "did app dtype version". */
    public final List<String> devices = Collections.synchronizedList(new ArrayList<>());
    private final Path data;
    private HttpServer server;

    public StandInServer(Path data) {
        this.data = data;
    }

    /** Starts on the given port of this machine, 0 for any free one, and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        switch (path) {
            case "animoji/version":
                json(exchange, "version.json");
                break;
            case "animoji/all":
                json(exchange, "catalogue.json");
                break;
            case "push/subscribe":
                json(exchange, "subscribe.json");
                break;
            case "push/token":
                tokens.add(body);
                reply(exchange, 200, "{\"code\":200}".getBytes(StandardCharsets.UTF_8));
                break;
            case "push/info":
                devices.add(String.join(" ", header(exchange, "did"), header(exchange, "app"),
                        header(exchange, "dtype"), header(exchange, "version")));
                reply(exchange, 200, "{\"code\":200}".getBytes(StandardCharsets.UTF_8));
                break;
            case "sub/v1/check":
                checks.add(body);
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                reply(exchange, 200, ("{\"code\":200,\"data\":{\"expiry_time\":\"" + now
                        + "\",\"server_time\":\"" + now + "\"}}").getBytes(StandardCharsets.UTF_8));
                break;
            default:
                Path file = data.resolve(path).normalize();
                if (file.startsWith(data.resolve("files")) || file.startsWith(data.resolve("icons"))) {
                    if (Files.isRegularFile(file)) {
                        reply(exchange, 200, Files.readAllBytes(file));
                        break;
                    }
                }
                reply(exchange, 404, new byte[0]);
        }
    }

    private void json(HttpExchange exchange, String name) throws IOException {
        String text = new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
        reply(exchange, 200, text.replace("{server}", url()).getBytes(StandardCharsets.UTF_8));
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
