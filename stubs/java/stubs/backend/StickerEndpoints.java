package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Stand-in for the backend's sticker store (part of BackendServer's API): the sticker packs it
 * offers (v2/packagebycountryvirus) and a pack's details (v2/getpackage), kept in memory; packs
 * come from addPack, as the real server holds them.
 */
public final class StickerEndpoints {

    private static final String ROOT = "/lordedexServices/v2/";

    private static final Map<Integer, JsonObject> packs = new ConcurrentSkipListMap<>();

    private StickerEndpoints() {
    }

    /**
     * Adds the sticker endpoints to the server.
     */
    public static void install(BackendServer server) {
        server.route(ROOT + "packagebycountryvirus", request -> {
            JsonArray stickers = new JsonArray();
            packs.values().forEach(stickers::add);
            JsonObject body = new JsonObject();
            body.add("stickers", stickers);
            body.add("tabInfo", new JsonArray());
            body.add("banners", new JsonArray());
            return BackendServer.ok(body);
        });
        server.route(ROOT + "getStickersCountry", request -> BackendServer.ok(JsonParser.parseString("[\"WORLD WIDE\"]")));
        server.route(ROOT + "getpackage", request -> {
            JsonObject pack = packs.get(Integer.valueOf(request.param("stickerPackageId")));
            return pack == null ? BackendServer.failed("Package not found") : BackendServer.ok(pack);
        });
    }

    /**
     * Offers a free pack of count stickers.
     */
    public static void addPack(int id, String name, String description, int count) {
        JsonObject pack = new JsonObject();
        pack.addProperty("stickerPackageId", id);
        pack.addProperty("name", name);
        pack.addProperty("desc", description);
        pack.addProperty("author", "Lordedex");
        pack.addProperty("count", count);
        pack.addProperty("free", true);
        pack.addProperty("url", "stickers/" + id);
        packs.put(id, pack);
    }

    /**
     * Puts a price on a pack, one the user has not bought.
     */
    public static void setPrice(int id, String price) {
        JsonObject pack = packs.get(id);
        pack.addProperty("free", false);
        pack.addProperty("price", price);
        pack.addProperty("purchased", false);
    }
}
