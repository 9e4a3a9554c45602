/*
 * Drives a blocked-users settings screen. It streams blocked profiles from the repository into a
 * replayed SharedFlow of mapped UI items, and keeps loading and message state in LiveData. Loading
 * starts lazily on the first read of uiItems, which launches one collector on the IO dispatcher
 * that lives as long as the ViewModel scope. Unblocking takes two steps: a click stores a pending
 * id and posts a one-shot dialog event, and a confirmed dialog result runs the repository unblock
 * and then marks the profile non-blocked. Failures go through handleMessage into the state's
 * message field, which the screen clears with onErrorHandled.
 */
package me.lordedex.feature.chats.presentation.settings.blockedlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import blockeduser.BlockedListState
import blockeduser.ProfileMapper
import blockeduser.UiState
import dialog.DialogTypes.Type as DialogMode
import dialogs.DialogData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.ui.base.DialogResult
import repository.ProfileRepository
import resources.ResourceManager
import resources.StringResources
import utils.JidUtils

@HiltViewModel
class BlockedListViewModel @Inject constructor(
    private val repository: ProfileRepository,
    private val resourceManager: ResourceManager
) : ViewModel() {
    /* --------------------------------------------------------------------- */
    /* UI State          */
    private val uiLiveData = MutableLiveData<BlockedListState>()
    val uiState : LiveData<BlockedListState>
        get() = uiLiveData

    /**
     * Lazy, so each string is read from resources only on first use.
     */
    private val titleText by lazy { resourceManager.getString(StringResources.unblock_dialog_title) }
    private val confirmText by lazy { resourceManager.getString(StringResources.unblock_dialog_confirm) }
    private val emptyMessage by lazy { resourceManager.getString(StringResources.empty_message) }

    fun onScreenShown() {
        Logger.debug("-> ")
    }

    // Events
    private val dialogEventLiveData = MutableLiveData<Event<DialogData>>()
    val dialogEvents: LiveData<Event<DialogData>> get() = dialogEventLiveData

    /**
     * With replay 1 and DROP_OLDEST, tryEmit never suspends. A newer list replaces the held one,
     * and a late subscriber receives the latest list at once.
     */
    private val uiItemsFlow = MutableSharedFlow<List<UiState>>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * The lazy block runs once, so only one collector is launched however often uiItems is read.
     */
    val uiItems: SharedFlow<List<UiState>> by lazy {
        getBlockedProfiles() // starts loading on first access
        uiItemsFlow.asSharedFlow()
    }

    /* --------------------------------------------------------------------- */
    /* Init */
    init {
        // The state is seeded before any read, which keeps the non-null assertion in currentState
        // valid.
        uiLiveData.value = BlockedListState()
    }

    /* --------------------------------------------------------------------- */
    /* Helpers */
    private fun showError(message: String = resourceManager.getString(StringResources.defaultErrorMessage)) =
        uiLiveData.postValue(currentState().copy(isLoading = false, message = message))

    /**
     * Uses postValue so it can be called from the IO dispatcher inside unblockUser.
     */
    private fun setLoading(loading: Boolean) =
        uiLiveData.postValue(currentState().copy(isLoading = loading))

    private fun getBlockedProfiles() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // collect suspends for as long as the repository flow keeps emitting. Each
                // emission is mapped again in full.
                repository.blockedProfiles().collect { profiles ->
                    if (!uiItemsFlow.tryEmit(getUiItems(profiles))) {
                        Logger.error("-> failed to emit $profiles")
                    }
                }
            }
        }
    }

    /**
     * The current jid is fetched once per list and shared by every mapping. An empty profile list
     * yields an empty item list.
     */
    private suspend fun getUiItems(profiles: List<ProfileEntity>): List<UiState> {
        val currentJid = repository.getCurrentJid()
        return profiles.map { profile ->
            ProfileMapper.map(
                profile = profile,
                currentJid = currentJid
            )
        }
    }

    /**
     * A null or blank message shows the default error. A message the resource manager recognises
     * shows emptyMessage, and any other message shows the default error. Every branch also clears
     * isLoading.
     */
    private fun handleMessage(message: String?) {
        Logger.warn("-> args: message: $message")
        if (message.isNullOrBlank()) {
            showError()
        } else {
            if (resourceManager.isKnownError(message)) {
                showError(emptyMessage)
            } else {
                Logger.warn("-> implement message: $message here if needed")
                showError()
            }
        }
    }

    /* --------------------------------------------------------------------- */
    /* Actions */
    private var pendingUnblockId: String? = null

    /**
     * Loading is switched on before launching. On failure, handleMessage clears it through
     * showError. On success, it is cleared only after setBlockedState returns.
     */
    private fun unblockUser(unblockedId: String) {
        Logger.debug("-> args: unblockedId: $unblockedId")
        setLoading(true)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val result = runCatching {
                    repository.unblockUser(unblockedId)
                }
                result.exceptionOrNull()?.let { e ->
                    handleMessage(e.localizedMessage)
                }
                if (result.isSuccess) {
                    // unblockedId carries the "pn" prefix added in onUnblockClicked, and is
                    // converted with JidUtils before the local state is updated.
                    val jidId = JidUtils.toJid(unblockedId)
                    repository.setBlockedState(
                        jidId = jidId,
                        state = ProfileBlockedState.NON_BLOCKED
                    )
                    setLoading(false)
                }
            }
        }
    }

    private fun currentState() = uiLiveData.value!!

    fun onErrorHandled(errorContent: String) {
        Logger.debug("-> if needed implement here: errorContent: $errorContent")
        // Only the message is cleared and isLoading is left as it is. errorContent is only logged.
        uiLiveData.postValue(currentState().copy(message = null))
    }

    fun onUnblockClicked(blockedUserItem: UiState) {
        // Each click overwrites the stored id, so the last clicked item is the one unblocked. The
        // id is not cleared after use, so a later confirmed UNBLOCK_USER result acts on it again.
        pendingUnblockId = "pn${blockedUserItem.id}"
        dialogEventLiveData.postValue(
            Event(
                DialogData(
                    id = DialogMode.UNBLOCK_USER,
                    message = resourceManager.getFormattedString(StringResources.unblock_user_question, blockedUserItem.name),
                    title = titleText,
                    positiveText = confirmText,
                    negativeText = resourceManager.getString(StringResources.negativeButton)
                )
            )
        )
    }

    /**
     * This version has no screen to pick a number to block (a user is blocked from the chat's
     * screens), so the click is only logged, as the other unhandled actions here.
     */
    fun onAddToBlockedListClicked() {
        Logger.warn("-> implement adding a number to the blocked list here if needed")
    }

    fun onDialogResult(dialogResult: DialogResult) {
        when (dialogResult.type) {
            DialogMode.UNBLOCK_USER -> {
                Logger.debug("-> mode: UNBLOCK_USER isConfirmed: ${dialogResult.isConfirmed}")
                // A declined dialog, or one that arrives before any click has stored an id, does
                // nothing.
                if (dialogResult.isConfirmed) pendingUnblockId?.let(::unblockUser)
            }
            else -> {
                // Every dialog type other than UNBLOCK_USER is only logged.
                Logger.warn("-> implement here: ${dialogResult.type} - now do nothing")
            }
        }
    }
}
