/*
 * Shows a searchable, paged list of users from which one or several can be picked, with a
 * horizontal strip of the current picks and a done button. Nearly all state lives in
 * MultipleSelectUsersViewModel: list taps, tab clicks and search text go to it, and its LiveData,
 * paging flow and effects flow come back here to redraw views, open dialogs, popups and pickers,
 * start SMS or share intents, or navigate. Views exist only between onCreateView and
 * onDestroyView, so every view access goes through requireBinding in that window. Popups and
 * dialogs are kept in fields so onPause can close them all together.
 */
package me.lordedex.feature.chats.presentation.users

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.paging.PagingData
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.zalrebex.lordedex.R
import confirmation.NumberConfirmationDialog as InfoDialogFragment
import contacts.ContactClickListener
import contacts.ContactsAdapter
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentMultipleSelectUsersBinding
import dialog.DialogTypes
import dialogs.DialogData
import extensions.checkPermissions
import extensions.hideKeyboard as closeKeyboard
import extensions.hideKeyboard
import extensions.setOnSafeClickListener
import extensions.setShown
import utils.setVisible
import group.GroupDialog
import group.GroupDialogListener
import invitation.InviteData
import invite.InviteDialog
import invite.InviteType
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.custom_views.SearchView
import me.lordedex.core.utils.ui.dialog.crop.CropImageDialog
import me.lordedex.core.utils.ui.dialog.popup.PopupHelper as PopupMenuFactory
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuData
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuGravity as PopupGravity
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItem
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemType
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuListener
import me.lordedex.core.utils.ui.views.recycler_view.LinearLayoutManagerWrapper
import numbers.ConfirmedNumber
import permissions.withCallPermissions
import permissions.withVideoCallPermissions
import recycler.EmptyListObserver
import recycler.registerEmptyListObserver
import selected.SelectedUsersAdapter
import selection.BaseUsersFragment
import selection.GroupDetails
import selection.MultipleSelectUiData
import selection.MultipleSelectUsersFragmentArgs
import selection.MultipleSelectUsersFragmentDirections
import searchlist.AdapterItemDecorator as ContactsItemDecoration

@AndroidEntryPoint
class MultipleSelectUsersFragment : BaseUsersFragment(), DialogHost<Context> {

    @Inject
    lateinit var dataClientApi: DataClientApi
    /**
     * Set once in onCreate from dataClientApi and not read anywhere else in this class.
     */
    private var dataArgs: String? = null
    /**
     * Nullable so it can be cleared in onDestroyView; read only through requireBinding.
     */
    private var binding: FragmentMultipleSelectUsersBinding? = null

    private lateinit var selectedAdapter: SelectedUsersAdapter
    private lateinit var contactsAdapter: ContactsAdapter
    private lateinit var contactsAdapterItemDecorator: ContactsItemDecoration

    /**
     * The open group dialog, or null; showDialogData checks it so that at most one is shown at a
     * time.
     */
    private var popupWindow: GroupDialog? = null
    private var popupMenu: PopupWindow? = null
    private var dialogFragment: InfoDialogFragment? = null
    private var cropDialog: CropImageDialog? = null
    /**
     * Backs the DialogHost methods and the price and number confirmation dialogs near the end of
     * the class.
     */
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

    val args by navArgs<MultipleSelectUsersFragmentArgs>()
    private val viewModel by viewModels<MultipleSelectUsersViewModel>()

    /**
     * Created as a property initializer so the launcher is registered before the fragment starts,
     * as the Activity Result API requires; TakePicture reports only whether a photo was written to
     * the Uri it was launched with.
     */
    private val pickCropResult =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            viewModel.handlePhotoResult(success)
        }

    /**
     * GetContent returns null when the user backs out of the picker, and that case is ignored.
     */
    private val pickGalleryResult =
        registerForActivityResult(ActivityResultContracts.GetContent()) {
            if (it != null)
                viewModel.onImageUriSelected(it)
        }

    /**
     * Registered on contactsAdapter in setupContacts, which keeps isListEmpty current; each change
     * redraws the empty label from the latest UI state, which may still be null.
     */
    private val pagingScrollCallback = object : EmptyListObserver() {
        override fun onEmptyStateChanged(isEmpty: Boolean) {
            updateEmptyView(viewModel.getUiState().value)
        }
    }

    /**
     * Passes the scroll state and vertical delta to the view model; renderState detaches this
     * listener in single selection mode.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            viewModel.onSelectionChanged(newState)
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            viewModel.onScrollChanged(dy)
            super.onScrolled(recyclerView, dx, dy)
        }
    }

  /**
   * Lets the base class find the progress indicator inside the given view.
   */
  override fun getProgressView(view: View): View = view.findViewById(R.id.progress_view)

  /**
   * Runs once per fragment instance, not once per view, so the nav-arg selection options are
   * applied only once even when the view is rebuilt.
   */
  override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        dataArgs = dataClientApi.getCookieString()
        viewModel.applySelectionOptions(args.selectionOptions)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?, bundle: Bundle?
    ): View? {
        binding = FragmentMultipleSelectUsersBinding.inflate(inflater, group, false)
        return requireBinding().root
    }

    /**
     * The observer is removed before binding is cleared: a later empty-state callback would reach
     * requireBinding, and its !! would throw on the null binding.
     */
    override fun onDestroyView() {
        contactsAdapter.unregisterAdapterDataObserver(pagingScrollCallback)
        super.onDestroyView()
        binding = null
    }

    /**
     * Closes every popup and dialog when the fragment leaves the foreground; see dismissPopup for
     * how the group dialog's dismiss callback is skipped.
     */
    override fun onPause() {
        super.onPause()
        dismissPopup()
    }

    /**
     * When restored state brings back search text, the search panel is opened again so the text
     * and the filtered list appear together.
     */
    override fun onViewStateRestored(bundle: Bundle?) {
        super.onViewStateRestored(bundle)

        requireBinding().vSearchView.let {
            if (it.hasSearchText()) {
                it.showSearchPanel()
            }
        }
    }

    /**
     * Throws NullPointerException if called before onCreateView or after onDestroyView.
     */
    private fun requireBinding(): FragmentMultipleSelectUsersBinding = binding!!

    /**
     * LiveData observers are bound to viewLifecycleOwner, so they stop at onDestroyView and are
     * added again for each new view; the one-shot streams are wrapped in EventObserver.
     */
    override fun observeViewModel() {
        viewModel.run {
            selectedItems.observe(viewLifecycleOwner) {
                updateSelected(it)
            }
            getUiState().observe(viewLifecycleOwner) {
                renderState(it)
            }
            getGroupDetails().observe(viewLifecycleOwner) {
                handleMenuResult(it)
            }
            getHasSelection().observe(viewLifecycleOwner, EventObserver {
                requireBinding().fabDone.setShown(it)
            })
            getContactPicked().observe(viewLifecycleOwner, EventObserver {
                openSearchPanel(it)
            })
            // Each InviteData from this stream starts an SMS or a share intent in
            // processCropEvent.
            getCallPopupEvent().observe(viewLifecycleOwner, EventObserver {
                processCropEvent(it)
            })
            getChatOptions().observe(viewLifecycleOwner, EventObserver {
                showPopupMenu(it)
            })
            getLordedexOutPriceEvent().observe(viewLifecycleOwner, EventObserver {
                showPriceDialog(it)
            })
            getDialogEvent().observe(viewLifecycleOwner, EventObserver {
                showAvatarDialog(it)
            })
            getAvatarPath().observe(viewLifecycleOwner, EventObserver {
                saveCroppedPath(it)
            })
            getProfiles().observe(viewLifecycleOwner) {
              addMembers(it)
            }
            getDialogNumbers().observe(viewLifecycleOwner, EventObserver {
              showConfirmationNumbers(it)
            })

            // launchWhenResumed runs the collection only while the view is at least RESUMED and
            // suspends it below that; collectLatest cancels the work for an older PagingData as
            // soon as a newer one arrives.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                pagedUsers.collectLatest { pagedData ->
                    processPagingUsersSearch(pagedData)
                }
            }
            // View model effects become navigation or a result sent back to the previous screen.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                effects.collect {
                    handleDialogNavigation(it)
                }
            }
        }
    }

  /**
   * Submission is done on the main thread; afterwards a callback is handed to the view model,
   * which runs updateEmptyView whenever the paging source changes.
   */
  private suspend fun processPagingUsersSearch(data: PagingData<DisplayableUserSearchItem>) {
    withContext(Dispatchers.Main) {
      contactsAdapter.submitData(data)
    }
    viewModel.onPagingSourceChanged {
      updateEmptyView(viewModel.getUiState().value)
    }
    Logger.debug("pagingUsersSearchLiveData source was changed")
  }

    private fun showAvatarDialog(dialogData: DialogData) {
      showDialog(requireActivity(), dialogData, this, ::onDialogResult)
    }

    /**
     * Only AVATAR results are handled: a confirmed result opens the gallery flow and any other
     * result opens the camera flow.
     */
    fun onDialogResult(dialogResult: DialogResult) {
        Logger.debug("-> args: dialogResult: $dialogResult")

        if (dialogResult.type == DialogTypes.Type.AVATAR) {
            if (dialogResult.isConfirmed) {
                onGalleryPick()
            } else {
                onCameraPick()
            }
        }
    }

    /**
     * Connects the search view, tabs and done button to the view model, registers for the number
     * confirmation result, and then builds the two lists.
     */
    override fun setupViews() {
        val model = viewModel

        requireBinding().vSearchView.let { searchView ->
            searchView.setSearchTextChangeListener(MultipleSelectUsersSearchListener(model))
            searchView.setBackBtnClickListener(object : SearchView.OnBackClickListener {
                override fun onBackClick() {
                    this@MultipleSelectUsersFragment.close()
                }
            })
        }

        // The first tab turns search mode on and the second turns it off; each handler holds the
        // view model captured above.
        requireBinding().tvUsersPinngled.setOnSafeClickListener(EnableSearchAction(model))
        requireBinding().tvAllUsers.setOnSafeClickListener(DisableSearchAction(model))
        requireBinding().fabDone.setOnSafeClickListener(ConfirmSelectionAction(model))

        // A missing value or one of another type becomes null through the safe cast, and that null
        // still reaches the view model.
        setFragmentResultListener("result_confirmation_number_dialog") { _, bundle ->
            val result: ConfirmedNumber? = bundle.getSerializable("arg_result_number") as? ConfirmedNumber
            viewModel.handleConfirmationNumberResult(result)
        }

        setupSelected()
        setupContacts()
    }

    /**
     * The keyboard is hidden before navigating back so it does not stay open over the previous
     * screen.
     */
    override fun close() {
        closeKeyboard()
        navigateBack()
    }

    override fun onErrorContent(errorContent: String) {
        viewModel.dismissError(errorContent)
    }

    /**
     * Applies a full MultipleSelectUiData snapshot, so each field is set on every update and no
     * view keeps a value from an older state.
     */
    private fun renderState(uiData: MultipleSelectUiData) {
        onBind(uiData)
        updateEmptyView(uiData)

        // The done button is hidden while loading; the hasSelection event is the only other place
        // that shows or hides it.
        if (uiData.isLoading) {
            requireBinding().fabDone.setShown(false)
        }

        requireBinding().vSearchView.setTitleText(uiData.title)

        requireBinding().tvUsersPinngled.let {
            it.background = uiData.firstTabIcon
            it.setTextColor(uiData.firstTabColor)
        }
        requireBinding().tvAllUsers.let {
            it.background = uiData.secondTabIcon
            it.setTextColor(uiData.secondTabColor)
        }

        // The contact list shows when search is visible or contacts mode is on, and is hidden
        // otherwise.
        requireBinding().rvContacts.setVisible(uiData.isSearchVisible || uiData.isContactsMode)

        // The camera event is consumed once, so a redraw with the same state does not launch a
        // picker again; Uri.EMPTY means the gallery and any other Uri is the target file for the
        // camera.
        uiData.cameraUriEvent?.getContentOrNullIfUsed()?.let {
            if (it == Uri.EMPTY) {
                pickGalleryResult.launch("image/*")
            } else {
                pickCropResult.launch(it)
            }
        }
        contactsAdapterItemDecorator.setDecorationConfig(uiData.decoratorData)

        // In single selection mode the switch and the selected strip are hidden and scroll
        // reporting stops; removing a listener that was already removed has no effect, so repeated
        // renders do no harm.
        if (uiData.isSingleSelection) {
            requireBinding().vPinngledSwitch.setVisible(false)
            requireBinding().lSelected.setVisible(false)
            requireBinding().rvContacts.removeOnScrollListener(scrollListener)
        }
    }

    /**
     * The empty label shows only when loading has finished and the adapter reports no items; with
     * a null state the label is left unchanged.
     */
    private fun updateEmptyView(uiData: MultipleSelectUiData?) {
        val dataListIsEmpty = pagingScrollCallback.isListEmpty
        Logger.debug(
            "updateEmptyViewVisibility() called with: dataListIsEmpty = $dataListIsEmpty, uiData = $uiData"
        )
        if (uiData != null) {
            requireBinding().tvEmpty.setVisible(!uiData.isLoading && dataListIsEmpty)
        }
    }

    private fun setupContacts() {
        contactsAdapter = ContactsAdapter(
            object : ContactClickListener {
                // The keyboard is hidden before the view model acts on the tap; the tapped row
                // view is passed along with the item.
                override fun onItemTap(item: DisplayableUserSearchItem, anchorView: View) {
                    Logger.debug("-> args: item: $item")
                    requireBinding().vSearchView.hideKeyboard()

                    viewModel.handleItemAction(item, anchorView)
                }

                override fun onItemSelect(item: DisplayableUserSearchItem) {
                    viewModel.toggleItemSelection(item)
                }

                // The overflow action opens the same invite dialog as the contact-picked event.
                override fun onItemMore(item: DisplayableUserSearchItem) {
                    openSearchPanel(item)
                }
            },
        ).also {
            it.registerEmptyListObserver(pagingScrollCallback)
        }

        // The decorator is given the adapter and its config is replaced on every renderState.
        contactsAdapterItemDecorator = ContactsItemDecoration(
            requireContext(),
            contactsAdapter,
        )

        requireBinding().rvContacts.run {
            layoutManager = LinearLayoutManagerWrapper(requireContext(), LinearLayoutManager.VERTICAL, false)
            addOnScrollListener(scrollListener)
            adapter = contactsAdapter
            addItemDecoration(contactsAdapterItemDecorator)
        }
    }

    /**
     * Picked users are shown in a horizontal strip, and each remove button removes that user from
     * the selection in the view model.
     */
    private fun setupSelected() {
        selectedAdapter = SelectedUsersAdapter(
            object : SelectedUsersAdapter.OnRemoveClickListener {
                override fun onRemoveClick(item: DisplayableUserSearchItem) {
                    viewModel.removeSelectedItem(item)
                }
            }
        )

        requireBinding().rvSelected.run {
            layoutManager = LinearLayoutManager(this@MultipleSelectUsersFragment.requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = selectedAdapter
            itemAnimator = DefaultItemAnimator()
        }
    }

    /**
     * SMS and social types start their intents; any other InviteType does nothing.
     */
    private fun processCropEvent(inviteData: InviteData) {
        Logger.debug("-> args: inviteData: $inviteData")

        when (inviteData.type) {
            InviteType.BY_SMS -> {
                sendSms(inviteData)
            }
            InviteType.BY_SOCIAL -> {
                shareSocial(inviteData)
            }
            else -> {
            }
        }
    }

    /**
     * Builds an smsto: Uri from the number with the text in the sms_body extra; if no activity
     * resolves the intent, an error is logged and shown instead of starting it.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private fun sendSms(inviteData: InviteData) {
        val uri = Uri.parse("smsto:${inviteData.userNumber}")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra("sms_body", inviteData.smsBody)

        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            requireActivity().startActivity(intent)
        } else {
            Logger.error("No Intent available to handle action")
            showErrorContent(getString(R.string.error_no_sms_app))
        }
    }

    /**
     * Plain-text share through the system chooser, which has an empty title; no check is made for
     * an activity that can handle it.
     */
    private fun shareSocial(inviteData: InviteData) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, inviteData.text)
        startActivity(Intent.createChooser(intent, ""))
    }

    /**
     * The camera permission is requested, but takePhoto is called whether it is granted, denied or
     * permanently denied.
     */
    private fun onCameraPick() {
        checkPermissions(arrayOf(Manifest.permission.CAMERA)) {
            onGranted {
                viewModel.takePhoto()
            }
            onDenied {
                viewModel.takePhoto()
            }
            onPermanentlyDenied {
                viewModel.takePhoto()
            }
        }
    }

    /**
     * The storage permission is requested, and clearCameraUri is called for every outcome.
     */
    private fun onGalleryPick(){
        checkPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            onGranted {
                viewModel.clearCameraUri()
            }
            onDenied {
                viewModel.clearCameraUri()
            }
            onPermanentlyDenied {
                viewModel.clearCameraUri()
            }
        }
    }

    /**
     * The number picked in the price dialog is passed to callNumber.
     */
    private fun showPriceDialog(ui: LordedexOutPriceUI) {
      showLordedexOutPriceDialog(ui, this) { number ->
        viewModel.callNumber(number)
      }
    }

    /**
     * Sets the gravity on the passed PopupMenuData itself, anchors the menu to lContent, and
     * stores it so dismissPopup can close it.
     */
    private fun showPopupMenu(menu: PopupMenuData) {
        menu.gravity = PopupGravity.RIGHT
        popupMenu = PopupMenuFactory.show(
            menu,
            requireBinding().lContent,
            object : PopupMenuListener {
                override fun onItemClick(menuItem: PopupMenuItem, item: Any, itemType: Int?) {
                    when (menuItem.type) {
                        // Audio and Lordedex calls both start a non-video call, gated by audio
                        // permission. Video calls go through the video permission check instead.
                        PopupMenuItemType.AUDIO_CALL, PopupMenuItemType.LORDEDEX_CALL -> {
                            withCallPermissions(this@MultipleSelectUsersFragment) {
                              viewModel.onPopupItemClick(menuItem)
                            }
                        }
                        PopupMenuItemType.VIDEO_CALL -> {
                            withVideoCallPermissions(this@MultipleSelectUsersFragment) {
                              viewModel.onPopupItemClick(menuItem)
                            }
                        }
                        else -> error("unexpected item $menuItem")
                    }
                }
            }
        )
    }

    /**
     * The selection set goes to the contacts adapter for row state and to the strip; the delayed
     * transition animates the strip appearing or disappearing, and the strip order follows the
     * set's iteration order.
     */
    private fun updateSelected(set: Set<DisplayableUserSearchItem>) {
        contactsAdapter.setSelectedItems(set)

        TransitionManager.beginDelayedTransition(requireBinding().lSelected)
        requireBinding().lSelected.setVisible(set.isNotEmpty())
        selectedAdapter.submitList(set.toList())
    }

    /**
     * The dismiss listener stays attached, so it also reports onGroupDialogDismissed to the view
     * model and clears popupWindow.
     */
    private fun dismissGroupDialog() {
        popupWindow?.dismiss()
        popupWindow = null
    }

    /**
     * The group dialog's dismiss listener is removed before dismissing, so closing it on pause
     * does not call onGroupDialogDismissed and leaves the view model state unchanged.
     */
    private fun dismissPopup() {
        popupWindow?.let {
            it.setOnDismissListener(null)
            it.dismiss()
            popupWindow = null
        }

        popupMenu?.dismiss()
        popupMenu = null

        dialogFragment?.dismiss()
        dialogFragment = null

        cropDialog?.let {
            it.dismiss()
            cropDialog = null
        }
    }

    /**
     * Shows an InviteDialog for the item and passes the chosen action code, together with the
     * item, to handleItemClick.
     */
    private fun openSearchPanel(item: DisplayableUserSearchItem) {
      val context = requireContext()
      InviteDialog(
        context,
        object : InviteDialog.OnActionSelectedListener {
          override fun onActionSelected(action: Int) {
            viewModel.handleItemClick(action, item)
          }
        },
      ).show()
    }

    /**
     * Returns early if a group dialog is already open; showOrUpdateGroupDialog routes new data to
     * the open dialog instead.
     */
    private fun showDialogData(data: GroupDetails) {
        Logger.debug("-> args: data: $data")

        if (popupWindow != null) {
            Logger.debug("-> dialog already opened - do nothing")
            return
        }

        popupWindow = GroupDialog(
            requireActivity(),
            data,
            object : GroupDialogListener {
                // Uses the GroupDetails captured when the dialog was created, even after later
                // updates have changed the dialog's avatar, title or participants.
                override fun onViewClick(view: View) {
                    viewModel.handleMenuAction(view.id, data)
                }

                override fun onGoToChat(string: String) {
                    Logger.info("-> args: string: $string")
                    viewModel.goToChat(string)
                }

                override fun onGroupTitleChanged(string: String) {
                    Logger.info("-> args: string: $string")
                    viewModel.setGroupTitle(string)
                }
            }
        ).apply {
            // Resets popupWindow when the user closes the dialog, so the next visible GroupDetails
            // opens a new one.
            setOnDismissListener {
                Logger.debug("-> ")
                viewModel.onGroupDialogDismissed()
                popupWindow = null
            }
            show()
        }
    }

    /**
     * An open dialog has its avatar, title and participants updated in place, so its other content
     * stays as it is.
     */
    private fun showOrUpdateGroupDialog(data: GroupDetails) {
        val dialog = popupWindow
        if (dialog == null) {
            showDialogData(data)
        } else {
            dialog.updateAvatar(data.avatarPath)
            dialog.updateTitle(data.title)
            dialog.updateParticipants(data.profiles)
        }
    }

  /**
   * DialogHost entry point; the dialog is shown by dialogBehaviour, and onDialogResult receives
   * the avatar choice.
   */
  override fun showDialog(
    context: Context?,
    dialogData: DialogData,
    fragment: Fragment,
    dialogCallback: DialogCallback
  ) {
    dialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)
  }

  fun showLordedexOutPriceDialog(dialogData: LordedexOutPriceUI, fragment: Fragment, action: (String) -> Unit) {
    dialogBehaviour.showPriceDialog(dialogData, fragment, action)
  }

  /**
   * A result comes back through the result_confirmation_number_dialog listener registered in
   * setupViews.
   */
  fun showNumberConfirmation(fragment: Fragment, numbers: List<String>) {
    dialogBehaviour.showNumberConfirmation(fragment, numbers)
  }

  /**
   * Profiles reach onProfilesSelected only inside the withCallPermissions block.
   */
  private fun addMembers(profiles: List<Profile>) {
    withCallPermissions(this) {
      viewModel.onProfilesSelected(profiles)
    }
  }

  /**
   * Turns each effect into navigation: OpenChat, Cancel and OpenUserProfile use nav directions,
   * and Close and SendContacts go back.
   */
  private fun handleDialogNavigation(state: MultipleSelectUsersViewModel.ViewEvent) {
    when (state) {
      is MultipleSelectUsersViewModel.ViewEvent.OpenChat -> {
        FragmentNavigator2.navigate(this, MultipleSelectUsersFragmentDirections.actionOpenChat(state.chatId))
      }
      is MultipleSelectUsersViewModel.ViewEvent.SendContacts -> {
        // The result is set before close() so the listener on the previous screen gets the contact
        // id and its isLordedex flag after navigating back.
        setFragmentResult(
          "CONTACTS_RESULT",
          bundleOf(
            "CONTACTS_RESULT_ID" to state.item.id,
            "CONTACTS_RESULT_IS_LORDEDEX" to state.item.isLordedex
          )
        )

        close()
      }
      MultipleSelectUsersViewModel.ViewEvent.Close -> {
        close()
      }
      MultipleSelectUsersViewModel.ViewEvent.Cancel -> {
          FragmentNavigator2.navigate(this, MultipleSelectUsersFragmentDirections.actionCancel())
      }
      is MultipleSelectUsersViewModel.ViewEvent.OpenUserProfile -> {
        FragmentNavigator2.navigate(this, MultipleSelectUsersFragmentDirections.actionOpenUserProfile(state.userId))
      }
    }
  }

  /**
   * Opens the crop dialog for the given path: the first callback saves the bitmap, the second
   * reports an error and the third clears loading; the dialog is stored so dismissPopup can close
   * it.
   */
  private fun saveCroppedPath(path: String) {
    Logger.debug("-> path here: $path")
    CropImageDialog(
      path,
      {
        viewModel.saveAvatarBitmap(it)
      }, {
        viewModel.showError(it)
      }, {
        viewModel.setLoading(false)
      }
    ).apply {
        cropDialog = this
    }.show(childFragmentManager, "CropImageDialog")
  }

  /**
   * A visible result shows or updates the group dialog; a hidden one dismisses it and, through its
   * dismiss listener, notifies the view model.
   */
  private fun handleMenuResult(result: GroupDetails) {
    Logger.debug("-> args: data: $result")
    if (result.isVisible) {
      showOrUpdateGroupDialog(result)
    } else {
      dismissGroupDialog()
    }
  }

  private fun showConfirmationNumbers(list: List<String>) {
    showNumberConfirmation(this, list)
  }
}
