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
 * promo cards, the purchase limit, the roaming numbers, the web desk's sign-in, deleting the
 * account and the call-rates service, kept in memory per signed-in user. install() also points the virtual-numbers page
 * (LordedexMeServicesURI.VIRTUAL_NUMBERS_PAGE) and the rates service (RATES_SERVICE_DOMAIN) at this
 * server.
 */
public final class LegacyMoreEndpoints {

    private static final Map<String, Double> promoCards = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, JsonObject>> roamings = new ConcurrentHashMap<>();
    private static final Set<String> deletedUsers = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> webLogins = new ConcurrentHashMap<>();

    private static final JsonArray RATES = JsonParser.parseString("["
            + "{\"description\":\"Germany\",\"phoneCode\":\"49\",\"lendline\":0.02,\"mobile\":0.1},"
            + "{\"description\":\"United States\",\"phoneCode\":\"1\",\"lendline\":0.01,\"mobile\":0.01}]").getAsJsonArray();
    private static final Map<String, JsonArray> COUNTRY_PRICES = Map.of(
            "Germany", JsonParser.parseString("[{\"destination\":\"Germany landline\",\"code\":\"49\",\"price\":0.02},"
                    + "{\"destination\":\"Germany mobile\",\"code\":\"4915\",\"price\":0.1}]").getAsJsonArray(),
            "United States", JsonParser.parseString("[{\"destination\":\"United States\",\"code\":\"1\",\"price\":0.01}]").getAsJsonArray());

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

    /**
     * The user the web desk's QR code signed in, or null.
     */
    public static String webLogin(String qrCode) {
        return webLogins.get(qrCode);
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
        LordedexMeServicesURI.RATES_SERVICE_DOMAIN = "127.0.0.1:" + server.port();
        LordedexMeServicesURI.reDefineServer();
        // The rates service, in US dollars: the countries with their landline and mobile prices
        // and the top destinations, and a country's price list by number prefix.
        server.route("/rates/getPrices_Phone/USD", request -> {
            JsonObject body = new JsonObject();
            body.add("countries", RATES);
            JsonArray top = new JsonArray();
            top.add("Germany");
            body.add("top", top);
            body.addProperty("currenciesRate", 1.0);
            body.addProperty("currenciesCode", "USD");
            return BackendServer.ok(body);
        });
        server.route("/rates/getPrices_PhoneCountry/USD", request -> {
            JsonArray prices = COUNTRY_PRICES.get(String.valueOf(request.param("country")));
            if (prices == null) {
                return BackendServer.failed("No prices for " + request.param("country"));
            }
            JsonObject body = new JsonObject();
            body.addProperty("country", request.param("country"));
            body.addProperty("currency", "USD");
            body.addProperty("currenciesRate", 1.0);
            body.add("price", prices);
            return BackendServer.ok(body);
        });
        server.route("/lordedexServices/v2/chargingCard", signedIn(request -> {
            Double amount = promoCards.remove(String.valueOf(request.param("card")));
            if (amount == null) {
                return BackendServer.failed("Card not found");
            }
            ProfileEndpoints.setBalance(request.user, ProfileEndpoints.balance(request.user) + amount);
            return BackendServer.ok(new JsonPrimitive(true));
        }));
        // The purchase limit: this user may still buy credit (the purchase itself answers unpaid).
        server.route("/lordedexServices/v2/checkPurchasesLimit", signedIn(request -> BackendServer.ok(new JsonPrimitive(true))));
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
        // The web desk shows a QR code (its codes start with WEBDESK-); the app scans it and hands it
        // over with its account, which signs that web page in. Any other code is refused.
        server.route("/lordedexServices/v2/qr_app", request -> {
            String username = request.param("username");
            if (!server.checkPassword(username, request.param("password"))) {
                return BackendServer.failed("Wrong username or password");
            }
            String code = request.param("qrcode");
            if (code == null || code.isEmpty()) {
                return BackendServer.failed("QR code is missing");
            }
            if (!code.startsWith("WEBDESK-")) {
                return BackendServer.failed("Not a web desk code");
            }
            webLogins.put(code, username.startsWith("pn") ? username.substring(2) : username);
            return BackendServer.ok(new JsonPrimitive(""));
        });
        server.route("/lordedexServices/v2/deleteUser", signedIn(request -> {
            deletedUsers.add(request.user);
            return BackendServer.ok(new JsonPrimitive(""));
        }));
    }


    private static BackendServer.Endpoint signedIn(BackendServer.Endpoint endpoint) {
        return request -> request.user == null ? BackendServer.failed("User is not logged in") : endpoint.handle(request);
    }
}
