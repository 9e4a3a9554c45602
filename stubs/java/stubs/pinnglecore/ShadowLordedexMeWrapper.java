package stubs.pinnglecore;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrebex.pinngleme.core.InstMessageType;
import com.zalrebex.pinngleme.core.MessageEvent;
import com.zalrebex.pinngleme.core.RtmpEvent;
import com.zalrebex.pinngleme.core.RtmpEventType;
import com.zalrebex.pinngleme.core.model.http.AudioProcessSettings;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.backend.BackendServer;
import stubs.backend.CallEndpoints;
import stubs.backend.ChannelEndpoints;

/**
 * Stand-in for the native library pinnglecore (libpinnglecore.so, an Android ARM library that
 * can't load here): a Robolectric shadow of LordedexMeWrapper's natives that answers the way the
 * signalling server would, computed from each call's own arguments and sent back on the
 * library's own thread through the real callbacks (LordedexMeWrapper.eventHandler,
 * serviceHandler, chatHandler):
 * - start registers the user when the backend stand-in knows the username and password
 *   (REGISTRATION_SUCCESS with the session cookie and the user's settings), else answers
 *   "401 Unauthorized";
 * - sendMessage hands the message to the backend stand-in (a channel's to its posts) and answers
 *   "received by server" and "delivered" for its msgId; incomingMessage pushes a contact's text message to the user;
 * - sendTyping is kept as the server would pass it on ("to typing" or "to stopped"), and so is
 *   sendMessageSeen (its JSON: the sender told and the message's id);
 *   incomingTyping pushes a contact's typing notice to the user;
 * - httpRequest carries the request to the backend stand-in and answers with its reply;
 * - sendCreateGroup makes the group for a signed-in user (getCreatedGroups) and confirms a room
 *   uid it names; sendChangeGroupName, sendAddMember, sendKickMember and sendMemberLeave change a
 *   group's name and members as the signed-in user asks (getGroupChanges);
 * - call, accept, hangup and decline move the call through its states (a call to a group connects
 *   as its conference); a call to a phone number
 *   goes out only when the backend stand-in's balance of the caller pays for it;
 * - sendGetChannelInfo and sendJoinPublicRoom answer with the backend stand-in's channel,
 *   sendGetRoomUsers with a page of its followers; sendKickMember of a channel's follower by its
 *   owner takes the follower off the channel; sendGetTopChannels with a page of its most followed
 *   channels and sendGetChannels with those whose name holds the query.
 * Natives not shadowed here do nothing and return 0, as instrumented natives do.
 */
@Implements(LordedexMeWrapper.class)
public class ShadowLordedexMeWrapper {

    private static ExecutorService network = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "pinnglecore"));
    private static volatile boolean registered;
    private static volatile long lastPacketTime;
    private static String username;
    private static String password;
    private static final List<String> sentMessages = new ArrayList<>();
    private static final List<String> sentTyping = new ArrayList<>();
    private static final List<String> sentSeen = new ArrayList<>();
    private static final List<String> createdGroups = new ArrayList<>();
    private static final List<String> groupChanges = new ArrayList<>();

    @Resetter
    public static synchronized void reset() {
        registered = false;
        lastPacketTime = 0;
        username = null;
        password = null;
        sentMessages.clear();
        sentTyping.clear();
        sentSeen.clear();
        createdGroups.clear();
        groupChanges.clear();
    }

    /**
     * The typing notices the app sent, in order: "to typing" or "to stopped".
     */
    public static synchronized List<String> getSentTyping() {
        return new ArrayList<>(sentTyping);
    }

    @Implementation
    protected static synchronized int sendTyping(String to, boolean typing) {
        sentTyping.add(to + (typing ? " typing" : " stopped"));
        return 1;
    }

    /**
     * The seen notices the app sent, in order, as JSON (from: the sender told, msgId).
     */
    public static synchronized List<String> getSentSeen() {
        return new ArrayList<>(sentSeen);
    }

    @Implementation
    protected static synchronized int sendMessageSeen(String message) {
        sentSeen.add(message);
        return 1;
    }

    /**
     * The contact's typing notice (composing or paused) reaches the user through the chat callback.
     */
    public static void incomingTyping(String fromNumber, boolean typing) {
        JsonObject notice = new JsonObject();
        notice.addProperty("msgId", "msgId" + UUID.randomUUID());
        notice.addProperty("from", fromNumber);
        InstMessageType type = typing ? InstMessageType.ZLMessage_COMPOSING : InstMessageType.ZLMessage_PAUSED;
        answer(() -> LordedexMeWrapper.chatHandler(new MessageEvent(notice.toString().getBytes(StandardCharsets.UTF_8), null,
                RtmpEventType.RTMP_CHAT_EVENT_TYPE_INST_MESSAGE.getOrdinal(), type.getOrdinal())));
    }

    /**
     * The JSON bodies of the messages the app sent, in order.
     */
    public static synchronized List<String> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    /**
     * The JSON bodies of the groups the app asked the server to make, in order.
     */
    public static synchronized List<String> getCreatedGroups() {
        return new ArrayList<>(createdGroups);
    }

    private static void answer(Runnable runnable) {
        network.execute(() -> {
            lastPacketTime = System.currentTimeMillis();
            runnable.run();
        });
    }

    private static RtmpEvent event(RtmpEventType type, String messageType, String callNumber, String callId, String settings, boolean bData) {
        return new RtmpEvent(messageType, callNumber, null, callId, null, null, null, settings, null, bData,
                type.getOrdinal(), 0, System.currentTimeMillis(), 0);
    }

    /**
     * The library's start: the servers it talks to come up, and the app is pointed at them.
     */
    @Implementation
    protected static void init(String path, String deviceId) {
        BackendServer.start();
    }

    /**
     * Arguments by position as RegistrationSession passes them: host, port, uid, sip host,
     * username, password, token, version, model, prefix, service, screen size, audio settings,
     * then the show-online, join-notify and background flags.
     */
    @Implementation
    protected static int start(String host, int port, String uid, String sipHost, String user, String pass, String token,
                               String version, String model, String prefix, String service, int screenWidth, int screenHeight,
                               AudioProcessSettings audioSettings, int showOnline, int joinNotify, int background) {
        synchronized (ShadowLordedexMeWrapper.class) {
            username = user;
            password = pass;
        }
        register(showOnline);
        return 0;
    }

    private static void register(int showOnline) {
        String user = username;
        String pass = password;
        answer(() -> {
            LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_STATUS_EVENT_TCPCONNECTED, null, null, null, null, false));
            BackendServer backend = BackendServer.current();
            if (user == null || user.isEmpty() || backend == null || !backend.checkPassword(user, pass)) {
                registered = false;
                LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_REG_EVENT_TYPE_REGISTRATION_FAILURE,
                        "401 Unauthorized", user, null, null, false));
                return;
            }
            registered = true;
            JsonObject settings = new JsonObject();
            settings.addProperty("stShare", 1);
            settings.addProperty("stInvite", 1);
            settings.addProperty("abc", 0);
            settings.addProperty("reseller", "");
            String cookie = UUID.nameUUIDFromBytes((user + ":" + showOnline).getBytes(StandardCharsets.UTF_8)).toString();
            LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_REG_EVENT_TYPE_REGISTRATION_SUCCESS, cookie, user, null,
                    settings.toString(), true));
        });
    }

    @Implementation
    protected static int stop() {
        registered = false;
        return 0;
    }

    @Implementation
    protected static int reconnect(int port) {
        if (username == null) {
            return 0;
        }
        register(1);
        return 1;
    }

    @Implementation
    protected static int unRegister(boolean force) {
        registered = false;
        answer(() -> LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_REG_EVENT_TYPE_UNREGISTRATION_SUCCESS, null, username, null, null, false)));
        return 0;
    }

    @Implementation
    protected static int isConnected() {
        return registered ? 1 : 0;
    }

    @Implementation
    protected static int sendPing() {
        if (!registered) {
            return 0;
        }
        answer(() -> {
        });
        return 1;
    }

    @Implementation
    protected static long getLastPacketTime() {
        return lastPacketTime;
    }

    /**
     * The message's JSON comes as the first argument (the messaging service passes null as the
     * second); the server keeps it and confirms it to the sender by msgId.
     */
    @Implementation
    protected static int sendMessage(byte[] data, byte[] extra) {
        if (!registered || data == null) {
            return -1;
        }
        String json = new String(data, StandardCharsets.UTF_8);
        synchronized (ShadowLordedexMeWrapper.class) {
            sentMessages.add(json);
        }
        JsonObject message = JsonParser.parseString(json).getAsJsonObject();
        answer(() -> {
            BackendServer backend = BackendServer.current();
            if (backend != null) {
                backend.storeMessage(message.deepCopy());
            }
            ChannelEndpoints.post(message.deepCopy());
            JsonObject receipt = new JsonObject();
            receipt.add("msgId", message.get("msgId"));
            receipt.add("from", message.get("to"));
            LordedexMeWrapper.chatHandler(new MessageEvent(receipt.toString(), RtmpEventType.RTMP_CHAT_EVENT_TYPE_TXT_MSG_SERVER_RECIEVED.getOrdinal()));
            LordedexMeWrapper.chatHandler(new MessageEvent(receipt.toString(), RtmpEventType.RTMP_CHAT_EVENT_TYPE_TXT_MSG_DELIVERED.getOrdinal()));
        });
        return 0;
    }

    /**
     * The server makes the group the JSON describes (name, description, avatar, members) for a
     * signed-in user; a group named by its room uid (the legacy screens') is confirmed to the
     * creator by that uid, as the result of the create instruction.
     */
    @Implementation
    protected static int sendCreateGroup(String json) {
        if (!registered || json == null) {
            return -1;
        }
        synchronized (ShadowLordedexMeWrapper.class) {
            createdGroups.add(json);
        }
        JsonObject group = JsonParser.parseString(json).getAsJsonObject();
        if (group.has("roomUid")) {
            JsonObject result = new JsonObject();
            result.add("roomUid", group.get("roomUid"));
            answer(() -> LordedexMeWrapper.chatHandler(new MessageEvent(result.toString(),
                    RtmpEventType.RTMP_CHAT_EVENT_TYPE_INST_RESULT_MESSAGE.getOrdinal(), InstMessageType.ZLChatGroup_CREATE.getOrdinal())));
        }
        return 0;
    }

    /**
     * The changes of groups the app asked the server for, in order: "group name title",
     * "group add member", "group kick member", "group leave member".
     */
    public static synchronized List<String> getGroupChanges() {
        return new ArrayList<>(groupChanges);
    }

    private static synchronized int changeGroup(String group, String change, String value) {
        if (!registered || group == null || group.isEmpty()) {
            return -1;
        }
        groupChanges.add(group + " " + change + " " + value);
        return 0;
    }

    /**
     * The group's new name: the JSON names the group (roomUid) and its title.
     */
    @Implementation
    protected static int sendChangeGroupName(String json) {
        JsonObject change = JsonParser.parseString(json).getAsJsonObject();
        return changeGroup(change.get("roomUid").getAsString(), "name", change.get("title").getAsString());
    }

    @Implementation
    protected static int sendAddMember(String group, String member) {
        return changeGroup(group, "add", member);
    }

    /**
     * A channel's owner takes a follower off the channel: the server confirms it
     * (PUBLIC_ROOM_KICK_MEMBER, its roomName); else a group's member is kicked.
     */
    @Implementation
    protected static int sendKickMember(String group, String member) {
        String user = username;
        if (registered && ChannelEndpoints.kick(group, member, user)) {
            answer(() -> LordedexMeWrapper.chatHandler(new MessageEvent(room(group).toString(),
                    RtmpEventType.RTMP_GROUP_CHAT_EVENT_PUBLIC_ROOM_KICK_MEMBER.getOrdinal())));
            return 0;
        }
        return changeGroup(group, "kick", member);
    }

    /**
     * A page of the channel's followers (limit of them from offset) comes back as GET_ROOM_USERS;
     * a channel the backend does not hold gets no answer.
     */
    @Implementation
    protected static int sendGetRoomUsers(String roomId, String offset, String limit) {
        if (!registered) {
            return -1;
        }
        answer(() -> {
            List<String> members = ChannelEndpoints.members(roomId, Integer.parseInt(offset), Integer.parseInt(limit));
            if (members != null) {
                JsonObject page = room(roomId);
                page.add("membersList", new Gson().toJsonTree(members));
                LordedexMeWrapper.chatHandler(new MessageEvent(page.toString(), RtmpEventType.RTMP_GROUP_CHAT_EVENT_PUBLIC_GET_ROOM_USERS.getOrdinal()));
            }
        });
        return 0;
    }

    private static JsonObject room(String pid) {
        JsonObject room = new JsonObject();
        room.addProperty("roomName", pid);
        return room;
    }

    @Implementation
    protected static int sendMemberLeave(String group, String member) {
        return changeGroup(group, "leave", member);
    }

    /**
     * The HTTP tunnel: the body's JSON object travels as form fields to the url (a bare endpoint
     * name goes to the backend's lordedexServices/v2/), and the reply comes back under the key.
     */
    @Implementation
    protected static int httpRequest(String key, String url, String body) {
        answer(() -> {
            String reply;
            try {
                reply = post(url, body);
            } catch (IOException e) {
                reply = "{\"status\":\"FAILED\",\"message\":\"" + e.getMessage() + "\"}";
            }
            LordedexMeWrapper.serviceHandler(key, reply);
        });
        return 0;
    }

    private static String post(String url, String body) throws IOException {
        BackendServer backend = BackendServer.current();
        if (backend == null) {
            throw new IOException("no backend");
        }
        String target = url.startsWith("http") ? url : backend.baseUrl() + "/lordedexServices/v2/" + url;
        StringBuilder form = new StringBuilder();
        if (body != null && !body.isEmpty()) {
            for (Map.Entry<String, com.google.gson.JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = field.getValue().isJsonNull() ? "" : field.getValue().getAsString();
                form.append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while (in != null && (read = in.read(buffer)) != -1) {
            reply.write(buffer, 0, read);
        }
        return reply.toString(StandardCharsets.UTF_8);
    }

    /**
     * An outgoing call rings and is answered when the backend knows the number or it is a group's
     * (a conference of the group), else it is not found.
     */
    @Implementation
    protected static int call(String dialNum, String callType, String codecs, String videoCodecs, int frameCount, String callId, String ipAddress, int trafficType) {
        ring(dialNum, callId);
        return 0;
    }

    /**
     * A call to a phone number goes out when the caller's balance pays for it (the phone rings
     * and is answered), else it ends for lack of credit.
     */
    @Implementation
    protected static int callVoip(String dialNum, String callType, String codecs, int frameCount, String callId, String ipAddress, int trafficType) {
        String caller = username;
        answer(() -> {
            if (CallEndpoints.canPayOutCall(caller)) {
                LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_CALL_EVENT_TYPE_RINGING, null, dialNum, callId, null, false));
                connected(dialNum, callId);
            } else {
                LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_CALL_EVENT_TYPE_NOTENOUGHCREDIT, null, dialNum, callId, null, false));
            }
        });
        return 0;
    }

    private static void ring(String dialNum, String callId) {
        answer(() -> {
            BackendServer backend = BackendServer.current();
            if (backend != null && (backend.knowsUser(dialNum) || dialNum.contains("gid"))) {
                backend.storeCall(callId);
                LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_CALL_EVENT_TYPE_RINGING, null, dialNum, callId, null, false));
                connected(dialNum, callId);
            } else {
                LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_CALL_EVENT_TYPE_NOT_FOUND, null, dialNum, callId, null, false));
            }
        });
    }

    /**
     * The user's contact calls: the signalling server announces the incoming call, which rings
     * until the user answers or declines it. Gives the call's id.
     */
    public static String incomingCall(String fromNumber) {
        String callId = UUID.randomUUID().toString();
        answer(() -> LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_CALL_EVENT_TYPE_INCOMING, null, fromNumber, callId, null, false)));
        return callId;
    }

    /**
     * A contact writes to the user: the server pushes the text message to the wrapper's chat
     * callback, on the library's thread. Gives the message's id.
     */
    public static String incomingMessage(String fromNumber, String toNumber, String text) {
        String msgId = "msgId" + UUID.randomUUID();
        JsonObject message = new JsonObject();
        message.addProperty("msgId", msgId);
        message.addProperty("type", "chat");
        message.addProperty("from", fromNumber);
        message.addProperty("to", toNumber);
        message.addProperty("msg", text);
        message.addProperty("msgType", "TXT");
        message.addProperty("time", System.currentTimeMillis());
        answer(() -> LordedexMeWrapper.chatHandler(new MessageEvent(message.toString(), RtmpEventType.RTMP_CHAT_EVENT_TYPE_TXT_MESSAGE.getOrdinal())));
        return msgId;
    }

    @Implementation
    protected static int acceptCall(String callId, String codecs, String videoCodecs, String ipAddress, int frameCount) {
        answer(() -> connected(null, callId));
        return 0;
    }

    /**
     * The call is answered and its audio starts to flow.
     */
    private static void connected(String dialNum, String callId) {
        LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_CALL_EVENT_TYPE_ACCEPTED, null, dialNum, callId, null, false));
        LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_STATUS_EVENT_AUDIO, null, dialNum, callId, null, false));
    }

    @Implementation
    protected static int hangupCall(String callId) {
        answer(() -> LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_CALL_EVENT_TYPE_CLOSED, null, null, callId, null, false)));
        return 0;
    }

    @Implementation
    protected static int declineCall(String callId) {
        answer(() -> LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_CALL_EVENT_TYPE_DECLINE, null, null, callId, null, false)));
        return 0;
    }

    /**
     * The channel's info, with the user's role in it, comes back as PUBLIC_ROOM_INFO; a channel
     * the backend does not hold gets no answer.
     */
    @Implementation
    protected static int sendGetChannelInfo(String pid) {
        String user = username;
        answer(() -> {
            JsonObject info = ChannelEndpoints.info(pid, user);
            if (info != null) {
                LordedexMeWrapper.chatHandler(new MessageEvent(info.toString(), RtmpEventType.RTMP_GROUP_CHAT_EVENT_PUBLIC_ROOM_INFO.getOrdinal()));
            }
        });
        return 0;
    }

    /**
     * The user follows the channel; the server confirms the join (JOIN_PUBLIC_ROOM, its roomName).
     */
    @Implementation
    protected static int sendJoinPublicRoom(String pid) {
        String user = username;
        answer(() -> {
            if (ChannelEndpoints.follow(pid, user)) {
                LordedexMeWrapper.chatHandler(new MessageEvent(room(pid).toString(), RtmpEventType.RTMP_GROUP_CHAT_EVENT_JOIN_PUBLIC_ROOM.getOrdinal()));
            }
        });
        return 0;
    }

    /**
     * A page of the top channels (limit of them from offset; version 2 the free ones, 3 the paid
     * ones, of which the backend holds none) comes back as TOP_CHANNELS after a network's round
     * trip (the channel search registers its receiver of the answer just after asking); the
     * country is not used.
     */
    @Implementation
    protected static int sendGetTopChannels(String offset, String limit, String version, String country) {
        answer(() -> {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            JsonArray page = "2".equals(version) ? ChannelEndpoints.top(Integer.parseInt(offset), Integer.parseInt(limit)) : new JsonArray();
            LordedexMeWrapper.chatHandler(new MessageEvent(page.toString(), RtmpEventType.RTMP_GROUP_CHAT_EVENT_TOP_CHANNELS.getOrdinal()));
        });
        return 0;
    }

    /**
     * The channels whose name holds the query come back as SEARCHED_CHANNELS, keyed by the query.
     */
    @Implementation
    protected static int sendGetChannels(String query) {
        answer(() -> LordedexMeWrapper.chatHandler(new MessageEvent(ChannelEndpoints.search(query).toString(),
                RtmpEventType.RTMP_GROUP_CHAT_EVENT_SEARCHED_CHANNELS.getOrdinal())));
        return 0;
    }

    @Implementation
    protected static int getAudioRate() {
        return 16000;
    }
}
