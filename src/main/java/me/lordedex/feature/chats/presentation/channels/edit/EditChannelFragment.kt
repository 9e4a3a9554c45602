/*
 * Lets the user edit a channel's name, description, link, closed and hidden flags, and avatar. All
 * of this is driven by EditChannelViewModel. onCreate loads the channel once. initModel then wires
 * four channels from the view model: UI-state LiveData drawn by renderUiData, avatar dialog
 * events, crop-path events, and a flow of one-off actions. Text watchers and click listeners push
 * edits back to the view model. The avatar path runs in this order: avatar dialog, permission
 * request, a view-model call, an avatarUri in state that launches the camera or gallery, a
 * launcher result, and a crop path that opens CropImageDialog.
 */
package me.lordedex.feature.chats.presentation.channels.edit

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import analytics.Analytics
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.anyPermanentlyDenied
import com.fondesa.kpermissions.anyShouldShowRationale
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import dialog.DialogTypes
import dialogs.DialogData
import extensions.hideKeyboard
import extensions.setOnClick
import extensions.setVisibleOrInvisible as visibleOrInvisible
import utils.setVisible as visible
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.models.ui.LordedexImage
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.dialog.crop.CropImageDialog
import databinding.EditChannelBinding

/**
 * Implements DialogHost by handing every showDialog call to dialogBehaviour, so dialog display
 * lives outside this fragment.
 */
@AndroidEntryPoint
internal class EditChannelFragment : BaseFragment, DialogHost<Context> {

    constructor() : super()

    /**
     * Backing field for binding; it is set in onCreateView and nulled in onDestroyView so the
     * destroyed view hierarchy is not held.
     */
    private var _binding: EditChannelBinding? = null
    /**
     * Held so dismissCropDialog can close the dialog and drop the reference.
     */
    private var cropImageDialog: CropImageDialog? = null
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

    /**
     * Registered as a property initializer because registerForActivityResult must run before the
     * fragment is created. isSuccess reports whether the camera wrote to the Uri given to launch.
     */
    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
            viewModel.onCameraResult(isSuccess)
        }
    /**
     * GetContent returns null when the picker is cancelled, so the view model hears only about
     * real selections.
     */
    private val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                viewModel.onImageUriSelected(uri)
            }
        }

    private val viewModel: EditChannelViewModel by viewModels()
    val args: UiState by navArgs()

    /**
     * Only valid after onCreateView and before onDestroyView clears it; reading it outside that window
     * throws.
     */
    private val binding get() = _binding!!

    override fun findContainerView(view: View): View? = view.findViewById(R.id.linearContainer)

    /**
     * Loading only on a fresh creation keeps a restore (for example a rotation) from refetching
     * over state the view model already holds. onRetry is the explicit reload path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            viewModel.loadChannelInfo(args.channel)
        }
    }

    override fun getScreenType(): Analytics.Screen = Analytics.Screen.CHANNEL

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = EditChannelBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDisplayedChanged(displayed: Boolean) {
        Logger.i("-> args: displayed: $displayed")
    }

    override fun findTitleView(view: View): TextView = view.findViewById(R.id.tvTitle)

    /**
     * Every observer is bound to viewLifecycleOwner, so none fires after onDestroyView, when
     * binding would throw.
     */
    override fun initModel() {
        viewModel.getUiStateLiveData().observe(viewLifecycleOwner) { uiData ->
            renderUiData(uiData)
        }

        viewModel.getAvatarDialogEvents().observe(viewLifecycleOwner, EventObserver(::processDialogEvent))

        viewModel.getChannelInfoFlow().observe(viewLifecycleOwner, EventObserver(::processCropEvent))

        val actions = viewModel.effects
        // launchWhenResumed pauses collection while the fragment is not resumed. collectLatest
        // cancels an unfinished handler when a newer action arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            actions.collectLatest { event ->
                handleViewEvent(event)
            }
        }
    }

    override fun setupViews() {
        // Gives initial focus to a neutral view so no edit field starts focused and no focus
        // listener fires on open.
        binding.focusHolder.requestFocus()

        setupNameField()
        setupDescriptionField()
        setupLinkField()

        with(binding) {

            setupTopActions()

            fabDone.setOnClick { viewModel.saveChanges() }
            ivBackButton.setOnClick { closeScreen() }

            ivEditLink.setOnClick { viewModel.onLinkEditStart() }
            ivEditName.setOnClick { viewModel.onNameEditStart() }

            lChannelName.setOnClick { viewModel.onAvatarEditStart() }
        }
    }

    override fun closeScreen() {
        hideKeyboard()
        // The keyboard is hidden before navigating back, while the view is still attached.
        navigateBack()
    }

    private fun setupTopActions() {
        // Tapping either the toolbar avatar or the title opens the same avatar dialog.
        getToolbarAvatarView().setOnClick { viewModel.requestAvatarDialog() }
        getToolbarTitleView().setOnClick { viewModel.requestAvatarDialog() }
    }

    private fun setupDescriptionField() {
        binding.lDescription.setOnClick { viewModel.onDescriptionEditStart() }

        with(binding.etDescription) {
            imeOptions = EditorInfo.IME_ACTION_NEXT
            setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
            // IME "Next" in the description moves to link editing through the view model.
            // Returning true marks the action handled.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    viewModel.onLinkEditStart()
                    true
                } else false
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Trimmed before sending, so typing "  news  " stores "news".
                    viewModel.updateDescription(s.toString().trim())
                }
            })
            setOnFocusChangeListener { _, hasFocus ->
                binding.ivEditDescription.visible(!hasFocus)
                // Each focus change, gained or lost, puts the cursor at the end of the text.
                setSelection(text.length)
            }
        }
    }

    private fun setupLinkField() {
        binding.lLink.setOnClick { viewModel.onPermissionRequest() }
        binding.etLink.setOnClick { viewModel.onLinkEditStart() }

        with(binding.etLink) {
            imeOptions = EditorInfo.IME_ACTION_DONE
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    viewModel.onLinkChanged(s.toString().trim())
                }
            })
            // Returning true for Done skips the TextView's default Done handling; any other action
            // returns false and is left to the default.
            setOnEditorActionListener { v, actionId, event ->
                Logger.d("-> args: v: $v, actionId: $actionId, event: $event")

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    viewModel.clearErrors()
                    true
                } else false
            }

            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) viewModel.onLinkEditStart()
                binding.ivEditLink.visible(!hasFocus)
                setSelection(text.length)
            }
        }
    }

    private fun setupNameField() {
        with(binding.etChannelName) {
            imeOptions = EditorInfo.IME_ACTION_NEXT
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    viewModel.updateName(s.toString().trim())
                }
            })
            setOnFocusChangeListener { _, hasFocus ->
                binding.ivEditName.visible(!hasFocus)
                setSelection(text.length)
            }
        }
    }

    /**
     * Only NavigateToChannel is acted on; every other ViewAction is ignored here.
     */
    private fun handleViewEvent(event: EditChannelViewModel.ViewAction) {
        if (event is EditChannelViewModel.ViewAction.NavigateToChannel) {
            closeScreen()
        }
    }

    /**
     * The error text is handed to the view model rather than shown directly.
     */
    override fun onError(errorContent: String) = viewModel.setErrorContent(errorContent)

    private fun renderUiData(uiData: ConversationsState) {
        renderContent(uiData)
        Logger.d("-> args: uiData: $uiData")
        uiData.errorMessage?.let { errorAction(it) }

        showImage(uiData)

        if (uiData.shouldHideKeyboard) {
            hideKeyboard()
        }

        with(binding) {

            // While a field is in edit mode its pencil icon is hidden and the field asks for focus
            // on every render.
            ivEditName.visible(!uiData.isNameEditing)
            if (uiData.isNameEditing) {
                etChannelName.requestFocus()
            }

            ivEditDescription.visible(!uiData.isDescriptionEditing)
            if (uiData.isDescriptionEditing) {
                etDescription.requestFocus()
            }

            ivEditLink.visible(!uiData.isLinkEditing)
            etLink.isCursorVisible = uiData.isLinkEditing
            if (uiData.isLinkEditing) {
                etLink.requestFocus()
            }

            // === Link validation state ===
            val linkValid = uiData.successLink
            // successLink has three states. Null means no verdict, so the plain tvLink shows and
            // all verdict views hide. True shows the accepted text and false shows the rejected
            // text, each with linkIcon.
            if (linkValid != null) {
                tvLink.visibleOrInvisible(false)
                tvLinkAccepted.visible(linkValid)
                tvLinkRejected.visible(!linkValid)
                ivLinkAllowed.visible(true)
                ivLinkAllowed.setImageDrawable(uiData.linkIcon)
            } else {
                tvLink.visibleOrInvisible(true)
                ivLinkAllowed.visible(false)
                tvLinkAccepted.visible(false)
                tvLinkRejected.visible(false)
            }

            swClosed.isChecked = uiData.isClosed
            swHidden.isChecked = uiData.isHidden

            // Only an explicit false verdict blocks saving. For example, saveEnabled true with
            // successLink null enables the button, while successLink false disables it.
            fabDone.isEnabled = uiData.saveEnabled && linkValid != false

            // === Update Fields (only if initial) ===
            if (etChannelName.text.isEmpty() && etChannelName.tag == null && uiData.name != null) {
                etChannelName.setText(uiData.name)
                nameText.text = uiData.name
                etChannelName.tag = uiData.name
            }
            if (etDescription.text.isEmpty() && etDescription.tag == null) uiData.description?.let { etDescription.setText(it); etDescription.tag = uiData.description }
            if (etLink.text.isEmpty() && etLink.tag == null) uiData.link?.let { etLink.setText(it); etLink.tag = uiData.link }

            // === Try Launch Camera/Gallery ===
            uiData.avatarUri?.getContentOrNullIfUsed()?.let { uri ->
                if (uri == Uri.EMPTY) {
                    galleryLauncher.launch("image/*")
                } else {
                    cameraLauncher.launch(uri)
                }
            }
        }
    }

    private fun processDialogEvent(dialogData: DialogData) {
        showDialog(context, dialogData, this, ::onDialogResult)
    }

    private fun onDialogResult(dialogResult: DialogResult) {
        Logger.d("-> args: dialogResult: $dialogResult")
        // For AVATAR, a positive answer starts the gallery permission path and a negative one the
        // camera path; other dialog types are only logged.
        when (dialogResult.type) {
            DialogTypes.Type.AVATAR -> {
                if (dialogResult.isPositive) { // select picture
                    requestGalleryPermissions()
                } else {    // take picture
                    requestCameraPermissions()
                }
            }
            else -> {
                Logger.w("-> implement here: ${dialogResult.type} - now do nothing")
            }
        }
    }

    /**
     * Runs in the fragment's lifecycleScope, so the request outlives view recreation but is
     * cancelled with the fragment. If the result matches none of the three branches, no view-model
     * call is made.
     */
    private fun requestCameraPermissions() {
        lifecycleScope.launch { //handle permissions stuff
            val request = this@EditChannelFragment.permissionsBuilder(Manifest.permission.CAMERA).build()

            // Suspends until the user answers the system permission prompt.
            val permissionsResult = request.sendSuspend()

            when {
                permissionsResult.allGranted() -> {
                    viewModel.onPickAvatar()
                }
                permissionsResult.anyPermanentlyDenied() -> {
                    viewModel.onPermissionDenied()
                }
                permissionsResult.anyShouldShowRationale() -> {
                    viewModel.onPermissionDenied()
                }
            }
        }
    }

    private fun requestGalleryPermissions() {
        lifecycleScope.launch { //handle permissions stuff
            // On API 33 and above the first branch is taken whatever the user answered; below
            // that, only a full grant reaches it.
            val request = this@EditChannelFragment.permissionsBuilder(Manifest.permission.READ_EXTERNAL_STORAGE).build()

            val permissionsResult = request.sendSuspend()

            when {
                // Android 13 and later refuse the storage permission; the system picker needs none.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || permissionsResult.allGranted() -> {
                    viewModel.onRemoveAvatar()
                }
                else -> {
                    viewModel.onPermissionDenied()
                }
            }
        }
    }

    /**
     * The path comes from getChannelInfoFlow. The crop dialog hands its bitmap to saveAvatarBitmap
     * and its failures to showError.
     */
    private fun processCropEvent(path: String) {
        Logger.d("-> path here: $path")
        cropImageDialog = CropImageDialog(path,
            viewModel::saveAvatarBitmap,
            viewModel::showError)
        // The reference is kept so onPause can dismiss the dialog.
        cropImageDialog?.show(childFragmentManager, "CropImageDialog")
    }

    private fun showImage(uiData: ConversationsState) {
        // The avatar is built from the state's local path and file id, then shown in the toolbar
        // as a Glide source.
        val partnerImage = LordedexImage(
            localPath = uiData.avatarUrl,
            fileId = uiData.fileIdUrl,
            cookieString = ""
        )
        val source = partnerImage.buildGlideSource()

        setToolbarAvatar(source)
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogData,
        fragment: Fragment,
        dialogCallback: DialogCallback
    ) {
        dialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)
    }

    /**
     * Because the crop dialog is dismissed on every pause, a crop in progress is dropped when the
     * app goes to the background.
     */
    override fun onPause() {
        super.onPause()
        dismissCropDialog()
    }

    /**
     * The reference is cleared after dismissing, so a second call does nothing.
     */
    private fun dismissCropDialog() {
        cropImageDialog?.let { dialog ->
            dialog.dismiss()
            cropImageDialog =  null
        }
    }

    /**
     * Reloads the same channel from the navigation arguments that onCreate used.
     */
    override fun onRetry() {
        viewModel.loadChannelInfo(args.channel)
    }
}
