/*
 * Runs a channel search screen in which trimmed queries from the search field go to the view model
 * and one RecyclerView switches between two paging adapters: one gets the category list as a
 * single static page, the other gets paged search results. The uiState LiveData chooses the
 * attached adapter and whether the empty text or the list is visible. The events LiveData carries
 * dialogs, whose results go back to the view model, and the effects flow carries navigation.
 * Errors reported to the fragment are also passed to the view model rather than shown here.
 */
package me.lordedex.feature.chats.presentation.channels.search

import adapters.PagingListAdapter
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import channelsearch.SearchChannelsDirections
import channelsearch.SearchChannelsUiState as ViewState
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import dialogs.DialogData as DialogDataTextWithButtons
import extensions.ScreenRouter
import items.ChannelListItem
import items.ItemFactory
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.custom_views.SearchView
import me.lordedex.feature.chats.presentation.channels.search.SearchChannelsViewModel.ViewModelEvent
import navigation.ChatsFragmentHelper
import extensions.setOnBackClickListener as onCloseRequested
import presentation.BaseFragment
import utils.setVisible

@AndroidEntryPoint
class SearchChannelsFragment : BaseFragment(), DialogHost<Context> {

    private lateinit var tvNothingFound: TextView
    private lateinit var vSearch: SearchView
    private lateinit var rvAll: RecyclerView
    /**
     * Read from the view model on every access, not cached in the fragment.
     */
    private val channelsItemFactory: ItemFactory get() = viewModelProvider.channelsItemFactory
    /**
     * Lazy, so the factory is first read when the adapter is first needed during view setup.
     */
    private val channelsAdapter by lazy { PagingListAdapter<ChannelListItem>(channelsItemFactory) }
    private val itemsAdapter by lazy { PagingListAdapter<ChannelListItem>(itemFactory) }
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()
    private val viewModelProvider: SearchChannelsViewModel by viewModels()

    /**
     * Just an alias, so both adapters build their rows from the same view model factory.
     */
    private val itemFactory: ItemFactory get() = channelsItemFactory

    override fun getLayoutResId(): Int = R.layout.fragment_channel_search

    override fun getProgressView(view: View): View =
        view.findViewById(R.id.vProgress)

    override fun onDestroyView() {
        // Called before the base class tears the view down.
        ScreenRouter.prepareExit(this)
        super.onDestroyView()
    }

    override fun bindViews(view: View) {
        tvNothingFound = view.findViewById(R.id.tvNothingFound)
        vSearch = view.findViewById(R.id.vSearch)
        rvAll = view.findViewById(R.id.rvAll)
    }

    override fun initModel() {
        with(viewModelProvider) {
            uiState.observe(viewLifecycleOwner) {
                renderState(it)
            }
            categories.observe(viewLifecycleOwner) {
                submitList(it)
            }
            events.observe(viewLifecycleOwner, EventObserver(::processDialog))
            // Collection is suspended while the view is not resumed, and collectLatest abandons an
            // unfinished submitData when newer results arrive.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                searchResults.collectLatest { itemsAdapter.submitData(it) }
            }
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                effects.collectLatest { handleViewState(it) }
            }
        }
    }

    override fun setupViews() {
        with(vSearch) {
            onCloseRequested {
                navigateBack()
            }
            setSearchTextChangeListener(object : SearchView.OnQueryTextListener {
                override fun onQueryChanged(queryString: CharSequence) {
                    // Leading and trailing spaces are removed, so "  news " is sent as "news".
                    viewModelProvider.onQueryChanged(queryString.toString().trim())
                }
            })
        }
        setupRecyclerView()
        // Starts on the browse adapter until the first state says a search is active.
        updateAdapter(false)
    }

    override fun navigateBack() {
        // Both routers are asked to go back, in this order.
        ScreenRouter.back(this)
        ChatsFragmentHelper.back(this)
    }

    override fun showError(errorContent: String) {
        viewModelProvider.onErrorReported(errorContent)
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogDataTextWithButtons,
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

    private fun setupRecyclerView() {
        rvAll.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            (itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
            // With no animator at all, rows swap instantly when the adapter is switched or its
            // data replaced.
            itemAnimator = null
        }
    }

    private fun submitList(list: List<ChannelListItem>) {
        Logger.debug("-> list size: ${list.size}")
        // PagingData.from wraps the whole list as one page, so this adapter never loads more.
        channelsAdapter.submitData(lifecycle, PagingData.from(list))
        // Leave the loading state a moment after the list has been handed to the adapter
        tvNothingFound.postDelayed({
            // Each call schedules its own callback through the text view's handler, so several
            // lists in a row clear the loading flag several times, each 2000 ms after its list.
            viewModelProvider.setLoading(false)
        }, 2000)
    }

    private fun processDialog(dialogData: DialogDataTextWithButtons) {
        // The trailing lambda is the DialogCallback, and whatever result it gets is passed
        // straight to the view model.
        showDialog(requireContext(), dialogData, this) {
            viewModelProvider.onDialogResult(it)
        }
    }

    private fun handleViewState(event: ViewModelEvent) {
        // Covers the three event kinds, and each either opens a destination or leaves the screen.
        when (event) {
            is ViewModelEvent.OpenCategoryEvent ->
                FragmentNavigator2.navigate(this, SearchChannelsDirections.categoryScreen(event.category))
            is ViewModelEvent.OpenChannelEvent ->
                FragmentNavigator2.navigate(this, SearchChannelsDirections.channelScreen(event.channelId, null))
            ViewModelEvent.DismissEvent -> navigateBack()
        }
    }

    private fun renderState(state: ViewState?) {
        Logger.debug("-> ui: $state")
        // A null state is ignored, so the screen keeps whatever it showed before.
        state?.let {
            renderUiData(state)
            updateAdapter(it.isInSearch)
            tvNothingFound.setVisible(it.isEmpty)
            // With isEmpty false and isLoading true, both the empty text and the list are hidden.
            rvAll.setVisible(!it.isEmpty && !it.isLoading)
        }
    }

    private fun updateAdapter(inSearch: Boolean) {
        Logger.debug("-> args: isInSearch: $inSearch")
        val adapter = if (inSearch) itemsAdapter else channelsAdapter
        // Only reassigns when the adapter really changes, because setting an adapter on a
        // RecyclerView drops its current rows and rebinds them.
        if (adapter != rvAll.adapter) {
            Logger.debug("-> args: changeAdapter")
            rvAll.adapter = adapter
        }
    }
}
