/*
 * Holds the edit-channel screen state and the pending changes for one channel, and turns user
 * input into updates of both. loadChannelInfo fills the UI state from the repository's channel
 * flow and seeds the pending link; the edit methods write name, description, link and avatar into
 * channelUpdate and recompute saveEnabled by comparing it with the loaded values. Link edits are
 * checked against the server in a cancellable job. Picked or captured images go through the
 * ImageBehaviour delegate to be cached. saveChanges uploads any cached avatar, sends the update
 * and emits a navigation action.
 */
package me.lordedex.feature.chats.presentation.channels.edit

import android.graphics.Bitmap
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import java.io.File
import java.io.FileNotFoundException
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.server.http.groups.UpdateChannelData
import me.lordedex.core.utils.ui.base.BaseViewModel

import cache.CacheInteractor
import com.zalrebex.lordedex.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes
import dialogs.DialogData
import errors.UserVisibleException
import extensions.isExistingFile
import image.ImageBehaviour
import image.ImageBehaviourDelegate
import javax.inject.Inject
import logging.Logger
import repository.AvatarType
import repository.ChannelRepository
import repository.ChatRepository
import resources.ResourceManager
import resources.StringResources as Strings
import utils.ColorUtils

/**
 * EditChannelViewModel manages the state and business logic for editing an existing channel.
 * It follows the BaseViewModel architecture and uses LiveData for UI state observation.
 */
@HiltViewModel
class EditChannelViewModel @Inject constructor(
    private val channelRepository: ChannelRepository,
    private val chatRepository: ChatRepository,
    private val resourceManager: ResourceManager,
    private val cacheInteractor: CacheInteractor,
    private val colorUtils: ColorUtils,
) : BaseViewModel<EditChannelViewModel.ViewAction>(), ImageBehaviour {
    
    /**
     * One-shot navigation effects sent through sendEffect; the only one opens the channel by id
     * after a successful save.
     */
    sealed interface ViewAction : BaseViewModel.NavigationCommand {
        data class NavigateToChannel(val channelId: String) : ViewAction
    }
    
    /**
     * Starts with a default state so currentUiState can read a non-null value; every change posts
     * a modified copy of the current state.
     */
    private val uiLiveData = MutableLiveData(ConversationsState())
    /**
     * Path of an image picked or captured, wrapped in Event so each path is consumed once; exposed
     * by getChannelInfoFlow.
     */
    private val pickedImageEvent: MutableLiveData<Event<String>> = MutableLiveData()


    /**
     * Read only by updateName, which copies them into the state.
     */
    private var isNameFocused = false
    private var isLinkFocused = false

    /**
     * The non-null assertion relies on uiLiveData being created with a state; it returns the last
     * value set, so a postValue not yet dispatched is not seen.
     */
    private fun currentUiState(): ConversationsState = uiLiveData.value!!

    /**
     * Collects the channel flow; cancelled before a new collection starts.
     */
    private var channelInfoJob: Job? = null
    /**
     * Latest link availability check; cancelled on each new input so an older check cannot
     * overwrite the result of a newer one.
     */
    private var linkCheckJob: Job? = null
    /**
     * Empty until loadChannelInfo runs; that emptiness is the guard that lets only the first call
     * load.
     */
    private var channelId: String = ""
    /**
     * Pending edits, sent to the repository by saveChanges and compared against the UI state by
     * hasChanges to enable saving.
     */
    private var channelUpdate = UpdateChannelData()

    init {
        channelRepository.setCurrentChannelId(null)
    }

    /**
     * Returns the picked image path events, not channel data.
     */
    fun getChannelInfoFlow(): LiveData<Event<String>> = pickedImageEvent

    fun getAvatarDialogEvents(): LiveData<Event<DialogData>> = getAvatarEventLiveData()

    /**
     * Observable LiveData for UI state changes.
     * UI components observe this to update their display.
     */
    fun getUiStateLiveData(): LiveData<ConversationsState> = uiLiveData


    /**
     * Updates the error message in UI state and stops loading
     * Used when validation fails or operations error
     */
    fun displayError(errorMessage: String? = resourceManager.getString(Strings.defaultError)) {
        Logger.debug("-> args: errorMessage: $errorMessage")
        // The default argument is evaluated on each call, so calling with no argument shows the
        // generic error; loading is also switched off.
        uiLiveData.postValue(currentUiState().copy(
            isLoading = false,
            errorMessage = errorMessage
        ))
    }

    override fun saveAvatarBitmap(bitmap: Bitmap?) {
        // Loading is switched on here; onImageUriSelected, updateAvatar and displayError are the
        // places in this class that switch it off.
        setLoading(true)
        cacheBitmap(
            bitmap,
            cacheInteractor,
            this,
            viewModelScope
        )
    }
    
    /**
     * Loads information for the channel that is being edited.
     */
    fun loadChannelInfo(idChannel: String) {
        Logger.debug("-> args: idChannel: $idChannel")
        // Only the first call takes effect: with channelId "x" already set, a later call for "y"
        // returns here and keeps observing "x".
        if (channelId.isEmpty()) {
            channelId = idChannel
        } else return
        channelInfoJob?.cancel("getChannelInfo")
        val flow = channelRepository.observeChannel(idChannel)
        channelInfoJob = viewModelScope.launch {
            flow.collect { channel ->
                if (channel == null) return@collect
                // The server link replaces the pending link only while the user has not set a
                // different one. Pending "a" with displayed "a" and server "b" becomes "b";
                // pending "c" stays "c".
                if (channelUpdate.link == null || channelUpdate.link == currentUiState().link) {
                    channelUpdate = channelUpdate.copy(link = channel.channelPublicLink)
                }
                Logger.trace("-> post channel init")
                // Each emission overwrites the displayed fields, and avatar and avatarUrl both
                // take the icon; hasChanges compares the pending update against these values.
                uiLiveData.postValue(currentUiState().copy(
                    name = channel.name,
                    link = channel.channelPublicLink,
                    description = channel.description,
                    avatar = channel.icon,
                    avatarUrl = channel.icon,
                    fileIdUrl = channel.fileIdUrl,
                    fileBaseUrl = channelRepository.getFileBaseUrl()
                ))
            }
        }
        // The refresh runs on IO apart from the collection, so fresh data reaches the screen
        // through the observed flow.
        viewModelScope.launch(Dispatchers.IO) {
            channelRepository.refreshChannel(this@EditChannelViewModel.channelId)
        }
    }

    /**
     * Triggered when user taps the avatar update button.
     */
    fun onPickAvatar() {
        // false selects the cached image URI instead of clearing the avatar.
        setAvatarUri(false)
    }

    override fun showAvatarDialog() {
        getAvatarEventLiveData().postValue(Event(DialogData(
            DialogTypes.Type.AVATAR,
            resourceManager.getString(Strings.avatarDialogTitle),
            null,
            resourceManager.getString(Strings.avatarDialogConfirm),
            resourceManager.getString(Strings.avatarDialogCancel)
        )))
    }

    /**
     * Updates channel description.
     *
     * @param newDescription The new channel description
     */
    fun updateDescription(newDescription: String) {
        // Only the pending update changes; the displayed description stays the loaded one, so
        // hasChanges sees the difference.
        channelUpdate = channelUpdate.copy(description = newDescription)
        updateSaveState()
    }

    fun onDescriptionEditStart() {
        // Returns early if description editing is already active; entering any edit mode clears
        // the link check result.
        if (currentUiState().isDescriptionEditing) return
        Logger.trace("->")
        uiLiveData.postValue(currentUiState().copy(
            isDescriptionEditing = true,
            successLink = null,
            isNameEditing = false,
            isLinkEditing = false
        ))
    }

    fun onNameEditStart() {
        Logger.trace("->")
        uiLiveData.postValue(currentUiState().copy(
            isDescriptionEditing = false,
            successLink = null,
            isNameEditing = true,
            isLinkEditing = false
        ))
    }

    fun onLinkEditStart() {
        Logger.trace("->")
        uiLiveData.postValue(currentUiState().copy(
            isDescriptionEditing = false,
            successLink = null,
            isNameEditing = false,
            isLinkEditing = true
        ))
    }

    /**
     * Clears the error message shown to the user
     */
    fun setErrorContent(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
        // The argument is only logged; the error message is set to null.
        uiLiveData.postValue(currentUiState().copy(
            errorMessage = null
        ))
    }

    /**
     * Removes the selected avatar image.
     */
    fun onRemoveAvatar() {
        setAvatarUri(true)
    }

    fun onCameraResult(isSucceed: Boolean) {
        if (isSucceed) {
            // Camera output is expected at the cache interactor's image file; a reported success
            // with no file there still shows the default error.
            val path = cacheInteractor.getImageFile().absolutePath
            if (path.isExistingFile()) {
                // setValue must run on the main thread, unlike the postValue used elsewhere.
                pickedImageEvent.value = Event(path)
            } else {
                displayError()
            }
        } else {
            displayError()
        }
    }

    fun onLinkChanged(input: String) {
        Logger.debug("-> args: input: " + input + ", originalLink = " + currentUiState().link)
        // Nothing to do when the input matches both the displayed link and the pending link.
        if (currentUiState().link == input && channelUpdate.link == input) return
        linkCheckJob?.cancel()
        updateSaveState()
        // An empty link gets no server check; it clears the check result and the link in the update.
        if (input.isEmpty()) {
            channelUpdate = channelUpdate.copy(link = null)
            uiLiveData.postValue(
                currentUiState().copy(successLink = null, saveEnabled = hasChanges()))
            return
        }
        // Going back to the loaded link needs no server check and is marked valid at once.
        if (input == currentUiState().link) {
            channelUpdate = channelUpdate.copy(link = input)
            updateLinkState(true)
            return
        }
        // Input already accepted as the pending link is not checked again.
        if (channelUpdate.link != input) {
            // Link differs from the one already checked
            linkCheckJob = viewModelScope.launch {
                val isValid = withContext(Dispatchers.IO) {
                    // The server check uses the lowercase form: "MyLink" is checked as "mylink",
                    // while the pending update keeps "MyLink".
                    channelRepository.checkLinkAvailability(input.lowercase(Locale.US))
                }

                if (isValid.isOk) {
                    channelUpdate = channelUpdate.copy(link = input)
                    updateLinkState(true)
                } else {
                    // A rejected link leaves no link in the update, and the icon switches to the
                    // invalid mark.
                    channelUpdate = channelUpdate.copy(link = null)
                    updateLinkState(false)
                }
            }
        }
    }

    override fun setAvatarUri(canBeClear: Boolean) {
        // Uri.EMPTY marks removal of the avatar; otherwise the cache interactor's image URI is
        // published as a one-shot Event.
        val uri = if (canBeClear) {
            Uri.EMPTY
        } else {
            cacheInteractor.getImageUri()
        }
        Logger.trace("->")
        uiLiveData.postValue(currentUiState().copy(
            avatarUri = Event(uri)
        ))
    }

    /**
     * Ends description and name editing in UI state
     */
    fun clearErrors() {
        Logger.trace("->")
        uiLiveData.postValue(currentUiState().copy(
            isDescriptionEditing = false,
            isNameEditing = false,
        ))
    }

    override fun onImageUriSelected(uri: Uri) {
        // Paths the resource manager cannot resolve are dropped with no event, loading already
        // off.
        setLoading(false)
        resourceManager.getPathFromUri(uri)?.let { pickedImageEvent.value = Event(it) }
    }

    override fun showError(text: String?) {
        displayError(text)
    }

    @Throws(FileNotFoundException::class)
    override suspend fun updateAvatar(pickedPath: String) {
        val cachedPath = cachePickedPath(pickedPath)

        if (cachedPath.isNullOrEmpty()) {
            setLoading(false)
            showError(resourceManager.getString(Strings.defaultError))
            Logger.error("-> Upload or update new avatar failed, file path: $cachedPath")
            return
        }

        // Only the local cached path is stored; saveChanges uploads it and replaces it with the
        // upload result.
        channelUpdate = channelUpdate.copy(avatar = cachedPath)

        val newState = currentUiState().copy(
            isLoading = false,
            avatarColor = colorUtils.getAvatarColors(cachedPath).second,
            saveEnabled = hasChanges(),
            avatarUrl = cachedPath
        )
        Logger.trace("-> new data = $newState")
        uiLiveData.postValue(newState)
    }

    private fun setLoading(isLoading: Boolean) {
        uiLiveData.postValue(currentUiState().copy(
            isLoading = isLoading
        ))
    }

    fun updateSaveState() {
        Logger.trace("->")
        uiLiveData.postValue(currentUiState().copy(saveEnabled = hasChanges()))
    }

    fun onAvatarEditStart() {
        // Skips when name editing is already active; otherwise switches the state to name editing.
        if (currentUiState().isNameEditing) return
        Logger.trace("->")
        uiLiveData.postValue(currentUiState().copy(
            isDescriptionEditing = false,
            successLink = null,
            isNameEditing = true,
            isLinkEditing = false
        ))
    }

    fun updateName(s: String) {
        Logger.debug("-> args: s: $s")
        channelUpdate = channelUpdate.copy(name = s)
        // The typed text goes into editedName, so the displayed name stays the loaded one that
        // hasChanges compares with.
        uiLiveData.postValue(currentUiState().copy(
            isNameFocused = isNameFocused,
            isLinkFocused = isLinkFocused,
            editedName = s,
            saveEnabled = hasChanges()
        ))
    }

    private fun handleLinkResult(result: String?) {
        Logger.debug("-> args: message: $result")
        // A null message and an unmatched message both get the default error; only messages
        // containing the upload error pattern get the specific text.
        if (result == null) {
            displayError()
        } else if (result.contains(resourceManager.getString(Strings.uploadErrorPattern))) {
            displayError(resourceManager.getString(Strings.uploadErrorMessage))
        } else displayError()
    }

    private fun handleError(throwable: Throwable) {
        Logger.error("handle error: $throwable")
        // Passing an explicit null skips the default argument, so a UserVisibleException with no message
        // clears the error text instead of showing the default one.
        displayError(
            if (throwable is UserVisibleException) throwable.message else resourceManager.getString(Strings.defaultError)
        )
    }

    fun onPermissionRequest() {
        // Switches to link editing unless it is already active.
        if (currentUiState().isLinkEditing) return
        Logger.trace("->")
        uiLiveData.postValue(currentUiState().copy(
            isDescriptionEditing = false,
            successLink = null,
            isNameEditing = false,
            isLinkEditing = true
        ))
    }

    fun onPermissionDenied() {
        Logger.debug("-> denied")
    }

    /**
     * Uploads the new avatar if there is one, saves the channel and then opens it.
     */
    fun saveChanges(): Job = viewModelScope.launch {
        Logger.debug("-> args: update channel $channelId: $channelUpdate")
        // runCatching catches any exception from the upload or the update, including cancellation
        // of this coroutine, and routes it to handleError.
        runCatching {
            // When uploadImage returns null after reporting an error, the update is still sent
            // with no avatar.
            val avatar = channelUpdate.avatar?.let { uploadImage(it) }
            val data = channelUpdate.copy(avatar = avatar)
            Logger.info("update channel, info=$data")
            channelRepository.updateChannel(channelId, data)
        }.onFailure {
            Logger.error(it, "unable to update a channel $channelId for $channelUpdate ")
            handleError(it)
        }.onSuccess {
            // channelId is the one fixed by loadChannelInfo; if that never ran, it is empty.
            navigateToChannel(channelId)
        }
    }

    fun requestAvatarDialog() {
        getAvatarEventLiveData().postValue(Event(DialogData(
            DialogTypes.Type.AVATAR,
            resourceManager.getString(Strings.avatarDialogTitle),
            null,
            resourceManager.getString(Strings.avatarDialogConfirm),
            resourceManager.getString(Strings.avatarDialogCancel)
        )))
    }

    private fun updateLinkState(isManagedLink: Boolean) {
        Logger.debug("-> args: successLink: $isManagedLink")
        // true shows the valid icon, false the invalid one; saving is re-evaluated against the new
        // pending link.
        uiLiveData.postValue(currentUiState().copy(
            successLink = isManagedLink,
            linkIcon = resourceManager.getDrawable(if (isManagedLink) R.drawable.ic_check_valid else R.drawable.ic_check_invalid),
            saveEnabled = hasChanges()
        ))
    }

    @Throws(FileNotFoundException::class)
    private fun cachePickedPath(path: String): String? {
        val cacheDirPath = cacheInteractor.getTempDirPath()
        // The delegate's result falls back to the picked path when null; a missing file then
        // yields null, which updateAvatar treats as failure.
        val cachedPath = cacheAvatar(AvatarType.CHANNEL, path, cacheInteractor, cacheDirPath)

        Logger.debug(
            "-> after caching:\n" +
                    "pickedPath: $path\n" +
                    "cachedPath: $cachedPath "
        )

        val filePath = cachedPath ?: path
        val file = File(filePath)
        if (!file.exists()) {
            Logger.warn("-> File not found, file path : $filePath")
            return null
        }
        // The file is copied into the temp directory; a null result keeps the earlier path.
        val updatedPath = cacheInteractor.saveFile(
            filePath,
            file.name,
            cacheInteractor.getTempDirPath()
        )
        return updatedPath ?: filePath
    }



    /**
     * Determines if there are any pending changes to save
     *
     * Compares original channel data with current UI state
     * Used to enable/disable save button
     *
     * @return true if changes exist, false otherwise
     */
    private fun hasChanges(): Boolean {
        // Each check ends up true when the field differs (the name check is negated below): loaded
        // name "A" with pending "B" returns true. Any single difference enables saving.
        val isSameName = currentUiState().name == channelUpdate.name
        val isSameDescription = currentUiState().description != channelUpdate.description
        val isSameLink = currentUiState().link != channelUpdate.link
        val isSameAvatar = currentUiState().avatar != channelUpdate.avatar
        return (!isSameName || isSameDescription || isSameLink || isSameAvatar)
    }

    private suspend fun navigateToChannel(channelId: String) {
        Logger.debug("-> args: channelId: ${channelId}")

        setLoading(false)
        // Effects are sent on the main dispatcher after loading is switched off.
        withContext(Dispatchers.Main) {
            sendEffect(ViewAction.NavigateToChannel(channelId))
        }
    }

    private suspend fun uploadImage(image: String): String? {
        Logger.debug("-> args: sourcePath: $image")
        val result = uploadAvatar(image)
        // The pair's first value is the uploaded reference; when it is null, the second, an error
        // message, goes to handleLinkResult and null is returned.
        return result.first ?: result.second.let {
            // Handle error case
            handleLinkResult(it)
            null
        }
    }

    /**
     * This and the following ImageBehaviour overrides forward to the shared delegate.
     */
    override fun cacheAvatar(
        avatarType: AvatarType,
        pickedPath: String,
        cacheInteractor: CacheInteractor,
        sourceId: Any
    ): String? {
        return avatarHandler.cacheAvatar(avatarType, pickedPath, cacheInteractor, sourceId)
    }

    override fun getAvatarEventLiveData(): MutableLiveData<Event<DialogData>> {
       return avatarHandler.getAvatarEventLiveData()
    }

    override fun cacheBitmap(
        bitmap: Bitmap?,
        cacheInteractor: CacheInteractor,
        imageBehaviour: ImageBehaviour,
        viewModelScope: CoroutineScope
    ) {
        return avatarHandler.cacheBitmap(bitmap, cacheInteractor, imageBehaviour, viewModelScope)
    }

    override suspend fun uploadAvatar(
        avatarPath: String
    ): Pair<String?, String?> {
        return avatarHandler.uploadAvatar(avatarPath)
    }

    /**
     * Declared after the methods that use it, but initialized during construction, before any of
     * them can be called from outside.
     */
    private val avatarHandler: ImageBehaviourDelegate = ImageBehaviourDelegate()
}
