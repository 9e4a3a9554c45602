/*
 * Runs the call screen by turning the view model's LiveData and flows into view visibility, text,
 * popups, dialogs and video surfaces, and by sending every user tap back to the view model. The
 * members adapter is built in onCreate, before any view exists. The binding exists only between
 * onCreateView and onDestroyView. initModel registers observers against the view lifecycle, and
 * setupViews wires the click handlers. Picture-in-picture handling goes through runPipAction.
 * Depending on platform support and the current mode, it finishes the activity, leaves
 * picture-in-picture by opening the main activity, or enters picture-in-picture.
 */
package me.lordedex.feature.chats.presentation.call.call_fragment

import adapter.CallMembersAdapter
import adapter.MemberItemDecoration
import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import me.lordedex.core.utils.image.AvatarUrlBuilder
import callstate.CallState
import databinding.FragmentCallBinding
import dialog.AddToGroupDialog
import conference.AddToConferenceState
import dialog.DialogResultListener
import extensions.onClick
import utils.setTextOrGone
import extensions.setVideoMode
import utils.setVisible
import glide.GlideApp
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.adapter.profile.ShortProfileGroupCall
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.dialog.popup.MemberClickState
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData
import me.lordedex.core.utils.ui.dialog.popup.PopupHelper
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuListener
import me.lordedex.core.utils.ui.dialog.popup.PopupPosition
import me.lordedex.feature.chats.presentation.call.call_fragment.CallFragmentViewModel.CallType
import callui.UiState
import permissions.withCallPermissions
import permissions.withVideoCallPermissions
import com.zalrebex.lordedex.R
import navigation.Screens
import version.VersionUtils
import video.VideoRendererHolder
import com.zalrebex.pinngleme.core.media.MyProxyVideoProducerPreview as VideoTextureView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hilt injects the lateinit fields before they are used. DialogHost calls are forwarded by Kotlin
 * interface delegation to a UsingDialogBehaviourImpl instance that is created with the fragment.
 */
@AndroidEntryPoint
class CallFragment : BaseCallFragment(), DialogHost<Context> by UsingDialogBehaviourImpl() {

    companion object

    /**
     * Supplies the callId that initModel passes to setCallIdAndInitCall before any observer is
     * registered.
     */
    val navArgs: CallFragmentArgs by navArgs()

    /**
     * Used directly for switchCamera, so camera switching bypasses the view model.
     */
    @Inject
    lateinit var callState: CallState

    @Inject
    lateinit var versionUtils: VersionUtils

    private val viewModel by viewModels<CallFragmentViewModel>()

    /**
     * Is null outside the view lifecycle. Reading binding then throws a NullPointerException, so
     * any callback that runs after onDestroyView must not touch it.
     */
    private var _binding: FragmentCallBinding? = null
    private val binding get() = _binding!!

    /**
     * Written by processIncomingVideoCall and read only in its log line.
     */
    private var isIncomingVideoStarted = false
    /**
     * Holds the last window from showPopupMenu so onPause can dismiss it. The main popup from
     * showMainPopupMenu is not stored here.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Is set when the add-to-group state becomes visible. It is cleared after a selection or when
     * a hidden state arrives.
     */
    var addToGroupDialog: AddToGroupDialog? = null

    /**
     * Replaced with a new instance every time outgoing video is enabled.
     */
    private var localVideoView: TextureView? = null
    private lateinit var callMembersAdapter: CallMembersAdapter

    /**
     * The adapter must exist before setupViews attaches it to the RecyclerView, so it is created
     * here rather than with the view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val itemClickListener = object : CallMembersAdapter.OnItemClickListener {
            override fun onItemClick(item: ShortProfileGroupCall) {
                // The add-user placeholder item opens the add-member flow. Any other item reports
                // its profile id.
                if (item.isAddUserHolder) {
                    viewModel.onAddMemberClick()
                } else {
                    viewModel.onCallMemberClick(item.idProfile)
                }
            }
        }
        // Avatars are computed once from viewModel.groups, keeping the same keys. Members that
        // appear later do not get entries here. requireContext is valid because the fragment is
        // already attached in onCreate.
        val avatars = viewModel.groups.mapValues { (_, profile) ->
            AvatarUrlBuilder.createAvatar(requireContext(), profile.displayName(), profile.idProfile)
        }
        callMembersAdapter = CallMembersAdapter(itemClickListener, avatars)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentCallBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference after super lets the destroyed view hierarchy be collected while
        // the fragment instance lives on.
        _binding = null
    }

    override fun onPause() {
        // Dismissed before pausing so a popup anchored to this screen is not left showing.
        popupWindow?.dismiss()
        super.onPause()
    }

    /**
     * The layout is switched first, then the remote video margins are adjusted (for incoming video
     * only), and finally the view model is told about the new minimized state.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        updateLayoutForPip(isInPictureInPictureMode)
        if (viewModel.isIncomingVideoCall()) updateRemoteVideoMargins(isInPictureInPictureMode)
        viewModel.updateMinimizeStatus(isInPictureInPictureMode)
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    override fun onResume() {
        super.onResume()
        // Asks the view model to emit its controls state again each time the fragment resumes.
        viewModel.emitControlsState()
    }

    override fun initModel() {
        with(viewModel) {
            setCallIdAndInitCall(navArgs.callId)
            getUiState().observe(viewLifecycleOwner, ::renderUI)
            // launchWhenResumed suspends collection while the fragment is not resumed, so
            // permission requests are only made while resumed. collectLatest cancels unfinished
            // handling when a newer call type arrives.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                getCallTypeState().collectLatest { handlePermissionResult(it) }
            }
            getCallEventsState().observe(viewLifecycleOwner, EventObserver(::processIncomingVideoCall))
            getSendingVideoState().observe(viewLifecycleOwner, EventObserver(::processOutgoingVideoCall))
            // Any emission of the call-ended state finishes the call; the value itself is ignored.
            getCallEndedState().observe(viewLifecycleOwner) { finishCall() }
            getDurationLiveData().observe(viewLifecycleOwner, EventObserver(::processCallDurationEvent))
            groupCallMembersCallState.observe(viewLifecycleOwner) { updateMembers(it) }
            getMemberClickState().observe(viewLifecycleOwner, EventObserver(::renderConferenceMemberInfoView))
            getAddToConferenceState().observe(viewLifecycleOwner) { handleAddToGroupSheet(it) }
            getPipDataEvents().observe(viewLifecycleOwner, EventObserver(::processRemoteVideoOn))
            getChangeCameraVisibleLiveData().observe(viewLifecycleOwner, EventObserver(::processVisibleSwitchCameraEvent))
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                effects.collectLatest { handleCallEvent(it) }
            }
            // Both popup flows are collected only while started, so menus are not shown on a
            // stopped screen.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                getCallModeFlow().collectLatest { showPopupMenu(it) }
            }
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                getCallPopupMenuItemStateFlow().collectLatest { showMainPopupMenu(it) }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupViews() {
        with(binding) {
            ibMore.onClick { viewModel.onCallPopupClick() }
            lMicOff.onClick { viewModel.onMicPressed() }
            lEnableVideo.onClick {
                // Before the first UiState arrives the tap is ignored. After that, it requests the
                // opposite of the current sending state.
                val isVideoOn = viewModel.getUiState().value?.isSendingVideo ?: return@onClick
                viewModel.setSendingVideo(!isVideoOn)
            }
            lEndCall.onClick {
                // Video mode is turned off before endCall so the screen leaves video layout even
                // before the ended state arrives.
                this@CallFragment.setVideoMode(false)
                viewModel.endCall()
            }
            lSpeaker.onClick { viewModel.onSpeakerPressed() }
            rvGroupCallMembers.apply {
                adapter = callMembersAdapter
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                addItemDecoration(MemberItemDecoration())
                (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            }
            // A touch outside the member info popup closes it and clears the member selection
            lMainContainer.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (lMemberInfoPopup.lMemberInfo.visibility == View.VISIBLE) {
                        lMemberInfoPopup.lMemberInfo.setVisible(false)
                        callMembersAdapter.clearSelection()
                    }
                }
                // Returning true consumes every touch on the container, including touches when no
                // member popup is open.
                true
            }
            // The result comes back through processVisibleSwitchCameraEvent.
            lMainContainerLocalVideoView.onClick { viewModel.refreshChangeCameraVisible() }
            lSwitchCamera.onClick { callState.switchCamera() }
        }
    }

    /**
     * If picture-in-picture is unsupported, this finishes the activity. If the activity is already
     * in picture-in-picture, it leaves via the main screen. Otherwise it tries to enter
     * picture-in-picture.
     */
    override fun finishAndPip() {
        runPipAction(action = { requireActivity().finish() }, fallback = { enterPipIfAllowed() })
    }

    override fun showError(errorContent: String) {
        viewModel.onCallError(errorContent)
    }

    override fun findAnchorView(view: View): View? = null

    /**
     * Menus positioned TOP are re-anchored to the toolbar. Other positions keep the anchor already
     * set in the menu data. The returned window is kept for onPause.
     */
    private fun showPopupMenu(menu: PopupMenuData) {
        val listener = object : PopupMenuListener {
            override fun onItemClick(menuItem: PopupMenuItem, item: Any, itemType: Int?) {
                Logger.log("-> args: menuItem: $menuItem, item: $item, itemType: $itemType")
                viewModel.onPopupMenuItemClicked(menuItem)
            }
        }
        when (menu.position) {
            PopupPosition.TOP -> menu.anchorView = binding.lToolbar
            else -> Unit
        }
        popupWindow = PopupHelper.show(menu, binding.lMainContainer, listener)
    }

    /**
     * Example: isHidden=false and isActive=true while in picture-in-picture. Username and status
     * are left as they are, the normal group avatar is hidden and the picture-in-picture avatar is
     * shown. Without picture-in-picture support, only the isHidden branch changes anything.
     */
    private fun processRemoteVideoOn(info: PIPData) {
        with(binding) {
            val activity = requireActivity()
            if (info.isHidden) {
                tvUsername.setVisible(false)
                tvCallStatus.setVisible(false)
            } else if (!info.isActive && versionUtils.isPipSupported()) {
                tvUsername.setVisible(!activity.isInPictureInPictureMode)
                tvCallStatus.setVisible(!activity.isInPictureInPictureMode)
            }

            if (info.isActive && versionUtils.isPipSupported()) {
                ivGroupCallAvatar.setVisible(!activity.isInPictureInPictureMode)
                ivGroupCallAvatarInPIPMode.setVisible(activity.isInPictureInPictureMode)
            }
        }
    }

    private fun processVisibleSwitchCameraEvent(visible: Boolean) {
        binding.lSwitchCamera.setVisible(visible)
    }

    private fun clearVideoContainer() {
        binding.videoContainer.removeAllViews()
    }

    /**
     * Each visible state builds and shows a new dialog. Both outcomes call refreshAddToConference.
     * A selection also sends the chosen profile ids with onAddToConference first.
     */
    private fun handleAddToGroupSheet(event: AddToConferenceState) {
        if (event.isVisible) {
            val activity = requireActivity()
            val listener = object : DialogResultListener {
                override fun onSelected(selectedProfiles: List<String>) {
                    viewModel.onAddToConference(selectedProfiles)
                    viewModel.refreshAddToConference()
                    addToGroupDialog?.dismiss()
                    addToGroupDialog = null
                }

                override fun onDismiss() {
                    viewModel.refreshAddToConference()
                    addToGroupDialog?.dismiss()
                }
            }
            addToGroupDialog = AddToGroupDialog(activity, event, listener, R.string.add_to_group)
            addToGroupDialog?.show()
        } else {
            // A hidden state dismisses any open dialog and drops the reference.
            Logger.log("-> need to hide add to group bottom sheet here")
            addToGroupDialog?.let {
                it.dismiss()
                addToGroupDialog = null
            }
        }
    }

    /**
     * Runs on every member click. The open-chat listener is replaced each time, so it always
     * captures the latest member id.
     */
    private fun renderConferenceMemberInfoView(info: MemberClickState) {
        with(binding.lMemberInfoPopup) {
            lMemberInfo.visibility = View.VISIBLE
            tvNameMember.setTextOrGone(info.name)
            tvPhoneMember.setTextOrGone(info.number)
            tvEmailMember.setTextOrGone(info.email)
            tvShortLinkMember.setTextOrGone(info.shortLink)

            lOpenChat.onClick {
                // Opens the main activity with CONVERSATION_ID set to the member's id, then
                // finishes this activity.
                openActivity(
                    Screens.Main.activityClass,
                    "startMainActivity",
                    bundleOf("CONVERSATION_ID" to info.id)
                )
                requireActivity().finish()
            }
        }
    }

    /**
     * Single-person widgets (name, status, user avatar, video toggle) show only for one-to-one
     * calls. Example: isGroup=true with showAvatar=true hides ivUserAvatar and lEnableVideo, and
     * shows the group avatar and member list. Video mode is on if either direction carries video.
     */
    private fun renderUI(uiData: UiState) = with(binding) {
        handleState(uiData)
        uiData.avatar?.let { setAvatarDrawable(it) }
        tvCallStatus.text = uiData.statusText
        statusTime.text = uiData.subtitle
        tvUsername.text = uiData.displayName
        tvUsername.setVisible(uiData.showDisplayName && !uiData.isGroup)
        tvCallStatus.setVisible(uiData.showStatus && !uiData.isGroup)
        ivUserAvatar.setVisible(uiData.showAvatar && !uiData.isGroup)
        ivGroupCallAvatar.setVisible(uiData.isGroup)
        viewRemoteVideo.setVisible(uiData.isReceivingVideo)
        // The hold indicator shows while hold is pressed or the call is on hold.
        lHold.setVisible(uiData.isHoldPressed || uiData.isOnHold)
        lMicOffButtonState.setVisible(uiData.isMuted)
        lSpeakerButtonState.setVisible(uiData.speakerPhoneIsOn)
        lEnableVideoButtonState.setVisible(uiData.isSendingVideo)
        rvGroupCallMembers.setVisible(uiData.isGroup)
        this@CallFragment.setVideoMode(uiData.isSendingVideo || uiData.isReceivingVideo)
        lEnableVideo.setVisible(!uiData.isGroup)
        rvGroupCallMembers.setVisible(uiData.isGroup)

        // A null icon keeps whatever icon was set before.
        uiData.btnMenuIcon?.let { ivCallState.setImageResource(it) }
    }

    /**
     * CALL requests call permissions and VIDEO_CALL requests video-call permissions, each passing
     * its view model callback to the helper. Any other type is ignored.
     */
    private fun handlePermissionResult(type: CallType) {
        Logger.log("permissions = $type")
        when (type) {
            CallType.CALL -> withCallPermissions(this) { viewModel.onCallPermissionGranted() }
            CallType.VIDEO_CALL -> withVideoCallPermissions(this) { viewModel.onVideoEnabled() }
            else -> Unit
        }
    }

    /**
     * Outside picture-in-picture, the margins are large at the sides and small at the top and
     * bottom. In picture-in-picture, they are large on all four sides. Params that are not
     * RelativeLayout params are not modified.
     */
    private fun updateRemoteVideoMargins(inPip: Boolean) {
        if (viewModel.isIncomingVideoCall()) {
            with(binding) {
                val layoutParams = lRemoteVideoContainer.layoutParams as? RelativeLayout.LayoutParams

                if (layoutParams != null) {
                    val marginSmall = resources.getDimensionPixelSize(R.dimen.call_margin_small)
                    val marginLarge = resources.getDimensionPixelSize(R.dimen.call_margin_large)
                    if (!inPip) {
                        layoutParams.setMargins(marginLarge, marginSmall, marginLarge, marginSmall)
                    } else {
                        layoutParams.setMargins(marginLarge, marginLarge, marginLarge, marginLarge)
                    }
                }

                lRemoteVideoContainer.layoutParams = layoutParams
                lRemoteVideoContainer.requestLayout()
            }
        }
    }

    private fun showMainPopupMenu(menu: PopupMenuData) {
        PopupHelper.show(menu, binding.lMainContainer, object : PopupMenuListener {
            override fun onItemClick(menuItem: PopupMenuItem, item: Any, itemType: Int?) {
                viewModel.onAudioMenuItemClicked(menuItem)
            }
        })
    }

    /**
     * The raw drawable goes straight into testBitmap. ivUserAvatar gets it through Glide,
     * circle-cropped, with no fade and with a default placeholder until it loads.
     */
    private fun setAvatarDrawable(drawable: Drawable) {
        binding.testBitmap.setImageDrawable(drawable)
        GlideApp.with(binding.ivUserAvatar)
            .load(drawable)
            .placeholder(R.drawable.default_contact_avatar)
            .dontAnimate()
            .circleCrop()
            .into(binding.ivUserAvatar)
    }

    /**
     * If the new view is not yet a child it is simply added; otherwise the container is cleared
     * and the view is added again. The view is then sized to the container.
     */
    private fun attachLocalVideoView() {
        val context = requireContext()
        localVideoView = VideoTextureView(context)

        with(binding) {
            if (videoContainer.indexOfChild(localVideoView) == -1) {
                videoContainer.addView(localVideoView)
            } else {
                videoContainer.removeAllViews()
                videoContainer.addView(localVideoView)
            }
        }

        updateLocalVideoLayout()
    }

    /**
     * FrameLayout gives a child added without params default FrameLayout.LayoutParams, so the cast
     * succeeds after attachLocalVideoView. The view is fixed to the container's current pixel size
     * and centred.
     */
    private fun updateLocalVideoLayout() {
        val width = binding.videoContainer.width
        val height = binding.videoContainer.height
        val layoutParams = localVideoView?.layoutParams as? FrameLayout.LayoutParams

        if (layoutParams != null) {
            layoutParams.width = width
            layoutParams.height = height
            layoutParams.gravity = Gravity.CENTER
            localVideoView?.layoutParams = layoutParams
        }
    }

    /**
     * In picture-in-picture the toolbar, controls, local preview, separator and member list are
     * hidden. The member info popup is closed in both modes.
     */
    private fun updateLayoutForPip(isInPictureInPictureMode: Boolean) {
        with(binding) {
            Logger.log("-> args: isInPictureInPictureMode: $isInPictureInPictureMode")
            lToolbar.setVisible(!isInPictureInPictureMode)
            lControlContainer.setVisible(!isInPictureInPictureMode)
            lMainContainerLocalVideoView.setVisible(!isInPictureInPictureMode)
            callSeparator.setVisible(!isInPictureInPictureMode)
            rvGroupCallMembers.setVisible(!isInPictureInPictureMode)
            lMemberInfoPopup.lMemberInfo.setVisible(false)
            viewModel.onPipChanged()
        }
    }

    /**
     * isInPictureInPictureMode needs a newer API level. It is read only after isPipSupported has
     * checked the version helper and the system feature.
     */
    @SuppressLint("NewApi")
    private fun runPipAction(action: () -> Unit, fallback: () -> Unit) {
        if (isPipSupported()) {
            if (requireActivity().isInPictureInPictureMode) disablePipScreen()
            else fallback()
        } else {
            action()
        }
    }

    /**
     * Opens the main activity before finishing, so leaving picture-in-picture lands on the main
     * screen instead of closing everything.
     */
    private fun disablePipScreen() {
        Logger.log("-> disablePIPScreen")
        openActivity(Screens.Main.activityClass, "startMainActivity")
        requireActivity().finish()
    }

    /**
     * Both callbacks finish the activity. When already in picture-in-picture, runPipAction takes
     * the disablePipScreen path instead, which opens the main screen first.
     */
    private fun finishCall() {
        runPipAction({ requireActivity().finish() }, { requireActivity().finish() })
    }

    /**
     * Reached from finishAndPip only when not in picture-in-picture, so the layout is first set to
     * its full mode. The chrome is hidden later, when onPictureInPictureModeChanged reports the
     * switch.
     */
    private fun enterPipIfAllowed() {
        if (versionUtils.isPipSupported()) {
            updateLayoutForPip(requireActivity().isInPictureInPictureMode)
            enterPipMode(requireActivity())
        }
    }

    /**
     * A 9:14 portrait window for the picture-in-picture view.
     */
    private fun getPipAspectRatio(): Rational = Rational(9, 14)

    /**
     * Requires both the version helper's check and the device's picture-in-picture system feature.
     */
    private fun isPipSupported(): Boolean =
        versionUtils.isPipSupported() && requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    /**
     * When canEnterPip is true the request carries the 9:14 ratio. Otherwise it uses default
     * parameters.
     */
    private fun enterPipMode(activity: FragmentActivity) {
        if (versionUtils.canEnterPip()) {
            activity.enterPictureInPictureMode(
                PictureInPictureParams.Builder().setAspectRatio(getPipAspectRatio()).build()
            )
        } else {
            activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        }
    }

    private fun processCallDurationEvent(duration: String) {
        binding.tvDuration.text = duration
    }

    private fun updateMembers(map: HashMap<String, ShortProfileGroupCall>) {
        callMembersAdapter.submit(map)
    }

    /**
     * When true, the remote view is registered in the shared renderer map under key "0" and given
     * to the view model. When false, the last frame is cleared.
     */
    private fun processIncomingVideoCall(incomingVideoCall: Boolean) {
        Logger.log("incomingVideoCall: $incomingVideoCall; isIncomingVideoStarted=$isIncomingVideoStarted; $this")
        if (incomingVideoCall) {
            Logger.log("incomingVideoCall filtered: $incomingVideoCall")
            isIncomingVideoStarted = true
            VideoRendererHolder.getInstance().getmRenderers()["0"] = binding.viewRemoteVideo
            viewModel.setRemoteVideoRenderer(binding.viewRemoteVideo)
        } else {
            binding.viewRemoteVideo.clearFrame()
            isIncomingVideoStarted = false
        }
    }

    /**
     * Only Minimize is handled; every other view event is ignored.
     */
    private fun handleCallEvent(viewEvent: CallFragmentViewModel.ViewEvent) {
        if (viewEvent == CallFragmentViewModel.ViewEvent.Minimize) finishAndPip()
    }

    /**
     * Enabling creates and attaches a fresh local view and hands it to the view model as the local
     * producer. Disabling removes every view from the container. The local preview container's
     * visibility follows the flag either way.
     */
    private fun processOutgoingVideoCall(enabled: Boolean) {
        if (enabled) {
            attachLocalVideoView()
            (localVideoView as? VideoTextureView)?.let {
                viewModel.setLocalVideoProducer(it)
            }
        } else {
            clearVideoContainer()
        }
        binding.lMainContainerLocalVideoView.setVisible(enabled)
    }
}
