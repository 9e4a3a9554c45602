package engine

import android.content.Intent
import com.zalrebex.pinngleme.LordedexMeEngine
import com.zalrebex.pinngleme.core.NotificationCenter
import com.zalrebex.pinngleme.core.model.sms.InstantMessage
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage
import com.zalrebex.pinngleme.core.services.UpdateChatListener
import com.zalrebex.pinngleme.core.services.UpdateChatService
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Carries the engine's news of the user's messages into the app's database: a text that arrives
 * is stored in its conversation (made if new) and counted unread there; a message the server
 * delivered is delivered in the conversation too; a contact's typing notice sets their profile typing.
 */
@Singleton
class EngineMessageSync @Inject constructor(private val database: LordedexDB) : UpdateChatListener {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        UpdateChatService.addListener(this)
        NotificationCenter.addObserver(this, NotificationCenter.NotificationType.XMPP_MESSAGES_RECEIVED) { args ->
            val message = (args as? Intent)?.getSerializableExtra("message") as? LordedexMeMessage
            if (message != null) scope.launch { runCatching { storeReceived(message) }.onFailure { Logger.warn(it, "-> received %s", message.msgId) } }
        }
        NotificationCenter.addObserver(this, NotificationCenter.NotificationType.INST_MESSAGES_RECEIVED) { args ->
            val intent = args as? Intent
            val typing = intent?.getIntExtra("com.zalrebex.lordedex.typing", -1) ?: -1
            val from = (intent?.getSerializableExtra("com.zalrebex.lordedex.INST_MESSAGE_OBJECT") as? InstantMessage)?.from
            if (typing != -1 && from != null) scope.launch {
                database.profileDAO().updateProfileFieldWithInt(LordedexMeEngineUtils.getNumberFromJid(from), "isTyping", typing)
            }
        }
    }

    /** A text of a one-to-one conversation; other kinds of message are not carried here. */
    suspend fun storeReceived(message: LordedexMeMessage) {
        if (message.isGroup || message.msgType != LordedexMeMessage.MessageType.TXT) return
        val chatWith = LordedexMeEngineUtils.getNumberFromJid(message.chat ?: message.from)
        val entity = MessageEntity(
            msgId = message.msgId,
            date = message.time ?: System.currentTimeMillis(),
            messageText = message.msg,
            type = MessageType.TXT.ordinal,
            isIncoming = true,
            statusDelivery = StatusDelivery.DELIVERED,
            statusPreparing = StatusPreparing.READY,
        ).apply {
            this.chatWith = chatWith
            msgFrom = chatWith
            msgTo = LordedexMeEngineUtils.getNumberFromJid(message.to)
        }
        database.conversationDAO().insertIgnore(ConversationEntity(convJid = chatWith, lastUpdateDate = entity.date))
        database.messageDAO().insertOrUpdateMessagesAndUpdateUnreadCount(
            listOf(entity), database.conversationDAO(), listOf(chatWith), checkForUpdate = true
        )
    }

    override fun updateChat(intent: Intent) {
        val msgId = intent.getStringExtra("msgId") ?: return
        scope.launch { runCatching { syncDelivery(msgId) }.onFailure { Logger.warn(it, "-> delivery of %s", msgId) } }
    }

    /**
     * The engine's own store says whether the message was delivered; a receipt that came before
     * the message was stored here is read again once it is (ChatRepository.sendMessage).
     */
    suspend fun syncDelivery(msgId: String) {
        val message = LordedexMeEngine.getInstance().storageService.getMessageById(msgId) ?: return
        if (message.isDelivered) database.messageDAO().setMessageStatusById(StatusDelivery.DELIVERED.ordinal, msgId)
    }
}
