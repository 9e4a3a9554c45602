/*
 * Shows the user's subscribed channels as a paged vertical list with an empty-state container.
 * Taps on a channel or on the find and create buttons navigate away, while swipes, errors, dialog
 * results and mute choices go to TabChannelsViewModel. onCreateView creates the binding and
 * onDestroyView clears it, and initViews and initModel both need a live view between those two
 * calls. initModel observes the view model's LiveData and feeds its paging flow into
 * ChannelsAdapter. Dialog and mute events arrive wrapped in Event and are shown only when
 * getContentOrNullIfUsed returns content.
 */
package me.lordedex.feature.chats.presentation.channels.subscribed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import channellist.ChannelsAdapter
import channelstab.ChannelsDirections
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentTabChannelsBinding
import dialogs.DialogData
import extensions.hideKeyboard
import extensions.setOnBackClickListener as setOnBackClick
import extensions.setSafeOnClickListener as onSingleClick
import items.ChannelItem
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.SwipeAction
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigateTo
import me.lordedex.core.utils.ui.dialog.mute.MuteDialog
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import presentation.BaseFragment
import recycler.EmptyListObserver as EmptyStateListener
import recycler.registerEmptyListObserver

@AndroidEntryPoint
class TabChannelsFragment : BaseFragment(), DialogHost<Context> {

    /**
     * Holds the view binding only from onCreateView until the end of onDestroyView and is null
     * outside that window.
     */
    private var binding: FragmentTabChannelsBinding? = null
    /**
     * The !! makes any read while binding is null throw a NullPointerException, so callers must
     * stay inside the view's lifetime.
     */
    private val requireBinding get() = binding!!

    /**
     * Both references point into toolbarLayout and are set in onCreateView, cleared in
     * onDestroyView and handed out by provideEmptyView and provideFooterView.
     */
    private var emptyView: TextView? = null
    private var footerView: View? = null

    // Dialog showing is delegated to this helper
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

    private val viewModel: TabChannelsViewModel by viewModels()

    /**
     * Created lazily once per fragment instance, so the adapter outlives each view. That is why
     * onDestroyView detaches it from the RecyclerView and removes its observer.
     */
    private val adapter by lazy {
        ChannelsAdapter(object : ChannelsAdapter.ChannelActionListener {

            override fun onChannelClick(channelId: String) {
                Logger.debug("-> args: channelId: $channelId")

                // navigate to the selected channel
                navigateTo(this@TabChannelsFragment, ChannelsDirections.actionToChannel(channelId))
            }

            // The fragment keeps no swipe state, so the view model decides what each SwipeAction
            // does to the entity.
            override fun onSwipeAction(swipeAction: SwipeAction, channelEntity: ChannelEntity) {
                // forward swipe actions to the view model
                viewModel.onSwipeAction(swipeAction, channelEntity)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment returns the root and the framework attaches
        // it to the container.
        binding = FragmentTabChannelsBinding.inflate(inflater, container, false)

        val emptyTextView = requireBinding.toolbarLayout.tvEmpty
        setEmptyView(emptyTextView)

        val footerView = requireBinding.toolbarLayout.footer
        setFooterView(footerView)

        return requireBinding.root
    }

    /**
     * The observer is removed first because emptyStateListener reads requireBinding, and a
     * callback after binding is set to null would throw. Clearing the RecyclerView's adapter stops
     * the long-lived adapter from holding a reference to the destroyed view.
     */
    override fun onDestroyView() {
        adapter.unregisterAdapterDataObserver(emptyStateListener)
        requireBinding.rvChannels.adapter = null
        super.onDestroyView()
        setEmptyView(null)
        setFooterView(null)
        binding = null
    }


    /**
     * Toggles lEmptyContainer from the adapter's empty state, so with zero items the container
     * shows and with any items it hides.
     */
    private val emptyStateListener = object : EmptyStateListener() {
        override fun onEmptyStateChanged(isEmpty: Boolean) {
            val emptyContainer = this@TabChannelsFragment.requireBinding.lEmptyContainer
            emptyContainer.isVisible = isEmpty

            Logger.info("set empty container visible: $isEmpty, ${emptyContainer.isVisible}")
        }
    }

    /**
     * The empty container starts visible until the observer reports the first real state. The
     * observer is registered each time the view is built, which pairs with the unregister in
     * onDestroyView.
     */
    private fun initList(binding: FragmentTabChannelsBinding): Unit = with(binding) {
        with(lEmptyContainer) {
            isVisible = true
        }

        with(rvChannels) {
            layoutManager = LinearLayoutManager(this@TabChannelsFragment.context, RecyclerView.VERTICAL, false)
            adapter = this@TabChannelsFragment.adapter
        }

        adapter.registerEmptyListObserver(emptyStateListener)
    }

    fun provideViewModel(): TabChannelsViewModel = viewModel

    fun setFooterView(view: View?) {
        this.footerView = view
    }

    fun setEmptyView(view: TextView?) {
        this.emptyView = view
    }

    /**
     * All three observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
     * even though the view model lives on.
     */
    override fun initModel(): Unit = with(provideViewModel()) {

        uiState.observe(viewLifecycleOwner, ::renderUiData)
        muteEvents.observe(viewLifecycleOwner, ::handleMuteEvent)
        dialogEvents.observe(viewLifecycleOwner, ::handleDialogEvent)

        // Collection pauses while the view is below RESUMED. collectLatest cancels a pending
        // submitData when a newer PagingData arrives, because submitData suspends for as long as
        // its generation is active.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            this@with.pagingFlow.collectLatest { submitPagingData(it) }
        }
    }

    /**
     * Reads requireBinding, so it must run after onCreateView and before onDestroyView.
     */
    override fun initViews() = with(requireBinding) {
        with(toolbarLayout.searchView) {
            setTitleText(getString(R.string.channels))
            setVisibilitySearchIcon(false)
            setOnBackClick { handleBack() }
        }

        with(fabFindChannel) {
            onSingleClick {
                // navigate to the channel search screen
                navigateTo(this@TabChannelsFragment, ChannelsDirections.actionToFindChannels())
            }
        }
        // Leads to the same search destination as fabFindChannel.
        with(btnFindChannels) {
            onSingleClick {
                // navigate to the channel search screen
                navigateTo(this@TabChannelsFragment, ChannelsDirections.actionToFindChannels())
            }
        }
        with(tvCreateChannel) {
            onSingleClick {
                // navigate to the channel creation screen
                navigateTo(this@TabChannelsFragment, ChannelsDirections.actionToCreateChannel())
            }
        }
        // Leads to the same creation destination as tvCreateChannel.
        with(fabCreateChannel) {
            onSingleClick {
                // navigate to the channel creation screen
                navigateTo(this@TabChannelsFragment, ChannelsDirections.actionToCreateChannel())
            }
        }

        initList(this)
    }

    /**
     * Hides the keyboard before leaving so it does not stay open over the previous screen.
     */
    fun handleBack() {
        hideKeyboard()
        navigateBack()
    }

    /**
     * Errors are not displayed here; they are handed to the view model to handle.
     */
    override fun showError(errorContent: String) {
        provideViewModel().onError(errorContent)
    }


    override fun findContentView(view: View): View = view.findViewById(R.id.container)

    fun provideFooterView(): View? = footerView

    fun provideEmptyView(): TextView? = emptyView

    /**
     * Suspends while the adapter consumes this PagingData, which is why it is called from a
     * coroutine.
     */
    private suspend fun submitPagingData(data: PagingData<ChannelItem>) {
        adapter.submitData(data)
    }

    /**
     * activity may be null when the fragment is detached, and that nullable value is passed on
     * unchanged as the dialog context.
     */
    private fun handleDialogEvent(event: Event<DialogData>) {
        event.getContentOrNullIfUsed()?.let { data ->
            showDialog(
                context = activity,
                dialogData = data,
                fragment = this,
                dialogCallback = ::dispatchDialogAction
            )
        }
    }

    private fun dispatchDialogAction(result: DialogResult) {
        viewModel.onDialogResult(result)
    }


    /**
     * The pair is destructured into the preselected mute option and the channel id the choice
     * applies to.
     */
    private fun handleMuteEvent(event: Event<Pair<MuteOption, String>>) {
        event.getContentOrNullIfUsed()?.let { (option, uid) ->
            showMuteDialog(option, uid)
        }
    }

    // The dialog's selection listener passes the chosen position and the id on to viewModel.onMuteChosen
    private fun showMuteDialog(initPosition: MuteOption, uid: String) {
        Logger.debug("-> args: initPosition: $initPosition")

        val dialog = MuteDialog(
            requireContext(),
            initPosition,
            object : MuteDialog.MuteSelectionListener {
                // i is the selected position reported by MuteDialog, sent together with the
                // channel id.
                override fun onOptionSelected(i: Int) {
                    viewModel.onMuteChosen(i, uid)
                }
            }
        )
        dialog.show()
    }

    // Delegate dialog showing to the behaviour helper
    override fun showDialog(
        context: Context?,
        dialogData: DialogData,
        fragment: Fragment,
        dialogCallback: DialogCallback
    ) {
        dialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)
    }
}
