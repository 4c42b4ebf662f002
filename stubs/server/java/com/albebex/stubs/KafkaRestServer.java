/*
 * Stand-in for the Kafka REST endpoint that the drive-test data ("roadrunner") is uploaded to,
 * which can't be had. An HTTPS server on 127.0.0.1 at an ephemeral port, with a self-signed key
 * pair that the JDK's keytool makes when the server starts. It accepts
 * POST kafka/{version}/clusters/{cluster id}/topics/{topic}/records/ only with the Basic
 * credentials it was given and a body of the form {"value":{"type":"JSON","data":...}}, keeps each
 * record with its cluster and topic where a run can read them, and answers 200. The run, not the
 * app, trusts its certificate: sslContext() gives a context that does.
 */
package com.albebex.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class KafkaRestServer implements AutoCloseable {
    /** One accepted record: the data of its value, and where it was sent. */
    public static final class Record {
        public final String cluster;
        public final String topic;
        public final JsonElement data;

        Record(String cluster, String topic, JsonElement data) {
            this.cluster = cluster;
            this.topic = topic;
            this.data = data;
        }
    }

    private static final Pattern RECORDS =
            Pattern.compile("/kafka/[^/]+/clusters/([^/]+)/topics/([^/]+)/records/?");
    private static final char[] PASSWORD = "kafka-stand-in".toCharArray();

    /** Records accepted, in order of arrival. */
    public final List<Record> records = new CopyOnWriteArrayList<>();
    /** Number of requests turned away for their credentials. */
    public volatile int refused;

    private final String basicCredentials;
    private final SSLContext sslContext;
    private final HttpsServer server;

    public KafkaRestServer(String user, String password) throws Exception {
        basicCredentials = "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
        sslContext = selfSignedContext();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/kafka/", this::records);
        server.start();
    }

    /** Base URL ending with "/", as the app's settings take it. */
    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A context holding the server's key pair and trusting its certificate. */
    public SSLContext sslContext() {
        return sslContext;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void records(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher path = RECORDS.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            ApiGatewayServer.send(exchange, 404, "{\"error_code\":404,\"message\":\"Not found\"}");
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            ApiGatewayServer.send(exchange, 405, "{\"error_code\":405,\"message\":\"Method not allowed\"}");
        } else if (!basicCredentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            refused++;
            ApiGatewayServer.send(exchange, 401, "{\"error_code\":401,\"message\":\"Unauthorized\"}");
        } else {
            JsonElement data;
            try {
                JsonObject value = JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("value");
                if (!"JSON".equals(value.get("type").getAsString())) throw new IllegalStateException();
                data = value.get("data");
            } catch (RuntimeException e) {
                ApiGatewayServer.send(exchange, 400, "{\"error_code\":400,\"message\":\"Bad request\"}");
                return;
            }
            records.add(new Record(path.group(1), path.group(2), data));
            ApiGatewayServer.send(exchange, 200, "{\"error_code\":200,\"cluster_id\":\"" + path.group(1) + "\",\"topic_name\":\""
                    + path.group(2) + "\",\"partition_id\":0,\"offset\":" + (records.size() - 1) + "}");
        }
    }

    /** Makes a key pair for 127.0.0.1 with keytool and builds a context around it. */
    private static SSLContext selfSignedContext() throws Exception {
        File dir = Files.createTempDirectory("kafka-stand-in").toFile();
        File store = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "kafka", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        store.delete();
        dir.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }
}
