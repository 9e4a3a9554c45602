/*
 * Shows a paged list of channels for the category passed in the navigation arguments, with a
 * search field that filters it and a tap that opens a channel or subcategory. The view model
 * supplies three streams: UI state as LiveData, navigation events and paging data. Navigation
 * events and paging data are collected only while the view is resumed. Pages go into the adapter,
 * whose load-state listener reports the item count back to the view model. Search text goes to the
 * view model, and navigation events become navigation to a channel or to a subcategory.
 */
package me.lordedex.feature.chats.presentation.channels.category

import adapters.PagingListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import channelcategory.CategoryDirections
import channelcategory.CategoryFragmentArgs
import channelstate.ChannelsUiState as UiData
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentCategoryBinding
import extensions.RecyclerViewUtils
import extensions.setOnBackClickListener
import items.ChannelListItem
import items.ItemFactory
import navigation.ChatsFragmentHelper
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import me.lordedex.core.utils.ui.custom_views.SearchView
import me.lordedex.feature.chats.data.ChannelSubCategory
import me.lordedex.feature.chats.presentation.channels.category.CategoryViewModel.NavigationEvent
import presentation.BaseFragment

@AndroidEntryPoint
class CategoryFragment : BaseFragment() {

    private var _binding: FragmentCategoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * through the `!!`.
     */
    private val binding: FragmentCategoryBinding get() = _binding!!
    private val args: CategoryFragmentArgs by navArgs()
    private val viewModel: CategoryViewModel by viewModels()

    private val itemFactory: ItemFactory get() = viewModel.itemFactory

    /**
     * Built on first use so the view model exists. The listener fires each time the refresh state
     * is NotLoading, so the view model learns the count after every completed refresh, including
     * zero for an empty result.
     */
    private val adapter: PagingListAdapter<ChannelListItem> by lazy {
        PagingListAdapter<ChannelListItem>(itemFactory).also { adapter ->
            adapter.addLoadStateListener { loadState ->
                if (loadState.refresh is LoadState.NotLoading) {
                    viewModel.onListDataSourceChanged(adapter.itemCount)
                    Logger.debug("adapterLog not loading ${adapter.itemCount}")
                }
            }
        }
    }

    override fun findContentView(view: View): View? = view.findViewById(R.id.content_container)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCategoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy while the fragment instance may still live on the back
        // stack, so a stale binding is not held.
        _binding = null
    }

    override fun initModel() {
        with(viewModel) {

            uiLiveData.observe(viewLifecycleOwner) { uiData ->
                handleUiData(uiData)
            }

            val navigationEvents = this.navigationEvents
            // Collection pauses while the view is not resumed, so navigation is not attempted from
            // a stopped fragment; collectLatest cancels handling of an older event when a newer
            // one arrives.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                navigationEvents.collectLatest { state ->
                    handleState(state)
                }
            }

            val pagingData = this.pagingData
            val pagingOwner = viewLifecycleOwner
            val adapter = this@CategoryFragment.adapter
            // A new PagingData cancels submission of the previous one, so only the latest query's
            // pages reach the adapter.
            pagingOwner.lifecycleScope.launchWhenResumed {
                pagingData.collectLatest { data ->
                    adapter.submitData(data)
                }
            }
        }
    }

    override fun initViews() {
        with(binding) {
            initRecyclerView()

            with(searchView) {
                setOnBackClickListener { navigateBack() }

                setSearchTextChangeListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryChanged(query: CharSequence) {
                        // Every text change is forwarded as a plain string.
                        viewModel.onSearchQueryChanged(query.toString())
                    }
                })
            }

            searchView.setTitleText(args.category.name)
            // The search icon appears only when the category has channels; a totalCount of 0 hides
            // it.
            searchView.setVisibilitySearchIcon(args.category.totalCount > 0)
        }
    }

    override fun navigateBack() {
        ChatsFragmentHelper.back(this)
    }

    override fun showError(errorContent: String) {
        viewModel.showError(errorContent)
    }

    private fun handleState(event: NavigationEvent) {
        when (event) {
            is NavigationEvent.NavigateToChannel -> {
                FragmentNavigator2.navigate(
                    this,
                    CategoryDirections.toChannel(event.channelId)
                )
            }

            is NavigationEvent.NavigateToSubCategory -> {
                // The subcategory screen receives both the current category and a
                // ChannelSubCategory rebuilt from the event's id, title and channel count.
                FragmentNavigator2.navigate(
                    this,
                    CategoryDirections.toSubCategory(
                        args.category,
                        ChannelSubCategory(
                            event.subCategory.id,
                            event.subCategory.title,
                            event.subCategory.channelCount,
                        )
                    )
                )
            }
        }
    }

    private fun initRecyclerView() {
        binding.recyclerView.apply {
            // Vertical and not reversed, so the first item sits at the top.
            layoutManager = LinearLayoutManager(
                this@CategoryFragment.context,
                RecyclerView.VERTICAL,
                false
            )
            RecyclerViewUtils.applyDefaults(this)
            // Qualified with the fragment so the lazy PagingListAdapter is assigned; a bare
            // `adapter` inside apply would refer to the RecyclerView's own property.
            adapter = this@CategoryFragment.adapter
        }
    }

    private fun handleUiData(uiData: UiData) {
        renderUiData(uiData)
        Logger.debug("-> args: uiData: ${uiData}")
    }
}
