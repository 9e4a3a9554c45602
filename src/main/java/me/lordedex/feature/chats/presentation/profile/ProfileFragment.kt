/*
 * Shows the signed-in user's profile and lets the user edit names, nickname and avatar, and log
 * out or delete the account. State flows one way: ProfileViewModel publishes ProfileUiData, dialog
 * events, avatar lists and one-shot events as LiveData, and renderState and the other observers
 * copy them into the views. Clicks, text edits, permission answers and activity results go back to
 * the view model as calls. Picking an avatar is a chain: avatar dialog, then permission request,
 * then the view model, then an imageEvent in the state, then a camera or gallery launcher, then a
 * picked-path event, then the crop dialog. Edit mode and the name fields are saved into the
 * instance Bundle and handed back to the view model in onCreate. The views can be touched only
 * while a binding exists, between onCreateView and onDestroyView.
 */
package me.lordedex.feature.chats.presentation.profile

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import extensions.copyToClipboard
import extensions.hideKeyboard
import extensions.lazyUnsafe
import extensions.setOnLongClickAction
import extensions.setSafeOnClickListener
import utils.setTextOrGone
import extensions.setVisibleOrGone
import utils.showToast
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.android.material.appbar.AppBarLayout
import dagger.hilt.android.AndroidEntryPoint
import dialog.DialogTypes.Type as DialogMode
import dialogs.DialogData
import usernamedialog.UsernameUiData
import base.XmppStatusProvider
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.ui.base.BaseActivity
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigateTo
import me.lordedex.core.utils.ui.dialog.crop.CropImageDialog
import me.lordedex.core.utils.ui.dialog.username.UsernameDialogBehaviourImpl
import me.lordedex.feature.chats.presentation.profile.ScreenTracker.PAGES
import com.zalrebex.lordedex.R
import databinding.ProfileBinding
import navigation.goBack

/**
 * Hilt injects into this fragment, which lets `by viewModels()` return the Hilt-provided
 * ProfileViewModel.
 */
@AndroidEntryPoint
class ProfileFragment : BaseActivityFragmentPlaceholder(), //
    DialogHost<Context>, //
    XmppStatusProvider {

    companion object

    /**
     * Assigned in onCreateView and cleared in onDestroyView, so the fragment holds no views while
     * it has no view.
     */
    private var binding: ProfileBinding? = null

    /**
     * Holder read through the numbersAdapter delegate below. Each checkbox toggle in the list is
     * passed to viewModel.onNumberSelected with the number and its new checked state.
     */
    private val numbersAdapterLazy = //
        lazyUnsafe {
            NumbersAdapter(object : NumberChangeListener {
                override fun onNumberChecked(number: String, checked: Boolean) {
                    viewModel.onNumberSelected(number, checked)
                }
            })
        }

    /**
     * The Activity Result API requires launchers to be registered before the fragment is created,
     * which is why they are field initializers. TakePicture writes into the Uri given at launch
     * (see handleImageEvent) and reports only success. The gallery launcher below ignores a null
     * Uri, which is what it returns when the user backs out.
     */
    private val takePictureLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
            viewModel.onPictureTaken(isSuccess)
        }

    // Получение фото из галереи
    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let { viewModel.onUriPicked(it) }
        }

    /**
     * Kept so that onPause can dismiss the dialog. It is null when no crop dialog has been shown
     * since the last dismissal.
     */
    private var cropDialog: CropImageDialog? = null

    /**
     * Assigned in onCreate by setupAvatarsAdapter. setupAvatarsRecycler and the getAvatarItems
     * observer read it, so it must be set before either runs.
     */
    private lateinit var avatarsAdapter: AvatarsAdapter

    // Основное состояние
    private var isInEdit = false
    /**
     * Mirrors of the edit fields. The text watchers and renderState write them,
     * onSaveInstanceState saves them, and restoreState hands them back to the view model.
     */
    private var firstName: String? = null
    private var lastName: String? = null
    private var username: String? = null

    // Обработка диалогов
    private val usingDialogBehaviour = UsingDialogBehaviourImpl<Context>()

    private val usernameDialogBehaviour = UsernameDialogBehaviourImpl<Context>()

    private val viewModel: ProfileViewModel by viewModels()

    private val numbersAdapter by numbersAdapterLazy

    /**
     * Throws if read before onCreateView or after onDestroyView, so only view-lifecycle code may
     * use it.
     */
    private val profileBinding get() = binding!!

    /**
     * Tapping an existing avatar sends its path to the view model. Tapping the add tile asks the
     * view model for the avatar dialog, which comes back through getDialogLiveData.
     */
    private fun setupAvatarsAdapter() {
        avatarsAdapter = AvatarsAdapter(
            object : AvatarClickListener {
                override fun onAvatarSelected(avatarPath: String) {
                    viewModel.setNewAvatarByPath(avatarPath)
                }

                override fun onAddAvatarClicked() {
                    viewModel.showAvatarDialog()
                }
            }
        )
    }

    /**
     * Horizontal list of avatars fed by the getAvatarItems observer.
     */
    private fun setupAvatarsRecycler() {
        val avatarsRecyclerView = profileBinding.containerProfileAvatar.rvAvatars
        avatarsRecyclerView.itemAnimator = DefaultItemAnimator()
        avatarsRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        avatarsRecyclerView.adapter = avatarsAdapter
    }

    /**
     * Horizontal list of phone numbers. Its contents are replaced on each render by
     * numbersAdapter.setNumbers.
     */
    private fun setupNumbersRecycler() {
        val numbersRecyclerView = profileBinding.containerProfileNumbers.rvNumbers
        numbersRecyclerView.itemAnimator = DefaultItemAnimator()
        numbersRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        numbersRecyclerView.adapter = numbersAdapter
    }

    /**
     * One watcher body serves both fields and picks the branch by view id. Any other id skips both
     * branches but still reaches onTextChanged.
     */
    private fun setupNameInputs() {
        with(profileBinding.containerProfileUsername) {
            listOf( //
                etFirstName, //
                etLastName,
            ).forEach { view ->
                view.doAfterTextChanged { editable ->
                    when (view.id) {
                        R.id.etFirstName -> {
                            // setEditMode receives true while the field is empty. For example,
                            // clearing "Ann" to "" gives true, and typing "A" gives false.
                            vEditFirstName.setEditMode(editable.isNullOrEmpty())
                            firstName = editable.toString()
                        }

                        R.id.etLastName -> {
                            vEditLastName.setEditMode(editable.isNullOrEmpty())
                            lastName = editable.toString()
                        }
                    }
                    // Every change goes to the view model, including those caused by setText in
                    // renderState, since a programmatic setText also fires these watchers.
                    viewModel.onTextChanged(view.id, editable.toString())
                }
            }

            // Done, Next or a hardware Enter key-down moves focus to the last-name field.
            // Returning true consumes the action, and returning false leaves the default IME
            // handling.
            etFirstName.setOnEditorActionListener { textView, action, event ->
                when {
                    action == EditorInfo.IME_ACTION_DONE //
                        || action == EditorInfo.IME_ACTION_NEXT //
                        || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER
                    )
                    -> {
                        etLastName.requestFocus()
                        true
                    }

                    else -> false
                }
            }

            // The last-name field ends input: Done, Go or Enter closes the keyboard instead of
            // moving focus.
            etLastName.setOnEditorActionListener { textView, action, event ->
                when {
                    action == EditorInfo.IME_ACTION_DONE //
                        || action == EditorInfo.IME_ACTION_GO //
                        || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER
                    )
                    -> {
                        etLastName.hideKeyboard()
                        true
                    }

                    else -> false
                }
            }
        }
    }

    /**
     * Routes a dialog result by the dialog type it came from. Types without a branch are only
     * logged.
     */
    private fun processDialogResult(dialogResult: DialogResult) {
        Logger.d("-> args: dialogResult: $dialogResult")

        // Логика обработки согласно mode в дата классе каждого диалога
        when (dialogResult.type) {
            DialogMode.LOGOUT -> {
                onLogoutConfirmed(dialogResult)
            }

            DialogMode.AVATAR -> {
                onAvatarDialogChoice(dialogResult)
            }

            DialogMode.DELETE_ACCOUNT -> {
                onDeleteAccountConfirmed(dialogResult)
            }

            else -> {
                Logger.w("-> implement here: ${dialogResult.type} - now do nothing")
            }
        }
    }

    /**
     * Copies the short name exactly as displayed, unlike editShortName, which strips "@".
     */
    private fun copyShortName() {
        val username = profileBinding.containerProfileUsername.tvShortName.text.toString()
        copyToClipboard(username)
        // Показываем уведомление об успешном копировании
        getString(R.string.copied).showToast(requireContext())
    }

    private fun openMyStickers() {
        navigateTo(ProfileFragmentDirections.toMyStickers())
    }

    /**
     * Logout runs only when the host activity is a BaseActivity. Otherwise an error is logged and
     * nothing else happens.
     */
    private fun logout() {
        val logoutActivity = activity as? BaseActivity
        if (logoutActivity == null) {
            Logger.e("-> failed cast to BaseInjectActivity activity: $activity")
        } else {
            logoutActivity.performLogout()
        }
    }

    /**
     * Delegates to the username dialog behaviour. updateUsernameDialog then pushes each value
     * emitted by getUsernameLiveData into that same dialog.
     */
    fun showUsernameDialog(
        context: Context?,
        fragment: Fragment,
        username: String?,
        onDoneCall: ((String) -> Unit)?,
        onInput: ((String) -> Unit)?,
    ) {
        usernameDialogBehaviour.showUsernameDialog(
            context,
            fragment,
            username,
            onDoneCall,
            onInput,
        )
    }

    fun updateUsernameDialog(usernameUIData: UsernameUiData) {
        usernameDialogBehaviour.updateUiData(usernameUIData)
    }

    private fun handleImageEvent(event: Event<Uri>) {
        event.getContentOrNullIfUsed()?.let { uri ->
            when (uri) {
                // Uri.EMPTY -> выбор изображения из галереи
                Uri.EMPTY -> pickImageLauncher.launch("image/*")
                // Иначе снимаем фото камерой в переданный uri
                else -> takePictureLauncher.launch(uri)
            }
        }
    }

    /**
     * The callback passes the user's answer back into processDialogResult.
     */
    private fun processDialogEvent(dialogData: DialogData) {
        showDialog(context, dialogData, this) { processDialogResult(it) }
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogData,
        fragment: Fragment,
        dialogCallback: DialogCallback
    ) {
        usingDialogBehaviour.showDialog(
            context,
            dialogData,
            fragment,
            dialogCallback,
        )
    }

    /**
     * Crop success goes to viewModel.onBitmapSelectedUi and failure to viewModel.showError. The
     * dialog is attached to childFragmentManager under a fixed tag.
     */
    private fun showCropDialog(path: String) {
        Logger.d("-> path here: $path")

        cropDialog = CropImageDialog(
            path,
            viewModel::onBitmapSelectedUi,
            viewModel::showError,
        )

        cropDialog?.show(
            childFragmentManager,
            "CropImageDialog",
        )
    }

    /**
     * Renders the full state on every emission. updateButtonVisibility runs after the field
     * updates, so for views both of them touch (lBalance, fabChangeImage) its values are the ones
     * that remain.
     */
    private fun renderState(uiData: ProfileUiData) {
        renderBaseState(uiData)
        Logger.d("-> args: uiData: $uiData")

        val binding = profileBinding
        // Аватар
        if (uiData.avatarRes != -1) {
            setAvatarUri(uiData.avatarRes)
        }
        setAvatarUriString(uiData.avatarUri)

        // Баланс
        binding.tvBalance.text = uiData.balance
        binding.lBalance.isVisible = uiData.balance != null

        binding.containerProfileUsername.run {
            // Юзернейм
            tvUsername.text = uiData.username
            // Имя
            etFirstName.setText(uiData.firstName)
            // Moves the cursor to the end after setText. For example, "Anna" puts the cursor at 4.
            // An empty or null name leaves the selection as it is.
            if (!uiData.firstName.isNullOrEmpty()) {
                etFirstName.setSelection(uiData.firstName.length)
            }
            // Фамилия
            etLastName.setText(uiData.lastName)
            if (!uiData.lastName.isNullOrEmpty()) {
                etLastName.setSelection(uiData.lastName.length)
            }
            // Логин
            tvShortName.setTextOrGone(uiData.shortName)
            // The saved username is read back from the view after setTextOrGone, not taken from
            // uiData directly.
            this@ProfileFragment.username = tvShortName.text.toString()
            binding.tvEmail.setTextOrGone(uiData.email)
            binding.tvEmail.text = uiData.email
            // Номера телефонов
            numbersAdapter.setNumbers(uiData.numbers)
            // The list shows when there are numbers. The empty-state title shows when the list is
            // empty or null, so only one of the two is visible.
            setVisibleOrGone(binding.containerProfileNumbers.rvNumbers, //
                uiData.numbers.isNotEmpty())
            setVisibleOrGone(binding.containerProfileNumbers.tvTitleEmptyNumbers, //
                uiData.numbers.isNullOrEmpty())
            // Аватарки
            setVisibleOrGone(binding.containerProfileAvatar.fabChangeImage, //
                uiData.canChangeAvatar)
            getToolbarTitleView().setTextOrGone(uiData.username)

            binding.fabEdit.setImageResource(uiData.editIconRes)
            binding.toolbarMain.ivBackButton.setImageResource(uiData.backIconRes)
        }

        // Обновление кнопок согласно состоянию
        updateButtonVisibility(uiData)

        // Handled last, after the views reflect the new state.
        uiData.imageEvent?.let {
            handleImageEvent(it)
        }
    }

    /**
     * Suspends in lifecycleScope until the user answers the CAMERA prompt. The result is grant
     * only when every requested permission is granted.
     */
    private fun requestCameraPermissions() {
        lifecycleScope.launch {
            val permissionStates = this@ProfileFragment.permissionsBuilder(Manifest.permission.CAMERA).build().sendSuspend()
            if (permissionStates.allGranted()) {
                viewModel.onCameraPermissionGranted()
            } else {
                viewModel.onPermissionDenied()
            }
        }
    }

    private fun requestGalleryPermissions() {
        lifecycleScope.launch {
            // On older versions a gallery pick is started only after READ_EXTERNAL_STORAGE is
            // granted; newer versions use the system picker, which needs no permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                viewModel.onGalleryClicked()
                return@launch
            }
            // Below API 33 the gallery is opened only after READ_EXTERNAL_STORAGE is granted. A
            // denial reports onPermissionDenied.
            val permissionStates = this@ProfileFragment.permissionsBuilder(Manifest.permission.READ_EXTERNAL_STORAGE).build().sendSuspend()
            if (permissionStates.allGranted()) {
                viewModel.onGalleryClicked()
            } else {
                viewModel.onPermissionDenied()
            }
        }
    }

    /**
     * On first creation the Bundle is null, which gives isInEdit false and null names. The view
     * model is told in either case. The keys must match those written in onSaveInstanceState.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        isInEdit = savedInstanceState?.getBoolean("IS_IN_EDIT") ?: false
        firstName = savedInstanceState?.getString("FIRST_NAME", null)
        lastName = savedInstanceState?.getString("LAST_NAME", null)
        username = savedInstanceState?.getString("USERNAME", null)
        Logger.d("-> restoreState: $firstName, $lastName, $username")
        viewModel.enterEditMode(isInEdit, firstName, lastName, username)
    }

    private fun updateButtonVisibility(uiData: ProfileUiData) {
        // Caches edit mode for editShortName and onSaveInstanceState.
        isInEdit = uiData.isInEdit
        profileBinding.run {
            // The balance row needs both conditions. For example, with isInEdit false and balance
            // "10" it is shown, and with isInEdit true it is hidden.
            setVisibleOrGone(lBalance, !uiData.isInEdit && uiData.balance != null)
            setVisibleOrGone(lMySticker, !uiData.isInEdit)
            setVisibleOrGone(tvLogOut, !uiData.isInEdit)
            setVisibleOrGone(tvDeleteAccount, uiData.isInEdit)

            setVisibleOrGone(containerProfileAvatar.fabChangeImage, uiData.isInEdit)

            // The add-number button appears only in edit mode with no numbers. For example,
            // isInEdit true with an empty list shows it, and one number hides it.
            setVisibleOrGone(containerProfileNumbers.fabAddNumber, uiData.isInEdit && uiData.numbers.isNullOrEmpty())
            containerProfileUsername.run {
                setVisibleOrGone(tvUsername, !uiData.isInEdit)
                setVisibleOrGone(lFirstNameContainer, uiData.isInEdit)
                setVisibleOrGone(lLastNameContainer, uiData.isInEdit)

                setVisibleOrGone(vEditFirstName, uiData.isInEdit)
                setVisibleOrGone(vEditLastName, uiData.isInEdit)
                setVisibleOrGone(vEditShortName, uiData.isInEdit)

                // Edit indicators reflect whether each field is currently empty, just as the text
                // watchers do.
                vEditFirstName.setEditMode(etFirstName.text.isEmpty())
                vEditLastName.setEditMode(etLastName.text.isEmpty())
                vEditShortName.setEditMode(tvShortName.text.isEmpty())
            }
        }
    }

    /**
     * Clearing the reference after dismissing keeps a later dismiss from acting on a stale dialog.
     */
    private fun dismissCropDialog() {
        cropDialog?.dismiss()
        cropDialog = null
    }

    private fun editShortName() {
        if (isInEdit) {
            // "@" is removed before the nickname prefills the dialog. For example, "@ann" becomes
            // "ann".
            val username = profileBinding.containerProfileUsername.tvShortName.text.toString().replace("@", "")
            // On done, the view shows the entered name and the view model receives it. Each
            // keystroke goes to onShortNameInputChanged, which can drive updateUsernameDialog.
            showUsernameDialog(
                context = requireContext(),
                fragment = this,
                username = username,
                onDoneCall = { username ->
                    profileBinding.containerProfileUsername.tvShortName.text = username
                    viewModel.onNicknameChanged(username)
                },
                onInput = viewModel::onShortNameInputChanged
            )
        } else {
            // Outside edit mode a tap only logs. Copying is on long press.
            Logger.d("-> editShortName: implement copy to clipboard")
        }
    }

    // --- Обработчики диалогов ---

    private fun onLogoutConfirmed(dialogResult: DialogResult) {
        Logger.d("-> isLogoutConfirmed: ${dialogResult.isConfirmed}")
        // An unconfirmed logout dialog does nothing.
        if (dialogResult.isConfirmed) {
            viewModel.processLogout()
        }
    }

    /**
     * После того, как пользователь сделал выбор в диалоге (камера или галерея),
     * он получает результат.
     */
    private fun onAvatarDialogChoice(dialogData: DialogResult) {
        if (dialogData.isCancelled) {
            // Значит выбрали "Выбрать из галереи"
            requestGalleryPermissions()
        } else {
            // Выбрали "Открыть камеру"
            requestCameraPermissions()
        }
    }

    /**
     * Deletion starts only on an explicit confirmation.
     */
    private fun onDeleteAccountConfirmed(dialogResult: DialogResult) {
        if (dialogResult.isConfirmed) {
            viewModel.processDeleteAccount()
        }
    }

    // --- Lifecycle ---

    override fun findContentView(view: View): View? {
        // Returns null when the layout has no lContent view.
        return view.findViewById(R.id.lContent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the view model for this fragment's lifecycle callbacks. setupAvatarsAdapter
        // runs before restoreState so that the adapter exists before anything else uses it.
        lifecycle.addObserver(viewModel)

        Logger.d("-> args: savedInstanceState: $savedInstanceState")
        setupAvatarsAdapter()
        restoreState(savedInstanceState)
    }

    override fun getPages(): PAGES {
        return PAGES.PROFILE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching, because the fragment's container adds the returned root
        // itself.
        binding = ProfileBinding.inflate(inflater, container, false)
        return profileBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    // Будет вызвано в момент показа фрагмента
    override fun onDisplayed(displayed: Boolean) {
        Logger.i("-> args: displayed: $displayed")
    }

    /**
     * Retrying after an error reopens the avatar source dialog.
     */
    override fun onRetry() {
        viewModel.showAvatarDialog()
    }

    override fun onPause() {
        super.onPause()
        // The crop dialog is closed on every pause, so a crop in progress is lost and the user
        // must pick again.
        dismissCropDialog()
    }

    /**
     * Writes the keys that restoreState reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("IS_IN_EDIT", isInEdit)
        outState.putString("FIRST_NAME", firstName)
        outState.putString("LAST_NAME", lastName)
        outState.putString("USERNAME", username)
        super.onSaveInstanceState(outState)
    }

    override fun getAppBarLayout(view: View): AppBarLayout {
        return view.findViewById<AppBarLayout>(R.id.lAppBarLayout)
    }

    override fun getTitleView(view: View): TextView {
        return view.findViewById<TextView>(R.id.tvTitle)
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and is
     * not doubled when the view is recreated.
     */
    override fun setupObservers() { with(viewModel) {
        // Обработка состояний UI
        getUiLiveData().observe(viewLifecycleOwner, ::renderState)
        getDialogLiveData().observe(
            viewLifecycleOwner,
            EventObserver(::processDialogEvent)
        )
        getAvatarItems().observe(viewLifecycleOwner, avatarsAdapter::setAvatars)

        // An exit event from the view model ends in logout through the host activity.
        getExitEvent().observe(viewLifecycleOwner) {
            logout()
        }

        getUsernameLiveData().observe(viewLifecycleOwner, ::updateUsernameDialog)

        // EventObserver delivers each picked path once, so one pick opens one crop dialog.
        getPickedAvatarEvent().observe(viewLifecycleOwner, EventObserver(::showCropDialog))
    } }

    /**
     * The view model is captured once in a local for the click lambdas. The recyclers need
     * avatarsAdapter, which onCreate has already built.
     */
    override fun setupViews() {
        val viewModel = viewModel

        // Кнопка назад
        profileBinding.run {
            // Установка слушателей
            toolbarMain.ivBackButton.setSafeOnClickListener { onBack() }
            lBalance.setSafeOnClickListener { navigateTo(ProfileFragmentDirections.toBalance()) }
            tvLogOut.setSafeOnClickListener { viewModel.showLogoutDialog() }
            tvDeleteAccount.setSafeOnClickListener { viewModel.showDeleteAccountDialog() }
            containerProfileAvatar.fabChangeImage.setSafeOnClickListener { viewModel.showAvatarDialog() }
            lMySticker.setSafeOnClickListener { openMyStickers() }
            // The view model flips edit mode, and the new state returns through renderState and
            // updateButtonVisibility.
            fabEdit.setSafeOnClickListener {
                viewModel.toggleEditMode()
            }
            // Редактирование и копирование никнейма
            containerProfileUsername.tvShortName.setSafeOnClickListener { editShortName() }
            // A long press copies the nickname, while a tap or the edit icon opens editing.
            containerProfileUsername.tvShortName.setOnLongClickAction {
                copyShortName()
            }
            containerProfileUsername.vEditShortName.setSafeOnClickListener {
                editShortName()
            }
        }

        setupNameInputs()
        setupNumbersRecycler()
        setupAvatarsRecycler()
    }

    override fun onBack() {
        // The view model decides whether to navigate back and runs goBack when it does.
        viewModel.onBack { goBack() }
    }

    override fun showError(errorContent: String) {
        // The error text is handed to viewModel.clearError.
        viewModel.clearError(errorContent)
    }
}
