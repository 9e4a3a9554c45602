package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's backend HTTP API (HTTPServicesApi, LordedexMeHTTPServices; the real
 * servers are not reachable here): a small server on 127.0.0.1 with in-memory state — users and
 * their passwords, sign-in sessions, the messages the signalling stand-in passed on — answering
 * the endpoints the engine's start, registration and messaging call, in the backend's
 * {status, message, body} form.
 *
 * start() also sets the app's server switch (LordedexMeConstants.USE_LOCAL_TEST_SERVER and the
 * local server address of LordedexMeServicesURI) to this server, so no call leaves 127.0.0.1.
 * Other parts add their endpoints with route(path, endpoint).
 */
public class BackendServer {

    /**
     * One endpoint: answers a request with the JSON the backend would send.
     */
    public interface Endpoint {
        Response handle(Request request);
    }

    /**
     * A request: its method, path, query and form parameters, body and the signed-in user.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;
        public final String user;

        Request(String method, String path, Map<String, String> params, String body, String user) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
            this.user = user;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public static class Response {
        final int code;
        final String json;
        final Map<String, String> headers = new HashMap<>();

        public Response(int code, String json) {
            this.code = code;
            this.json = json;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final String SESSION_COOKIE = "JSESSIONID";
    private static BackendServer current;

    private final HttpServer server;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private volatile boolean failing;

    /**
     * Starts the server once per process and points the app's server switch at it.
     */
    public static synchronized BackendServer start() {
        if (current == null) {
            try {
                current = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in can't start", e);
            }
        }
        current.pointAppAtServer();
        return current;
    }

    /**
     * The running server, or null when none was started.
     */
    public static synchronized BackendServer current() {
        return current;
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        engineRoutes();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    private void pointAppAtServer() {
        LordedexMeConstants.USE_LOCAL_TEST_SERVER = true;
        com.zalrebex.pinngleme.LordedexMeEngine.networkTimeHost = "127.0.0.1";
        LordedexMeServicesURI.SERVICE_DOMANE_ODESSA_LOCAL = "127.0.0.1:" + port();
        LordedexMeServicesURI.LORDEDEX_SERVICES_URL_LOCAL = baseUrl() + "/lordedexServices/";
        LordedexMeServicesURI.reDefineServer();
    }

    /**
     * Adds or replaces the endpoint of a path, e.g. "/lordedexServices/v2/signIn".
     */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /**
     * Forgets users, sessions, messages and calls, and stops failing.
     */
    public void reset() {
        passwords.clear();
        sessions.clear();
        messages.clear();
        calls.clear();
        failing = false;
    }

    /**
     * While set, every request is answered with HTTP 500, as a backend that is down.
     */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public void addUser(String username, String password) {
        passwords.put(normalize(username), password);
    }

    public boolean knowsUser(String username) {
        return username != null && passwords.containsKey(normalize(username));
    }

    public boolean checkPassword(String username, String password) {
        return username != null && password != null && password.equals(passwords.get(normalize(username)));
    }

    /**
     * Keeps a message the signalling stand-in carried; its JSON is the app's LordedexMeMessage.
     */
    public void storeMessage(JsonObject message) {
        message.addProperty("serverTime", System.currentTimeMillis());
        messages.add(message);
    }

    public List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    public void storeCall(String callId) {
        calls.add(callId);
    }

    public List<String> calls() {
        return new ArrayList<>(calls);
    }

    /**
     * Users sign in as "pn" + number; the backend keys them by the number.
     */
    private static String normalize(String username) {
        return username.startsWith("pn") ? username.substring(2) : username;
    }

    public static Response ok(JsonElement body) {
        return ok(body, "");
    }

    public static Response ok(JsonElement body, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", "SUCCESS");
        result.addProperty("message", message);
        result.add("body", body);
        return new Response(200, result.toString());
    }

    public static Response failed(String message) {
        return failed(message, null);
    }

    public static Response failed(String message, JsonElement body) {
        JsonObject result = new JsonObject();
        result.addProperty("status", "FAILED");
        result.addProperty("message", message);
        if (body != null) {
            result.add("body", body);
        }
        return new Response(200, result.toString());
    }

    private void engineRoutes() {
        Endpoint signIn = request -> {
            String username = request.param("username");
            String password = request.param("accessToken") != null ? request.param("accessToken") : request.param("password");
            if (!checkPassword(username, password)) {
                return failed("Wrong username or password");
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, normalize(username));
            return ok(JsonParser.parseString(new Gson().toJson(session)))
                    .header("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        };
        route("/lordedexServices/v2/signIn", signIn);
        route("/lordedexServices/v2/loginweb", signIn);
        route("/pinngleServices/v2/login", signIn);
        route("/lordedexServices/v2/getSyncUpdates", request -> {
            if (request.user == null) {
                return failed("User is not logged in");
            }
            return ok(new JsonObject());
        });
        Endpoint conversations = request -> {
            if (request.user == null) {
                return failed("User is not logged in");
            }
            return ok(lastMessages(request.user, since(request)));
        };
        route("/lordedexServices/v2/getLastConversationList", conversations);
        route("/lordedexServices/v2/getLastPrivateConversationList", request -> {
            if (request.user == null) {
                return failed("User is not logged in");
            }
            return ok(new JsonArray());
        });
        route("/lordedexServices/v2/getNewMessages", request -> {
            if (request.user == null) {
                return failed("User is not logged in");
            }
            JsonArray result = new JsonArray();
            String conversation = request.param("conversation_id");
            for (JsonObject message : messages) {
                if (isFor(message, request.user) && conversation != null && conversation.equals(chatOf(message, request.user))
                        && message.get("serverTime").getAsLong() > since(request)) {
                    result.add(asOfflineItem(message));
                }
            }
            return ok(result);
        });
        route("/lordedexServices/v2/registerpushnotification", request -> ok(JsonParser.parseString("true")));
    }

    private static long since(Request request) {
        String updateTs = request.param("updateTs");
        try {
            return updateTs == null ? 0 : Long.parseLong(updateTs);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean isFor(JsonObject message, String user) {
        return user.equals(number(message, "to")) || user.equals(number(message, "from"));
    }

    private static String number(JsonObject message, String field) {
        JsonElement value = message.get(field);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        String jid = value.getAsString();
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    static String chatOf(JsonObject message, String user) {
        return user.equals(number(message, "from")) ? number(message, "to") : number(message, "from");
    }

    /**
     * The newest message of each of the user's conversations after the given time.
     */
    private JsonArray lastMessages(String user, long since) {
        Map<String, JsonObject> last = new HashMap<>();
        for (JsonObject message : messages) {
            if (isFor(message, user) && message.get("serverTime").getAsLong() > since) {
                last.put(chatOf(message, user), message);
            }
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : last.entrySet()) {
            JsonObject item = asOfflineItem(entry.getValue());
            item.addProperty("conversationId", entry.getKey());
            result.add(item);
        }
        return result;
    }

    /**
     * A stored message in the form of the backend's message lists (LordedexMeOfflineMessageItem).
     */
    static JsonObject asOfflineItem(JsonObject message) {
        JsonObject item = new JsonObject();
        for (String field : new String[]{"msgId", "from", "to", "msg", "msgType", "msgInfo", "rel", "pid", "repId", "fileRemotePath"}) {
            JsonElement value = message.get(field);
            if (value != null && !value.isJsonNull()) {
                item.addProperty(field, value.getAsString());
            }
        }
        item.addProperty("time", message.get("serverTime").getAsLong());
        item.addProperty("type", "SINGLE_CHAT");
        return item;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        if (failing) {
            response = new Response(500, "{}");
        } else {
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = routes.get(path);
            if (endpoint == null) {
                response = new Response(404, failed("no such endpoint " + path).json);
            } else {
                String body = read(exchange.getRequestBody());
                Map<String, String> params = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), params);
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(body, params);
                }
                Request request = new Request(exchange.getRequestMethod(), path, params, body, userOf(exchange));
                response = endpoint.handle(request);
            }
        }
        byte[] bytes = response.json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(response.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String userOf(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && SESSION_COOKIE.equals(pair[0])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        return null;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
