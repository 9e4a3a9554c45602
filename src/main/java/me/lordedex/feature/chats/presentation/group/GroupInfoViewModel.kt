/*
 * Drives a group-info screen. It loads a group from a repository flow, keeps the shown title,
 * description, member list, mute option and avatar in LiveData, and turns taps into dialogs,
 * navigation effects and repository calls. loadGroupInfo starts the single collection of the group
 * flow, and each emitted group goes through processGroup. processGroup refreshes the stored text
 * fields, fills the member list on IO, pushes the header through showGroupInfo, reads the mute
 * option and then checks for group updates. Every state change copies the current GroupInfoUiData,
 * so uiState must already hold a value, which init provides. An avatar moves from a camera or
 * gallery path, through cropping and caching, into avatarPath, which uploadImageResultIsFileId
 * uploads when asked.
 */
package me.lordedex.feature.chats.presentation.group

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cache.CacheInteractor
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes
import dialogs.DialogData
import groupinfo.GroupInfoUiData
import ids.IdUtils
import image.ImageBehaviour
import image.ImageBehaviourDelegate
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.MediaItem
import me.lordedex.core.utils.data.models.adapter.group.UserItem
import me.lordedex.core.utils.data.models.db.group.Group
import me.lordedex.core.utils.ui.base.BaseViewModel
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import resources.ResourceManager
import com.zalrebex.lordedex.R
import utils.ColorUtils
import common.ApiResult as Outcome
import repository.AvatarType
import repository.ChatRepository
import repository.ProfileRepository
import sharedmedia.SharedMediaUiData
import utils.JidUtils
import java.io.File

/**
 * Implements ImageBehaviour by forwarding cacheAvatar, uploadAvatar, cacheBitmap and
 * getAvatarEventLiveData to the ImageBehaviourDelegate in avatarCache, and passes itself as the
 * ImageBehaviour the delegate reports to. The repositories, resourceManager, colorUtils and
 * several fields are internal, and showGroupInfo reads them directly.
 */
@HiltViewModel
class GroupInfoViewModel @Inject constructor(
    internal val chatRepository: ChatRepository,
    internal val profileRepository: ProfileRepository,
    internal val resourceManager: ResourceManager,
    private val cacheInteractor: CacheInteractor,
    internal val colorUtils: ColorUtils
) : BaseViewModel<GroupInfoViewModel.ViewAction>(), ImageBehaviour {

    /**
     * One-shot effects sent through sendEffect. Back is sent when loadGroupInfo gets no id, and
     * ExitGroup is sent only after leaveGroup returns.
     */
    sealed interface ViewAction {
        object Back : ViewAction
        class OpenSelection(val options: SelectionOptions) : ViewAction
        class OpenProfile(val idProfile: String) : ViewAction
        class OpenGroup(val groupId: String) : ViewAction
        class OpenFullScreen(val data: FullScreenPagerViewData) : ViewAction
        object ExitGroup : ViewAction
    }

    /**
     * Path of the avatar cached in this session. Only updateAvatar sets it, and only after caching
     * gives a non-blank path. uploadImageResultIsFileId treats null or empty as no new avatar and
     * succeeds with an empty id.
     */
    internal var avatarPath: String? = null
    /** The file the camera was last asked to write; onCameraSuccess reads the photo from it. */
    private var cameraFile: File? = null
    /**
     * Holds the avatar caching and upload logic and the dialog LiveData. getActionEventSource
     * returns that LiveData, so the exit, clear-media, avatar and remove-user dialogs all share
     * one stream with the avatar events.
     */
    private val avatarCache = ImageBehaviourDelegate()

    /**
     * Last non-null group from the flow. While it is null, saveGroupChanges shows the default
     * error and checkGroupPossibleUpdates does nothing.
     */
    internal var currentGroup: Group? = null
    /**
     * Collection job for the group flow. It is cancelled before a new collection starts and again
     * in onCleared.
     */
    private var groupJob: Job? = null

    private val muteEvents = MutableLiveData<Event<MuteOption>>()

    /**
     * Stays empty until loadGroupInfo accepts an id, and after that it never changes, because
     * loadGroupInfo assigns it only while it is empty. exitAndDelete stops while it is empty, and
     * onMediaItemClick stops while it is blank.
     */
    internal var groupId: String = ""
    /**
     * Title as typed, set through setTitle. Each group emission resets it to the stored title, and
     * resolveTitle uses it to pick what saveGroupChanges sends.
     */
    internal var changedTitle: String = ""
    private var changedDescription: String = ""
    /**
     * Stored title and description from the latest emitted Group, with null mapped to "".
     * showGroupInfo shows these values, not the ones typed.
     */
    internal var title: String = ""
    internal var description: String = ""

    /**
     * postValue is applied later on the main thread, so a getCurrentState call made right after a
     * postValue still returns the previous value, and the next copy is built from that older
     * value.
     */
    internal val uiState = MutableLiveData<GroupInfoUiData>()
    /**
     * Replaced as a whole by postItems on each group emission. Its size sets the selection limit
     * in openMemberSelection and onAddMembersClick.
     */
    private val items = MutableLiveData<List<DisplayableGroupItem>>()
    /**
     * Emits a local image path from onCameraSuccess or onImagePicked.
     */
    private val imagePathEvents = MutableLiveData<Event<String>>()
    private val successEvents = MutableLiveData<Event<Boolean>>()
    /**
     * Set when the remove-user dialog is built, so the user chosen stays known after the dialog
     * closes.
     */
    internal var selectedUser: UserItem? = null

    /**
     * Gives uiState its first value at construction. getCurrentState uses !!, so every state copy
     * in this class depends on this block having run.
     */
    init {
        items.value = mutableListOf()
        uiState.value = GroupInfoUiData(
            nameBackground = android.R.color.transparent,
            descriptionBackground = android.R.color.transparent,
            backgroundDrawable = R.drawable.group_info_background
        )
    }

    fun getImagePathEvents(): LiveData<Event<String>> {
        return imagePathEvents
    }

    /**
     * Posts a copy with inEditMode false and leaves every other field, errorText included, as it
     * was.
     */
    fun resetError() {
        val previous = getCurrentState()
        uiState.postValue(
            previous.copy(
                inEditMode = false
            )
        )
    }

    /**
     * Throws if uiState holds no value. init sets one at construction, so from then on the call
     * returns the latest applied state.
     */
    internal fun getCurrentState(): GroupInfoUiData = uiState.value!!

    fun onDescriptionEditToggle() {
        Logger.debug("-> ")
        toggleDescriptionEdit()
    }

    fun onPermissionDenied() {
        Logger.debug("-> denied")
    }

    /**
     * Joins the warning and exit text with a newline under the EXIT_AND_DELETE id. It uses
     * setValue, so it must run on the main thread, unlike showAvatarDialog, which posts.
     */
    fun showExitDialog() {
        Logger.debug("-> ")
        val message = resourceManager
            .getString(R.string.dialog_warning) +
                "\n" + resourceManager.getString(R.string.exit_group_message)
        val data = DialogData(
            id = DialogTypes.Type.EXIT_AND_DELETE,
            title = null,
            message = message,
            positiveText = resourceManager.getString(R.string.dialog_accept),
            negativeText = resourceManager.getString(R.string.dialog_decline)
        )
        getActionEventSource().value = Event(data)
    }

    /**
     * Same pattern as showExitDialog, under the CLEAR_MEDIA id, and it is also main-thread only
     * because it uses setValue.
     */
    fun showClearMediaDialog() {
        Logger.debug("-> ")
        val message = resourceManager
            .getString(R.string.dialog_warning) +
                "\n" + resourceManager.getString(R.string.clear_media_message)
        val data = DialogData(
            id = DialogTypes.Type.CLEAR_MEDIA,
            title = null,
            message = message,
            positiveText = resourceManager.getString(R.string.dialog_accept),
            negativeText = resourceManager.getString(R.string.dialog_decline)
        )
        getActionEventSource().value = Event(data)
    }

    /**
     * Edit-mode state: gallery button and placeholder avatar drawables, inEditMode true, and both
     * backgrounds transparent. Entering edit mode and caching a cropped bitmap both use it.
     */
    private fun buildDefaultState(): GroupInfoUiData {
        val previous = getCurrentState()
        return previous.copy(
            galleryButtonDrawable = resourceManager.getDrawable(R.drawable.ic_gallery),
            avatarDrawable = resourceManager.getDrawable(R.drawable.ic_group_avatar),
            inEditMode = true,
            nameBackground = android.R.color.transparent,
            descriptionBackground = android.R.color.transparent
        )
    }

    /**
     * Stores the option with the current time on IO, then copies it into uiState.muteOption. It
     * posts, so the state update works from the IO thread.
     */
    private fun setMuteValue(mute: MuteOption) {
        viewModelScope.launch(Dispatchers.IO) {
            chatRepository.setMute(
                conversationId = groupId,
                option = mute,
                millisWhenMuteSet = System.currentTimeMillis()
            )
            val previous = getCurrentState()
            uiState.postValue(
                previous.copy(
                    muteOption = mute
                )
            )
        }
    }

    private fun postItems(data: List<DisplayableGroupItem>) {
        items.postValue(data)
    }

    fun setTitle(title: String) {
        changedTitle = title
    }

    fun setDescription(description: String) {
        changedDescription = description
    }

    /**
     * Shows the typed title only while the name is being edited. For example, with title "Team"
     * and changedTitle "Team A", it returns "Team A" while editing and "Team" otherwise.
     */
    private fun getDisplayedTitle(state: GroupInfoUiData): String {
        return if (state.isEditingName) {
            changedTitle
        } else {
            title
        }
    }

    private fun getDisplayedDescription(state: GroupInfoUiData): String {
        return if (state.isEditingDescription) {
            changedDescription
        } else {
            description
        }
    }

    /**
     * Turns the progress indicator on, reads the option on IO, then posts it together with
     * progressVisibility false. Both happen in a single copy, so the indicator is cleared even if
     * the first post has not been applied yet.
     */
    private suspend fun initMute(groupId: String) {
        setLoading(true)
        val mute = getMuteFromDb(groupId)
        val previous = getCurrentState()
        uiState.postValue(
            previous.copy(
                muteOption = mute,
                progressVisibility = false
            )
        )
    }

    fun getUiLiveData(): LiveData<GroupInfoUiData> = uiState
    fun getItems(): LiveData<List<DisplayableGroupItem>> = items

    fun getMuteEvents(): LiveData<Event<MuteOption>> = muteEvents

    /**
     * Returns the repository flow for the id passed in, which is separate from the groupId field.
     * The collector controls its lifetime.
     */
    fun getSharedMedia(groupId: String): Flow<SharedMediaUiData> {
        return chatRepository.observeSharedMedia(groupId)
    }

    /**
     * postValue lets this run from any thread. initMute, onMuteChosen and runStopLoading all
     * switch the indicator through it.
     */
    private fun setLoading(isLoading: Boolean) {
        val previous = getCurrentState()
        uiState.postValue(
            previous.copy(
                progressVisibility = isLoading
            )
        )
    }

    /**
     * Posts isBusy. showError and updateAvatar also clear it, so a failed or finished avatar step
     * stops the busy indicator.
     */
    fun setBusy(busy: Boolean) {
        val previous = getCurrentState()
        uiState.postValue(
            previous.copy(
                isBusy = busy
            )
        )
    }

    /**
     * True when the current count does not exceed the maximum. For example, 50 and 50 gives 0 and
     * true, while 51 and 50 gives 1 and false. It uses setValue, so it must run on the main
     * thread.
     */
    fun updateCanAddMembers(currentMembersSize: Int, maxMembers: Int) {
        val result = currentMembersSize - maxMembers <= 0
        successEvents.value = Event(result)
    }

    fun openGroupChat() {
        sendEffect(ViewAction.OpenGroup(groupId = groupId))
    }

    fun getActionEvents(): LiveData<Event<DialogData>> = getActionEventSource()

    /**
     * This is the same LiveData returned by getAvatarEventLiveData, so dialog and avatar events
     * arrive at one observer.
     */
    fun getActionEventSource(): MutableLiveData<Event<DialogData>> = avatarCache.getAvatarEventLiveData()

    /**
     * A changed description wins only when it differs and is not empty, so a description cleared
     * to "" keeps the old one. For example, description "old" with changedDescription "" returns
     * "old", and with "new" it returns "new".
     */
    private fun getDescriptionToSave(): String {
        Logger.debug("-> changedDescriptions = $changedDescription currentDescriptions = $description")
        return if (description != changedDescription && changedDescription.isNotEmpty()) {
            changedDescription
        } else {
            description
        }
    }

    /**
     * Both branches return a string equal to changedTitle, so an emptied title reaches
     * saveGroupChanges as "" and is rejected there with error_empty_group_name.
     */
    private fun resolveTitle(): String {
        Logger.debug("-> currentTitle = $title changedTitle = $changedTitle")
        return if (title != changedTitle) {
            changedTitle
        } else {
            title
        }
    }

    fun setErrorContent(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
        val previous = getCurrentState()
        uiState.setValue(
            previous.copy(
                errorText = null
            )
        )
    }

    /**
     * A null text falls back to error_default. It also clears isBusy, so any failure that calls it
     * stops the busy indicator. It posts, so it is callable from any thread.
     */
    override fun showError(text: String?) {
        val errorMessage = text ?: resourceManager.getString(R.string.error_default)
        Logger.debug("-> args: errorMessage: $errorMessage")
        val previous = getCurrentState()
        uiState.postValue(
            previous.copy(
                isBusy = false,
                errorText = errorMessage,
            )
        )
    }

    /**
     * Posts, so it can be called off the main thread, unlike the exit and clear-media dialogs.
     */
    override fun showAvatarDialog() {
        Logger.debug("-> ")
        val data = DialogData(
            id = DialogTypes.Type.AVATAR,
            title = null,
            message = resourceManager.getString(R.string.avatar_dialog_message),
            positiveText = resourceManager.getString(R.string.dialog_confirm),
            negativeText = resourceManager.getString(R.string.dialog_cancel)
        )
        getActionEventSource().postValue(Event(data))
    }

    /**
     * Passes forDeletion as true, so the openCamera event carries Uri.EMPTY and cameraFile is left
     * untouched.
     */
    fun clearAvatar() {
        updateAvatarUri(true)
    }

    /**
     * Without deletion, it creates a fresh camera file and stores it in cameraFile before asking
     * for its Uri. onCameraSuccess then reads the same file the Uri points at. Each call replaces
     * cameraFile, and onGalleryClick goes through this same branch. The state is set with
     * setValue, so this is main-thread only.
     */
    fun updateAvatarUri(forDeletion: Boolean) {
        val uri = if (forDeletion) {
            Uri.EMPTY
        } else {
            cacheInteractor.getCameraUri(cacheInteractor.createCameraFile().also { cameraFile = it })
        }
        val previous = getCurrentState()
        uiState.setValue(previous.copy(openCamera = Event(uri)))
    }

    /**
     * If cameraFile is null, the path is empty. The path is emitted only when IdUtils.isValid
     * accepts it; otherwise the default error is shown.
     */
    fun onCameraSuccess() {
        Logger.debug("-> args: success: true")
        val filePath = cameraFile?.absolutePath.orEmpty()
        if (IdUtils.isValid(filePath)) {
            imagePathEvents.setValue(Event(filePath))
        } else {
            showError(null)
        }
    }

    fun onGalleryClick() {
        updateAvatarUri(false)
    }

    /**
     * Clears busy first. If the Uri cannot be resolved to a path, nothing is emitted and no error
     * is shown.
     */
    fun onImagePicked(uri: Uri) {
        setBusy(false)
        val path = resourceManager.getPathFromUri(uri)
        if (path != null) {
            imagePathEvents.value = Event(path)
        }
    }

    /**
     * Caching runs on the caller's context. The switch to Main is needed because uiState is set
     * with setValue. A blank result leaves avatarPath unchanged and shows the default error.
     */
    override suspend fun updateAvatar(pickedPath: String) {
        val cachedPath = cachePickedAvatar(pickedPath)
        Logger.debug("-> args path: $pickedPath\ncached: $cachedPath")
        if (cachedPath.isBlank()) {
            Logger.error("-> avatar caching failed source path: $pickedPath")
            showError(null)
            return
        }
        avatarPath = cachedPath

        withContext(Dispatchers.Main) {
            val previous = getCurrentState()
            uiState.setValue(
                previous.copy(
                    avatarPath = avatarPath,
                    isBusy = false
                )
            )
        }
    }

    fun onErrorMessage(message: String) {
        showError(message)
    }

    /**
     * Uses the delegate's cached copy, or the picked path when caching returns null. It returns ""
     * when that file does not exist, which updateAvatar treats as failure. Otherwise it saves the
     * avatar and keeps the unsaved path if saveAvatar gives null or empty. For example, if the
     * cache is null, "/a.jpg" exists and saveAvatar returns "", the result is "/a.jpg".
     */
    private fun cachePickedAvatar(pickedPath: String): String {
        Logger.debug("-> args: pickedPath: $pickedPath")
        val cached = cacheAvatarImage(
            avatarType = AvatarType.GROUP,
            pickedPath = pickedPath,
            cacheInteractor = cacheInteractor,
            sourceId = groupId
        )
        Logger.debug("-> after caching:\npickedPath: $pickedPath\ncachedPath: $cached ")
        val path = cached ?: pickedPath

        val file = File(path)
        if (!file.exists()) {
            Logger.warning("-> File not found, path: $path")
            return ""
        }
        val savedPath = cacheInteractor.saveAvatar(
            groupId = groupId,
            path = path,
            fileName = file.name
        )
        return if (savedPath.isNullOrEmpty()) path else savedPath
    }

    /**
     * Fails when the upload reports an error or returns a blank id. On success, it first records
     * the local cached file as the group avatar, if one exists for this group and path, and then
     * always saves the image id.
     */
    private suspend fun uploadImage(sourcePath: String): Outcome<String> {
        Logger.debug("-> args: sourcePath: $sourcePath")
        val result = uploadAvatarFile(
            avatarType = AvatarType.GROUP,
            path = sourcePath,
            repository = chatRepository,
            sourceId = groupId
        )
        if (result.isError) {
            return Outcome.failure(
                error = Throwable(result.error)
            )
        }
        val imageId = result.data
        if (imageId.isNullOrBlank()) {
            return Outcome.failure(
                error = Throwable(result.error)
            )
        }
        val cached = cacheInteractor.getCachedFile(groupId, sourcePath)
        if (cached != null) {
            chatRepository.updateGroupAvatar(
                groupId,
                cached.absolutePath
            )
        }
        chatRepository.saveGroupAvatarId(groupId, imageId)
        return Outcome.success(data = imageId)
    }

    /**
     * Posts the edit-mode state with isBusy true before caching starts. The view model passes
     * itself as the ImageBehaviour, and caching runs in viewModelScope.
     */
    fun onBitmapCropped(bitmap: Bitmap?) {
        Logger.debug("-> args: bitmap: $bitmap")
        uiState.postValue(
            buildDefaultState().copy(
                isBusy = true
            )
        )
        cacheBitmap(
            bitmap = bitmap,
            cacheInteractor = cacheInteractor,
            onError = this,
            scope = viewModelScope
        )
    }

    /**
     * Performs no I/O. It hands toError the given text, or error_default when the text is null.
     */
    fun uploadFile(errorContent: String?, resourceManager: ResourceManager, toError: (String) -> Unit) {
        toError(errorContent ?: resourceManager.getString(R.string.error_default))
    }

    /**
     * Has three outcomes. It succeeds with "" when no avatar was chosen, succeeds with the file
     * id, or fails. Only the error branch shows a message, through uploadFile and showError. A
     * blank id on the success branch fails without showing anything.
     */
    internal suspend fun uploadImageResultIsFileId(): Outcome<String> {
        val path = avatarPath
        if (path.isNullOrEmpty()) {
            return Outcome.success(data = "")
        }
        val response = uploadImage(path)
        if (!response.isError) {
            val fileId = response.data
            return if (fileId.isNullOrBlank()) {
                Outcome.failure(error = Throwable("file ID not ok here"))
            } else {
                Outcome.success(data = fileId)
            }
        }

        val error = response.error
        uploadFile(error?.message, resourceManager) { showError(it) }
        return Outcome.failure(error = error ?: Throwable("upload failed - exception empty"))
    }

    /**
     * Runs for each emission and ignores null. It overwrites both the stored and the typed title
     * and description, so text being edited is reset by every emission. Each call launches its own
     * coroutine in viewModelScope, and cancelling groupJob does not cancel these coroutines.
     */
    private fun processGroup(group: Group?) {
        Logger.debug("-> args: group: $group")
        if (group == null) return
        currentGroup = group
        title = group.groupEntity.title ?: ""
        description = group.groupEntity.description ?: ""
        changedTitle = group.groupEntity.title ?: ""
        changedDescription = group.groupEntity.description ?: ""
        val members: MutableList<DisplayableGroupItem> = mutableListOf()
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // loadGroupMembers fills this fresh list on IO. postItems then publishes a copy,
                // so later changes to the list do not reach items.
                loadGroupMembers(group, members)
            }
            postItems(members.toList())
            val imagePath = group.groupEntity.avatarLocal
            val adminsSize = group.admins.size
            val memberCount = group.memberEntities.size
            // Both ids pass through JidUtils.toJid before comparison, so raw ids in different
            // forms match when toJid maps them to the same value.
            val meAdmin = group.admins.any { JidUtils.toJid(it.idProfile) == JidUtils.toJid(chatRepository.getMyId()) }
            updateGroupWithMembers(
                groupWithMembers = group,
                imagePath = imagePath,
                adminCount = adminsSize,
                memberCount = memberCount,
                meAdmin = meAdmin
            )
            // Reads mute for the groupId field, not the emitted group's id. Update checks run only
            // after the header and mute are in place.
            initMute(groupId)
            checkGroupPossibleUpdates()
        }
    }

    /**
     * Switches to Main because showGroupInfo writes uiState with setValue.
     */
    private suspend fun updateGroupWithMembers(
        groupWithMembers: Group,
        imagePath: String?,
        adminCount: Int,
        memberCount: Int,
        meAdmin: Boolean
    ) {
        Logger.debug(
            "-> args: groupWithMembers: $groupWithMembers, imagePath: $imagePath, adminCount: $adminCount" +
                    ", memberCount: $memberCount, meAdmin: $meAdmin"
        )
        withContext(Dispatchers.Main) {
            showGroupInfo(groupWithMembers, this@GroupInfoViewModel, imagePath, memberCount, adminCount, meAdmin)
        }
    }

    /**
     * The limit is 50 minus the current item count, so 12 items leave 38 selectable.
     */
    fun openMemberSelection() {
        val maxSize = 50
        val options = SelectionOptions.ConversationOptions(
            selectionLimit = maxSize - (items.value?.size ?: 1),
            conversationId = groupId
        )
        sendEffect(ViewAction.OpenSelection(options = options))
    }

    /**
     * Reads the stored option on IO and emits it as a one-shot event. uiState is not touched.
     */
    fun onMuteClicked() {
        viewModelScope.launch {
            val muteOption = getMuteFromDb(groupId)
            muteEvents.postValue(Event(muteOption))
        }
    }

    /**
     * Runs on IO within viewModelScope's context, so the read is cancelled with the view model.
     */
    private suspend fun getMuteFromDb(groupId: String): MuteOption {
        val mute = withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
            chatRepository.getMute(
                conversationId = groupId
            )
        }
        return mute
    }

    /**
     * Uses the same limit as openMemberSelection, 50 minus the item count, but sends
     * AddOwnersOptions.
     */
    fun onAddMembersClick() {
        Logger.debug("-> ")
        val maxSize = 50
        val options = SelectionOptions.AddOwnersOptions(
            maxSize - (items.value?.size ?: 1),
            conversationId = groupId
        )
        sendEffect(ViewAction.OpenSelection(options = options))
    }

    /**
     * Anything other than a UserItem is ignored, and no effect is sent.
     */
    fun onUserClick(item: DisplayableGroupItem) {
        Logger.debug("-> args: item: $item")
        if (item !is UserItem) return
        sendEffect(ViewAction.OpenProfile(idProfile = item.idProfile))
    }

    /**
     * Stores the user before posting the dialog. A null name becomes "" in the message.
     */
    fun onRemoveUserClick(item: DisplayableGroupItem) {
        if (item is UserItem) {
            selectedUser = item
            val data = DialogData(
                id = DialogTypes.Type.REMOVE_USER,
                title = null,
                message = resourceManager
                    .getFormattedString(R.string.remove_user_message, item.name ?: ""),
                positiveText = resourceManager.getString(R.string.dialog_confirm),
                negativeText = resourceManager.getString(R.string.dialog_cancel)
            )
            getActionEventSource().postValue(Event(data))
        }
    }

    /**
     * Opens selection only when the current state allows adding members. Otherwise the tap does
     * nothing.
     */
    fun onMembersClick() {
        if (getCurrentState().canAddMembers) {
            openMemberSelection()
        }
    }

    /**
     * Marks the screen busy while removeUserCoroutine runs on IO, and clears it once that
     * coroutine returns.
     */
    fun userRemove() {
        Logger.debug("-> ")
        viewModelScope.launch {
            setBusy(true)
            withContext(Dispatchers.IO) {
                removeUserCoroutine()
            }
            setBusy(false)
        }
    }

    /**
     * Sends the option's ordinal with the current time. On failure it only stops loading. On
     * success it clears loading and then calls setMuteValue, which also stores the option and
     * updates uiState.
     */
    fun onMuteChosen(position: MuteOption) {
        Logger.debug("-> args: position: $position")
        setLoading(true)
        viewModelScope.launch {
            val result = runCatching {
                chatRepository.setMute(
                    conversationId = groupId,
                    position = position.ordinal,
                    millisWhenMuteSet = System.currentTimeMillis()
                )
            }
            if (result.exceptionOrNull() != null) {
                runStopLoading()
            }
            if (result.isSuccess) {
                setLoading(false)
                setMuteValue(position)
            }
        }
    }

    private fun runStopLoading() {
        Logger.debug("-> ")
        setLoading(false)
    }

    /**
     * Returns early when groupId is blank, the item is not a MediaItem, or the item has no fileId.
     * The title is read once inside the coroutine, and the effect is sent on Main.
     */
    fun onMediaItemClick(item: DisplayableGroupItem) {
        val currentGroupId = groupId
        if (currentGroupId.isBlank()) return

        val mediaItem = item as? MediaItem ?: return

        viewModelScope.launch(Dispatchers.IO) {
            val title = this@GroupInfoViewModel.title

            val imageItem = mediaItem
            val text = imageItem.messageText
            val fileId = imageItem.fileEntity?.fileId ?: return@launch
            val msgId = imageItem.fileEntity?.msgId

            val data = FullScreenPagerViewData(
                title = title,
                messageText = text,
                fileId = fileId,
                chatId = currentGroupId,
                fileMsgId = msgId
            )

            withContext(Dispatchers.Main) {
                sendEffect(ViewAction.OpenFullScreen(data))
            }
        }
    }

    fun getSuccessEvents(): LiveData<Event<Boolean>> = successEvents

    /**
     * Leaving description edit resets the shown description to the stored one, while
     * changedDescription keeps the typed text. Entering it turns name editing off. Both branches
     * take the title from getDisplayedTitle.
     */
    fun toggleDescriptionEdit() {
        val editingDescriptions = getCurrentState().isEditingDescription
        Logger.debug("-> editingDescription: $editingDescriptions")
        val current = getCurrentState()
        val newState = if (editingDescriptions) {
            current.copy(
                title = getDisplayedTitle(getCurrentState()),
                description = description,
                nameBackground = null,
                isEditingName = false,
                nameDrawable = resourceManager.getDrawable(R.drawable.ic_edit),
                descriptionDrawable = resourceManager.getDrawable(R.drawable.ic_edit),
                descriptionBackground = null,
                isEditingDescription = false
            )

        } else {
            current.copy(
                title = getDisplayedTitle(getCurrentState()),
                nameBackground = null,
                isEditingName = false,
                nameDrawable = resourceManager.getDrawable(R.drawable.ic_edit),
                descriptionDrawable = resourceManager.getDrawable(R.drawable.ic_edit_active),
                descriptionBackground = R.drawable.bg_edit_active,
                isEditingDescription = true
            )
        }
        uiState.setValue(newState)
    }

    /**
     * The first toggle enters edit mode. The next one saves, while inEditMode is still true.
     */
    fun toggleEditMode() {
        Logger.debug("-> ")
        val inEditMode = getCurrentState().inEditMode
        Logger.debug("-> here inEditMode: $inEditMode")
        if (inEditMode) {
            saveGroupChanges()
        } else {
            uiState.setValue(buildDefaultState())
        }
    }

    /**
     * Mirrors toggleDescriptionEdit. Leaving name edit restores the stored title and also turns
     * description editing off. Entering it keeps the shown description and turns description
     * editing off.
     */
    fun toggleNameEdit() {
        val editingNames = getCurrentState().isEditingName
        Logger.debug("-> editingName: $editingNames")
        val current = getCurrentState()
        val newState = if (editingNames) {
            current.copy(
                title = title,
                description = getDisplayedDescription(getCurrentState()),
                nameBackground = null,
                isEditingName = false,
                nameDrawable = resourceManager.getDrawable(R.drawable.ic_edit),
                descriptionDrawable = resourceManager.getDrawable(R.drawable.ic_edit),
                descriptionBackground = null,
                isEditingDescription = false
            )

        } else {
            current.copy(
                description = getDisplayedDescription(getCurrentState()),
                nameBackground = R.drawable.bg_edit_active,
                isEditingName = true,
                nameDrawable = resourceManager.getDrawable(R.drawable.ic_edit_active),
                descriptionDrawable = resourceManager.getDrawable(R.drawable.ic_edit),
                descriptionBackground = null,
                isEditingDescription = false
            )

        }
        uiState.setValue(newState)
    }

    /**
     * A null or blank id sends Back. Only the first non-blank id is used, and later calls with any
     * other id are ignored, because groupId is no longer empty.
     */
    fun loadGroupInfo(newGroupId: String?) {
        if (newGroupId.isNullOrBlank()) {
            Logger.error("-> group id is null here")
            sendEffect(ViewAction.Back)
            return
        }
        Logger.debug("-> args: groupId: $newGroupId")
        if (groupId.isEmpty()) {
            groupId = newGroupId
            groupJob?.cancel("getGroupInfo")
            val groupFlow = chatRepository.getGroupById(newGroupId)
            val scope = viewModelScope
            groupJob = scope.launch(scope.coroutineContext) {
                groupFlow.collect { processGroup(it) }
            }
        }
    }

    /**
     * Takes the groupEntity at call time and runs the update check on IO. The check does nothing
     * when no group has arrived yet.
     */
    private fun checkGroupPossibleUpdates() {
        Logger.debug("-> ")
        val group = currentGroup?.groupEntity
        if (group == null) return
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                CheckGroupUpdatesCoroutine(group, this@GroupInfoViewModel).invoke(this)
            }
        }
    }

    /**
     * It rejects an empty name before checking currentGroup. Busy is set only after both checks
     * pass, so a rejected save never shows the busy state.
     */
    private fun saveGroupChanges() {
        Logger.debug("-> ")
        val desc = getDescriptionToSave()
        val name = resolveTitle()

        if (name.isEmpty()) {
            showError(
                resourceManager.getString(R.string.error_empty_group_name)
            )
            return
        }
        val currentGroupWithMembers = currentGroup
        if (currentGroupWithMembers == null) {
            Logger.debug("-> currentGroupWithMembers is null here")
            showError(null)
            return
        }

        setBusy(true)
        viewModelScope.launch {
            GatherAndSendLaunchCoroutine(
                name,
                desc,
                this@GroupInfoViewModel,
                currentGroupWithMembers
            ).invoke(this)
        }
    }

    /**
     * Cancels the collection explicitly, then lets BaseViewModel finish clearing.
     */
    override fun onCleared() {
        groupJob?.cancel("onCleared")
        super.onCleared()
    }

    /**
     * With an empty groupId it clears busy and stops. Otherwise ExitAndDeleteCoroutine runs on IO
     * first, then leaveGroup is called, and ExitGroup is sent last.
     */
    fun exitAndDelete() {
        Logger.debug("-> ")
        viewModelScope.launch {
            setBusy(true)
            if (groupId.isEmpty()) {
                setBusy(false)
                return@launch
            }
            withContext(Dispatchers.IO) {
                ExitAndDeleteCoroutine(this@GroupInfoViewModel).invoke(this)
            }
            chatRepository.leaveGroup(groupId = groupId)
            sendEffect(ViewAction.ExitGroup)
            setBusy(false)
        }
    }

    /**
     * Marks the screen busy while ClearGroupMediaCoroutine runs on IO, and clears it once that
     * coroutine returns.
     */
    fun clearGroupMedia() {
        Logger.debug("-> ")
        viewModelScope.launch {
            setBusy(true)
            withContext(Dispatchers.IO) {
                ClearGroupMediaCoroutine(this@GroupInfoViewModel).invoke(this)
            }
            setBusy(false)
        }
    }

    override fun getAvatarEventLiveData(): MutableLiveData<Event<DialogData>> = avatarCache.getAvatarEventLiveData()

    override fun cacheAvatar(avatarType: AvatarType, pickedPath: String, cacheInteractor: CacheInteractor, sourceId: Any): String? =
        cacheAvatarImage(avatarType, pickedPath, cacheInteractor, sourceId)

    /**
     * Returns the delegate's pair unchanged, a file id and an error text, either of which may be
     * null.
     */
    override suspend fun uploadAvatar(avatarPath: String): Pair<String?, String?> = avatarCache.uploadAvatar(avatarPath)

    override fun cacheBitmap(
        bitmap: Bitmap?,
        cacheInteractor: CacheInteractor,
        onError: ImageBehaviour,
        scope: CoroutineScope
    ) {
        avatarCache.cacheBitmap(
            bitmap = bitmap,
            cacheInteractor = cacheInteractor,
            imageBehaviour = onError,
            scope = scope
        )
    }

    /**
     * A null result means nothing was cached, and cachePickedAvatar then falls back to the picked
     * path.
     */
    fun cacheAvatarImage(
        avatarType: AvatarType,
        pickedPath: String,
        cacheInteractor: CacheInteractor,
        sourceId: Any
    ): String? {
        return avatarCache.cacheAvatar(
            avatarType = avatarType,
            pickedPath = pickedPath,
            cacheInteractor = cacheInteractor,
            sourceId = sourceId
        )
    }

    /**
     * Maps the delegate's pair to an Outcome. A null fileId fails with the error text, and any
     * other fileId succeeds with that value.
     */
    suspend fun uploadAvatarFile(
        avatarType: AvatarType,
        path: String,
        repository: ChatRepository,
        sourceId: String
    ): Outcome<String> {
        val (fileId, error) = avatarCache.uploadAvatar(path)
        return if (fileId == null) Outcome.failure(error = Throwable(error)) else Outcome.success(data = fileId)
    }
}

/**
 * Shows the group's header: its name, description, members and admins, avatar and colour, and
 * whether the user is one of its admins.
 */
internal fun showGroupInfo(group: Group, viewModel: GroupInfoViewModel, imagePath: String?, memberCount: Int, adminCount: Int, meAdmin: Boolean) {
    val resources = viewModel.resourceManager
    // Uses setValue, so it must run on the main thread, as updateGroupWithMembers arranges. The
    // title and description come from the view model's stored fields, and the plurals are chosen
    // by the counts. The header colour is the second value of getAvatarColors for the group's id.
    viewModel.uiState.value = viewModel.getCurrentState().copy(
        title = viewModel.title,
        description = viewModel.description,
        membersCount = resources.getQuantityString(R.plurals.group_members_count, memberCount),
        groupInfo = resources.getQuantityString(R.plurals.group_admins_count, adminCount),
        avatarPath = imagePath,
        headerColor = viewModel.colorUtils.getAvatarColors(group.groupEntity.groupId).second,
        isAdmin = meAdmin
    )
}
