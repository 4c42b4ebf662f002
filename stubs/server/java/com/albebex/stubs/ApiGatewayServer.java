/*
 * Stand-in for the carrier's API gateway and retail API that the app calls (the OAuth2 token
 * endpoint, the MMA test config and device reference endpoints, and the retail device status and
 * release endpoints), which can't be had. A plain JVM HTTP server on 127.0.0.1 at an ephemeral
 * port: it checks the client id and secret, issues bearer tokens that the later calls must carry,
 * serves the test configs it holds for a plmn and gid1, and records the device references and
 * device releases it is sent, where a run can read them.
 */
package com.albebex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApiGatewayServer implements AutoCloseable {
    /** One test config as the gateway holds it. */
    public static final class TestConfig {
        public final String plmn;
        public final String gid1;
        public final String customerId;
        public final String testConfig;

        public TestConfig(String plmn, String gid1, String customerId, String testConfig) {
            this.plmn = plmn;
            this.gid1 = gid1;
            this.customerId = customerId;
            this.testConfig = testConfig;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String basicCredentials;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<TestConfig> testConfigs = new CopyOnWriteArrayList<>();
    /** Device reference bodies received with a valid token, in order. */
    public final List<JsonObject> deviceReferences = new CopyOnWriteArrayList<>();
    /** Release requests received, in order. */
    public final List<JsonObject> releasedDevices = new CopyOnWriteArrayList<>();
    /** Number of device status checks answered. */
    public volatile int statusChecks;
    /** Milliseconds the token endpoint waits before it answers, as over a slow network. */
    public volatile long tokenDelayMillis;

    public ApiGatewayServer(String clientId, String clientSecret) throws IOException {
        basicCredentials = "Basic " + Base64.getEncoder()
                .encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.ISO_8859_1));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/generic/platform/v1/oauth2/token", this::token);
        server.createContext("/wireless/wholesale/mma/internal/v1/testConfig", this::testConfig);
        server.createContext("/wireless/wholesale/mma/app/v1/deviceReference", this::deviceReference);
        server.createContext("/retail-wireless/v1/device/myAccountApp/status", this::status);
        server.createContext("/retail-wireless/v1/device/myAccountApp/releaseDevice", this::releaseDevice);
        server.start();
    }

    /** Base URL ending with "/", as the app's settings take it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addTestConfig(TestConfig config) {
        testConfigs.add(config);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            Thread.sleep(tokenDelayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!"POST".equals(exchange.getRequestMethod())
                || !basicCredentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error("invalid_client"));
            return;
        }
        if (!"client_credentials".equals(formValue(form, "grant_type"))) {
            send(exchange, 400, error("unsupported_grant_type"));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        // Tokens added here stay valid until the server closes, whatever expires_in says, so a run
        // never gets the 401 that an OAuth2 server gives for a token used after its stated
        // lifetime.
        tokens.add(accessToken);
        Map<String, String> answer = new HashMap<>();
        answer.put("token_type", "Bearer");
        answer.put("access_token", accessToken);
        answer.put("scope", "mma");
        answer.put("expires_in", "3600");
        send(exchange, 200, gson.toJson(answer));
    }

    private void testConfig(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !authorized(exchange)) {
            send(exchange, 401, error("invalid_token"));
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String plmn = formValue(query, "plmn");
        String gid1 = formValue(query, "gid1");
        List<TestConfig> matches = new ArrayList<>();
        for (TestConfig config : testConfigs) {
            if (config.plmn.equals(plmn) && config.gid1.equals(gid1)) matches.add(config);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("testConfigList", matches);
        send(exchange, 200, gson.toJson(answer));
    }

    private void deviceReference(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !authorized(exchange)) {
            send(exchange, 401, error("invalid_token"));
            return;
        }
        JsonObject body = readJson(exchange);
        for (String field : new String[] {"pei", "deviceReference", "plmn", "gid1"}) {
            if (body == null || !body.has(field) || body.get(field).isJsonNull()
                    || body.get(field).getAsString().isEmpty()) {
                send(exchange, 400, "{\"status\":\"Missing " + field + "\"}");
                return;
            }
        }
        deviceReferences.add(body);
        send(exchange, 200, "{\"status\":\"Success\"}");
    }

    private void status(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        statusChecks++;
        send(exchange, 200, "{\"status\":\"UP\"}");
    }

    private void releaseDevice(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || body == null
                || !body.has("imei") || body.get("imei").isJsonNull() || body.get("imei").getAsString().isEmpty()) {
            send(exchange, 400, "{\"message\":\"Missing imei\"}");
            return;
        }
        releasedDevices.add(body);
        send(exchange, 200, "{\"message\":\"Success\"}");
    }

    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") && tokens.contains(header.substring(7));
    }

    private JsonObject readJson(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return gson.fromJson(text, JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String formValue(String form, String name) {
        if (form == null) return null;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String error(String code) {
        return "{\"error\":\"" + code + "\"}";
    }

    /** Answers with a JSON body; the Kafka stand-in answers the same way. */
    static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
