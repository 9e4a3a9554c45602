package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's virtual numbers (part of BackendServer's API): the numbers a user has
 * (v2/getVirtualNumbers) and a number's state, which the app sets (v2/setVirtualNumberState), kept
 * in memory; numbers come from addNumber, as the real server holds them.
 */
public final class VirtualNumberEndpoints {

    private static final String ROOT = "/lordedexServices/v2/";

    private static final Map<String, Map<Integer, JsonObject>> numbers = new ConcurrentHashMap<>();

    private VirtualNumberEndpoints() {
    }

    /**
     * Adds the virtual number endpoints to the server.
     */
    public static void install(BackendServer server) {
        server.route(ROOT + "getVirtualNumbers", request -> {
            if (request.user == null) {
                return BackendServer.failed("User is not logged in");
            }
            JsonArray list = new JsonArray();
            numbersOf(request.user).values().forEach(list::add);
            return BackendServer.ok(list);
        });
        server.route(ROOT + "setVirtualNumberState", request -> {
            if (request.user == null) {
                return BackendServer.failed("User is not logged in");
            }
            JsonObject number = numbersOf(request.user).get(Integer.valueOf(request.param("numberId")));
            if (number == null) {
                return BackendServer.failed("Number not found");
            }
            number.addProperty("status", Integer.valueOf(request.param("state")));
            return BackendServer.ok(new JsonPrimitive("OK"));
        });
    }

    /**
     * Gives the user a virtual number in state 0.
     */
    public static void addNumber(String user, int numberId, String number) {
        JsonObject item = new JsonObject();
        item.addProperty("numberId", numberId);
        item.addProperty("number", number);
        item.addProperty("status", 0);
        numbersOf(user).put(numberId, item);
    }

    /**
     * The state the app last set for the user's number.
     */
    public static int state(String user, int numberId) {
        return numbersOf(user).get(numberId).get("status").getAsInt();
    }

    private static Map<Integer, JsonObject> numbersOf(String user) {
        return numbers.computeIfAbsent(user, key -> new ConcurrentHashMap<>());
    }
}
