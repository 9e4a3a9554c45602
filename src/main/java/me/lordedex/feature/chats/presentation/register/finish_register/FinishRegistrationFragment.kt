/*
 * Collects the last sign-up details (first and last name, username, birth date, privacy settings
 * and an avatar) and hands every input to FinishRegistrationViewModel, then draws back whatever
 * state and events it publishes. Control runs in a loop: a view listener calls the view model,
 * observers registered in observeViewModel react to its state or events by opening a dialog, a
 * permission request or a picker, and each outcome goes back to the view model. Views are
 * reachable only between onCreateView and onDestroyView. Dialog work is passed to three behaviour
 * helpers and to a crop dialog that the fragment keeps a reference to.
 */
package me.lordedex.feature.chats.presentation.register.finish_register

import analytics.Analytics
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.anyPermanentlyDenied
import com.fondesa.kpermissions.anyShouldShowRationale
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import databinding.FragmentFinishRegistrationBinding
import dialogs.DialogData
import dagger.hilt.android.AndroidEntryPoint
import dialog.DialogTypes
import extensions.hideKeyboard
import extensions.setOnDebounceClickListener
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigate
import me.lordedex.core.utils.ui.dialog.crop.CropImageDialog
import me.lordedex.core.utils.ui.dialog.private_settings.PrivateSettingsDialogBehaviourImpl
import me.lordedex.core.utils.ui.dialog.username.UsernameDialogBehaviourImpl
import navigation.closeScreen
import privatesettings.PrivateSettingsData
import registration.BaseRegistrationFragment
import registration.DatePickerDialogHelper
import registration.FinishRegistrationFragmentDirections
import registration.FinishRegistrationState
import com.zalrebex.lordedex.R
import usernamedialog.UsernameUiData

@AndroidEntryPoint
class FinishRegistrationFragment : BaseRegistrationFragment(), DialogHost<Context> {

    private val viewModel: FinishRegistrationViewModel by viewModels()

    /**
     * Each helper owns one kind of dialog, and the DialogHost and show methods below only forward
     * to them.
     */
    private val usingDialogBehaviour = UsingDialogBehaviourImpl<Context>()
    private val privateSettingsDialogBehaviour = PrivateSettingsDialogBehaviourImpl<Context>()
    private val usernameDialogBehaviour = UsernameDialogBehaviourImpl<Context>()

    /**
     * Holds the crop dialog currently shown so onDestroyView can dismiss it; it is null when none
     * is open.
     */
    private var cropDialog: CropImageDialog? = null
    private var _binding: FragmentFinishRegistrationBinding? = null
    /**
     * The non-null assertion throws if views are touched before onCreateView or after
     * onDestroyView clears the backing field.
     */
    private val binding: FragmentFinishRegistrationBinding
        get() = _binding!!

    /**
     * Launchers are registered as property initializers because AndroidX requires registration
     * during fragment initialization, not later on demand.
     */
    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
            viewModel.onPhotoTaken(isSuccess)
        }

    /**
     * GetContent yields null when the user backs out of the picker, and in that case the view
     * model hears nothing.
     */
    private val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let { viewModel.onImagePicked(it) }
        }

    override fun getAnalyticsScreen(): Analytics.Screen {
        return Analytics.Screen.FINISH_REGISTER
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFinishRegistrationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDisplayed(displayed: Boolean) {
        Logger.info("-> args: displayed: $displayed")
    }

    override fun handleBack() {
        viewModel.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here keeps the fragment from holding a dialog past its view; clearing the
        // binding afterwards lets the old views be collected.
        dismissCropDialog()
        _binding = null
    }

    override fun observeViewModel() {
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state != null) renderState(state)
        }

        // Event streams go through EventObserver, while usernameStatus below passes every value
        // straight to updateUsernameStatus.
        viewModel.privacySettingsEvent.observe(viewLifecycleOwner, EventObserver(::processPrivacySettingEvent))

        viewModel.dialogEvent.observe(viewLifecycleOwner, EventObserver(::processDialogEvent))

        viewModel.usernameStatus.observe(viewLifecycleOwner, ::updateUsernameStatus)

        viewModel.usernameDialogEvent.observe(viewLifecycleOwner, EventObserver(::openUsernameDialog))

        viewModel.cropEvent.observe(viewLifecycleOwner, EventObserver(::processCropEvent))
    }

    override fun setupListeners() {
        // A local copy lets the listeners capture the view-model instance itself instead of
        // reading the delegated property each time.
        val viewModel = viewModel
        binding.run {
            etFirstName.doAfterTextChanged {
                viewModel.onFirstNameChanged(it.toString())
            }
            etLastName.doAfterTextChanged {
                viewModel.onLastNameChanged(it.toString())
            }
            tvUsername.setOnDebounceClickListener { viewModel.onUsernameClicked() }
            btnNext.setOnDebounceClickListener {
                // Navigation happens only if the view model invokes this callback. The qualifier
                // is needed because binding.run makes the binding the receiver.
                viewModel.finishRegistration {
                    this@FinishRegistrationFragment.navigate(FinishRegistrationFragmentDirections.actionNext())
                }
            }
            btnSecurity.setOnDebounceClickListener { viewModel.onPrivacySettingsClicked() }
            tvDate.setOnDebounceClickListener {
                // With no attached activity the tap is ignored.
                activity?.let { activity ->
                    DatePickerDialogHelper.show(activity, System.currentTimeMillis()) { date ->
                        viewModel.onBirthDateSelected(date)
                    }
                }
            }
        }
    }

    override fun initViews() {
        hideKeyboard()
        viewModel.loadData()
    }

    override fun onError(errorContent: String) {
        viewModel.onError(errorContent)
    }

    /**
     * The loader is looked up by id in the view passed in.
     */
    override fun getLoaderView(view: View): View {
        return view.findViewById(R.id.loader)
    }

    private fun renderState(state: FinishRegistrationState) {
        renderBaseState(state)

        binding.tvDate.text = state.date

        // -1 means no error; any other value is a string resource id that is shown.
        if (state.errorResId != -1)
            showErrorMessage(state.errorResId)
        showLoading(state.isLoading)

        // When the event's content comes back null, the block ends and no picker is launched.
        state.pickImageEvent?.let { event ->
            val uri = event.getContentOrNullIfUsed() ?: return@let

            // An empty Uri asks for the gallery, any other one is the camera's output target
            if (uri == Uri.EMPTY)
                galleryLauncher.launch("image/*")
            else
                cameraLauncher.launch(uri)
        }
    }

    private fun requestCameraPermissions() {
        lifecycleScope.launch {
            // The outcome is sorted into three branches. All granted reports success. Permanently
            // denied or rationale-needed both report denial. A result matching none of them calls
            // nothing.
            val result = permissionsBuilder("android.permission.CAMERA").build().sendSuspend()
            if (result.allGranted()) {
                viewModel.onCameraPermissionGranted()
            } else if (result.anyPermanentlyDenied()) {
                viewModel.onPermissionDenied()
            } else if (result.anyShouldShowRationale()) {
                viewModel.onPermissionDenied()
            }
        }
    }

    private fun requestGalleryPermissions() {
        lifecycleScope.launch {
            // The request is still sent before the version check, so on Android 13 and later the
            // user may be prompted even though success is reported whatever they answer.
            val result = permissionsBuilder("android.permission.READ_EXTERNAL_STORAGE").build().sendSuspend()
            // Same branching as the camera request, but for storage read access, which Android 13
            // and later refuse (the system picker needs none).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || result.allGranted()) {
                viewModel.onGalleryPermissionGranted()
            } else if (result.anyPermanentlyDenied()) {
                viewModel.onPermissionDenied()
            } else if (result.anyShouldShowRationale()) {
                viewModel.onPermissionDenied()
            }
        }
    }

    private fun openUsernameDialog(show: Boolean) {
        // A false value from the event is ignored.
        if (!show)
            return

        // The text currently shown becomes the dialog's starting value.
        val username = binding.tvUsername.text.toString()

        // A chosen name is written into the field at once and then reported. Raw input is
        // forwarded separately, and any status the view model publishes comes back through
        // usernameStatus into the same behaviour.
        showUsernameDialog(context, this, username, { username ->
            binding.tvUsername.setText(username)
            viewModel.onUsernameSelected(username)
        }, { input ->
            viewModel.onUsernameInput(input)
        })
    }

    private fun processCropEvent(path: String) {
        Logger.debug("-> path here: $path")

        // Crop success goes to onImageCropped and failure to onCropFailed. The trailing lambda
        // clears the view model's image-processing flag. A new dialog replaces the stored
        // reference.
        cropDialog =
            CropImageDialog(path, viewModel::onImageCropped, viewModel::onCropFailed) {
                viewModel.setImageProcessing(false)
            }.also {
                it.show(parentFragmentManager, "CropImageDialog")
            }
    }

    private fun dismissCropDialog() {
        cropDialog?.dismiss()
        cropDialog = null
    }

    private fun onDialogResult(dialogResult: DialogResult) {
        Logger.debug("-> args: dialogResult: $dialogResult")
        when (dialogResult.type) {
            DialogTypes.Type.AVATAR -> {
                // On the avatar dialog, the positive answer leads to the gallery and the negative
                // one to the camera, each behind its own permission request.
                if (dialogResult.isPositive)
                    requestGalleryPermissions()
                else
                    requestCameraPermissions()
            }

            DialogTypes.Type.LEAVE_FINISH_REGISTRATION -> {
                if (dialogResult.isPositive) {
                    // Confirming the leave dialog runs the same finish-and-navigate path as the
                    // Next button.
                    viewModel.finishRegistration { navigate(FinishRegistrationFragmentDirections.actionNext()) }
                } else {
                    val control = androidx.navigation.fragment.NavHostFragment.findNavController(
                        this@FinishRegistrationFragment
                    )
                    // If this fragment is the top back-stack destination, it is popped
                    // inclusively. For example, a top destination of finishRegistrationFragment is
                    // removed, and any other top destination falls through to closeScreen.
                    val currentFragmentId = control.currentBackStackEntry?.destination?.id
                    if (currentFragmentId == R.id.finishRegistrationFragment)
                        control.popBackStack(R.id.finishRegistrationFragment, true)
                    else
                        closeScreen()
                }
            }

            else -> {
                // Other dialog types are only logged.
                Logger.warn("-> implement here: ${dialogResult.type} - now do nothing")
            }
        }
    }

    //Using Dialog
    private fun processDialogEvent(dialogData: DialogData) {
        // The fragment acts as its own dialog host, so every result is routed to onDialogResult.
        showDialog(context, dialogData, this, ::onDialogResult)
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogData,
        fragment: Fragment,
        dialogCallback: DialogCallback
    ) {
        usingDialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)
    }

    //Private Settings Dialog

    private fun processPrivacySettingEvent(dialogData: PrivateSettingsData) {
        // Settings changed in the dialog are passed back to the view model.
        showPrivacySettingsDialog(context, dialogData, this) {
            viewModel.onPrivacySettingsChanged(it)
        }
    }

    fun showPrivacySettingsDialog(
        context: Context?,
        dialogData: PrivateSettingsData,
        fragment: Fragment,
        callback: ((PrivateSettingsData) -> Unit)?
    ) {
        privateSettingsDialogBehaviour.showDialog(context, dialogData, fragment, callback)
    }

    //Username dialog

    fun updateUsernameStatus(usernameUIData: UsernameUiData) {
        // The update is pushed to the username behaviour whether or not this fragment's code has
        // opened the dialog.
        usernameDialogBehaviour.updateUiData(usernameUIData)
    }

    fun showUsernameDialog(
        context: Context?,
        fragment: Fragment,
        username: String?,
        onUsernameSelected: ((String) -> Unit)?,
        onInput: ((String) -> Unit)?
    ) {
        usernameDialogBehaviour.showUsernameDialog(context, fragment, username, onUsernameSelected, onInput)
    }
}
