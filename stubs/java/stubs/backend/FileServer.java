package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import media.MediaUrlUtils;

/**
 * Stand-in for the file server the app puts its files on and fetches them from by id
 * (MediaUrlUtils' baseUrl: avatars, a conversation's images; the real one is not reachable here):
 * a JDK HTTP server on 127.0.0.1 that keeps each file PUT under its id in memory and answers a GET
 * of it. start() points MediaUrlUtils.baseUrl at it.
 */
public final class FileServer {

    private static FileServer current;

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * Starts the server once per process and points the app's file server address at it.
     */
    public static synchronized FileServer start() {
        if (current == null) {
            try {
                current = new FileServer();
            } catch (IOException e) {
                throw new IllegalStateException("file server stand-in can't start", e);
            }
        }
        MediaUrlUtils.setBaseUrl("http://127.0.0.1:" + current.server.getAddress().getPort() + "/files/");
        return current;
    }

    private FileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", this::serve);
        server.start();
    }

    /**
     * The bytes put under the id, or null when none were.
     */
    public byte[] file(String id) {
        return files.get(id);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] answer = new byte[0];
        int code = 200;
        if ("PUT".equals(exchange.getRequestMethod()) || "POST".equals(exchange.getRequestMethod())) {
            files.put(id, exchange.getRequestBody().readAllBytes());
        } else if (files.containsKey(id)) {
            answer = files.get(id);
        } else {
            code = 404;
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
