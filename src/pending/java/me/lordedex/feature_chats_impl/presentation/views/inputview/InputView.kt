/*
 * Implements the chat message input bar as a custom view that renders state from an InputPresenter
 * and forwards user actions back to it. The constructor injects dependencies, inflates the layout,
 * binds child views and wires click, text, keyboard, focus, record and sticker listeners. The
 * public init must then be called to attach the media grid and configure the presenter. Each
 * InputState the presenter emits goes through stateObserver into renderState, which toggles
 * buttons, restores drafts and switches between the hidden, media, sticker, file, contacts and
 * location bottom panels. Two local flags, mediaLoading and recording, carry paging and
 * paused-recording status between callbacks.
 */
package me.lordedex.feature_chats_impl.presentation.views.inputview

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import app.modules.chats.R
import app.modules.chats.di.ChatsComponentHolder
import app.modules.utils.BundleFormatter
import app.modules.utils.DateUtils
import app.modules.utils.createLazy
import app.modules.utils.ui.views.stickers.StickerListener
import app.modules.utils.ui.views.stickers.StickerPackAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import javax.inject.Inject
import me.lordedex.core_utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core_utils.data.models.db.message.Message
import me.lordedex.core_utils.data.models.db.profile.ShortProfile
import me.lordedex.core_utils.ui.views.custom_view.BaseCustomView
import me.lordedex.core_utils.ui.views.mentions.MentionsAdapter
import me.lordedex.core_utils.ui.views.mentions.MentionsEmojiEditText
import me.lordedex.core_utils.ui.views.mentions.models.Mention
import me.lordedex.core_utils.ui.views.mentions.models.ProfileMention
import me.lordedex.feature_chats_impl.presentation.views.inputview.media.MediaAdapter
import me.lordedex.feature_chats_impl.presentation.views.inputview.media.MediaAdapterListener
import me.lordedex.feature_chats_impl.presentation.views.inputview.media.MediaItem
import me.lordedex.feature_chats_impl.presentation.views.recordview.RecordButton
import me.lordedex.feature_chats_impl.presentation.views.recordview.RecordListener
import me.lordedex.feature_chats_impl.presentation.views.recordview.RecordView
import timber.log.Timber

/**
 * The generic parameters tie the view to InputViewModel and InputPresenter through BaseCustomView;
 * getPresenter at the end returns the single presenter instance created below.
 */
class InputView(context: Context, attrs: AttributeSet) : BaseCustomView<InputViewModel, InputPresenter>(context, attrs) {

    /**
     * Filled by ChatsComponentHolder in the init block; the lazily built media adapter reads it,
     * so that adapter must not be touched before injection.
     */
    @Inject
    lateinit var dateUtils: DateUtils


    /**
     * Declared above the init block so it is already assigned when setupButtons and setupStickers
     * capture it during construction; one presenter instance lives as long as the view.
     */
    private val presenter: InputPresenter = InputPresenter()
    /**
     * Built on the first access of mediaAdapter, which happens no earlier than setupMediaList,
     * after dateUtils has been injected. The listener only forwards to the presenter; the selected
     * flag in onMediaSelected is not passed on.
     */
    private val mediaAdapterLazy = createLazy {
        val listener: MediaAdapterListener = object : MediaAdapterListener {
            override fun onMediaSelected(item: MediaItem, selected: Boolean) {
                presenter.onMediaSelected(item)
            }

            override fun onMediaSourceSelected(source: String) {
                Timber.d("-> args: source: $source")
                presenter.onMediaSourceSelected(source)
            }

            override fun requestAddBtnClick() {
                presenter.onAddMedia()
            }
        }
        MediaAdapter(listener, dateUtils)
    }
    /**
     * Cleared only by showMediaItems and otherwise set through setMediaLoading; read back through
     * isMediaLoading.
     */
    private var mediaLoading = false
    /**
     * True only while a locked recording is paused with the text field hidden; restoreRecording
     * resumes only when it is set.
     */
    private var recording = false

    /**
     * Order matters here: injection comes before anything uses dateUtils, inflation before
     * findViewById, and bindViews before the setup calls, which read the lateinit views.
     */
    init {
        ChatsComponentHolder.get().inject(this)
        LayoutInflater.from(context).inflate(R.layout.input_view_layout, this, true)
        bindViews()
        setupButtons()
        setupStickers()
    }

    /**
     * Assigned in bindViews; reading any of these before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var etMessage: MentionsEmojiEditText
    private lateinit var lInput: ViewGroup
    private lateinit var lButtons: ViewGroup
    private lateinit var tlStickers: TabLayout
    private lateinit var vpStickers: ViewPager2
    private lateinit var vBottomStickersProgress: View
    private lateinit var ivStickersSearch: View
    private lateinit var btnEditMsgRemoveViewContainer: ImageView
    private lateinit var ivSend: ImageView
    private lateinit var vRecordBtn: RecordButton
    private lateinit var vRecordView: RecordView
    private lateinit var lBottomStickers: ViewGroup
    private lateinit var lEditMsgContainer: ViewGroup
    private lateinit var ivMedia: ImageView
    private lateinit var lBottomMedia: ViewGroup
    private lateinit var vProgressMedia: View
    private lateinit var rvMedia: RecyclerView
    private lateinit var ivStickersAdd: ImageButton
    private lateinit var ivSticker: ImageView
    private lateinit var ivFile: ImageView
    private lateinit var ivContacts: ImageView
    private lateinit var ivLocation: ImageView
    private lateinit var tvSelectedCount: TextView
    private lateinit var tvSchedule: View
    private lateinit var vMentionSuggestions: RecyclerView

    private lateinit var stickerPackAdapter: StickerPackAdapter
    private lateinit var suggestionsAdapter: MentionsAdapter


    /**
     * Must follow construction. Each call to setupMediaList adds another scroll listener, so one
     * call per view is expected. Mentions are enabled on both the presenter and the edit text with
     * the same flag.
     */
    fun init(mode: InputMode, shouldRestoreDraft: Boolean, listener: InputController, mentionsEnabled: Boolean, mentionResolveMap: Map<String, String>) {
        setupMediaList()
        getPresenter().init(mode, shouldRestoreDraft, listener, mentionsEnabled, mentionResolveMap)
        etMessage.setMentionsEnabled(mentionsEnabled)
    }

    private fun bindViews() {
        lInput = findViewById(R.id.lInput)
        etMessage = findViewById(R.id.etMessage)
        ivSend = findViewById(R.id.ivSend)
        vRecordBtn = findViewById(R.id.vRecordBtn)
        vRecordView = findViewById(R.id.vRecordView)
        tvSelectedCount = findViewById(R.id.tvSelectedCount)
        lButtons = findViewById(R.id.lButtons)
        tvSchedule = findViewById(R.id.tvSchedule)
        ivFile = findViewById(R.id.ivFile)
        ivMedia = findViewById(R.id.ivMedia)
        lBottomMedia = findViewById(R.id.lBottomMedia)
        vProgressMedia = findViewById(R.id.vProgressMedia)
        rvMedia = findViewById(R.id.rvMedia)
        ivSticker = findViewById(R.id.ivSticker)
        lBottomStickers = findViewById(R.id.lBottomStickers)
        vpStickers = findViewById(R.id.vpStickers)
        tlStickers = findViewById(R.id.tlStickers)
        vBottomStickersProgress = findViewById(R.id.vBottomStickersProgress)
        ivStickersSearch = findViewById(R.id.ivStickersSearch)
        ivStickersAdd = findViewById(R.id.ivStickersAdd)
        ivLocation = findViewById(R.id.ivLocation)
        ivContacts = findViewById(R.id.ivContacts)
        lEditMsgContainer = findViewById(R.id.lEditMsgContainer)
        btnEditMsgRemoveViewContainer = findViewById(R.id.btnEditMsgRemoveViewContainer)
        vMentionSuggestions = findViewById(R.id.vMentionSuggestions)
    }

    /**
     * Lays media out three per row. Turning off change animations means items updated in place,
     * such as selection changes, rebind without a cross-fade.
     */
    private fun setupMediaList() {
        val recyclerView = rvMedia
        val context = recyclerView.context
        val gridLayoutManager = GridLayoutManager(context, 3)

        recyclerView.layoutManager = gridLayoutManager

        val animator = recyclerView.itemAnimator
        if (animator is SimpleItemAnimator) animator.supportsChangeAnimations = false

        recyclerView.adapter = mediaAdapter

        // The listener receives the layout manager and this view, so it can reach requestMedia and
        // the mediaLoading flag.
        val scrollListener = MediaScrollListener(gridLayoutManager, this)
        recyclerView.addOnScrollListener(scrollListener)
    }


    private val mediaAdapter: MediaAdapter
        get() = mediaAdapterLazy.value

    fun requestMedia() {
        presenter.requestMedia()
    }

    /**
     * Swaps the progress indicator for the grid, replaces the adapter items and clears
     * mediaLoading so that a later page can be requested.
     */
    fun showMediaItems(list: List<MediaItem>) {
        Timber.d("-> args: list: " + list.size)
        BundleFormatter.setVisible(vProgressMedia, false)
        BundleFormatter.setVisible(rvMedia, true)
        mediaAdapter.setItems(list)
        mediaLoading = false
    }

    fun isMediaLoading(): Boolean {
        return mediaLoading
    }

    fun setMediaLoading(loading: Boolean) {
        mediaLoading = loading
    }


    /**
     * Sticker picks go to the presenter by ID, and the search and add buttons also forward
     * straight to it.
     */
    private fun setupStickers() {
        val stickerListener: StickerListener = object : StickerListener {
            override fun onStickerSelected(stickerID: String) {
                presenter.onStickerSelected(stickerID)
            }
        }
        stickerPackAdapter = StickerPackAdapter(stickerListener)
        BundleFormatter.setOnClick(ivStickersSearch) { presenter.onStickersSearchClick() }
        BundleFormatter.setOnClick(ivStickersAdd) { presenter.onStickersAddClick() }
        vpStickers.setAdapter(stickerPackAdapter)
        // The mediator creates one tab per adapter page and sets each tab icon from the avatar
        // bitmap of the pack at the same position.
        TabLayoutMediator(tlStickers, vpStickers) { tab: TabLayout.Tab, position: Int -> setStickerTabIcon(stickerPackAdapter.getItem(position), tab) }.attach()
    }

    private fun setStickerTabIcon(item: StickerDialogDisplayableItem, tab: TabLayout.Tab) {
        tab.icon = BitmapDrawable(resources, item.packAvatar)
    }

    /**
     * An empty list hides the pager, tabs, search and add buttons, shows the progress view and
     * notifies the presenter through onStickersEmpty. A non-empty list shows those views and
     * submits the packs. For example, three packs give three tabs, while zero packs leave only the
     * progress view.
     */
    fun showStickerPacks(list: List<StickerDialogDisplayableItem>) {
        Timber.d("-> args: list: " + list.size)
        val shouldHide = list.isEmpty()
        for (v in listOf(vpStickers, tlStickers, ivStickersSearch, ivStickersAdd)) {
            BundleFormatter.setVisible(v, !shouldHide)
        }
        BundleFormatter.setVisible(vBottomStickersProgress, shouldHide)
        if (!shouldHide) stickerPackAdapter.submitList(list)
        else onStickersEmpty()
    }

    fun requestStickerPacks() {
        presenter.requestStickerPacks()
    }

    fun onStickersEmpty() {
        presenter.onStickersEmpty()
    }

    fun setKeyboardVisible(toShowKeyboard: Boolean) {
        Timber.d("-> args: toShowKeyboard: $toShowKeyboard")
        if (toShowKeyboard) {
            BundleFormatter.showKeyboard(etMessage)
        } else {
            BundleFormatter.hideKeyboard(etMessage)
        }
    }

    /**
     * Each suggestion update is pushed into the edit text first. The list is then shown when
     * non-empty and hidden when empty, and choosing an item inserts it as a mention.
     */
    private fun setupMentionSuggestions() {
        suggestionsAdapter = MentionsAdapter(object : MentionsAdapter.Listener {
            override fun onSuggestionsUpdated(suggestions: List<Mention>) {
                etMessage.setMentions(suggestions)
                if (suggestions.isNotEmpty()) showMentionSuggestions()
                else hideMentionSuggestions()
            }

            override fun onMentionSuggestionSelected(item: Mention) {
                etMessage.insertMention(item)
            }
        })
        val recyclerView = vMentionSuggestions
        recyclerView.adapter = suggestionsAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // Fixed size tells the RecyclerView that adapter content changes do not alter its own
        // size, so it can skip a full relayout.
        recyclerView.setHasFixedSize(true)
    }

    /**
     * Visibility changes only from VISIBLE to GONE, and showMentionSuggestions only from GONE to
     * VISIBLE, so a list left INVISIBLE is not made visible by either.
     */
    private fun hideMentionSuggestions() {
        if (vMentionSuggestions.visibility == View.VISIBLE) vMentionSuggestions.visibility = View.GONE
    }

    private fun showMentionSuggestions() {
        if (vMentionSuggestions.visibility == View.GONE) vMentionSuggestions.visibility = View.VISIBLE
    }

    /**
     * A null profile list reaches the adapter as null rather than as an empty list.
     */
    fun setMentionSuggestions(profiles: List<ShortProfile>?) {
        val mentions = profiles?.map { ProfileMention(it) }
        suggestionsAdapter.setItems(mentions)
    }

    /**
     * Each click action wraps the same presenter. The remaining setup steps run after the buttons,
     * so the message field, send, record and mention views are also wired during construction.
     */
    private fun setupButtons() {
        val presenter = presenter
        BundleFormatter.setOnClick(tvSchedule, ScheduleClickAction(presenter))
        BundleFormatter.setOnClick(ivFile, FileClickAction(presenter))
        BundleFormatter.setOnClick(ivSticker, StickerClickAction(presenter))
        BundleFormatter.setOnClick(ivMedia, MediaClickAction(presenter))
        BundleFormatter.setOnClick(ivContacts, ContactsClickAction(presenter))
        BundleFormatter.setOnClick(ivLocation, LocationClickAction(presenter))
        BundleFormatter.setOnClick(btnEditMsgRemoveViewContainer, RemoveEditClickAction(presenter))
        bindMessageInput()
        setupSendButton()
        setupRecordView()
        setupMentionSuggestions()
    }

    /**
     * Every end of a recording (cancel, finish or under a second) shows the text field again and
     * clears recording. A recording that is too short also shows the record_less_second string
     * through BundleFormatter.showMessage.
     */
    private fun setupRecordView() {
        Timber.i("-> ")
        val recordListener: RecordListener = object : RecordListener {
            override fun onCancel() {
                Timber.d("-> ")
                presenter.onRecordingCancelled()
                BundleFormatter.setVisible(etMessage, true)
                recording = false
            }

            override fun onFinish(recordTime: Long) {
                Timber.d("-> args: recordTime: $recordTime")
                presenter.onRecordingSent()
                BundleFormatter.setVisible(etMessage, true)
                recording = false
            }

            override fun onLessThanSecond() {
                Timber.d("-> ")
                presenter.onRecordingCancelled()
                BundleFormatter.setVisible(etMessage, true)
                BundleFormatter.showMessage(context.getString(R.string.record_less_second))
                recording = false
            }

            // With no active recorder nothing happens. A running recorder is paused, the text
            // field is hidden and recording is set, so restoreRecording can resume it later. A
            // recorder that is not recording is stopped.
            override fun onLock() {
                val recorder = presenter.activeRecorder
                if (recorder != null) {
                    if (recorder.isRecording) {
                        presenter.onRecordingPaused()
                        BundleFormatter.setVisible(etMessage, false)
                        recording = true
                    } else {
                        recorder.stopRecording()
                    }
                }
            }
        }
        // The view starts unlocked. The record button is attached to the record view with a click
        // handler that stops any active recorder.
        vRecordView.setLocked(false)
        vRecordView.setListener(recordListener)
        vRecordBtn.attach(vRecordView, object : RecordButtonListener {
            override fun onRecordButtonClicked() {
                val recorder = presenter.activeRecorder
                recorder?.stopRecording()
            }
        })
    }

    /**
     * SendClickAction gets this view as well as the presenter.
     */
    private fun setupSendButton() {
        val onClickAction = SendClickAction(presenter, this)
        BundleFormatter.setOnClick(ivSend, onClickAction)
    }

    /**
     * The mentions listener, the text watcher, the keyboard listener and the focus listener each
     * receive the presenter and this view.
     */
    private fun bindMessageInput() {
        val presenter = presenter
        val listener = MentionsListener(presenter, this)
        etMessage.setListener(listener)
        val watcher = MentionsTextWatcher(presenter, this)
        etMessage.addTextChangedListener(watcher)
        BundleFormatter.addKeyboardListener(etMessage, KeyboardListener(presenter, this))
        etMessage.setOnFocusChangeListener(FocusListener(presenter, this))
    }

    /**
     * Applies one full InputState. Send stays enabled while editing even when isSendEnabled is
     * false, and its icon switches to the edit variant. A true shouldCancelRecording tells the
     * presenter to cancel; false or null do nothing.
     */
    private fun renderState(state: InputState) {
        Timber.i("-> args: it: $state")
        BundleFormatter.setVisible(lEditMsgContainer, state.isEditing)
        setBackgroundResource(if (state.isEditing) R.color.input_edit_background else R.color.input_background)
        BundleFormatter.setVisible(lInput, state.isInputVisible())
        BundleFormatter.setEnabled(ivSend, state.isSendEnabled || state.isEditing)
        ivSend.setImageResource(if (state.isEditing) R.drawable.ic_send_edit else R.drawable.ic_send)
        BundleFormatter.setVisible(vRecordBtn, state.isRecordVisible)
        if (state.shouldCancelRecording() == true) presenter.onRecordingCancelled()
        BundleFormatter.setVisible(etMessage, state.isInputVisible())
        BundleFormatter.setVisible(ivMedia, state.isMediaVisible)
        BundleFormatter.setVisible(ivSticker, state.isStickerVisible)
        BundleFormatter.setVisible(ivFile, state.isFileVisible)
        BundleFormatter.setVisible(ivContacts, state.isContactsVisible)
        BundleFormatter.setVisible(ivLocation, state.isLocationVisible)
        // A non-null draft replaces the field text and is reported back through onTextRestored.
        // The keyboard opens only for non-empty drafts, so an empty draft clears the field without
        // raising it.
        val draftText = state.draftText()
        if (draftText != null) {
            etMessage.setText(draftText)
            presenter.onTextRestored()
            val isHasText = draftText.length > 0
            if (isHasText) BundleFormatter.showKeyboard(etMessage)
        }
        val panelState = state.bottomPanel
        Timber.i("-> bottom state received: $panelState")
        showBottomPanel(panelState)
        // The counter is shown only for a positive count, so 2 shows "2". Zero hides the counter,
        // although its text is still set, and the media adapter is given the count either way.
        BundleFormatter.setVisible(tvSelectedCount, state.selectedCount > 0)
        tvSelectedCount.text = state.selectedCount.toString()
        mediaAdapter.setSelectedCount(state.selectedCount)
        val context = context
        if (context != null) {
            // -1 leaves the current icon in place
            val mediaIcon = state.mediaIcon
            if (mediaIcon != -1) ivMedia.setImageDrawable(BundleFormatter.getDrawable(context, mediaIcon))
            val stickerIcon = state.stickerIcon
            if (stickerIcon != -1) ivSticker.setImageDrawable(BundleFormatter.getDrawable(context, stickerIcon))
            val fileIcon = state.fileIcon
            if (fileIcon != -1) ivFile.setImageDrawable(BundleFormatter.getDrawable(context, fileIcon))
        }
        // Null leaves the record button's enabled state unchanged.
        val recordEnabled = state.recordEnabled
        if (recordEnabled != null) vRecordBtn.setRecordEnabled(recordEnabled)
    }

    /**
     * HIDDEN closes the panels, each other named panel opens its own view, and any other value,
     * null included, is only logged.
     */
    private fun showBottomPanel(panel: BottomPanel?) {
        when (panel) {
            BottomPanel.HIDDEN -> hideBottomPanels()
            BottomPanel.MEDIA -> showMedia()
            BottomPanel.STICKER -> showStickers()
            BottomPanel.FILE -> showFiles()
            BottomPanel.CONTACTS -> showContacts()
            BottomPanel.LOCATION -> showLocation()
            else -> Timber.d("-> implement here: $panel")
        }
    }

    private fun removeStateObserver() {
        presenter.state().removeObserver(stateObserver)
    }

    /**
     * One observer instance, so that the same reference can be removed in removeStateObserver.
     */
    private val stateObserver = Observer<InputState> { renderState(it) }

    /**
     * Closes both inline panels, brings back the input row and buttons, and clears the media
     * selection. Every panel switch below starts from here.
     */
    private fun hideBottomPanels() {
        val bottomPanels: List<ViewGroup> = listOf<ViewGroup>(lBottomStickers, lBottomMedia)
        for (bottomPanel in bottomPanels) BundleFormatter.setVisible(bottomPanel, false)
        BundleFormatter.setVisible(lInput, true)
        BundleFormatter.setVisible(lButtons, true)
        mediaAdapter.clearSelection()
    }

    /**
     * Returns early when stickers are already open, so a repeated state does not reset the media
     * selection. Unlike media, the sticker panel also hides the input row.
     */
    private fun showStickers() {
        Timber.d("-> ")
        val isVisible = lBottomStickers.visibility == VISIBLE
        if (isVisible) return
        hideBottomPanels()
        BundleFormatter.hideKeyboard(etMessage)
        BundleFormatter.setVisible(lInput, false)
        BundleFormatter.setVisible(lBottomStickers, true)
    }

    /**
     * Uses the same early return as showStickers, but the input row stays visible above the media
     * grid.
     */
    private fun showMedia() {
        val isVisible = lBottomMedia.visibility == VISIBLE
        Timber.d("-> visible: $isVisible")
        if (isVisible) return
        hideBottomPanels()
        BundleFormatter.hideKeyboard(etMessage)
        BundleFormatter.setVisible(lBottomMedia, true)
    }

    /**
     * Location, files and contacts have no inline panel. They close the other panels, hide the
     * keyboard and hand off to the presenter, without any early return.
     */
    private fun showLocation() {
        hideBottomPanels()
        BundleFormatter.hideKeyboard(etMessage)
        presenter.showLocation()
    }

    private fun showFiles() {
        hideBottomPanels()
        BundleFormatter.hideKeyboard(etMessage)
        presenter.showFiles()
    }

    private fun showContacts() {
        hideBottomPanels()
        BundleFormatter.hideKeyboard(etMessage)
        presenter.showContacts()
    }

    /**
     * Wraps the presenter state with BundleFormatter.toLiveData and observes it with stateObserver
     * for the given lifecycle owner.
     */
    override fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        val state = presenter.state()
        BundleFormatter.toLiveData(state).observe(lifecycleOwner, stateObserver)
    }

    override fun stopObserving() {
        removeStateObserver()
    }

    /**
     * Acts only after onLock has paused a recording. It resets the record view against the button
     * before the presenter resumes.
     */
    fun restoreRecording() {
        if (recording) {
            vRecordView.resetWith(vRecordBtn)
            presenter.resumeRecording()
        }
    }

    /**
     * Stops rendering state before the presenter is detached.
     */
    fun release() {
        removeStateObserver()
        presenter.onDetach()
    }

    /**
     * Converts the message using the edit text's mention colors, so mentions keep their styling
     * once editing starts.
     */
    fun showEditMessage(message: Message) {
        presenter.setEditMessage(MessageMapper.toEditMessage(message, etMessage.mentionColors))
    }

    fun hasDraft(): Boolean {
        return presenter.hasDraft()
    }

    /**
     * Resets the record view against the button before asking the presenter to cancel.
     */
    fun cancelRecording() {
        vRecordView.resetWith(vRecordBtn)
        presenter.cancelRecording()
    }

    override fun getPresenter(): InputPresenter {
        return presenter
    }
}
