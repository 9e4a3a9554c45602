/*
 * A chat message composer view that wires its buttons, text field, voice recorder and its sticker,
 * GIF, media and mention-suggestion lists to an InputViewModel, then redraws itself from each
 * InputState the view model emits. User actions go one way, into view-model calls, and state comes
 * back through stateObserver into renderState, which toggles the controls and opens at most one
 * bottom panel through applyBottomState. The host sets dateUtils, calls initialize, and attaches
 * the observer through observeViewModel, resume or bindLifecycle; release detaches it. Lists such
 * as media pages, sticker packs, GIF pages, GIF categories and group profiles are pushed in from
 * outside, and the loading and recording flags gate media paging and recording cancellation.
 */
package me.lordedex.feature.chats.presentation.views.inputview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import databinding.ViewInputBinding
import decorations.GridSpacingDecoration
import extensions.addDebouncedTextListener
import extensions.asObservable
import extensions.dpToPx
import extensions.getDrawable
import extensions.hideKeyboard
import extensions.lazyValue
import extensions.setEditableFocus
import extensions.setOnDebouncedClickListener
import extensions.setOnSelectionChangedListener
import extensions.setOnTabSelectedListener
import extensions.showKeyboard
import extensions.showToast
import gifs.GifAdapter
import logging.Logger
import me.lordedex.core.utils.data.models.GifCategoryEntity
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.ui.views.mentions.MentionsEmojiEditText
import media.MediaAdapter
import media.MediaItem
import recording.OnRecordListener
import res.R
import stickers.StickerClickListener
import stickers.StickerPackAdapter
import utils.DateUtils
import utils.setVisible
import suggestionmodels.ProfileSuggestionItem
import suggestionmodels.SuggestionItem
import suggestions.SuggestionsAdapter

class InputView
constructor(
    context: Context,
    attrs: AttributeSet,
) : XmppStatusProvider<InputViewModel>(context, attrs) {

    override lateinit var viewModel: InputViewModel

    // Has to be assigned before mediaAdapter is first read, because that adapter's initializer
    // passes it on; initialize reaches mediaAdapter through setupMediaGrid, and
    // applyBottomVisibility touches it as well.
    lateinit var dateUtils: DateUtils

    // Inflated with attachToParent set to true, so the layout's views become children of this view
    // rather than a separate tree.
    private val binding = ViewInputBinding.inflate(LayoutInflater.from(context), this, true)

    private lateinit var stickerPackAdapter: StickerPackAdapter
    private lateinit var suggestionsAdapter: SuggestionsAdapter

    // A GIF click goes straight to onGifSelected; the pages this adapter shows arrive only through
    // submitGifs.
    private val gifAdapter by lazyValue {
        GifAdapter().apply {
            setOnGifClickListener { gif -> viewModel.onGifSelected(gif) }
        }
    }

    private val mediaAdapter by lazyValue {
        MediaAdapter({ item -> viewModel.onMediaItemClicked(item) }, dateUtils)
    }

    // Guards media paging: the scroll listener sets it before asking for more, and showMedia
    // clears it when the next list arrives, so one pending request blocks further ones.
    var loading = false
    // True from onRecordStart until cancel, finish or a too-short take; cancelRecordIfActive reads
    // it to decide whether anything needs stopping.
    private var recording = false

    // One shared instance, so that observeState, bindLifecycle and release all register and remove
    // the same object.
    private val stateObserver = Observer<InputState> {
        renderState(it)
    }

    // setupButtons goes on to set up GIF search, the input listeners, the recorder and
    // suggestions, so these two calls build everything except the media grid, which waits for
    // initialize.
    init {
        setupButtons()
        setupStickers()
    }

    // Every panel switch starts here: all four bottom areas are hidden and the media list is
    // cleared, then the caller shows its own panel. For example, openGifPanel passes false and
    // true, which leaves the input row hidden and the button row shown.
    private fun applyBottomVisibility(showInput: Boolean = true, showButtons: Boolean = true) {
        binding.lBottomStickers.setVisible(false)
        binding.lBottomMedia.setVisible(false)
        binding.lBottomGif.setVisible(false)
        binding.lGifSearch.setVisible(false)
        binding.lInput.setVisible(showInput)
        binding.lButtons.setVisible(showButtons)
        mediaAdapter.clear()
    }

    // Only changes visibility when the list is shown, so repeated dismissals do nothing.
    private fun hideSuggestionsList() {
        if (binding.rvSuggestions.visibility == View.VISIBLE) {
            binding.rvSuggestions.visibility = View.GONE
        }
    }

    // The mention callback drives the suggestions filter: a query filters by its text, an empty
    // query filters with null, and a dismissal hides the list.
    private fun setupInputListeners() = with(viewModel) {
        val input = binding.etMessage

        input.mentionCallback = object : MentionsEmojiEditText.MentionCallback {
            override fun onQuery(text: String) {
                Logger.debug("onMentionTextChanged() called with: text = $text")
                suggestionsAdapter.filter(text)
            }

            override fun onDismiss() {
                hideSuggestionsList()
            }

            override fun onEmptyQuery() {
                suggestionsAdapter.filter(null)
            }
        }

        // Each edit sends the whole current text to the view model, and selection moves are
        // forwarded as start and end offsets.
        input.doAfterTextChanged { text -> onMessageTextChanged(text.toString()) }
        input.setOnSelectionChangedListener { selStart, selEnd ->
            onMessageSelectionChanged(selStart, selEnd)
        }

        input.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            notifyFocusChanged(this, input, v, hasFocus)
        }
    }

    // Only the focus flag and the field's current text reach the view model; the other parameters
    // are not read.
    private fun notifyFocusChanged(viewModel: InputViewModel, input: MentionsEmojiEditText, v: View?, hasFocus: Boolean) {
        viewModel.onInputFocusChanged(hasFocus, input.text.toString())
    }

    // Builds the two fixed tabs: index 0 holds only an icon and is selected on insert, index 1
    // holds the title text. Category tabs are later placed after these two.
    private fun setupGifTabs() = with(binding) {
        val tabClose = tlGifCategories.newTab().apply {
            setIcon(getDrawable(context, R.drawable.ic_gif_tab))
        }
        val tabAlwaysVisible = tlGifCategories.newTab().apply {
            text = context.getString(R.string.gif_tab_title)
        }
        tlGifCategories.addTab(tabClose, 0, true)
        tlGifCategories.addTab(tabAlwaysVisible, 1)
    }

    private fun setupGifSearch() = with(binding) {
        etSearchGif.addDebouncedTextListener {
            viewModel.searchGifs(it)
        }

        ivSearchGifIcon.setOnDebouncedClickListener {
            toggleGifSearchBar()
        }

        rvGifs.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        rvGifs.adapter = gifAdapter

        setupGifCategoryTabs()
    }

    // The selection listener is registered before setupGifTabs adds the fixed tabs, so the
    // selection made while inserting tab 0 already goes through it.
    private fun setupGifCategoryTabs() = with(binding) {
        tlGifCategories.setOnTabSelectedListener { currentTab ->
            val closeTab = binding.tlGifCategories.getTabAt(0)
            val curPos = binding.tlGifCategories.selectedTabPosition
            // Tab 0 has no text, so its icon is swapped to show whether it is the selected tab.
            val resId = if (curPos == 0) R.drawable.ic_gif_tab_selected else R.drawable.ic_gif_tab
            closeTab?.setIcon(getDrawable(context, resId))
            // Position 0 and 1 load the fixed feeds; any other position is a category tab whose
            // tag must be a String, since it is cast without a check.
            when (curPos) {
                0 -> viewModel.loadFirstGifTab()
                1 -> viewModel.loadSecondGifTab()
                else -> viewModel.loadGifCategory(currentTab.tag as String, true)
            }
        }
        setupGifTabs()
    }

    // Three-column grid with 4 dp spacing; change animations are turned off so selection updates
    // redraw items in place.
    private fun setupMediaGrid() = with(binding) {
        rvMedia.run {
            val lm = GridLayoutManager(context, 3)
            addItemDecoration(GridSpacingDecoration(3, dpToPx(4), true, 0))
            layoutManager = lm
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            adapter = mediaAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Fires when the last visible cell reaches the last item: with 30 items, index
                    // 29 is at least 29, so loadMoreMedia runs once and loading stays true until
                    // showMedia arrives.
                    if (!loading && lm.findLastVisibleItemPosition() >= mediaAdapter.itemCount - 1) {
                        loading = true
                        viewModel.loadMoreMedia()
                    }
                }
            })
        }
    }

    // The adapter reports each filter result back: the edit text receives the same list as its
    // available suggestions, and the popup list is shown only when that list is not empty.
    private fun setupSuggestions() {
        suggestionsAdapter = SuggestionsAdapter(object : SuggestionsAdapter.Listener {
            override fun onSuggestions(suggestions: List<SuggestionItem>) {
                binding.etMessage.availableSuggestions = suggestions
                if (suggestions.isNotEmpty()) {
                    showSuggestionsList()
                } else {
                    hideSuggestionsList()
                }
            }

            override fun onItemSelected(item: SuggestionItem) {
                // Inserting the chosen item is left to the edit text, which places the mention in
                // the text.
                binding.etMessage.insertMention(item)
            }
        })

        binding.rvSuggestions.adapter = suggestionsAdapter
        binding.rvSuggestions.layoutManager = LinearLayoutManager(binding.rvSuggestions.context)
        binding.rvSuggestions.setHasFixedSize(true)
    }

    // Sticker clicks and the search and add icons go to the view model; packs arrive later through
    // showStickers.
    private fun setupStickers() = with(binding) {
        stickerPackAdapter = StickerPackAdapter(object : StickerClickListener {
            override fun onStickerClick(stickerId: String) {
                viewModel.onStickerSelected(stickerId)
            }
        })

        ivStickersSearch.setOnDebouncedClickListener {
            viewModel.onStickersSearchClick()
        }

        ivStickersAdd.setOnDebouncedClickListener {
            viewModel.onStickersAddClick()
        }

        vpStickers.adapter = stickerPackAdapter

        // The mediator creates one tab per pager page and asks configureStickerTab for its icon,
        // so tabs follow whatever list the adapter holds.
        TabLayoutMediator(
            tlStickers, vpStickers,
        ) { tab, position ->
            configureStickerTab(tab, position)
        }.attach()
    }

    // Uses the pack at the same position as the tab, so pager and tab order stay matched.
    private fun configureStickerTab(tab: TabLayout.Tab, position: Int) {
        val item = stickerPackAdapter.getItem(position)
        setStickerTabIcon(item, tab)
    }

    // All buttons use debounced click listeners; the handlers only call the view model, which
    // answers with new state.
    private fun setupButtons() = with(binding) {
        with(viewModel) {
            tvSchedule.setOnDebouncedClickListener { onSchedule() }
            ivFile.setOnDebouncedClickListener { onFile() }
            ivSticker.setOnDebouncedClickListener { onSticker() }
            ivMedia.setOnDebouncedClickListener { onMedia() }
            ivMediaCamera.setOnDebouncedClickListener { openCamera() }
            ivGifs.setOnDebouncedClickListener { onGifs() }
            ivContacts.setOnDebouncedClickListener { onContacts() }
            ivLocation.setOnDebouncedClickListener { onLocation() }

            lEditMsgContainer.btnEditMsgRemoveViewContainer.setOnDebouncedClickListener {
                onEditRemove()
            }

            // The field's text is copied into the view model before send, so the view model sends
            // what is on screen.
            ivSend.setOnDebouncedClickListener {
                val msg = etMessage.text.toString()
                setMessageText(msg)
                send()
            }
        }

        setupGifSearch()
        setupInputListeners()
        setupRecordView()
        setupSuggestions()
    }

    // Connects the record view's callbacks to the view model and hides the text field while a take
    // is running.
    private fun setupRecordView() {
        Logger.info("-> ")
        val listener = object : OnRecordListener {
            // Marks the button as listening, starts recording in the view model and hides the text
            // field.
            override fun onRecordStart() = with(binding) {
                vRecordBtn.listenForRecord = true
                viewModel.startRecording()
                etMessage.setVisible(false)
                recording = true
            }

            // Cancel, finish and too-short takes all bring the text field back and clear
            // recording; cancel and too-short discard the take, and only finish keeps it.
            override fun onRecordCancel() = with(binding) {
                Logger.debug("-> ")
                viewModel.discardRecording()
                etMessage.setVisible(true)
                recording = false
            }

            override fun onRecordFinish(recordTime: Long) = with(binding) {
                Logger.debug("-> args: recordTime: $recordTime")
                viewModel.finishRecording()
                etMessage.setVisible(true)
                recording = false
            }

            // Same as a cancel, plus a toast saying the take was shorter than a second.
            override fun onLessThanSecond() = with(binding) {
                Logger.debug("-> ")
                viewModel.discardRecording()
                etMessage.setVisible(true)
                showToast(context.getString(R.string.record_less_second), context)
                recording = false
            }
        }
        binding.vRecord.apply {
            setLessThanSecondAllowed(false)
            setOnRecordListener(listener)
        }

        // Permission is asked through the view model's listener; if getListener returns null,
        // result is never called.
        binding.vRecordBtn.setRecordView(binding.vRecord, object : RecordButtonCallback {
            override fun onPermissionResult(result: suspend (Boolean) -> Unit) {
                viewModel.getListener()?.onVoiceAction { granted -> result(granted) }
            }
        })
    }

    // Flips the search field: opening it moves the panel to the top, shows a close icon and hides
    // the category tabs; closing it brings the tabs back and returns to tab 0.
    private fun toggleGifSearchBar() = with(binding) {
        val status = !(etSearchGif.isVisible)
        etSearchGif.isVisible = status
        setGifViewBiasByStatus(status)

        val drawableFinal = if (status) R.drawable.ic_close else R.drawable.ic_search
        ivSearchGifIcon.setImageResource(drawableFinal)

        if (status) {
            // The keyboard request is posted 500 ms later rather than made at once, after the
            // field has only just been made visible.
            etSearchGif.postDelayed({
                etSearchGif.showKeyboard()
            }, 500)
            binding.tlGifCategories.setVisible(false)
        } else {
            // On close the first tab is reselected and its feed reloaded, so the grid no longer
            // shows search results.
            binding.tlGifCategories.setVisible(true)
            val initTabButton = binding.tlGifCategories.getTabAt(0)
            binding.tlGifCategories.selectTab(initTabButton)
            etSearchGif.setEditableFocus(true)
            viewModel.loadFirstGifTab()
        }
    }

    // observeForever keeps the observer attached regardless of any lifecycle, until release
    // removes it.
    private fun observeState() = with(binding) {
        viewModel.state().observeForever(stateObserver)
    }

    // Maps the view model's bottom state to one panel; states without a branch are only logged and
    // change nothing.
    private fun applyBottomState(state: BottomState, showInput: Boolean) {
        Logger.info("-> bottom state received: $state")
        when (state) {
            // For the hidden state the button row follows showInput, which the caller passes as
            // not in edit mode, so editing hides the buttons.
            BottomState.HIDDEN -> applyBottomVisibility(showButtons = showInput)
            BottomState.MEDIA -> showMediaPanel()
            BottomState.STICKER -> showStickerPanel()
            BottomState.FILE -> openFilePanel()
            BottomState.CONTACTS -> openContactsPanel()
            BottomState.LOCATION -> openLocationPanel()
            BottomState.GIF -> openGifPanel()
            else -> Logger.debug("-> implement here: $state")
        }
    }

    // Applies a full state on each emission: edit mode changes the background, shows the edit bar
    // and turns the send icon into a done icon, and send stays visible in edit mode even when
    // isSendVisible is false.
    @SuppressLint("ClickableViewAccessibility")
    private fun renderState(state: InputState) = with(binding) {
        Logger.info("-> args: it: $state")

        lEditMsgContainer.root.setVisible(state.isEditMode)
        setBackgroundResource(if (state.isEditMode) R.color.input_edit_background else R.color.input_background)

        lInput.setVisible(state.isInputVisible)

        ivSend.setVisible(state.isSendVisible || state.isEditMode)
        ivSend.setImageResource(if (state.isEditMode) R.drawable.ic_edit_done else R.drawable.ic_send)

        vRecordBtn.setVisible(state.isRecordVisible)
        // stopRecording is nullable, so only an explicit true discards the take.
        if (state.stopRecording == true) {
            viewModel.discardRecording()
        }

        ivGifs.setVisible(state.isGifsVisible)
        etMessage.setVisible(state.isInputVisible)
        ivMedia.setVisible(state.isMediaVisible)
        ivSticker.setVisible(state.isStickerVisible)
        ivFile.setVisible(state.isFileVisible)
        ivContacts.setVisible(state.isContactsVisible)
        ivLocation.setVisible(state.isLocationVisible)

        // A non-null text replaces the field's contents, then onTextApplied is reported; the
        // keyboard opens only when that text is not empty.
        state.text?.let {
            binding.etMessage.setText(it)
            viewModel.onTextApplied()

            if (it.isNotEmpty()) {
                binding.etMessage.showKeyboard()
            }
        }

        // The menu check comes after the bottom state, because applyBottomVisibility may have just
        // shown the button row again.
        applyBottomState(state.bottomState, !state.isEditMode)
        if (!state.isMenuVisible) lButtons.setVisible(false)

        // The badge appears only for a positive count, and the media adapter gets the same count.
        binding.tvSelectedCount.setVisible(state.selectedCount > 0)
        binding.tvSelectedCount.text = state.selectedCount.toString()
        mediaAdapter.setSelectedCount(state.selectedCount)

        context?.run {
            // An icon value of -1 leaves the current drawable on that button.
            if (state.gifsIcon != -1) {
                ivGifs.setImageDrawable(ContextCompat.getDrawable(this, state.gifsIcon))
            }

            if (state.mediaIcon != -1) {
                ivMedia.setImageDrawable(ContextCompat.getDrawable(this, state.mediaIcon))
            }

            if (state.stickerIcon != -1) {
                ivSticker.setImageDrawable(ContextCompat.getDrawable(this, state.stickerIcon))
            }

            if (state.fileIcon != -1) {
                ivFile.setImageDrawable(ContextCompat.getDrawable(this, state.fileIcon))
            }
        }
    }

    // Removes every tab past index 1, then inserts the new categories after the two fixed tabs,
    // each tagged with its category tag for the selection listener.
    private fun populateGifCategories(categories: List<GifCategoryEntity>) = with(binding) {
        if (tlGifCategories.tabCount > 0) {
            // keep the first two fixed tabs
            while (tlGifCategories.tabCount > 2) {
                tlGifCategories.getTabAt(2)?.let {
                    tlGifCategories.removeTab(it)
                }
            }
        }
        // Add each category as a tab
        categories.forEachIndexed { i, category ->
            val tab = tlGifCategories.newTab().apply {
                text = category.name
                tag = category.tag
            }
            // With three categories, they land at positions 2, 3 and 4.
            tlGifCategories.addTab(tab, i + 2)
        }
    }

    private fun setStickerTabIcon(
        item: StickerDialogDisplayableItem,
        tab: TabLayout.Tab,
    ) {
        // The pack's avatar bitmap becomes the tab icon, scaled with this view's resources.
        val drawable = BitmapDrawable(resources, item.packAvatar)
        tab.icon = drawable
    }

    private fun showSuggestionsList() {
        if (binding.rvSuggestions.visibility == View.GONE) {
            binding.rvSuggestions.visibility = View.VISIBLE
        }
    }

    // Always cancels the record view and reports it, unlike cancelRecordIfActive, which checks the
    // recording flag first.
    fun cancelRecording() = with(binding) {
        vRecord.cancel(vRecordBtn)
        viewModel.onRecordingCancelled()
    }

    // Same steps as the send button: push the current text, then send.
    fun sendCurrentInput() {
        viewModel.setMessageText(binding.etMessage.text.toString())
        viewModel.send()
    }

    // setupMediaGrid runs here, not at construction, since it reads mediaAdapter and so needs
    // dateUtils already set.
    fun initialize(
        mode: InputViewMode,
        listener: InputListener,
        mentionEnabled: Boolean,
        mentionResolveMap: Map<String, String>
    ) {
        setupMediaGrid()
        viewModel.setup(mode, listener, mentionEnabled, mentionResolveMap)
        binding.etMessage.setMentionEnabled(mentionEnabled)
    }

    // The current text is pushed first so the check reflects what is typed now.
    fun canSend(): Boolean {
        viewModel.setMessageText(binding.etMessage.text.toString())
        return viewModel.canSend()
    }

    // Hides the progress view, shows the grid and clears loading so the next scroll to the end can
    // page again.
    fun showMedia(list: List<MediaItem>) {
        Logger.debug("-> args: list: ${list.size}")
        binding.vProgressMedia.setVisible(false)
        binding.rvMedia.setVisible(true)
        mediaAdapter.submitList(list)
        loading = false
    }

    // An empty list keeps the progress view on and hides the pager, tabs and both icons; only a
    // non-empty list is submitted.
    fun showStickers(list: List<StickerDialogDisplayableItem>) {
        Logger.debug("-> args: list: ${list.size}")
        val isEmpty = list.isEmpty()
        listOf(
            binding.vpStickers,
            binding.tlStickers,
            binding.ivStickersSearch,
            binding.ivStickersAdd
        ).forEach {
            it.setVisible(!isEmpty)
        }
        binding.vBottomStickersProgress.setVisible(isEmpty)
        if (!isEmpty) {
            stickerPackAdapter.submit(list)
        }
    }

    // Here the same observer follows the owner's lifecycle through asObservable, unlike
    // observeState.
    override fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        viewModel.state().asObservable().observe(lifecycleOwner, stateObserver)
    }

    override fun observeViewModel() {
        observeState()
    }

    fun setKeyboardVisible(toShowKeyboard: Boolean) {
        Logger.debug("-> args: toShowKeyboard: $toShowKeyboard")
        if (toShowKeyboard) {
            binding.etMessage.showKeyboard()
        } else {
            binding.etMessage.hideKeyboard()
        }
    }

    // Suspends while the adapter takes the page data, so callers run it from a coroutine.
    suspend fun submitGifs(gifs: PagingData<GifEntity>) {
        gifAdapter.submitData(gifs)
    }

    fun getCurrentInputMessage(): String {
        return binding.etMessage.text.toString()
    }

    fun getItemCount(): Int {
        return mediaAdapter.itemCount
    }

    // Only acts while a take is running, and uses stopActiveRecording rather than
    // onRecordingCancelled.
    fun cancelRecordIfActive() = with(binding) {
        if (recording) {
            vRecord.cancel(vRecordBtn)
            viewModel.stopActiveRecording()
        }
    }

    // Registers the observer through observeState before notifying the view model.
    fun resume() {
        observeState()
        viewModel.onResume()
    }

    fun setDraftMessage(draftMessage: String) {
        viewModel.setDraftMessage(draftMessage)
    }

    // Posted to the tab layout's message queue, so the tabs change on the main thread after work
    // already queued there.
    fun setGifCategories(categories: List<GifCategoryEntity>) {
        binding.tlGifCategories.post {
            populateGifCategories(categories)
        }
    }

    // A null list is passed on as null rather than as an empty list.
    fun setGroupProfiles(list: List<ShortProfile>?) {
        suggestionsAdapter.setItems(list?.map { profile -> ProfileSuggestionItem(profile) })
    }

    // The message is mapped together with the field's mention colours before editing starts.
    fun setEditMessage(message: Message) {
        viewModel.startEditing(
            EditMessageMapper.from(message, binding.etMessage.mentionColors)
        )
    }

    // Unlike the media and sticker panels there is no already-open check, so each render with this
    // state calls openContacts again.
    private fun openContactsPanel() = with(binding) {
        applyBottomVisibility()
        etMessage.hideKeyboard()
        viewModel.openContacts()
    }

    // Like contacts: the panels are reset, the keyboard is hidden and openFiles runs on each such
    // render.
    private fun openFilePanel() = with(binding) {
        applyBottomVisibility()
        etMessage.hideKeyboard()
        viewModel.openFiles()
    }

    // Opening selects tab 0, which through the tab listener loads the first GIF feed.
    private fun openGifPanel() = with(binding) {
        applyBottomVisibility(false, true)
        etMessage.hideKeyboard()
        lBottomGif.setVisible(true)
        lGifSearch.setVisible(true)
        tlGifCategories.selectTab(
            tlGifCategories.getTabAt(0)
        )
    }

    // Like contacts: the panels are reset, the keyboard is hidden and openLocation runs on each
    // such render.
    private fun openLocationPanel() = with(binding) {
        applyBottomVisibility()
        etMessage.hideKeyboard()
        viewModel.openLocation()
    }

    // Returns early when already shown, since applyBottomVisibility would clear the loaded media
    // list on every repeated render.
    private fun showMediaPanel() = with(binding) {
        val visible = lBottomMedia.isVisible
        Logger.debug("-> visible: $visible")
        if (visible) return@with
        applyBottomVisibility(false, true)
        etMessage.hideKeyboard()
        lBottomMedia.setVisible(true)
    }

    // Skips repeats for the same reason; applyBottomVisibility shows the input row, so it is
    // hidden again right after.
    private fun showStickerPanel()  = with(binding) {
        Logger.debug("-> ")
        if (lBottomStickers.isVisible) return@with
        applyBottomVisibility()
        etMessage.hideKeyboard()
        lInput.setVisible(false)
        lBottomStickers.setVisible(true)
    }

    // Search open pins the panel to the top (bias 0) and the guideline to 0.02; closed puts both
    // at the bottom (bias 1). The params are reassigned so the view lays itself out again.
    private fun setGifViewBiasByStatus(status: Boolean) = with(binding) {
        lGifSearch.layoutParams = (lGifSearch.layoutParams as ConstraintLayout.LayoutParams).apply {
            verticalBias = if (status) 0.0f else 1.0f
        }
        gifGuideline.layoutParams = (gifGuideline.layoutParams as ConstraintLayout.LayoutParams).apply {
            verticalBias = if (status) 0.02f else 1.0f
        }
    }

    /** Stops following the view model; the screen's view is going. */
    fun release() {
        // Removes the one shared observer, whichever way it was registered.
        viewModel.state().removeObserver(stateObserver)
    }

    /** Closes an open panel; false when none was open, so the back key is the screen's. */
    fun handleBackPressed(): Boolean = viewModel.closePanel()

    /** A change of the input's state asked by the screen's view model. */
    fun updateState(change: InputState.() -> InputState) = viewModel.update(change)

    /** Leaves an edit and clears the field. */
    fun resetInput() {
        viewModel.onEditRemove()
    }

    companion object
}
