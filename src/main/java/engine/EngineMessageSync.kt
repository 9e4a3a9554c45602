package engine

import android.content.Intent
import com.zalrebex.pinngleme.LordedexMeEngine
import com.zalrebex.pinngleme.core.services.UpdateChatListener
import com.zalrebex.pinngleme.core.services.UpdateChatService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Carries the engine's news of the user's messages into the app's database: a message the
 * server delivered is delivered in the conversation too.
 */
@Singleton
class EngineMessageSync @Inject constructor(private val database: LordedexDB) : UpdateChatListener {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        UpdateChatService.addListener(this)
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
