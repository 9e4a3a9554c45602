/*
 * Shows a chat's members as a paged, searchable list under a header, and passes member actions to
 * MembersViewModel. onCreate binds the view model to the chat. initModel then observes header
 * state and dialog events, and feeds the paging flow into the adapter. Tapping a row opens that
 * user's profile. A row's remove click goes to the view model, and confirming the removal dialog
 * that follows calls removeMember. The binding exists only between onCreateView and onDestroyView,
 * and the lateinit adapter must be built by setupMembersList before the paging collector first
 * submits data.
 */
package me.lordedex.feature.chats.presentation.members

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.paging.LoadState
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import extensions.ScreenRouter
import extensions.setDebouncedClick as safeOnClick
import extensions.setOnBackClickListener as setOnBackListener
import utils.setVisible
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.UserItem
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import me.lordedex.core.utils.ui.custom_views.SearchView
import chats.BaseFragment
import me.lordedex.feature.chats.presentation.members.UiState as ChatHeader
import chats.MembersFragmentArgs
import chats.MembersFragmentDirections
import databinding.FragmentMembersBinding
import dialog.DialogTypes
import dialogs.DialogData
import dialogs.DialogType
import dialogs.VirtualNumberCallback
import navigation.ChatsFragmentHelper
import logging.Logger
import dividers.DividerDecoration
import sharedmedia.SharedMediaListener
import adapter.MembersAdapter
import resources.R

@AndroidEntryPoint
class MembersFragment : BaseFragment() {

    val navArgs by navArgs<MembersFragmentArgs>()
    private val viewModel by viewModels<MembersViewModel>()
    /**
     * Nullable so onDestroyView can drop the view hierarchy, while the fragment itself can outlive
     * its view.
     */
    private var binding: FragmentMembersBinding? = null
    private lateinit var pagedMembersAdapter: MembersAdapter

    /**
     * Throws a NullPointerException if called before onCreateView or after onDestroyView; the
     * load-state listener uses binding?. instead, so it does nothing once the view is gone.
     */
    private fun requireBinding(): FragmentMembersBinding {
        return binding!!
    }


    /**
     * Maps the dialog's buttons to actions by DialogData.id; only REMOVE_ROOM_MEMBERS is handled,
     * and any other id throws from both callbacks.
     */
    private class DialogActionsHandler(
        private val data: DialogData, private val fragment: MembersFragment
    ) : VirtualNumberCallback {

        override fun onCancel() {
            when (val mode = data.id) {
                DialogTypes.Type.REMOVE_ROOM_MEMBERS -> {
                    Logger.debug("-> do nothing")
                }

                else -> throw Throwable("Implement here: $mode")
            }
        }

        override fun onConfirm() {
            Logger.debug("-> ")
            when (val mode = data.id) {
                // No member is passed here, so the removal target comes from view model state
                // rather than from the dialog data.
                DialogTypes.Type.REMOVE_ROOM_MEMBERS -> fragment.viewModel.removeMember()

                else -> throw Throwable("Implement here: $mode")
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate, so the conversation is set once per fragment instance rather than on
        // each view recreation.
        viewModel.initConversation(navArgs.chatId)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentMembersBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun findContainerView(view: View): View? {
        return view.findViewById(R.id.rl_container)
    }

    override fun initModel() {
        // Both observers are tied to viewLifecycleOwner, so they detach when the view is destroyed
        // and are registered again for a new view.
        viewModel.uiState.observe(viewLifecycleOwner) { onHeaderUpdated(it) }
        viewModel.dialogEvents.observe(viewLifecycleOwner, EventObserver(::renderDialog))

        val flow = viewModel.getMembersFlow(navArgs.chatId, navArgs.convId)
        // Collection runs only while the view is resumed, and collectLatest drops an unfinished
        // submitData as soon as a newer PagingData is emitted.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            flow.collectLatest { pagedMembersAdapter.submitData(it)}
        }
    }

    override fun findViews() {
        setupSearch()
        setupMembersList()
        requireBinding().fab.safeOnClick {
            // Navigation happens only inside the callback, once the view model supplies the
            // selection options.
            viewModel.openMemberSelection { options ->
                FragmentNavigator2.navigate(this, MembersFragmentDirections
                    .actionToSelectUsers(options)
                )
            }
        }
    }

    override fun initDependencies() {
        ScreenRouter.prepareExit(this)
        ChatsFragmentHelper.back(this)
    }

    private fun setupMembersList() {

        pagedMembersAdapter = MembersAdapter(
            sharedMediaListener = object : SharedMediaListener {
                override fun onRemoveClick(item: DisplayableGroupItem) {
                    viewModel.onRemoveMember(item)
                }
                override fun onItemClick(item: DisplayableGroupItem) {
                    // Items that are not UserItem are ignored, so tapping them does not navigate.
                    val user = item as? UserItem
                    user?.let {
                        FragmentNavigator2.navigate(
                            this@MembersFragment,
                            MembersFragmentDirections.actionToProfile(it.idProfile)
                        )
                    }
                }},
        )

        // Only a finished refresh updates the empty view. A refresh ending with 0 items shows it,
        // and one ending with 5 items hides it. Loading or error refresh states leave it as it
        // was.
        pagedMembersAdapter.addLoadStateListener {
            if (it.refresh is LoadState.NotLoading) {
                binding?.emptyView?.setVisible(pagedMembersAdapter.getItemCount() == 0)
                Logger.debug("adapterLog not loading ${pagedMembersAdapter.getItemCount()}")}

        }

        val divider =
            ContextCompat.getDrawable(requireBinding().membersList.context, R.drawable.divider)
        val dividerItem = DividerDecoration(divider, false, false, 90, 20)

        // The list uses a vertical LinearLayoutManager, with the divider decoration drawn between
        // rows.
        requireBinding().membersList.apply {
            this.itemAnimator = DefaultItemAnimator()
            this.addItemDecoration(dividerItem)
            this.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            this.adapter = pagedMembersAdapter
        }
    }

    private fun setupSearch() {
        requireBinding().searchView.setSearchTextChangeListener(
            object : SearchView.OnQueryTextListener {
                override fun onQueryChanged(query: CharSequence) {
                    // Every change in the query text is forwarded to the view model as a plain
                    // String.
                    viewModel.onSearchTextChanged(query.toString())
                }
            }
        )
        // The search back action reruns initDependencies, reusing the screen's exit and back
        // handling.
        requireBinding().searchView.setOnBackListener {
            initDependencies()
        }
    }

    override fun showError(errorContent: String) {
        viewModel.showError(errorContent)
    }

    private fun onHeaderUpdated(header: ChatHeader) {
        Logger.debug("-> $header")
        renderHeader(header)
    }

    private fun renderDialog(data: DialogData) {
        // A new handler is created for each dialog, so its callbacks act on that dialog's own
        // data.id.
        DialogType(requireContext(), data, DialogActionsHandler(data, this)).show()
    }

    private fun renderHeader(
        header: ChatHeader,
    ) {
        // setupViewsState runs first, then the title, subtitle and options are taken from the same
        // state object.
        setupViewsState(header)
        requireBinding().searchView.setTitleText(header.title)
        requireBinding().subtitle.text = header.subtitle
        applyHeaderOptions(header.options)
    }
}
