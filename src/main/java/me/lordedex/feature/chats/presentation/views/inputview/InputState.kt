package me.lordedex.feature.chats.presentation.views.inputview

import androidx.annotation.DrawableRes

/**
 * The panel the input shows below the text field.
 */
enum class BottomState { HIDDEN, MEDIA, STICKER, FILE, CONTACTS, LOCATION, GIF }

/**
 * What the input view shows. A null text leaves the field as typed; an icon of -1 keeps the
 * button's icon.
 */
data class InputState(
    val isEditMode: Boolean = false,
    val isInputVisible: Boolean = true,
    val isMenuVisible: Boolean = true,
    val isSendVisible: Boolean = false,
    val isRecordVisible: Boolean = true,
    val stopRecording: Boolean? = null,
    val isGifsVisible: Boolean = true,
    val isMediaVisible: Boolean = true,
    val isStickerVisible: Boolean = true,
    val isFileVisible: Boolean = true,
    val isContactsVisible: Boolean = true,
    val isLocationVisible: Boolean = true,
    val text: String? = null,
    val bottomState: BottomState = BottomState.HIDDEN,
    val selectedCount: Int = 0,
    @DrawableRes val gifsIcon: Int = -1,
    @DrawableRes val mediaIcon: Int = -1,
    @DrawableRes val stickerIcon: Int = -1,
    @DrawableRes val fileIcon: Int = -1,
)
