/*
 * A feed settings screen that renders FeedSetupViewModel states as a list and sends user actions
 * back as ViewEvents. The controller is given sendViewEvent, so list interactions and toolbar
 * actions all reach processViewEvent. States are collected only while the view is resumed. A
 * TogglingState fills the list and enables or disables the confirm button. A SavedState closes the
 * screen, and a CancelledState opens a country picker whose choice goes back as a CountrySelected
 * event.
 */
package me.lordedex.feature.chats.presentation.feed.setup

import adapters.FeedSetupAdapter
import analytics.AnalyticsTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.zalrebex.lordedex.R
import countryselect.CountrySelectBottomSheetDialog
import dagger.hilt.android.AndroidEntryPoint
import databinding.FeedSetupBinding
import dividers.DividerDecoration
import extensions.disableChangeAnimations
import feedsetup.FeedSetupController
import feedsetup.FeedSetupItem
import feedsetup.HeaderViewHolder
import feedsetup.ItemViewHolder
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import navigation.ChatsFragmentHelper
import presentation.BaseFragment
import utils.setVisible

@AndroidEntryPoint
class FeedSetupFragment : BaseFragment() {

    private val viewModel by viewModels<FeedSetupViewModel>()
    private var _binding: FeedSetupBinding? = null
    /**
     * binding is only valid between onCreateView and onDestroyView. Reading it outside that window
     * throws a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * The controller exists from construction, but its callback only reaches the view model when
     * an event is actually sent.
     */
    private val controller = FeedSetupController(::sendViewEvent)
    private val adapter: FeedSetupAdapter<FeedSetupItem> by lazy { FeedSetupAdapter(controller) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FeedSetupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }

    override fun observeViewModel() {
        val state = viewModel.state
        // launchWhenResumed pauses collection while the view is not resumed. collectLatest cancels
        // an unfinished handler when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            state.collectLatest {
                processViewState(it)
            }
        }
    }

    override fun trackScreen() {
        AnalyticsTracker.trackEvent("feed_setup")
    }

    override fun onError(errorContent: String) {
    }

    override fun setupToolbar() {
        binding.apply {
            // The progress layer stays visible until the first TogglingState hides it in
            // renderContent.
            lProgress.setVisible(true)
            toolbar.apply {
                inflateMenu(R.menu.feed_setup)
                setNavigationOnClickListener(::onNavigationClick)
                setOnMenuItemClickListener {
                    onMenuItemClick(it)
                }
            }

            setupRecycler()
        }
    }

    private fun setupRecycler() {
        binding.list.apply {
            val divider = ContextCompat.getDrawable(requireContext(), R.drawable.divider)

            // Both decorations use the same divider drawable. The first one selects
            // HeaderViewHolder rows with 16/16 padding and draws after the last item. The second
            // selects ItemViewHolder rows with a 64 left inset and does not draw after the last
            // item.
            addItemDecoration(
                DividerDecoration(
                    divider = divider,
                    showAfterLast = true,
                    hasGap = false,
                    sLeftPadding = 16,
                    sRightPadding = 16,
                    itemsPredicate = { it is HeaderViewHolder }
                )
            )

            addItemDecoration(
                DividerDecoration(
                    divider = divider,
                    showAfterLast = false,
                    hasGap = false,
                    sLeftPadding = 64,
                    sRightPadding = 16,
                    itemsPredicate = { it is ItemViewHolder })
            )

            adapter = this@FeedSetupFragment.adapter
            disableChangeAnimations()
        }
    }

    override fun closeScreen() {
        ChatsFragmentHelper.back(this)
    }

    private fun onNavigationClick(@Suppress("UNUSED_PARAMETER") view: View) {
        closeScreen()
    }

    private fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // Confirm only sends SaveEvent. The screen closes later, when the view model answers with
        // SavedState.
        if (menuItem.itemId == R.id.confirm) {
            sendViewEvent(FeedSetupViewModel.ViewEvent.SaveEvent)
            return true
        }

        return false
    }

    /**
     * This assumes setupToolbar has already inflated the menu. Without it, findItem returns null
     * into a non-null return type and the call fails.
     */
    private fun findConfirmItem(binding: FeedSetupBinding): MenuItem {
        return binding.toolbar.menu.findItem(R.id.confirm)
    }

    private fun renderContent(state: FeedSetupViewModel.UiState.TogglingState) {
        findConfirmItem(binding).apply {
            isEnabled = state.isConfirmButtonEnabled
        }

        // The whole list is rebuilt from each state and diffed by submitList, so a change to any
        // category or the country reaches the screen through a new TogglingState.
        val items = controller.buildItems(
            state.categories,
            state.countryName,
            state.isAutoRecommendationsChecked
        )

        Logger.debug("feed setup items = $items")
        adapter.submitList(items)

        // Progress is hidden only if it is still visible, which in practice means on the first
        // content render.
        if (binding.lProgress.visibility == View.VISIBLE) {
            binding.lProgress.setVisible(false)
        }
    }

    private fun processViewState(state: FeedSetupViewModel.UiState) {
        Logger.debug("-> processViewState: $state")

        when (state) {
            is FeedSetupViewModel.UiState.ErrorState -> showError(state.errorMessage)
            is FeedSetupViewModel.UiState.SavedState -> {
                // A save is tracked as "feed_setup_set" before the screen is popped.
                AnalyticsTracker.trackEvent("feed_setup_set")
                ChatsFragmentHelper.back(this@FeedSetupFragment)
            }

            is FeedSetupViewModel.UiState.CancelledState -> showCountrySelector()
            is FeedSetupViewModel.UiState.TogglingState -> renderContent(state)
        }
    }

    private fun sendViewEvent(event: FeedSetupViewModel.ViewEvent) {
        viewModel.processViewEvent(event)
    }

    /**
     * Returning null means this screen adds no header view from the base fragment.
     */
    override fun createHeaderView(view: View): View? {
        return null
    }

    private fun showCountrySelector() {
        // The country chosen in the bottom sheet is sent back as CountrySelected, and the view
        // model's next state drives the list again.
        CountrySelectBottomSheetDialog { country ->
            sendViewEvent(
                FeedSetupViewModel.ViewEvent.CountrySelected(country)
            )
        }.show(parentFragmentManager, "CountrySelectBottomSheetDialog")
    }
}
