/*
 * Shows the blocked-user list in a vertical RecyclerView and swaps it with an empty-state label as
 * the view model's item flow emits. The adapter is built in onCreate, so it lives on the fragment
 * rather than on its view. initViews looks up the views, setupListeners wires clicks and attaches
 * the adapter, and initObservers subscribes to list items, UI state and dialog events. Dialog
 * requests are delegated to UsingDialogBehaviourImpl, and each result is passed back to
 * viewModel.onDialogResult.
 */
package me.lordedex.feature.chats.presentation.settings.blockedlist

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import blockeduser.BlockedListState as BlockedListUiData
import dagger.hilt.android.AndroidEntryPoint
import dialogs.DialogData
import extensions.setSafeOnClickListener as onClick
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import navigation.goBack as navigateBack
import com.zalrebex.lordedex.R
import utils.setVisible

@AndroidEntryPoint
class BlockedListFragment : BaseTabFragment(), DialogHost<Context> {

    private val viewModel: BlockedListViewModel by viewModels()

    /**
     * Holds the actual dialog logic; the showDialog override below only forwards to it.
     */
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

    private lateinit var rvBlocked: RecyclerView
    private lateinit var lEmptyLabel: View
    private lateinit var ivBack: View
    private lateinit var lAddToBlockedList: View

    private lateinit var adapterBlocked: BlockedListAdapter



    override fun findListContainer(root: View): View = root.findViewById(R.id.listContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initAdapter()
    }

    //region -> Init
    private fun initAdapter() {
        // A row's unblock tap only notifies the view model; the rows change only when uiItems
        // emits a new list.
        adapterBlocked = BlockedListAdapter { item ->
            viewModel.onUnblockClicked(item)
        }
    }
    //endregion

    //region -> Initialization
    override fun initViews(root: View) {
        ivBack = root.findViewById(R.id.ivBack)
        lAddToBlockedList = root.findViewById(R.id.lAddToBlockedList)
        rvBlocked = root.findViewById(R.id.rvBlocked)
        lEmptyLabel = root.findViewById(R.id.lEmptyLabel)
    }

    override fun layoutRes() = R.layout.fragment_blocked_list

    //region -> Setup Views
    override fun initObservers() {

        lifecycleScope.launch {
            viewModel.uiItems.collect {
                // An empty emission hides the list without calling submitList. For example, after
                // a two-row list and then an empty one, the adapter still holds two rows while
                // rvBlocked is hidden.
                if (it.isEmpty()) {
                    setListVisible(toShowList = false)
                } else {
                    setListVisible(toShowList = true)
                    adapterBlocked.submitList(it)
                }
            }
        }

        viewModel.uiState.observe(
            viewLifecycleOwner,
            this::onUiDataChanged
        )

        viewModel.dialogEvents.observe(
            viewLifecycleOwner,
            EventObserver { dialogData ->
                showDialog(requireActivity(), dialogData, this) { viewModel.onDialogResult(it) }
            }
        )
    }

    override fun setupListeners() {
        ivBack.onClick { onBackClicked() }
        lAddToBlockedList.onClick { viewModel.onAddToBlockedListClicked() }

        // Layout manager, adapter and animator are attached here, so the list is only configured
        // once setupListeners runs.
        rvBlocked.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        rvBlocked.adapter = adapterBlocked
        rvBlocked.itemAnimator = DefaultItemAnimator()
    }
    //endregion

    //region -> Action listeners
    private fun onUiDataChanged(uiData: BlockedListUiData) = showUiData(uiData)

    override fun onBackClicked() {
        navigateBack()
    }
    //endregion

    //region -> Show UI elements
    override fun showError(errorContent: String) = viewModel.onErrorHandled(errorContent)

    private fun showUiData(uiData: BlockedListUiData) {
        // Only logs the state; no view is updated from uiState.
        Logger.debug("-> args: uiData: $uiData")
    }

    private fun setListVisible(toShowList: Boolean) {
        Logger.debug("-> args: toShowList: $toShowList")
        // Passing the negated flag keeps exactly one of the list and the empty label visible.
        rvBlocked.setVisible(toShowList)
        lEmptyLabel.setVisible(!toShowList)
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogData,
        fragment: Fragment,
        dialogCallback: DialogCallback
    ) {
        dialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)
    }
    //endregion
}
