/*
 * Backs a notification settings screen with one StateFlow of ViewState. On creation it reads six
 * boolean settings from the repository, keyed by switch view id, and publishes them as Loaded.
 * Toggling a switch writes that setting through the repository and then patches the map, but only
 * while the state is still Loaded. Back and dismiss actions replace the state with NavigateBack or
 * Dismiss, and nothing here sets it back to Loaded afterwards.
 */
package me.lordedex.feature.chats.presentation.settings.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import com.zalrebex.lordedex.R
import repository.NotificationsSettingsRepository

@HiltViewModel
internal class NotificationsSettingsFragmentViewModel @Inject constructor(
    private val repository: NotificationsSettingsRepository
) : ViewModel() {

    /**
     * Stays Idle until the init coroutine has finished all six repository reads.
     */
    private val mutableState: MutableStateFlow<ViewState> = MutableStateFlow(ViewState.Idle)
    val state: StateFlow<ViewState> = mutableState.asStateFlow()

    init {
        viewModelScope.launch {
            val switchStateMap = getSwitchState()
            mutableState.value = ViewState.Loaded(switchStateMap)
        }
    }

    /**
     * Keys are the switch view ids, so the screen can set each switch straight from the map.
     */
    private suspend fun getSwitchState(): Map<Int, Boolean> = HashMap<Int, Boolean>().apply {
        put(R.id.switchAppNotifications, repository.getAppNotifications())
        put(R.id.switchSoundMessage, repository.getMessageSound())
        put(R.id.switchSoundGroup, repository.getGroupSound())
        put(R.id.switchSoundChannels, repository.getChannelSound())
        put(R.id.switchOptionG, repository.getOptionG())
        put(R.id.switchOptionQ, repository.getOptionQ())
    }

    fun onBack() {
        viewModelScope.launch {
            mutableState.value = ViewState.NavigateBack
        }
    }

    /**
     * Writes go to the repository, and the Loaded map, if current, is refreshed with the new value.
     */
    fun onCheckedChangeSwitchListener(id: Int, state: Boolean) {
        viewModelScope.launch {
            Logger.logArgs("-> args: id: $id, state: $state")
            // Any id outside these six throws inside the coroutine, before any state update.
            when (id) {
                R.id.switchAppNotifications -> repository.setAppNotifications(state)
                R.id.switchSoundMessage -> repository.setMessageSound(state)
                R.id.switchSoundGroup -> repository.setGroupSound(state)
                R.id.switchSoundChannels -> repository.setChannelSound(state)
                R.id.switchOptionG -> repository.setOptionG(state)
                R.id.switchOptionQ -> repository.setOptionQ(state)
                else -> throw Throwable("Implement here")
            }
            val current = mutableState.value
            if (current is ViewState.Loaded) {
                // Adding the pair yields a new map with only that entry replaced, e.g.
                // switchSoundGroup false becomes true while the other five keep their values.
                mutableState.value = ViewState.Loaded(current.switchStateMap + (id to state))
            }
        }
    }

    fun onError(errorContent: String) {
        Logger.logArgs("-> args: errorContent: $errorContent")
    }

    /**
     * Runs on the caller's thread without a coroutine, so an unknown id throws directly to the
     * caller; four ids only log.
     */
    fun onViewClicked(id: Int) {
        when (id) {
            R.id.lAppNotifications -> Logger.log("-> lAppNotifications")
            R.id.tvSoundMessage -> Logger.log("-> tvSoundMessage")
            R.id.tvSoundGroup -> Logger.log("-> tvSoundGroup")
            R.id.tvSoundChannels -> Logger.log("-> tvSoundChannels")
            R.id.btnDismiss -> mutableState.value = ViewState.Dismiss
            else -> throw Throwable("Implement here")
        }
    }

    sealed interface ViewState {
        object Idle : ViewState
        object NavigateBack : ViewState
        object Dismiss : ViewState
        /**
         * Not a data class, so equality is by reference and every new Loaded instance counts as a
         * change to the StateFlow.
         */
        class Loaded(val switchStateMap: Map<Int, Boolean>) : ViewState
    }
}
