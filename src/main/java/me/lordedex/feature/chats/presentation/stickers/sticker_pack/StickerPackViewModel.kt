/*
 * Holds the sticker pack screen's state. initStickerPackId loads the pack from StickerRepository
 * on the IO dispatcher and caches it in stickerPack. It then posts an Event with the display item
 * for the avatar and grid, followed by a DialogResult with name, description, pluralized sticker
 * count, ownership and price. setPackIsMine shows loading at once, writes the new ownership
 * through the repository, then posts state rebuilt from the cached pack. uiLiveData holds a value
 * from construction, and getUiDataValue relies on that.
 */
package me.lordedex.feature.chats.presentation.stickers.sticker_pack

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.stickers.StickerDialogDisplayableItem
import me.lordedex.core.utils.data.models.db.stickers.StickerPack
import repository.StickerRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import resources.ResourceManager
import com.zalrebex.lordedex.R
import javax.inject.Inject
import ui.DialogResult

@HiltViewModel
class StickerPackViewModel @Inject constructor(
    private val repository: StickerRepository,
    private val resourceManagerApi: ResourceManager,
) : ViewModel() {

    private val eventLiveData: MutableLiveData<Event<StickerDialogDisplayableItem>> = MutableLiveData()

    fun getEventLiveData(): LiveData<Event<StickerDialogDisplayableItem>> {
        return this.eventLiveData
    }

    /**
     * Seeded with isLoading true, so getUiDataValue never reads null and the screen starts in a
     * loading state.
     */
    private val uiLiveData: MutableLiveData<DialogResult> = MutableLiveData<DialogResult>().apply {
        value = DialogResult(isLoading = true)
    }

    fun getUiLiveData(): LiveData<DialogResult> {
        return this.uiLiveData
    }

    /**
     * Set only after a successful load; until then setPackIsMine only turns on loading.
     */
    private var stickerPack: StickerPack? = null


    // Loads the pack, hands it to the adapter and fills the screen state
    fun initStickerPackId(stickerPackId: String) {
        Logger.log("-> args: stickerPackId: $stickerPackId")
        // The body runs off the main thread, which is why every LiveData update in it uses
        // postValue.
        this.viewModelScope.launch(context = Dispatchers.IO) {
            val stickerPack = this@StickerPackViewModel.repository.getStickerPack(
                stickerPackId = stickerPackId
            )
            if (stickerPack != null) {
                this@StickerPackViewModel.stickerPack = stickerPack
                Logger.log("-> $stickerPack")
                val packAvatar = this@StickerPackViewModel.repository.getPackAvatar()
                // The display item combines the pack with the avatar fetched just before.
                val maybeEvent = StickerDialogDisplayableItem.fromStickerPackEntity(stickerPack, packAvatar)
                this@StickerPackViewModel.eventLiveData.postValue(Event(maybeEvent))
                // The sticker count picks the plural form of stickers_count, so a pack of 1 and a
                // pack of 5 can get different wording.
                val priceString: String = this@StickerPackViewModel.resourceManagerApi.getQuantityString(
                    id = R.plurals.stickers_count,
                    quantity = stickerPack.stickers.size
                )
                val stickerPackEntity = stickerPack.stickerPackEntity
                // Null name, description and price become empty strings; the other fields keep the
                // current state.
                uiLiveData.postValue(
                    this@StickerPackViewModel.getUiDataValue().copy(
                        isLoading = false,
                        name = stickerPackEntity.name ?: "",
                        description = stickerPackEntity.description ?: "",
                        stickersCount = priceString,
                        isMine = stickerPackEntity.isMine,
                        price = stickerPackEntity.price ?: ""
                    )
                )
            } else {
                // When the repository returns null, nothing is posted and the screen stays in its
                // loading state.
                Logger.log("-> no sticker pack id: $stickerPackId in DB")
            }
        }
    }

    private fun updateStickerPackState(isMine: Boolean) {
        val stickerPack = this.stickerPack
        if (stickerPack != null) {
            // Runs on the IO coroutine; recomputes count and price from the cached pack, takes
            // isMine from the argument, and keeps name and description from the current state.
            val priceString: String = this.resourceManagerApi.getQuantityString(
                id = R.plurals.stickers_count,
                quantity = stickerPack.stickers.size
            )
            uiLiveData.postValue(
                this.getUiDataValue().copy(
                    isLoading = false,
                    stickersCount = priceString,
                    isMine = isMine,
                    price = stickerPack.stickerPackEntity.price ?: ""
                )
            )
        }
    }

    private fun getUiDataValue(): DialogResult {
        // The !! holds because the property initializer seeds uiLiveData.
        return this.uiLiveData.value!!
    }

    fun showError(errorContent: String) {
        Logger.log("-> args: errorContent: $errorContent")
        // Uses setValue, so it must run on the main thread; it clears only the title, and
        // errorContent is only logged.
        uiLiveData.value = this.getUiDataValue().copy(title = null)
    }

    fun setPackIsMine(isMine: Boolean) {
        Logger.log("-> args: newIsMineValue: $isMine")
        // Set on the main thread before the write starts; it stays true when no pack has been
        // loaded.
        uiLiveData.value = this.getUiDataValue().copy(isLoading = true)
        val stickerPack = this.stickerPack
        if (stickerPack != null) {
            viewModelScope.launch(context = Dispatchers.IO) {
                this@StickerPackViewModel.repository.setPackIsMine(
                    packRemoteId = stickerPack.stickerPackEntity.remoteId,
                    newIsMineValue = isMine
                )
                // Runs in the same coroutine after the repository call returns, so the UI shows
                // the new ownership only after the write.
                this@StickerPackViewModel.updateStickerPackState(isMine = isMine)
            }
        }
    }
}
