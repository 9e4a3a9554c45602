package me.lordedex.feature.chats.presentation.group

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import chat.Chat
import com.bumptech.glide.request.RequestOptions
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.android.material.appbar.AppBarLayout
import databinding.FragmentGroupInfoBinding
import dialogs.DialogData
import dialogs.DialogType
import extensions.click
import extensions.dismissKeyboard
import extensions.hideKeyboard
import extensions.setShown
import extensions.setVisible
import extensions.showToast
import glide.GlideApp
import groupinfo.BaseGroupInfoFragment
import groupinfo.GroupInfoFragmentArgs
import groupinfo.GroupInfoFragmentDirections
import groupinfo.GroupInfoUiData
import groupinfo.SharedMediaUiData
import kotlinx.coroutines.launch
import logging.logDebug
import logging.logInfo
import logging.logWarning
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.UserItem
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.UsingDialogBehaviour
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigate
import me.lordedex.core.utils.ui.dialog.crop.CropImageDialog
import me.lordedex.core.utils.ui.dialog.mute.MuteTime
import me.lordedex.core.utils.ui.dialog.mute.MuteTimeDailog
import navigationutils.navigateBack
import res.R
import sharedmedia.SharedMediaAdapter
import sharedmedia.SharedMediaListener
import toolbar.AppBarLayoutProvider
import toolbar.TitleViewProvider

class GroupInfoFragment :
    BaseGroupInfoFragment(),
    UsingDialogBehaviour by UsingDialogBehaviourImpl<Context>(),
    AppBarLayoutProvider,
    TitleViewProvider {
    private val navArgs: GroupInfoFragmentArgs by navArgs()

    private val viewModel: GroupInfoViewModel by viewModels()

    private var _binding: FragmentGroupInfoBinding? = null
    /**
     * Throws while _binding is null, which is before onCreateView and after it is cleared below.
     * Observers use viewLifecycleOwner so they stop with the view.
     */
    private val binding: FragmentGroupInfoBinding get() = _binding!!

    private lateinit var sharedMediaAdapter: SharedMediaAdapter
    private var cropDialog: CropImageDialog? = null
    private var isInEditMode = false

    /**
     * Launchers are registered as property initializers because the Activity Result API only
     * accepts registration before the fragment is started. The camera result carries only a
     * success flag, so the target Uri given at launch has to be remembered on the view model side.
     */
    private val takePhotoLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        if (saved) viewModel.onPhotoTaken()
    }
    /**
     * GetContent yields null when the picker is cancelled, and nothing is forwarded then.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.onImagePicked(uri)
    }

    fun getArgs(): GroupInfoFragmentArgs = navArgs

    /* ---------------- Binding & viewmodel ---------------- */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        FragmentGroupInfoBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun O0() {
        super.O0()
        // Drops the binding so the inflated views are not held beyond this call. Any later
        // `binding` access throws.
        _binding = null
    }

    override fun X0() {
        super.X0()
        dismissBottomSheet()
    }

    override fun findContentView(view: View): View? = view.findViewById(R.id.lRootContainer)

    override fun findAppBarLayout(view: View): AppBarLayout = view.findViewById(R.id.lAppBarLayout)

    override fun findTitleView(view: View): TextView = view.findViewById(R.id.tvTitle)

    override fun observeViewModel() {
        with(viewModel) {
            uiData.observe(viewLifecycleOwner) { data -> renderUiData(data) }
            members.observe(viewLifecycleOwner) { members -> renderMembers(members) }
            dialogData.observe(viewLifecycleOwner) { dialog -> handleDialogData(dialog) }
            muteDialogEvent.observe(viewLifecycleOwner) { option -> handleMuteDialogEvent(option) }
            cropImageEvent.observe(viewLifecycleOwner, EventObserver { path: String -> showCropDialog(path) })
            fabVisibilityEvent.observe(
                viewLifecycleOwner,
                EventObserver { isVisible: Boolean -> binding.fab.setShown(isVisible) },
            )
            // The shared-media flow is requested once per view, keyed by the groupId nav argument.
            val sharedMedia = getSharedMedia(getArgs().groupId)
            viewLifecycleOwner.lifecycleScope.e { sharedMedia.collect { renderSharedMedia(it) } }
            val navigation = navigationEvents
            viewLifecycleOwner.lifecycleScope.e { navigation.collect { handleViewState(it) } }
        }
    }

    override fun setupViews() = binding.run {
        val model = viewModel
        toolbarMain.ivBackButton.click { onBackClick() }
        toolbarMain.ivActionButton.click { model.onActionButtonClick() }
        lMuteItem.click { model.onMuteClick() }
        tvBackground.click { showToast("onChatBackgroundBtnClick()") }
        tvShareGroup.click { showToast("onSharedGroupBtnClick()") }
        tvAddAdministrator.click { model.onAddAdministratorClick() }
        tvAddMembers.click { model.onAddMembersClick() }
        tvShowAllMembers.click { model.onShowAllMembersClick() }
        tvClearChatMedia.click { model.onClearMediaClick() }
        tvBlockUser.click { model.onBlockUserClick() }
        fab.click { model.onFabClick() }
        ivEditName.click { model.onEditNameClick() }
        ivEditDescriptions.click { model.onEditDescriptionClick() }
        // These watchers also fire on the programmatic setText calls in renderUiData, so every
        // render reports the current name and description back to the view model, not only user
        // typing.
        tvGroupName.addTextChangedListener { text -> model.onGroupNameChanged(text.toString()) }
        tvDescriptions.addTextChangedListener { text -> model.onDescriptionChanged(text.toString()) }
        setupEditors()
        setupSharedMediaList()
        svContent.setOnScrollChangeListener(scrollListener)
    }

    override fun onError(errorContent: String) = viewModel.onError(errorContent)

    /**
     * The keyboard is dismissed in both cases. While editing, back only leaves edit mode and the
     * screen stays open.
     */
    override fun onBackClick() {
        dismissKeyboard()
        if (isInEditMode) viewModel.cancelEditMode() else navigateBack()
    }

    override fun onTitleDisplayed(displayed: Boolean) {
        logInfo("-> args: displayed: $displayed")
    }

    override fun onToolbarAvatarClick() {
        viewModel.onAvatarClick()
    }

    /* ---------------- Observers ---------------- */

    private fun handleViewState(state: GroupInfoViewModel.Navigation) {
        when (state) {
            // Goes through onBackClick, so a back request from the view model also only cancels
            // edit mode while editing.
            GroupInfoViewModel.Navigation.Back -> onBackClick()
            is GroupInfoViewModel.Navigation.OpenAddMembers -> {
                dismissKeyboard()
                navigate(GroupInfoFragmentDirections.actionToAddMembers(state.groupId))
            }
            is GroupInfoViewModel.Navigation.OpenUserInfo ->
                navigate(GroupInfoFragmentDirections.actionToUserInfo(state.userId, false))
            is GroupInfoViewModel.Navigation.OpenAllMembers ->
                navigate(GroupInfoFragmentDirections.actionToAllMembers(state.groupId))
            GroupInfoViewModel.Navigation.OpenAddAdministrator ->
                navigate(GroupInfoFragmentDirections.actionToAddAdministrator())
            is GroupInfoViewModel.Navigation.OpenSharedMedia ->
                navigate(GroupInfoFragmentDirections.actionToSharedMedia(state.groupId))
        }
    }

    private fun renderUiData(viewData: GroupInfoUiData) {
        logDebug("-> args: uiData: $viewData")
        bindHeader(viewData)
        binding.run {
            getToolbarTitle().text = viewData.groupName
            tvMembersCount.text = viewData.membersCount
            tvMembers.text = viewData.membersCount
            tvGroupInfo.text = viewData.groupInfo

            // This setText re-triggers the text watchers registered in setupViews.
            tvGroupName.setText(viewData.groupName)
            // A null background keeps the current drawable. Only a resource id replaces it.
            viewData.groupNameBackground?.let {
                tvGroupName.background = ContextCompat.getDrawable(requireContext(), it)
            }
            tvGroupName.isEnabled = viewData.isGroupNameEditable

            tvDescriptions.setText(viewData.description)
            viewData.descriptionBackground?.let {
                tvDescriptions.background = ContextCompat.getDrawable(requireContext(), it)
            }
            tvDescriptions.isEnabled = viewData.isDescriptionEditable

            // -1 means "keep the current color"; null is passed on as well
            if (viewData.headerColor != -1) {
                setHeaderColor(viewData.headerColor)
            }

            setHeaderAvatar(viewData.avatar)
            toolbarMain.ivActionButton.setImageResource(viewData.actionIcon)
            fab.setImageDrawable(viewData.fabIcon)

            tvAddAdministrator.setVisible(viewData.isAdmin)
            tvClearChatMedia.setVisible(viewData.isAdmin)
        }
        // Runs after the fields are filled and stores isInEditMode, which onBackClick reads for
        // the next back press.
        updateEditMode(viewData)

        // Uri.EMPTY asks for the gallery picker, any other Uri is the target of a camera shot
        viewData.takePhotoEvent?.getContentOrNullIfUsed()?.let { uri ->
            if (uri == Uri.EMPTY) galleryLauncher.launch("image/*") else takePhotoLauncher.launch(uri)
        }

        binding.pbMute.setVisible(viewData.isMuteLoading)
        val muteTime = viewData.muteTime
        // A null mute time is shown as the "mute off" text.
        if (muteTime == null) setMuteState(getString(R.string.mute_off)) else {
            setMuteState(MuteTime.toDisplayString(muteTime, requireContext()))
        }
    }

    /**
     * Rows are rebuilt from scratch on every call. A null list leaves the container empty. Each
     * member adds a row and a divider, so 3 members give 6 child views.
     */
    private fun renderMembers(list: List<DisplayableGroupItem>?) {
        binding.lMembersContainer.removeAllViews() // zapobiega duplikatom podczas updateów

        list?.forEach { member ->
            val memberView = LayoutInflater.from(E())
                .inflate(R.layout.item_group_member, binding.lMembersContainer, false) // layout wiersza
            val dividerView = LayoutInflater.from(E())
                .inflate(R.layout.item_divider, binding.lMembersContainer, false) // separator

            val nameTextview = memberView.findViewById<TextView>(R.id.tvName)
            val statusTextview = memberView.findViewById<TextView>(R.id.tvOnlineStatus)
            val avatarImageview = memberView.findViewById<ImageView>(R.id.ivAvatar)

            // Other item types still get a row and a click handler but keep the layout's default
            // text and avatar.
            if (member is UserItem) {
                nameTextview.text = member.name
                statusTextview.text = member.lastOnline ?: b0().getString(R.string.last_seen_unknown)
                statusTextview.setVisible(false)

                // A null or empty avatar loads the placeholder drawable itself instead of a URL.
                GlideApp.with(requireContext())
                    .load(if (member.avatar.isNullOrEmpty()) R.drawable.ic_avatar_placeholder else member.avatar)
                    .l0(ContextCompat.getDrawable(requireContext(), R.drawable.ic_avatar_placeholder))
                    .apply(RequestOptions.G0())
                    .into(avatarImageview)
            }

            memberView.click { viewModel.onMemberClick(member) }

            binding.lMembersContainer.addView(memberView)
            binding.lMembersContainer.addView(dividerView)
        }
    }

    /* ---------------- Dialog & mute ---------------- */

    private fun handleDialogData(event: Event<DialogData>) {
        // The content is taken at most once, so a replayed LiveData value after view recreation
        // does not reopen the dialog.
        event.getContentOrNullIfUsed()?.let { dialogData ->
            showDialog(
                E(),
                dialogData,
                this,
                ::onDialogResult,
            )
        }
    }

    private fun onDialogResult(dialogResult: DialogResult) {
        logDebug("-> args: dialogResult: $dialogResult")
        // The avatar dialog result picks the gallery or camera path, and each is gated by its own
        // permission request.
        when (dialogResult.mode) {
            DialogType.DialogMode.AVATAR ->
                if (dialogResult.isGallerySelected) requestGalleryPermissions() else requestCameraPermissions()

            DialogType.DialogMode.REMOVE_USER -> {
                logDebug("-> isUserRemovalConfirmed: ${dialogResult.isConfirmed}")
                if (dialogResult.isConfirmed) viewModel.onUserRemovalConfirmed()
            }
            DialogType.DialogMode.EXIT_AND_DELETE -> {
                logDebug("-> isExitDeleteConfirmed: ${dialogResult.isConfirmed}")
                if (dialogResult.isConfirmed) viewModel.exitAndDeleteGroup()
            }
            DialogType.DialogMode.CLEAR_MEDIA -> {
                logDebug("-> isClearMediaConfirmed: ${dialogResult.isConfirmed}")
                if (dialogResult.isConfirmed) viewModel.clearMedia()
            }
            else -> logWarning("-> implement here: ${dialogResult.mode} - now do nothing")
        }
    }

    private fun handleMuteDialogEvent(event: Event<MuteTime>) {
        // Same once-only read as the dialog events, so the mute dialog is not shown again on
        // re-observe.
        event.getContentOrNullIfUsed()?.let { showMuteDialog(it) }
    }

    private fun showMuteDialog(args: MuteTime) {
        logDebug("-> args: initPosition: $args")
        MuteTimeDailog(
            requireContext(),
            args,
            object : MuteTimeDailog.OnMuteTimeSelectedListener {
                // The selected list position is mapped back through MuteTime.fromPosition, so the
                // dialog's row order has to match that mapping.
                override fun onMuteTimeSelected(position: Int) {
                    viewModel.onMuteTimeSelected(MuteTime.fromPosition(position))
                }
            },
        ).show()
    }

    private fun showCropDialog(croppedImagePath: String) {
        logDebug("-> path here: $croppedImagePath")
        // The reference is kept so dismissBottomSheet can close the dialog later. The trailing
        // lambda clears the view model's image-processing flag.
        cropDialog = CropImageDialog(
            croppedImagePath,
            viewModel::onImageCropped,
            viewModel::onImageCropFailed,
        ) {
            viewModel.setImageProcessing(false)
        }
        cropDialog!!.z2(V(), "CropImageDialog")
    }

    /* ---------------- UI helpers (list, mute) ---------------- */

    private fun setMuteState(text: String) {
        logInfo("-> args: text: $text")
        binding.pbMute.setVisible(false)
        // Hides the mute progress bar whenever a mute text is shown.
        binding.tvMuteState.text = text
        binding.tvMuteState.setVisible(true)
    }

    private fun setupEditors() = binding.run {
        tvGroupName.setOnEditorActionListener { v, a, e -> onNameEditorAction(v, a, e) }
        tvDescriptions.imeOptions = EditorInfo.IME_ACTION_DONE
        // setRawInputType changes only what the keyboard is told, not the field's own key
        // handling, so the field keeps its layout behaviour while the keyboard offers Done.
        tvDescriptions.setRawInputType(InputType.TYPE_CLASS_TEXT)
        tvDescriptions.setOnEditorActionListener { v, a, e -> onDescriptionEditorAction(v, a, e) }
    }

    /**
     * Returning true consumes NEXT so the default focus move does not run. Other actions return
     * false and fall through to the system.
     */
    private fun onNameEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        logDebug("-> args: actionId: $actionId, event: $event")
        val isActionNext = actionId == EditorInfo.IME_ACTION_NEXT
        if (isActionNext) {
            logDebug("-> isActionNext: $isActionNext")
            viewModel.onGroupNameNext()
            return true
        }
        return false
    }

    private fun onDescriptionEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        logDebug("-> args: actionId: $actionId")
        val isActionDone = actionId == EditorInfo.IME_ACTION_DONE
        if (isActionDone) {
            logDebug("-> isActionDone: $isActionDone")
            viewModel.onDescriptionDone()
            return true
        }
        return false
    }

    private fun setupSharedMediaList() {
        sharedMediaAdapter = SharedMediaAdapter(
            object : SharedMediaListener {
                override fun onItemClick(mediaItem: DisplayableGroupItem) {
                    viewModel.onSharedMediaClick(mediaItem)
                }

                override fun onItemLongClick(mediaItem: DisplayableGroupItem) {
                    viewModel.onSharedMediaLongClick(mediaItem)
                }
            },
        )
        binding.rvSharedMedia.run {
            itemAnimator = DefaultItemAnimator()
            layoutManager = LinearLayoutManager(this@GroupInfoFragment.j(), LinearLayoutManager.HORIZONTAL, false)
            adapter = sharedMediaAdapter
        }
    }

    /**
     * An empty list hides the section and leaves the adapter items and count text as they were.
     */
    private fun renderSharedMedia(sharedMediaUIData: SharedMediaUiData) {
        logDebug("-> args: sharedMediaUIData: $sharedMediaUIData")
        val shareGroupItems = sharedMediaUIData.items
        val shareGroupExists = shareGroupItems.isNotEmpty()
        binding.lMainContainerSharedMedia.setVisible(shareGroupExists)
        if (shareGroupExists) {
            sharedMediaAdapter.setItems(shareGroupItems)
            binding.tvMediaCount.text = sharedMediaUIData.countText
        }
    }

    /* ---------------- Scroll listener ---------------- */

    private fun onScrollChanged(v: NestedScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {
        // Only the vertical offsets are forwarded, so horizontal scrolling is ignored.
        viewModel.onScrollChanged(y, oldY)
    }

    /* ---------------- Camera & gallery & permissions ---------------- */

    private fun requestCameraPermissions() {
        // sendSuspend suspends until the user answers. Both outcomes are reported to the view
        // model, and a denial goes to onPermissionDenied.
        lifecycleScope.launch {
            val isGranted = this@GroupInfoFragment
                .permissionsBuilder(Manifest.permission.CAMERA)
                .build()
                .sendSuspend()
                .allGranted()

            if (isGranted) viewModel.onCameraPermissionGranted()
            else viewModel.onPermissionDenied()
        }
    }

    private fun requestGalleryPermissions() {
        // The gallery path asks for storage read access and reports either outcome the same way as
        // the camera path.
        lifecycleScope.launch {
            val isGranted = this@GroupInfoFragment
                .permissionsBuilder(Manifest.permission.READ_EXTERNAL_STORAGE)
                .build()
                .sendSuspend()
                .allGranted()

            if (isGranted) viewModel.onGalleryPermissionGranted()
            else viewModel.onPermissionDenied()
        }
    }

    /* ---------------- Edit mode ---------------- */

    private fun updateEditMode(viewData: GroupInfoUiData) {
        logDebug("-> isInEditMode: ${viewData.isInEditMode}")
        isInEditMode = viewData.isInEditMode
        if (viewData.isInEditMode) {
            binding.tvGroupName.hideKeyboard()
        }
        if (viewData.isDescriptionEditable) {
            binding.tvDescriptions.hideKeyboard()
        }
        // Edit mode hides the content block and member count and shows the edit icons and the
        // edit-mode view. Leaving edit mode reverses all of these.
        binding.lContentContainer.setVisible(!viewData.isInEditMode)
        binding.tvMembersCount.setVisible(!viewData.isInEditMode)
        binding.ivEditName.setVisible(viewData.isInEditMode)
        binding.ivEditDescriptions.setVisible(viewData.isInEditMode)
        binding.ivEditName.background = viewData.editNameBackground
        binding.ivEditDescriptions.background = viewData.editDescriptionBackground
        getEditModeView().setVisible(viewData.isInEditMode)
    }

    override fun getChatType(): Chat.Type = Chat.Type.GROUP

    override fun H0(state: Bundle?) {
        super.H0(state)
        // The group is loaded with the groupId nav argument after the superclass call.
        viewModel.loadGroup(getArgs().groupId)
    }

    /**
     * Property initializers run while the fragment is constructed, before setupViews can run, so
     * this listener is already set when it is attached to svContent.
     */
    private val scrollListener = NestedScrollView.OnScrollChangeListener(::onScrollChanged)

    private fun dismissBottomSheet() {
        cropDialog?.m2()
        // The reference is dropped so a closed dialog is not retained or closed twice.
        cropDialog = null
    }
}
