package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the backend's public channels (part of BackendServer's API): the channel
 * categories, the channels of a category and each channel's posts, kept in memory. Categories,
 * channels and posts come from addCategory/addChannel/addPost, as the real server holds them from
 * its users; a channel a user creates (createRoom) joins them, its link checked free first.
 * The followers of a channel (follow), as the signalling server lists them (members) and its owner
 * takes them off (kick), are kept here too; the signalling server's top channels (top) and search by name
 * (search) are answered from the channels held.
 */
public final class ChannelEndpoints {

    private static final String ROOT = "/lordedexServices/v2/";

    private static final Map<Integer, JsonObject> categories = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> channels = new ConcurrentHashMap<>();
    private static final Map<String, List<JsonObject>> posts = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> followers = new ConcurrentHashMap<>();
    private static final AtomicLong clock = new AtomicLong(1_000);

    private ChannelEndpoints() {
    }

    /**
     * Adds the channel endpoints to the server.
     */
    public static void install(BackendServer server) {
        installCreation(server);
        installLikes(server);
        server.route(ROOT + "getChannelCategories", request -> {
            boolean withSubcategories = "true".equals(request.param("withSubcategories"));
            JsonArray body = new JsonArray();
            for (JsonObject category : categories.values()) {
                if (withSubcategories || !category.has("categoryId")) {
                    JsonObject answer = category.deepCopy();
                    answer.addProperty("totalCount", channelsOf(category.get("id").getAsInt()).size());
                    body.add(answer);
                }
            }
            return BackendServer.ok(body);
        });
        server.route(ROOT + "getCategoryWithAllChannels", request -> {
            List<JsonObject> found = channelsOf(Integer.parseInt(request.param("categoryId")));
            JsonObject body = new JsonObject();
            body.addProperty("totalCount", found.size());
            JsonArray list = new JsonArray();
            found.forEach(list::add);
            body.add("channels", list);
            return BackendServer.ok(body);
        });
        // The top-level categories, each with its channels and those of its subcategories.
        server.route(ROOT + "getCategoriesWithChannels", request -> {
            JsonArray body = new JsonArray();
            for (JsonObject category : categories.values()) {
                if (!category.has("categoryId")) {
                    List<JsonObject> found = channelsOf(category.get("id").getAsInt());
                    JsonObject answer = category.deepCopy();
                    answer.addProperty("totalCount", found.size());
                    JsonArray list = new JsonArray();
                    found.forEach(list::add);
                    answer.add("channels", list);
                    body.add(answer);
                }
            }
            return BackendServer.ok(body);
        });
        server.route(ROOT + "getChannelInfo", request -> {
            JsonObject channel = channels.get(request.param("pid"));
            if (channel == null) {
                return BackendServer.failed("Channel not found");
            }
            JsonObject body = new JsonObject();
            body.add("pid", channel.get("pid"));
            body.add("subject", channel.get("subject"));
            body.add("description", channel.get("description"));
            body.addProperty("count", channel.get("subscribersCount").getAsString());
            return BackendServer.ok(body);
        });
        // The posts before messageId (all when it is missing), newest first, at most count.
        server.route(ROOT + "publicChatGetOlder", request -> {
            String channelId = request.param("channelId");
            if (!channels.containsKey(channelId)) {
                return BackendServer.failed("Channel not found");
            }
            List<JsonObject> list = postsOf(channelId);
            int end = list.size();
            String before = request.param("messageId");
            for (int i = 0; before != null && i < list.size(); i++) {
                if (list.get(i).get("msgId").getAsString().equals(before)) {
                    end = i;
                }
            }
            String count = request.param("count");
            int start = Math.max(0, end - (count == null ? end : Integer.parseInt(count)));
            JsonArray body = new JsonArray();
            for (int i = end - 1; i >= start; i--) {
                body.add(list.get(i));
            }
            return BackendServer.ok(body);
        });
        // The posts after messageId (all when it is missing), oldest first.
        server.route(ROOT + "publicChatGetNewer", request -> {
            String channelId = request.param("channelId");
            if (!channels.containsKey(channelId)) {
                return BackendServer.failed("Channel not found");
            }
            List<JsonObject> list = postsOf(channelId);
            String after = request.param("messageId");
            int start = 0;
            for (int i = 0; after != null && i < list.size(); i++) {
                if (list.get(i).get("msgId").getAsString().equals(after)) {
                    start = i + 1;
                }
            }
            JsonArray body = new JsonArray();
            list.subList(start, list.size()).forEach(body::add);
            return BackendServer.ok(body);
        });
    }

    /**
     * A user's like of a post: oldState and newState are the user's like states (0 none, 1 like,
     * 2 dislike); the post's counts change by them and its counts come back with the new state.
     */
    private static void installLikes(BackendServer server) {
        server.route(ROOT + "publicChatLike", request -> {
            String msgId = request.param("messageId");
            JsonObject post = null;
            for (JsonObject candidate : postsOf(request.param("channelId"))) {
                if (candidate.get("msgId").getAsString().equals(msgId)) {
                    post = candidate;
                }
            }
            if (post == null) {
                return BackendServer.failed("Message not found");
            }
            String oldState = request.param("oldState");
            String newState = request.param("newState");
            synchronized (post) {
                count(post, oldState, -1);
                count(post, newState, 1);
            }
            JsonObject body = new JsonObject();
            body.addProperty("channelId", request.param("channelId"));
            body.addProperty("msgId", msgId);
            body.add("likes", post.get("likes"));
            body.add("dislikes", post.get("dislikes"));
            body.addProperty("tumbState", newState);
            return BackendServer.ok(body);
        });
    }

    private static void count(JsonObject post, String state, int change) {
        String key = "1".equals(state) ? "likes" : "2".equals(state) ? "dislikes" : null;
        if (key != null) {
            post.addProperty(key, String.valueOf(Math.max(0, post.get(key).getAsInt() + change)));
        }
    }

    private static void installCreation(BackendServer server) {
        // A link is free while no channel holds it.
        server.route(ROOT + "CheckAccessLink", request -> linkTaken(request.param("link"))
                ? BackendServer.failed("Link already exists") : BackendServer.ok(new JsonPrimitive("OK")));
        // A new channel of the signed-in user, in its sub-category (else its category): its pid.
        server.route(ROOT + "createRoom", request -> {
            JsonObject item = JsonParser.parseString(request.body).getAsJsonObject();
            String subject = item.get("name").getAsString();
            String link = item.get("link").getAsString();
            boolean taken = linkTaken(link);
            for (JsonObject channel : channels.values()) {
                taken |= channel.get("subject").getAsString().equals(subject);
            }
            if (taken) {
                return BackendServer.failed("Channel with this link or subject already exist");
            }
            int subcategory = item.get("subcategoryId").getAsInt();
            String pid = "pid" + clock.incrementAndGet();
            addChannel(pid, subject, subcategory > 0 ? subcategory : item.get("categoryId").getAsInt());
            channels.get(pid).addProperty("description", item.get("description").getAsString());
            channels.get(pid).addProperty("link", link);
            channels.get(pid).addProperty("owner", request.user);
            follow(pid, request.user);
            return BackendServer.ok(new JsonPrimitive(pid));
        });
        // The owner's change of the channel: the body's fields that are set (a link other than its
        // own only while no channel holds it).
        server.route(ROOT + "updateChannel", request -> {
            JsonObject channel = channels.get(request.param("channelId"));
            if (channel == null) {
                return BackendServer.failed("Channel not found");
            }
            if (!channel.has("owner") || !channel.get("owner").getAsString().equals(request.user)) {
                return BackendServer.failed("Only the channel's owner may change it");
            }
            JsonObject data = JsonParser.parseString(request.body).getAsJsonObject();
            if (data.has("link") && !data.get("link").getAsString().equalsIgnoreCase(channel.get("link").getAsString())
                    && linkTaken(data.get("link").getAsString())) {
                return BackendServer.failed("Link already exists");
            }
            String[][] fields = {{"name", "subject"}, {"description", "description"}, {"link", "link"}, {"avatar", "avatar"}};
            for (String[] field : fields) {
                if (data.has(field[0])) {
                    channel.add(field[1], data.get(field[0]));
                }
            }
            return BackendServer.ok(new JsonPrimitive("OK"));
        });
    }

    private static boolean linkTaken(String link) {
        for (JsonObject channel : channels.values()) {
            if (channel.has("link") && channel.get("link").getAsString().equalsIgnoreCase(link)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The channel's info as the signalling server sends it (PUBLIC_ROOM_INFO), with the user's
     * role in it: "1" owner, "3" follower, "0" none; null for a channel the server does not hold.
     */
    public static JsonObject info(String pid, String user) {
        JsonObject channel = channels.get(pid);
        if (channel == null) {
            return null;
        }
        String owner = channel.has("owner") ? channel.get("owner").getAsString() : "";
        JsonObject info = new JsonObject();
        info.addProperty("roomName", pid);
        info.add("subject", channel.get("subject"));
        info.add("description", channel.get("description"));
        info.add("link", channel.get("link"));
        info.addProperty("count", channel.get("subscribersCount").getAsString());
        info.addProperty("ownersStr", owner);
        info.addProperty("adminsStr", "");
        info.addProperty("imghash", "");
        info.addProperty("deleted", "0");
        info.addProperty("role", owner.equals(user) ? "1" : followers.getOrDefault(pid, Set.of()).contains(user) ? "3" : "0");
        return info;
    }

    /**
     * The top channels as the signalling server pages them (TOP_CHANNELS): the most followed first,
     * limit of them from offset, each as [pid, subject, followers].
     */
    public static JsonArray top(int offset, int limit) {
        List<JsonObject> all = new ArrayList<>(channels.values());
        all.sort(Comparator.comparingInt((JsonObject channel) -> -channel.get("subscribersCount").getAsInt())
                .thenComparing(channel -> channel.get("subject").getAsString()));
        JsonArray page = new JsonArray();
        for (JsonObject channel : all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))) {
            JsonArray item = new JsonArray();
            item.add(channel.get("pid"));
            item.add(channel.get("subject"));
            item.add(channel.get("subscribersCount").getAsString());
            page.add(item);
        }
        return page;
    }

    /**
     * The channels whose name holds the query, in any case, as the signalling server answers a
     * search (SEARCHED_CHANNELS): the query as its key, each channel's name (pid), subject and
     * description.
     */
    public static JsonObject search(String query) {
        JsonArray found = new JsonArray();
        for (JsonObject channel : channels.values()) {
            if (channel.get("subject").getAsString().toLowerCase().contains(query.toLowerCase())) {
                JsonObject item = new JsonObject();
                item.add("name", channel.get("pid"));
                item.add("subject", channel.get("subject"));
                item.add("description", channel.get("description"));
                found.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("searchKey", query);
        result.add("channelSearchObjectList", found);
        return result;
    }

    /**
     * The user follows the channel (counted once); false for a channel the server does not hold.
     */
    public static boolean follow(String pid, String user) {
        JsonObject channel = channels.get(pid);
        if (channel != null && followers.computeIfAbsent(pid, id -> ConcurrentHashMap.newKeySet()).add(user)) {
            channel.addProperty("subscribersCount", channel.get("subscribersCount").getAsInt() + 1);
        }
        return channel != null;
    }

    /**
     * The channel's followers (its owner aside), sorted, limit of them from offset; null for a
     * channel the server does not hold.
     */
    public static List<String> members(String pid, int offset, int limit) {
        if (!channels.containsKey(pid)) {
            return null;
        }
        List<String> all = new ArrayList<>(followers.getOrDefault(pid, Set.of()));
        all.remove(channels.get(pid).has("owner") ? channels.get(pid).get("owner").getAsString() : null);
        Collections.sort(all);
        return all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
    }

    /**
     * The channel's owner takes the follower off the channel: whether the follower was taken off.
     */
    public static boolean kick(String pid, String follower, String user) {
        JsonObject channel = channels.get(pid);
        if (channel == null || !channel.has("owner") || !channel.get("owner").getAsString().equals(user)
                || !followers.getOrDefault(pid, Set.of()).contains(follower)) {
            return false;
        }
        followers.get(pid).remove(follower);
        channel.addProperty("subscribersCount", channel.get("subscribersCount").getAsInt() - 1);
        return true;
    }

    public static void addCategory(int id, String name, Integer parentId) {
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("name", name);
        if (parentId != null) {
            category.addProperty("categoryId", String.valueOf(parentId));
        }
        categories.put(id, category);
    }

    public static void addChannel(String pid, String subject, int categoryId) {
        JsonObject channel = new JsonObject();
        channel.addProperty("pid", pid);
        channel.addProperty("subject", subject);
        channel.addProperty("description", "");
        channel.addProperty("subscribersCount", 0);
        channel.addProperty("categoryId", categoryId);
        channel.addProperty("link", pid);
        channels.put(pid, channel);
    }

    public static void describe(String pid, String description) {
        channels.get(pid).addProperty("description", description);
    }

    /**
     * A post of the channel's owner, newer than the channel's other posts.
     */
    public static void addPost(String channelId, String text) {
        JsonObject post = new JsonObject();
        long time = clock.incrementAndGet();
        post.addProperty("msgId", channelId + "-" + time);
        post.addProperty("from", channelId);
        post.addProperty("to", channelId);
        post.addProperty("msg", text);
        post.addProperty("msgType", "TEXT");
        post.addProperty("time", String.valueOf(time));
        post.addProperty("likes", "0");
        post.addProperty("dislikes", "0");
        postsOf(channelId).add(post);
    }

    /**
     * A message the signalling server passes on (its JSON as the app sent it: msgId, to, msg ...):
     * one sent to a channel is the channel's newest post.
     */
    public static void post(JsonObject message) {
        String channelId = message.has("to") ? message.get("to").getAsString() : "";
        if (channels.containsKey(channelId)) {
            message.addProperty("likes", "0");
            message.addProperty("dislikes", "0");
            postsOf(channelId).add(message);
        }
    }

    /**
     * The channel's posts, oldest first.
     */
    public static List<JsonObject> postsOf(String channelId) {
        return posts.computeIfAbsent(channelId, id -> new CopyOnWriteArrayList<>());
    }

    /**
     * The channels of the category and of its subcategories.
     */
    private static List<JsonObject> channelsOf(int categoryId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject channel : channels.values()) {
            int channelCategory = channel.get("categoryId").getAsInt();
            JsonObject category = categories.get(channelCategory);
            boolean inSubcategory = category != null && category.has("categoryId")
                    && category.get("categoryId").getAsString().equals(String.valueOf(categoryId));
            if (channelCategory == categoryId || inSubcategory) {
                found.add(channel);
            }
        }
        return found;
    }
}
