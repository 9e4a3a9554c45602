package selection

import android.graphics.drawable.Drawable
import android.net.Uri
import me.lordedex.core.utils.arch.Event
import presentation.UiData
import searchlist.DecorationConfig

/**
 * The people picker's state: its title, the two tabs (the app's users, everybody), whether it
 * works or failed, the picture source to open (the camera's file, or Uri.EMPTY for the gallery)
 * and how its rows are set apart.
 */
data class MultipleSelectUiData(
    val firstTabIcon: Drawable?,
    val firstTabColor: Int,
    val secondTabIcon: Drawable?,
    val secondTabColor: Int,
    override val isLoading: Boolean = false,
    val title: String = "",
    val errorMessage: String? = null,
    val isSearchVisible: Boolean = true,
    val isContactsMode: Boolean = false,
    val isSingleSelection: Boolean = false,
    val popup: Any? = null,
    val cameraUriEvent: Event<Uri>? = null,
    val decoratorData: DecorationConfig = DecorationConfig(),
) : UiData {
    override val error: String? get() = errorMessage
}
