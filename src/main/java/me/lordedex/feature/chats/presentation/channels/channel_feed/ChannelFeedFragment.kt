/*
 * Shows one channel's paged message feed in a bottom-anchored RecyclerView, with a header, an
 * input bar, popups, dialogs and navigation to other screens. initObservers asks the view model to
 * load the channel and subscribes to its LiveData events and flows; the collectors and observers
 * call back into internal methods such as submitMessages, renderInputState, handleNavigation,
 * showEffect and updateScrollFab. User actions arrive through the adapter callbacks, inputListener
 * and click listeners, and most are forwarded to the view model. The view binding exists only
 * between onCreateView and onDestroyView. The adapter, the registered data observer, the single
 * tracked popup and the gif collection job belong to the fragment and are cleaned up or replaced
 * around that view lifetime.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.paging.PagingData
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.transition.Fade
import channelfeed.BaseTabFragment
import channelfeed.ChannelFeedFragmentArgs
import channelfeed.ChannelFeedFragmentDirections
import channelfeed.ChannelUiData
import com.bumptech.glide.Glide
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import databinding.ChannelFeedBinding
import dialogs.DialogData
import dialog.DialogTypes
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import extensions.beginTransition
import extensions.closeKeyboard
import extensions.hideKeyboard
import extensions.setSafeOnClickListener
import utils.setVisible
import extensions.setVisibleOrInvisible
import extensions.showProgress
import extensions.showToast
import extensions.unsafeLazy
import feed.PositionSink
import feedadapter.ChannelItemCallback
import feedadapter.MessagesAdapter
import model.CounterState as ScrollFabState
import model.ShareData
import imagepicker.Image as ImagePickerItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.adapter.channels.ChannelMessagesListItem
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.server.ReportAction
import me.lordedex.core.utils.data.models.ui.LordedexImage
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.DialogHost as UsingDialogBehaviour
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigateTo
import me.lordedex.core.utils.ui.views.recycler_view.LinearLayoutManagerWrapper
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import me.lordedex.feature.chats.presentation.views.inputview.InputListener as InputViewListener
import me.lordedex.feature.chats.presentation.views.inputview.InputViewMode
import me.lordedex.feature.chats.presentation.views.inputview.TypingStatus
import me.lordedex.feature.chats.presentation.channels.channel_feed.ChannelFeedViewModel.NavigationCommand
import me.lordedex.feature.chats.presentation.channels.channel_feed.ChannelFeedViewModel.ViewEffect
import media.MediaItem
import permissions.requestMicrophonePermission
import permissions.requestCameraPermission
import permissions.requestLocationPermission
import permissions.requestStoragePermission
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuGravity
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuListener as PopupCallback
import me.lordedex.core.utils.ui.dialog.popup.PopupHelper
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData as PopupMenuModel
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemType as PopupMenuType
import report.ReportDialog
import report.ReportDialogCallback
import resources.R
import navigation.goBack as closeScreen
import utils.ChannelFeedLayouts
import utils.FileUtils
import utils.ShareOutUtils
import utils.realPath
import holders.VideoViewHolder
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Channel feed screen.
 */
@AndroidEntryPoint
class ChannelFeedFragment : BaseTabFragment(), UsingDialogBehaviour<Context>, ChannelItemCallback {

    @Inject
    lateinit var shareOutUtils: ShareOutUtils

    /**
     * Non-null only between onCreateView and onDestroyView. Code that can run after the view is
     * gone, such as delayed coroutines and the base-class view getters, checks this field instead
     * of reading binding.
     */
    private var _binding: ChannelFeedBinding? = null
    /**
     * The one popup currently tracked. isPopupDismissed closes it and clears the reference, so at
     * most one popup is kept at a time.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * showDialog delegates here, and openDialog and dialog results go through showDialog.
     */
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()
    val args: ChannelFeedFragmentArgs by navArgs()
    override val viewModel: ChannelFeedViewModel by viewModels()

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as the
     * Activity Result API requires. The callback receives null when the picker is cancelled, and
     * onFilePicked ignores that.
     */
    private val pickFileLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> onFilePicked(uri) }

    /**
     * Built on first access, which calls requireContext and so must happen after attach. The
     * adapter belongs to the fragment, not the view, so onDestroyView detaches it from the
     * RecyclerView and unregisters dataObserver.
     */
    internal val messagesAdapter: MessagesAdapter by unsafeLazy {
        MessagesAdapter(this, ChannelFeedLayouts.getSpanCount(requireContext()))
    }

    /**
     * The running gif paging collection. collectGifs cancels it before starting a new one, so at
     * most one gif collection is active.
     */
    private var collectJob: Job? = null

    /**
     * Kept so onDestroyView can unregister it. Without that, each recreated view would add another
     * observer to the longer-lived adapter.
     */
    private var dataObserver: RecyclerView.AdapterDataObserver? = null

    /**
     * Throws a NullPointerException when read before onCreateView or after onDestroyView.
     */
    internal val binding: ChannelFeedBinding
        get() = _binding!!

    internal fun getBindingOrNull(): ChannelFeedBinding? = _binding

    /**
     * Bridges input view events to the view model. The gif-related events first change the gif
     * source in the view model and then call collectGifs, so the input view is fed from the new
     * paging flow.
     */
    override val inputListener: InputViewListener = object : InputViewListener {
        override fun onStickerSelected(stickerId: String) {
            viewModel.doAndSaveStickerMessageFromId(stickerId)
        }

        override fun onError(errorString: String) {
            showToast(errorString)
        }

        override fun onRecordingChanged(isActive: Boolean) {
            viewModel.setProgressVisible(isActive)
        }

        override fun onGifsOpened() {
            // The current input is handed to the view model before gif collection restarts.
            viewModel.sendCurrentInput()
            collectGifs()
        }

        override fun onMessageReady(message: Message) {
            viewModel.sendMessage(message)
        }

        override fun onContactsRequested() {
            // The result listener for the "CONTACTS_RESULT" key is set before navigating, so the
            // contact chosen on the selection screen reaches ContactPickedHandler when this
            // fragment is shown again.
            setFragmentResultListener("CONTACTS_RESULT", ContactPickedHandler(this@ChannelFeedFragment))
            navigateTo(
                ChannelFeedFragmentDirections.toUserSelection(
                    SelectionOptions.ContactOptions(conversationId = args.channelId)
                )
            )
        }

        override fun onSearchChanged(searchString: String, isLocal: Boolean) {
            viewModel.searchGifs(searchString, isLocal)
            collectGifs()
        }

        override fun onGifsRequested(pair: Pair<String, ArrayList<MediaItem>>) {
            // The keyboard is hidden before the selected media pair is passed on.
            hideKeyboard()
            viewModel.onMediaSelected(pair)
        }

        override fun onGifSearchClosed() {
            viewModel.doMediaGalleryForInput()
            collectGifs()
        }

        override fun onCameraRequested() {
            // onRecordPermissionGranted is called only from the grant callback of the microphone
            // request.
            requestMicrophonePermission { viewModel.onRecordPermissionGranted() }
        }

        override fun onTypingStatus(status: TypingStatus) {
            Logger.d("-> args: typing: $status - do nothing here")
        }

        override fun onStopRequested() {
            viewModel.cancelRecording()
        }

        override fun onCameraAction(result: suspend (Boolean) -> Unit) {
            requestMicrophonePermission(RecordVoicePermissionHandler(this@ChannelFeedFragment, result))
        }

        override fun onOpenGallery() {
            navigateTo(ChannelFeedFragmentDirections.toMediaPicker())
        }

        override fun onSourcePicked(source: String) {
            viewModel.onSourceSelected(source)
        }

        override fun onAttachmentPicked() {
            viewModel.openFilePicker()
        }

        override fun onCancel() {
            viewModel.onVoiceStopped()
        }

        override fun onOpenFile() {
            navigateTo(ChannelFeedFragmentDirections.toMediaPicker())
        }

        override fun onVoiceAction(result: suspend (Boolean) -> Unit) {
            requestCameraPermission(MediaPermissionHandler(this@ChannelFeedFragment, result))
        }

        override fun onSendClicked() {
            viewModel.loadRecentGifs()
        }

        override fun onClose() {
            viewModel.onVoiceStopped()
        }

        override fun onLocation() {
            requestLocationPermission { viewModel.onLocationPermissionGranted() }
        }

        override fun onOpenChatInfo() {
            Logger.d("-> here do nothing if received in any way")
        }
    }

    /**
     * Wires the adapter to the list and adds three listeners: load state, item insertion and
     * scroll state. The load-state collector runs in the view lifecycle scope and stops with the
     * view. The coroutines it starts use the fragment's lifecycleScope, which outlives the view,
     * so they check _binding before touching views.
     */
    private fun setupRecycler(recycler: RecyclerView, layoutManager: LinearLayoutManagerWrapper) {
        recycler.adapter = messagesAdapter
        with(messagesAdapter) {
            // load state listener
            viewLifecycleOwner.lifecycleScope.launch { loadStateFlow.collect { loadState ->
                if (loadState.refresh is LoadState.NotLoading && _binding != null) {
                    // Clears the swipe spinner once a refresh finishes, including after
                    // onRefreshRequested.
                    binding.swipeRefresh.isRefreshing = false
                }
                // When no more pages can be appended, the empty text is shown only if the adapter
                // holds zero items. For example, a channel with no messages reaches the end with
                // itemCount 0 and shows tvEmpty.
                if (loadState.append.endOfPaginationReached) {
                    Logger.d("End of pagination reached! item count = $itemCount")
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (_binding != null) showEmptyState(itemCount == 0)
                    }
                } else {
                    // When pagination has not ended, the update is handed to
                    // EmptyStateUpdateCoroutine with this fragment.
                    lifecycleScope.launch(Dispatchers.Main) {
                        EmptyStateUpdateCoroutine(this@ChannelFeedFragment)
                    }
                }
            } }
            // For each insertion, the view model gets the start position, the count and the first
            // visible position. That position is null when the layout manager is not a
            // LinearLayoutManager.
            dataObserver = object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    super.onItemRangeInserted(positionStart, itemCount)
                    val manager = recycler.layoutManager as? LinearLayoutManager
                    viewModel.onAdapterDataChanged(positionStart, itemCount, manager?.findFirstVisibleItemPosition())
                }
            }.also { registerAdapterDataObserver(it) }
        }

        // Only scroll state changes are forwarded, not every scroll offset. onListScrolled acts on
        // state 0, which is RecyclerView.SCROLL_STATE_IDLE.
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                onListScrolled(newState, layoutManager)
            }
        })
    }

    /**
     * A missing intent, a missing data Uri or a non-OK result sends a null path to the view model
     * before requestCode is checked. Only request 101 goes on to handleCameraResult; any other
     * code is just logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null || data.data == null || resultCode != Activity.RESULT_OK) {
            Logger.w("-> result not ok or no data")
            viewModel.onFilePathReceived(null)
            return
        }
        when (requestCode) {
            101 -> handleCameraResult(resultCode, data)
            else -> Logger.e("-> implement here requestCode: $requestCode, resultCode: $resultCode, data: $data")
        }
    }

    private fun onBackClicked(view: View) {
        view.closeKeyboard()
        // The keyboard is closed on the clicked toolbar view before the view model handles the
        // back action.
        viewModel.onBack(true)
    }

    private fun onRefreshRequested() {
        // Reloads paging from the start; the load-state collector in setupRecycler stops the
        // spinner when the refresh is no longer loading.
        messagesAdapter.refresh()
    }

    /**
     * A header tap first closes an open popup. Only when no popup was showing does the tap reach
     * the view model as a toolbar click.
     */
    internal fun handleBackPress() {
        if (!isPopupDismissed()) {
            viewModel.onToolbarClicked()
        }
    }

    /**
     * Gathers VideoViewHolders between the first and last visible adapter positions, keyed by
     * position. On resume a single video plays; with several, only the one at or nearest the
     * middle plays and the rest pause. When not resumed, every visible video pauses. Example:
     * first 3 and last 8 give 8 - ceil(5 / 2) = 5; videos at 4 and 7 are 1 and 2 away, so 4 plays
     * and 7 pauses.
     */
    internal fun updateVideoPlayback(view: RecyclerView, isResumed: Boolean) {
        val layoutManager = view.layoutManager as? LinearLayoutManager ?: return
        val firstVisibleIndex = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleIndex = layoutManager.findLastVisibleItemPosition()
        val holders = ArrayMap<Int, VideoViewHolder>()
        for (i in firstVisibleIndex..lastVisibleIndex) {
            val holder = view.findViewHolderForAdapterPosition(i)
            // Rows that are not laid out yet return null and are skipped, so only bound video rows
            // are controlled.
            if (holder != null && holder is VideoViewHolder) {
                holders[i] = holder
            }
        }
        if (holders.isNotEmpty()) {
            if (isResumed) {
                if (holders.size == 1) {
                    holders.values.first().play()
                } else {
                    // play only the video closest to the middle of the visible range
                    val middlePosition = lastVisibleIndex - ceil((lastVisibleIndex - firstVisibleIndex).toDouble() / 2)
                        .toInt()
                    val visibleVideoKey = findClosestVisibleKey(holders.keys, middlePosition)
                    for ((itemPosition, holder) in holders) {
                        if (itemPosition != visibleVideoKey) {
                            holder.pause()
                        } else {
                            holder.play()
                        }
                    }
                }
            } else {
                for (holder in holders.values) {
                    holder.pause()
                }
            }
            holders.clear()
        }
    }

    /**
     * Reads the picked images from the KEY_IMAGES extra and reports only the first image's path. A
     * missing or empty list returns without telling the view model.
     */
    private fun handleCameraResult(resultCode: Int, resultIntent: Intent) {
        if (resultCode == Activity.RESULT_OK) {
            val images = resultIntent.getParcelableArrayListExtra<ImagePickerItem>(KEY_IMAGES)
            if (images.isNullOrEmpty()) return
            val photoPath = images[0].path
            viewModel.onPhotoTaken(photoPath)
        } else {
            Logger.w("-> failed get photo from camera")
        }
    }

    /**
     * Shows the dialog through showDialog with this fragment as host; the nullable context is
     * passed as is. The user's choice comes back to handleDialogResult.
     */
    internal fun openDialog(dialogData: DialogData) {
        showDialog(context, dialogData, this, DialogCallback { dialogResult ->
            handleDialogResult(dialogResult)
        })
    }

    /**
     * Only four dialog types act, and each only when confirmed; a cancelled dialog does nothing.
     * For example, a confirmed DELETE_MESSAGE_FOR_ALL calls deleteMessage(true), and
     * DELETE_MESSAGE_ONLY_FOR_ME calls deleteMessage(false). Any other type is logged.
     */
    private fun handleDialogResult(dialogResult: DialogResult) {
        Logger.d("-> args: dialogResult: $dialogResult")
        val mode = dialogResult.type
        val isConfirmed = dialogResult.isConfirmed
        Logger.d("-> mode: $mode isConfirmed: $isConfirmed")

        when (dialogResult.type) {
            DialogTypes.Type.LEAVE_CHANNEL -> {
                if (dialogResult.isConfirmed) viewModel.leaveChannel()
            }
            DialogTypes.Type.DELETE_CHANNEL -> {
                if (dialogResult.isConfirmed) viewModel.deleteChannel()
            }
            DialogTypes.Type.DELETE_MESSAGE_ONLY_FOR_ME -> {
                if (dialogResult.isConfirmed) viewModel.deleteMessage(false)
            }
            DialogTypes.Type.DELETE_MESSAGE_FOR_ALL -> {
                if (dialogResult.isConfirmed) viewModel.deleteMessage(true)
            }

            else -> Logger.w("-> implement here: ${dialogResult.type} - now do nothing")
        }
    }

    /**
     * Turns each input event from the view model into one call on the input view. It reads
     * binding, so it must run only while the view exists; event types not listed fall to the else
     * branch and are ignored.
     */
    internal fun renderInputState(state: InputViewEvent) {
        val input = binding.vInput
        Logger.v("-> state = $state")
        when (state) {
            is InputViewEvent.Recording -> {
                input.cancelRecording()
            }
            is InputViewEvent.Idle -> {
                input.sendCurrentInput()
            }
            is InputViewEvent.Reset -> {
                input.resetInput()
            }
            is InputViewEvent.Sending -> {
                input.setKeyboardVisible(true)
            }
            is InputViewEvent.Editing -> {
                input.setEditMessage(state.message)
            }
            is InputViewEvent.MediaGalleryLoaded -> {
                input.showMedia(state.items)
            }
            is InputViewEvent.StickersLoaded -> {
                input.showStickers(state.items)
            }
            else -> Unit
        }
    }

    /**
     * Maps each navigation command to one destination. Exit goes back through the goBack helper;
     * OpenProfile passes this channel's id together with the profile id and fromChat = false.
     */
    internal fun handleNavigation(command: NavigationCommand) = when (command) {
        NavigationCommand.Exit -> closeScreen()
        NavigationCommand.ResetInput -> navigateTo(ChannelFeedFragmentDirections.toMediaPicker())
        NavigationCommand.ShowInfo -> navigateTo(ChannelFeedFragmentDirections.toChannelInfo(args.channelId))
        is NavigationCommand.OpenChat -> navigateTo(ChannelFeedFragmentDirections.toChat(command.sendTo, false))
        is NavigationCommand.OpenFullScreen ->
            navigateTo(ChannelFeedFragmentDirections.toFullScreen(item = command.data))
        is NavigationCommand.ShowMessageInfo ->
            navigateTo(ChannelFeedFragmentDirections.toMessageInfo(command.msgInfo))
        is NavigationCommand.ForwardTo -> navigateTo(ChannelFeedFragmentDirections.toForward(command.mode))
        is NavigationCommand.OpenMedia -> {
            // The keyboard is hidden before the file picker opens for the given source.
            hideKeyboard()
            navigateTo(ChannelFeedFragmentDirections.toFilePicker(command.source))
        }
        is NavigationCommand.OpenUserSelection ->
            navigateTo(ChannelFeedFragmentDirections.toUserSelection(command.options))
        is NavigationCommand.OpenProfile ->
            navigateTo(
                ChannelFeedFragmentDirections.toProfile(
                    args.channelId,
                    command.profileId,
                    fromChat = false
                )
            )
    }

    /**
     * Data is submitted against the fragment lifecycle rather than the view lifecycle. The logged
     * size is the adapter's count before the new page data is applied.
     */
    internal fun submitMessages(items: PagingData<DisplayableChannelItem>) {
        Logger.v("-> messages received:, size : ${messagesAdapter.itemCount}")
        messagesAdapter.submitData(lifecycle, items)
    }

    /**
     * Opens the system settings page for this app, using a "package:" Uri built from the app's own
     * package name.
     */
    private fun openAppSettings() {
        val i = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        i.data = Uri.fromParts("package", requireActivity().packageName, null)
        startActivity(i)
    }

    /**
     * FileUtils.nameByAuthority returns a pair. When its second value is true, the view model
     * copies the content from the Uri itself, and an exception from that call is only printed.
     * Otherwise the first value is used as the path, falling back to realPath when it is null or
     * empty.
     */
    private fun handlePickedFile(uri: Uri) {
        val result = FileUtils.nameByAuthority(requireContext(), uri)
        Logger.v("-> get nameByAuthority: $result for uri: $uri")
        if (result.second) {
            try {
                Logger.v("-> here we must use stream to get file with uri: $uri")
                viewModel.cacheFileByURI(uri)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        } else {
            if (result.first.isNullOrEmpty()) {
                viewModel.onFilePathReceived(realPath(requireContext(), uri))
            } else {
                viewModel.onFilePathReceived(result.first)
            }
        }
    }

    /**
     * Any open popup is closed first, and the Boolean result is ignored. The new window is stored
     * so that back presses, taps and onDestroyView can close it later.
     */
    internal fun showPopup(popup: PopupMenuModel) {
        isPopupDismissed()
        val popupWindow = createPopup(popup).also { this.popupWindow = it }

        val title = binding.tvChannelName.text
        Logger.i("created popup $popupWindow with $popup for fragment title = $title ")
    }

    /**
     * The report type and description from the dialog go straight to reportChannel. The dialog is
     * shown on the activity's fragment manager under the tag "ReportDialog".
     */
    private fun showReportDialog() {
        ReportDialog(object : ReportDialogCallback {
            override fun onReport(type: ReportAction, description: String) {
                viewModel.reportChannel(type, description)
            }
        }).show(requireActivity().supportFragmentManager, "ReportDialog")
    }

    /**
     * Position 0 is the bottom of the screen because createLayoutManager builds a reversed layout.
     */
    internal fun scrollToBottom(smooth: Boolean) {
        Logger.v("-> scroll to bottom: isSmoothScroll $smooth")
        if (smooth) {
            binding.rvAll.smoothScrollToPosition(0)
        } else {
            binding.rvAll.scrollToPosition(0)
        }
    }

    internal fun shareMedia(shareData: ShareData) {
        val intent = shareData.intent
        // shareOutUtils chooses the title string resource for the shared media type.
        val title = getString(shareOutUtils.titleRes(shareData.mediaType))
        startActivity(Intent.createChooser(intent, title))
    }

    internal fun submitStickers(stickers: List<StickerDialogDisplayableItem>) {
        viewModel.sendStickerList(stickers)
    }

    /**
     * The FAB is shown only when the state asks for it and the list is not at the bottom. For
     * example, state.visible true with first visible position 0 keeps it hidden. The unread count
     * text is set in either case.
     */
    internal fun updateScrollFab(state: ScrollFabState) {
        (binding.rvAll.layoutManager as? LinearLayoutManager)?.let { nonNullLayoutManager ->
            val firstVisiblePosition = nonNullLayoutManager.findFirstVisibleItemPosition()
            binding.fabScrollBottom.setVisible(state.visible && firstVisiblePosition > 0)
            binding.fabScrollBottom.setUnreadCount(state.count.toString())
        }
    }

    /**
     * Both effect kinds end as a toast: one from a string resource, one from plain text.
     */
    internal fun showEffect(effect: ViewEffect) = when (effect) {
        is ViewEffect.ShowStringRes -> showToast(getString(effect.messageId))
        is ViewEffect.ShowText -> showToast(effect.string)
    }

    /**
     * A null Uri comes from a cancelled picker and is dropped without informing the view model.
     */
    private fun onFilePicked(uri: Uri?) {
        if (uri != null) {
            handlePickedFile(uri)
        }
    }

    /**
     * Builds an image source from the preview and the avatar url with an empty cookie string. When
     * no source can be built the avatar view is hidden; otherwise Glide loads it cropped to a
     * circle.
     */
    private fun loadAvatar(uiData: ChannelUiData) {
        val localBinding = binding
        val glideAvatarSource = LordedexImage(
            base64 = uiData.avatarPreview,
            fileId = uiData.avatarUrl,
            cookieString = "",
        ).buildGlideSource()
        localBinding.ivChannelAvatar.setVisibleOrInvisible(glideAvatarSource != null)
        if (glideAvatarSource != null) {
            Logger.v("-> args: glideSource: $glideAvatarSource")
            Glide.with(localBinding.ivChannelAvatar.context)
                .load(glideAvatarSource)
                .transform(CircleCrop())
                .into(localBinding.ivChannelAvatar)
        }
    }

    /**
     * Cancels the previous gif collection and captures the flow and input view now. Collection is
     * launched in the view lifecycle scope with launchWhenStarted, so it is suspended while the
     * fragment is stopped and ends with the view. The work is handed to GifListCollector.
     */
    private fun collectGifs() {
        collectJob?.cancel()
        val pagingDataFlow = viewModel.gifsPagingFlow
        val owner = viewLifecycleOwner
        val safeInputView = binding.vInput
        collectJob = owner.lifecycleScope.launchWhenStarted {
            GifListCollector(pagingDataFlow, safeInputView)
        }
    }

    /**
     * The first argument is the scroll state from setupRecycler's listener. When scrolling becomes
     * idle (0) with position 0 first visible, which is the bottom in the reversed list, the FAB is
     * hidden and the view model resets its offsets.
     */
    internal fun onListScrolled(position: Int, layoutManager: RecyclerView.LayoutManager?) {
        if (position == 0) {
            (layoutManager as? LinearLayoutManager)?.let { nonNullLayoutManager ->
                if (nonNullLayoutManager.findFirstVisibleItemPosition() == 0) {
                    binding.fabScrollBottom.setVisible(false)
                    viewModel.resetOffsets()
                }
            }
        }
    }

    private fun chooseFileAction() {
        try {
            // Opens the system document picker for any MIME type. A launch failure, such as no app
            // able to handle the request, is logged and nothing else happens.
            pickFileLauncher.launch(arrayOf("*/*"))
        } catch (t: Exception) {
            Logger.e(t, "-> chooseFile failed to choose file")
        }
    }

    /**
     * Returns true only when a showing popup was just dismissed, and clears the reference in both
     * cases. Callers treat false as "no popup was open" and go on with their own action.
     */
    private fun isPopupDismissed(): Boolean {
        if (popupWindow?.isShowing != true) {
            popupWindow = null
            return false
        }
        Logger.d("close popup")
        popupWindow?.dismiss()
        popupWindow = null
        return true
    }

    /**
     * A DOWNLOAD_MEDIA item first asks for storage permission through ChannelActionLambda; every
     * other item goes to the view model. After any item click the popup is closed. TOP gravity
     * anchors the popup to the channel name by changing the passed model's anchorView.
     */
    private fun createPopup(popup: PopupMenuModel): PopupWindow {
        val callback = object : PopupCallback {
            override fun onItemClick(menuItem: PopupMenuItem, item: Any, position: Int?) {
                when (menuItem.type) {
                    PopupMenuType.DOWNLOAD_MEDIA -> requestStoragePermission(ChannelActionLambda(this@ChannelFeedFragment, menuItem, item))
                    else -> viewModel.onMenuItemSelected(menuItem, item)
                }
                isPopupDismissed()
            }
        }

        if (popup.gravity == PopupMenuGravity.TOP) {
            popup.anchorView = binding.tvChannelName
        }
        return PopupHelper.show(popup, binding.mainContainer, callback)
    }

    /**
     * Linear scan over the keys. Returns -1 for an empty set, and on a tie the strict comparison
     * keeps the key met first in iteration order.
     */
    private fun findNearestKey(set: Set<Int>, target: Int): Int {
        var nearestKey = -1
        var minDistance = Int.MAX_VALUE
        for (key in set) {
            val distance = abs(target - key)
            if (distance < minDistance) {
                nearestKey = key
                minDistance = distance
            }
        }
        return nearestKey
    }

    /**
     * An exact match is returned directly; otherwise the nearest key by absolute distance is used.
     */
    private fun findClosestVisibleKey(set: Set<Int>, target: Int): Int {
        return if (!set.contains(target)) {
            findNearestKey(set, target)
        } else {
            target
        }
    }

    /**
     * Change animations are turned off so that notifyItemChanged, used by the position collector,
     * rebinds a row in place without the change crossfade.
     */
    protected fun setupRecyclerView() {
        val recycler = binding.rvAll
        val manager = createLayoutManager()
        recycler.layoutManager = manager
        val itemAnimator = recycler.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }
        setupRecycler(recycler, manager)
    }

    /**
     * Looks the container up by id inside the given view and returns null when it is absent.
     */
    override fun getErrorContainer(view: View): View? {
        return view.findViewById(R.id.errorContainer)
    }

    /**
     * Returns null once the view is destroyed instead of throwing like binding would.
     */
    override fun getLoadingView(): View? = _binding?.loading

    override fun getTitleView(): TextView? = _binding?.tvTitle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ChannelFeedBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The observer is unregistered first because the adapter outlives the view. Setting the
     * adapter to null lets the old RecyclerView let go of it. The popup is closed last, which uses
     * popupWindow only, not the binding that was just cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dataObserver?.let { messagesAdapter.unregisterAdapterDataObserver(it) }
        binding.vInput.release()
        binding.rvAll.adapter = null
        _binding = null
        isPopupDismissed()
    }

    override fun onPause() {
        // The current input is read and videos are paused before super.onPause() runs, while the
        // binding is still valid.
        val currentInputMessage = binding.vInput.getCurrentInputMessage()
        viewModel.sendInputState(currentInputMessage)
        updateVideoPlayback(binding.rvAll, false)
        viewModel.onPauseFragment()
        super.onPause()
    }

    /**
     * Runs on every uiData emission. The follow button shows only while the user is not following,
     * and the input bar only when writing is allowed and the channel is not blocked. A draft is
     * applied only when it is non-blank, so a blank draft leaves the current input as it is.
     */
    protected open fun renderUi(uiData: ChannelUiData) {
        onUiDataChanged(uiData)
        binding.tvChannelName.text = uiData.title
        binding.tvChannelFollowers.text = uiData.subtitle
        loadAvatar(uiData)
        binding.btnFollow.setVisible(!uiData.isFollowing)
        binding.vInput.setVisible(uiData.canWrite && !uiData.isBlocked)
        val draftMessage = uiData.draftMessage
        if (!draftMessage.isNullOrBlank()) {
            binding.vInput.setDraftMessage(draftMessage)
        }
    }

    override fun onProgressChanged(isVisible: Boolean) {
        showProgress(isVisible)
    }

    /**
     * Fades only tvEmpty. When the list is not empty the view is set to GONE, so it takes no
     * layout space.
     */
    internal open fun showEmptyState(isEmpty: Boolean) {
        binding.root.beginTransition(Fade().addTarget(binding.tvEmpty))
        binding.tvEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    override fun onItemAction(item: DisplayableChannelItem, code: Int, position: Int) {
        // The action code and adapter position from the row are passed on unchanged with the item.
        viewModel.setLikeStateByMessageId(item, code, position)
    }

    override fun onMessageSent(localId: String) {
        Logger.e("-> args: localId: $localId")
    }

    override fun onResume() {
        super.onResume()
        updateVideoPlayback(binding.rvAll, true)
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStartFragment()
    }

    /**
     * If a popup was open, the tap only closes it. Otherwise the view model is asked for the
     * item's menu, which comes back as a popupEvent.
     */
    override fun onItemMenu(item: DisplayableChannelItem, view: View?) {
        if (!isPopupDismissed()) {
            viewModel.showFallbackMenu(item, view)
        }
    }

    /**
     * A tap on a file message asks the view model to share it; a long tap, below, triggers its
     * download.
     */
    override fun onMessageClick(item: ChannelMessagesListItem, position: Int) {
        viewModel.shareFileItem(item, position)
    }

    override fun onItemSelected(message: DisplayableChannelItem) {
        viewModel.onItemSelected(message)
    }

    override fun onMessageLongClick(item: ChannelMessagesListItem, position: Int) {
        viewModel.onDownloadFileBtnClicked(item, position)
    }

    override fun onItemClicked(item: DisplayableChannelItem, view: View?) {
        viewModel.onItemClicked(item, view)
    }

    /**
     * Starts loading the channel from the navigation argument and shows the loading view before
     * subscribing. One-shot LiveData events are wrapped in EventObserver. Each flow is read into a
     * local and collected in its own view-lifecycle coroutine with launchWhenStarted, so
     * collection is suspended while stopped and ends with the view. onViewReady is called only
     * after every observer and collector above is set up.
     */
    override fun initObservers() {
        viewModel.loadChannel(args.channelId)
        setLoadingVisible(true)
        val model = viewModel
        val inputState = model.inputState
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ResumedCollector(inputState, this@ChannelFeedFragment)
        }
        model.uiData.observe(viewLifecycleOwner) { renderUi(it) }
        model.popupEvent.observe(viewLifecycleOwner, EventObserver<PopupMenuModel>(PopupEventHandler(this)))
        model.chooseFileEvent.observe(viewLifecycleOwner, EventObserver<Unit> { chooseFileAction() })
        model.reportEvent.observe(viewLifecycleOwner, EventObserver<Boolean> { showReportDialog() })
        model.dialogEvent.observe(viewLifecycleOwner, EventObserver<DialogData>(DialogEventHandler(this)))
        model.shareEvent.observe(viewLifecycleOwner, EventObserver<ShareData>(ShareEventHandler(this)))
        model.scrollToBottomEvent.observe(viewLifecycleOwner, EventObserver<Boolean>(ScrollHandler(this)))
        model.openSettingsEvent.observe(viewLifecycleOwner, EventObserver<Unit> { openAppSettings() })
        // A pause request pauses all visible videos, the same as onPause does.
        model.pauseVideoEvent.observe(viewLifecycleOwner, EventObserver<Unit> {
            updateVideoPlayback(binding.rvAll, false)
        })
        val stickers = model.stickers
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ChannelStateCollector(stickers, this@ChannelFeedFragment)()
        }
        val updatedItemPosition = model.updatedItemPosition
        val adapter = messagesAdapter
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Each emitted position is rebound through notifyItemChanged on the adapter captured
            // above.
            ChannelPositionCollector(updatedItemPosition, PositionSink { adapter.notifyItemChanged(it) })()
        }
        val messages = model.messages
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            PagingDataCollector(messages, this@ChannelFeedFragment)()
        }
        val scrollFabState = model.scrollFabState
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ChannelEventCollector(scrollFabState, this@ChannelFeedFragment)()
        }
        val effects = model.effects
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ChannelUiStateCollector(effects, this@ChannelFeedFragment)()
        }
        val navigation = model.navigation
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ChannelAlertCollector(navigation, this@ChannelFeedFragment)()
        }
        val gifCategories = model.gifCategories
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            collectChannelFeed(gifCategories)
        }
        model.onViewReady()
    }

    /**
     * Vertical with reverseLayout set to true, so adapter position 0 sits at the bottom.
     * Subclasses can override it, and setupRecyclerView passes the result on to setupRecycler.
     */
    protected open fun createLayoutManager(): LinearLayoutManagerWrapper {
        return LinearLayoutManagerWrapper(requireContext(), RecyclerView.VERTICAL, true)
    }

    /**
     * The recycler is set up first. Taps on the channel title and subtitle go through
     * handleBackPress, so they first close an open popup. The input view is set up in CHANNEL mode
     * with the view model's message metadata map.
     */
    override fun setupViews() {
        val localBinding = binding
        setupRecyclerView()
        localBinding.toolbar.setNavigationOnClickListener {
            onBackClicked(it)
        }
        localBinding.tvChannelName.setSafeOnClickListener(true) { handleBackPress() }
        localBinding.tvChannelFollowers.setSafeOnClickListener(true) { handleBackPress() }
        localBinding.btnFollow.setSafeOnClickListener(false) { viewModel.followChannel() }
        localBinding.fabScrollBottom.setSafeOnClickListener(false) { viewModel.onScrollBottomClicked() }
        // The pull gesture is disabled, while the refresh listener and spinner colors stay
        // configured.
        localBinding.swipeRefresh.isEnabled = false
        localBinding.swipeRefresh.setColorSchemeResources(R.color.primary)
        localBinding.swipeRefresh.setOnRefreshListener { onRefreshRequested() }
        setupInputView(localBinding.vInput, InputViewMode.CHANNEL, false, viewModel.messageMetaDataMap)
    }

    /**
     * With a popup open, the toggle only closes it. Otherwise onBack gets true when the input view
     * has nothing it can send.
     */
    override fun onInputToggle() {
        if (!isPopupDismissed()) {
            viewModel.onBack(!binding.vInput.canSend())
        }
    }

    override fun onErrorContent(errorContent: String) {
        viewModel.handleErrorContent(errorContent)
    }

    override fun onItemSwiped(item: DisplayableChannelItem) {
        // nothing to do in the channel feed
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogData,
        fragment: Fragment,
        dialogCallback: DialogCallback
    ) = dialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)

    companion object {
        // The intent extra key that handleCameraResult reads the picked images from.
        private const val KEY_IMAGES = "ImagePickerImages"
    }
}
