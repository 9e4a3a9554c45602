/*
 * Shows the chats tab: a paged list of conversations with a search header, swipe actions, delete
 * and mute dialogs, and buttons that start a new chat. The fragment inflates a view binding, hands
 * the header title and content views to the base tab through getters, and in setupViews connects
 * the RecyclerView to a long-lived adapter. initModel subscribes to the view model's state,
 * scroll-to-top events, one-off view effects and paging data. Clicks, swipes, scrolls and dialog
 * choices go back to the view model, which answers through those same streams. View references
 * live only between onCreateView and onDestroyView, while the adapter is created once in onCreate.
 */
package me.lordedex.feature.chats.presentation.conversations

import adapters.ConversationsAdapter
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import databinding.TabChatsBinding
import decorations.ItemSpacingDecoration
import dagger.hilt.android.AndroidEntryPoint
import dialogs.DialogData
import dividers.DividerDecoration
import extensions.RecyclerViewUtils
import utils.setClickListener
import extensions.setVisibleOrGone
import extensions.setVisibleOrHide
import navigation.ChatsFragmentHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.adapter.SwipeAction
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.custom_views.SearchView
import me.lordedex.core.utils.ui.dialog.mute.MuteDialog
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import me.lordedex.feature.chats.presentation.users_search.UserSearchType
import permissions.ContactsPermissions
import com.zalrebex.lordedex.R

@AndroidEntryPoint
class TabChatsFragment : BaseChatsTabFragment(), DialogHost<Context> {

    /**
     * Non-null only between onCreateView and onDestroyView. requireBinding throws
     * IllegalStateException if it is called outside that window.
     */
    private var binding: TabChatsBinding? = null
    override val viewModel by viewModels<TabChatsViewModel>()
    /**
     * Every showDialog call on this host is delegated to this object.
     */
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()
    /**
     * Built in onCreate rather than with the view, so the same adapter serves every view
     * recreation. Its resources are released in onDestroyView.
     */
    private lateinit var chatsAdapter: ConversationsAdapter

    private fun initAdapter() {
        // A click opens the conversation route for that id. A swipe passes the action and id to
        // the view model, which decides what follows.
        chatsAdapter = ConversationsAdapter(
            object : ConversationsAdapter.ConversationListener {
                override fun onConversationClick(conversationId: String) {
                    FragmentNavigator2.navigate(
                        this@TabChatsFragment,
                        ChatsRoutes.conversation(conversationId)
                    )
                }

                override fun onSwipeAction(swipeAction: SwipeAction, conversationId: String) {
                    viewModel.onSwipeAction(swipeAction, conversationId)
                }
            }
        )
    }

    private var contentView: View? = null
    /**
     * Returns the header content view stored in onCreateView. It is null again after
     * onDestroyView.
     */
    override fun getContentView(): View? {
        return contentView
    }

    private var titleView: TextView? = null
    override fun getTitleView(): TextView? {
        return titleView
    }

    override fun findListContainer(view: View): View {
        return view.findViewById<View>(R.id.list_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root view
        // itself.
        binding = TabChatsBinding.inflate(inflater, container, false)
        setTitleView(
            requireBinding().header.title
        )
        setContentView(
            requireBinding().header.content
        )
        return requireBinding().root
    }

    /**
     * Search does not filter this list in place. It navigates to a separate user search screen
     * opened with the CHATS type.
     */
    private val searchListener = object : SearchView.OnSearchOpenClickListener {
        override fun onSearchOpenClick() {
            FragmentNavigator2.navigate(
                this@TabChatsFragment,
                ChatsRoutes.userSearch(
                    UserSearchType.CHATS
                )
            )
        }
    }

    /**
     * Every vertical delta dy goes to cancelScrollToTop, and every scroll state change goes to
     * emitScrollToTop. The view model answers through scrollToTopEvent, which shows or hides the
     * create-call button in initModel.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            viewModel.cancelScrollToTop(dy)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            viewModel.emitScrollToTop(newState)
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    fun setContentView(view: View?) {
        this.contentView = view
    }

    fun setTitleView(view: TextView?) {
        this.titleView = view
    }

    override fun onDestroyView() {
        // Releasing the adapter, detaching the listener and clearing the pool happen while the
        // binding still exists. The old RecyclerView then keeps no listener or cached item views
        // tied to a view that is being destroyed.
        chatsAdapter.release()
        requireBinding().rvAll.removeOnScrollListener(scrollListener)
        requireBinding().rvAll.recycledViewPool.clear()
        super.onDestroyView()
        // The header views and the binding are cleared after super, so nothing keeps a reference
        // to the destroyed view hierarchy.
        setTitleView(null)
        setContentView(null)
        binding = null
    }

    private fun requireBinding(): TabChatsBinding = checkNotNull(binding)

    /**
     * Each view effect maps to exactly one UI action: a delete dialog, a mute dialog, or a
     * contacts permission request for Idle.
     */
    private fun handleEvent(event: TabChatsViewModel.ViewEffect) {
        when (event) {
            is TabChatsViewModel.ViewEffect.DeleteDialog -> {
                // The dialog's response data goes straight back to the view model. The context
                // passed here is Fragment.context, which may be null.
                this.showDialog(
                    context, event.dialogData, this
                ) { responseData ->
                    viewModel.onDialogResult(responseData)
                }
            }

            is TabChatsViewModel.ViewEffect.MuteDialog -> {
                showMuteDialog(event.mute)
            }

            is TabChatsViewModel.ViewEffect.Idle -> {
                // A rationale prompt reports to onPermissionRequested, and a granted permission
                // reports to onPermissionReadContactsGranted.
                ContactsPermissions.requestReadContacts(
                    fragment = this,
                    onRational = viewModel::onPermissionRequested,
                    onGranted = viewModel::onPermissionReadContactsGranted
                )
            }
        }

    }

    /**
     * option is the index selected when the dialog opens. The position the user picks is sent to
     * the view model together with the conversation id taken from the same arguments.
     */
    private fun showMuteDialog(params: MuteArgs) {
        val option = params.option
        val conversationId = params.conversationId
        Logger.log("-> args: initPosition: $option")
        MuteDialog(
            context = requireContext(),
            selectedItemIndex = option,
            muteSelectionListener = object : MuteDialog.MuteSelectionListener {
                override fun onOptionSelected(position: Int) {
                    viewModel.onMuteChosen(position, conversationId)
                }
            }
        ).show()
    }

    /**
     * The empty placeholder and the list are mutually exclusive. For example, isEmpty true shows
     * lEmptyContainer and sets rvAll to gone, and false does the reverse.
     */
    private fun updateState(state: ConversationsState) {
        renderState(state)
        requireBinding().header.searchView.setVisibilitySearchIcon(true)
        setVisibleOrGone(requireBinding().lEmptyContainer, state.isEmpty)
        setVisibleOrGone(requireBinding().rvAll, state.isEmpty.not())
    }

    private fun setupDecorations(view: RecyclerView) {
        // getDrawable can return null, so the divider decoration receives a nullable drawable.
        val divider: Drawable? = ContextCompat.getDrawable(view.context, R.drawable.divider)
        view.addItemDecoration(
            DividerDecoration(
                divider = divider,
                showAfterLast = false,
                hasGap = false,
                sLeftPadding = 90,
                sRightPadding = 20
            )
        )
        view.addItemDecoration(ItemSpacingDecoration())
    }

    override fun initModel() {
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed,
        // even though the fragment itself lives on.
        viewModel.uiState.observe(viewLifecycleOwner) { updateState(it) }

        viewModel.scrollToTopEvent.observe(viewLifecycleOwner, EventObserver { isShow ->
            setVisibleOrHide(requireBinding().fabCreateCall, isShow)
        })

        // Collection is suspended while the view is below RESUMED, so dialogs and permission
        // requests only start while the tab is resumed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.actions.collectLatest { handleEvent(it) }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // collectLatest cancels an unfinished submitData when a newer PagingData arrives, so
            // the adapter always follows the latest stream.
            viewModel.pagingData.collectLatest {
                chatsAdapter.submitData(it)
            }
        }

        // Called after every subscription above is registered, so emissions it triggers reach
        // those observers.
        viewModel.onViewSubscribed()
    }

    override fun setupViews() {
        val searchView = requireBinding().header.searchView
        searchView.setBackIconVisibility(false)
        val searchTitle = getString(R.string.chats_title)
        searchView.setTitleText(searchTitle)
        searchView.setSearchOpenButtonClickListener(searchListener)

        val recyclerView = requireBinding().rvAll
        recyclerView.isEnabled = true
        RecyclerViewUtils.applyDefaults(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = chatsAdapter
        // Tells the RecyclerView that adapter content changes do not alter its own size, which
        // lets it skip a relayout on item changes.
        recyclerView.setHasFixedSize(true)
        recyclerView.addOnScrollListener(scrollListener)

        setupDecorations(recyclerView)
        // This collector has no started or resumed gate. It fires on every load state emission
        // whose refresh is NotLoading, including emissions caused by appends, so the same count
        // can be reported more than once. For example, a refresh that loads 20 items reports 20.
        viewLifecycleOwner.lifecycleScope.launch { chatsAdapter.loadStateFlow.collect {
            // Report the loaded item count once the refresh has finished
            if (it.refresh is LoadState.NotLoading) {
                viewModel.onOffsetChanged(
                    chatsAdapter.itemCount
                )
                Logger.log("adapterLog not loading ${chatsAdapter.itemCount}")
            }
        } }

        // The create-chat button and the floating button open the same group selection screen.
        requireBinding().btnCreateChat.setClickListener {
            openUserSelection()
        }
        requireBinding().fabCreateCall.setClickListener {
            openUserSelection()
        }
    }

    private fun openUserSelection() {
        // Uses the default GroupLimitOptions for the selection route.
        FragmentNavigator2.navigate(
            fragment = this,
            route = ChatsRoutes.groupSelection(
                SelectionOptions.GroupLimitOptions()
            )
        )
    }

    override fun setupHeader() {
        ChatsFragmentHelper.setup(this)
    }

    /**
     * Errors from the base tab are passed to the view model instead of being shown here.
     */
    override fun onError(errorContent: String) {
        viewModel.onError(errorContent)
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogData,
        fragment: Fragment,
        dialogCallback: DialogCallback
    ) {
        dialogBehaviour.showDialog(
            context = context,
            dialogData = dialogData,
            fragment = fragment,
            dialogCallback = dialogCallback
        )
    }
}
