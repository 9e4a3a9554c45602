package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's account endpoints that the legacy More tab calls (part of
 * BackendServer's API, beside ProfileEndpoints' balance and block list, which it installs too):
 * promo cards, the roaming numbers and deleting the account, kept in memory per signed-in user.
 * install() also points the virtual-numbers page (LordedexMeServicesURI.VIRTUAL_NUMBERS_PAGE) at
 * this server.
 */
public final class LegacyMoreEndpoints {

    private static final Map<String, Double> promoCards = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, JsonObject>> roamings = new ConcurrentHashMap<>();
    private static final Set<String> deletedUsers = ConcurrentHashMap.newKeySet();

    private LegacyMoreEndpoints() {
    }

    /**
     * A promo card the server knows; entering it adds its amount to the balance once.
     */
    public static void addPromoCard(String card, double amount) {
        promoCards.put(card, amount);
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
        ProfileEndpoints.install(server);
        LordedexMeServicesURI.VIRTUAL_NUMBERS_PAGE = server.baseUrl() + "/lordedexServices/did-numbers.html";
        server.route("/lordedexServices/v2/chargingCard", signedIn(request -> {
            Double amount = promoCards.remove(String.valueOf(request.param("card")));
            if (amount == null) {
                return BackendServer.failed("Card not found");
            }
            ProfileEndpoints.setBalance(request.user, ProfileEndpoints.balance(request.user) + amount);
            return BackendServer.ok(new JsonPrimitive(true));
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


    private static BackendServer.Endpoint signedIn(BackendServer.Endpoint endpoint) {
        return request -> request.user == null ? BackendServer.failed("User is not logged in") : endpoint.handle(request);
    }
}
