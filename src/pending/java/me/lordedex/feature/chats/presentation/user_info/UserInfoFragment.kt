package me.lordedex.feature.chats.presentation.user_info

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import co.copyText
import co.hideKeyboard
import co.setDebouncedClick
import co.setOnClick
import co.setTextOrHide
import co.setVisibleIf
import co.setVisibleOrGone
import co.showShortToast
import co.showToast
import com.google.android.material.appbar.AppBarLayout
import dp.DialogDataTextWithButtons
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigateTo
import me.lordedex.core.utils.ui.dialog.mute.Mute
import me.lordedex.core.utils.ui.dialog.mute.MuteDialog
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.feature.chats.presentation.user_info.UserInfoViewModel.ViewEvent
import lu.logDebug
import java.io.File
import kr.SharedMediaUiData
import lr.SharedMediaAdapter
import lr.SharedMediaListener
import oo.Analytics
import qp.R
import rr.startAudioCall
import rr.startVideoCall
import tm.NumberResult
import tp.FragmentUserInfoBinding
import us.UserInfoFragmentArgs
import us.UserInfoUiState
import us.UserInfoDirections
import us.BaseProfileFragment
import jp.XmppStatusProvider
import jp.ChatInfoListener
import yp.navigateBack

/**
 * Profile screen for one contact. It shows name, avatar, last-online text, shared media, mute and
 * block controls. Dialogs are shown through dialogBehaviour, and results go to the view model.
 */
class UserInfoFragment : BaseProfileFragment(), DialogHost, XmppStatusProvider, ChatInfoListener {

    override fun getRootContainer(view: View): View? {
        return view.findViewById(R.id.lRootContainer)
    }

    private var _binding: FragmentUserInfoBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()
    val navArgs: UserInfoFragmentArgs by navArgs()
    private val viewModel: UserInfoViewModel by viewModels()
    private lateinit var sharedMediaAdapter: SharedMediaAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every fragment creation, including re-creation after a configuration change,
        // while the viewModels() instance may be retained. Nav args are read here, before any view
        // exists.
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
        // The fragment can outlive its view, so the binding is dropped here to release the view
        // hierarchy.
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
                this@UserInfoFragment.startVideoCall { model.onVideoCallPressed() }
            }
            btnAudioCall.setDebouncedClick {
                this@UserInfoFragment.startAudioCall { model.onAudioCallPressed() }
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

            // The key strings must match the ones used by the dialog that sets the result. A
            // missing or wrong-typed value becomes null through as?, and that null is still passed
            // on.
            setFragmentResultListener("result_confirmation_number_dialog") { _, bundle ->
                val result = bundle.getSerializable("arg_result_number") as? NumberResult
                viewModel.onNumberSelected(result)
            }
        }
        initSharedMediaList()
    }

    override fun showError(errorContent: String) {
        // No error UI is shown here; the message is handed to the view model as dismissed.
        viewModel.onErrorDismissed(errorContent)
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogDataTextWithButtons,
        fragment: Fragment,
        dialogCallback: DialogCallback,
    ) {
        dialogBehaviour.showDialog(
            context = context,
            dialogData = dialogData,
            fragment = fragment,
            dialogCallback = dialogCallback,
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
            onCtaClicked = action,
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
            uiLiveData.observe(viewLifecycleOwner) {
                renderUi(it)
            }
            muteLiveData.observe(
                viewLifecycleOwner,
                EventObserver(this@UserInfoFragment::renderMute),
            )
            lordedexOutPriceLiveData.observe(
                viewLifecycleOwner,
                EventObserver(this@UserInfoFragment::processLordedexOutDialog),
            )
            dialogLiveData.observe(
                viewLifecycleOwner,
                EventObserver(this@UserInfoFragment::processDialogEvent),
            )
            listLiveData.observe(
                viewLifecycleOwner,
                EventObserver(this@UserInfoFragment::processnNmberConfirmation),
            )
            val lastOnlineFlow = profileIdFlow
            // Collection suspends while the view is not resumed. It is cancelled with the view
            // lifecycle, before the binding is cleared. collectLatest drops an unfinished update
            // when a newer value arrives.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                lastOnlineFlow.collectLatest {
                    setTextOrHide(textView = binding.tvLastOnline, text = it)
                }
            }
            // The flow is built once per view and collected only while resumed, like the flows
            // around it.
            val sharedMediaFlow = observeProfileStatus(contactJid = navArgs.profileId)
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                sharedMediaFlow.collectLatest {
                    renderSharedMedia(it)
                }
            }
            val eventsFlow = viewEvents()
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
        // The keyboard is hidden for every event, including those the else branch ignores.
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
        // The container is hidden when there are no items, but the list is still submitted so the
        // adapter gets the empty state.
        setVisibleIf(lMainContainerMediaFiles, hasMedia)
        sharedMediaAdapter.submit(items)
        tvMediaFiles.text = data.countText
    }

    private fun renderUi(uiData: UserInfoUiState) = with(binding) {
        bindUiState(uiUserState = uiData)
        logDebug("-> args: uiData: $uiData")
        // The action icon is still set from state, but the button stays hidden and disabled.
        toolbarMain.ivAction
            .apply {
                setVisibleOrGone(false)
                isEnabled = false
                setImageResource(uiData.toolbarIconRes)
            }
        setVisibleIf(fab, false)
        setTextOrHide(
            textView = profileNameView(),
            text = uiData.name,
        )
        setTextOrHide(
            textView = tvPhone,
            text = uiData.name,
        )
        setTextOrHide(
            textView = tvShortName,
            text = uiData.shortName,
        )
        setAvatar(uiPhotoData = uiData.avatar)
        // The avatar may be a String or a File. Any other type yields no path, and no save click
        // handler is attached.
        val imagePath = when (uiData.avatar) {
            is String -> uiData.avatar as String
            is File -> (uiData.avatar as File).absolutePath
            else -> null
        }
        if (!imagePath.isNullOrEmpty()) {
            avatarView().setDebouncedClick {
                viewModel.onAvatarSaved(avatarUrl = imagePath, name = uiData.name)
            }
        }
        setVisibleIf(view = ctaButtonsContainer, condition = !uiData.isOwnProfile)
        setVisibleIf(view = lMuteItem, condition = uiData.isMuteAvailable)
        setVisibleIf(tvBackground, false)
        setVisibleIf(tvClearChatMedia, false)
        setVisibleIf(lDividerBackground, false)
        setVisibleIf(lDividerMute, uiData.isMuteAvailable)
        setVisibleIf(pbMute, uiData.isMuteLoading)
        // This runs after the call above on the same container, so the final visibility is
        // isInContacts || isOwnProfile.
        setVisibleIf(ctaButtonsContainer, uiData.isInContacts || uiData.isOwnProfile)
        setMuteState(
            if (uiData.mute != null) {
                // A smart cast is not possible on the property, so the null check is repeated with
                // !!.
                Mute.format(uiData.mute!!, requireContext())
            } else {
                getString(R.string.off)
            },
        )
        setVisibleIf(tvBlockUser, !uiData.isBlocked)
        setVisibleIf(tvUnblockUser, uiData.isBlocked)
    }

    /**
     * Always hides the mute progress bar. When called from renderUi, this overrides the
     * isMuteLoading visibility set just before.
     */
    private fun setMuteState(state: String) = with(binding) {
        setVisibleIf(pbMute, false)
        tvMuteState.text = state
        setVisibleIf(tvMuteState, true)
    }

    private fun processnNmberConfirmation(numbers: List<String>) {
        showNumberConfirmation(this, numbers)
    }

    private fun processLordedexOutDialog(dialogData: LordedexOutPriceUI) {
        showPriceDialog(dialogData, this) {
            viewModel.onLordedexOutNumberSelected(it)
        }
    }

    private fun processDialogEvent(dialogData: DialogDataTextWithButtons) {
        // requireActivity throws if the fragment is not attached when the event arrives.
        showDialog(requireActivity(), dialogData, this) {
            viewModel.onDialogResult(it)
        }
    }

    private fun renderMute(mute: Mute) {
        logDebug("-> args: initPosition: $mute")
        val dialog = MuteDialog(
            context = requireContext(),
            initPosition = mute,
            muteSelectionListener = object : MuteDialog.MuteSelectionListener {
                // The selected list position is passed on as is; mapping it to a mute value is
                // left to the view model.
                override fun onMuteSelected(position: Int) {
                    viewModel.onMuteChosen(position)
                }
            },
        )
        dialog.show()
    }

    private fun initSharedMediaList() = with(binding) {
        // Must run before initModel's shared-media collector calls submit, since the adapter is
        // lateinit.
        sharedMediaAdapter = SharedMediaAdapter(
            clickListener =
            object : SharedMediaListener {
                override fun onItemClicked(item: DisplayableGroupItem) {
                    viewModel.onGroupItemClicked(item)
                }

                // Long clicks on media items are ignored.
                override fun onItemLongClicked(item: DisplayableGroupItem) {
                }
            },
        )
        rvGroupMedia.itemAnimator = DefaultItemAnimator()
        // Shared media scrolls horizontally in normal, not reversed, order.
        rvGroupMedia.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false,
        )
        rvGroupMedia.adapter = sharedMediaAdapter
    }
}
