/*
 * Shows a searchable list of sticker packs backed by StickersViewModel. The adapter is built in
 * onCreate, before the view exists, and its add, remove and item callbacks forward each pack to
 * the view model. After the views are bound, initViews wires search and the recycler, and
 * observeData subscribes to three streams: UI state for loading and title, the sticker pack flow
 * for list contents, and dialog state for the pack dialog. Search text, back clicks and errors are
 * all handed to the view model or the routers rather than handled here.
 */
package me.lordedex.feature.chats.presentation.stickers.list

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import dagger.hilt.android.AndroidEntryPoint
import extensions.ScreenRouter
import extensions.setOnClick
import stickers.StickerPackDialog
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.core.utils.data.models.adapter.stickers.StickersDialogData
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import me.lordedex.core.utils.ui.custom_views.SearchView
import com.zalrebex.lordedex.R
import navigation.ChatsFragmentHelper

@AndroidEntryPoint
class StickersFragment : BaseScreenFragment() {

    private val viewModel: StickersViewModel by viewModels()

    private lateinit var searchView: SearchView
    private var bannerView: View? = null
    private lateinit var stickersRecycler: RecyclerView

    private lateinit var stickersAdapter: StickersAdapter

    private var mainContainer: ViewGroup? = null

    private val args by navArgs<StickersArgs>()

    override fun findContainerView(view: View): View = view.findViewById(R.id.stickersContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing stickerPackId is passed on as an empty string, so the view model always
        // receives a non-null id.
        viewModel.showModeMessage(args.stickerPackId.orEmpty())

        setupAdapter()
    }

    override fun bindViews(view: View) {
        mainContainer = view.findViewById(R.id.mainContainer)
        searchView = view.findViewById(R.id.vSearch)
        bannerView = view.findViewById(R.id.lBanner)
        val ivBanner = view.findViewById<ImageView>(R.id.ivBanner)
        stickersRecycler = view.findViewById(R.id.rvStickers)
    }

    override fun getLayoutId(): Int = R.layout.fragment_stickers

    override fun observeData() {
        viewModel.getUiState().observe(viewLifecycleOwner) { handleViewState(it) }

        // The flow is obtained once per observeData call; collectLatest abandons handling of an
        // older list as soon as a newer one is emitted.
        val stickerPacks = viewModel.getStickerPacks()
        // Collect sticker packs only while the view is resumed
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            stickerPacks.collectLatest {
                showStickers(it)
            }
        }

        viewModel.getDialogState().observe(viewLifecycleOwner) { showStickersDialog(it) }
    }

    override fun initViews() {
        setupSearch()
        setupRecyclerView()
    }

    override fun navigateBack() {
        // Both routers are asked to go back, ScreenRouter first and then ChatsFragmentHelper.
        ScreenRouter.back(this)
        ChatsFragmentHelper.back(this)
    }

    override fun showError(errorContent: String) {
        // The error is handed to the view model rather than shown directly.
        viewModel.showError(errorContent)
    }

    private fun setupSearch() {
        // A click on the search view leaves the screen instead of focusing the search.
        searchView.setOnClick { navigateBack() }
        searchView.setSearchTextChangeListener(object : SearchView.OnQueryTextListener {
            override fun onQueryChanged(text: CharSequence) {
                // Surrounding whitespace is trimmed, so "  cat " and "cat" reach the view model as
                // the same query.
                viewModel.onQueryChanged(text.toString().trim())
            }
        })
    }

    /**
     * Creating the adapter in onCreate keeps one instance across view recreation and guarantees it
     * exists before setupRecyclerView attaches it.
     */
    private fun setupAdapter() {
        stickersAdapter = StickersAdapter(object : StickerPackListener {
            override fun onAddClick(stickerPackDisplayableItem: StickerPackItem) {
                Logger.debug("-> args: stickerPackDisplayableItem: $stickerPackDisplayableItem")
                // true marks the pack with this id as the user's own; onRemoveClick passes false
                // for the same id.
                viewModel.setStickerPackMine(true, stickerPackDisplayableItem.stickerPackId)
            }

            override fun onRemoveClick(stickerPackDisplayableItem: StickerPackItem) {
                Logger.debug("-> args: stickerPackDisplayableItem: $stickerPackDisplayableItem")
                viewModel.setStickerPackMine(false, stickerPackDisplayableItem.stickerPackId)
            }

            override fun onItemClick(item: StickerPackItem) {
                Logger.debug("-> args: item: $item")
                // The view model gets a callback; whenever it invokes it with a value, the
                // fragment navigates to open that value as a link.
                viewModel.onStickerPackClicked(item) {
                    FragmentNavigator2.navigate(this@StickersFragment, NavigationEvent.openLink(it))
                }
            }
        })
    }

    private fun setupRecyclerView() {
        // A vertical, non-reversed list; change animations are then disabled so rebinding an item
        // does not cross-fade.
        stickersRecycler.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )

        (stickersRecycler.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        stickersRecycler.adapter = stickersAdapter
    }

    private fun showStickers(stickers: List<StickerPackItem>?) {
        // Any emission, even null, hides the loading indicator.
        showLoading(false)

        // A null list leaves the adapter's current items untouched.
        stickers?.let { stickersAdapter.setItems(it) }
    }

    private fun handleViewState(state: StickersViewState) {
        handleCommonState(state)

        // Loading follows isProgress here, but showStickers can also hide it independently.
        showLoading(state.isProgress)

        searchView.setTitleText(state.title)
    }

    private fun showStickersDialog(data: StickersDialogData) {
        Logger.debug("-> $data")

        // Confirming in the dialog only logs the chosen pack here.
        StickerPackDialog(requireContext(), data) { Logger.debug("-> add sticker pack $it") }.show()
    }
}
