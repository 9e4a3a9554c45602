package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's account endpoints that the legacy More tab calls (part of
 * BackendServer's API): the user's balance and promo cards, the block list, the roaming
 * numbers and deleting the account, kept in memory per signed-in user. install() also points the
 * virtual-numbers page (LordedexMeServicesURI.VIRTUAL_NUMBERS_PAGE) at this server.
 */
public final class LegacyMoreEndpoints {

    private static final Map<String, BigDecimal> balances = new ConcurrentHashMap<>();
    private static final Map<String, BigDecimal> promoCards = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> blocked = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, JsonObject>> roamings = new ConcurrentHashMap<>();
    private static final Set<String> deletedUsers = ConcurrentHashMap.newKeySet();

    private LegacyMoreEndpoints() {
    }

    /**
     * Sets the user's balance, in US dollars.
     */
    public static void setBalance(String user, String amount) {
        balances.put(user, new BigDecimal(amount));
    }

    /**
     * A promo card the server knows; entering it adds its amount to the balance once.
     */
    public static void addPromoCard(String card, String amount) {
        promoCards.put(card, new BigDecimal(amount));
    }

    public static BigDecimal balance(String user) {
        return balances.getOrDefault(user, BigDecimal.ZERO);
    }

    public static Set<String> blockedNumbers(String user) {
        return blocked.computeIfAbsent(user, key -> new LinkedHashSet<>());
    }

    /**
     * The user's roaming numbers by country.
     */
    public static Map<String, JsonObject> roamingNumbers(String user) {
        return roamings.computeIfAbsent(user, key -> new LinkedHashMap<>());
    }

    public static boolean isDeleted(String user) {
        return deletedUsers.contains(user);
    }

    /**
     * Adds the endpoints to the server.
     */
    public static void install(BackendServer server) {
        LordedexMeServicesURI.VIRTUAL_NUMBERS_PAGE = server.baseUrl() + "/lordedexServices/did-numbers.html";
        server.route("/lordedexServices/v2/getuserbalance", signedIn(request -> {
            JsonObject body = new JsonObject();
            body.addProperty("balance", balance(request.user));
            body.addProperty("currencyCode", "USD");
            return BackendServer.ok(body);
        }));
        server.route("/lordedexServices/v2/chargingCard", signedIn(request -> {
            BigDecimal amount = promoCards.remove(String.valueOf(request.param("card")));
            if (amount == null) {
                return BackendServer.failed("Card not found");
            }
            balances.put(request.user, balance(request.user).add(amount));
            return BackendServer.ok(new JsonPrimitive(true));
        }));
        server.route("/lordedexServices/v2/getBlockedNumbers",
                signedIn(request -> BackendServer.ok(new Gson().toJsonTree(new ArrayList<>(blockedNumbers(request.user))))));
        server.route("/lordedexServices/v2/addBlockedNumbers", signedIn(request -> {
            blockedNumbers(request.user).addAll(numbers(request.body));
            return BackendServer.ok(new JsonPrimitive(""));
        }));
        server.route("/lordedexServices/v2/removeBlockedNumbers", signedIn(request -> {
            blockedNumbers(request.user).removeAll(numbers(request.body));
            return BackendServer.ok(new JsonPrimitive(""));
        }));
        server.route("/lordedexServices/v2/getroaminglistiso", signedIn(request -> {
            JsonArray list = new JsonArray();
            roamingNumbers(request.user).values().forEach(list::add);
            return BackendServer.ok(list);
        }));
        server.route("/lordedexServices/v2/editroamingnumberiso", signedIn(request -> {
            JsonObject number = JsonParser.parseString(String.valueOf(request.param("roamingNumber"))).getAsJsonObject();
            JsonElement country = number.get("countryName");
            if (country == null || country.isJsonNull()) {
                return BackendServer.failed("Country is missing");
            }
            Map<String, JsonObject> numbers = roamingNumbers(request.user);
            JsonObject old = numbers.get(country.getAsString());
            number.addProperty("id", old != null ? old.get("id").getAsLong() : numbers.size() + 1);
            number.addProperty("isActive", old != null && old.get("isActive").getAsBoolean());
            numbers.put(country.getAsString(), number);
            return BackendServer.ok(new JsonPrimitive("OK"));
        }));
        server.route("/lordedexServices/v2/setroamingactiveiso", signedIn(request -> {
            String country = request.param("country");
            Map<String, JsonObject> numbers = roamingNumbers(request.user);
            if (country != null && !country.isEmpty() && !numbers.containsKey(country)) {
                return BackendServer.failed("No roaming number for " + country);
            }
            numbers.forEach((key, number) -> number.addProperty("isActive", key.equals(country)));
            return BackendServer.ok(new JsonPrimitive(""));
        }));
        server.route("/lordedexServices/v2/deleteroamingnumberiso", signedIn(request -> {
            if (roamingNumbers(request.user).remove(String.valueOf(request.param("country"))) == null) {
                return BackendServer.failed("No roaming number for " + request.param("country"));
            }
            return BackendServer.ok(new JsonPrimitive(""));
        }));
        server.route("/lordedexServices/v2/deleteUser", signedIn(request -> {
            deletedUsers.add(request.user);
            return BackendServer.ok(new JsonPrimitive(""));
        }));
    }

    private static List<String> numbers(String body) {
        List<String> numbers = new ArrayList<>();
        JsonParser.parseString(body).getAsJsonArray().forEach(number -> numbers.add(number.getAsString()));
        return numbers;
    }

    private static BackendServer.Endpoint signedIn(BackendServer.Endpoint endpoint) {
        return request -> request.user == null ? BackendServer.failed("User is not logged in") : endpoint.handle(request);
    }
}
