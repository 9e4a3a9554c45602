package stubs.backend;

import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's number verification (part of BackendServer's API): it issues a PIN
 * for a number, as the real server sends it by SMS or call, and takes the PIN back with the
 * account's password; the number then is a user of the server.
 */
public final class RegistrationEndpoints {

    private static final Map<String, String> issuedPins = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private RegistrationEndpoints() {
    }

    /**
     * Adds the verification endpoints to the server.
     */
    public static void install(BackendServer server) {
        server.route("/lordedexServices/v2/receiveCallOrSmsFromServer", request -> {
            String number = request.param("number");
            if (number == null || number.isEmpty()) {
                return BackendServer.failed("Wrong number");
            }
            issuedPins.put(number, String.format("%06d", random.nextInt(1_000_000)));
            return BackendServer.ok(new JsonPrimitive(""), "OK");
        });
        // The legacy screens' check: they send the PIN's last four digits and get the account's
        // new password back; a wrong PIN is answered with the body the PIN screen looks for.
        server.route("/lordedexServices/v2/sendPinCode", request -> {
            String number = request.param("number");
            String pin = request.param("pin");
            String issued = number == null ? null : issuedPins.get(number);
            if (issued == null) {
                return BackendServer.failed("Verification code not found");
            }
            if (pin == null || pin.length() != 4 || !issued.endsWith(pin)) {
                return BackendServer.failed("Invalid verification code", new JsonPrimitive("PIN_CODE_IS_WRONG"));
            }
            issuedPins.remove(number);
            String password = UUID.randomUUID().toString();
            server.addUser(number, password);
            return BackendServer.ok(new JsonPrimitive(password));
        });
        server.route("/lordedexServices/v2/isuserregistered",
                request -> BackendServer.ok(new JsonPrimitive(server.knowsUser(request.param("number")))));
        server.route("/lordedexServices/pn/setverify", request -> {
            String number = request.param("username");
            String pin = request.param("verifycode");
            String issued = number == null ? null : issuedPins.get(number);
            if (issued == null) {
                return BackendServer.failed("Verification code not found");
            }
            if (!issued.equals(pin)) {
                return BackendServer.failed("Invalid verification code");
            }
            issuedPins.remove(number);
            String password = request.param("password");
            server.addUser(number, password);
            return BackendServer.ok(new JsonPrimitive(password));
        });
        server.route("/lordedexServices/v2/profileEdit", request -> {
            if (request.user == null) {
                return BackendServer.failed("User is not logged in");
            }
            return BackendServer.ok(new JsonPrimitive(request.param("fName") != null && !request.param("fName").isEmpty()));
        });
    }

    /**
     * The PIN last issued for the number and not yet used, or null.
     */
    public static String issuedPin(String number) {
        return issuedPins.get(number);
    }

    public static void reset() {
        issuedPins.clear();
    }
}
