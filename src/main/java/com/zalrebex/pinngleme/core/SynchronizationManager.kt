/*
 * Routes incoming sync events to delete, follow, settings, mute and conversation-sync handlers,
 * choosing the handler by their numeric syncType. It also builds outgoing sync requests, stores
 * them and sends them through LordedexMeWrapper, and rebuilds group and channel conversations from
 * room-info maps. Outgoing requests are saved before they are sent, so checkSyncPendings can
 * resend any still stored. Shared state lives on the singleton: the syncProcess flag mirrored in
 * configuration, the batch size IDS_SIZE, the pid/gid buffers flushed to the updaters, and one
 * optional settings listener. Conversation sync first loads single conversations, then group
 * messages, and room info is fetched in batches with a finish listener.
 */
package com.zalrebex.pinngleme.core

import kotlin.jvm.internal.Ref
import android.text.TextUtils

import com.zalrebex.pinngleme.LordedexMeEngine
import com.zalrebex.pinngleme.core.dataaccess.dao.SynchronizationDAO
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact
import com.zalrebex.pinngleme.core.model.mute.Mute
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage
import com.zalrebex.pinngleme.core.model.sms.UpdateRoomByJidModel
import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils
import com.zalrebex.pinngleme.core.utils.LordedexMeLog
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap

import java.io.IOException
import java.lang.ref.WeakReference

import org.json.JSONObject

public object SynchronizationManager {

    /**
     * In-memory copy of the "SYNC_PROCESS" configuration flag. isSyncProcess re-reads
     * configuration only while this is false, so once true it stays true until
     * setSyncProcess(false).
     */
    internal var syncProcess = false
    private val objMapper = ObjectMapper()
    private val TAG = SynchronizationManager::class.java.canonicalName

    /**
     * Taken once when the object is first initialised, so every method uses the same storage
     * service instance.
     */
    val storageService = LordedexMeEngine.getInstance().storageService
    /**
     * Weakly held: calls written with get()?. do nothing once the service is collected, while
     * calls written with get()!! throw a NullPointerException instead.
     */
    val lordedexMeMessagingService = WeakReference(LordedexMeEngine.getInstance().messagingService as LordedexMeMessagingService)

    /**
     * The single listener notified by settingsChange after the four settings are written. Setting
     * a new one replaces the old.
     */
    private var settingsListener: OnSyncListener? = null
    /**
     * Buffers for onChannelOrGroupUpdate, collecting ids until a batch is flushed to
     * channelUpdater or groupUpdater.
     */
    var pids: HashSet<String>? = HashSet()
    var gids: HashSet<String>? = HashSet()

    /**
     * Read once in init and never refreshed. createAndSaveConversation compares it with a last
     * message's "from" to mark the message incoming.
     */
    var currentRegUser: String? = null

    /**
     * Maximum number of ids per room-info request. The first getRoomInfoByType call uses 15 and
     * sets it to 20 for every later call in this process.
     */
    var IDS_SIZE = 15

    init {
        currentRegUser = LordedexMeEngineUtils.getCurrentRegisteredUserId("")
    }

    /**
     * Receivers of the batches built in onChannelOrGroupUpdate. When one is null, its batch is
     * still cleared, so those ids are dropped.
     */
    public var channelUpdater: ChannelUpdater? = null
    public var groupUpdater: GroupUpdater? = null

    /**
     * When room-info loading finishes, reloads the offline single-conversation list with last
     * messages from timestamp 0. This listener throws if the messaging service has been collected.
     */
    val gidsLoadListener = object : OnFinishGroupOrChannelLoadingListener {
        override fun onFinish() {
            super.onFinish()
            lordedexMeMessagingService.get()!!.LoadOfflineSingleConversationListWithLastMessage(0L).execute()
        }
    }

    /**
     * Ids are only as fine as the clock: two calls in the same millisecond return the same string.
     */
    fun generateSyncId(): String {
        return "syncId" + System.currentTimeMillis()
    }

    /**
     * Serialises with Jackson and returns an empty string on IOException. sendAndSaveSyncRequest
     * rejects that empty result through isJSONValid and only logs it.
     */
    fun toJson(objectForParsing: Any): String {
        val mapper = ObjectMapper()
        mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true)
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        try {
            return mapper.writeValueAsString(objectForParsing)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }

    fun handleSyncRecive(messageEvent: MessageEvent) {

        try {
            // syncType mapping: 0 conversation sync, 1 single delete, 2 group delete, 3 channel
            // follow, 4 group mute, 5 single mute, 9 settings. Any other type is ignored. When
            // parsing fails, fromJson returns a plain Any(), so the casts in these branches throw
            // ClassCastException and land in the catch below.
            if (messageEvent.syncType == 1) {
                //delete message or single conversation
                deleteSingleConversation(messageEvent)
            } else if (messageEvent.syncType == 2) {
                deleteGroupConversation(messageEvent)
            } else if (messageEvent.syncType == 3) {
                //channel follow or unfollow
                channelFollow(messageEvent)
            } else if (messageEvent.syncType == 0) {
                //conversation sync
                checkSSTConversation(messageEvent)
            } else if (messageEvent.syncType == 9) {
                //settings
                settingsChange(fromJson(messageEvent.message, messageEvent.syncType) as SettingsModel)
            } else if (messageEvent.syncType == 5) {
                //MuteSingleConversation
                saveSyncSingleMuteResponce(fromJson(messageEvent.message, messageEvent.syncType) as SingleMuteModel)
            } else if (messageEvent.syncType == 4) {
                //MuteGroupConversation
                saveSyncGroupMuteResponce(fromJson(messageEvent.message, messageEvent.syncType) as GroupMuteModel)
            }
        } catch (e: Exception) {
            // Catches every handler failure, including parse casts and missing map keys, so one
            // bad event only produces a log entry.
            LordedexMeLog.e(TAG, e.message, e)
        }
    }

    private fun checkSSTConversation(messageEvent: MessageEvent) {
        // A missing key gives 0, which passes the updateTs > -1 check below. Only a stored
        // negative value skips the single-conversation load.
        val updateTs = LordedexMeEngine.getInstance().configurationService.getLong("UPDATE_TS", 0L)
        LordedexMeLog.i("LOG_SYNCHRONIZATION", "START_SYNC")
        // Sets the flag that syncReciveOffline reads through isSyncStatusOk to decide whether to
        // send the type-0 conversation request.
        saveSyncStatus(true)

        var model: UpdateRoomByJidModel? = null
        model = Gson().fromJson(messageEvent.getMessage(), UpdateRoomByJidModel::class.java)

        LordedexMeLog.writeLogStructuredMode(
            "LOG_SYNCHRONIZATION", "Messaging Service",
            "RTMP_CHAT_EVENT_TYPE_SYNC_CONVERSATION", "LoadOfflineSingleConversationList",
            "Time", messageEvent.syncTime.toString()
        )

        LordedexMeLog.writeLogStructuredMode("LOG_SYNCHRONIZATION", "jids json " + Gson().toJson(model))
        if (updateTs > -1) {
            // Throws if the messaging service has been collected. That exception is caught in
            // handleSyncRecive, and the group-message task below is then never started.
            lordedexMeMessagingService.get()!!.LoadOfflineSingleConversationList(updateTs).execute()
        }

        // Group messages are loaded by a separate task that gets the same updateTs, the event, and
        // the parsed model wrapped in a Ref.ObjectRef.
        SynchronizationManagerCheckSSTConversationLoadGroupMessages(updateTs, Ref.ObjectRef<UpdateRoomByJidModel?>().apply { element = model }, messageEvent).execute()
    }

    /**
     * Mutates the caller's list: every id containing "gid" is moved out of jids into a local list.
     * Example: ["a_pid_1", "x_gid_2"] leaves jids as ["a_pid_1"] and gids as ["x_gid_2"]. The
     * non-gid ids are requested as type "1", with a listener that holds the gids.
     */
    internal fun getRoomInfo(jids: MutableList<String>) {
        val gids = ArrayList<String>()
        for (jid in jids) {
            if (jid.contains("gid")) {
                gids.add(jid)
            }
        }
        jids.removeAll(gids)

        getRoomInfoByType("1", jids, SynchronizationManagerGetRoomInfo2(gids))
    }

    /**
     * Sends at most IDS_SIZE ids per call. With 40 ids and IDS_SIZE at 15, the first 15 are sent,
     * and the callback receives both the full oldIds and a copy of that batch. IDS_SIZE becomes 20
     * even when the list is empty. An empty list finishes the listener immediately, with no HTTP
     * call.
     */
    internal fun getRoomInfoByType(type: String, oldIds: List<String>, listener: OnFinishGroupOrChannelLoadingListener?) {
        var ids: List<String> = oldIds
        if (oldIds.size > IDS_SIZE) {
            // subList is a view over oldIds; the callback gets an independent copy through
            // toMutableList.
            ids = ids.subList(0, IDS_SIZE)
        }
        IDS_SIZE = 20
        if (ids.isEmpty()) {
            listener?.onFinish()
            return
        }
        HTTPServices.getRoomInfo(type, ids, SynchronizationManagerGetRoomInfoByType1(type, oldIds, listener, ids.toMutableList()))
    }

    /**
     * Links are deleted first for every roomID. An id containing "gid" is checked before "pid", so
     * one containing both is treated as a group, and one containing neither only loses its links.
     * The maps come from Gson, so numbers arrive as Double and are cast then converted with
     * toLong. Map.getValue throws NoSuchElementException when a key is absent, so "groupInfo" or
     * "channelInfo" and "lastMessage" must be present along with every key read through getValue.
     */
    internal fun createAndSaveConversation(roomID: String, value: LinkedTreeMap<String, LinkedTreeMap<String, Any>>) {
        storageService.deleteConversationLinks(roomID)
        if (roomID.contains("gid")) {

            val conversation = LordedexMeConversation()
            conversation.conversationJid = roomID
            // Uses get rather than getValue, so a missing "subject" leaves displayName null
            // instead of throwing.
            conversation.displayName = value["groupInfo"]?.get("subject") as String?
            LordedexMeLog.e("LOG_SYNCHRONIZATION", "ids_size_gids " + conversation.displayName)
            if (value.getValue("groupInfo")?.getValue("roomId") != null) {
                conversation.conversationFildId = ((value.getValue("groupInfo")?.getValue("roomId") as Double)).toLong()
            }
            conversation.isChannel = false
            conversation.isGroup = true
            conversation.type

            // A conversation jid containing the configured username is marked isInfo false; any
            // other jid is marked true.
            if (conversation.conversationJid.contains(getUsername())) {
                conversation.isInfo = false
            } else {
                conversation.isInfo = true
            }

            val message: LordedexMeMessage = LordedexMeMessage()
            message.isDelivered = true
            message.chat = roomID
            // The safe casts here turn a value of the wrong type into null. The channel branch
            // uses hard casts for the same fields, which throw instead.
            message.time = ((value.getValue("lastMessage")?.getValue("time") as? Double)?.toLong())
            message.tumbState = (value["lastMessage"]?.getValue("tumbState") as? Double)?.toLong()?.toString()
            message.likes = (value["lastMessage"]?.getValue("likes") as? Double)?.toLong()?.toString()
            message.msgId = (value["lastMessage"]?.getValue("msgId") as? String)
            if (value.getValue("lastMessage")?.getValue("msg") != null) {
                message.msg = (value.getValue("lastMessage")?.getValue("msg") as? String)
            }
            // Compared to the String "1". Any other value, including a numeric 1 (which Gson
            // parses as 1.0), gives sid 0.
            if ((value.getValue("lastMessage")?.getValue("sid") == "1")) {
                message.setSid(1)
            } else {
                message.setSid(0)
            }
            if (value.getValue("lastMessage")?.getValue("fileSize") != null) {
                // Must be a numeric String: toLong throws NumberFormatException otherwise. Unlike
                // the channel branch, there is no FileSizeCheck guard.
                message.fileSize = (value.getValue("lastMessage")?.getValue("fileSize") as String).toLong()
            }
            // localDeleted, dislikes, edited and deleted are hard-cast to Double, so a null value
            // makes the cast throw.
            if (((value["lastMessage"]?.getValue("localDeleted") as Double) > 0)) {
                message.isLocalDeleted = true
            }
            if (value.getValue("lastMessage")?.getValue("pid") != null) {
                message.pid = value.getValue("lastMessage")?.getValue("pid") as String
            }

            if (value.getValue("lastMessage")?.getValue("from") != null) {
                // Only ever sets isIncoming to true, when the sender differs from currentRegUser.
                // A missing "from" leaves the message's default.
                if (currentRegUser != value.getValue("lastMessage")?.getValue("from")) {
                    message.isIncoming = true
                }
            }
            message.dislikes = (value.getValue("lastMessage")?.getValue("dislikes") as Double).toLong().toString()
            if (((value["lastMessage"]?.getValue("edited") as Double) > 0)) {
                message.isEdited = true
            }

            if (value.getValue("lastMessage")?.getValue("msgInfo") != null) {
                message.msgInfo = value.getValue("lastMessage")?.getValue("msgInfo") as String
            }
            if (value.getValue("lastMessage")?.getValue("repId") != null) {
                message.repId = value.getValue("lastMessage")?.getValue("repId") as String
            }

            if (value.getValue("lastMessage")?.get("rel") != null) {
                message.rel = value.getValue("lastMessage")?.get("rel") as String
            }
            if (value.getValue("lastMessage")?.get("fileRemotePath") != null) {
                message.fileRemotePath = value.getValue("lastMessage")?.get("fileRemotePath") as String
            }
            message.setMsgType(value.getValue("lastMessage")?.getValue("msgType") as String)
            if (((value["lastMessage"]?.getValue("deleted") as Double) > 0)) {
                message.isDeleted = true
            }
            message.to = value.getValue("lastMessage")?.getValue("to") as String
            message.from = value.getValue("lastMessage")?.getValue("from") as String
            message.baseType = LordedexMeMessage.MessageBaseType.GROUP_CHAT

            value.getValue("lastMessage")?.getValue("signature")
            conversation.lastMessageId = message.id
            conversation.lordedexMeMessages = message
            // Removes any stored copy of this msgId before the conversation is written with the
            // rebuilt message.
            storageService.deleteMessage(conversation.lordedexMeMessages.msgId, false)
            conversation.isSync = true
            storageService.addConversation(conversation.lordedexMeMessages, conversation.isSync)


            // If no group row exists yet, a fresh LordedexMeGroup is filled and written, so the
            // group branch always updates the group table.
            val lordedexMeGroup = storageService.getGroupByUid(conversation.conversationJid) ?: let {
                LordedexMeLog.e("LOG_SYNCHRONIZATION", "lordedexMeGroup is null _ " + Gson().toJson(conversation))
                LordedexMeGroup()
            }

            lordedexMeGroup.filedUid = roomID
            lordedexMeGroup.filedName = conversation.displayName
            // description uses get, so a missing key is skipped; a present but non-String value
            // still fails the cast.
            if ((value.getValue("groupInfo") != null)) {
                if (value["groupInfo"]?.get("description") != null) {
                    lordedexMeGroup.chanelDescription = value["groupInfo"]?.get("description") as String?
                }
            }
            if ((value.getValue("groupInfo") != null)) {
                if (value.getValue("groupInfo")?.getValue("owners") != null) {
                    // Non-empty owners are appended to whatever membersAll already holds; empty
                    // strings are skipped.
                    for (owner in value.getValue("groupInfo")?.getValue("owners") as ArrayList<String>) {
                        if (owner.isNotEmpty()) {
                            lordedexMeGroup.membersAll.add(GroupChatMember(owner, GroupChatMember.GroupMemberType.GROUP_OWNER))
                        }
                    }
                }
            }
            // Cleared because the group fields were just filled from the room info.
            lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.INFO_NEEDED)

            conversation.lordedexMeGroup = lordedexMeGroup

            // Groups are written through updatetGroupTable, while channels below use
            // updatetGroupState.
            storageService.updatetGroupTable(conversation.lordedexMeGroup)

        } else if (roomID.contains("pid")) {
            // The channel branch also stores its message with baseType GROUP_CHAT, but marks the
            // conversation isChannel and gives it an empty backgroundPath.
            val conversation = LordedexMeConversation()
            conversation.backgroundPath = ""
            conversation.conversationJid = roomID
            conversation.isChannel = true
            conversation.isGroup = false
            conversation.type
            if (conversation.conversationJid.contains(getUsername())) {
                conversation.isInfo = false
            } else {
                conversation.isInfo = true
            }
            val message: LordedexMeMessage = LordedexMeMessage()
            message.isDelivered = true
            message.chat = roomID
            // Hard casts: a null or missing time, tumbState, likes or msgId aborts the whole
            // channel save with an exception.
            message.time = (value.getValue("lastMessage")?.getValue("time") as Double).toLong()
            message.tumbState = (value["lastMessage"]?.getValue("tumbState") as Double).toLong().toString()
            message.likes = (value["lastMessage"]?.getValue("likes") as Double).toLong().toString()
            message.msgId = value["lastMessage"]?.getValue("msgId") as String
            if (value.getValue("lastMessage")?.getValue("msg") != null) {
                message.msg = value.getValue("lastMessage")?.getValue("msg") as String
            }
            if ((value.getValue("lastMessage")?.getValue("sid") == "1")) {
                message.setSid(1)
            } else {
                message.setSid(0)
            }
            if (value.getValue("lastMessage")?.getValue("fileSize") != null) {
                // When FileSizeCheck returns false, fileSize is left unset and no parse is
                // attempted.
                if (FileSizeCheck.invoke(value.getValue("lastMessage")?.getValue("fileSize") as String)) {
                    message.fileSize = (value.getValue("lastMessage")?.getValue("fileSize") as String).toLong()
                }
            }
            if (((value["lastMessage"]?.getValue("localDeleted") as Double) > 0)) {
                message.isLocalDeleted = true
            }
            if (value.getValue("lastMessage")?.getValue("pid") != null) {
                message.pid = value.getValue("lastMessage")?.getValue("pid") as String
            }

            if (value.getValue("lastMessage")?.getValue("from") != null) {
                if (currentRegUser != value.getValue("lastMessage")?.getValue("from")) {
                    message.isIncoming = true
                }
            }
            message.dislikes = (value.getValue("lastMessage")?.getValue("dislikes") as Double).toLong().toString()
            if (((value["lastMessage"]?.getValue("edited") as Double) > 0)) {
                message.isEdited = true
            }

            if (value.getValue("lastMessage")?.getValue("msgInfo") != null) {
                message.msgInfo = value.getValue("lastMessage")?.getValue("msgInfo") as String
            }
            if (value.getValue("lastMessage")?.getValue("repId") != null) {
                message.repId = value.getValue("lastMessage")?.getValue("repId") as String
            }

            if (value.getValue("lastMessage")?.get("rel") != null) {
                message.rel = value.getValue("lastMessage")?.get("rel") as String
            }
            if (value.getValue("lastMessage")?.get("fileRemotePath") != null) {
                message.fileRemotePath = value.getValue("lastMessage")?.get("fileRemotePath") as String
            }
            message.setMsgType(value.getValue("lastMessage")?.getValue("msgType") as String)
            if (((value["lastMessage"]?.getValue("deleted") as Double) > 0)) {
                message.isDeleted = true
            }
            message.to = value.getValue("lastMessage")?.getValue("to") as String
            message.from = value.getValue("lastMessage")?.getValue("from") as String
            message.baseType = LordedexMeMessage.MessageBaseType.GROUP_CHAT

            value.getValue("lastMessage")?.getValue("signature")
            conversation.lastMessageId = message.id
            conversation.lordedexMeMessages = message
            conversation.isSync = true
            storageService.deleteMessage(conversation.lordedexMeMessages.msgId, false)
            storageService.addConversation(conversation.lordedexMeMessages, conversation.isSync)
            // Unlike the group branch, no group row is created. When none is stored, the method
            // returns after saving the conversation and message, without updating group state.
            val lordedexMeGroup = storageService.getGroupByUid(conversation.conversationJid) ?: return

            if ((value.getValue("channelInfo") != null)) {
                // A description gates all the channel fields: without it, count, privateLink,
                // subject and ownerList are not applied. Each of those is hard-cast, so a null
                // value throws.
                if (value.getValue("channelInfo")?.getValue("description") != null) {
                    lordedexMeGroup.chanelDescription = value.getValue("channelInfo")?.getValue("description") as String
                    lordedexMeGroup.chanelFollowersCount = (value.getValue("channelInfo")?.getValue("count") as Double).toLong()
                    lordedexMeGroup.chanelWebsite = value.getValue("channelInfo")?.getValue("privateLink") as String
                    lordedexMeGroup.filedName = value.getValue("channelInfo")?.getValue("subject") as String
                    LordedexMeLog.e("LOG_SYNCHRONIZATION", "ids_size_jid " + lordedexMeGroup.filedName)
                    var owners = (value.getValue("channelInfo")?.getValue("ownerList") as ArrayList<String>)
                    // Every owner is added, including empty strings, which the group branch skips.
                    for (i in 0..(owners.size - 1)) {
                        lordedexMeGroup.membersAll.add(GroupChatMember(owners.get(i), GroupChatMember.GroupMemberType.GROUP_OWNER))
                    }
                }
            }
            lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.INFO_NEEDED)
            conversation.lordedexMeGroup = lordedexMeGroup
            storageService.updatetGroupState(conversation.lordedexMeGroup)

        }
    }

    /**
     * Uses the key "LOG_SYNCHRONIZATION" in configuration. isSyncStatusOk reads the same key and
     * defaults to true when it was never written.
     */
    fun saveSyncStatus(onSync: Boolean) {
        LordedexMeConfigurationService.getInstance().putBoolean("LOG_SYNCHRONIZATION", onSync)
    }

    fun isSyncStatusOk(): Boolean {
        return (LordedexMeConfigurationService.getInstance().getBoolean("LOG_SYNCHRONIZATION", true))
    }

    /**
     * Lazily merges the stored flag into the in-memory one, as described on syncProcess.
     */
    fun isSyncProcess(): Boolean {
        if (!syncProcess) {
            syncProcess = LordedexMeConfigurationService.getInstance().getBoolean("SYNC_PROCESS", false)
        }
        return syncProcess
    }

    /**
     * Writes configuration first, then memory, so both agree after the call.
     */
    fun setSyncProcess(process: Boolean) {
        LordedexMeConfigurationService.getInstance().putBoolean("SYNC_PROCESS", process)
        syncProcess = process
    }

    /**
     * Builds a fresh mapper each call that ignores unknown properties. Type 0 and unknown types
     * return a plain Any(). Parse errors are swallowed and also yield Any(), so the result is
     * never null, and a caller's cast to the model type then throws. Example: type 9 with
     * malformed JSON returns Any(), and the cast to SettingsModel throws ClassCastException.
     */
    fun fromJson(jsonForDeparsing: String, syncType: Int): Any? {
        val mapper = ObjectMapper()

        mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true)
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true)
        if (syncType == 0) {
            return Any()
        } else if (syncType == 1) {
            var model: SingleDeleteModel? = null
            try {
                model = mapper.readValue(jsonForDeparsing, object : TypeReference<SingleDeleteModel?>() {})
            } catch (ex: Exception) {
                ex.message
            }
            if (model != null)
                return model
            else
                return Any()
        } else if (syncType == 2) {
            var model: GroupDeleteModel? = null
            try {
                model = mapper.readValue(jsonForDeparsing, object : TypeReference<GroupDeleteModel?>() {})
            } catch (ex: Exception) {
                ex.message
            }
            if (model != null)
                return model
            else
                return Any()
        } else if (syncType == 3) {
            var model: ChannelFollowModel? = null
            try {
                model = mapper.readValue(jsonForDeparsing, object : TypeReference<ChannelFollowModel?>() {})
            } catch (ex: Exception) {
                ex.message
            }
            if (model != null)
                return model
            else
                return Any()
        } else if (syncType == 4) {
            var model: GroupMuteModel? = null
            try {
                model = mapper.readValue(jsonForDeparsing, object : TypeReference<GroupMuteModel?>() {})
            } catch (ex: Exception) {
                ex.message
            }
            if (model != null)
                return model
            else
                return Any()
        } else if (syncType == 5) {
            var model: SingleMuteModel? = null
            try {
                model = mapper.readValue(jsonForDeparsing, object : TypeReference<SingleMuteModel?>() {})
            } catch (ex: Exception) {
                ex.message
            }
            if (model != null)
                return model
            else
                return Any()
        } else if (syncType == 9) {
            var model: SettingsModel? = null
            try {
                model = mapper.readValue(jsonForDeparsing, object : TypeReference<SettingsModel?>() {})
            } catch (ex: Exception) {
                ex.message
            }
            if (model != null)
                return model
            else
                return Any()
        } else {
            return Any()
        }
    }

    /**
     * A non-empty msgId that belongs to a single conversation deletes just that message. The chat
     * is then refreshed with the stored message, or with the id when no message was stored. Any
     * other case deletes the whole conversation for userId.
     */
    fun deleteSingleConversation(messageEvent: MessageEvent) {
        var messageDeleteMessage: SingleDeleteModel = fromJson(messageEvent.message, messageEvent.syncType) as SingleDeleteModel
        var singleDeleteModel: SingleDeleteModel = messageDeleteMessage
        if (singleDeleteModel.msgId.isNotEmpty() && LordedexMeEngineUtils.getConversationType(singleDeleteModel.msgId) == LordedexMeEngineUtils.ConversationType.SINGLE_CONVERSATION) {
            val lordedexMeMessage = storageService.getMessageById(singleDeleteModel.msgId)
            storageService.deleteMessage(singleDeleteModel.msgId, false)
            if (lordedexMeMessage != null) {
                lordedexMeMessagingService.get()?.updateChat(lordedexMeMessage, null, true)
            } else {
                lordedexMeMessagingService.get()?.updateChat(null, singleDeleteModel.msgId, true)
            }

        } else {
            // Secret-chat ids are rebuilt before lookup: sid 1, userId "u1" and pid "p9" give
            // "u1/sid/p9". A userId already containing "sid" is kept as is.
            if (singleDeleteModel.sid == 1 && singleDeleteModel.userId?.contains("sid") != true) {
                singleDeleteModel.userId = singleDeleteModel.userId + "/sid/" + singleDeleteModel.pid
            }
            storageService.deleteConversation(storageService.getConversationItemByChat(singleDeleteModel.userId))
            lordedexMeMessagingService.get()?.updateChat(null, singleDeleteModel.userId, true)
        }
    }

    /**
     * With a msgId, only that message is deleted. Otherwise the conversation is deleted only if it
     * is stored and keep is false; keep true leaves everything in place.
     */
    fun deleteGroupConversation(messageEvent: MessageEvent) {
        var messageDeleteMessage: GroupDeleteModel = fromJson(messageEvent.message, messageEvent.syncType) as GroupDeleteModel
        var groupDeleteModel: GroupDeleteModel = messageDeleteMessage
        if (groupDeleteModel.msgId.isNotEmpty()) {
            val lordedexMeMessage = storageService.getMessageById(groupDeleteModel.msgId)
            storageService.deleteMessage(groupDeleteModel.msgId, false)
            if (lordedexMeMessage != null) {
                lordedexMeMessagingService.get()?.updateChat(lordedexMeMessage, null, true)
            } else {
                lordedexMeMessagingService.get()?.updateChat(null, groupDeleteModel.msgId, true)
            }
        } else if (storageService.getConversationItemByChat(groupDeleteModel.roomId) != null && !groupDeleteModel.keep) {
            storageService.deleteConversation(storageService.getConversationItemByChat(groupDeleteModel.roomId))
            lordedexMeMessagingService.get()?.updateChat(null, groupDeleteModel.roomId, true)
        }
    }

    /**
     * follow true joins the public room. false deletes the stored channel conversation, and does
     * nothing when none is stored.
     */
    fun channelFollow(messageEvent: MessageEvent) {
        var messageDeleteMessage: ChannelFollowModel = fromJson(messageEvent.message, messageEvent.syncType) as ChannelFollowModel
        var channelFollowModel: ChannelFollowModel = messageDeleteMessage
        if (channelFollowModel.follow) {
            lordedexMeMessagingService.get()?.sendJoinPublicRoom(channelFollowModel.channelId)
        } else {
            var lordedexMeConversation = storageService.getConversationItemByChat(channelFollowModel.channelId)
            if (lordedexMeConversation != null) {
                lordedexMeMessagingService.get()?.deleteChannelByConversation(lordedexMeConversation)
            }
        }
    }

    /**
     * Each value is stored through toString under its setting key. The listener, if any, is called
     * only after all four writes.
     */
    fun settingsChange(newSettingParams: SettingsModel) {
        storageService.setSettings("SHOW_ONLINE_STATUS", newSettingParams.settings.ShowMyOnlineStatus.toString())
        storageService.setSettings(LordedexMeConstants.JOIN_PUSH, newSettingParams.settings.ShowFriendsJoin.toString())
        storageService.setSettings("SHOW_TYPING", newSettingParams.settings.ShowWhenImTyping.toString())
        storageService.setSettings("SHOW_SEEN", newSettingParams.settings.ShowSeenForMessage.toString())
        if (settingsListener != null) {
            settingsListener!!.onSyncReceived()
        }

    }

    fun syncOfflineRequest(time: Long) {

        val updateTsParams = HashMap<String, String>().apply {
            this["updateTs"] = time.toString()
        }
        // The response body is read directly in this call, and a null response or body skips
        // processing.
        val response = LordedexMeHTTPServices.getInstance().getSyncUpdate(time.toString())
        val body = response?.body
        if (body != null)
            syncReciveOffline(body)
        // Reset whether or not a body arrived; an exception thrown above leaves the flag
        // unchanged.
        setSyncProcess(false)
    }


    /**
     * Mute entries go to the single handler when the stored conversation is neither group nor
     * channel, and to the group handler otherwise. Entries with no stored conversation are
     * skipped. A settings entry with bad JSON is logged, and the loop continues with the next one.
     */
    fun syncReciveOffline(body: SyncOfflineResponceModel) {
        LordedexMeLog.i("LOG_SYNCHRONIZATION body ", Gson().toJson(body))
        if (body.mute != null) {
            for (i in body.mute) {
                val lordedexMeConversation = storageService.getConversationItemByChat(i.conversationName)
                if (lordedexMeConversation != null && !lordedexMeConversation.isGroup && ! lordedexMeConversation.isChannel) {
                    val singleMute = SingleMuteModel()
                    singleMute.mute = i.muteType
                    singleMute.userId = i.conversationName
                    saveSyncSingleMuteResponce(singleMute)

                } else if (lordedexMeConversation != null) {
                    val groupMute = GroupMuteModel()
                    groupMute.mute = i.muteType
                    groupMute.roomId = i.conversationName
                    saveSyncGroupMuteResponce(groupMute)
                }
            }
        }

        if (body.settings != null) {
            for (i in body.settings) {
                val settingsModel = SettingsModel()
                try {
                    settingsModel.settings = Gson().fromJson(i.settingsJson, SettingsInnerModel::class.java)
                    settingsChange(settingsModel)
                } catch (e: JsonSyntaxException) {
                    LordedexMeLog.e(TAG, e.toString())
                } catch (e: IllegalStateException) {
                    LordedexMeLog.e(TAG, e.toString())
                }
            }
        }
        if (body.follow != null) {
            for (i in body.follow) {
                if (i.isFollow()) {
                    lordedexMeMessagingService.get()?.sendJoinPublicRoom(i.channelId)
                } else {
                    LordedexMeStorageService.getInstance().getConversationItemByChat(i.channelId)
                    lordedexMeMessagingService.get()?.deleteChannelByConversation(LordedexMeStorageService.getInstance().getConversationItemByChat(i.channelId))
                }
            }
        }

        // The flag defaults to true and is set true by checkSSTConversation. Only a stored false
        // stops the conversation request.
        if (isSyncStatusOk()) {
            // This type-0 request goes straight to the messaging service and is not saved, so
            // checkSyncPendings never resends it.
            lordedexMeMessagingService.get()?.sendSyncRequest(toJson(SSTConversationModel(0, generateSyncId())))
            LordedexMeLog.d("LOG_SYNCHRONIZATION", "syncReciveOffline... sync is success, sending sst")
        } else {
            LordedexMeLog.e("LOG_SYNCHRONIZATION", "syncReciveOffline... sync is not success. UpdateTS is not updated")
        }
    }

    fun allSynchronizations(): List<SynchronizationDAO.SavedSyncMessage> = storageService.allSynchronizations()

    /**
     * Resends every stored request that parses as a JSON object, and deletes stored rows that are
     * null or invalid. Resent rows are not removed here; they stay until deleteSyncWithId or
     * deleteSavedSyncByJson removes them.
     */
    fun checkSyncPendings() {
        val messages = allSynchronizations()
        LordedexMeLog.d("LOG_SYNCHRONIZATION checkSyncPendings", "prepare to resend " + messages?.size + " Sync Local data")
        messages?.let {
            for (i in it) {
                val request = i.requestSync
                val syncId = i.syncId

                if (request != null && isJSONValid(request)) {
                    LordedexMeLog.d("LOG_SYNCHRONIZATION checkSyncPendings", "resend sync data  " + syncId + "  " + request)
                    LordedexMeWrapper.sendSyncRequest(request)
                } else {
                    LordedexMeLog.d("LOG_SYNCHRONIZATION checkSyncPendings", "invalid_json for sending! deleted!! " + syncId + "  " + request)
                    deleteSavedSyncByJson(request)
                }
            }
        }
    }

    /**
     * An empty id is only logged; nothing is deleted.
     */
    fun deleteSyncWithId(syncId: String) {
        if (!TextUtils.isEmpty(syncId)) {
            storageService.deleteSyncWithId(syncId)
        } else {
            LordedexMeLog.e("LOG_SYNCHRONIZATION deleteSyncWithId", "syncId is Empty")
        }
    }

    fun deleteSavedSyncByJson(json: String) {
        storageService.deleteSavedSyncByJson(json)
    }

    /**
     * Only conversations with sid 0 are synced; for any other sid nothing is sent or saved.
     * syncType 5 matches the single-mute branch in handleSyncRecive.
     */
    fun muteSingleConversation(conv: LordedexMeConversation, muteTypeValue: Int) {
        val syncId = generateSyncId()
        if (conv.sid == 0) {
            val message = toJson(SingleMuteModel(conv.conversationJid, muteTypeValue, conv.sid, 5, "", syncId))
            sendAndSaveSyncRequest(message)
        }
    }

    /**
     * syncType 4 matches the group-mute branch in handleSyncRecive and is also used for channels.
     */
    fun muteGroupConversation(conv: LordedexMeConversation, muteTypeValue: Int) {
        val syncId = generateSyncId()
        val message = toJson(GroupMuteModel(muteTypeValue, conv.sid, 4, "", conv.conversationJid, syncId))
        sendAndSaveSyncRequest(message)
    }

    /**
     * Swaps ordinals 0 and 6 and leaves the others unchanged. The receiving handlers apply the
     * same swap, so a round trip restores the value: local 0 is sent as 6 and turned back into 0
     * on receipt.
     */
    fun sendSyncMuteRequest(conv: LordedexMeConversation, muteType: Mute.MuteType) {
        var muteTypeValue = muteType.getOrdinal()
        if (muteTypeValue == 6) {
            muteTypeValue = 0
        } else {
            if (muteTypeValue == 0) {
                muteTypeValue = 6
            }
        }

        if (conv.isChannel || conv.isGroup) {
            muteGroupConversation(conv, muteTypeValue)
        } else {
            muteSingleConversation(conv, muteTypeValue)
        }
    }

    /**
     * Takes syncId and syncType from the JSON itself; JSONObject throws JSONException if either
     * key is missing. The request is stored before it is sent, so a failed send can still be
     * resent by checkSyncPendings.
     */
    fun sendAndSaveSyncRequest(json: String) {
        if (isJSONValid(json)) {
            val jsonObject = JSONObject(json)

            val syncId = jsonObject.getString("syncId")
            val syncType = jsonObject.getInt("syncType")

            storageService.saveSynchronization(json, syncId, syncType)
            LordedexMeLog.d("LOG_SYNCHRONIZATION sendAndSaveSyncRequest ", json)
            LordedexMeWrapper.sendSyncRequest(json)
        } else {
            LordedexMeLog.e("LOG_SYNCHRONIZATION invalid_sync_json", "json-> " + json)
        }
    }

    /**
     * Same store-then-send order as the one-argument overload, but the caller supplies the id and
     * type.
     */
    fun sendAndSaveSyncRequest(json: String, syncId: String, syncType: Int) {
        if (isJSONValid(json)) {
            storageService.saveSynchronization(json, syncId, syncType)
            LordedexMeLog.d("LOG_SYNCHRONIZATION sendAndSaveSyncRequest2", json)
            LordedexMeWrapper.sendSyncRequest(json)
        } else {
            LordedexMeLog.e("LOG_SYNCHRONIZATION invalid_sync_json", "syncType-> " + syncType + " " + json)
        }
    }

    /**
     * Re-parses the Gson output to read back the id and type it just wrote. That only works if the
     * model serialises to keys named "syncId" and "syncType". Contact adds use syncType 6, deletes
     * 7 and updates 8.
     */
    fun syncAddContacts(contacts: List<LordedexMeContact>) {
        val gson = Gson().toJson(ContactSyncModel(contacts, generateSyncId(), 6))
        val jsonObject = JSONObject(gson)

        val syncId = jsonObject.getString("syncId")
        val syncType = jsonObject.getInt("syncType")

        sendAndSaveSyncRequest(gson, syncId, syncType)
        LordedexMeLog.d("LOG_SYNCHRONIZATION syncAddContacts valid json ", gson)
    }

    fun syncDeleteContacts(contacts: List<Long>) {
        val gson = Gson().toJson(DeleteContactSyncModel(contacts, generateSyncId(), 7))
        val jsonObject = JSONObject(gson)
        val syncId = jsonObject.getString("syncId")
        val syncType = jsonObject.getInt("syncType")
        sendAndSaveSyncRequest(gson, syncId, syncType)
        LordedexMeLog.d("LOG_SYNCHRONIZATION     fun syncDeleteContacts(contact: String) {\n", gson)
    }

    fun syncUpdateContacts(contacts: List<LordedexMeContact>) {
        // An empty list sends nothing and updates nothing.
        if (contacts.isEmpty()) {
            return
        }
        val gson = Gson().toJson(ContactSyncModel(contacts, generateSyncId(), 8))
        val jsonObject = JSONObject(gson)
        val syncId = jsonObject.getString("syncId")
        val syncType = jsonObject.getInt("syncType")
        LordedexMeLog.d("LOG_SYNCHRONIZATION syncUpdateContacts", "valid json " + contacts.size + " " + gson)
        sendAndSaveSyncRequest(gson, syncId, syncType)
        // Local contact updates run on a separate thread after the request is queued, so they may
        // finish after this method returns.
        Thread {
            contacts.forEach { LordedexMeEngine.getInstance().storageService.updateContact(it, true) }
        }.start()
    }

    fun saveSyncSingleMuteResponce(singleMuteModel: SingleMuteModel) {

        // Undoes the 0/6 swap made by sendSyncMuteRequest: received 6 becomes 0 and received 0
        // becomes 6.
        var muteTypeValue = singleMuteModel.mute
        if (muteTypeValue == 6) {
            muteTypeValue = 0
        } else {
            if (muteTypeValue == 0) {
                muteTypeValue = 6
            }
        }

        // A throwaway conversation carrying only the jid is passed to the mute service.
        val conversation = LordedexMeConversation()
        conversation.conversationJid = singleMuteModel.userId

        // Values above the NOT_MUTED ordinal mute with the matching type; anything else unmutes.
        if (muteTypeValue > Mute.MuteType.NOT_MUTED.ordinal) {
            LordedexMeEngine.getInstance().lordedexMeMuteService.muteConversation(conversation,
                Mute.getMuteType(muteTypeValue))
            LordedexMeLog.i("LOG_SYNCHRONIZATION saveSyncSingleMuteResponce ", "muteConversation  " + conversation.conversationJid)
        } else {
            LordedexMeLog.i("LOG_SYNCHRONIZATION saveSyncSingleMuteResponce ", "unMuteConversation  " + conversation.conversationJid)
            LordedexMeEngine.getInstance().lordedexMeMuteService.unMuteConversation(conversation)
        }
    }

    fun sendSettingsSyncRequest() {
        // The typing flag's default comes from configuration's "SHOW_TYPING", which itself
        // defaults to true. The message uses syncType 9, and the one-argument
        // sendAndSaveSyncRequest reads id and type back from the JSON.
        val newSettings = SettingsModel(SettingsInnerModel(LordedexMeStorageService.getInstance().getBooleanSetting("SHOW_ONLINE_STATUS", true),
            LordedexMeStorageService.getInstance().getStorageService().getBooleanSetting(LordedexMeConstants.JOIN_PUSH, LordedexMeConstants.IS_NOTIFY_WHO_JOINS),
            LordedexMeStorageService.getInstance().getStorageService().getBooleanSetting("SHOW_TYPING",
                LordedexMeConfigurationService.getInstance().getBoolean("SHOW_TYPING",
                    true)),
            LordedexMeStorageService.getInstance().getStorageService().getBooleanSetting("SHOW_SEEN", true)), generateSyncId(), 9)
        val message = Gson().toJson(newSettings)

        sendAndSaveSyncRequest(message)
    }

    /**
     * Same swap and mute/unmute rule as the single handler, keyed by roomId instead of userId.
     */
    fun saveSyncGroupMuteResponce(groupMuteModel: GroupMuteModel) {
        var muteTypeValue = groupMuteModel.mute
        if (muteTypeValue == 6) {
            muteTypeValue = 0
        } else {
            if (muteTypeValue == 0) {
                muteTypeValue = 6
            }
        }

        val conversation = LordedexMeConversation()
        conversation.conversationJid = groupMuteModel.roomId
        if (muteTypeValue > Mute.MuteType.NOT_MUTED.ordinal) {
            LordedexMeEngine.getInstance().lordedexMeMuteService.muteConversation(conversation,
                Mute.getMuteType(muteTypeValue))
            LordedexMeLog.i("LOG_SYNCHRONIZATION saveSyncGroupMuteResponce ", "muteConversation  " + conversation.conversationJid)
        } else {
            LordedexMeEngine.getInstance().lordedexMeMuteService.unMuteConversation(conversation)
            LordedexMeLog.i("LOG_SYNCHRONIZATION saveSyncGroupMuteResponce ", "unMuteConversation  " + conversation.conversationJid)
        }
    }

    fun setSettingsSyncListener(settingsListener: OnSyncListener) {
        this.settingsListener = settingsListener
    }

    fun removeSettingsSyncListener() {
        this.settingsListener = null
    }

    /**
     * Returns an empty string when the key is absent.
     */
    fun getUsername(): String {
        return LordedexMeConfigurationService.getInstance().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "")
    }

    /**
     * Ids containing "gid" are buffered as groups and those containing "pid" as channels; other
     * ids are ignored. A set is flushed once it holds 2 ids, or on every call with lastChannel
     * true, even when empty. Example: "g_gid_1" waits; "g_gid_2" flushes both. The updater gets
     * the live set, which is emptied right after the call.
     */
    fun onChannelOrGroupUpdate(gidOrPid: String, lastChannel: Boolean) {
        if (gidOrPid.contains(("gid"))) {
            gids?.add(gidOrPid)
        } else if (gidOrPid.contains("pid")) {
            pids?.add(gidOrPid)
        }
        if (pids?.size!! >= 2 || lastChannel) {
            channelUpdater?.updateChannelByPid(pids!!)
            pids?.removeAll(pids!!)
        }

        if (gids?.size!! >= 2 || lastChannel) {
            groupUpdater?.updateGroupByGid(gids!!)
            gids?.clear()
        }
    }

    /**
     * Empty input is rejected without parsing. Anything Gson cannot parse into a JsonObject, such
     * as an array or malformed text, returns false instead of throwing.
     */
    fun isJSONValid(json: String): Boolean {
        if (json.isEmpty()) return false
        try {
            Gson().fromJson(json, JsonObject::class.java)
        } catch (ex: java.lang.Exception) {
            return false
        }
        return true
    }
}
