/*
 * Runs the group details screen: header, editable name and description, member rows, mute state,
 * shared media strip and avatar replacement. onCreate asks the view model to load the group from
 * the navigation argument, and observeViewModel subscribes every render and handler method to the
 * view model's LiveData and flows. Clicks, text edits, dialog results, permission outcomes and
 * activity results are all sent back to the view model, which answers with new UI data or one-shot
 * events. Navigation requests arrive through the effects flow and are routed in handleViewState.
 * The binding is only valid between onCreateView and onDestroyView, and isInEditMode mirrors the
 * last rendered UI data for click handlers.
 */
package me.lordedex.feature.chats.presentation.group

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Build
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
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.request.RequestOptions
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.android.material.appbar.AppBarLayout
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentGroupInfoBinding
import dialog.DialogTypes
import dialogs.DialogData
import extensions.setDebouncedClick as click
import extensions.hideKeyboard as dismissKeyboard
import extensions.hideKeyboard
import extensions.setShown
import utils.setVisible
import extensions.showToast
import glide.GlideApp
import groupinfo.BaseGroupInfoFragment
import groupinfo.GroupInfoFragmentArgs
import groupinfo.GroupInfoFragmentDirections
import groupinfo.GroupInfoUiData
import sharedmedia.SharedMediaUiData
import kotlinx.coroutines.launch
import logging.logDebug
import logging.logInfo
import logging.logWarning
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem
import me.lordedex.core.utils.data.models.adapter.group.UserItem
import me.lordedex.core.utils.ui.base.DialogHost as UsingDialogBehaviour
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigate
import me.lordedex.core.utils.ui.dialog.crop.CropImageDialog
import me.lordedex.core.utils.ui.dialog.mute.MuteOption as MuteTime
import me.lordedex.core.utils.ui.dialog.mute.MuteDialog as MuteTimeDailog
import routing.navigateBack
import com.zalrebex.lordedex.R
import sharedmedia.SharedMediaAdapter
import sharedmedia.SharedMediaListener
import toolbar.AppBarLayoutProvider
import toolbar.TitleViewProvider

@AndroidEntryPoint
class GroupInfoFragment :
    BaseGroupInfoFragment(),
    UsingDialogBehaviour<Context> by UsingDialogBehaviourImpl<Context>(),
    AppBarLayoutProvider,
    TitleViewProvider {
    /**
     * Supplies groupId, which is used both for the initial load and for the shared media query.
     */
    private val navArgs: GroupInfoFragmentArgs by navArgs()

    private val viewModel: GroupInfoViewModel by viewModels()

    private var _binding: FragmentGroupInfoBinding? = null
    /**
     * The non-null getter throws if the view is touched before onCreateView or after
     * onDestroyView, so it must only be used while the view exists.
     */
    private val binding: FragmentGroupInfoBinding get() = _binding!!

    private lateinit var sharedMediaAdapter: SharedMediaAdapter
    private var cropDialog: CropImageDialog? = null
    private var isInEditMode = false

    /**
     * Registered as property initializers because activity result launchers must be registered
     * before the fragment reaches STARTED. A false result (nothing saved) is ignored.
     */
    private val takePhotoLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        if (saved) viewModel.onCameraSuccess()
    }
    /**
     * A cancelled pick returns a null uri and is ignored.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.onImagePicked(uri)
    }

    fun getArgs(): GroupInfoFragmentArgs = navArgs

    /* ---------------- Binding & viewmodel ---------------- */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        FragmentGroupInfoBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree, so a fragment kept on the back stack does not hold views that
        // are no longer shown.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Closes any open crop dialog whenever the fragment pauses, so it is not left showing over
        // another screen.
        dismissBottomSheet()
    }

    /**
     * These lookups serve the base class and toolbar interfaces, and each id must exist in the
     * inflated layout.
     */
    override fun findContentView(view: View): View? = view.findViewById(R.id.lRootContainer)

    override fun findAppBarLayout(view: View): AppBarLayout = view.findViewById(R.id.lAppBarLayout)

    override fun findTitleView(view: View): TextView = view.findViewById(R.id.tvTitle)

    override fun observeViewModel() {
        with(viewModel) {
            // All observers use viewLifecycleOwner, so they stop when the view is destroyed and
            // are attached again for the next view.
            getUiLiveData().observe(viewLifecycleOwner) { data -> renderUiData(data) }
            getItems().observe(viewLifecycleOwner) { members -> renderMembers(members) }
            // Dialog and mute events carry Event wrappers, and they are handled only when
            // getContentOrNullIfUsed returns content.
            getActionEvents().observe(viewLifecycleOwner) { dialog -> handleDialogData(dialog) }
            getMuteEvents().observe(viewLifecycleOwner) { option -> handleMuteDialogEvent(option) }
            getImagePathEvents().observe(viewLifecycleOwner, EventObserver { path: String -> showCropDialog(path) })
            getSuccessEvents().observe(
                viewLifecycleOwner,
                EventObserver { isVisible: Boolean -> binding.fab.setShown(isVisible) },
            )
            // The flow is built once per view for this group. launchWhenStarted suspends
            // collection while the view is below STARTED.
            val sharedMedia = getSharedMedia(getArgs().groupId)
            viewLifecycleOwner.lifecycleScope.launchWhenStarted { sharedMedia.collect { renderSharedMedia(it) } }
            // Navigation effects are collected the same way, so a navigate call never runs while
            // the view is stopped.
            val navigation = effects
            viewLifecycleOwner.lifecycleScope.launchWhenStarted { navigation.collect { handleViewState(it) } }
        }
    }

    /**
     * Sends every click to the view model instead of changing views directly, and the views change
     * only when new UI data is rendered.
     */
    override fun setupViews() = binding.run {
        val model = viewModel
        toolbarMain.ivBackButton.click { onBackClick() }
        toolbarMain.ivActionButton.click { model.toggleEditMode() }
        lMuteItem.click { model.onMuteClicked() }
        tvBackground.click { showToast("onChatBackgroundBtnClick()") }
        tvShareGroup.click { showToast("onSharedGroupBtnClick()") }
        tvAddAdministrator.click { model.onAddMembersClick() }
        tvAddMembers.click { model.onMembersClick() }
        tvClearChatMedia.click { model.showClearMediaDialog() }
        tvBlockUser.click { model.showExitDialog() }
        fab.click { model.showAvatarDialog() }
        ivEditName.click { model.toggleNameEdit() }
        ivEditDescriptions.click { model.onDescriptionEditToggle() }
        // These listeners also fire on the setText calls in renderUiData, so each rendered title
        // and description is echoed back to the view model.
        tvGroupName.addTextChangedListener { text -> model.setTitle(text.toString()) }
        tvDescriptions.addTextChangedListener { text -> model.setDescription(text.toString()) }
        setupEditors()
        // sharedMediaAdapter is lateinit and assigned only here, and renderSharedMedia needs it,
        // so this must run before any shared media is collected.
        setupSharedMediaList()
    }

    override fun onError(errorContent: String) = viewModel.setErrorContent(errorContent)

    override fun onBackClick() {
        dismissKeyboard()
        // While editing, back does not leave the screen but only tells the view model to reset its
        // error.
        if (isInEditMode) viewModel.resetError() else navigateBack()
    }

    override fun onTitleDisplayed(displayed: Boolean) {
        logInfo("-> args: displayed: $displayed")
    }

    override fun onToolbarAvatarClick() {
        viewModel.showAvatarDialog()
    }

    /* ---------------- Observers ---------------- */

    private fun handleViewState(state: GroupInfoViewModel.ViewAction) {
        when (state) {
            // Goes through onBackClick, so the edit-mode rule above applies to back requests from
            // the view model too.
            GroupInfoViewModel.ViewAction.Back -> onBackClick()
            is GroupInfoViewModel.ViewAction.OpenSelection -> {
                dismissKeyboard()
                // The keyboard is hidden first, so it does not stay open over the member selection
                // screen.
                navigate(GroupInfoFragmentDirections.actionToAddMembers(state.options))
            }
            is GroupInfoViewModel.ViewAction.OpenProfile ->
                navigate(GroupInfoFragmentDirections.actionToUserInfo(state.idProfile, false))
            is GroupInfoViewModel.ViewAction.OpenGroup ->
                navigate(GroupInfoFragmentDirections.actionToChat(state.groupId))
            is GroupInfoViewModel.ViewAction.OpenFullScreen ->
                navigate(GroupInfoFragmentDirections.actionToSharedMedia(state.data))
            GroupInfoViewModel.ViewAction.ExitGroup ->
                navigate(GroupInfoFragmentDirections.actionToChats())
        }
    }

    /**
     * Writes the whole screen state in one pass, then updates edit mode, the camera or gallery
     * launch and the mute row.
     */
    private fun renderUiData(viewData: GroupInfoUiData) {
        logDebug("-> args: uiData: $viewData")
        bindHeader(viewData)
        binding.run {
            getToolbarTitle().text = viewData.title
            tvMembersCount.text = viewData.membersCount
            tvMembers.text = viewData.membersCount
            tvGroupInfo.text = viewData.groupInfo

            tvGroupName.setText(viewData.title)
            viewData.nameBackground?.let {
                tvGroupName.background = ContextCompat.getDrawable(requireContext(), it)
            }
            // The name field accepts input only while isEditingName is set, and the description
            // field below follows isEditingDescription the same way.
            tvGroupName.isEnabled = viewData.isEditingName

            tvDescriptions.setText(viewData.description)
            viewData.descriptionBackground?.let {
                tvDescriptions.background = ContextCompat.getDrawable(requireContext(), it)
            }
            tvDescriptions.isEnabled = viewData.isEditingDescription

            // -1 means "keep the current color"; null is passed on as well
            if (viewData.headerColor != -1) {
                setHeaderColor(viewData.headerColor)
            }

            setHeaderAvatar(viewData.avatarPath)
            toolbarMain.ivActionButton.setImageResource(viewData.actionIcon)
            fab.setImageDrawable(viewData.galleryButtonDrawable)

            // The administrator and clear-media rows are shown only to admins.
            tvAddAdministrator.setVisible(viewData.isAdmin)
            tvClearChatMedia.setVisible(viewData.isAdmin)
        }
        // Runs after the text fields are set, so the keyboard is hidden from fields that already
        // hold the new values.
        updateEditMode(viewData)

        // Uri.EMPTY asks for the gallery picker, any other Uri is the target of a camera shot
        viewData.openCamera?.getContentOrNullIfUsed()?.let { uri ->
            if (uri == Uri.EMPTY) galleryLauncher.launch("image/*") else takePhotoLauncher.launch(uri)
        }

        // A null mute option shows the "mute off" text, and any other option is formatted by
        // MuteTime.toDisplayString.
        val muteTime = viewData.muteOption
        if (muteTime == null) setMuteState(getString(R.string.mute_off)) else {
            setMuteState(MuteTime.toDisplayString(muteTime, requireContext()))
        }
        // Must come after setMuteState, which always hides pbMute, so the final spinner state is
        // the one in progressVisibility.
        binding.pbMute.setVisible(viewData.progressVisibility)
    }

    private fun renderMembers(list: List<DisplayableGroupItem>?) {
        binding.lMembersContainer.removeAllViews() // zapobiega duplikatom podczas updateów

        // A null list leaves the container empty. Each member adds a row and then a divider, so 3
        // members give 6 children, the last being a divider.
        list?.forEach { member ->
            val memberView = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_group_member, binding.lMembersContainer, false) // layout wiersza
            val dividerView = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_divider, binding.lMembersContainer, false) // separator

            val nameTextview = memberView.findViewById<TextView>(R.id.tvName)
            val statusTextview = memberView.findViewById<TextView>(R.id.tvOnlineStatus)
            val avatarImageview = memberView.findViewById<ImageView>(R.id.ivAvatar)

            // Only UserItem rows get a name, status and avatar. Other item types keep the layout
            // defaults but are still added and clickable.
            if (member is UserItem) {
                nameTextview.text = member.name
                statusTextview.text = member.lastOnline ?: resources.getString(R.string.last_seen_unknown)
                statusTextview.setVisible(false)

                // A null or empty avatar loads the placeholder resource itself. Every avatar is
                // circle-cropped.
                GlideApp.with(requireContext())
                    .load(if (member.avatar.isNullOrEmpty()) R.drawable.ic_avatar_placeholder else member.avatar)
                    .placeholder(ContextCompat.getDrawable(requireContext(), R.drawable.ic_avatar_placeholder))
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImageview)
            }

            // In edit mode a member's row offers their removal, else it opens their info.
            memberView.click { if (isInEditMode) viewModel.onRemoveUserClick(member) else viewModel.onUserClick(member) }

            binding.lMembersContainer.addView(memberView)
            binding.lMembersContainer.addView(dividerView)
        }
    }

    /* ---------------- Dialog & mute ---------------- */

    private fun handleDialogData(event: Event<DialogData>) {
        // The dialog is built by the delegated showDialog, and the user's answer comes back in
        // onDialogResult.
        event.getContentOrNullIfUsed()?.let { dialogData ->
            showDialog(
                requireContext(),
                dialogData,
                this,
                ::onDialogResult,
            )
        }
    }

    private fun onDialogResult(dialogResult: DialogResult) {
        logDebug("-> args: dialogResult: $dialogResult")
        // The removal, exit and clear-media dialogs act only when confirmed, and any other type is
        // only logged.
        when (dialogResult.type) {
            // The avatar dialog is a two-way choice: confirming and not confirming each start a
            // different permission request.
            DialogTypes.Type.AVATAR ->
                if (dialogResult.isConfirmed) requestGalleryPermissions() else requestCameraPermissions()

            DialogTypes.Type.REMOVE_USER -> {
                logDebug("-> isUserRemovalConfirmed: ${dialogResult.isConfirmed}")
                if (dialogResult.isConfirmed) viewModel.userRemove()
            }
            DialogTypes.Type.EXIT_AND_DELETE -> {
                logDebug("-> isExitDeleteConfirmed: ${dialogResult.isConfirmed}")
                if (dialogResult.isConfirmed) viewModel.exitAndDelete()
            }
            DialogTypes.Type.CLEAR_MEDIA -> {
                logDebug("-> isClearMediaConfirmed: ${dialogResult.isConfirmed}")
                if (dialogResult.isConfirmed) viewModel.clearGroupMedia()
            }
            else -> logWarning("-> implement here: ${dialogResult.type} - now do nothing")
        }
    }

    private fun handleMuteDialogEvent(event: Event<MuteTime>) {
        // Opens the mute picker with the current option as its starting selection.
        event.getContentOrNullIfUsed()?.let { showMuteDialog(it) }
    }

    private fun showMuteDialog(args: MuteTime) {
        logDebug("-> args: initPosition: $args")
        MuteTimeDailog(
            requireContext(),
            args,
            object : MuteTimeDailog.MuteSelectionListener {
                // The dialog reports a list position, which MuteTime.fromPosition turns back into
                // an option for the view model.
                override fun onOptionSelected(position: Int) {
                    viewModel.onMuteChosen(MuteTime.fromPosition(position))
                }
            },
        ).show()
    }

    private fun showCropDialog(croppedImagePath: String) {
        logDebug("-> path here: $croppedImagePath")
        // The dialog is kept in a field so dismissBottomSheet can close it. The cropped bitmap
        // goes to onBitmapCropped, the second callback calls showError(null), and the trailing
        // callback clears the busy flag.
        cropDialog = CropImageDialog(
            croppedImagePath,
            viewModel::onBitmapCropped,
            { viewModel.showError(null) },
        ) {
            viewModel.setBusy(false)
        }
        // Shown through childFragmentManager, so it belongs to this fragment's lifecycle.
        cropDialog!!.show(childFragmentManager, "CropImageDialog")
    }

    /* ---------------- UI helpers (list, mute) ---------------- */

    private fun setMuteState(text: String) {
        logInfo("-> args: text: $text")
        // Hides the mute progress spinner and shows the text. renderUiData then sets the spinner
        // again from progressVisibility.
        binding.pbMute.setVisible(false)
        binding.tvMuteState.text = text
        binding.tvMuteState.setVisible(true)
    }

    private fun setupEditors() = binding.run {
        // The name field ends editing on the IME "next" action, and the description field on
        // "done".
        tvGroupName.setOnEditorActionListener { v, a, e -> onNameEditorAction(v, a, e) }
        // The description field is forced to a "done" action with a plain text class, so its
        // keyboard offers the done action that onDescriptionEditorAction handles.
        tvDescriptions.imeOptions = EditorInfo.IME_ACTION_DONE
        tvDescriptions.setRawInputType(InputType.TYPE_CLASS_TEXT)
        tvDescriptions.setOnEditorActionListener { v, a, e -> onDescriptionEditorAction(v, a, e) }
    }

    private fun onNameEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        logDebug("-> args: actionId: $actionId, event: $event")
        // Only IME_ACTION_NEXT is consumed by returning true. Other actions return false and keep
        // their default handling.
        val isActionNext = actionId == EditorInfo.IME_ACTION_NEXT
        if (isActionNext) {
            logDebug("-> isActionNext: $isActionNext")
            viewModel.toggleNameEdit()
            return true
        }
        return false
    }

    private fun onDescriptionEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        logDebug("-> args: actionId: $actionId")
        // Only IME_ACTION_DONE ends description editing. Any other action returns false.
        val isActionDone = actionId == EditorInfo.IME_ACTION_DONE
        if (isActionDone) {
            logDebug("-> isActionDone: $isActionDone")
            viewModel.toggleDescriptionEdit()
            return true
        }
        return false
    }

    private fun setupSharedMediaList() {
        sharedMediaAdapter = SharedMediaAdapter(
            object : SharedMediaListener {
                override fun onItemClick(mediaItem: DisplayableGroupItem) {
                    viewModel.onMediaItemClick(mediaItem)
                }
            },
        )
        binding.rvSharedMedia.run {
            itemAnimator = DefaultItemAnimator()
            // A horizontal strip whose item clicks go to onMediaItemClick.
            layoutManager = LinearLayoutManager(this@GroupInfoFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = sharedMediaAdapter
        }
    }

    private fun renderSharedMedia(sharedMediaUIData: SharedMediaUiData) {
        logDebug("-> args: sharedMediaUIData: $sharedMediaUIData")
        val shareGroupItems = sharedMediaUIData.items
        // An empty list hides the section and skips setItems, so the adapter keeps its previous
        // items while hidden.
        val shareGroupExists = shareGroupItems.isNotEmpty()
        binding.lMainContainerSharedMedia.setVisible(shareGroupExists)
        if (shareGroupExists) {
            sharedMediaAdapter.setItems(shareGroupItems)
            binding.tvMediaCount.text = sharedMediaUIData.countText
        }
    }

    /* ---------------- Camera & gallery & permissions ---------------- */

    private fun requestCameraPermissions() {
        // Uses the fragment's lifecycleScope. sendSuspend suspends until the user answers, and
        // allGranted is true only if the camera permission was granted.
        lifecycleScope.launch {
            val isGranted = this@GroupInfoFragment
                .permissionsBuilder(Manifest.permission.CAMERA)
                .build()
                .sendSuspend()
                .allGranted()

            // A grant and a denial go to separate view model calls.
            if (isGranted) viewModel.onGalleryClick()
            else viewModel.onPermissionDenied()
        }
    }

    private fun requestGalleryPermissions() {
        // The gallery path asks for storage read access (before Android 13; the system picker
        // needs none) and reports either outcome the same way as the camera path.
        lifecycleScope.launch {
            // On Android 13 and later the || short-circuits, so no request is sent and isGranted
            // is true.
            val isGranted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || this@GroupInfoFragment
                .permissionsBuilder(Manifest.permission.READ_EXTERNAL_STORAGE)
                .build()
                .sendSuspend()
                .allGranted()

            if (isGranted) viewModel.clearAvatar()
            else viewModel.onPermissionDenied()
        }
    }

    /* ---------------- Edit mode ---------------- */

    private fun updateEditMode(viewData: GroupInfoUiData) {
        logDebug("-> isInEditMode: ${viewData.inEditMode}")
        // Click handlers on member rows and onBackClick read this flag when they run, so rows do
        // not need rebuilding when the mode changes.
        isInEditMode = viewData.inEditMode
        // The keyboard is hidden when edit mode is on or the description is being edited.
        if (viewData.inEditMode) {
            binding.tvGroupName.hideKeyboard()
        }
        if (viewData.isEditingDescription) {
            binding.tvDescriptions.hideKeyboard()
        }
        // Edit mode swaps the read-only content and member count for the edit icons and the
        // edit-mode view.
        binding.lContentContainer.setVisible(!viewData.inEditMode)
        binding.tvMembersCount.setVisible(!viewData.inEditMode)
        binding.ivEditName.setVisible(viewData.inEditMode)
        binding.ivEditDescriptions.setVisible(viewData.inEditMode)
        // Both edit icons take their backgrounds from the UI data in every render, whatever the
        // mode.
        binding.ivEditName.background = viewData.nameDrawable
        binding.ivEditDescriptions.background = viewData.descriptionDrawable
        getEditModeView().setVisible(viewData.inEditMode)
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // Runs once per fragment instance, before any view exists. After recreation, for example
        // on rotation, it runs again against the same view model.
        viewModel.loadGroupInfo(getArgs().groupId)
    }

    private fun dismissBottomSheet() {
        // Dismisses the crop dialog if one is open and drops the reference, so the next crop
        // starts fresh.
        cropDialog?.dismiss()
        cropDialog = null
    }
}
