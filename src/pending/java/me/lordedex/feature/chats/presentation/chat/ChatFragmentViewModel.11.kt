package me.lordedex.feature.chats.presentation.chat

import android.media.MediaRecorder
import android.net.Uri
import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import livedata.asLiveData
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.conversations.ConversationType
import me.lordedex.core.utils.data.models.db.message.FileType
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.ui.base.BaseViewModel
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientMode
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import me.lordedex.feature.chats.presentation.views.inputview.TypingStatus
import media.MediaSourceFactory
import platform.BuildInfo
import repository.MessageRepository
import repository.ProfileRepository
import state.UiStateValue
import viewmodel.ActionViewModel

// This excerpt is the last part of ChatFragmentViewModel. It covers voice recording,
// the record timer, typing status, draft saving and the UI action types.
// Members used here, declared in other parts:
// fun releaseRecorder()
// fun isLoading(): Boolean
// fun onRecorderError(recorder: MediaRecorder, what: Int, extra: Int)
// fun getRecipientId(): String
// fun resetReplyState()
// fun showDialog(action: ChatAction)
// fun seekAudio(value: String? = null)
// fun createProfileScreen(isLoading: Boolean)
// val router, val gifRepository, val chatId, val cacheKey, val gifCategoriesKey
class ChatFragmentViewModel(
    private val mediaSourceFactory: MediaSourceFactory,
    private val coreMessageRepository: MessageRepository,
    private val contactRepo: ProfileRepository,
    private val buildInfo: BuildInfo,
) : ActionViewModel<ChatFragmentViewModel.UiAction>() {

    /**
     * Sixty seconds in milliseconds. Both the recorder's hard limit and the countdown use it, so
     * the warnings and the automatic stop line up.
     */
    private val MAX_VOICE_RECORD_DURATION: Long = 60000L

    sealed interface ChatAction {
        class TextAction(val string: String) : ChatAction
        class PositionAction(val position: Int) : ChatAction
    }

    sealed interface UiAction : BaseViewModel.UiAction {
        class OpenFullScreenPager(val pagedData: FullScreenPagerViewData) : UiAction
        object Dismiss : UiAction
        class ShowMessageInfo(val msgInfo: String) : UiAction
        class PickRecipient(val mode: PickRecipientMode) : UiAction
        class OpenChat(val sendTo: String) : UiAction
        class OpenProfile(val profileId: String, val contact: ContactModel? = null) : UiAction
        class OpenGroup(val groupId: String) : UiAction
        class SendFile(
            val sendTo: String,
            val path: String,
            val msgType: MessageType,
            val caption: String?
        ) : UiAction
    }

    private var conversation: Conversation? = null

    private var loadMessages: Int = 0
    private var draftCount: Int = 0
    private var lastPosition: Int = 0
    private var lastItemCount: Int = 0

    private var pendingId: Int? = null

    private var recorder: MediaRecorder? = null
    private var countDownTimer: CountDownTimer? = null
    private var voiceFile: File? = null

    private var typingStatus: TypingStatus? = null

    private val uiState = MutableLiveData<UiStateValue>()
    fun getUiState(): LiveData<UiStateValue> = uiState.asLiveData()

    private val inputState = MutableLiveData<InputViewEvent>()

    fun onProfilePressed() {
        viewModelScope.launch {
            router.navigate(createProfileScreen(isLoading()))
        }
    }

    fun updateDraftMessage(currentInputMessage: String) {
        viewModelScope.launch(Dispatchers.IO) {
            coreMessageRepository.updateDraftMessage(chatId, currentInputMessage)
        }
    }

    fun startVoiceRecording() {

        val workDir =
            coreMessageRepository.getMediaFolder(
                getRecipientId(),
                ConversationType.values()[conversation?.conversationEntity?.type ?: ConversationType.SINGLE_USER.ordinal],
                MessageType.VOICE
            )
        if (!workDir.exists()) {
            val mkResult = workDir.mkdirs()
            // If the folder cannot be created, return before voiceFile or a recorder is set up.
            if (!mkResult) {
                Logger.error("-> failed to create folders for: $workDir")
                return
            }
        } else {
            Logger.debug("-> file exist for: $workDir")
        }



        voiceFile = File(workDir, "${System.currentTimeMillis()}.${FileType.AUDIO.type}")

        Logger.debug("-> file here: ${voiceFile!!.absolutePath}")

        var success = false
        // MediaRecorder needs this order: source, then output format, then encoder. Output file
        // and encoder must be set before prepare(), and prepare() before start(). Any other order
        // throws IllegalStateException.
        val newRecorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // 16 kHz mono AAC keeps voice files small.
            setAudioSamplingRate(16000)
            setAudioChannels(1)

            setOnErrorListener { recorder, what, extra ->
                onRecorderError(recorder, what, extra)
            }

            // setOutputFile(File) exists only from API 26. Older devices need the path string.
            if (buildInfo.isOreoOrAbove()) {
                setOutputFile(voiceFile)
            } else {
                setOutputFile(voiceFile?.absolutePath)
            }
            // setMaxDuration takes an Int in milliseconds, and 60000 fits.
            setMaxDuration(MAX_VOICE_RECORD_DURATION.toInt()) // 60 seconds

            try {
                prepare()
                // A start() failure is caught on its own, so success stays false and the failure
                // branch below cleans up.
                try {
                    start()
                    success = true
                } catch (e: Exception) {
                    // a failed start is reported below
                }
            } catch (e: IOException) {
                Logger.exception(e, "Record voice prepare() failed: ${e.message}")
            }
        }

        // Only a recorder that actually started gets a countdown. Otherwise the input goes back to
        // idle and the audio position is reset.
        if (success) {
            startCountdownTimer()
        } else {
            Logger.warning("-> voice recording start failed")
            stopVoiceRecording()
            seekAudio()
        }
        recorder = newRecorder
    }

    fun resetCounters() {
        draftCount = 0
        lastPosition = 0
        loadMessages = 0
        lastItemCount = 0
    }

    fun cacheFileByURI(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            coreMessageRepository.cacheFileByUri(uri, cacheKey)
        }
    }

    fun onStart() {
        viewModelScope.launch(Dispatchers.IO) {
            coreMessageRepository.onChatStarted(chatId)
        }
    }

    fun onStop() {
        resetReplyState()
    }

    fun startCountdownTimer() {
        // Ticks every 1000 ms over 60000 ms.
        countDownTimer = object : CountDownTimer(MAX_VOICE_RECORD_DURATION, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors, so 50999 ms left gives 50.
                val seconds = millisUntilFinished / 1000
                // Warns at 50, 40, 30, 20 and 10 seconds. Zero is skipped because onFinish reports
                // the end.
                val shouldInform = (seconds % 10).toInt() == 0 && seconds > 0
                if (shouldInform) {
                    showDialog(ChatAction.TextAction("$seconds sec. left to the maximum record duration"))
                }
            }

            // Runs once the full duration has passed. It resets the input and drops the timer
            // reference, so a finished timer is not kept.
            override fun onFinish() {
                Logger.debug("-> ")
                showDialog(ChatAction.TextAction("Reached max voice record duration - send already recorded file"))
                inputState.value = InputViewEvent.Reset
                countDownTimer = null
            }

        }.start()
    }

    fun stopVoiceRecording() {
        releaseRecorder()
        inputState.value = InputViewEvent.Idle
        // The timer is cancelled along with the recorder. This stops a manual stop from being
        // followed by the max-duration dialog.
        countDownTimer?.cancel()
    }

    fun onTypingStatusFromInput(status: TypingStatus) {
        // A status is sent only when it changes, and DEFAULT is never sent. DEFAULT is still
        // stored below, so a status repeated after DEFAULT is sent again.
        if (typingStatus != status && status != TypingStatus.DEFAULT) {
            val sendTo = getRecipientId()
            Logger.debug("-> new status: $status old: $typingStatus send to: $sendTo")
            viewModelScope.launch {
                coreMessageRepository.sendTypingStatus(status, sendTo)
            }
        }
        typingStatus = status
    }

    fun updateGifCategories() {
        viewModelScope.launch {
            gifRepository.updateCategories(gifCategoriesKey)
        }
    }

    private val closeEventLiveData = MutableLiveData<Event<Unit>>()
    fun getNavigationEvents4(): MutableLiveData<Event<Unit>> = closeEventLiveData
}
