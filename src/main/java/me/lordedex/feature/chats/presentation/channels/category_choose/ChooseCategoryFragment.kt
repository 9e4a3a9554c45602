/*
 * Shows a vertical list of categories, lets the user pick one and confirm the choice. Taps on a
 * row go to the view model, and the done button confirms the selection there. The view model sends
 * back UI state, which drives the loading indicator, error messages and the done button's
 * visibility. It also sends the list contents and a move-back event. bindViews must run before
 * setupViews, since setupViews uses the views it binds.
 */
package me.lordedex.feature.chats.presentation.channels.category_choose

import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import navigation.ChatsFragmentHelper
import com.zalrebex.lordedex.R
import presentation.BaseFragment
import chatsui.CategoriesAdapter
import chatsui.CategoryClickListener
import me.lordedex.feature.chats.presentation.channels.category_choose.CategoryUiState as UiState
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.core.utils.data.models.Category
import extensions.ScreenRouter
import extensions.setOnClick
import utils.setVisible

@AndroidEntryPoint
class ChooseCategoryFragment : BaseFragment() {

    private val viewModel by viewModels<ChooseCategoryViewModel>()
    /**
     * Assigned in setupViews and read by the categories collector, so that collector must not
     * start before setupViews.
     */
    private lateinit var categoriesAdapter: CategoriesAdapter
    private lateinit var categoriesRecyclerView: RecyclerView
    private lateinit var backButton: View
    private lateinit var doneButton: FloatingActionButton

    override fun observeViewModel() {
        viewModel.getUiState().observe(viewLifecycleOwner) { state -> renderState(state) }

        // Collection is suspended while the view is not resumed, so the list only updates while
        // the screen is active.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.getCategories().collectLatest { categoriesAdapter.submitList(it) }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.getNavigationEvents().collectLatest { navigationEvent ->
                when (navigationEvent) {
                    // Other navigation events are ignored.
                    ChooseCategoryViewModel.NavigationEvent.MOVE_BACK -> onBackPressed()
                    else -> {}
                }
            }
        }
    }

    private fun renderState(state: UiState) {
        Logger.debug("-> args: UI data: $state")
        setLoading(state.loading)

        // Each emitted state that carries a message shows it again, including a state re-delivered
        // when observation restarts.
        state.errorMessage?.let { showMessage(it) }

        doneButton.setVisible(state.doneVisible)
    }

    override fun setupViews() {
        categoriesAdapter = CategoriesAdapter(object :
            CategoryClickListener {
            override fun onCategoryClick(category: Category) {
                Logger.debug("-> args: category: $category")
                viewModel.selectCategory(category)
            }
        })

        categoriesRecyclerView.layoutManager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.VERTICAL, false
        )
        (categoriesRecyclerView.itemAnimator as? SimpleItemAnimator)?.apply {
            addDuration = 0
            supportsChangeAnimations = false
        }
        categoriesRecyclerView.adapter = categoriesAdapter

        backButton.setOnClick {
            onBackPressed()
        }

        doneButton.setOnClick {
            viewModel.confirmSelection()
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_choose_category

    override fun onBackPressed() {
        // Both routers are told to go back, in this order.
        ScreenRouter.back(this)
        ChatsFragmentHelper.back(this)
    }

    override fun bindViews(view: View) {
        categoriesRecyclerView = view.findViewById(R.id.rvCategories)
        backButton = view.findViewById(R.id.ivBack)
        doneButton = view.findViewById(R.id.fabDone)
    }

    override fun showError(errorContent: String) {
        // Errors are passed to the view model instead of being shown here directly.
        viewModel.onError(errorContent)
    }

    override fun getCustomView(view: View): View? {
        return null
    }
}
