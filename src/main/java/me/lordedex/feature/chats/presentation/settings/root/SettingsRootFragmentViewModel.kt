/*
 * Keeps the settings root screen's state as a SettingsRootState in LiveData, initialised with a
 * default value and changed only through setError.
 */
package me.lordedex.feature.chats.presentation.settings.root

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import logging.Logger

@HiltViewModel
class SettingsRootFragmentViewModel @Inject constructor() : ViewModel() {
    private val uiLiveData = MutableLiveData<SettingsRootState>()
    val uiData: LiveData<SettingsRootState>
        get() = uiLiveData

    private val currentState: SettingsRootState
        get() = uiLiveData.value!!

    init {
        // Set initial state
        uiLiveData.value = SettingsRootState()
    }

    fun setError(errorContent: String) {
        Logger.info("-> args: errorContent: $errorContent")
        currentState.also { state ->
            uiLiveData.value = state.copy(error = null)
        }
    }
}
