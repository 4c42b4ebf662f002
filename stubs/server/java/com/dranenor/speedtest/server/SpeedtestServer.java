// Stand-in for the speed test SDK vendor's server, which can't be had: it serves the named configs,
// the latency round trips, the download and upload transfers, the packet-loss probes and the result
// upload, over HTTP on an ephemeral port of 127.0.0.1. The SDK stand-in reaches it when the system
// property "speedtest.server" is set to url().
package com.dranenor.speedtest.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SpeedtestServer implements AutoCloseable {
    /**
     * The configs it holds, by name: JSON objects with tasks ("throughput", "captureDeviceState"),
     * latencyCount, downloadBytes, uploadBytes and probeCount.
     */
    public final Map<String, String> configs = new ConcurrentHashMap<>();
    /** The results posted to it, in the order they came. */
    public final List<String> results = new CopyOnWriteArrayList<>();
    /** The paths of the requests it served, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** A pause after each 64 KiB of a download, which makes the link slower. */
    public volatile int chunkDelayMillis;
    /** The probe numbers it answers with 404 instead of their number, which the SDK counts as lost. */
    public final Set<Integer> lostProbes = ConcurrentHashMap.newKeySet();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public SpeedtestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** The address to give the SDK. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            switch (path) {
                case "/config":
                    String config = configs.get(parameter(exchange, "name"));
                    if (config == null) {
                        exchange.sendResponseHeaders(404, -1);
                        break;
                    }
                    // The ISP it names is the device's address as the server sees it.
                    JsonObject answer = JsonParser.parseString(config).getAsJsonObject();
                    answer.addProperty("isp", exchange.getRemoteAddress().getAddress().getHostAddress());
                    send(exchange, answer.toString());
                    break;
                case "/latency":
                    send(exchange, "");
                    break;
                case "/probe":
                    String seq = parameter(exchange, "seq");
                    if (lostProbes.contains(Integer.valueOf(seq))) {
                        exchange.sendResponseHeaders(404, -1);
                        break;
                    }
                    send(exchange, seq);
                    break;
                case "/download":
                    download(exchange, Long.parseLong(parameter(exchange, "bytes")));
                    break;
                case "/upload":
                    send(exchange, Long.toString(exchange.getRequestBody().transferTo(OutputStream.nullOutputStream())));
                    break;
                case "/results":
                    results.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    send(exchange, "{\"response\":\"stored as result " + results.size() + "\"}");
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void download(HttpExchange exchange, long bytes) throws IOException {
        byte[] chunk = new byte[64 * 1024];
        new Random().nextBytes(chunk);
        exchange.sendResponseHeaders(200, bytes);
        OutputStream body = exchange.getResponseBody();
        for (long left = bytes; left > 0; left -= chunk.length) {
            body.write(chunk, 0, (int) Math.min(left, chunk.length));
            body.flush();
            try {
                Thread.sleep(chunkDelayMillis);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static String parameter(HttpExchange exchange, String name) {
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name)) return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
        }
        return "";
    }
}
