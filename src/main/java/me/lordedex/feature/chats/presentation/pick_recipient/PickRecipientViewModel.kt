package me.lordedex.feature.chats.presentation.pick_recipient

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chats.ContentState
import com.zalrebex.lordedex.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import dialog.DialogTypes
import dialogs.DialogData
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.data.models.adapter.pick_recipient.RecipientItem
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import repository.ChatRepository
import repository.MessageRepository
import resources.ResourceManager

/**
 * The recipient picker: lists the stored conversations, shows what is forwarded or shared into the
 * app, and sends it (with the typed note) to each checked conversation through the chat repository.
 */
@HiltViewModel
class PickRecipientViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val resourceManager: ResourceManager,
    private val database: LordedexDB,
    private val messageRepository: MessageRepository,
    private val chatRepository: ChatRepository,
) : ViewModel() {

    sealed class Event {
        class WorkModeChosen(val context: Context, val mode: PickRecipientMode) : Event()
        class PermissionsChanged(val result: PermissionResult) : Event()
        class NewSearchQuery(val query: String) : Event()
        class SendPressed(val text: String) : Event()
        class ErrorDismissed(val errorContent: String) : Event()

        sealed class PermissionResult {
            class Granted(val context: Context) : PermissionResult()
            object Denied : PermissionResult()
            object DeniedForever : PermissionResult()
        }
    }

    sealed class ViewState {
        class ShareAction(val content: ContentState) : ViewState()
        class ShowDialog(val data: DialogData) : ViewState()
        class DisplayMessageOrError(message: String?) : ViewState() {
            val message: String = message.orEmpty()
        }
        class ToggleProgress(val isShown: Boolean) : ViewState()
    }

    sealed class Effect {
        object Close : Effect()
        class OpenChat(val chatId: String) : Effect()
    }

    private val recipients = MutableLiveData<List<RecipientItem>>()
    internal var allRecipients: List<RecipientItem> = emptyList()
        private set
    private val stateChannel = Channel<ViewState>(Channel.BUFFERED)
    private val effectChannel = Channel<Effect>(Channel.BUFFERED)

    private var mode: PickRecipientMode? = null
    /**
     * What is sent: set once the mode's content is read (a shared image only after the storage
     * permission is granted).
     */
    private var content: ContentState? = null
    private var forwardedMessage: Message? = null

    val recipientsLiveData: LiveData<List<RecipientItem>>
        get() = recipients

    val state: Flow<ViewState>
        get() = stateChannel.receiveAsFlow()

    val effects: Flow<Effect>
        get() = effectChannel.receiveAsFlow()

    fun manager(): ResourceManager = resourceManager

    fun onEvent(event: Event) {
        when (event) {
            is Event.WorkModeChosen -> onModeChosen(event.mode)
            is Event.PermissionsChanged -> onPermissionResult(event.result)
            is Event.NewSearchQuery -> recipients.value = allRecipients.filter {
                event.query.isEmpty() || it.name.contains(event.query, ignoreCase = true)
            }
            is Event.SendPressed -> send(event.text)
            is Event.ErrorDismissed -> Logger.debug("-> error dismissed: ${event.errorContent}")
        }
    }

    internal fun emitStateOf(state: ViewState) {
        stateChannel.trySend(state)
    }

    internal fun emitEffect(effect: Effect) {
        effectChannel.trySend(effect)
    }

    /**
     * Nothing that the picker can send: the dialog closes the screen.
     */
    internal fun showNotApplicableOf() {
        emitStateOf(ViewState.ShowDialog(dialog(DialogTypes.Type.NOT_APPLICABLE_CONTENT, R.string.txt_share_not_applicable)))
    }

    private fun onModeChosen(chosen: PickRecipientMode) {
        if (mode != null) return
        mode = chosen
        loadRecipients()
        viewModelScope.launch {
            when (chosen) {
                is PickRecipientMode.Share -> Unit // read once the storage permission is known
                is PickRecipientMode.Forward -> {
                    val message = database.messageDAO().getMessageByMsgId(chosen.messageId)
                    if (message == null) getMessageCoroutine() else showForwarded(message)
                }
                is PickRecipientMode.ForwardFromChannel -> showForwarded(chosen.message)
            }
        }
    }

    private fun loadRecipients() {
        viewModelScope.launch {
            val conversations = withContext(Dispatchers.IO) {
                database.conversationDAO().getAllConversationsSortedUpdateDateDesc().orEmpty().filterNotNull()
            }
            allRecipients = conversations.map { conversation ->
                RecipientItem(
                    avatar = conversation.avatar,
                    name = conversation.nameFromConversation.orEmpty(),
                    date = conversation.date
                ).apply {
                    conversationId = conversation.conversationEntity.convJid
                    profileId = conversation.profileEntity?.idProfile
                    avatarFileId = conversation.avatarFileId
                }
            }
            recipients.value = allRecipients
        }
    }

    private fun showForwarded(message: Message) {
        forwardedMessage = message
        val entity = message.messageEntity
        val shown = message.fileEntity?.fileName?.let { ContentState.File(it) }
            ?: ContentState.Text(entity.messageText.orEmpty())
        content = shown
        emitStateOf(ViewState.ShareAction(shown))
    }

    private fun onPermissionResult(result: Event.PermissionResult) {
        when (result) {
            is Event.PermissionResult.Granted -> readShared(mode as? PickRecipientMode.Share ?: return)
            Event.PermissionResult.Denied -> emitStateOf(
                ViewState.ShowDialog(dialog(DialogTypes.Type.PERMISSION_DENIED, R.string.permission_storage))
            )
            Event.PermissionResult.DeniedForever -> emitStateOf(
                ViewState.ShowDialog(dialog(DialogTypes.Type.PERMISSION_DENIED_FOREVER, R.string.permission_storage))
            )
        }
    }

    /**
     * A shared text, or the shared images (one or several); anything else is not applicable.
     */
    private fun readShared(share: PickRecipientMode.Share) {
        if (content != null) return
        val extras = share.shareBundle
        val type = share.type.orEmpty()
        val shared: ContentState? = when {
            type.startsWith("image/") && share.action == Intent.ACTION_SEND_MULTIPLE ->
                extras?.getParcelableArrayList<Uri>(Intent.EXTRA_STREAM)?.takeIf { it.isNotEmpty() }
                    ?.let { ContentState.Images(it) }
            type.startsWith("image/") ->
                extras?.getParcelable<Uri>(Intent.EXTRA_STREAM)?.let { ContentState.Images(listOf(it)) }
            else -> extras?.getCharSequence(Intent.EXTRA_TEXT)?.toString()?.takeIf { it.isNotBlank() }
                ?.let { ContentState.Text(it) }
        }
        if (shared == null) {
            showNotApplicableOf()
        } else {
            content = shared
            // The shared images are read once, into the cache, and shown and sent from there.
            viewModelScope.launch {
                if (shared is ContentState.Images) {
                    content = ContentState.Images(withContext(Dispatchers.IO) { shared.uris.mapNotNull { runCatching { cacheShared(it) }.getOrNull()?.let(Uri::fromFile) } })
                }
                emitStateOf(ViewState.ShareAction(content!!))
            }
        }
    }

    private fun send(note: String) {
        val checked = getCheckedRecipientsOf(this)
        val toSend = content
        if (checked.isEmpty() || toSend == null) {
            emitStateOf(ViewState.DisplayMessageOrError(resourceManager.getString(R.string.txt_pick_recipient_none)))
            return
        }
        emitStateOf(ViewState.ToggleProgress(true))
        viewModelScope.launch {
            val selfId = messageRepository.getCurrentUserId()
            val noteToRecipient = note.ifEmpty { null }
            checked.forEach { item ->
                messagesOf(toSend, selfId, item.conversationId.orEmpty()).forEach { message ->
                    sendToMany(item, message, noteToRecipient, message.messageEntity.msgId)
                }
            }
            if (checked.size == 1) {
                sendToSingle(checked.first().conversationId.orEmpty())
            } else {
                sendToManyConversation(noteToRecipient)
            }
        }
    }

    private suspend fun messagesOf(content: ContentState, selfId: String, sendTo: String): List<Message> =
        when (content) {
            is ContentState.Text -> forwardedMessage?.let { listOf(copyOf(it, selfId, sendTo)) }
                ?: listOf(textMessage(content.text, selfId, sendTo))
            is ContentState.File -> listOfNotNull(forwardedMessage?.let { copyOf(it, selfId, sendTo) })
            is ContentState.Images -> content.uris.mapNotNull { uri ->
                val file = File(uri.path ?: return@mapNotNull null)
                Message.fromFilePath(file.name, file.path, selfId, sendTo)
            }
        }

    /**
     * Sends the message to the recipient's conversation, with the note as the caption of a file or
     * image and as a text of its own after a text; null when it could not be sent. All go
     * through the chat repository: files stored to be uploaded and sent, texts sent through the
     * engine and stored in the picked conversation.
     */
    internal suspend fun doMessagePerUser(
        item: RecipientItem,
        message: Message,
        noteToRecipient: String?,
        messageHash: String?
    ): String? {
        val conversationId = item.conversationId ?: return null
        return try {
            val path = message.fileEntity?.fileLocalPath
            when {
                path.isNullOrEmpty() -> {
                    sendText(conversationId, message.messageEntity.messageText.orEmpty())
                    noteToRecipient?.let { sendText(conversationId, it) }
                }
                content is ContentState.Images -> chatRepository.sendImage(conversationId, path, noteToRecipient.orEmpty(), null)
                else -> chatRepository.sendFile(conversationId, path, noteToRecipient.orEmpty(), null)
            }
            messageHash
        } catch (e: Exception) {
            Logger.warn(e, "-> not sent to $conversationId")
            null
        }
    }

    private suspend fun sendText(conversationId: String, text: String) =
        chatRepository.sendText(conversationId, "", text, null)

    private fun copyOf(source: Message, selfId: String, sendTo: String): Message {
        val now = System.currentTimeMillis()
        val entity = source.messageEntity.copy(
            msgId = "msgId$now",
            date = now,
            isIncoming = false,
            statusPreparing = StatusPreparing.WAITING,
        ).apply {
            msgFrom = selfId
            msgTo = sendTo
            chatWith = sendTo
        }
        return Message(entity, source.fileEntity?.copy())
    }

    private fun textMessage(text: String, selfId: String, sendTo: String): Message {
        val now = System.currentTimeMillis()
        val entity = MessageEntity(
            msgId = "msgId$now",
            date = now,
            messageText = text,
            type = MessageType.TXT.ordinal,
            statusPreparing = StatusPreparing.WAITING,
        ).apply {
            msgFrom = selfId
            msgTo = sendTo
            chatWith = sendTo
        }
        return Message(entity, null)
    }

    /**
     * The shared image copied into the app's cache, since a content uri may not outlive the share.
     */
    private fun cacheShared(uri: Uri): File? {
        val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.contains('.') } ?: "shared_${System.currentTimeMillis()}_${UUID.randomUUID()}.jpg"
        val target = File(context.cacheDir, name)
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        return target
    }

    private fun dialog(type: DialogTypes.Type, message: Int) = DialogData(
        id = type,
        title = null,
        message = resourceManager.getString(message),
        positiveText = resourceManager.getString(R.string.ok),
        negativeText = resourceManager.getString(R.string.cancel),
    )
}

internal fun getCheckedRecipientsOf(viewModel: PickRecipientViewModel): List<RecipientItem> =
    viewModel.allRecipients.filter { it.checked }
