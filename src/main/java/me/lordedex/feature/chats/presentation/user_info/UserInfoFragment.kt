/*
 * Shows another user's profile screen and routes every action on it through UserInfoViewModel.
 * onCreate starts the view model with the profile id and contact taken from the navigation
 * arguments. initModel then subscribes the render methods to the view model's LiveData and flows.
 * Taps on the buttons call view model methods, and the view model's ViewEvents come back here as
 * navigation. Dialogs go through a UsingDialogBehaviourImpl, and their results are passed back to
 * the view model.
 */
package me.lordedex.feature.chats.presentation.user_info

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import extensions.copyToClipboard as copyText
import extensions.hideKeyboard
import extensions.setDebouncedClick
import extensions.setOnClick
import extensions.setTextOrHide
import extensions.setVisibleIf
import utils.setVisible as setVisibleOrGone
import extensions.showToast as showShortToast
import utils.showToast
import com.google.android.material.appbar.AppBarLayout
import dagger.hilt.android.AndroidEntryPoint
import dialogs.DialogData as DialogDataTextWithButtons
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigateTo
import me.lordedex.core.utils.ui.dialog.mute.MuteOption as Mute
import me.lordedex.core.utils.ui.dialog.mute.MuteDialog
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.feature.chats.presentation.user_info.UserInfoViewModel.ViewEvent
import logging.logDebug
import java.io.File
import sharedmedia.SharedMediaUiData
import sharedmedia.SharedMediaAdapter
import sharedmedia.SharedMediaListener
import analytics.Analytics
import com.zalrebex.lordedex.R
import permissions.withCallPermissions
import permissions.withVideoCallPermissions
import databinding.FragmentUserInfoBinding
import userinfo.UserInfoFragmentArgs
import state.UserInfoUiState
import userinfo.UserInfoDirections
import userinfo.BaseProfileFragment
import routing.navigateBack

@AndroidEntryPoint
class UserInfoFragment : BaseProfileFragment(), DialogHost<Context> {

    override fun getRootContainer(view: View): View? {
        return view.findViewById(R.id.lRootContainer)
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Reading the binding getter outside
     * that window throws, so view work must stay tied to the view lifecycle.
     */
    private var _binding: FragmentUserInfoBinding? = null
    private val binding get() = _binding!!
    /**
     * Receives all three dialog kinds this fragment shows, so DialogHost is met by forwarding
     * rather than by building dialogs here.
     */
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()
    val navArgs: UserInfoFragmentArgs by navArgs()
    private val viewModel: UserInfoViewModel by viewModels()
    /**
     * lateinit: assigned in initSharedMediaList, which must run before renderSharedMedia is first
     * called, or the access throws.
     */
    private lateinit var sharedMediaAdapter: SharedMediaAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before any view exists, so the view model has the profile id and
        // contact before initModel starts observing it.
        viewModel.initViewModel(navArgs.profileId, navArgs.contact)
    }

    override fun analyticsScreen(): Analytics.Screen {
        return Analytics.Screen.PROFILE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentUserInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the old view hierarchy after it is destroyed.
        _binding = null
    }


    override fun getAppBarLayout(view: View): AppBarLayout {
        return view.findViewById(R.id.lAppBarLayout)
    }

    override fun initViews() {
        val model = viewModel

        with(binding) {
            toolbarMain.ivBackButton
                .setDebouncedClick {
                    goBack()
                }
            btnVideoCall.setDebouncedClick {
                // The view model call runs only inside the permission helper's callback. The audio
                // button below does the same with withCallPermissions.
                withVideoCallPermissions(this@UserInfoFragment) { model.onVideoCallPressed() }
            }
            btnAudioCall.setDebouncedClick {
                withCallPermissions(this@UserInfoFragment) { model.onAudioCallPressed() }
            }
            btnChat.setDebouncedClick {
                model.onChatClicked()
            }
            tvBackground.setDebouncedClick {
                "Will be implemented soon".showToast(requireContext())
            }
            lMuteItem.setDebouncedClick {
                model.onMuteClicked()
            }
            tvBlockUser.setDebouncedClick {
                model.onBlockClicked()
            }
            tvUnblockUser.setDebouncedClick {
                model.onUnblockUser()
            }

            tvShortName.setOnClick {
                copyPhoneNumber()
            }
        }
        initSharedMediaList()
    }

    /**
     * Nothing is displayed here. The message is handed to the view model's onErrorDismissed
     * instead.
     */
    override fun showError(errorContent: String) {
        viewModel.onErrorDismissed(errorContent)
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogDataTextWithButtons,
        fragment: Fragment,
        dialogCallback: DialogCallback,
    ) {
        dialogBehaviour.showDialog(
            context,
            dialogData,
            fragment,
            dialogCallback,
        )
    }

    fun showNumberConfirmation(fragment: Fragment, numbers: List<String>) {
        dialogBehaviour.showNumberConfirmation(
            fragment = fragment,
            numbers = numbers,
        )
    }

    fun showPriceDialog(dialogData: LordedexOutPriceUI, fragment: Fragment, action: (String) -> Unit) {
        dialogBehaviour.showPriceDialog(
            dialogData = dialogData,
            fragment = fragment,
            action = action,
        )
    }

    // Copies the short name text to the clipboard
    private fun copyPhoneNumber() {
        copyText(binding.tvShortName.text.toString())
        showShortToast(getString(R.string.copied))
    }

    override fun goBack() {
        navigateBack()
    }

    override fun initModel() {
        with(viewModel) {
            // uiLive, muteLive, lordedexOutPrice, dialogLive and listLive are all bound to
            // viewLifecycleOwner, so they stop delivering when the view is destroyed. For the last
            // four, EventObserver passes the unwrapped payload to the handler.
            uiLive.observe(viewLifecycleOwner) {
                renderUi(it)
            }
            muteLive.observe(
                viewLifecycleOwner,
                EventObserver(this@UserInfoFragment::renderMute),
            )
            lordedexOutPrice.observe(
                viewLifecycleOwner,
                EventObserver(this@UserInfoFragment::processLordedexOutDialog),
            )
            dialogLive.observe(
                viewLifecycleOwner,
                EventObserver(this@UserInfoFragment::processDialogEvent),
            )
            listLive.observe(
                viewLifecycleOwner,
                EventObserver(this@UserInfoFragment::processnNmberConfirmation),
            )
            val lastOnlineFlow = profileIdFlow
            // launchWhenResumed suspends each collector while the view is below RESUMED and
            // cancels it when the view is destroyed. collectLatest drops an unfinished handler
            // when a newer value arrives.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                lastOnlineFlow.collectLatest {
                    setTextOrHide(textView = binding.tvLastOnline, text = it)
                }
            }
            // Uses the profile id from the navigation args directly rather than a value taken from
            // the view model.
            val sharedMediaFlow = observeSharedMedia(profileId = navArgs.profileId)
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                sharedMediaFlow.collectLatest {
                    renderSharedMedia(it)
                }
            }
            val eventsFlow = effects
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                eventsFlow.collectLatest {
                    handleState(it)
                }
            }
        }
    }

    override fun toolbarTitleView(view: View): TextView {
        return view.findViewById(R.id.tvTitle)
    }

    private fun handleState(state: ViewEvent) {
        // The keyboard is hidden for every event, including the ones that the else branch ignores.
        hideKeyboard()
        when (state) {
            ViewEvent.Close -> {
                goBack()
            }

            is ViewEvent.ShowPager -> {
                navigateTo(UserInfoDirections.toPager(state.data))
            }

            is ViewEvent.GoToChat -> {
                navigateTo(UserInfoDirections.toChat(state.chatId))
            }

            else -> Unit
        }
    }

    private fun renderSharedMedia(data: SharedMediaUiData) = with(binding) {
        val items = data.items
        val hasMedia = items.isNotEmpty()
        // The container is hidden when the list is empty, but the adapter items and the count text
        // are still updated.
        setVisibleIf(lMainContainerMediaFiles, hasMedia)
        sharedMediaAdapter.setItems(items)
        tvMediaFiles.text = data.countText
    }

    private fun renderUi(uiData: UserInfoUiState) = with(binding) {
        bindUiState(uiUserState = uiData)
        logDebug("-> args: uiData: $uiData")
        toolbarMain.ivActionButton
            .apply {
                // The toolbar action button is always hidden and disabled here, though its icon is
                // still set from the state.
                setVisibleOrGone(false)
                isEnabled = false
                setImageResource(uiData.toolbarIconRes)
            }
        setVisibleIf(fab, false)
        setTextOrHide(
            textView = profileNameView(),
            text = uiData.fullName,
        )
        setTextOrHide(
            textView = tvPhone,
            text = uiData.phone,
        )
        setTextOrHide(
            textView = tvShortName,
            text = uiData.displayShortLink,
        )
        setAvatar(uiPhotoData = uiData.avatarPath)
        // Only a String or a File yields a clickable avatar. For example, File("/x/a.jpg") gives
        // "/x/a.jpg", while any other type or null gives null and no click listener is set.
        val imagePath = when (uiData.avatarPath) {
            is String -> uiData.avatarPath
            is File -> uiData.avatarPath.absolutePath
            else -> null
        }
        if (!imagePath.isNullOrEmpty()) {
            avatarView().setDebouncedClick {
                // Captures this state's path and name. The orEmpty call passes "" when fullName is
                // null.
                viewModel.onProfileUpdated(avatarPath = imagePath, fullName = uiData.fullName.orEmpty())
            }
        }
        setVisibleIf(view = ctaButtonsContainer, condition = !uiData.isOwnProfile)
        setVisibleIf(view = lMuteItem, condition = uiData.isMuteAvailable)
        setVisibleIf(tvBackground, false)
        setVisibleIf(tvClearChatMedia, false)
        setVisibleIf(lDividerBackground, false)
        setVisibleIf(lDividerMute, uiData.isMuteAvailable)
        // This call comes after the isOwnProfile-only call above, so it is the condition the
        // container ends up with: shown for contacts or your own profile.
        setVisibleIf(ctaButtonsContainer, uiData.isInContacts || uiData.isOwnProfile)
        setMuteState(
            if (uiData.mute != null) {
                Mute.toDisplayString(uiData.mute!!, requireContext())
            } else {
                getString(R.string.off)
            },
        )
        setVisibleIf(pbMute, uiData.isMuteLoading)
        // The block and unblock items are driven by the same flag, so exactly one of them is
        // visible.
        setVisibleIf(tvBlockUser, !uiData.blocked)
        setVisibleIf(tvUnblockUser, uiData.blocked)
    }

    /**
     * Always hides the mute progress bar. When called from renderUi, the isMuteLoading
     * visibility is applied again right after.
     */
    private fun setMuteState(state: String) = with(binding) {
        setVisibleIf(pbMute, false)
        tvMuteState.text = state
        setVisibleIf(tvMuteState, true)
    }

    private fun processnNmberConfirmation(numbers: List<String>) {
        // The number list from listLive is shown as a confirmation dialog hosted by this fragment.
        showNumberConfirmation(this, numbers)
    }

    private fun processLordedexOutDialog(dialogData: LordedexOutPriceUI) {
        showPriceDialog(dialogData, this) {
            // The string chosen in the price dialog is passed to onNumberSelected.
            viewModel.onNumberSelected(it)
        }
    }

    private fun processDialogEvent(dialogData: DialogDataTextWithButtons) {
        // Uses the activity as the dialog context. The callback result goes to onDialogResult.
        showDialog(requireActivity(), dialogData, this) {
            viewModel.onDialogResult(it)
        }
    }

    private fun renderMute(mute: Mute) {
        logDebug("-> args: initPosition: $mute")
        // The current Mute value is passed as the preselected item. The user's choice comes back
        // as an Int position and is forwarded to onMuteChosen.
        val dialog = MuteDialog(
            context = requireContext(),
            selectedItemIndex = mute,
            muteSelectionListener = object : MuteDialog.MuteSelectionListener {
                override fun onOptionSelected(position: Int) {
                    viewModel.onMuteChosen(position)
                }
            },
        )
        dialog.show()
    }

    private fun initSharedMediaList() = with(binding) {
        // Item clicks are forwarded to onGroupItemClicked. Long clicks do nothing.
        sharedMediaAdapter = SharedMediaAdapter(
            listener =
            object : SharedMediaListener {
                override fun onItemClick(item: DisplayableGroupItem) {
                    viewModel.onGroupItemClicked(item)
                }

                override fun onItemLongClick(item: DisplayableGroupItem) {
                }
            },
        )
        rvGroupMedia.itemAnimator = DefaultItemAnimator()
        // Lays the shared media out in a single horizontal row that is not reversed.
        rvGroupMedia.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false,
        )
        rvGroupMedia.adapter = sharedMediaAdapter
    }
}
