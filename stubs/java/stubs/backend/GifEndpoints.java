package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Stand-in for the backend's GIF service (v2/gifs/trending, v2/gifs/search, v2/gifs/categories,
 * as GifRepository asks it): pages of GIFs it makes itself, a small picture of one colour each,
 * handed out as data: links; a search's GIFs are named after the query.
 */
public final class GifEndpoints {

    private static final String ROOT = "/lordedexServices/v2/gifs/";
    private static final int TOTAL = 30;
    private static final String[][] CATEGORIES = {{"cats", "Cats"}, {"dance", "Dance"}, {"yes", "Yes"}};

    private GifEndpoints() {
    }

    public static void install(BackendServer server) {
        server.route(ROOT + "trending", request -> page("trending", request));
        server.route(ROOT + "search", request -> page(request.param("q"), request));
        server.route(ROOT + "categories", request -> {
            JsonArray tags = new JsonArray();
            for (String[] category : CATEGORIES) {
                JsonObject tag = new JsonObject();
                tag.addProperty("searchterm", category[0]);
                tag.addProperty("name", category[1]);
                tags.add(tag);
            }
            JsonObject body = new JsonObject();
            body.add("tags", tags);
            return new BackendServer.Response(200, body.toString());
        });
    }

    private static BackendServer.Response page(String name, BackendServer.Request request) {
        String pos = request.param("pos");
        int from = pos == null || pos.isEmpty() ? 0 : Integer.parseInt(pos);
        int limit = request.param("limit") == null ? 10 : Integer.parseInt(request.param("limit"));
        int to = Math.min(TOTAL, from + limit);
        JsonArray results = new JsonArray();
        for (int i = from; i < to; i++) {
            results.add(gif(name + "-" + i, i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("next", to < TOTAL ? String.valueOf(to) : "");
        body.add("results", results);
        return new BackendServer.Response(200, body.toString());
    }

    private static JsonObject gif(String id, int index) {
        String picture = picture(index);
        JsonArray dims = new JsonArray();
        dims.add(1);
        dims.add(1);
        JsonObject full = new JsonObject();
        full.addProperty("url", picture);
        full.addProperty("preview", picture);
        full.add("dims", dims);
        full.addProperty("size", 35);
        JsonObject media = new JsonObject();
        media.add("gif", full);
        media.add("tinygif", full.deepCopy());
        JsonArray mediaList = new JsonArray();
        mediaList.add(media);
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.addProperty("created", 1.0e9 + index);
        result.add("media", mediaList);
        return result;
    }

    /** A 1x1 GIF of a colour of its own. */
    private static String picture(int index) {
        byte[] gif = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            (byte) (index * 37), (byte) (index * 73), (byte) (index * 11), 0, 0, 0,
            ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'
        };
        return "data:image/gif;base64," + Base64.getEncoder().encodeToString(gif);
    }
}
