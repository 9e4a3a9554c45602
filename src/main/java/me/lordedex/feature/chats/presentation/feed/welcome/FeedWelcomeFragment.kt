/*
 * Runs the welcome screen where a user first sets up their feed: a list of setup items, a confirm
 * button that sends a save event and a skip button that goes straight to chats. Item clicks and
 * country picks go to the view model through sendViewEvent. Each new UiState comes back through a
 * flow and is dispatched by processViewState, which either redraws the list, shows an error, opens
 * chats or opens the country picker. The binding exists only between onCreateView and
 * onDestroyView, so every binding!! access must fall inside that window.
 */
package me.lordedex.feature.chats.presentation.feed.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import adapters.FeedSetupAdapter
import countryselect.CountrySelectBottomSheetDialog
import dagger.hilt.android.AndroidEntryPoint
import databinding.FeedWelcomeBinding
import dividers.DividerDecoration
import extensions.RecyclerViewUtils
import extensions.setOnClick
import feedsetup.FeedSetupController
import feedsetup.FeedSetupItem
import feedsetup.HeaderViewHolder
import feedsetup.ItemViewHolder
import presentation.BaseFragment
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.feature.chats.presentation.feed.setup.FeedSetupViewModel
import analytics.AnalyticsTracker
import com.zalrebex.lordedex.R
import navigation.ChatsFragmentHelper
import utils.setVisible

@AndroidEntryPoint
class FeedWelcomeFragment : BaseFragment() {

    /**
     * Cleared in onDestroyView so the fragment does not keep views after they are destroyed; any
     * binding!! call after that throws.
     */
    private var binding: FeedWelcomeBinding? = null
    private val viewModelDelegate = viewModels<FeedWelcomeViewModel>()
    /**
     * The same instance forwards item events to the view model and, in renderLoaded, turns state
     * into list items, and the adapter is built from it too.
     */
    private val itemsBuilder = FeedSetupController { e -> sendViewEvent(e) }
    /**
     * Lazy, so the adapter is created on its first use in setupRecyclerView.
     */
    private val lazyAdapter = lazy { FeedSetupAdapter<FeedSetupItem>(itemsBuilder) }

    private val adapter: FeedSetupAdapter<FeedSetupItem>
        get() = lazyAdapter.value

    private val viewModel: FeedWelcomeViewModel
        get() = viewModelDelegate.value

    override fun logScreenView() {
        AnalyticsTracker.logEvent("feed_welcome")
    }

    /**
     * Left empty, so errors passed here show nothing; ErrorState states go through showError
     * instead.
     */
    override fun onError(errorContent: String) {
    }

    override fun createEmptyView(parentView: View): View? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FeedWelcomeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun initModel() {
        // Collection runs only while the view is resumed and ends with the view's lifecycle;
        // collectLatest cancels processing of an older state once a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.state.collectLatest { viewState ->
                processViewState(viewState)
            }
        }
    }

    override fun initViews() {
        with(binding!!) {
            // The spinner stays visible until the first TogglingState reaches renderLoaded.
            progress.setVisible(true)

            // Skipping leaves without sending any save event.
            btnSkip.setOnClick {
                ChatsFragmentHelper.openChats(this@FeedWelcomeFragment)
            }

            btnConfirm.setOnClick {
                sendViewEvent(FeedSetupViewModel.ViewEvent.SaveEvent)
            }

            setupRecyclerView()
        }
    }

    private fun setupRecyclerView() {
        with(binding!!) {
            val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.sh_divider)
            with(recyclerView) {
                // Each decoration applies only to holders that match its predicate, so headers and
                // items get dividers with different numeric settings.
                addItemDecoration(DividerDecoration(drawable, false, false, 16, 16) { vh -> vh is HeaderViewHolder })
                addItemDecoration(DividerDecoration(drawable, false, false, 64, 16) { vh -> vh is ItemViewHolder })
                // The qualified name is needed because, inside with(recyclerView), a bare adapter
                // would mean the RecyclerView's own property.
                adapter = this@FeedWelcomeFragment.adapter
                RecyclerViewUtils.applyDefaults(recyclerView)
            }
        }
    }

    private fun renderLoaded(vs: FeedSetupViewModel.UiState.TogglingState) {
        with(binding!!) {
            // Hidden rather than disabled when the flag is false.
            btnConfirm.isVisible = vs.isConfirmButtonEnabled

            // The whole list is rebuilt from each state and handed to the adapter.
            val items = itemsBuilder.buildItems(
                    vs.categories,
                    vs.countryName,
                    vs.isAutoRecommendationsChecked
            )
            adapter.submitList(items)

            progress.isVisible = false
        }
    }

    override fun onBackPressed() {
        ChatsFragmentHelper.openChats(this)
    }

    private fun processViewState(vs: FeedSetupViewModel.UiState) {
        Logger.debug("-> processViewState: $vs")
        when (vs) {
            is FeedSetupViewModel.UiState.ErrorState -> showError(vs.errorMessage)
            is FeedSetupViewModel.UiState.SavedState -> {
                AnalyticsTracker.logEvent("feed_welcome_set")
                ChatsFragmentHelper.openChats(this)
            }
            is FeedSetupViewModel.UiState.CancelledState -> {
                // The picker's result comes back as a CountrySelected event.
                showCountryPicker()
            }
            is FeedSetupViewModel.UiState.TogglingState -> renderLoaded(vs)
        }
    }

    private fun sendViewEvent(e: FeedSetupViewModel.ViewEvent) {
        viewModel.processViewEvent(e)
    }

    private fun showCountryPicker() {
        // A new dialog is created on each call.
        val dialog = CountrySelectBottomSheetDialog { country ->
            sendViewEvent(FeedSetupViewModel.ViewEvent.CountrySelected(country))
        }
        dialog.show(parentFragmentManager, "CountrySelectBottomSheetDialog")
    }

}
