/*
 * Shows one conversation: a paged message list, an input view, and a toolbar with call and search
 * controls, plus a reply preview, a mini audio player and an unknown-contact banner. User actions
 * come in from the adapter callback, the input listener and click listeners, and are passed to
 * ChatFragmentViewModel. The view model's LiveData events and flows come back through
 * observeViewModel, either straight to render methods here or to handler objects that call the
 * internal process/forward methods. The binding exists only between onCreateView and
 * onDestroyView, while the paged adapter is built once in onCreate and is re-attached to each new
 * view. Scrolling drives video playback, seen-marking, saving the reading position and the
 * scroll-to-bottom button.
 */
package me.lordedex.feature.chats.presentation.chat

import adapter.ChatPagedAdapter
import adapter.DialogCallback
import addtogroup.AddToGroupListener
import addtogroup.AddToGroupSheet
import addtogroup.AddToGroupState
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.collection.ArrayMap
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import chat.BaseTabFragment
import chat.ChatFragmentDirections
import chat.ChatNavArgs
import chat.MiniPlayerState
import chat.ShareState
import chat.ToolbarData
import chat.UnknownContactEvent
import chat.UnreadBadgeState
import chat.VoicePlayerState
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import databinding.ChatBinding
import dialogs.DialogData
import dialog.DialogTypes as Dialogs
import dagger.hilt.android.AndroidEntryPoint
import extensions.animateVisible
import extensions.circleOptions
import extensions.clearText
import extensions.doOnSearchBack
import extensions.doOnSearchClose
import extensions.hideKeyboard
import extensions.setInvisible
import extensions.setSafeClickListener
import extensions.showToast
import extensions.toggleSoftInput
import holders.VideoViewHolder
import glide.GlideApp
import imagepicker.Image
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.ceil
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.adapter.stickers.StickersDialogData
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.DialogCallback as DialogResultCallback
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigateTo
import me.lordedex.core.utils.ui.dialog.mute.MuteDialog
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.core.utils.ui.views.recycler_view.LinearLayoutManagerWrapper
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import me.lordedex.feature.chats.presentation.views.inputview.InputListener
import me.lordedex.feature.chats.presentation.views.inputview.InputViewEvent
import me.lordedex.feature.chats.presentation.views.inputview.InputViewMode
import me.lordedex.feature.chats.presentation.views.inputview.TypingStatus
import media.MediaItem
import navigation.Screens
import permissions.requestAudioCallPermissions
import permissions.requestCameraPermission
import permissions.requestLocationPermission
import permissions.requestMicrophonePermission
import permissions.requestVideoCallPermissions
import me.lordedex.core.utils.ui.dialog.popup.PopupHelper
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuListener as PopupListener
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem
import me.lordedex.core.utils.ui.dialog.popup.PopupPosition
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData as PopupState
import reply.ReplyPreview
import resources.R
import routing.navigateBack
import scroll.ScrollState
import stickers.StickerPackDialog
import utils.ColorUtils
import utils.ShareOutUtils
import utils.UriUtils
import utils.getFileName
import utils.setTextOrGone
import utils.setVisible

@AndroidEntryPoint
class ChatFragment : BaseTabFragment(), DialogHost<Context> {

    /**
     * Non-null only from onCreateView until onDestroyView. Every view access goes through
     * requireBinding, so touching views outside that window throws.
     */
    private var binding: ChatBinding? = null
    /**
     * titleView and anchorView point into the binding and are cleared with it in onDestroyView, so
     * neither outlives the view it refers to.
     */
    override var titleView: TextView? = null
    override var anchorView: View? = null

    /**
     * Used only by processShareEvent, to resolve the chooser title for a share type.
     */
    @Inject
    lateinit var shareOutUtils: ShareOutUtils

    /**
     * Handed to the ChatPagedAdapter constructor in onCreate, so it must be injected before
     * onCreate runs.
     */
    @Inject
    lateinit var colorUtils: ColorUtils

    /**
     * A non-null value means a message popup is open. onBackKeyReceived checks this first. A popup
     * item click, onPause and the back key each dismiss it and set it to null.
     */
    private var currentPopup: PopupWindow? = null
    /**
     * Created in onCreate and also stored in viewModel.chatAdapter, so it lives as long as the
     * fragment instance, not the view. setupRecyclerView attaches it to each new RecyclerView.
     */
    private lateinit var chatPagedAdapter: ChatPagedAdapter

    /**
     * Holds the sheet currently shown, so a later hidden AddToGroupState can dismiss it.
     */
    var addToGroupSheet: AddToGroupSheet? = null

    /**
     * Assigned in setupRecyclerView with a reversed layout, so adapter position 0 sits at the
     * bottom edge. A first completely visible position of 0 therefore means the bottom item is
     * fully on screen. The find* methods return -1 when nothing qualifies.
     */
    lateinit var linearLayoutManager: LinearLayoutManager

    // the player is paused in onPause and resumed again in onResume
    private var shouldRefreshOnResume = false

    // the next scroll event starts the visible videos again
    private var scrollToBottomOnLoad = true

    // the stored message position is scrolled to only once
    private var pendingScrollToMessage = false
    /**
     * Holds the coroutine collecting gifsFlow. refreshGifs cancels it before starting a new one,
     * so only one collector feeds the input view at a time.
     */
    private var messagesJob: Job? = null

    /**
     * Backs the DialogHost implementation. showDialog near the end of the class forwards every
     * call here unchanged.
     */
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

    /**
     * chatId from the navigation arguments is used for initConversation, the paged messages, group
     * profiles, contact selection and chat info.
     */
    val args: ChatNavArgs by navArgs()

    /**
     * The store comes from a ViewModelStoreProvider wrapping this fragment. Passing
     * factoryProducer = null makes createViewModelLazy use the fragment's default ViewModel
     * factory.
     */
    override val viewModel: ChatFragmentViewModel by createViewModelLazy(ChatFragmentViewModel::class, ViewModelStoreProvider(FragmentProvider(this)), factoryProducer = null)

    /**
     * Registered as a property initializer, because the Activity Result API needs registration
     * before the fragment is created. The callback receives null when the user cancels, and
     * nothing happens in that case.
     */
    private val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) {
                proceedWithSelectedFile(uri)
            }
        }

    /**
     * Reacts to each paged insert. It jumps once to the stored reading position, reports when item
     * 0 is fully visible, and passes the inserted range to the view model.
     */
    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)

            val storedMessagePosition = viewModel.messagePositionStore.storedMessagePosition
            Logger.v("snapshot = ${chatPagedAdapter.snapshot()}")
            Logger.d("storedMessagePosition = $storedMessagePosition")

            // Scrolls once the inserted range reaches the stored position. With a stored position
            // of 40: an insert at 0 of 30 items gives 30, which is below 40, so nothing happens. A
            // later insert at 30 of 20 items gives 50, so the list scrolls to 40 and sets the
            // flag, and later pages no longer move the list.
            if (positionStart + itemCount >= storedMessagePosition && !pendingScrollToMessage) {
                linearLayoutManager.scrollToPosition(storedMessagePosition)
                pendingScrollToMessage = true
            }
            // Read after the possible scrollToPosition above. That scroll is applied on the next
            // layout pass, so this value still reflects the current layout.
            val firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
            Logger.d("-> firstVisibleItemPosition = $firstVisibleItemPosition")

            // At position 0 fully visible, the same signal is sent as from onScrolled. Inserts
            // that happen without any scroll still reach the view model this way.
            if (firstVisibleItemPosition == 0) {
                viewModel.onAdapterReachedTop()
            }

            viewModel.onAdapterDataChanged(positionStart, itemCount, firstVisibleItemPosition)
        }
    }

    /**
     * Callbacks from ChatPagedAdapter's item views. Almost all of them forward straight to the
     * view model, except reply clicks and mentions, which are handled here.
     */
    private val messageListener = object : DialogCallback {
        override fun onTypingChanged(visible: Boolean) {
            toggleSoftInput(visible)
        }

        override fun onSearchChanged(text: String?) {
            viewModel.onSearchChanged(text)
        }

        override fun onMessageItemClicked(item: DisplayableMessageChatItem, anchorView: View?) {
            Logger.d("-> args: item: $item, bottomCoordinateAnchorView: $anchorView")
            viewModel.onMessageItemClicked(item, anchorView)
        }

        // Handled locally, because only the fragment has the adapter snapshot and the layout
        // manager needed to find and scroll to the quoted message.
        override fun onMessageReplyClicked(displayableChatItem: DisplayableMessageChatItem) {
            scrollToReplyMessage(displayableChatItem)
        }

        override fun onMention(mention: MentionPart) {
            Logger.d("-> args: mention: $mention")
            // Only USER mentions act: the keyboard is hidden first, then the profile screen opens
            // with clearedIdentifier. Every other mention type is only logged.
            when (mention.mentionType) {
                MentionPart.Type.USER -> {
                    hideKeyboard()
                    navigateTo(ChatFragmentDirections.actionChatFragmentToProfile(mention.clearedIdentifier))
                }

                else -> Logger.w("Not implemented MentionClick for: ${mention.mentionType}")
            }
        }

        override fun onFileClicked(id: String?, pos: Int) {
            viewModel.onFileClicked(id, pos)
        }

        override fun onGifClicked(id: String?, pos: Int) {
            viewModel.onGifClicked(id, pos)
        }

        override fun onPlayClicked(id: String?, pos: Int) {
            viewModel.startActionFileByExtension(id, pos)
        }

        override fun onMenuClicked(item: DisplayableMessageChatItem, anchorView: View) {
            // The third argument is only a descriptive string with the clicked item embedded. It
            // carries no data the first two arguments lack.
            viewModel.doMenu(item, anchorView, "on menu listener item: $item")
        }
    }

    /**
     * Receives events from the chat input view. GIF-related callbacks first change view-model
     * state and then call refreshGifs, so the input view is fed from the updated gifsFlow.
     */
    override val inputListener: InputListener = object : InputListener {
        override fun onStickerSelected(stickerId: String) {
            viewModel.doAndSaveStickerMessageFromId(stickerId)
        }

        override fun onError(errorString: String) {
            showToast(errorString)
        }

        override fun onRecordingChanged(recording: Boolean) {
            viewModel.setRecording(recording)
        }

        // onGifsOpened, onSearchChanged and onGifSearchClosed share one order: update the GIF
        // query state in the view model, then restart collection. Reversing the order could
        // deliver the stale list first.
        override fun onGifsOpened() {
            viewModel.onGifsOpened()
            refreshGifs()
        }

        override fun onMessageReady(message: Message) {
            viewModel.sendMessage(message)
        }

        override fun onContactsRequested() {
            // Registers the listener for the "CONTACTS_RESULT" key before navigating, so the
            // picker's result finds it on return. Registering again for the same key replaces the
            // previous listener rather than adding one.
            setFragmentResultListener("CONTACTS_RESULT", ChatContactResultCallback(this@ChatFragment))
            navigateTo(
                ChatFragmentDirections.actionChatFragmentToUsers(
                    SelectionOptions.ContactOptions(
                        conversationId = args.chatId,
                    ),
                ),
            )
        }

        override fun onSearchChanged(searchString: String, init: Boolean) {
            viewModel.searchGifs(searchString, init)
            refreshGifs()
        }

        override fun onGifsRequested(pair: Pair<String, ArrayList<MediaItem>>) {
            hideKeyboard()
            viewModel.onMediaSelected(pair)
        }

        override fun onGifSearchClosed() {
            viewModel.resetGifSearch()
            refreshGifs()
        }

        override fun onCameraRequested() {
            // openCamera is passed as the block for requestCameraPermission, so it only runs
            // through that permission helper, not directly.
            requestCameraPermission { viewModel.openCamera() }
        }

        override fun onTypingStatus(typingStatus: TypingStatus) {
            viewModel.onTypingStatusFromInput(typingStatus)
        }

        override fun onStopRequested() {
            viewModel.onStopRequested()
        }

        override fun onCameraAction(result: suspend (Boolean) -> Unit) {
            // The input view's suspend result callback is wrapped, together with this fragment, in
            // ChatMediaPermissionAction, which is what requestCameraPermission receives.
            // onVoiceAction does the same with ChatVoicePermissionAction for the microphone.
            requestCameraPermission(ChatMediaPermissionAction(this@ChatFragment, result))
        }

        override fun onOpenGallery() {
            // onOpenGallery and onOpenFile both open the same media picker destination.
            navigateTo(ChatFragmentDirections.actionChatFragmentToMediaPicker())
        }

        override fun onSourcePicked(source: String) {
            viewModel.onSourceSelected(source)
        }

        override fun onAttachmentPicked() {
            viewModel.pickFromStorage()
        }

        override fun onCancel() {
            // onCancel and onClose both end up in onInputCancelled, so the view model cannot tell
            // them apart.
            viewModel.onInputCancelled()
        }

        override fun onOpenFile() {
            navigateTo(ChatFragmentDirections.actionChatFragmentToMediaPicker())
        }

        override fun onVoiceAction(result: suspend (Boolean) -> Unit) {
            requestMicrophonePermission(ChatVoicePermissionAction(this@ChatFragment, result))
        }

        override fun onSendClicked() {
            viewModel.onSendClicked()
        }

        override fun onClose() {
            viewModel.onInputCancelled()
        }

        override fun onLocation() {
            requestLocationPermission { viewModel.shareLocation() }
        }

        override fun onOpenChatInfo() {
            navigateTo(ChatFragmentDirections.actionChatFragmentToChatInfo(args.chatId))
        }
    }

    companion object {
        /**
         * Matched against requestCode in onActivityResult. Only these two codes are routed, and
         * any other code is just logged.
         */
        private const val REQUEST_CODE_CAMERA = 101
        private const val REQUEST_CODE_ATTACHMENT = 60606
    }

    /**
     * Throws NullPointerException when called before onCreateView or after onDestroyView. It is
     * internal so the handler classes in this package can reach the views.
     */
    internal fun requireBinding(): ChatBinding = binding!!

    /**
     * A null value is ignored. A non-empty subtitle is shown, but an empty one leaves
     * tvToolbarBottom as it was. The video-call icon is visible and clickable only while the
     * subtitle is null or empty. A draft is applied only when not blank, so a blank draft never
     * overwrites typed text.
     */
    private fun updateToolbar(uiData: ToolbarData?) {
        Logger.d("-> args: uiData: $uiData")
        if (uiData != null) {
            showLoading(uiData.isLoading)
            uiData.avatar?.let { loadAvatar(it) }
            with(requireBinding().toolbar) {
                tvUserName.text = uiData.name
                if (!uiData.subtitle.isNullOrEmpty()) {
                    tvToolbarBottom.visibility = View.VISIBLE
                    tvToolbarBottom.text = uiData.subtitle
                }
                lContainerCall.visibility = View.VISIBLE
                ivVideoCall.setVisible(uiData.subtitle.isNullOrEmpty())
                ivVideoCall.isClickable = uiData.subtitle.isNullOrEmpty()
                ivCall.isClickable = true
            }
            requireBinding().lJoinConference.setVisible(uiData.isConferenceActive)
            if (!uiData.draft.isNullOrBlank()) {
                requireBinding().vInput.setDraftMessage(uiData.draft)
            }
        }
    }

    /**
     * Starts a fresh gifsFlow collection tied to the view lifecycle. launchWhenCreated suspends
     * collection while the view is below CREATED, and the scope cancels it when the view is
     * destroyed. vInput is captured now, so the collector keeps this view's input.
     */
    private fun refreshGifs() {
        messagesJob?.cancel()
        val gifs = viewModel.gifsFlow
        val vInput = requireBinding().vInput
        messagesJob = viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            GifListCollector(gifs, vInput).collect()
        }
    }

    private fun openFilePicker() {
        try {
            filePickerLauncher.launch(arrayOf("*/*"))
        } catch (e: Exception) {
            Logger.e(e, "-> chooseFile failed to choose file")
        }
    }

    /**
     * nameByAuthority yields a pair. When its second value is true, the view model copies the
     * content from the URI stream. Otherwise a non-empty first value is used as the selected file,
     * and as a last resort getFileName reads a name from the resolver.
     */
    private fun proceedWithSelectedFile(uri: Uri) {
        val nameByAuthority = UriUtils.nameByAuthority(requireContext(), uri)
        Logger.d("-> get nameByAuthority: $nameByAuthority for uri: $uri")
        if (nameByAuthority.second) {
            try {
                Logger.d("-> here we must use stream to get file with uri: $uri")
                viewModel.cacheFileByURI(uri)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (!nameByAuthority.first.isNullOrEmpty()) {
            viewModel.onFileSelected(nameByAuthority.first)
        } else {
            viewModel.onFileSelected(getFileName(requireContext(), uri))
        }
    }

    /**
     * An exact match returns at once. Otherwise a linear scan keeps the position with the smallest
     * absolute distance, and the strict < keeps the first one met in iteration order on ties.
     * Example: positions {2, 7} and value 5 give diffs 3 and 2, so 7 is returned. An empty set
     * returns -1.
     */
    private fun findClosestPosition(positions: Set<Int>, value: Int): Int {
        if (value in positions) {
            return value
        }
        var closestValue = -1
        var minDiff = Int.MAX_VALUE
        for (position in positions) {
            val diff = abs(value - position)
            if (diff < minDiff) {
                closestValue = position
                minDiff = diff
            }
        }
        return closestValue
    }

    private fun setupRecyclerView() {
        val rvMessages = requireBinding().rvMessages
        // The arguments follow LinearLayoutManager's (context, orientation, reverseLayout) order.
        // Together with stackFromEnd, this keeps the newest item, position 0, at the bottom and
        // short lists pinned to the bottom.
        linearLayoutManager = LinearLayoutManagerWrapper(
            rvMessages.context,
            RecyclerView.VERTICAL,
            true,
        )
        rvMessages.layoutManager = linearLayoutManager
        linearLayoutManager.stackFromEnd = true
        (rvMessages.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        rvMessages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When a scroll settles, the video nearest the middle of the screen is started and
                // the view model is told the list is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playVisibleVideos(recyclerView, true)
                    viewModel.onScrollIdle()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = linearLayoutManager

                val firstCompletelyVisibleItemPosition =
                    manager.findFirstCompletelyVisibleItemPosition()
                Logger.v("firstCompletelyVisibleItemPosition = $firstCompletelyVisibleItemPosition")
                // Both bounds can be -1 when no item is fully visible. getItemsRange receives them
                // as they are.
                val visibleItems = chatPagedAdapter.getItemsRange(
                    firstCompletelyVisibleItemPosition,
                    manager.findLastCompletelyVisibleItemPosition(),
                )
                viewModel.onVisibleItems(visibleItems)

                // RecyclerView also calls onScrolled with dx = dy = 0 after a layout that changes
                // the visible range. That means the first layout after loading, or after onPause
                // resets the flag, starts videos once without the user scrolling.
                if (scrollToBottomOnLoad) {
                    playVisibleVideos(requireBinding().rvMessages, true)
                    scrollToBottomOnLoad = false
                }

                if (firstCompletelyVisibleItemPosition >= 0) {
                    // peek reads the loaded item without triggering a page load. If it is null, a
                    // placeholder, the elvis return leaves onScrolled entirely, so the tag saving
                    // and the button update below are skipped for that event.
                    val displayableChatItem =
                        chatPagedAdapter.peek(firstCompletelyVisibleItemPosition) ?: return
                    if (displayableChatItem is DisplayableMessageChatItem) {
                        viewModel.onMessageSeen(displayableChatItem)
                    }
                    if (firstCompletelyVisibleItemPosition == 0) {
                        viewModel.onAdapterReachedTop()
                    }
                }

                // Uses the first partially visible item, not the completely visible one, so a tag
                // is still saved while the bottom item is cut off. The saved tag is what
                // messagePositionStore keeps as the reading position.
                val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
                val firstVisibleView = manager.findViewByPosition(firstVisibleItemPosition)

                if (firstVisibleView != null) {
                    val firstVisibleMessageTag = firstVisibleView.tag as? String
                    if (firstVisibleMessageTag != null) {
                        Logger.v(
                            "save firstVisibleItemPosition = $firstVisibleItemPosition, firstVisibleMessageTag = $firstVisibleMessageTag",
                        )
                        viewModel.messagePositionStore.saveMessageTag(firstVisibleMessageTag)
                    }
                    // The button is hidden only when item 0 is fully visible. Any other value,
                    // including -1 while nothing is fully visible, shows it. scrollDownVisible
                    // mirrors the same test for the view model.
                    requireBinding().fabScrollBottom.visibility =
                        if (firstCompletelyVisibleItemPosition == 0) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    viewModel.scrollDownVisible = firstCompletelyVisibleItemPosition != 0
                }
            }
        })
        // Registered once per view. onDestroyView unregisters it, so the long-lived adapter never
        // holds two copies across view recreation.
        chatPagedAdapter.registerAdapterDataObserver(adapterObserver)
        // PREVENT_WHEN_EMPTY holds back restoring the saved scroll state until the adapter has
        // items. Paged data arrives asynchronously, so restoring against an empty list would lose
        // the position.
        chatPagedAdapter.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        rvMessages.adapter = chatPagedAdapter
    }

    /**
     * Only a confirmed CREATE_NEW_CONFERENCE_CALL result does anything: it opens user selection
     * with ConferenceLimitOptions. Every other dialog type is only logged.
     */
    private fun handleDialogResult(dialogResult: DialogResult) {
        Logger.d("-> args: dialogResult: $dialogResult")
        when (dialogResult.type) {
            Dialogs.Type.CREATE_NEW_CONFERENCE_CALL -> {
                if (dialogResult.isConfirmed) {
                    navigateTo(
                        ChatFragmentDirections.actionChatFragmentToUsers(
                            SelectionOptions.ConferenceLimitOptions(),
                        ),
                    )
                }
            }

            else -> Logger.w("-> implement here: ${dialogResult.type} - now do nothing")
        }
    }

    private fun closeReply() {
        viewModel.cancelReply()
        requireBinding().vInput.setKeyboardVisible(false)
    }

    private fun showDefaultToolbar(): Unit = with(requireBinding().toolbar) {
        lCustomToolbar.setVisible(true)
        vSearch.setVisible(false)
    }

    /**
     * Looks up holders from the first to the last partially visible position and keeps only
     * VideoViewHolder instances. A single video is played directly. Several go to pickVideoToPlay,
     * which plays one and pauses the rest. With play false, all of them are paused.
     */
    private fun playVisibleVideos(view: RecyclerView, play: Boolean) {
        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
        val visibleVideoViewHolders = ArrayMap<Int, VideoViewHolder>()
        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
            val holder = view.findViewHolderForAdapterPosition(i)
            if (holder is VideoViewHolder) {
                visibleVideoViewHolders[i] = holder
            }
        }
        Logger.v(
            "playVisibleVideoItems -> firstVisibleItemPosition: %s, lastVisibleItemPosition: %s, visibleViewHolders: %s",
            firstVisibleItemPosition,
            lastVisibleItemPosition,
            visibleVideoViewHolders.size,
        )
        if (visibleVideoViewHolders.isNotEmpty()) {
            if (play) {
                if (visibleVideoViewHolders.size == 1) {
                    visibleVideoViewHolders.values.toList()[0].play()
                } else {
                    pickVideoToPlay(lastVisibleItemPosition, firstVisibleItemPosition, visibleVideoViewHolders)
                }
            } else {
                for (holder in visibleVideoViewHolders.values) {
                    holder.pause()
                }
            }
            visibleVideoViewHolders.clear()
        }
    }

    /**
     * Called for sticker-pack events. The dialog's lambda receives the pack the user chooses to
     * add and forwards it to the view model.
     */
    internal fun processBottomSheet(data: StickersDialogData) {
        Logger.d("-> $data")
        StickerPackDialog(requireContext(), data) {
            Logger.d("-> add sticker pack $it")
            viewModel.onAddStickerPack(it)
        }.show()
    }

    /**
     * Reads the "ImagePickerImages" parcelable list from the result, and only the first image's
     * path is passed on. A null or empty list sends nothing.
     */
    private fun handleCameraResult(resultCode: Int, data: Intent) {
        if (resultCode == Activity.RESULT_OK) {
            val images = data.getParcelableArrayListExtra<Image>("ImagePickerImages")
            if (!images.isNullOrEmpty()) {
                val imagePath = images[0].path
                Logger.d("-> imagePath: $imagePath")
                viewModel.onCameraImage(imagePath)
            }
        } else {
            Logger.w("-> failed get photo from camera")
        }
    }

    private fun handleUnknownContactEvent(event: UnknownContactEvent) {
        when (event) {
            is UnknownContactEvent.Show -> showUnknownContactDialog(event.visible)
        }
    }

    /**
     * Passes this fragment as both the host and the fragment for the dialog, and routes the user's
     * choice to handleDialogResult.
     */
    internal fun processDialogEvent(dialogData: DialogData) {
        showDialog(requireActivity(), dialogData, this) { handleDialogResult(it) }
    }

    /**
     * A null list is ignored. The input view receives the profile list itself, while the adapter
     * receives viewModel.groupProfilesMap as held by the view model.
     */
    internal fun setGroupProfiles(profiles: List<ShortProfile>?) {
        if (profiles == null) {
            return
        }
        val map = profiles.associate { it.idProfile to it.displayName() }
        Logger.d("-> initModel $map")
        requireBinding().vInput.setGroupProfiles(profiles)
        chatPagedAdapter.setProfiles(viewModel.groupProfilesMap)
    }

    private fun updateDraftMessage(sessionId: String?) {
        Logger.d("-> $sessionId")
    }

    /**
     * Maps each input event to the matching input-view call. Event types not listed fall into the
     * else branch and do nothing.
     */
    private fun handleInputState(state: InputViewEvent) {
        val vInput = requireBinding().vInput
        when (state) {
            InputViewEvent.Resume -> vInput.setKeyboardVisible(true)
            is InputViewEvent.MediaGalleryLoaded -> vInput.showMedia(state.items)
            is InputViewEvent.SetEditMessage -> vInput.setEditMessage(state.message)
            is InputViewEvent.StickersLoaded -> vInput.showStickers(state.items)
            is InputViewEvent.UpdateState -> vInput.updateState(state.change)
            else -> Unit
        }
    }

    /**
     * Skipped while the opponent is typing, so a subtitle update cannot appear over the typing
     * indicator set by processOpponentTyping. setTextOrGone handles a null or empty title.
     */
    internal fun updateToolbarSubtitle(title: String?) {
        if (!viewModel.isOpponentTyping()) {
            requireBinding().toolbar.tvToolbarBottom.setTextOrGone(title)
        }
    }

    /**
     * Hides the loading state before handing the data over. submitData suspends while this
     * PagingData is in use, so the caller's coroutine stays busy until the adapter moves on to
     * newer data.
     */
    internal suspend fun forwardSubmitItems(list: PagingData<DisplayableChatItem>) {
        Logger.d("->")
        showLoading(false)
        chatPagedAdapter.submitData(list)
    }

    /**
     * Takes the last position minus half the visible span, rounded up, as the middle, then plays
     * the video closest to it and pauses every other one. Example: first 3 and last 8 give a span
     * of 5, ceil(2.5) = 3 and a middle of 5. Videos at {4, 8} give diffs 1 and 3, so 4 plays and 8
     * is paused.
     */
    private fun pickVideoToPlay(
        lastVisibleItemPosition: Int,
        firstVisibleItemPosition: Int,
        visibleViewHolders: ArrayMap<Int, VideoViewHolder>,
    ) {
        val visiblePositions = lastVisibleItemPosition - firstVisibleItemPosition
        val middleItemPosition =
            lastVisibleItemPosition - ceil(visiblePositions.toDouble() / 2).toInt()
        Logger.d(
            "playVisibleVideoItems -> middlePosition: %s, visiblePositions: %s",
            middleItemPosition,
            visiblePositions,
        )
        val videoPositionForPlay = findClosestPosition(visibleViewHolders.keys, middleItemPosition)
        Logger.d(
            "playVisibleVideoItems -> videoPositionForPlay: %s, positions: %s",
            videoPositionForPlay,
            visibleViewHolders.keys.joinToString(),
        )
        for (entry in visibleViewHolders.entries) {
            if (entry.key != videoPositionForPlay) {
                entry.value.pause()
            } else {
                entry.value.play()
            }
        }
    }

    internal fun processMuteDialog(result: Pair<MuteOption, String>) {
        showMuteDialog(result.first, result.second)
    }

    /**
     * Opens the main activity with the call id in the "CALL_ID" extra, instead of using navigation
     * inside this fragment's graph.
     */
    internal fun processNavigateToCall(callId: String) {
        launchActivity(Screens.Main.activityClass, "startMainActivity", bundleOf("CALL_ID" to callId))
    }

    /**
     * Hides the keyboard before every action, then maps each UiAction to a navigation directive.
     * Dismiss lets the input view handle a back press instead of leaving the screen.
     */
    internal fun forwardNavEvent(action: ChatFragmentViewModel.UiAction) {
        hideKeyboard()
        when (action) {
            ChatFragmentViewModel.UiAction.OpenMediaPicker ->
                navigateTo(ChatFragmentDirections.actionChatFragmentToMediaPicker())

            is ChatFragmentViewModel.UiAction.OpenCamera ->
                navigateTo(ChatFragmentDirections.actionChatFragmentToCapture(action.chatId, action.isUser))

            is ChatFragmentViewModel.UiAction.OpenChat ->
                navigateTo(ChatFragmentDirections.actionChatFragmentToChat(action.chatId, true))

            is ChatFragmentViewModel.UiAction.OpenImage ->
                navigateTo(ChatFragmentDirections.actionChatFragmentToImageViewer(action.messageId))

            is ChatFragmentViewModel.UiAction.OpenFullScreenPager ->
                navigateTo(ChatFragmentDirections.actionChatFragmentToFullScreenPager(action.data))

            is ChatFragmentViewModel.UiAction.OpenChatInfo ->
                navigateTo(ChatFragmentDirections.actionChatFragmentToChatInfo(profileId = action.profileId))

            is ChatFragmentViewModel.UiAction.OpenVideo ->
                navigateTo(ChatFragmentDirections.actionChatFragmentToVideoPlayer(action.messageId))

            is ChatFragmentViewModel.UiAction.OpenMessageInfo ->
                navigateTo(ChatFragmentDirections.actionChatFragmentToMessageInfo(action.messageId, action.chatId))

            is ChatFragmentViewModel.UiAction.OpenPickRecipient ->
                navigateTo(ChatFragmentDirections.actionChatFragmentToPickRecipient(action.mode))

            is ChatFragmentViewModel.UiAction.OpenLocation ->
                navigateTo(ChatFragmentDirections.actionChatFragmentToLocation(action.conversationId, action.initialAddress))

            is ChatFragmentViewModel.UiAction.OpenContact ->
                navigateTo(ChatFragmentDirections.actionChatFragmentToContact(action.profileId))

            ChatFragmentViewModel.UiAction.ExitChat -> navigateBack()

            ChatFragmentViewModel.UiAction.Dismiss -> requireBinding().vInput.handleBackPressed()

            is ChatFragmentViewModel.UiAction.OpenCall ->
                navigateTo(
                    ChatFragmentDirections.actionChatFragmentToCall(
                        action.callId,
                        action.profileId,
                        action.type.ordinal,
                        action.isGroup,
                        isOutgoing = true,
                    ),
                )
        }
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A "package" URI with this app's package name makes the settings screen open this app's
        // details page.
        intent.data = Uri.fromParts("package", requireActivity().packageName, null)
        startActivity(intent)
    }

    /**
     * The name is made invisible rather than gone while the typing animation shows, so it keeps
     * its layout space and nothing shifts when typing stops.
     */
    internal fun processOpponentTyping(isTyping: Boolean): Unit = with(requireBinding().toolbar) {
        lavTyping.setVisible(isTyping)
        tvUserName.setInvisible(!isTyping)
    }

    /**
     * Reached from onActivityResult for REQUEST_CODE_ATTACHMENT. It uses the same three-way file
     * resolution as proceedWithSelectedFile, while a result without a URI is only logged.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        Logger.d(
            "onActivityResult() called with: requestCode = $requestCode, " +
                "resultCode = $resultCode, data = $data",
        )
        val uri = data.data
        if (uri == null) {
            Logger.w("-> no uri here")
        } else {
            val nameByAuthority = UriUtils.nameByAuthority(requireContext(), uri)
            Logger.d("-> get nameByAuthority: $nameByAuthority for uri: $uri")
            if (nameByAuthority.second) {
                try {
                    Logger.d("-> here we must use stream to get file with uri: $uri")
                    viewModel.cacheFileByURI(uri)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (!nameByAuthority.first.isNullOrEmpty()) {
                viewModel.onFileSelected(nameByAuthority.first)
            } else {
                viewModel.onFileSelected(getFileName(requireContext(), uri))
            }
        }
    }

    /**
     * Hides the keyboard before showing the popup. TOP and TOP_RIGHT overwrite the state's
     * anchorView with the toolbar root or the call icon, and other positions keep the anchor
     * already in the state. A click dismisses and clears currentPopup before the view model sees
     * the choice.
     */
    internal fun showMessagePopup(popupState: PopupState) {
        requireBinding().vInput.hideKeyboard()
        val listener = object : PopupListener {
            override fun onItemClick(menuItem: PopupMenuItem, item: Any, itemType: Int?) {
                Logger.d("-> args: menuItem: $menuItem, item: $item, itemType: $itemType")
                currentPopup?.dismiss()
                currentPopup = null
                viewModel.onPopupItemClick(menuItem, item, itemType)
            }
        }
        when (popupState.position) {
            PopupPosition.TOP -> popupState.anchorView = requireBinding().toolbar.root
            PopupPosition.TOP_RIGHT -> popupState.anchorView = requireBinding().toolbar.ivCall
            else -> {}
        }
        Logger.d("-> processPopup: ")
        currentPopup = PopupHelper.show(popupState, requireBinding().mainContainer, listener)
    }

    /**
     * Searches only the adapter's loaded snapshot, and only if the clicked message itself is in
     * it. The first loaded item whose msgId equals replyMessageId is scrolled to. If the quoted
     * message is not loaded, nothing happens.
     */
    private fun scrollToReplyMessage(item: DisplayableMessageChatItem) {
        Logger.d("-> args: replyMessageId: $item")
        val snapshot = chatPagedAdapter.snapshot()
        val contains = snapshot.contains(item)
        Logger.d("-> list contains item: $contains")
        if (contains) {
            for (i in 0 until snapshot.size) {
                val listItem = snapshot[i]
                Logger.d("-> i: $i\nget: $listItem\nclicked: $item")
                if (listItem?.msgId == item.replyMessageId) {
                    Logger.d("-> found position: $i")
                    linearLayoutManager.scrollToPosition(i)
                    return
                }
            }
        }
    }

    /**
     * Clears the search text on every toggle and swaps the custom toolbar for the search views, or
     * back again.
     */
    internal fun processSearch(enabled: Boolean): Unit = with(requireBinding().toolbar) {
        vSearch.clearText()
        lCustomToolbar.setVisible(!enabled)
        vSearch.setVisible(enabled)
        lSearchContainer.setVisible(enabled)
    }

    internal fun processShareEvent(share: ShareState) {
        // Wraps the share intent in a system chooser, titled with the string resource that
        // shareOutUtils picks for the share type.
        startActivity(Intent.createChooser(share.intent, getString(shareOutUtils.titleRes(share.type))))
    }

    private fun showUnknownContactDialog(show: Boolean) {
        Logger.v("-> processShowUnknownContactDialog,show :$show ")
        with(requireBinding().lUnknownContact) {
            lUnknownDialog.setVisible(show)
            lContainer.setVisible(show)
        }
    }

    /**
     * Smooth scrolling animates through intermediate items. A plain scrollToPosition jumps on the
     * next layout.
     */
    internal fun processSmoothScrollPosition(state: ScrollState) {
        Logger.v("-> scroll to bottom: isSmoothScroll ${state.isSmooth}, position = ${state.position}")
        if (state.isSmooth) {
            requireBinding().rvMessages.smoothScrollToPosition(state.position)
        } else {
            requireBinding().rvMessages.scrollToPosition(state.position)
        }
    }

    /**
     * Stickers collected from stickersFlow are handed back to the view model through
     * updateStickers.
     */
    internal fun forwardStickers(list: List<StickerDialogDisplayableItem>) {
        viewModel.updateStickers(list)
    }

    /**
     * The button shows only when the state asks for it and the first fully visible position is
     * above 0. For example, position 0 (the bottom item fully shown) or -1 (nothing fully shown)
     * hides it even when visible is true.
     */
    internal fun updateUnreadBadge(state: UnreadBadgeState) {
        val firstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        Logger.v(
            "-> firstVisiblePosition = $firstVisiblePosition, visibility = ${state.visible}, text = ${state.count}",
        )
        with(requireBinding().fabScrollBottom) {
            visibility = if (state.visible && firstVisiblePosition > 0) View.VISIBLE else View.GONE
            setUnreadCount(state.count)
        }
    }

    /**
     * PositionAction carries a string resource id that getString resolves. StringAction already
     * carries the text.
     */
    internal fun showEffect(effect: ChatFragmentViewModel.ChatAction) {
        when (effect) {
            is ChatFragmentViewModel.ChatAction.PositionAction -> showToast(getString(effect.stringRes))
            is ChatFragmentViewModel.ChatAction.StringAction -> showToast(effect.text)
        }
    }

    /**
     * A visible state builds and shows a new sheet. If the fragment has no activity, let returns
     * null and the failure is logged. A hidden state dismisses the current sheet and clears the
     * reference.
     */
    private fun handleAddToGroupState(state: AddToGroupState) {
        if (state.isVisible) {
            val shown = activity?.let { activity ->
                addToGroupSheet = AddToGroupSheet(activity, state, object : AddToGroupListener {
                    // Adds the chosen profiles, marks the sheet hidden in the view model, then
                    // dismisses it and drops the reference.
                    override fun onProfilesSelected(selectedProfiles: List<String>) {
                        viewModel.addToGroup(selectedProfiles)
                        viewModel.hideAddToGroup()
                        addToGroupSheet?.dismiss()
                        addToGroupSheet = null
                    }

                    override fun onDismiss() {
                        viewModel.hideAddToGroup()
                        addToGroupSheet?.dismiss()
                    }
                })
                addToGroupSheet?.show()
            }
            if (shown == null) {
                Logger.e("-> failed get context here for creating bottom sheet from: \n$state")
            }
        } else {
            Logger.d("-> need to hide add to group bottom sheet here")
            addToGroupSheet?.dismiss()
            addToGroupSheet = null
        }
    }

    /**
     * Updates the mini player's bar and duration text. When the state has a path, it also updates
     * the matching voice item in the adapter. A null path updates only the mini player.
     */
    internal fun renderAudioProgress(state: VoicePlayerState) {
        Logger.d("-> ")
        requireBinding().nestedChatPlayer.pbVoice.progress = state.progress
        requireBinding().nestedChatPlayer.tvVoiceDuration.setTextOrGone(state.durationText)
        state.path?.let { path ->
            chatPagedAdapter.updateVoice(path, state.progress, state.durationText)
        }
    }

    /**
     * The bar's max and the adapter's song duration change only when the duration differs from the
     * current max. Progress is pushed on every call. The cover is loaded only when present, and a
     * null cover leaves the previous image.
     */
    private fun updateMiniPlayer(state: MiniPlayerState): Unit = with(requireBinding().nestedChatPlayer) {
        vMiniPlayer.animateVisible(state.visible)
        tvSongTitle.text = state.title
        tvSongSinger.text = state.singer
        tvSongSinger.setVisible(state.singer.isNotEmpty())
        btnPlay.setImageResource(state.iconRes)
        state.path?.let { path ->
            if (pbVoice.max != state.duration) {
                pbVoice.max = state.duration
                chatPagedAdapter.updateSongDuration(path, state.duration)
            }
            chatPagedAdapter.updateSongProgress(path, state.progress)
        }
        state.cover?.let { cover ->
            Glide.with(ivSongAvatar.context)
                .load(cover)
                .apply(ivSongAvatar.circleOptions(R.drawable.placeholder))
                .circleCrop()
                .into(ivSongAvatar)
        }
    }

    private fun showMuteDialog(option: MuteOption, callId: String) {
        Logger.d("-> args: initPosition: $option")
        // Opens with the given option preselected. The chosen position goes to the view model
        // together with the id received from processMuteDialog.
        MuteDialog(requireContext(), option, object : MuteDialog.MuteSelectionListener {
            override fun onOptionSelected(position: Int) {
                viewModel.onMuteChosen(position, callId)
            }
        }).show()
    }

    private fun updateReplyPreview(data: ReplyPreview) {
        Logger.d("-> args: data: $data")
        with(requireBinding().lReplyContainer) {
            root.setVisible(data.visible)
            tvReplyTitle.text = data.title
            tvReplyText.text = data.text
            ivReply.setVisible(data.image != null)
            // The preview image skips both the disk and memory caches, so each update loads it
            // from the source again.
            data.image?.let { image ->
                GlideApp.with(ivReply.context)
                    .load(image)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(ivReply)
            }
        }
    }

    /**
     * A result is routed only when the data, its URI and RESULT_OK are all present. Anything else,
     * including a cancelled pick, sends onFileSelected(null). Camera results also need data.data
     * to reach handleCameraResult. super is called last.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null && data.data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CAMERA -> handleCameraResult(resultCode, data)
                REQUEST_CODE_ATTACHMENT -> handleActivityResult(requestCode, resultCode, data)
                else -> Logger.d(
                    "-> implement here requestCode: $requestCode, resultCode: $resultCode, data: $data",
                )
            }
        } else {
            Logger.d("-> result not ok or no data")
            viewModel.onFileSelected(null)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun findErrorContainer(view: View): View? {
        return view.findViewById(R.id.errorContainer)
    }

    /**
     * The conversation is initialised before the adapter exists. The adapter is built once per
     * fragment instance and shared with the view model, unlike the view-bound objects.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initConversation(args.chatId)
        chatPagedAdapter = ChatPagedAdapter(messageListener, colorUtils)
        viewModel.chatAdapter = chatPagedAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflates without attaching to the container, which is the form onCreateView requires.
        // titleView and anchorView are set here because the base class reads them from the
        // binding.
        binding = ChatBinding.inflate(inflater, container, false)
        titleView = requireBinding().tvTitle
        anchorView = requireBinding().btnMenu
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the observer and detaches the adapter, because the adapter outlives the
        // view. Without this, it would keep references to the destroyed RecyclerView. Views are
        // released before binding is set to null, since requireBinding fails after that.
        chatPagedAdapter.unregisterAdapterDataObserver(adapterObserver)
        requireBinding().vInput.release()
        requireBinding().rvMessages.adapter = null
        titleView = null
        anchorView = null
        binding = null
    }

    /**
     * Saves the typed text first, while the views still exist. It then dismisses the popup, sets
     * scrollToBottomOnLoad so videos restart on the next layout, and pauses visible videos. If
     * media is playing, it pauses the player and records that, so onResume resumes only playback
     * it paused itself.
     */
    override fun onPause() {
        viewModel.updateInputText(requireBinding().vInput.getCurrentInputMessage())
        currentPopup?.dismiss()
        currentPopup = null
        scrollToBottomOnLoad = true
        playVisibleVideos(requireBinding().rvMessages, false)
        if (viewModel.isMediaPlaying()) {
            viewModel.pausePlayer()
            shouldRefreshOnResume = true
        }
        viewModel.onScreenPaused()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (shouldRefreshOnResume) {
            viewModel.resumePlayer()
            shouldRefreshOnResume = false
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onScreenStarted()
    }

    /**
     * LiveData is observed with viewLifecycleOwner, so observers go away with the view. Flows are
     * collected in the view's lifecycle scope. launchWhenStarted suspends collection below
     * STARTED, and gif categories use launchWhenResumed. onViewReady runs last, after every
     * observer and collector is in place.
     */
    override fun observeViewModel() {
        val model = viewModel
        model.inputEvents.observe(viewLifecycleOwner) { handleInputState(it) }
        model.toolbarData.observe(viewLifecycleOwner) { updateToolbar(it) }
        model.addToGroupState.observe(viewLifecycleOwner) { handleAddToGroupState(it) }
        model.stickerPackEvents.observe(viewLifecycleOwner, EventObserver(ChatStickersDialogHandler(this)))
        model.dialogEvents.observe(viewLifecycleOwner, EventObserver(ChatDialogEventHandler(this)))
        model.statusText.observe(viewLifecycleOwner) { updateDraftMessage(it) }
        model.searchModeEvents.observe(viewLifecycleOwner, EventObserver(ChatSearchHandler(this)))
        model.chooseFileEvents.observe(viewLifecycleOwner, EventObserver<Unit> { openFilePicker() })
        model.miniPlayerState.observe(viewLifecycleOwner) { updateMiniPlayer(it) }
        model.voicePlayerEvents.observe(viewLifecycleOwner, EventObserver(ChatAudioProgressHandler(this)))
        model.muteDialogEvents.observe(viewLifecycleOwner, EventObserver(ChatMuteDialogHandler(this)))
        model.replyPreview.observe(viewLifecycleOwner) { updateReplyPreview(it) }
        model.shareEvents.observe(viewLifecycleOwner, EventObserver(ChatShareEventHandler(this)))
        model.startCallEvents.observe(viewLifecycleOwner, EventObserver(ChatNavigateToCallHandler(this)))
        model.scrollEvents.observe(viewLifecycleOwner, EventObserver(ChatScrollHandler(this)))
        model.typingEvents.observe(viewLifecycleOwner, EventObserver(ChatOpponentTypingHandler(this)))
        model.openSettingsEvents.observe(viewLifecycleOwner, EventObserver<Unit> { openAppSettings() })
        model.unknownContactState.observe(viewLifecycleOwner) { handleUnknownContactEvent(it) }

        // getMessagesPaged is called once per view creation, and the result is collected through
        // ChatResumedCollectAction, which receives this fragment.
        val messages = model.getMessagesPaged(args.chatId)
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ChatResumedCollectAction(this@ChatFragment, messages).collect()
        }
        val stickers = model.stickersFlow
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ChatListCollectAction(this@ChatFragment, stickers).collect()
        }
        val popups = model.popupFlow
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ModelFlowCollector3(popups, this@ChatFragment).collectFlow()
        }
        val groupProfiles = model.getGroupProfiles(args.chatId)
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ModelFlowCollector4(groupProfiles, this@ChatFragment).collectFlow()
        }
        val subtitles = model.toolbarSubtitleFlow
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ModelFlowCollector5(subtitles, this@ChatFragment).collectFlow()
        }
        val unreadBadges = model.unreadBadgeFlow
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ModelFlowCollector6(unreadBadges, this@ChatFragment).collectFlow()
        }
        val effects = model.effectFlow
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ModelFlowCollector7(effects, this@ChatFragment).collectFlow()
        }
        val navigation = model.navigationFlow
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            ResumedStateCollector(navigation, this@ChatFragment).collect()
        }
        val gifCategories = model.gifCategoriesFlow
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            StartedListCollector(gifCategories, this@ChatFragment).collect()
        }
        model.onViewReady()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {
        // setupRecyclerView runs before loadChat, so the layout manager and adapter are attached
        // before the chat starts loading. The input view is then set up with the group flag and
        // profile map the view model holds at this moment.
        val chatBinding = requireBinding()
        setupRecyclerView()
        viewModel.loadChat()
        setupInputView(
            chatBinding.vInput,
            InputViewMode.DEFAULT,
            viewModel.isGroupChat(),
            viewModel.groupProfilesMap,
        )
        chatBinding.lJoinConference.setSafeClickListener { viewModel.joinConference() }
        chatBinding.btnMenu.setSafeClickListener { viewModel.showChatMenu() }
        chatBinding.fabScrollBottom.setSafeClickListener {
            Logger.i("latest messages fab clicked, scroll to bottom")
            viewModel.scrollToBottom()
        }
        with(chatBinding.toolbar) {
            // The toolbar back button goes through onBackKeyReceived, so it follows the same
            // popup-then-input-then-exit order as the system back key.
            btnBack.setSafeClickListener(true) { onBackKeyReceived() }
            ivVideoCall.setSafeClickListener(true) {
                // Both call buttons start the call only from the block passed to their permission
                // helper.
                requestVideoCallPermissions { viewModel.startVideoCall() }
            }
            lProfile.setSafeClickListener(true) { viewModel.openProfile() }
            ivCall.setSafeClickListener(true) {
                requestAudioCallPermissions { viewModel.startAudioCall() }
            }
            vSearch.doOnSearchClose { showDefaultToolbar() }
            vSearch.doOnSearchBack { showDefaultToolbar() }
            // Selecting the TextView lets a marquee ellipsize scroll the subtitle, if the layout
            // sets one.
            tvToolbarBottom.isSelected = true
        }
        with(chatBinding.lUnknownContact) {
            tvBlockUser.setSafeClickListener { viewModel.blockUser() }
            tvAddToContacts.setSafeClickListener { viewModel.addToContacts() }
            ivClose.setSafeClickListener { viewModel.closeUnknownContactDialog() }
        }
        with(chatBinding.nestedChatPlayer) {
            btnPlay.setSafeClickListener { viewModel.onPlayPauseClicked() }
            btnClose.setSafeClickListener { viewModel.closePlayer() }
        }
        chatBinding.lReplyContainer.ivReplyClose.setSafeClickListener { closeReply() }
    }

    /**
     * An open popup is closed first and nothing else happens. Otherwise the input view gets the
     * back press, and its return value is negated, so true from handleBackPressed means the input
     * consumed it. The typing stop and the back handling in the view model both receive that
     * result.
     */
    override fun onBackKeyReceived() {
        Logger.d("-> onBackKeyReceived: ChatFragment")
        if (currentPopup != null) {
            Logger.d("-> onBackKeyReceived: currentPopup not null")
            currentPopup?.dismiss()
            currentPopup = null
        } else {
            val isInputClosed = !requireBinding().vInput.handleBackPressed()
            viewModel.stopTyping(isInputClosed)
            viewModel.onBackPressed(isInputClosed)
            Logger.d("-> onBackKeyReceived: isInputClosed $isInputClosed")
        }
    }

    /**
     * Error text from the base class is routed to the view model, which decides how to show it.
     */
    override fun onErrorContent(errorContent: String) {
        viewModel.showError(errorContent)
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogData,
        fragment: Fragment,
        dialogCallback: DialogResultCallback,
    ) {
        dialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)
    }
}

/**
 * Returns the fragment's view model.
 */
internal fun ChatFragment.getViewModel(): ChatFragmentViewModel = viewModel
