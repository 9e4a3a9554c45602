/*
 * Turns a search query into a live list of sticker pack items and keeps the screen's progress,
 * error and mode-message state in LiveData. Each new query value makes flatMapLatest drop the
 * previous repository observation and follow a new one. Every emitted entity list is mapped to
 * items with the current user id. The UI state is seeded in init, and the progress and error
 * helpers update it by copying the current value. Pack clicks and marking a pack as mine first
 * check that the pack's details are available, and report a failure through the error state.
 */
package me.lordedex.feature.chats.presentation.stickers.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import me.lordedex.core.utils.data.models.adapter.stickers.StickersDialogData
import me.lordedex.core.utils.data.models.db.stickers.StickerPackEntity
import dagger.hilt.android.lifecycle.HiltViewModel
import resources.ResourceManager
import com.zalrebex.lordedex.R
import repository.StickerRepository
import javax.inject.Inject
import logging.Logger

/**
 * ViewModel for the stickers list screen.
 *
 * Provides stickers data and screen state.
 */
@HiltViewModel
class StickersViewModel @Inject constructor(
    private val repository: StickerRepository,
    private val resourceManager: ResourceManager,
) : ViewModel() {

  // region search query related properties
  private val query: MutableStateFlow<String> = MutableStateFlow(value = "")
  // endregion
  // region stickers related properties
  private val stickerPacks: Flow<List<StickerPackItem>> =
      query.flatMapLatest { query: String -> repository.observeStickerPacks(query) }.map(::mapListEntity)
  // endregion
  // region ui state related properties
  private val uiState: MutableLiveData<StickersViewState> = MutableLiveData<StickersViewState>()
  // endregion
  // region dialog state related properties
  private val dialogState: MutableLiveData<StickersDialogData> = MutableLiveData<StickersDialogData>()
  // endregion

  init {
    // sync once on the screen enter
    viewModelScope.launch(context = Dispatchers.IO) {
      // Runs once per view model instance on the IO dispatcher and is not awaited, so the screen
      // can observe packs before syncing finishes.
      repository.syncStickerPacks()
    }
    // Must be set before any call to requireUiState, which would otherwise throw on a null value.
    uiState.value = StickersViewState()
  }

  /**
   * Suspend because it runs inside Flow.map; getCurrentUserId is called once for each entity in
   * the list.
   */
  private suspend fun mapListEntity(list: List<StickerPackEntity>): List<StickerPackItem> {
    return list.map { entity: StickerPackEntity ->
      StickerPackItem.create(
          entity,
          resourceManager,
          repository.getCurrentUserId())
    }
  }

  /**
   * Relies on init having seeded the state.
   */
  private fun requireUiState(): StickersViewState = uiState.value!!

  /**
   * The default message is resolved from resources each time the method is called. Progress is
   * cleared together with setting the error, so the progress indicator stops.
   */
  private suspend fun doError(errorContent: String = resourceManager.getString(R.string.chat_error)) {
    withContext(context = Dispatchers.Main) {
      uiState.value = requireUiState().copy(
          isProgress = false,
          errorMessage = errorContent
      )
    }
  }

  private suspend fun doProgress(progress: Boolean) {
    Logger.d("doProgress() called with: progress = $progress")
    // Switches to Main because setting LiveData.value off the main thread throws, and
    // setStickerPackMine calls this from IO.
    withContext(context = Dispatchers.Main) {
      uiState.value = requireUiState().copy(isProgress = progress)
    }
  }

  fun getStickerPacks(): Flow<List<StickerPackItem>> {
    return stickerPacks
  }

  fun showModeMessage(modeString: String) {
    Logger.i("-> args: modeString: $modeString")
    // postValue hands the update to the main thread, so this method can be called from any thread.
    uiState.postValue(requireUiState().copy(modeMessage = resourceManager.getString(R.string.mode_message)))
  }

  fun showError(errorContent: String) {
    Logger.d("-> args: errorContent: $errorContent")
    uiState.value = requireUiState().copy(
        errorMessage = null
    )
  }

  fun onQueryChanged(query: String) {
    Logger.d("-> args: query: $query")
    // MutableStateFlow ignores a value equal to the current one, so repeating the same query does
    // not restart the observation.
    this.query.value = query
  }

  fun onStickerPackClicked(
      displayableItem: StickerPackItem,
      onSuccessAction: (String) -> Unit,
  ) {
    viewModelScope.launch(context = Dispatchers.Main) {
      doProgress(progress = true)
      // The availability check runs on IO while progress is shown. If the details are unavailable,
      // onSuccessAction is never invoked.
      val isStickerPackDetailsAvailable = withContext(Dispatchers.IO) {
        repository.isStickerPackDetailsAvailable(id = displayableItem.stickerPackId)
      }
      if (!isStickerPackDetailsAvailable) {
        doError()
        return@launch
      }
      doProgress(progress = false)
      onSuccessAction(displayableItem.stickerPackId)
    }
  }

  fun setStickerPackMine(mine: Boolean, stickerPackId: String) {
    viewModelScope.launch(context = Dispatchers.IO) {
      // Only marking a pack as mine checks availability and shows progress; unmarking writes to
      // the repository directly.
      if (mine) {
        doProgress(progress = true)
        if (!repository.isStickerPackDetailsAvailable(stickerPackId)) {
          doError()
          return@launch
        }
        repository.setStickerPackMine(mine = true, packId = stickerPackId)
        doProgress(progress = false)
      } else {
        repository.setStickerPackMine(mine = false, packId = stickerPackId)
      }
    }
  }

  fun getUiState(): LiveData<StickersViewState> = uiState

  fun getDialogState(): LiveData<StickersDialogData> = dialogState
}
