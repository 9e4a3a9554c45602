package me.lordedex.feature.chats.presentation.register.finish_register

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cache.CacheInteractor
import com.zalrebex.lordedex.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes
import dialogs.DialogData
import java.text.DateFormat
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.ui.registartion.RegistrationProfileSettings
import privatesettings.PrivateSettingsData
import registration.FinishRegistrationState
import repository.ProfileRepository
import resources.ResourceManager
import usernamedialog.UsernameUiData

/**
 * The profile step after the PIN: names, username, birth date, avatar and who may see them; when the
 * user finishes, the names and avatar go to the server and the username to the stored profile.
 */
@HiltViewModel
class FinishRegistrationViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val dataClientApi: DataClientApi,
    private val cacheInteractor: CacheInteractor,
    private val resourceManager: ResourceManager,
) : ViewModel() {

    private val settings = RegistrationProfileSettings()
    private val privacySettings = PrivateSettingsData()
    private var cameraTarget: Uri? = null

    private val _state = MutableLiveData(FinishRegistrationState())
    val state: LiveData<FinishRegistrationState> = _state

    private val _privacySettingsEvent = MutableLiveData<Event<PrivateSettingsData>>()
    val privacySettingsEvent: LiveData<Event<PrivateSettingsData>> = _privacySettingsEvent

    private val _dialogEvent = MutableLiveData<Event<DialogData>>()
    val dialogEvent: LiveData<Event<DialogData>> = _dialogEvent

    private val _usernameStatus = MutableLiveData<UsernameUiData>()
    val usernameStatus: LiveData<UsernameUiData> = _usernameStatus

    private val _usernameDialogEvent = MutableLiveData<Event<Boolean>>()
    val usernameDialogEvent: LiveData<Event<Boolean>> = _usernameDialogEvent

    private val _cropEvent = MutableLiveData<Event<String>>()
    val cropEvent: LiveData<Event<String>> = _cropEvent

    private val currentState: FinishRegistrationState get() = _state.value!!

    fun loadData() {
        // Until the profile is sent, a restart of the app brings the user back to this step.
        dataClientApi.setNeedOpenFinishRegistration(true)
        _state.value = currentState.copy(date = settings.selectedDate)
    }

    fun onFirstNameChanged(firstName: String) {
        settings.firstName = firstName
    }

    fun onLastNameChanged(lastName: String) {
        settings.lastName = lastName
    }

    fun onUsernameClicked() {
        _usernameDialogEvent.value = Event(true)
    }

    fun onUsernameInput(input: String) {
        val isValid = USERNAME.matches(input)
        _usernameStatus.value = UsernameUiData(
            username = input,
            isValid = isValid,
            message = if (isValid) null else resourceManager.getString(R.string.username_invalid)
        )
    }

    fun onUsernameSelected(username: String) {
        settings.username = username
    }

    fun onBirthDateSelected(date: Long) {
        settings.selectedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(date))
        _state.value = currentState.copy(date = settings.selectedDate)
    }

    fun onPrivacySettingsClicked() {
        _privacySettingsEvent.value = Event(privacySettings)
    }

    fun onPrivacySettingsChanged(data: PrivateSettingsData) {
        settings.isCheckedFirstName = data.isCheckedFirstName
        settings.isCheckedLastName = data.isCheckedLastName
        settings.isCheckedAvatar = data.isCheckedAvatar
        settings.isCheckedPhoneNumber = data.isCheckedPhoneNumber
        settings.isCheckedPrivateMessage = data.isCheckedPrivateMessage
    }

    /**
     * Leaving asks whether to finish with what was entered or to leave the step.
     */
    fun onBackPressed() {
        _dialogEvent.value = Event(
            DialogData(
                id = DialogTypes.Type.LEAVE_FINISH_REGISTRATION,
                title = resourceManager.getString(R.string.finish_registration_leave_title),
                message = resourceManager.getString(R.string.finish_registration_leave_message),
                positiveText = resourceManager.getString(R.string.finish_registration_finish),
                negativeText = resourceManager.getString(R.string.finish_registration_leave)
            )
        )
    }

    /**
     * A first name is required; the profile is sent and the step closes with onFinished.
     */
    fun finishRegistration(onFinished: () -> Unit) {
        val firstName = settings.firstName?.trim().orEmpty()
        if (firstName.isEmpty()) {
            _state.value = currentState.copy(errorResId = R.string.error_first_name_empty)
            return
        }
        _state.value = currentState.copy(isLoading = true)
        viewModelScope.launch {
            val sent = withContext(Dispatchers.IO) {
                runCatching {
                    profileRepository.editProfile(firstName, settings.lastName?.trim().orEmpty(), settings.selectedImagePath.orEmpty())
                        // the server takes no username: it is kept in the stored profile, as the profile screen keeps it
                        .also { sent ->
                            if (sent && settings.username != null) profileRepository.fetchProfileFromServer(profileRepository.getUserId())
                                ?.let { profileRepository.updateProfile(it.idProfile, settings.username, null, null, false) }
                        }
                }.onFailure { Logger.warn(it, "-> profile not sent") }.getOrDefault(false)
            }
            if (sent) {
                dataClientApi.setNeedOpenFinishRegistration(false)
                _state.value = currentState.copy(isLoading = false)
                onFinished()
            } else {
                _state.value = currentState.copy(isLoading = false, errorResId = R.string.error_default)
            }
        }
    }

    fun onError(errorContent: String) {
        Logger.debug("-> args: errorContent: %s", errorContent)
        _state.value = currentState.copy(errorResId = -1)
    }

    fun onCameraPermissionGranted() {
        val file = cacheInteractor.createCameraFile()
        cameraTarget = Uri.fromFile(file)
        _state.value = currentState.copy(pickImageEvent = Event(cacheInteractor.getCameraUri(file)))
    }

    fun onGalleryPermissionGranted() {
        _state.value = currentState.copy(pickImageEvent = Event(Uri.EMPTY))
    }

    fun onPermissionDenied() {
        _state.value = currentState.copy(errorResId = R.string.error_permission_denied)
    }

    fun onPhotoTaken(isSuccess: Boolean) {
        val path = cameraTarget?.path
        if (isSuccess && path != null) _cropEvent.value = Event(path)
    }

    fun onImagePicked(uri: Uri) {
        setImageProcessing(true)
        viewModelScope.launch {
            val file = withContext(Dispatchers.IO) { cacheInteractor.copyToCache(uri) }
            setImageProcessing(false)
            if (file != null) _cropEvent.value = Event(file.absolutePath) else onCropFailed(null)
        }
    }

    fun onImageCropped(bitmap: Bitmap) {
        viewModelScope.launch {
            val file = withContext(Dispatchers.IO) { cacheInteractor.saveBitmap(bitmap) }
            settings.selectedImagePath = file?.absolutePath
            setImageProcessing(false)
        }
    }

    fun onCropFailed(message: String?) {
        Logger.warn("-> crop failed: %s", message)
        _state.value = currentState.copy(isLoading = false, errorResId = R.string.error_default)
    }

    fun setImageProcessing(processing: Boolean) {
        _state.value = currentState.copy(isLoading = processing)
    }

    companion object {
        private val USERNAME = Regex("[A-Za-z][A-Za-z0-9_]{4,31}")
    }
}
