// Stand-in for the kit API server (api.snapkit.com): on loopback, answers POST /v1/config with
// the sample rate it was started with and keeps the bodies POSTed to /v1/sdk/metrics/...
package app.dupa.festival;

import com.dorberel.kit.sdk.core.networking.ClientFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KitServer {
    private final HttpServer server;
    private final Double sampleRate;
    private final Map<String, List<String>> received = new HashMap<>();
    private volatile int status = 200;

    private KitServer(HttpServer server, Double sampleRate) {
        this.server = server;
        this.sampleRate = sampleRate;
    }

    /**
     * Starts on 127.0.0.1 (port 0: any free port) and points ClientFactory at it. A null rate is
     * answered as a config without sampleRate.
     */
    public static KitServer start(int port, Double sampleRate) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        KitServer kit = new KitServer(http, sampleRate);
        http.createContext("/", kit::handle);
        http.start();
        System.setProperty(ClientFactory.BASE_URL_PROPERTY, kit.baseUrl());
        return kit;
    }

    /**
     * Every later request is answered with this HTTP status (200 is the normal answer); 0 closes
     * the connection without an answer, which the client sees as an I/O failure.
     */
    public KitServer status(int status) {
        this.status = status;
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The bodies of every request that reached path so far, answered or not. */
    public synchronized List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    /** Waits up to timeoutMs for count requests to path; returns what came. */
    public synchronized List<String> await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (received.getOrDefault(path, List.of()).size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return received(path);
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(ClientFactory.BASE_URL_PROPERTY);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
            notifyAll();
        }
        int code = status;
        if (code == 0) {
            // The server closes the connection when a handler throws.
            throw new IOException("closed without an answer");
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
        } else if (code == 200 && !path.equals("/v1/config") && !path.startsWith("/v1/sdk/metrics/")) {
            code = 404;
        }
        byte[] answer = new byte[0];
        if (code == 200 && path.equals("/v1/config")) {
            String rate = sampleRate == null ? "" : "\"sampleRate\":" + sampleRate;
            answer = ("{\"data\":{\"config\":{\"skateConfig\":{" + rate + "}}}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (code != 200) {
            answer = ("{\"error\":\"status " + code + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        // A length of -1 makes HttpServer send no body; 0 would mean a chunked one.
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
