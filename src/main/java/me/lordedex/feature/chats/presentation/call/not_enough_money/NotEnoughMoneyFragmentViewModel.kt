/*
 * Keeps the screen's DialogResult in LiveData seeded with a default value, so readers never see
 * null. loadProfileBalance refreshes balance and profile on the IO dispatcher. subscribeCallInfo
 * collects the repository's flow for one call and replaces any earlier collection. Each non-null
 * call then reads the stored balance and posts a copy of the state carrying that balance and the
 * call's e164 number. onCleared stops the collection.
 */
package me.lordedex.feature.chats.presentation.call.not_enough_money

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dialogs.DialogResult
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.data.models.db.call.Call
import repository.CallRepository
import repository.ProfileRepository

@HiltViewModel
class NotEnoughMoneyFragmentViewModel @Inject constructor(
    private val callRepository: CallRepository,
    private val profileRepository: ProfileRepository
) : ViewModel() {

    private var collectJob: Job? = null

    private var uiLiveData = MutableLiveData<DialogResult>().apply { value = DialogResult() }
    private val uiState get() = uiLiveData.value!!

    fun loadProfileBalance() {
        viewModelScope.launch(Dispatchers.IO) {
            profileRepository.apply {
                // The two fetches run one after the other. If fetchBalance throws, fetchProfile is
                // skipped.
                fetchBalance()
                fetchProfile()
            }
        }
    }

    fun subscribeCallInfo(idCall: String) {
        Logger.debug("-> args: idCall: $idCall")

        val callFlow = callRepository.observeCall(idCall)
        val scope = viewModelScope
        // Cancelling first means that calling this twice leaves a single collector posting
        // updates.
        collectJob?.cancel()
        collectJob = scope.launch(scope.coroutineContext) {
            // collectLatest cancels only this lambda on a new emission. The balance read that
            // updateUI launched separately still completes.
            callFlow
                .collectLatest { call: Call? ->
                    updateUI(call = call)
                }
        }
    }

    private fun updateUI(call: Call?) {
        Logger.info("-> call $call")

        // A null emission, such as a missing call, leaves the current state unchanged.
        if (call == null) return

        viewModelScope.launch {
            val balance = profileRepository.getBalance()
            // postValue allows the write from any thread, and observers receive it on the main
            // thread.
            uiLiveData.postValue(
                uiState.copy(
                    balanceText = balance,
                    balance = call.callEntity.e164number
                )
            )
        }
    }

    fun getUiStateLiveData(): LiveData<DialogResult> = uiLiveData

    fun logError(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled after onCleared as well. This cancel also tags the job's
        // cancellation with a reason.
        collectJob?.cancel("onCleared")
    }
}
