/*
 * Runs a user search screen: text typed into the search view goes to UsersSearchViewModel, and the
 * fragment renders what the view model emits. Paged results arrive as a flow, get their avatars
 * prepared with the session cookie string, and are submitted to UsersSearchAdapter. UI state
 * drives the empty and start placeholders and the list decoration. One-shot effects navigate to a
 * profile, group call, selection or chat, and dialog events round-trip their results back to the
 * view model. initAdapter must run, through setupViews, before UI state is applied, because
 * applyUiData uses the lateinit decorator.
 */
package me.lordedex.feature.chats.presentation.users_search

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.paging.PagingData
import androidx.paging.map
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import databinding.FragmentUsersSearchBinding
import recycler.EmptyListObserver
import recycler.registerEmptyListObserver
import extensions.ScreenRouter
import extensions.setOnCloseClickListener
import dagger.hilt.android.AndroidEntryPoint
import dialogs.DialogData
import navigation.ChatsFragmentHelper
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.FragmentNavigator
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.custom_views.SearchView
import me.lordedex.feature.chats.presentation.users_search.UsersSearchViewModel.ViewAction
import com.zalrebex.lordedex.R
import presentation.BaseFragment
import search.UiState
import search.UsersSearchFragmentArgs
import search.UsersSearchFragmentDirections
import searchlist.AdapterItemDecorator
import searchlist.UsersSearchAdapter
import viewtransition.TransitionRunner
import viewtransition.ViewTransition

@AndroidEntryPoint
class UsersSearchFragment : BaseFragment(), DialogHost<Context> {

  @Inject
  lateinit var dataClientApi: DataClientApi

  /**
   * Both are created only in initAdapter. Touching them before setupViews, including in
   * onDestroyView or applyUiData, throws UninitializedPropertyAccessException.
   */
  private lateinit var searchAdapter: UsersSearchAdapter
  private lateinit var adapterItemDecorator: AdapterItemDecorator

  private val viewModel: UsersSearchViewModel by viewModels()
  val args by navArgs<UsersSearchFragmentArgs>()

  /**
   * Non-null only between onCreateView and onDestroyView. Every !! below assumes it is called
   * inside that window.
   */
  private var binding: FragmentUsersSearchBinding? = null
  private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

  /**
   * Read once per fragment instance and passed to every item's prepareAvatar call.
   */
  private lateinit var cookieString: String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    cookieString = dataClientApi.getCookieString()

    // Sets the search mode from the navigation arguments in onCreate, before any view-level
    // observers are attached in initModel.
    viewModel.initSearchType(args.searchMode)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FragmentUsersSearchBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Detaches the empty-list observer that initAdapter registered on this adapter.
    searchAdapter.unregisterAdapterDataObserver(adapterDataObserver)
    binding = null
  }

  override fun onResume() {
    super.onResume()
    // Refocuses the search field on every resume, not only on first display.
    binding!!.searchView.requestFocus()
  }

  override fun getLayoutResId(): Int = R.layout.fragment_users_search

  override fun findContentView(view: View): View? {
    return view.findViewById<View>(R.id.search_content)
  }

  override fun setupViews() {
    binding!!.apply {
      initAdapter()

      searchList.let {
        it.setEnabled(true)
        it.itemAnimator = DefaultItemAnimator()
        it.layoutManager = LinearLayoutManager(requireContext())
        // The decorator is built from the same adapter it decorates, so spacing can follow that
        // adapter's items.
        it.addItemDecoration(adapterItemDecorator)
        it.adapter = searchAdapter
      }

      searchView.apply {
        setHideSearchPanelAfterSearchBtnClick(false)
        setSearchTextChangeListener(object : SearchView.OnQueryTextListener {
          override fun onQueryChanged(sequence: CharSequence) {
            // Every change, including clearing the text, is forwarded. The view model decides what
            // search to run.
            viewModel.searchTextChange(sequence)
          }
        })
        // The close button takes the same exit path as navigateBack, preparing the exit before
        // going back.
        setOnCloseClickListener { navigateBack() }
        showSearchPanel()
      }
    }
  }

  override fun initModel() {
    viewModel.apply {
      uiState.observe(viewLifecycleOwner) { uiData -> applyUiData(uiData) }
      dialogs.observe(viewLifecycleOwner, EventObserver<DialogData>(::processDialog))
      val pagingFlow = searchResults
      // launchWhenResumed pauses collection while the view is below RESUMED. collectLatest cancels
      // processing of an older PagingData when a newer one arrives.
      viewLifecycleOwner.lifecycleScope.launchWhenResumed {
        pagingFlow.collectLatest { pagingData -> processPagingData(pagingData) }
      }
      val eventFlow = effects
      viewLifecycleOwner.lifecycleScope.launchWhenResumed {
        eventFlow.collectLatest { event -> handleEvent(event) }
      }
    }
  }

  override fun navigateBack() {
    ScreenRouter.prepareExit(this)
    ChatsFragmentHelper.back(this)
  }

  override fun showError(errorContent: String) {
    // Errors are handed to the view model, which owns the resulting state, instead of being shown
    // directly here.
    viewModel.onLoadError(errorContent)
  }

  override fun showDialog(
    context: Context?,
    dialogData: DialogData,
    fragment: Fragment,
    dialogCallback: DialogCallback
  ) {
    dialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)
  }

  private fun initAdapter() {
    val listener = object : UsersSearchAdapter.Listener {
      override fun onItemClick(item: DisplayableUserSearchItem) {
        // Each click prepares the screen exit before the view model acts, since the action may
        // lead to navigation.
        ScreenRouter.prepareExit(this@UsersSearchFragment)
        viewModel.onItemClicked(item)
      }

      override fun onCallClick(item: DisplayableUserSearchItem) {
        ScreenRouter.prepareExit(this@UsersSearchFragment)
        viewModel.onAudioCallClicked(item)
      }

      override fun onMessageClick(item: DisplayableUserSearchItem) {
        ScreenRouter.prepareExit(this@UsersSearchFragment)
        viewModel.onMessageClick(item)
      }
    }

    searchAdapter = UsersSearchAdapter(listener)
    // Makes adapterDataObserver.isListEmpty track the adapter's contents, which
    // updateEmptyViewVisibility reads.
    searchAdapter.registerEmptyListObserver(adapterDataObserver)
    adapterItemDecorator = AdapterItemDecorator(
      requireContext(),
      searchAdapter
    )
  }

  private fun processDialog(dialogData: DialogData) {
    // The user's choice in the dialog is passed back through viewModel.onDialogResult.
    showDialog(requireActivity(), dialogData, this) { viewModel.onDialogResult(it) }
  }

  private fun handleEvent(action: ViewAction) {
    // Each effect carries its own payload (user id, group id, options or chat id) into the
    // matching generated navigation action.
    when (action) {
      is ViewAction.OpenProfile -> {
        FragmentNavigator.navigate(
          this,
          UsersSearchFragmentDirections.actionToProfile(action.userId)
        )
      }
      is ViewAction.OpenGroupCall -> {
        FragmentNavigator.navigate(
          this,
          UsersSearchFragmentDirections.actionToGroupCall(action.groupId)
        )
      }
      is ViewAction.OpenSelection -> {
        FragmentNavigator.navigate(
          this,
          UsersSearchFragmentDirections.actionToSelection(action.options)
        )
      }
      is ViewAction.OpenChat -> {
        FragmentNavigator.navigate(
          this,
          UsersSearchFragmentDirections.actionToChat(action.chatId)
        )
      }
    }
  }

  /**
   * When the list flips between empty and non-empty, the placeholders are recomputed from the
   * latest UI state. If no state has been emitted yet, the value is null and nothing changes.
   */
  private val adapterDataObserver = object : EmptyListObserver() {
    override fun onEmptyStateChanged(isEmpty: Boolean) {
      updateEmptyViewVisibility(viewModel.uiState.value)
    }
  }

  /**
   * Prepares the avatars off the main thread, then submits the data on the main thread.
   */
  @SuppressLint("WrongThread")
  private suspend fun processPagingData(data: PagingData<DisplayableUserSearchItem>) {
    withContext(Dispatchers.IO) {
      // PagingData.map transforms items lazily as pages are consumed. Each item has its avatar
      // prepared and is passed on as the same object.
      val mapped = data.map { item ->
        item.prepareAvatar(requireContext(), cookieString)
        item
      }
      // submitData is invoked on the main dispatcher because it feeds the adapter that backs the
      // RecyclerView.
      withContext(Dispatchers.Main) {
        searchAdapter.submitData(mapped)
      }
    }
  }

  private fun applyUiData(uiData: UiState) {
    renderUiData(uiData)
    updateEmptyViewVisibility(uiData)
    // The decoration settings come from the same state snapshot that was just rendered.
    adapterItemDecorator.setDecorationConfig(uiData.decorationConfig)
    Logger.debug("-> args: uiData: $uiData")
  }

  /**
   * Nothing is changed while uiData is null.
   */
  private fun updateEmptyViewVisibility(uiData: UiState?) {
    Logger.debug("updateEmptyViewVisibility() called with: dataListIsEmpty = ${adapterDataObserver.isListEmpty}, uiData = $uiData")
    if (uiData != null) {
      // Animates the placeholder visibility changes below over 300 ms.
      TransitionRunner.beginDelayed(
        binding!!.root,
        ViewTransition().withDuration(300L)
      )
      // The two placeholders are never visible together. For example, not loading with an empty
      // list and the text "ab" shows searchEmpty; the same with no text shows searchStart; while
      // loading, both are GONE.
      binding!!.searchEmpty.visibility =
        if (!uiData.isLoading && adapterDataObserver.isListEmpty && binding!!.searchView.hasSearchText()) View.VISIBLE else View.GONE
      binding!!.searchStart.visibility =
        if (!uiData.isLoading && adapterDataObserver.isListEmpty && !binding!!.searchView.hasSearchText()) View.VISIBLE else View.GONE
    }
  }
}
