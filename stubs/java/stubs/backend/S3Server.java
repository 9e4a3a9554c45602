package stubs.backend;

import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Amazon S3 (the storage the app's TransferUtility transfers go to; the real service
 * is not reachable here): a small server on 127.0.0.1 that stores the objects put to it in memory
 * and serves them back, as S3's REST API does for path-style requests (PUT, GET with a range,
 * HEAD, DELETE of bucket/key). start() points the app's S3 client at it
 * (LordedexMeServicesURI.AWS_S3_ENDPOINT), so no transfer leaves 127.0.0.1.
 */
public class S3Server {

    private static final long LATENCY_MILLIS = 250;

    private static S3Server current;

    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    /**
     * Starts the server once per process; call before the engine starts, which builds the S3 client.
     */
    public static synchronized S3Server start() {
        if (current == null) {
            try {
                current = new S3Server();
            } catch (IOException e) {
                throw new IllegalStateException("S3 stand-in can't start", e);
            }
        }
        LordedexMeServicesURI.AWS_S3_ENDPOINT = "http://127.0.0.1:" + current.server.getAddress().getPort();
        return current;
    }

    private S3Server() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /**
     * Adds the backend's signing of S3 addresses (v2/getSignedUrl: bucket, method, path) to the
     * backend stand-in: the address of the object here.
     */
    public void install(BackendServer backend) {
        backend.route("/lordedexServices/v2/getSignedUrl", request -> BackendServer.ok(new JsonPrimitive(
                LordedexMeServicesURI.AWS_S3_ENDPOINT + "/" + request.param("bucket") + "/" + request.param("path"))));
    }

    /** Stores an object, e.g. put("whitel/lordedex/pinnglestickers/android/7/7.zip", bytes). */
    public void put(String bucketAndKey, byte[] content) {
        objects.put(bucketAndKey, content);
    }

    /** The object stored under bucket/key, or null. */
    public byte[] object(String bucketAndKey) {
        return objects.get(bucketAndKey);
    }

    private void serve(HttpExchange exchange) throws IOException {
        // a network's time to answer: the app attaches its listener to a transfer right after TransferUtility starts it,
        // and a transfer that ended before that would go unheard
        try {
            Thread.sleep(LATENCY_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), "UTF-8");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] content = objects.get(name);
        switch (exchange.getRequestMethod()) {
            case "PUT":
                content = isChunked(exchange) ? unchunk(body) : body;
                objects.put(name, content);
                exchange.getResponseHeaders().add("ETag", etag(content));
                exchange.sendResponseHeaders(200, -1);
                break;
            case "DELETE":
                objects.remove(name);
                exchange.sendResponseHeaders(204, -1);
                break;
            default:
                if (content == null) {
                    byte[] error = ("<Error><Code>NoSuchKey</Code><Key>" + name + "</Key></Error>").getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().add("Content-Type", "application/xml");
                    send(exchange, 404, error);
                    break;
                }
                exchange.getResponseHeaders().add("ETag", etag(content));
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                if (range != null) {
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
                }
                send(exchange, range == null ? 200 : 206, Arrays.copyOfRange(content, from, content.length));
        }
        exchange.close();
    }

    private static void send(HttpExchange exchange, int code, byte[] content) throws IOException {
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(content.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    /** The SDK signs a put's payload in chunks ("aws-chunked"). */
    private static boolean isChunked(HttpExchange exchange) {
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        return (sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"));
    }

    /** The data of "size;chunk-signature=...\r\n data \r\n" chunks, up to the empty one. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = indexOfCrLf(body, at);
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static int indexOfCrLf(byte[] body, int from) {
        for (int i = from; i < body.length - 1; i++) {
            if (body[i] == '\r' && body[i + 1] == '\n') {
                return i;
            }
        }
        return body.length;
    }

    private static String etag(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
