package stubs.backend;

import com.google.gson.JsonObject;

/**
 * Stand-in for the backend's paid calls (part of BackendServer's API): the price of a call to a
 * phone number, and whether such a call may go out (the caller's balance, ProfileEndpoints', pays
 * a minute of it), which the signalling stand-in asks before it dials one.
 */
public final class CallEndpoints {

    private static final String ROOT = "/lordedexServices/v2/";
    private static final double OUT_CALL_PRICE = 0.05;

    private CallEndpoints() {
    }

    /**
     * Adds the paid-call endpoints to the server.
     */
    public static void install(BackendServer server) {
        // The price per minute of a call to the number, in the country its calling code names
        // (getCallPrice2 is the legacy screens' form of the same request).
        BackendServer.Endpoint callPrice = request -> {
            String number = request.param("number");
            if (number == null || number.replaceAll("\\D", "").isEmpty()) {
                return BackendServer.failed("Wrong number");
            }
            String digits = number.replaceAll("\\D", "");
            String phoneCode = digits.substring(0, Math.min(digits.startsWith("1") ? 1 : 3, digits.length()));
            JsonObject price = new JsonObject();
            price.addProperty("rate", "1");
            price.addProperty("currencyCode", "USD");
            price.add("callBack", item(OUT_CALL_PRICE * 2));
            price.add("outCall", item(OUT_CALL_PRICE));
            price.addProperty("phoneCode", phoneCode);
            price.addProperty("countryName", "+" + phoneCode);
            price.addProperty("freeMinutes", 0);
            return BackendServer.ok(price);
        };
        server.route(ROOT + "getCallPrice", callPrice);
        server.route(ROOT + "getCallPrice2", callPrice);
    }

    /**
     * Whether the user can pay a minute of a call to a phone number.
     */
    public static boolean canPayOutCall(String user) {
        return user != null && ProfileEndpoints.balance(user.startsWith("pn") ? user.substring(2) : user) >= OUT_CALL_PRICE;
    }

    private static JsonObject item(double price) {
        JsonObject item = new JsonObject();
        item.addProperty("price", price);
        item.addProperty("quantity", 1);
        return item;
    }
}
