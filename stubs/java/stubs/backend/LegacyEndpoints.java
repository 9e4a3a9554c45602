package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the backend endpoints the legacy home screen's jobs call (part of BackendServer's
 * API): a conversation's history, from the messages the server carried; the address book's
 * contacts matched against the users.
 */
public final class LegacyEndpoints {

    private LegacyEndpoints() {
    }

    /**
     * Adds the legacy screens' endpoints to the server.
     */
    public static void install(BackendServer server) {
        // The messages of the user's conversation with "to", newest first, before the message
        // msgId when one is given, at most limit of them.
        server.route("/lordedexServices/v2/getOldMessages", request -> {
            if (request.user == null) {
                return BackendServer.failed("User is not logged in");
            }
            String with = request.param("to") == null ? "" : request.param("to").split("@")[0];
            String before = request.param("msgId");
            List<JsonObject> history = new ArrayList<>();
            for (JsonObject message : server.messages()) {
                if (before != null && before.equals(message.get("msgId").getAsString())) {
                    break;
                }
                if (BackendServer.isFor(message, request.user) && with.equals(BackendServer.chatOf(message, request.user))) {
                    history.add(message);
                }
            }
            int limit = request.param("limit") == null ? 20 : Integer.parseInt(request.param("limit"));
            JsonArray result = new JsonArray();
            for (int i = history.size() - 1; i >= 0 && result.size() < limit; i--) {
                result.add(BackendServer.asOfflineItem(history.get(i)));
            }
            return BackendServer.ok(result);
        });
        // The posted contacts, each with only its numbers of users (e.g. "+12015550100" for the
        // user 12015550100); a contact with none of them is left out.
        server.route("/lordedexServices/v2/saveContacts2", request -> {
            JsonArray users = new JsonArray();
            for (JsonElement contact : JsonParser.parseString(request.body).getAsJsonArray()) {
                JsonArray numbers = new JsonArray();
                for (JsonElement number : contact.getAsJsonObject().getAsJsonArray("numbers")) {
                    if (server.knowsUser(number.getAsJsonObject().get("number").getAsString().replace("+", ""))) {
                        numbers.add(number);
                    }
                }
                if (numbers.size() > 0) {
                    JsonObject user = contact.getAsJsonObject().deepCopy();
                    user.add("numbers", numbers);
                    users.add(user);
                }
            }
            return BackendServer.ok(users);
        });
    }
}
