/*
 * Runs the user's own profile screen: it loads the profile and past avatars, edits names and the
 * short name, changes the avatar, and handles logout and account deletion, reporting everything
 * through LiveData. Two ON_RESUME handlers reload the profile (local database first, then the
 * server) and the list of earlier avatars. Edit mode is driven by isEditMode, editProfileBody and
 * cachedAvatarPath. Text callbacks fill the body, a cropped picture only sets cachedAvatarPath,
 * and finishing the edit uploads that file before sending the body. Only a successful send resets
 * the three fields and reloads the profile. Caching, uploading and the dialog LiveData are handed
 * to one ImageBehaviourDelegate.
 */
package me.lordedex.feature.chats.presentation.profile

import me.lordedex.core.utils.data.models.adapter.avatars.ListItem
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cache.CacheInteractor
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes
import dialogs.DialogData
import files.isPathValid
import image.ImageBehaviour
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.data.models.adapter.avatars.AddItem
import me.lordedex.core.utils.data.models.adapter.avatars.AvatarItem
import me.lordedex.core.utils.data.models.db.profile.NumberEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.server.http.EditProfileBody
import me.lordedex.core.utils.ui.dialog.username.UsernameState
import image.ImageBehaviourDelegate
import repository.AvatarType
import repository.MessageRepository
import repository.ProfileRepository
import com.zalrebex.lordedex.R
import resources.ResourceManager
import usernamedialog.UsernameUiData
import utils.ColorUtils
import utils.JidUtils
import java.io.File
import java.io.FileNotFoundException
import java.util.regex.Pattern
import javax.inject.Inject

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val chatRepository: MessageRepository,
    private val profileRepository: ProfileRepository,
    private val resourceManager: ResourceManager,
    private val cacheInteractor: CacheInteractor,
    private val colorUtils: ColorUtils,
) : ViewModel(), ImageBehaviour, LifecycleObserver {
    /**
     * Holds either the pending debounce job or, once that has fired, the server check it started,
     * so cancelling it on new input drops whichever is running.
     */
    private var shortNameJob: Job? = null

    /**
     * Chooses the icons, what onBack does and what toggleEditMode does. It is set by enterEditMode
     * and toggleEditMode, and cleared by onBack or by a successful send.
     */
    private var isEditMode: Boolean = false
    /**
     * Set by updateAvatar after a crop. finishEdit uploads it before sending the edits, and only a
     * successful send clears it.
     */
    private var cachedAvatarPath: String? = null
    /**
     * Null outside edit mode, so the safe-call writes in onTextChanged and onNicknameChanged do
     * nothing then.
     */
    private var editProfileBody: EditProfileBody? = null
    private var firstName: String? = null
    private var lastName: String? = null
    private var nickname: String? = null
    private val avatarHelper = ImageBehaviourDelegate()
    /**
     * Written by setAvatarUri(false) and read back in onPictureTaken to find where the camera
     * stored the picture.
     */
    private var cameraFile: File? = null
    private val uiLiveData = MutableLiveData(ProfileUiData())
    private val avatarItemsLiveData = MutableLiveData<List<ListItem>>()
    private val exitEvent = MutableLiveData<Event<Unit>>()
    private val usernameLiveData = MutableLiveData(UsernameUiData("", false, null))
    private var usernameState = UsernameState.DEFAULT
    private val pickedAvatarLiveData = MutableLiveData<Event<String>>()
    /**
     * matches() tests the whole string and needs 5 to 50 characters, so "abcd" fails on length and
     * "john_doe" passes.
     */
    private val shortNamePattern = Pattern.compile("[\\w-_]{5,50}")
    /**
     * Input must stay unchanged this long (500 ms) before it is validated.
     */
    private val debounceMillis = 500L

    /**
     * Starts a profile sync when the ViewModel is created. Nothing orders it against the ON_RESUME
     * loads, which may read the database before or after the sync.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            val jid = chatRepository.getCurrentJid()
            profileRepository.syncProfile()
        }
    }

    /**
     * doProfile runs on IO, and updateUI switches back to Main for the setValue.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun getProfileData() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                doProfile()
            }
        }
    }

    /**
     * Without a current avatar path the list is marked empty and the cache folder is not read.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun getAvatarsList() {
        viewModelScope.launch(Dispatchers.IO) {
            profileRepository.getAvatarPath()
                ?.also {
                    Logger.debug("-> current avatarPath: $it")
                    filterAndMapMyAvatars(it)
                }
                ?: run {
                    Logger.debug("-> avatar null case")
                    setAvatarsEmpty(true)
                }
        }
    }

    /**
     * Always clears the error; the argument is only logged.
     */
    fun clearError(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
        uiLiveData.value = currentUiState().copy(error = null)
    }

    /**
     * Both this and onGalleryClicked pass true, so imageEvent carries Uri.EMPTY and no camera file
     * is created.
     */
    fun onAvatarCleared() {
        setAvatarUri(true)
    }

    fun onGalleryClicked() {
        setAvatarUri(true)
    }

    /**
     * Creates a camera file and emits its content Uri, which the camera writes into.
     */
    fun onCameraPermissionGranted() {
        setAvatarUri(false)
    }

    /**
     * The camera wrote the picture into the file setAvatarUri prepared; it goes to the crop dialog.
     */
    fun onPictureTaken(isSuccess: Boolean) {
        val file = cameraFile
        // A failed capture, or no prepared file, shows the default error.
        if (isSuccess && file != null) pickedAvatarLiveData.value = Event(file.absolutePath) else showError()
    }

    /**
     * isLoading stays true until some later call sets it false, such as updateAvatar, showError or
     * onUriPicked.
     */
    open fun onBitmapSelectedUi(croppedBitmap: Bitmap?) {
        setLoading(true)
        cacheBitmap(
            croppedBitmap,
            cacheInteractor,
            this,
            viewModelScope
        )
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    override fun setAvatarUri(isCleared: Boolean) {
        val uri = if (isCleared) Uri.EMPTY else cacheInteractor.createCameraFile().let {
            cameraFile = it
            cacheInteractor.getCameraUri(it)
        }
        uiLiveData.value = currentUiState().copy(imageEvent = Event(uri))
    }

    /**
     * Never null, because the LiveData starts with ProfileUiData() and every write in this class
     * is a copy of the current state.
     */
    private fun currentUiState(): ProfileUiData = uiLiveData.value!!

    /**
     * postValue lets IO coroutines call this.
     */
    private fun setAvatarsEmpty(isEmpty: Boolean) {
        uiLiveData.postValue(currentUiState().copy(isAvatarsEmpty = isEmpty))
    }

    /**
     * Drops the current avatar, sorts the rest newest first and puts an AddItem in front. Example:
     * A (mtime 100), B (200) and current C give [AddItem, B, A]. When only C is cached, the list
     * is empty and only isAvatarsEmpty changes, so the earlier item list stays posted.
     */
    private suspend fun filterAndMapMyAvatars(currentAvatarPath: String) {
        getAllMyAvatars()?.let { avatars ->
            Logger.debug("-> avatars size size: ${avatars.size}")
            avatars
                .filter { it.absolutePath != currentAvatarPath }
                .sortedWith { file1, file2 ->
                    when {
                        // A newer file compares as smaller, which gives descending order by
                        // lastModified.
                        file1.lastModified() < file2.lastModified() -> 1
                        file1.lastModified() > file2.lastModified() -> -1
                        else -> 0
                    }
                }
                .map { AvatarItem(it.absolutePath, it.lastModified()) }
        }.also { avatars ->
            Logger.verbose("-> avatar items: $avatars")
            if (!avatars.isNullOrEmpty()) {
                val items = mutableListOf<ListItem>().apply {
                    add(AddItem())
                    addAll(avatars)
                }
                avatarItemsLiveData.postValue(items)
                setAvatarsEmpty(false)
            } else {
                setAvatarsEmpty(true)
            }
        }
    }

    /**
     * Returns null when there is no profile id for the current jid or when the cache returns no
     * files.
     */
    private suspend fun getAllMyAvatars(): List<File>? {
        val profileId = profileRepository.getProfileId(chatRepository.getCurrentJid())
        if (profileId == null) {
            Logger.debug("id is null")
            return null
        }

        return cacheInteractor.getAvatarFiles(profileId)
            ?: run {
                Logger.debug("-> no files in my avatars cache folder")
                null
            }
    }

    /**
     * This is the delegate's LiveData, the same one the three show*Dialog methods post to.
     */
    fun getDialogLiveData(): LiveData<Event<DialogData>> = getAvatarEventLiveData()

    @Throws(FileNotFoundException::class)
    override suspend fun updateAvatar(path: String) {
        val cached = cacheFileAsSelfAvatar(path)

        Logger.debug(
            """
            -> args path: $path
            cached: $cached
        """.trimIndent()
        )
        if (cached.isBlank()) {
            "-> avatar caching failed source path: $path".also { msg ->
                Logger.error(msg)
                showError()
            }
            return
        }

        cachedAvatarPath = cached
        uiLiveData.postValue(
            currentUiState().copy(
                isLoading = false,
                avatarUri = cached
            )
        )
    }

    @Throws(FileNotFoundException::class)
    private suspend fun cacheFileAsSelfAvatar(pickedPath: String): String {
        // An empty string stands for failure, and updateAvatar checks for it with isBlank.
        val profileId = profileRepository.getProfileId(chatRepository.getCurrentJid()) ?: return ""
        val cachedPath = cacheAvatar(AvatarType.PROFILE, pickedPath, cacheInteractor, profileId)
        Logger.debug(
            """
            -> after caching:
            pickedPath: $pickedPath
            cachedPath: $cachedPath${' '}
        """.trimIndent()
        )
        // When the delegate returns no cached path, the picked path itself is used.
        val path = cachedPath ?: pickedPath

        val file = File(path)
        if (!file.exists()) {
            "-> File not found, file path : $path".also { msg ->
                Logger.warn(msg)
            }
            return ""
        }
        val baseName = file.name
        val localCachePath = cacheInteractor.copyToAvatarCache(file, baseName)?.absolutePath
        // A failed copy is not an error; the existing path is returned instead.
        if (localCachePath.isNullOrEmpty())
            return path
        return localCachePath
    }

    /**
     * In edit mode this leaves edit mode and reloads the stored profile over the edited fields,
     * and onAction is not called. Outside edit mode it runs onAction.
     */
    fun onBack(onAction: () -> Unit) {
        viewModelScope.launch {
            if (isEditMode) {
                isEditMode = !isEditMode
                cancelEdit()
            } else {
                onAction()
            }
        }
    }

    private fun cancelEdit() {
        viewModelScope.launch(Dispatchers.IO) {
            doProfile()
        }
    }

    /**
     * The nickname is normalized and given an "@" prefix. Null numbers become an empty list, and
     * the icons follow isEditMode as it is at this moment.
     */
    private suspend fun updateUI(
        profileEntity: ProfileEntity,
        numberEntities: List<NumberEntity>? = null,
    ) {
        Logger.debug("-> args: profileEntity: $profileEntity, numberEntities: $numberEntities")
        val avatarPath = profileRepository.getAvatarPath()
        val nick = "@${JidUtils.normalize(profileEntity.nickname)}"
        // setValue needs the main thread, while callers run on IO.
        withContext(Dispatchers.Main) {
            uiLiveData.value = currentUiState().copy(
                firstName = profileEntity.firstName,
                lastName = profileEntity.lastName,
                shortName = nick,
                numbers = numberEntities.orEmpty(),
                avatarUri = avatarPath,
                isInEdit = isEditMode,
                editIconRes = getButtonResId(),
                backIconRes = getTitleResId(),
            )
        }
    }

    /**
     * Looks in the database first. Otherwise it fetches by current user id, saves the result and
     * shows it without numbers. If neither has a profile, it only stops the loading state.
     */
    private suspend fun doProfile() {
        val selfProfile = profileRepository.getCurrentProfile()
        "-> selfProfile: $selfProfile".also { msg ->
            Logger.debug(msg)
        }
        if (selfProfile != null) {
            updateUI(selfProfile.profileEntity, selfProfile.numberEntities)
            return
        }

        "-> current user not found in db, search on server".also { msg ->
            Logger.debug(msg)
        }

        val serverProfile = profileRepository.fetchProfileFromServer(chatRepository.getCurrentUserId())
        if (serverProfile == null) {
            setLoading(false)
            "-> current user not found ".also { msg -> Logger.info(msg) }
            return
        }

        profileRepository.saveProfile(serverProfile)
        updateUI(serverProfile, null)
    }

    /**
     * The dialog type tells the dialog response which action is being confirmed.
     */
    fun showDeleteAccountDialog() {
        getAvatarEventLiveData().postValue(
            Event(
                DialogData(
                    DialogTypes.Type.DELETE_ACCOUNT,
                    title = resourceManager.getString(R.string.delete_account_dialog_title),
                    message = null,
                    positiveText = resourceManager.getString(R.string.dialog_confirm),
                    negativeText = resourceManager.getString(R.string.dialog_cancel)
                )
            )
        )
    }

    fun showLogoutDialog() {
        getAvatarEventLiveData().postValue(
            Event(
                DialogData(
                    DialogTypes.Type.LOGOUT,
                    title = resourceManager.getString(R.string.logout_dialog_title),
                    message = null,
                    positiveText = resourceManager.getString(R.string.dialog_confirm),
                    negativeText = resourceManager.getString(R.string.dialog_cancel)
                )
            )
        )
    }

    override fun showAvatarDialog() {
        getAvatarEventLiveData().postValue(
            Event(
                DialogData(
                    DialogTypes.Type.AVATAR,
                    title = resourceManager.getString(R.string.avatar_dialog_title),
                    message = null,
                    positiveText = resourceManager.getString(R.string.avatar_dialog_positive),
                    negativeText = resourceManager.getString(R.string.avatar_dialog_negative)
                )
            )
        )
    }

    /**
     * The launch uses the main dispatcher of viewModelScope, so handleServiceResult, which uses
     * setValue, runs back on the main thread after the IO call.
     */
    fun processDeleteAccount() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                profileRepository.deleteAccount()
            }
            handleServiceResult(result)
        }
    }

    fun processLogout() {
        viewModelScope.launch {
            // Any exception from logout shows the default error instead of sending the exit event.
            runCatching { profileRepository.logout() }
                .onFailure {
                    withContext(Dispatchers.Main) {
                        showError()
                    }
                }.onSuccess {
                    withContext(Dispatchers.Main) {
                        exitEvent.value = Event(Unit)
                    }
                }
        }
    }

    /**
     * Uses setValue for the exit event, so it must be called on the main thread.
     */
    private fun handleServiceResult(result: ServiceResult<*>) {
        if (!result.isOk) {
            showError()
        } else {
            exitEvent.value = Event(Unit)
        }
    }

    /**
     * Any typing puts the state back to DEFAULT, which removes the old message from the dialog.
     * Example: typing "abcde" quickly cancels each earlier job, so only "abcde" is checked, 500 ms
     * after the last key.
     */
    fun onShortNameInputChanged(input: String) {
        if (usernameState != UsernameState.DEFAULT) {
            updateUsernameState(UsernameState.DEFAULT, input)
        }

        // Validate only after the input has been idle for the debounce period
        shortNameJob?.cancel()
        shortNameJob = viewModelScope.launch {
            delay(debounceMillis)
            validateShortNameInput(input)
        }
    }

    /**
     * The UI gets the name with an "@" prefix, while the body stores it bare.
     */
    fun onNicknameChanged(shortName: String) {
        editProfileBody?.nickname = shortName
        uiLiveData.value = currentUiState().copy(shortName = "@$shortName")
    }

    /**
     * Only the first-name and last-name views are mapped; any other id is ignored.
     */
    fun onTextChanged(viewId: Int, input: String) {
        if (viewId == R.id.etFirstName) {
            editProfileBody?.fName = input
        } else if (viewId == R.id.etLastName) {
            editProfileBody?.lName = input
        }
    }

    /**
     * Names that fail the local pattern never reach the server.
     */
    private fun validateShortNameInput(shortName: String) {
        if (!isShortNameValid(shortName)) {
            updateUsernameState(UsernameState.INVALID, shortName)
            "-> Local validation error, shortName: $shortName ".also {
                Logger.debug(it)
            }
            return
        }

        serverValidationInput(shortName)
    }

    private fun isShortNameValid(shortName: String): Boolean =
        shortNamePattern.matcher(shortName).matches()

    private fun serverValidationInput(shortName: String) {
        // Replacing shortNameJob lets further typing cancel this server check too. Any result that
        // is not OK is shown as ALREADY_EXIST.
        shortNameJob = viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                profileRepository.checkShortName(shortName)
            }
            updateUsernameState(
                if (result.isOk) UsernameState.VALID else UsernameState.ALREADY_EXIST,
                shortName
            )
        }
    }

    fun onNumberSelected(number: String, isDefault: Boolean) {
        Logger.debug("-> args: number: $number, isDefault: $isDefault")
    }

    /**
     * The dialog shows the state's message (none while the name is unchecked or free) and lets the
     * name be chosen once it is free.
     */
    private fun updateUsernameState(state: UsernameState, username: String) {
        // VALID and DEFAULT carry no message. isValid is true only for VALID.
        val message = when (state) {
            UsernameState.INVALID -> R.string.username_invalid
            UsernameState.ALREADY_EXIST -> R.string.username_already_exist
            UsernameState.ERROR -> R.string.error_default
            UsernameState.DEFAULT, UsernameState.VALID -> null
        }
        usernameState = state
        usernameLiveData.postValue(
            UsernameUiData(
                username = username,
                isValid = state == UsernameState.VALID,
                message = message?.let { resourceManager.getString(it) }
            )
        )
    }

    fun showError() = showError(resourceManager.getString(R.string.error_default))

    /**
     * Also ends the loading state, and uses postValue so it works from any thread.
     */
    override fun showError(errorMessage: String?) {
        Logger.debug("-> args: errorMessage: $errorMessage")
        uiLiveData.postValue(currentUiState().copy(isLoading = false, error = errorMessage))
    }

    fun onError(message: String?) {
        showError(message)
    }

    /**
     * A null or blank message, or an unknown one, gives the default error. A known error gives the
     * known_error string.
     */
    private fun showErrorMessage(errorContent: String? = null) {
        Logger.info("-> args: message: $errorContent")
        if (errorContent.isNullOrBlank()) {
            showError()
            return
        }
        if (resourceManager.isKnownError(errorContent)) {
            showError(resourceManager.getString(R.string.known_error))
        } else {
            Logger.info("-> implement message: $errorContent here if needed")
            showError()
        }
    }

    fun onPermissionDenied() {
        Logger.debug("-> denied")
    }

    /**
     * When granted, this creates a camera file and emits its path directly as a picked avatar. An
     * invalid path or a refused permission shows the error.
     */
    fun onPermissionResult(granted: Boolean) {
        if (!granted) {
            showError()
            return
        }

        val file = cacheInteractor
            .createCameraFile()

        val filePath = file.absolutePath

        if (filePath.isPathValid()) {
            pickedAvatarLiveData.value = Event(filePath)
        } else {
            showError()
        }
    }

    fun getPickedAvatarEvent(): LiveData<Event<String>> = pickedAvatarLiveData

    /**
     * If copyToCache returns null, no event is emitted, but loading has already been cleared.
     */
    open fun onUriPicked(uri: Uri) {
        setLoading(false)
        cacheInteractor.copyToCache(uri)?.absolutePath?.let { path ->
            pickedAvatarLiveData.value = Event(path)
        }
    }

    /**
     * Read after isEditMode changes so the icons match the new mode.
     */
    private fun getTitleResId() =
        if (isEditMode) R.drawable.title_edit_mode else R.drawable.title_view_mode

    private fun getButtonResId() =
        if (isEditMode) R.drawable.button_edit_mode else R.drawable.button_view_mode

    /**
     * Does nothing unless isAboutPress is true. The body gets the names but not the nickname,
     * which goes to the UI as username, or "" when null.
     */
    fun enterEditMode(
        isAboutPress: Boolean,
        firstName: String?,
        lastName: String?,
        nickname: String?
    ) {
        Logger.debug(
            "-> args: inEdit: $isAboutPress, firstName: $firstName, lastName: $lastName, nickname: $nickname"
        )
        if (!isAboutPress) return
        isEditMode = true

        this.firstName = firstName
        this.lastName = lastName
        this.nickname = nickname
        EditProfileBody().also {
            it.fName = firstName
            it.lName = lastName
            editProfileBody = it
        }
        val uiState = currentUiState()
        uiLiveData.value = uiState.copy(
            firstName = firstName,
            lastName = lastName,
            username = nickname ?: "",
            isInEdit = isEditMode,
            editIconRes = getButtonResId(),
            backIconRes = getTitleResId()
        )
    }

    /**
     * Entering edit mode starts an empty body. Leaving it calls finishEdit, which flips isEditMode
     * only after a successful send.
     */
    fun toggleEditMode() {
        if (isEditMode) {
            finishEdit()
        } else {
            editProfileBody = EditProfileBody()
            isEditMode = !isEditMode
            val uiState = currentUiState()
            uiLiveData.value = uiState.copy(
                isInEdit = isEditMode,
                editIconRes = getButtonResId(),
                backIconRes = getTitleResId()
            )
        }
    }

    private fun finishEdit() {
        "-> isEditMode: $isEditMode".also { msg ->
            Logger.debug(msg)
        }

        // Uses IO for both the upload and the profile send.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // With no body there is nothing to send, and edit mode stays on.
                val body = editProfileBody ?: return@withContext
                val avatarPath = cachedAvatarPath
                // A failed avatar upload stops here, before the text edits are sent.
                if (avatarPath != null && !doUpload(avatarPath)) return@withContext
                tryToSendProfileUpdates(body)
            }
        }
    }

    /**
     * Null fields are sent as empty strings. fileId comes from uploadImage, so it is empty unless
     * an avatar was uploaded while this body existed.
     */
    private suspend fun tryToSendProfileUpdates(body: EditProfileBody) {
        val result = profileRepository.editProfile(body.fName.orEmpty(), body.lName.orEmpty(), body.fileId.orEmpty())
        if (!result) {
            showErrorMessage(null)
            return
        }
        profileRepository.updateProfile(
            chatRepository.getCurrentJid(),
            body.nickname,
            body.fName,
            body.lName,
            true
        )
        // Edit state is reset only after the server has accepted the edit and the local record is
        // updated.
        isEditMode = !isEditMode
        editProfileBody = null
        cachedAvatarPath = null
        doProfile()
    }

    private suspend fun saveAvatar(resultPath: String) {
        "-> args: resultPath: $resultPath".also {
            Logger.debug(it)
        }
        profileRepository.updateAvatar(resultPath)
    }

    /**
     * The delegate returns (uploadedPath, error). For example (null, "msg") leads to
     * showErrorMessage("msg") and false, while ("id", null) stores "id" as the body's fileId and
     * returns true.
     */
    private suspend fun uploadImage(sourcePath: String): Boolean {
        "-> args: sourcePath: $sourcePath".also { msg ->
            Logger.debug(msg)
        }
        val myId = chatRepository.getCurrentJid()
        val (uploadPath, error) = uploadAvatar(sourcePath)
        if (error != null || uploadPath.isNullOrEmpty())
            showErrorMessage(error)
        else {
            editProfileBody?.fileId = uploadPath
            return true
        }
        return false
    }

    /**
     * Picks an avatar from the history list. It uploads and shows it, then reloads the list so the
     * new current avatar drops out of it. On failure the error comes from uploadImage, which also
     * clears loading.
     */
    fun setNewAvatarByPath(clickedAvatarPath: String) {
        "-> args: avatarPath: $clickedAvatarPath".also { msg ->
            Logger.debug(msg)
        }
        setLoading(true)
        viewModelScope.launch {
            val result = uploadImage(clickedAvatarPath)
            if (result) {
                setNewAvatarSuccess(clickedAvatarPath)
                getAvatarsList()
            }
        }
    }

    /**
     * Only the second value of the color pair is used for the avatar background.
     */
    private fun setNewAvatarSuccess(avatarPath: String) {
        uiLiveData.postValue(
            currentUiState().copy(
                isLoading = false,
                avatarUri = avatarPath,
                avatarColor = colorUtils.getAvatarColors(avatarPath).second
            )
        )
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled by the framework anyway. This also drops the reference to
        // the job.
        shortNameJob?.cancel()
        shortNameJob = null // avoid keeping a reference
    }

    fun getAvatarItems(): LiveData<List<ListItem>> {
        return avatarItemsLiveData
    }

    fun getUsernameLiveData(): LiveData<UsernameUiData> = usernameLiveData

    fun getUiLiveData(): LiveData<ProfileUiData> = uiLiveData

    /**
     * Returned as MutableLiveData, so callers can also write to it.
     */
    fun getExitEvent(): MutableLiveData<Event<Unit>> = exitEvent

    private fun setLoading(isLoading: Boolean) {
        uiLiveData.postValue(currentUiState().copy(isLoading = isLoading))
    }

    /**
     * The avatar path is saved to the repository only after the upload succeeds.
     */
    private suspend fun doUpload(path: String): Boolean {
        val isUploaded = uploadImage(path)
        if (isUploaded) {
            saveAvatar(path)
        }
        return isUploaded
    }

    /**
     * This and the three overrides below forward to the single avatarHelper, so cached files,
     * uploads and the dialog LiveData all go through one delegate per ViewModel.
     */
    override fun cacheBitmap(
        bitmap: Bitmap?,
        cacheInteractor: CacheInteractor,
        imageBehaviour: ImageBehaviour,
        viewModelScope: CoroutineScope
    ) {
        avatarHelper.cacheBitmap(bitmap, cacheInteractor, imageBehaviour, viewModelScope)
    }

    override fun cacheAvatar(
        avatarType: AvatarType,
        pickedPath: String,
        cacheInteractor: CacheInteractor,
        sourceId: Any
    ): String? {
        return avatarHelper.cacheAvatar(avatarType, pickedPath, cacheInteractor, sourceId)
    }

    override suspend fun uploadAvatar(avatarPath: String): Pair<String?, String?> {
        return avatarHelper.uploadAvatar(avatarPath)
    }

    override fun getAvatarEventLiveData(): MutableLiveData<Event<DialogData>> {
        return avatarHelper.getAvatarEventLiveData()
    }
}
