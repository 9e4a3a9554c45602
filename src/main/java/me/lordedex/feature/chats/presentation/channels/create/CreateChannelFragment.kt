package me.lordedex.feature.chats.presentation.channels.create

import android.Manifest
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import channelcreate.ChannelCreateUiState
import channelcreate.CreateChannelDirections
import channelstab.ChannelsDirections
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import dialogs.DialogData
import dialogs.DialogType
import dialogs.VirtualNumberCallback
import extensions.setOnClick
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.ui.base.navigateTo
import me.lordedex.feature.chats.presentation.channels.create.ChannelCreateViewModel.ViewAction
import presentation.BaseFragment
import utils.setVisible

/**
 * The create-channel screen (createChannelFragment, opened from the followed channels): the
 * channel's avatar (gallery or camera), name, description, link (checked free as it is typed),
 * category and sub-category (picked on ChooseCategoryFragment), visibility and owner options.
 * Create makes the channel and opens it, or lists what the form still misses.
 */
@AndroidEntryPoint
class CreateChannelFragment : BaseFragment() {

    private val viewModel: ChannelCreateViewModel by viewModels()

    private lateinit var avatarView: ImageView
    private lateinit var nameView: EditText
    private lateinit var descriptionView: EditText
    private lateinit var linkView: EditText
    private lateinit var linkStatusView: ImageView
    private lateinit var categoryView: TextView
    private lateinit var subcategoryView: TextView
    private lateinit var doneButton: FloatingActionButton

    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::onImageUriPicked)
    }

    /** The camera wrote the picture to the view model's image file. */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) viewModel.onCameraPermissionResult(true)
    }

    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.onCameraPermissionGranted() else viewModel.onDenied()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_create_channel

    override fun getProgressView(view: View): View? = view.findViewById(R.id.progress)

    override fun bindViews(view: View) {
        avatarView = view.findViewById(R.id.ivAvatar)
        nameView = view.findViewById(R.id.etName)
        descriptionView = view.findViewById(R.id.etDescription)
        linkView = view.findViewById(R.id.etLink)
        linkStatusView = view.findViewById(R.id.ivLinkStatus)
        categoryView = view.findViewById(R.id.tvCategory)
        subcategoryView = view.findViewById(R.id.tvSubcategory)
        doneButton = view.findViewById(R.id.fabDone)
        view.findViewById<View>(R.id.ivBack).setOnClick { onBackPressed() }
        view.findViewById<View>(R.id.rbPublic).setOnClick { viewModel.onPublicSelected() }
        view.findViewById<View>(R.id.rbPrivate).setOnClick { viewModel.onPrivateSelected() }
        view.findViewById<View>(R.id.rbPaid).setOnClick { viewModel.onPaidSelected() }
        view.findViewById<CompoundButton>(R.id.swChatWithAdmin).setOnCheckedChangeListener { _, checked -> viewModel.onCheckedChanged(checked) }
        view.findViewById<CompoundButton>(R.id.swReceiveCalls).setOnCheckedChangeListener { _, checked -> viewModel.onReceiveCallsChanged(checked) }
    }

    override fun setupViews() {
        nameView.doAfterTextChanged { viewModel.onNameChanged(it.toString().trim()) }
        descriptionView.doAfterTextChanged { viewModel.onDescriptionChanged(it.toString().trim()) }
        linkView.doAfterTextChanged { viewModel.onLinkChanged(it.toString().trim()) }
        avatarView.setOnClick { viewModel.onAvatarClicked(avatarView.tag as? String ?: "") }
        categoryView.setOnClick { navigateTo(CreateChannelDirections.chooseCategory()) }
        subcategoryView.setOnClick {
            viewModel.category()?.let { navigateTo(CreateChannelDirections.chooseCategory(it.id)) }
        }
        doneButton.setOnClick { viewModel.onDone() }
    }

    override fun observeViewModel() {
        viewModel.uiState.observe(viewLifecycleOwner, ::render)
        viewModel.dialogData.observe(viewLifecycleOwner, EventObserver(::showAvatarDialog))
        // The picked or taken picture's file.
        viewModel.linkEvents.observe(viewLifecycleOwner, EventObserver { path ->
            viewModel.onBitmapPicked(BitmapFactory.decodeFile(path))
        })
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.effects.collect { action ->
                if (action is ViewAction.NavigateToChannel) navigateTo(ChannelsDirections.actionToChannel(action.channelId))
            }
        }
    }

    /** The categories picked on the chooser, when the screen shows again. */
    override fun onResume() {
        super.onResume()
        viewModel.checkSavedCategory()
    }

    private fun render(state: ChannelCreateUiState) {
        setLoading(state.isLoading)
        state.showError?.let(::showMessage)
        doneButton.setImageResource(state.avatar)
        categoryView.text = state.category?.name ?: getString(R.string.channel_create_category)
        subcategoryView.text = state.subcategory?.name ?: getString(R.string.channel_create_subcategory)
        linkStatusView.setVisible(state.isLinkAvailable != null)
        linkStatusView.setImageDrawable(state.linkCheckStatus)
        state.pickedImagePath?.takeIf { it != avatarView.tag }?.let { path ->
            avatarView.tag = path
            avatarView.setImageBitmap(BitmapFactory.decodeFile(path))
        }
        state.cameraUri?.getContentOrNullIfUsed()?.takeIf { it != Uri.EMPTY }?.let(cameraLauncher::launch)
    }

    /** Gallery (the positive button) or camera. */
    private fun showAvatarDialog(data: DialogData) {
        DialogType(requireContext(), data, object : VirtualNumberCallback {
            override fun onConfirm() = galleryLauncher.launch("image/*")

            override fun onCancel() = cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }).show()
    }

    override fun showError(errorContent: String) = viewModel.onErrorShown(errorContent)
}
