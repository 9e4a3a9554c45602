/*
 * Shows the recent-calls tab: a list of past calls fed from the view model, a toolbar with search
 * and dialer, buttons that start a new call, and dialogs the view model asks for. The view is
 * inflated in onCreateView. initViews then builds the adapter and the list, and initModel
 * subscribes to the view model's streams. initModel must run after initViews, because it submits
 * data to recentAdapter, a lateinit property that only initViews assigns. Taps on list items go to
 * view model methods, some of them behind permission helpers. The view model answers with Action
 * values, which handleUiEvent turns into navigation or dialogs. onDestroyView detaches the
 * listeners and drops the binding.
 */
package me.lordedex.feature.chats.presentation.recents

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import battery.BatteryOptimizationsDialog
import callstab.BaseTabFragment
import callstab.CallsTabDirections
import callstab.TabUiData
import databinding.TabCallsBinding
import dagger.hilt.android.AndroidEntryPoint
import di.inject
import dialer.DialerDialog
import dividers.DividerDecoration
import recycler.EmptyListObserver
import recycler.registerEmptyListObserver
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.navigateTo
import me.lordedex.core.utils.ui.custom_views.SearchView
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import me.lordedex.feature.chats.presentation.users_search.UserSearchType
import permissions.withCallPermissions
import permissions.withContactsPermission
import permissions.withVideoCallPermissions
import recentlist.RecentsAdapter
import recentlist.RecentsCallbacks
import com.zalrebex.lordedex.R
import decorations.ItemSpacingDecoration
import dialogs.DialogData as DialogDataTextWithButtons
import utils.setClickListener
import utils.setVisible

@AndroidEntryPoint
class TabCallsFragment : BaseTabFragment(), DialogHost<Context> {

    /**
     * Holds a value only between onCreateView and onDestroyView, so the fragment does not keep a
     * destroyed view hierarchy.
     */
    private var viewBinding: TabCallsBinding? = null
    override var titleView: TextView? = null
    override var bottomDividerView: View? = null

    /**
     * Throws if used outside the window from onCreateView to onDestroyView, so every caller must
     * run while the view exists.
     */
    private val binding get() = viewBinding!!

    /**
     * Shows the empty-state container whenever the adapter reports that its empty state changed.
     * It is registered on each new adapter in createRecentsAdapter and unregistered in
     * onDestroyView.
     */
    private val emptyObserver = object : EmptyListObserver() {
        override fun onEmptyStateChanged(empty: Boolean) {
            binding.lEmptyContainer.isVisible = empty
            Logger.debug("set empty container visible: $empty, ${binding.lEmptyContainer.isVisible}")
        }
    }

    override val viewModel: TabCallsViewModel by viewModels()
    private val dialogBehaviour =
        me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl<Context>()

    private lateinit var recentAdapter: RecentsAdapter
    /**
     * Created once per fragment instance, not per view. Both buttons report acceptance to the view
     * model, so declining counts the same as opening the settings. The first button also launches
     * the system screen for battery optimization exemptions.
     */
    private val batteryDialog: DialogFragment = BatteryOptimizationsDialog().apply {
        setActions(
            {
                val intent = Intent(
                    Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                )
                startActivity(intent)
                viewModel.onBatteryOptimizationsAccepted()
            },
            {
                viewModel.onBatteryOptimizationsAccepted()
            })
    }

    private val searchOpenListener = object : SearchView.OnSearchOpenClickListener {
        override fun onSearchOpenClick() {
            navigateTo(CallsTabDirections.actionToUserSearch(UserSearchType.RECENT_CALLS))
        }
    }

    /**
     * Forwards the scroll state to the view model, and the vertical delta dy on each scroll step,
     * for example a positive dy while the list moves toward later items.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            viewModel.onTabScrolled(newState)
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            viewModel.onTabScrolledBack(dy)
        }
    }

    /**
     * Video calls and onCallClick pass through permission helpers before they reach the view
     * model. onAudioCallClick goes straight to onRecentItemClicked with no permission wrapper, so
     * the view model must not assume call permissions on that path.
     */
    private fun createRecentsAdapter(): RecentsAdapter {
        return RecentsAdapter(
            object : RecentsCallbacks {
                override fun onVideoCallClick(conversationId: String) {
                    withVideoCallPermissions(this@TabCallsFragment) {
                        viewModel.onVideoCallClicked(conversationId)
                    }
                }

                override fun onAudioCallClick(
                    conversationId: String,
                    calleePhone: Boolean,
                    phoneOrXmpp: Boolean,
                    useDisplayName: Boolean,
                ) {
                    viewModel.onRecentItemClicked(
                        conversationId,
                        calleePhone,
                        phoneOrXmpp,
                        useDisplayName,
                    )
                }

                override fun onCallClick(
                    conversationId: String,
                    isCallee: Boolean,
                    nameIsAccurate: Boolean,
                    phoneIsAccurate: Boolean,
                    useDisplayName: Boolean,
                ) {
                    withCallPermissions(this@TabCallsFragment) {
                        viewModel.onAudioCallClicked(conversationId, isCallee, nameIsAccurate, phoneIsAccurate, useDisplayName)
                    }
                }
            }
        ).also {
            // Ties the empty-state observer to this adapter, so the empty container follows the
            // list contents.
            it.registerEmptyListObserver(emptyObserver)
        }
    }

    override fun initViews() {
        // Builds a new adapter each time the view is created, so no adapter outlives an earlier
        // view.
        this.recentAdapter = createRecentsAdapter()
        binding.toolbar.searchView.apply {
            setVisibilityDialerButton(true)
            setVisibilitySearchIcon(true)
            setTitleText(getString(R.string.recents_title))
            // The dialer dialog is shown only while the fragment has a host activity; when
            // activity is null the tap does nothing.
            setOnDialerClickListener(object : me.lordedex.core.utils.ui.custom_views.SearchView.OnDialerClickListener{
                override fun onDialerClick() {
                    val dialog = DialerDialog()
                    activity?.let {
                        dialog.show(it.supportFragmentManager, dialog.tag)
                    }
                }
            })
            setSearchOpenButtonClickListener(searchOpenListener)
        }
        // The floating button and the in-layout create button lead to the same place: user
        // selection with conference limit options.
        binding.fabCreateCall.setClickListener {
            navigateTo(
                CallsTabDirections.actionToUserSelection(SelectionOptions.ConferenceLimitOptions())
            )
        }

        (binding.btnCreateCall).setClickListener {
            navigateTo(
                CallsTabDirections.actionToUserSelection(SelectionOptions.ConferenceLimitOptions())
            )
        }

        setupRecycler()
    }

    private fun setupRecycler() {
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = recentAdapter
            addOnScrollListener(scrollListener)
            // Decorations go on after the adapter and the scroll listener, all on the same
            // RecyclerView.
            addDecorations(this)
        }
    }

    override fun initModel() {
        viewModel.apply {

            // launchWhenResumed pauses collection while the view is not resumed. collectLatest
            // cancels the handling of an older value when a newer one arrives, so only the latest
            // data ends up in the adapter.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                recentCalls.collectLatest {
                    recentAdapter.submitData(it)
                }
            }

            // Each TabUiData value goes through renderUi to the base class's applyUiData.
            uiLiveData.observe(viewLifecycleOwner, ::renderUi)

            fabVisibleEvents.observe(viewLifecycleOwner, EventObserver { visible ->
                binding.fabCreateCall.setVisible(visible)
            })

            // Dialog requests are wrapped in EventObserver, and the result of each dialog goes
            // back to the view model in processDialog.
            dialogEvents.observe(viewLifecycleOwner, EventObserver {
                processDialog(it)
            })

            lordedexOutPriceLiveData.observe(viewLifecycleOwner, EventObserver {
                processLordedexOutDialog(it)
            })

            // One-off actions follow the same resumed-only, latest-wins collection as the
            // recent-calls list.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                actions().collectLatest {
                    handleUiEvent(it)
                }
            }

            // Called last, after every observer and collector is attached, so anything it triggers
            // has a listener.
            onCallsTabOpened()
        }
    }

    /**
     * Sets the empty container straight from the current item count on each resume. For example, 0
     * items shows it and 3 items hide it, whatever the observer last reported.
     */
    override fun onResume() {
        super.onResume()

        val isEmpty = (recentAdapter.itemCount == 0)
        binding.lEmptyContainer.isVisible = isEmpty
    }

    private fun processDialog(dialogData: DialogDataTextWithButtons) {
        // The chosen result is passed back unchanged to the view model.
        showDialog(requireActivity(), dialogData, this) { result ->
            viewModel.onDialogResult(result)
        }
    }

    /**
     * The number confirmed in the price dialog is called out of Lordedex.
     */
    private fun processLordedexOutDialog(dialogData: LordedexOutPriceUI) {
        showPriceDialog(dialogData, this) { number ->
            viewModel.onAcceptLordedexOutCall(number)
        }
    }

    /**
     * The divider is inset 90 on the left and 20 on the right. The spacing decoration is added
     * after the divider, so it is the second item decoration.
     */
    private fun addDecorations(view: RecyclerView) {
        val dividerDrawable = ContextCompat.getDrawable(view.context, R.drawable.divider)
        view.addItemDecoration(
            DividerDecoration(
                dividerDrawable,
                false,
                false,
                sLeftPadding = 90,
                sRightPadding = 20
            )
        )

        view.addItemDecoration(ItemSpacingDecoration())
    }

    /**
     * The when covers five Action types. User chats and group chats both open the same details
     * destination and differ only in the id they pass.
     */
    private fun handleUiEvent(action: TabCallsViewModel.Action) {
        when (action) {
            is TabCallsViewModel.Action.OpenUserChat -> {
                navigateTo(CallsTabDirections.actionToDetails(action.userId))
            }
            is TabCallsViewModel.Action.RequestContactPermissions -> {
                with(viewModel) {
                    // The permission helper takes two callbacks: the first calls
                    // onContactPermissionsRequested and the second
                    // onPermissionReadContactsGranted.
                    withContactsPermission(this@TabCallsFragment, {
                        onContactPermissionsRequested()
                    }, {
                        onPermissionReadContactsGranted()
                    })
                }
            }
            is TabCallsViewModel.Action.OpenGroupChat -> {
                navigateTo(CallsTabDirections.actionToDetails(action.groupId))
            }
            is TabCallsViewModel.Action.SelectContacts -> {
                navigateTo(CallsTabDirections.actionToUserSelection(action.options))
            }
            is TabCallsViewModel.Action.DisableBatteryOptimizations -> {
                showBatteryDialog()
            }
        }
    }

    private fun showBatteryDialog() {
        // Shown through the activity's fragment manager under a fixed tag, using the single
        // instance created with the fragment.
        batteryDialog.show(requireActivity().supportFragmentManager, "BatteryOptimizationsDialog")
    }

    /**
     * Public entry point used as the method reference for uiLiveData; it only forwards to
     * applyUiData.
     */
    fun renderUi(uiData: TabUiData) {
        applyUiData(uiData)
    }

    /**
     * The observer and the scroll listener are removed before the binding is cleared, because
     * reaching recyclerView needs binding, which throws once viewBinding is null.
     */
    override fun onDestroyView() {
        recentAdapter.unregisterAdapterDataObserver(emptyObserver)
        binding.recyclerView.removeOnScrollListener(scrollListener)
        super.onDestroyView()

        titleView = null
        bottomDividerView = null
        viewBinding = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container. The toolbar title and bottom divider are
        // then exposed through the overridden properties.
        viewBinding = TabCallsBinding.inflate(inflater, container, false)
        titleView = binding.toolbar.title
        bottomDividerView = binding.toolbar.bottomDivider

        return binding.root
    }

    /**
     * Error handling is left to the view model, which receives the error text as it is dismissed.
     */
    override fun onError(errorContent: String) {
        viewModel.onErrorDismissed(errorContent)
    }

    /**
     * Implements DialogHost by delegating to the shared dialog behaviour object. showPriceDialog
     * below uses the same object.
     */
    override fun showDialog(
        context: Context?,
        dialogData: DialogDataTextWithButtons,
        fragment: Fragment,
        dialogCallback: DialogCallback,
    ) {
        dialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)
    }

    fun showPriceDialog(
        dialogData: LordedexOutPriceUI,
        fragment: Fragment,
        action: (String) -> Unit,
    ) {
        dialogBehaviour.showPriceDialog(dialogData, fragment, action)
    }

    /**
     * Injection is done through the inject helper, in addition to the AndroidEntryPoint
     * annotation.
     */
    override fun setupInjection() {
        inject(this)
    }

    /**
     * The tab supplies no header view to the base class.
     */
    override fun provideHeaderView(view: View): View? {
        return null
    }
}
