/*
 * Keeps the virtual-numbers screen state, including the number list, the profile balance, the
 * progress flag, the menu, the dialog and any error, in one LiveData that starts loading the
 * balance and the list as soon as it is created. Each update copies the current state and replaces
 * it. Each state change for a number goes through the profile repository, whose callback reloads
 * the list on success or shows the error. Deleting takes three steps: moreMenuClicked records
 * selectedNumberId, deleteNumberClicked opens a confirm dialog, and onDialogResult deletes the
 * recorded number once the user confirms.
 */
package me.lordedex.feature.chats.presentation.virtual_numbers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes.Type as DialogMode
import dialogs.DialogData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.data.DataClientApi
import repository.ProfileRepository
import resources.ResourceManager
import resources.StringResources

@HiltViewModel
class VirtualNumbersViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    val resourceManager: ResourceManager,
    private val dataClientApi: DataClientApi,
) : ViewModel() {
    val uiLiveData = MutableLiveData<VirtualNumbersUiState>()

    init {
        // This must run before the two loaders, because every update reads the current state
        // through getUiState, which does not accept a null value.
        uiLiveData.value = VirtualNumbersUiState()
        getProfileBalance()
        getVirtualNumbers()
    }

    private fun showError(errorMessage: String) {
        Logger.d("-> args: errorMessage: $errorMessage")
        // Clears progress and closes the menu and the delete dialog, so that the error replaces
        // whatever the user was doing.
        uiLiveData.value = getUiState().copy(
            error = errorMessage,
            progress = false,
            isMenuOpen = false,
            isDeleteDialogOpen = false,
        )
    }

    private suspend fun doProgress(progress: Boolean) {
        // LiveData.value may only be set on the main thread, and getProfileBalance calls this from
        // an IO coroutine, so it switches to Main first.
        withContext(Dispatchers.Main) {
            uiLiveData.value = getUiState().copy(
                progress = progress,
                isMenuOpen = false,
                isDeleteDialogOpen = false,
            )
        }
    }

    private fun getProfileBalance() {
        viewModelScope.launch(Dispatchers.IO) {
            doProgress(true)
            // The profile is synced before the balance is fetched, and updateUI reads the balance
            // only after both calls have returned.
            profileRepository.syncProfile()
            profileRepository.fetchBalance()
            updateUI()
        }
    }

    private fun getVirtualNumbers() {
        viewModelScope.launch {
            doProgress(true)
            // An error reported through the callback shows the error state, but the returned list
            // is still written below and progress is cleared again.
            val virtualNumbers = profileRepository.getVirtualNumbers { error ->
                if (error != null) showError(error)
            }

            withContext(Dispatchers.Main) {
                uiLiveData.value = getUiState().copy(
                    progress = false,
                    isMenuOpen = false,
                    isDeleteDialogOpen = false,
                    virtualNumbers = virtualNumbers
                )
            }
        }
    }

    private fun showDeleteDialog() {
        viewModelScope.launch(Dispatchers.Main) {
            val dialog = DialogData(
                id = DialogMode.DELETE_VIRTUAL_NUMBER,
                title = resourceManager.getString(StringResources.delete_virtual_number),
                message = null,
                positiveText = resourceManager.getString(StringResources.yes),
                negativeText = resourceManager.getString(StringResources.no)
            )
            uiLiveData.value = getUiState().copy(
                isMenuOpen = false,
                isDeleteDialogOpen = true,
                dialog = dialog
            )
        }
    }

    private fun updateUI() {
        viewModelScope.launch(Dispatchers.Main) {
            // Reads the balance that getProfileBalance fetched just before this call.
            val balance = profileRepository.getBalance()

            uiLiveData.value = getUiState().copy(
                progress = false,
                balance = balance,
                isMenuOpen = false,
                isDeleteDialogOpen = false
            )

        }
    }

    /**
     * Throws if the LiveData is empty; init sets the value before any reader runs.
     */
    private fun getUiState() = uiLiveData.value!!

    /**
     * Only logs for now and changes no state.
     */
    fun onAddVirtualNumberScreen() {
        Logger.i("-> onAddVirtualNumberScreen")

    }

    /**
     * Only logs for now and changes no state.
     */
    fun onVirtualNumbersInfoScreen() {
        Logger.i("-> onVirtualNumbersInfoScreen")

    }

    private fun deleteNumber(numberId: Int) {
        viewModelScope.launch {
            doProgress(true)
            // The new state is sent as the ordinal of VirtualNumberState, so reordering that
            // enum's constants changes the value the repository receives.
            profileRepository.setVirtualNumberState(numberId, VirtualNumberState.DELETED.ordinal) { success, error ->
                handleRenewResult(success, error)
            }
        }
    }

    fun deleteNumberClicked(numberId: Int) {
        Logger.i("-> deleteNumberClicked $numberId")
        // Only opens the confirmation dialog; the number is deleted only after onDialogResult
        // confirms it.
        showDeleteDialog()
    }

    /**
     * Shared by deletion and both auto-renewal toggles. On success it reloads the whole list
     * instead of changing one entry.
     */
    private fun handleRenewResult(success: Boolean, errorMessage: String) {
        if (success) {
            getVirtualNumbers()
        } else {
            showError(errorMessage)
        }
    }

    fun disableRenewNumberClicked(numberId: Int) {
        Logger.i("-> disableRenewNumberClicked $numberId")
        viewModelScope.launch {
            doProgress(true)
            profileRepository.setVirtualNumberState(numberId, VirtualNumberState.AUTORENEWAL_ENABLED_STATE_DISABLED.ordinal) { success, error ->
                handleRenewResult(success, error)
            }
        }
    }

    fun enableRenewNumberClicked(numberId: Int) {
        Logger.i("-> enableRenewNumberClicked $numberId")
        viewModelScope.launch {
            doProgress(true)
            profileRepository.setVirtualNumberState(numberId, VirtualNumberState.AUTORENEWAL_ENABLED_STATE_ACTIVE.ordinal) { success, error ->
                handleRenewResult(success, error)
            }
        }
    }

    fun moreMenuClicked(numberId: Int) {
        // Stores the chosen number so that a later delete confirmation knows which number to
        // remove.
        viewModelScope.launch(Dispatchers.Main) {
            uiLiveData.value = getUiState().copy(
                selectedNumberId = numberId,
                isMenuOpen = true,
                isDeleteDialogOpen = false
            )
        }
    }

    fun onDialogResult(pair: Pair<DialogMode, Boolean>) {
        Logger.i("-> args: pair: $pair [true - right, false - left]")
        val mode = pair.first
        // Only DELETE_VIRTUAL_NUMBER is handled; any other mode only logs a warning, so the state
        // stays unchanged.
        when (mode) {
            DialogMode.DELETE_VIRTUAL_NUMBER -> {
                val isConfirmed = pair.second
                Logger.i("-> mode: DELETE virtual number isConfirmed: $isConfirmed")

                // A cancelled dialog does nothing here, and a missing selectedNumberId skips the
                // delete without any error.
                if (isConfirmed) {
                    // The number to delete is the one chosen in moreMenuClicked
                    getUiState().selectedNumberId?.let { numberId ->
                        deleteNumber(numberId)
                    }
                }
            }
            else -> Logger.w("-> implement here: $mode - now do nothing")
        }
    }
}
