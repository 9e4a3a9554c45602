/*
 * Runs a channel-creation form: form values live in private fields, and the screen state is an
 * immutable UiState in LiveData that each handler replaces with a modified copy of currentState().
 * Link input is checked for availability on the IO dispatcher, and results that arrive after newer
 * input are dropped. Avatar images go through ImageBehaviour callbacks that delegate to an
 * AvatarHandler, from bitmap processing through onImageSaved to caching and a preview update.
 * onDone validates the fields, uploads the cached avatar if there is one, creates the channel on
 * IO, then emits a navigation effect or shows an error. The init block must seed UiState before
 * any handler runs, because currentState() asserts non-null.
 */
package me.lordedex.feature.chats.presentation.channels.create

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import errors.UserVisibleException
import files.isValidPath
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.Category
import me.lordedex.core.utils.data.models.server.http.channels.CreateChannelData
import me.lordedex.core.utils.ui.base.BaseViewModel
import imagepicker.ImageBehaviour
import dialogs.DialogData
import dialog.DialogTypes
import resources.ResourceManager
import com.zalrebex.lordedex.R
import channelcreate.ChannelCreateUiState as UiState
import utils.ColorUtils
import domain.AvatarHandler
import repository.AvatarType
import repository.ChannelRepository
import repository.MessageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import cache.CacheInteractor

/**
 * Hilt-injected view model that also implements ImageBehaviour and passes itself as the behaviour
 * argument when processing a picked bitmap.
 */
@HiltViewModel
class ChannelCreateViewModel @Inject constructor(

    private val channelRepository: ChannelRepository,
    private val chatRepository: MessageRepository,
    private val resourceManager: ResourceManager,
    private val cacheInteractor: CacheInteractor,
    private val colorUtils: ColorUtils

) : BaseViewModel<ChannelCreateViewModel.ViewAction>(),
    ImageBehaviour {

    /**
     * Holds the dialog event LiveData returned by dialogLiveData() and does the upload
     * preparation, avatar caching and bitmap processing that the overrides below delegate to.
     */
    private val avatarHandler = AvatarHandler()

    /**
     * Form values are read from these fields, not from UiState, so validation() and
     * createChannelForFile see a value only after its handler has stored it here.
     */
    private var name = ""
    private var description = ""
    /**
     * An empty string means nothing entered, null means the last availability check failed, and
     * any other value is input the check accepted; validation counts both null and empty as
     * missing.
     */
    private var link: String? = ""
    /**
     * Written in onLinkChanged and read inside IO coroutines to tell whether a finished
     * availability check still matches the newest input.
     */
    @Volatile
    private var latestLinkInput = ""
    /**
     * Both categories are filled by checkSavedCategory; their ids are sent as Int, or as -1 when
     * absent.
     */
    private var category: Category? = null
    private var subcategory: Category? = null
    /**
     * Path of the cached avatar file; empty means no avatar, so onDone creates the channel without
     * uploading.
     */
    private var selectedImagePath = ""

    /**
     * Sent as the owner-chat and owner-call flags of the new channel; neither is validated.
     */
    private var chatWithAdmin = false
    private var receiveCalls = false

    private val uiLiveData = MutableLiveData<UiState>()
    /**
     * One-shot path events from onImageUriPicked and onCameraPermissionResult, set with value, so
     * those callers must run on the main thread.
     */
    private val linkLiveData = MutableLiveData<Event<String>>()
    val linkEvents: LiveData<Event<String>> get() = linkLiveData


    /**
     * Sets the first state synchronously so that currentState() has a value for its non-null
     * assertion from the first call onward.
     */
    init {
        uiLiveData.value = UiState()
        channelRepository.clear(null)
    }


    /**
     * Stores the loaded categories in the fields before posting, because avatarColor() inside the
     * copy calls validation(), which reads those fields.
     */
    fun checkSavedCategory() {
        Logger.d("-> ")
        viewModelScope.launch(Dispatchers.IO) {
            val category = channelRepository.getCategory()
            val subcategory = channelRepository.getSubcategory()

            this@ChannelCreateViewModel.category = category
            this@ChannelCreateViewModel.subcategory = subcategory

            uiLiveData.postValue(
                currentState().copy(
                    avatar = avatarColor(),
                    category = category,
                    subcategory = subcategory
                )
            )
        }
    }

    /**
     * The three dialog flags are exclusive: each opener sets one of them and clears the other two.
     */
    fun onNameDialogRequested() = uiLiveData.postValue(
        currentState().copy(
            isLinkDialogShown = false,
            isPhotoDialogShown = false,
            isNameDialogShown = true
        )
    )


    /**
     * Passing false makes prepareImageUri request a fresh image Uri from the cache interactor
     * instead of Uri.EMPTY.
     */
    fun onCameraPermissionGranted() = prepareImageUri(false)


    /**
     * Clears loading first; when the Uri cannot be resolved to a path, nothing else happens and no
     * error is shown.
     */
    override fun onImageUriPicked(uri: Uri) {
        setLoading(false)
        val path = resourceManager.getPathFromUri(uri)
        if (path != null) {
            linkLiveData.value = Event(path)
        }
    }

    /**
     * Stores the path only after caching succeeds, so onDone uploads only a file that passed the
     * existence check in cacheAvatarFile.
     */
    @Throws(FileNotFoundException::class)
    override suspend fun onImageSaved(path: String) {
        val newAvatarPath = cacheAvatarFile(path)
        if (newAvatarPath.isNullOrEmpty()) {
            setLoading(false)
            showError()

            // Reached only when caching returned null or an empty string, so the logged path
            // carries no location.
            Logger.e("-> Upload or update new avatar failed, file path: $newAvatarPath")
            return
        }

        updateAvatarImage(newAvatarPath)
        selectedImagePath = newAvatarPath
    }

    /**
     * Loading is turned on here and turned off later by updateAvatarImage or showError.
     */
    override fun onBitmapPicked(bitmap: Bitmap?) {
        setLoading(true)
        processBitmap(bitmap, cacheInteractor, this, viewModelScope)
    }

    override fun onImageError(message: String?) = showError(message)


    fun onDenied() = Logger.d("-> denied")


    /**
     * The default message is looked up on each call; every call also clears isLoading, so any
     * error ends a loading spinner.
     */
    fun showError(message: String? = resourceManager.getString(R.string.error_default)) {
        Logger.d("-> args: errorMessage: ${message.toString()}")
        uiLiveData.postValue(currentState().copy(isLoading = false, showError = message))
    }

    /**
     * The argument is only logged; resetting showError to null keeps the same message from being
     * shown again when the state is observed again.
     */
    fun onErrorShown(errorContent: String) {
        Logger.d("-> args: errorContent: $errorContent")
        uiLiveData.postValue(currentState().copy(showError = null))
    }

    val uiState: LiveData<UiState>
        get() {
            return uiLiveData
        }

    val dialogData: LiveData<Event<DialogData>>
        get() = dialogLiveData()

    /**
     * When validation fails, one message lists the title and then a line for each missing field;
     * for example, an empty name plus a missing subcategory gives the title, a newline with the
     * name text, and a newline with the subcategory text.
     */
    fun onDone() {
        Logger.d("-> ")

        val validation = validation()
        if (!validation.isValid) {
            val message = StringBuilder(resourceManager.getString(R.string.channel_create_validation_title))

            if (!validation.isNameValid) {
                message.append("\n").append(resourceManager.getString(R.string.channel_create_name_missing))
            }
            if (!validation.isLinkValid) {
                message.append("\n").append(resourceManager.getString(R.string.channel_create_link_missing))
            }
            if (!validation.isCategoryValid) {
                message.append("\n").append(resourceManager.getString(R.string.channel_create_category_missing))
            }
            if (!validation.isSubcategoryValid) {
                message.append("\n").append(resourceManager.getString(R.string.channel_create_subcategory_missing))
            }

            showError(message.toString())
            return

        } else {

            Logger.d("-> create channel here")
            setLoading(true)
            // If the upload returns null, showUploadError has already posted an error and cleared
            // loading, so this branch only logs.
            viewModelScope.launch(Dispatchers.IO) {
                if (selectedImagePath.isNotEmpty()) {
                    val uploadedPath: String? = uploadImage(selectedImagePath)
                    if (uploadedPath != null) {
                        createChannelForFile(uploadedPath)
                    } else {
                        Logger.d("-> upload file failed - error must be thrown earlier")
                    }
                } else {
                    createChannelForFile(null)
                }
            }
        }
    }

    /**
     * Posts the same avatar dialog that onAvatarEditRequested posts.
     */
    fun showAvatarDialog() {
        dialogLiveData().postValue(
            Event(
                DialogData(
                    DialogTypes.Type.AVATAR,
                    resourceManager.getString(R.string.avatar_dialog_title),
                    null,
                    resourceManager.getString(R.string.avatar_dialog_first_action),
                    resourceManager.getString(R.string.avatar_dialog_second_action)
                )
            )
        )
    }

    override fun onAvatarEditRequested() {
        dialogLiveData().postValue(
            Event(
                DialogData(
                    DialogTypes.Type.AVATAR,
                    resourceManager.getString(R.string.avatar_dialog_title),
                    null,
                    resourceManager.getString(R.string.avatar_dialog_first_action),
                    resourceManager.getString(R.string.avatar_dialog_second_action)
                )
            )
        )
    }

    /**
     * The clicked path is only logged; the dialog does not depend on it.
     */
    fun onAvatarClicked(avatarPath: String) {
        Logger.d("-> clicked: avatarPath: $avatarPath\nselectedImagePath: $selectedImagePath")
        showAvatarDialog()
    }

    /**
     * A denied permission and an invalid cache file path both end in the generic error; only a
     * valid path is emitted as a link event.
     */
    fun onCameraPermissionResult(granted: Boolean) {
        if (granted) {
            val absolutePath = cacheInteractor.getImageFile().absolutePath
            if (absolutePath.isValidPath()) {
                linkLiveData.value = Event(absolutePath)
            } else {
                showError()
            }
        } else {
            showError()
        }
    }

    /**
     * Stores the name before posting, because avatarColor() reads the name field to choose the
     * form-valid icon.
     */
    fun onNameChanged(newName: String) {
        Logger.d("-> args: s: $newName")
        name = newName
        uiLiveData.postValue(
            currentState().copy(
                avatar = avatarColor(),
                chatWithAdmin = chatWithAdmin,
                receiveCalls = receiveCalls,
                name = newName
            )
        )
    }


    /**
     * The description is neither shown in UiState nor validated, so an empty description is
     * accepted.
     */
    fun onDescriptionChanged(newDescription: String) {
        description = newDescription
    }

    fun onLinkDialogRequested() = uiLiveData.postValue(
        currentState().copy(
            isLinkDialogShown = true,
            isPhotoDialogShown = false,
            isNameDialogShown = false
        )
    )

    /**
     * Returns early when the link dialog is already open, so no identical state is posted.
     */
    fun onLinkClicked() {
        if (currentState().isLinkDialogShown)
            return
        uiLiveData.postValue(
            currentState().copy(
                isLinkDialogShown = true,
                isPhotoDialogShown = false,
                isNameDialogShown = false
            )
        )
    }


    /**
     * Example: typing "ab" and then "abc" starts two checks, and if the "ab" result arrives last
     * it is dropped because latestLinkInput is "abc". The server gets the lowercased input, but
     * link stores it as typed.
     */
    fun onLinkChanged(input: String) {
        Logger.d("-> args: input: $input")
        latestLinkInput = input
        if (input.isEmpty()) {
            // Empty input clears the stored link and the availability indicator and sends no request.
            link = ""
            uiLiveData.postValue(currentState().copy(isLinkAvailable = null))
            return
        }

        // Input equal to the stored link sends no request; after a failed check link is null, so
        // any input is checked again.
        if (link != input) {
            viewModelScope.launch(Dispatchers.IO) {

                val result = channelRepository.checkLinkAvailability(input.lowercase(Locale.US))
                if (input != latestLinkInput) return@launch
                // Setting link to null makes validation report the link as missing until a later
                // check succeeds.
                if (!result.isOk) {
                    link = null
                    showLinkResult(false)
                } else {
                    link = input
                    showLinkResult(true)
                }
            }
        }
    }


    /**
     * Opens the name dialog unless it is already shown.
     */
    fun onCreateClicked() {
        if (currentState().isNameDialogShown)
            return
        uiLiveData.postValue(
            currentState().copy(
                isLinkDialogShown = false,
                isPhotoDialogShown = false,
                isNameDialogShown = true
            )
        )
    }

    /**
     * Clearing the path makes onDone skip the upload; passing true posts Uri.EMPTY as the camera
     * Uri event.
     */
    fun onDeleteClicked() {
        selectedImagePath = ""
        prepareImageUri(true)
    }

    fun onPhotoDialogRequested() {
        if (currentState().isPhotoDialogShown)
            return
        uiLiveData.postValue(
            currentState().copy(
                isLinkDialogShown = false,
                isPhotoDialogShown = true,
                isNameDialogShown = false
            )
        )
    }

    /**
     * Uses value instead of postValue, so it must run on the main thread; it also refreshes the
     * form-valid icon.
     */
    fun onDialogsDismissed() {
        uiLiveData.value = currentState().copy(
            avatar = avatarColor(),
            isLinkDialogShown = false,
            isPhotoDialogShown = false,
            isNameDialogShown = false
        )
    }

    /**
     * The visibility modes are exclusive; isPaid and isPublic go into CreateChannelData, while
     * isPrivate is used only by the UI.
     */
    fun onPublicSelected() = uiLiveData.postValue(
        currentState().copy(isPublic = true, isPrivate = false, isPaid = false)
    )

    fun onPrivateSelected() = uiLiveData.postValue(
        currentState().copy(isPublic = false, isPrivate = true, isPaid = false)
    )

    fun onPaidSelected() = uiLiveData.postValue(
        currentState().copy(isPublic = false, isPrivate = false, isPaid = true)
    )



    /**
     * A null fileId means no avatar; a missing category or subcategory is sent as id -1.
     */
    private suspend fun createChannelForFile(fileId: String?) {
        Logger.d("-> args: fileId: $fileId")

        val channelData = CreateChannelData(
            name = name,
            description = description,
            link = this.link ?: "".also {
                // The also block belongs to the empty-string fallback, so this warning is logged
                // only when link is null.
                Logger.w("-> link must be not empty here")
            },
            categoryId = category()?.id?.toInt() ?: -1,
            subcategoryId = subcategory?.id?.toInt() ?: -1,
            isPaid = currentState().isPaid,
            isPublic = currentState().isPublic,
            avatar = fileId,
            chatWithOwnerEnabled = chatWithAdmin,
            callToOwnerEnabled = receiveCalls,
        )

        createChannelFromData(channelData)
    }

    /**
     * Only stores the flag; the toggles reach UiState the next time onNameChanged copies them.
     */
    fun onCheckedChanged(checked: Boolean) {
        Logger.d("-> args: checked: $checked")
        this.chatWithAdmin = checked
    }

    fun onReceiveCallsChanged(checked: Boolean) {
        Logger.d("-> args: checked: $checked")
        this.receiveCalls = checked
    }



    /**
     * Only the second colour from getAvatarColors is kept, as the picked image colour; the update
     * also ends loading.
     */
    private fun updateAvatarImage(imagePath: String) {
        val (_, imageColor) = colorUtils.getAvatarColors(imagePath)
        uiLiveData.postValue(
            currentState().copy(
                isLoading = false,
                avatar = avatarColor(),
                pickedImagePath = imagePath,
                pickedImageColor = imageColor
            )
        )
    }

    /**
     * The same status picks both the availability flag and its valid or invalid drawable.
     */
    private fun showLinkResult(linkStatus: Boolean) {
        Logger.d("-> args: successLink: $linkStatus")
        val drawable = resourceManager.getDrawable(if (linkStatus) R.drawable.ic_check_valid else R.drawable.ic_check_invalid)
        uiLiveData.postValue(
            currentState().copy(
                avatar = avatarColor(),
                isLinkAvailable = linkStatus,
                linkCheckStatus = drawable
            )
        )
    }

    /**
     * Throws if called before init has set a value.
     */
    private fun currentState() = uiLiveData.value!!

    fun category() = category

    /**
     * Posts the change, so it may be called from IO coroutines.
     */
    private fun setLoading(loading: Boolean) =
        uiLiveData.postValue(currentState().copy(isLoading = loading))

    /**
     * Wraps the Uri in an Event so the view consumes it once; it sets value directly, so callers
     * must be on the main thread.
     */
    override fun prepareImageUri(clear: Boolean) {
        val uri = if (clear) Uri.EMPTY else cacheInteractor.getImageUri()
        uiLiveData.value = currentState().copy(cameraUri = Event(uri))
    }

    override fun dialogLiveData(): MutableLiveData<Event<DialogData>> {
        return avatarHandler.dialogEvents()
    }

    /**
     * Returns a pair of the uploaded path, or null on failure, and an error message.
     */
    override suspend fun resolveUpload(path: String, repository: MessageRepository): Pair<String?, String?> {
        return avatarHandler.prepareSource(path, repository)
    }

    override fun cacheAvatar(
        avatarType: AvatarType,
        pickedPath: String,
        cacheInteractor: CacheInteractor,
        sourceId: Any,
    ): String? {
        return avatarHandler.cacheAvatar(avatarType, pickedPath, cacheInteractor, sourceId)
    }

    override fun processBitmap(
        bitmap: Bitmap?,
        cacheInteractor: CacheInteractor,
        imageBehaviour: ImageBehaviour,
        viewModelScope: CoroutineScope,
    ) {
        avatarHandler.processBitmap(bitmap, cacheInteractor, imageBehaviour, viewModelScope)
    }



    /**
     * A null path means the upload failed; the matching error is shown here, and the caller only
     * has to stop.
     */
    private suspend fun uploadImage(sourcePath: String): String? {
        Logger.d("-> args: sourcePath: $sourcePath")
        val resultPair = resolveUpload(sourcePath, chatRepository)
        val resultPath = resultPair.first
        val errorMessage = resultPair.second

        return if (resultPath == null) {
            showUploadError(errorMessage)
            null

        } else {
            resultPath
        }
    }

    /**
     * Shows the specific upload message only when the server message contains the upload key
     * string; a null message or any other text gets the generic error.
     */
    private fun showUploadError(message: String?) {
        Logger.d("-> args: message: $message")
        if (message == null) {
            showError()
        } else {
            if (message.contains(resourceManager.getString(R.string.error_upload_key))) {
                showError(resourceManager.getString(R.string.error_upload))

            } else {
                showError()
            }
        }
    }

    /**
     * Validation arguments are positional, so their order must follow the constructor: name, link,
     * subcategory, category.
     */
    @SuppressLint("BinaryOperationInTimber")
    private fun validation(): Validation {
        Logger.d(
            """ -> name: $name description: $description link: $link category: $category selectedImagePath: $selectedImagePath subcategory: $subcategory
            |visibility mode public: ${currentState().isPublic} private: ${currentState().isPrivate} paid: ${currentState().isPaid}
            |chat with admin: $chatWithAdmin receive calls: $receiveCalls""".trimMargin()
        )

        return Validation(
            name.isNotEmpty(),
            link.isNullOrEmpty().not(),
            subcategory != null,
            category != null
        )
    }

    /**
     * Falls back to the picked path when caching returns null, returns null only when the chosen
     * file does not exist, and returns the saved copy's path, or the cached path if saving returns
     * null.
     */
    @Throws(FileNotFoundException::class)
    private fun cacheAvatarFile(path: String): String? {
        val newAvatarPath: String
        val pickedPath = path
        val newPath = this.cacheAvatar(AvatarType.CHANNEL, pickedPath, cacheInteractor, cacheInteractor.getTempDirPath())
        Logger.d(
            """-> after caching:
            |pickedPath: $pickedPath
            |cachedPath: $newPath """.trimMargin()
        )
        newAvatarPath = newPath ?: pickedPath
        val file = File(newAvatarPath)
        if (!file.exists()) {
            Logger.w("-> File not found, file path : $newAvatarPath")
            return null
        }

        val source = cacheInteractor.getTempDirPath()
        val finalSource = cacheInteractor.saveFile(newAvatarPath, file.name, source)

        return finalSource ?: newAvatarPath
    }

    /**
     * Any failure thrown by createChannel is logged and turned into an on-screen error, and
     * loading ends through showError.
     */
    private suspend fun createChannelFromData(createChannelData: CreateChannelData) {
        Logger.d("-> args: createChannelData: $createChannelData")
        val result = runCatching { channelRepository.createChannel(createChannelData) }
        result.onFailure {
            Logger.e(it, "unable to create a channel for $createChannelData ")
            handleError(it)
        }

        result.onSuccess {
            // Cleared only after the channel is created, so a retry after any failure uploads
            // the same file again.
            selectedImagePath = ""
            navigateToChannel(it)
        }
    }

    /**
     * Only a UserVisibleException shows its own message; every other error shows the default text.
     */
    private fun handleError(error: Throwable) {
        Logger.e("handle error: $error")
        showError(if (error is UserVisibleException) error.message else resourceManager.getString(R.string.error_default))
    }

    /**
     * Clears loading first, then switches to Main because the effect is sent from an IO coroutine.
     */
    private suspend fun navigateToChannel(channelId: String) {
        Logger.d("-> args: channelId: $channelId")
        setLoading(false)
        withContext(Dispatchers.Main) {
            sendEffect(ViewAction.NavigateToChannel(channelId))
        }
    }



    // Icon shown next to the form: valid when every required field is filled in
    private fun avatarColor() = if (validation().isValid) R.drawable.ic_check_valid else R.drawable.ic_check_invalid

    /**
     * isValid is computed once, when the object is built, from the four flags.
     */
    private data class Validation(
        val isNameValid: Boolean,
        val isLinkValid: Boolean,
        val isSubcategoryValid: Boolean,
        val isCategoryValid: Boolean
    ) {
        val isValid = isNameValid && isLinkValid && isSubcategoryValid && isCategoryValid
    }

    /**
     * One-shot effects for the view; NavigateToChannel carries the id returned by createChannel.
     */
    interface ViewAction : BaseViewModel.Effect {
        class NavigateToChannel(val channelId: String) : ViewAction
    }
}
