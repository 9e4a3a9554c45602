/*
 * Backs a dialog that sends an image or a text message into a conversation, and shows who will
 * receive it. setArguments stores the conversation id, image path and reply id, then loads the
 * recipient's display data into uiState. The recipient is looked up first as a chat conversation,
 * as a group and then as a profile, and otherwise as a channel in the database. onSendClicked
 * reads the same stored fields, so setArguments has to run first or the empty defaults are sent.
 */
package me.lordedex.feature.chats.presentation.send_image

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.data.models.db.LordedexDB
import repository.ChatRepository
import utils.ColorUtils

@HiltViewModel
class SendImageViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val database: LordedexDB,
    private val colorUtils: ColorUtils,
) : ViewModel() {
    /**
     * Starts with a non-null value so the !! in currentState holds; every update copies the
     * current state and changes only some fields.
     */
    private val uiLiveData = MutableLiveData<DialogResult>().apply { value = DialogResult() }
    val uiState: LiveData<DialogResult>
        get() = uiLiveData
    private var conversationId = ""
    private var imagePath = ""
    /**
     * Null means the message is not a reply.
     */
    private var replySourceMessageId: String? = null

    private fun currentState(): DialogResult = uiLiveData.value!!

    fun setArguments(
        idConversation: String,
        imagePath: String,
        replySourceMessageId: String?
    ) {
        Logger.debug("-> args: idConversation: $idConversation, imagePath: $imagePath, replySourceMessageId: $replySourceMessageId")
        this.conversationId = idConversation
        this.imagePath = imagePath
        this.replySourceMessageId = replySourceMessageId
        workWithConversationById()
    }

    /**
     * Sends on the IO dispatcher. onSuccessAction runs on the main thread only if the repository
     * call returns; on an exception the error is logged, the callback is skipped and the state is
     * left unchanged.
     */
    fun onSendClicked(messageText: String, onSuccessAction: () -> Unit) {
        Logger.debug("-> args: messageText: $messageText")
        viewModelScope.launch(
            context = Dispatchers.IO
        ) {
            try {
            // A path the validator accepts is sent as an image, with messageText as its caption;
            // any other path goes through sendText together with the cleaned text.
            if (ImageValidator.isValid(imagePath)) {
                chatRepository.sendImage(conversationId, imagePath, messageText, replySourceMessageId)
            } else {
                // Collapses runs of three or more newlines to exactly two, so "a\n\n\n\nb" becomes
                // "a\n\nb". This applies only on the text branch.
                val fixGroup = messageText.replace(Regex("\n{3,}"), "\n\n")
                chatRepository.sendText(
                    conversationId = conversationId,
                    imagePath = imagePath,
                    text = fixGroup,
                    replySourceMessageId = replySourceMessageId
                )
            }
            } catch (e: Exception) {
                Logger.error("-> send failed: ${e.message}")
                return@launch
            }
            withContext(
                context = Dispatchers.Main
            ) {
                onSuccessAction()
            }
        }
    }

    /**
     * errorContent is only logged; whatever error is set is cleared. The value is set directly, so
     * this must be called on the main thread.
     */
    fun dismissError(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
        uiLiveData.value = currentState().copy(
            error = null
        )
    }

    private fun workWithConversationById() {
        Logger.debug("-> ")
        viewModelScope.launch(
            context = Dispatchers.IO
        ) {
            // Only the first emission is taken, so later changes to the conversation do not
            // refresh the dialog.
            val conversation = chatRepository.getConversationFlow(conversationId).first()
            if (conversation != null) {
                if (conversation.groupEntity != null) {
                    withContext(
                        context = Dispatchers.Main
                    ) {
                        val state = currentState()
                        // A null or empty avatar, and a null title, become "".
                        val icon = conversation.groupEntity!!.avatarLocal?.takeIf { it.isNotEmpty() } ?: ""
                        val name = conversation.groupEntity!!.title ?: ""
                        // The color is derived from the image path, not from the conversation, and
                        // is the same in all three branches.
                        uiLiveData.postValue(
                            state.copy(
                                icon = icon,
                                name = name,
                                imagePath = imagePath,
                                color = colorUtils.colorFor(imagePath).value
                            )
                        )
                    }
                } else if (conversation.profileEntity != null) {
                    // Unlike the group branch, this one posts from the IO thread, which postValue
                    // allows.
                    val state = currentState()
                    val icon = conversation.profileEntity!!.avatarPath ?: ""
                    val name =
                        conversation.profileEntity!!.fullName()
                    uiLiveData.postValue(
                        state.copy(
                            icon = icon,
                            name = name,
                            imagePath = imagePath,
                            color = colorUtils.colorFor(imagePath).value
                        )
                    )
                } else {
                    // A conversation with neither a group nor a profile leaves the state at its
                    // defaults.
                    Logger.warn("-> no profile/group in conversation: $conversationId")
                }
            } else {
                // Not a chat conversation: fall back to looking it up as a channel
                val entityChannel = database.channelsDAO().getChannelEntityById(conversationId).first()
                if (entityChannel != null) {
                    val state = currentState()
                    val icon = entityChannel.icon ?: ""
                    val name = entityChannel.name
                    uiLiveData.postValue(
                        state.copy(
                            icon = icon,
                            name = name,
                            imagePath = imagePath,
                            color = colorUtils.colorFor(imagePath).value
                        )
                    )
                } else {
                    // If no conversation or channel matches the id, the failure is only logged and
                    // the dialog keeps its empty icon and name.
                    Logger.error("-> failed get profile/group/channel from send to ID: $conversationId")
                }
            }
        }
    }
}
