package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's profile, balance and blocked-list endpoints (part of BackendServer's
 * API): each signed-in user has a profile (names, avatar file id and username, by which profileGet
 * finds it too), a balance and the numbers it blocked, kept in memory.
 */
public final class ProfileEndpoints {

    private static final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    private static final Map<String, Double> balances = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> blocked = new ConcurrentHashMap<>();
    private static final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    private ProfileEndpoints() {
    }

    /**
     * Adds the profile endpoints to the server.
     */
    public static void install(BackendServer server) {
        server.route("/lordedexServices/v2/profileGet", request -> {
            if (request.user == null) {
                return BackendServer.failed("User is not logged in");
            }
            String username = request.param("username");
            JsonObject profile = profiles.get(username == null || username.isEmpty() ? request.user : username);
            if (profile == null) {
                profile = profiles.values().stream().filter(p -> p.has("nickname") && p.get("nickname").getAsString().equalsIgnoreCase(username)).findFirst().orElse(null);
            }
            return profile == null ? BackendServer.failed("Profile not found") : BackendServer.ok(profile);
        });
        server.route("/lordedexServices/v2/profileEdit", request -> {
            if (request.user == null) {
                return BackendServer.failed("User is not logged in");
            }
            setProfile(request.user, request.param("fName"), request.param("lName"), request.param("img"));
            return BackendServer.ok(new JsonPrimitive(true));
        });
        server.route("/lordedexServices/v2/getuserbalance", request -> {
            if (request.user == null) {
                return BackendServer.failed("User is not logged in");
            }
            JsonObject balance = new JsonObject();
            balance.addProperty("balance", balances.getOrDefault(request.user, 0.0));
            balance.addProperty("currencyCode", "USD");
            return BackendServer.ok(balance);
        });
        server.route("/lordedexServices/v2/registerpushnotification", request -> {
            if (request.user == null) {
                return BackendServer.failed("User is not logged in");
            }
            pushTokens.put(request.user, request.param("deviceID"));
            return BackendServer.ok(new JsonPrimitive("true"));
        });
        server.route("/lordedexServices/v2/getBlockedNumbers", request -> {
            if (request.user == null) {
                return BackendServer.failed("User is not logged in");
            }
            JsonArray numbers = new JsonArray();
            blockedBy(request.user).forEach(numbers::add);
            return BackendServer.ok(numbers);
        });
        server.route("/lordedexServices/v2/addBlockedNumbers", request -> {
            if (request.user == null) {
                return BackendServer.failed("User is not logged in");
            }
            JsonParser.parseString(request.body).getAsJsonArray().forEach(number -> blockedBy(request.user).add(number.getAsString()));
            return BackendServer.ok(new JsonPrimitive("OK"));
        });
        server.route("/lordedexServices/v2/removeBlockedNumbers", request -> {
            if (request.user == null) {
                return BackendServer.failed("User is not logged in");
            }
            JsonParser.parseString(request.body).getAsJsonArray().forEach(number -> blockedBy(request.user).remove(number.getAsString()));
            return BackendServer.ok(new JsonPrimitive("OK"));
        });
    }

    /**
     * The numbers a user has blocked.
     */
    public static Set<String> blockedBy(String number) {
        return blocked.computeIfAbsent(number, key -> ConcurrentHashMap.newKeySet());
    }

    public static void setProfile(String number, String firstName, String lastName, String img) {
        JsonObject profile = new JsonObject();
        profile.addProperty("firstName", firstName);
        profile.addProperty("lastName", lastName);
        profile.addProperty("img", img);
        profiles.put(number, profile);
    }

    /**
     * Gives the user's profile the username (nickname), by which profileGet finds it too.
     */
    public static void setNickname(String number, String nickname) {
        profiles.computeIfAbsent(number, key -> new JsonObject()).addProperty("nickname", nickname);
    }

    public static JsonObject profile(String number) {
        return profiles.get(number);
    }

    public static void setBalance(String number, double balance) {
        balances.put(number, balance);
    }

    /**
     * The push token the user's device registered last.
     */
    public static String pushToken(String number) {
        return pushTokens.get(number);
    }

    public static double balance(String number) {
        return balances.getOrDefault(number, 0.0);
    }
}
