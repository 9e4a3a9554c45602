/*
 * Runs the screen for picking a chat recipient, or for sharing content to one, and passes every
 * user action to PickRecipientViewModel as an Event. onCreate reads the navigation args, reports
 * the chosen mode and builds the adapters. initUI wires the search, send and keyboard listeners,
 * and initModel renders the recipient list, view states and one-shot effects. In share mode each
 * resume asks for storage permission and sends the result to the view model. The view model may
 * answer with a dialog, whose result asks again, opens app settings or leaves the screen.
 */
package me.lordedex.feature.chats.presentation.pick_recipient

import adapters.ContentAdapter
import adapters.RecipientsAdapter
import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import presentation.BaseFragment
import chats.ContentState
import chats.PickRecipientArgs
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentPickRecipientBinding
import dialogs.DialogData
import dialog.DialogTypes
import extensions.hideKeyboard
import extensions.observeViewAction
import extensions.onKeyboardVisibilityChanged
import utils.setVisible
import extensions.showBackArrow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.data.models.adapter.pick_recipient.RecipientItem
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigate
import me.lordedex.core.utils.ui.custom_views.SearchView
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientViewModel.Effect
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientViewModel.Event
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientViewModel.ViewState
import navigation.ChatsFragmentHelper
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.isDenied
import com.fondesa.kpermissions.isGranted
import com.fondesa.kpermissions.isPermanentlyDenied
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.presentation.conversations.ChatsRoutes

/**
 * The binding exists only between onCreateView and onDestroyView, so any view access outside that
 * window throws.
 */
@AndroidEntryPoint
class PickRecipientFragment : BaseFragment(),
    DialogHost<Context> by UsingDialogBehaviourImpl<Context>() {

    // VIEW BINDING
    private var binding: FragmentPickRecipientBinding? = null
    /**
     * Throws a NullPointerException when used before onCreateView or after onDestroyView.
     */
    private val requireBinding: FragmentPickRecipientBinding get() = binding!!

    // ADAPTER
    private lateinit var recipientsAdapter: RecipientsAdapter
    private lateinit var contentAdapter: ContentAdapter

    /**
     * Read lazily by navArgs, which is why onCreate checks for a missing arguments bundle before
     * touching it.
     */
    val args: PickRecipientArgs by navArgs()

    // VIEW MODEL
    private val viewModel: PickRecipientViewModel by viewModels()

    // flag for sharing content
    private var isShareMode = false

    /**
     * The coroutine suspends until the user answers the system prompt, and first() takes the
     * status of the only permission requested. The permanent case is tested before the plain
     * denied case so it is not reported as plain Denied; any other status also becomes Denied.
     */
    private fun askStoragePermission() {
        lifecycleScope.launch {
            val permissionStatus = permissionsBuilder(
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).build().sendSuspend().first()

            val permissionResult: Event.PermissionResult =
                if (permissionStatus.isGranted()) {
                    Event.PermissionResult.Granted(requireContext())
                } else if (permissionStatus.isPermanentlyDenied()) {
                    Event.PermissionResult.DeniedForever
                } else if (permissionStatus.isDenied()) {
                    Event.PermissionResult.Denied
                } else Event.PermissionResult.Denied

            // The view model decides what follows, for example a dialog whose answer comes back
            // through handleDialogResult.
            onEvent(Event.PermissionsChanged(permissionResult))
        }
    }

    /**
     * Created in onCreate, so the adapters outlive each view; setupRecyclerViews attaches them
     * again to every new view.
     */
    private fun initAdapters() {
        recipientsAdapter = RecipientsAdapter()
        contentAdapter = ContentAdapter(requireContext())
    }

    private fun setupRecyclerViews() = with(binding!!) {
        rvRecipients.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            adapter = recipientsAdapter
        }

        rvContentPreview.run {
            adapter = contentAdapter
        }
    }

    /**
     * Confirming the denied dialog asks again, and confirming the forever-denied dialog opens app
     * settings. Declining either dialog, or any not-applicable-content result, leaves the screen.
     * Other dialog types are only logged.
     */
    private fun handleDialogResult(dialogResult: DialogResult) {
        Logger.debug("-> args: dialogResult: $dialogResult")
        when (dialogResult.type) {

            DialogTypes.Type.PERMISSION_DENIED -> when (dialogResult.isConfirmed) {
                true -> askStoragePermission()

                false -> navigateBack()
            }

            DialogTypes.Type.PERMISSION_DENIED_FOREVER -> {
                when (dialogResult.isConfirmed) {
                    true -> openAppSettings()

                    false -> navigateBack()
                }
            }

            DialogTypes.Type.NOT_APPLICABLE_CONTENT -> {
                navigateBack()
            }

            else -> Logger.warn("-> implement here: ${dialogResult.type} - now do nothing")
        }
    }


    /**
     * Both progress indicators start visible; showRecipients and showContent each hide their own
     * when data arrives.
     */
    override fun initUI() = with(binding!!) {
        vProgressList.setVisible(true)
        vProgressContent.setVisible(true)
        showProgress(true)

        // hide the content preview while the keyboard is shown
        contentView.onKeyboardVisibilityChanged { isKeyboardShown ->
            lifecycleScope.launchWhenResumed {
                // The change waits until the fragment is resumed, so the view and binding exist
                // when it runs.
                requireBinding.lPreviewContainer.setVisible(!isKeyboardShown)
            }
        }
        searchView.showBackArrow {
            hideKeyboard()
            navigateBack()
        }

        searchView.setSearchTextChangeListener(object : SearchView.OnQueryTextListener {
            override fun onQueryChanged(newChar: CharSequence) {
                // The whole trimmed query goes to the view model on each change; "  ann " becomes
                // "ann".
                val query = newChar?.trim().toString()
                onEvent(Event.NewSearchQuery(query))
            }
        })

        ivSend.observeViewAction {
            // The message is trimmed before sending, so blank input arrives as an empty string and
            // the view model handles that case.
            val inputText = requireBinding.etMessage.text.trim().toString()
            hideKeyboard()
            onEvent(Event.SendPressed(inputText))
        }

        setupRecyclerViews()

        // The with block must end in Unit to match the override's return type.
        Unit
    }

    /**
     * Hides only the content spinner and the full-screen progress; the list spinner waits for
     * showRecipients.
     */
    private fun showContent(state: ContentState) {
        contentAdapter.setContent(state)
        requireBinding.vProgressContent.setVisible(false)
        showProgress(false)
    }

    private fun presentDialog(dialogData: DialogData) {
        // The fragment acts as the dialog host, and the answer is routed to handleDialogResult.
        showDialog(requireActivity(), dialogData, this, dialogCallback = {
            handleDialogResult(it)
        })
    }

    private fun openAppSettings() {
        with(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            // The package URI opens this app's own details page, where the user can grant the
            // permission by hand.
            data = Uri.fromParts("package", requireActivity().packageName, null)
            startActivity(this)
        }
    }

    private fun showRecipients(list: List<RecipientItem>) {
        Logger.debug("-> initModel ${list.size}")
        recipientsAdapter.setItems(list)
        requireBinding.vProgressList.setVisible(false)
        showProgress(false)
    }

    /**
     * Renders persistent view states, while handleUiAction handles one-time effects such as
     * navigation.
     */
    private fun handleEvent(event: ViewState) {
        when (event) {
            is ViewState.ShareAction -> showContent(event.content)
            is ViewState.ShowDialog -> presentDialog(event.data)
            is ViewState.DisplayMessageOrError -> showError(event.message)
            is ViewState.ToggleProgress -> showProgress(event.isShown)
        }
    }

    private fun handleUiAction(effect: Effect) {
        when (effect) {
            Effect.Close -> navigateBack()
            is Effect.OpenChat -> {
                // Opens the conversation the view model chose or created for the picked recipient.
                navigate(ChatsRoutes.conversation(effect.chatId))
            }
        }
    }

    private fun onEvent(event: Event) {
        viewModel.onEvent(event)
    }

    /**
     * Recipients arrive through LiveData tied to the view lifecycle. States and effects are
     * collected only while resumed, and collectLatest cancels handling of an older value when a
     * newer one arrives.
     */
    override fun initModel() {
        viewModel.recipientsLiveData.observe(viewLifecycleOwner) {
            showRecipients(it)
        }

        // Observe view models ad ui to render
        val states = viewModel.state
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            states.collectLatest { state ->
                handleEvent(state)
            }
        }

        // UI effect observer
        val effects = viewModel.effects
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            effects.collectLatest { effect ->
                handleUiAction(effect)
            }
        }
    }

    override fun navigateBack() {
        hideKeyboard()
        // The keyboard is hidden first so it does not stay open over the previous screen.
        ChatsFragmentHelper.back(this)
    }

    override fun showError(message: String) {
        hideKeyboard()
        showProgress(false)
        super.showError(message)
    }

    override fun showErrorContent(errorContent: String) {
        // Tells the view model the error was dismissed, passing its text along.
        onEvent(Event.ErrorDismissed(errorContent))
    }


    override fun getLayoutResId(): Int = R.layout.fragment_pick_recipient

    override fun getProgressView(view: View): View {
        return view.findViewById(R.id.vProgressFull)
    }

    /**
     * With no arguments bundle the screen logs and leaves without reading args; initAdapters still
     * runs so later lifecycle calls find the adapters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments == null) {
            Logger.error("-> no args here!")
            hideKeyboard()
            navigateBack()
        } else {
            val mode = args.mode
            onEvent(Event.WorkModeChosen(requireContext(), mode))
            // The flag is read by onViewCreated for the title and by onResume for the permission
            // request.
            if (mode is PickRecipientMode.Share) {
                isShareMode = true
            }
        }
        initAdapters()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPickRecipientBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        // The content adapter frees its resources while the view still exists; the binding is
        // cleared only after super.
        contentAdapter.release()
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // The check repeats on every resume, so returning from app settings after granting the
        // permission is picked up.
        if (isShareMode) askStoragePermission()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // isShareMode is already set in onCreate, which runs before this method.
        val screenTitle = if (isShareMode) R.string.txt_title_share
        else R.string.txt_title_pick_recipient

        requireBinding.searchView.setTitle(screenTitle)
    }
}
