/*
 * Shows a notification settings screen with six switches and several clickable rows, and forwards
 * every user action to the view model by view id. Going the other way, the fragment collects the
 * view model's state while the view is resumed. A Loaded state sets each switch from a map keyed
 * by switch id. NavigateBack leaves the screen, and Dismiss runs the retry path. The fromLiveData
 * flag stops the switches from reporting changes that this code made itself, so the view model
 * only hears about user actions.
 */
package me.lordedex.feature.chats.presentation.settings.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import extensions.setSafeOnClickListener as setOnSafeClickListener
import databinding.NotificationsSettingsBinding
import navigation.ChatsFragmentHelper
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.feature.chats.presentation.settings.notifications.NotificationsSettingsFragmentViewModel.ViewState
import resources.R

@AndroidEntryPoint
class NotificationSettingsFragment : BaseFragment() {

    /**
     * Assigned only in setupListeners. If applySwitchStates runs before that, reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var switchIdList: List<SwitchCompat>
    private var binding: NotificationsSettingsBinding? = null
    private val viewModel by viewModels<NotificationsSettingsFragmentViewModel>()

    // Set while switch states are applied from the view state, so the change listeners ignore those updates
    private var fromLiveData = false

    /**
     * Valid only between onCreateView and onDestroyView. Outside that window, binding is null and
     * the !! throws NullPointerException.
     */
    private val bindingRef: NotificationsSettingsBinding
        get() = binding!!

    override fun findContentView(view: View): View {
        return view.findViewById<View>(R.id.contentContainer)
    }

    override fun showError(errorContent: String) {
        viewModel.onError(errorContent)
    }

    /**
     * Tells the view model to go back, then asks the chats helper to refresh this fragment. The
     * Dismiss state also takes this path.
     */
    override fun onRetry() {
        viewModel.onBack()
        ChatsFragmentHelper.refresh(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parentViewGroup: ViewGroup?,
        savedInstanceUIState: Bundle?
    ): View {
        binding = NotificationsSettingsBinding.inflate(inflater, parentViewGroup, false)
        return bindingRef.root
    }

    override fun initModel() {
        val stateFlow = viewModel.state
        // Collection is suspended while the view is not resumed. collectLatest cancels a handler
        // that is still running when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            stateFlow.collectLatest { state ->
                when (state) {
                    is ViewState.Loaded -> applySwitchStates(state)
                    ViewState.NavigateBack -> ChatsFragmentHelper.back(this@NotificationSettingsFragment)
                    ViewState.Dismiss -> onRetry()
                    else -> Unit
                }
            }
        }
    }

    private fun applySwitchStates(viewState: ViewState.Loaded) {
        // Setting isChecked fires the change listener during the assignment itself, so the
        // listeners see this flag and skip forwarding. Without it, every loaded state would be
        // sent back to the view model as six user changes.
        fromLiveData = true
        switchIdList.forEach { switch ->
            applySwitchState(switch = switch, viewState.switchStateMap)
        }
        fromLiveData = false
    }

    private fun applySwitchState(switch: SwitchCompat, switchStateMap: Map<Int, Boolean>) {
        val switchId = switch.id
        val isFromLiveData = fromLiveData
        Logger.log("-> args: switch id: $switchId, switchStates: $switchStateMap isFromLiveData: $isFromLiveData")
        // A switch whose id is missing from the map is unchecked. For example, a map holding only
        // switch1's id set to true leaves the other five switches off.
        val state = switchStateMap[switchId] ?: false
        switch.isChecked = state
    }

    override fun setupListeners() {
        val binding = bindingRef
        val viewModel = this.viewModel

        // Back button
        binding.ivBackBtn.setOnSafeClickListener {
            viewModel.onBack()
        }

        // Each row passes its own view id, which is how the view model tells the clicks apart.
        binding.lAppNotifications.setOnSafeClickListener {
            viewModel.onViewClicked(binding.lAppNotifications.id)
        }
        binding.tvSoundMessage.setOnSafeClickListener {
            viewModel.onViewClicked(binding.tvSoundMessage.id)
        }
        binding.tvSoundGroup.setOnSafeClickListener {
            viewModel.onViewClicked(binding.tvSoundGroup.id)
        }
        binding.tvSoundChannels.setOnSafeClickListener {
            viewModel.onViewClicked(binding.tvSoundChannels.id)
        }

        val switchIdList = listOf(
            binding.switch1,
            binding.switch2,
            binding.switch3,
            binding.switch4,
            binding.switch5,
            binding.switch6
        )
        switchIdList.forEach { switch ->
            switch.setOnCheckedChangeListener { buttonView, isChecked ->
                onSwitchChanged(viewModel, buttonView, isChecked)
            }
        }
        this.switchIdList = switchIdList
    }

    private fun onSwitchChanged(
        viewModel: NotificationsSettingsFragmentViewModel,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // Drops the changes made by applySwitchStates, so only user toggles reach the view model.
        if (fromLiveData) {
            return
        }
        viewModel.onCheckedChangeSwitchListener(buttonView.id, isChecked)
    }

}
