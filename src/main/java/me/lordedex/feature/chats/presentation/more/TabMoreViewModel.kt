/*
 * Backs the More tab by holding a UiState, one-shot dialog events and a close event in LiveData
 * for the screen to observe. getProfileData runs on the IO dispatcher and syncs the profile,
 * avatar and balance in sequence, then doProfile loads the profile from the local store or,
 * failing that, from the server by the current JID. A found profile becomes an avatar URL, full
 * name, user id and credits in a posted UI state. If no profile is found, loading is turned off. A
 * positive answer to the permission-denied dialog emits the close event.
 */
package me.lordedex.feature.chats.presentation.more

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.XmppStatusProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes as DialogType
import dialogs.DialogData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileNamePriority
import me.lordedex.core.utils.data.models.ui.LordedexImage
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.BaseViewModel
import me.lordedex.core.utils.ui.base.ViewState
import resources.FeatureStrings
import resources.ResourceManager
import resources.StringResources
import repository.MessageRepository
import repository.ProfileRepository
import tabs.UiState
import me.lordedex.core.utils.image.AvatarUrlBuilder

@HiltViewModel
class TabMoreViewModel @Inject constructor(
  xmppStatusProvider: XmppStatusProvider,
  private val resourceManager: ResourceManager,
  private val chatRepository: MessageRepository,
  private val profileRepository: ProfileRepository
) : BaseViewModel<ViewState.None>() {
  private val uiLiveData: MutableLiveData<UiState> = MutableLiveData()
  private val dialogLiveData: MutableLiveData<Event<DialogData>> = MutableLiveData()
  private val closeLiveData: MutableLiveData<Event<Unit>> = MutableLiveData()

  /**
   * Seeds a default state so the non-null read in currentUiState holds before any update copies
   * from it.
   */
  init {
    uiLiveData.value = UiState()
  }

  val uiState: LiveData<UiState>
    get() = uiLiveData

  val dialogEvent: LiveData<Event<DialogData>>
    get() = dialogLiveData

  val closeEvent: MutableLiveData<Event<Unit>>
    get() = closeLiveData

  /**
   * The dialog has no title and uses the shared button strings, and onDialogResult recognises it
   * by its PERMISSION_DENIED type.
   */
  private fun showPermissionDeniedDialog() {
    dialogLiveData.value =
      Event(
        DialogData(
          DialogType.Type.PERMISSION_DENIED,
          null,
          resourceManager.getString(FeatureStrings.permissionDeniedMessage),
          resourceManager.getString(StringResources.positiveButton),
          resourceManager.getString(StringResources.negativeButton)
        )
      )
  }

  private val currentUiState: UiState
    get() = uiLiveData.value!!

  /**
   * Runs on the IO dispatcher, so it posts with postValue, and the copy starts from the state read
   * before the later suspending calls.
   */
  private suspend fun updateUI(profileEntity: ProfileEntity) {
    val userId = profileRepository.getCurrentUserId()
    val currentState = currentUiState
    val fullName = profileEntity.fullName(ProfileNamePriority.LORDEDEX)
    val localPath = profileEntity.avatarPath
    val fileId = profileEntity.avatarFileId
    val cookieString = chatRepository.getCookieString()
    val avatarUrl =
      AvatarUrlBuilder.buildUrl(LordedexImage(localPath = localPath, fileId = fileId, cookieString = cookieString))
    uiLiveData.postValue(currentState.copy(avatarUrl, fullName, userId, false, credits = profileRepository.getBalance()))
  }

  /**
   * The server is queried only when no local profile exists, and loading is hidden only when both
   * lookups return null.
   */
  private suspend fun doProfile() {
    val userProfile = profileRepository.getCurrentProfile()
    if (userProfile != null) {
      updateUI(userProfile.profileEntity)
      return
    }
    Logger.debug("-> current user not found in db, search on server")
    val currentJid = chatRepository.getCurrentJid()
    val profileEntity = profileRepository.fetchProfileFromServer(currentJid)
    if (profileEntity != null) {
      updateUI(profileEntity)
      return
    }
    hideLoading()
    Logger.warn("-> current user not found ")
  }

  private fun hideLoading() {
    uiLiveData.postValue(currentUiState.copy(isLoading = false))
  }

  /**
   * Only a positive answer to the permission-denied dialog closes the screen; any other dialog
   * type is just logged.
   */
  fun onDialogResult(dialogResult: DialogResult) {
    val mode = dialogResult.type
    if (mode == DialogType.Type.PERMISSION_DENIED) {
      if (dialogResult.isPositive) {
        closeLiveData.value = Event(Unit)
      }
    } else {
      Logger.warn("-> implement dialog mode: $mode here if needed")
    }
  }

  fun onReset() {}

  /**
   * Logs the error text and clears errorMessage synchronously via value, so it must be called on
   * the main thread.
   */
  fun onError(errorContent: String) {
    Logger.debug("-> args: errorContent: $errorContent")
    uiLiveData.value = currentUiState.copy(errorMessage = null)
  }

  fun onPermissionDenied() {
    showPermissionDeniedDialog()
  }

  fun getProfileData() {
    // The three sync calls finish one after another inside this coroutine before doProfile reads
    // the profile.
    viewModelScope.launch(Dispatchers.IO) {
      profileRepository.syncProfile()
      profileRepository.syncAvatar()
      profileRepository.fetchBalance()
      doProfile()
    }
  }
}
