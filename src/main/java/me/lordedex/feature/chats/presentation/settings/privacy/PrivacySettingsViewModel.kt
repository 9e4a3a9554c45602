/*
 * Keeps the privacy screen's state as one DialogResult in LiveData, starting from a default value
 * set synchronously in init. Updates run on the IO dispatcher and publish a copy of the current
 * state with only the changed field replaced. Creating the view model first refreshes through the
 * repository and then reads the count; the fragment can also trigger another read.
 */
package me.lordedex.feature.chats.presentation.settings.privacy

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import repository.PrivacyRepository

@HiltViewModel
class PrivacySettingsViewModel @Inject constructor(private val repository: PrivacyRepository) : ViewModel() {
    private val uiLiveData = MutableLiveData<DialogResult>()
    val uiData: LiveData<DialogResult>
        get() = uiLiveData

    /**
     * The non-null assertion holds because init sets a value before any other member can run.
     */
    private val currentState: DialogResult
        get() = uiLiveData.value!!

    init {
        // Set initial state
        uiLiveData.value = DialogResult()
        
        // Refresh blocked count
        refreshBlockedCount()
    }

    private fun refreshBlockedCount() {
        // The count is read once the refresh has marked the blocked profiles.
        viewModelScope.launch(Dispatchers.IO) {
            repository.refreshBlockedCount()
            // Placed after the refresh call in the same coroutine, so the count is read only after
            // the refresh has returned.
            loadBlockedCount()
        }
    }

    fun loadBlockedCount() {
        viewModelScope.launch(Dispatchers.IO) {
            val count = repository.getBlockedCount()
            // postValue is needed because this runs off the main thread, where setValue would
            // throw.
            uiLiveData.postValue(currentState.copy(blockedCount = count))
        }
    }

    fun setError(errorContent: String) {
        Logger.info("-> if needed implement here: errorContent: $errorContent")

        currentState.also { state ->
            uiLiveData.postValue(state.copy(error = null))
        }
    }
}
