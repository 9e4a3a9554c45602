package channelcreate

import android.graphics.drawable.Drawable
import android.net.Uri
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.Category

/**
 * The create-channel screen's state: the form's fields as the view model checked them (avatar is
 * the drawable that tells whether the form is complete), the link's availability and the one-off
 * camera Uri (Uri.EMPTY: the picked image is cleared). A channel is public unless made private or paid.
 */
data class ChannelCreateUiState(
    val isLoading: Boolean = false,
    val showError: String? = null,
    val avatar: Int = 0,
    val name: String = "",
    val category: Category? = null,
    val subcategory: Category? = null,
    val isLinkAvailable: Boolean? = null,
    val linkCheckStatus: Drawable? = null,
    val pickedImagePath: String? = null,
    val pickedImageColor: Int = 0,
    val cameraUri: Event<Uri>? = null,
    val isPublic: Boolean = true,
    val isPrivate: Boolean = false,
    val isPaid: Boolean = false,
    val chatWithAdmin: Boolean = false,
    val receiveCalls: Boolean = false,
    val isNameDialogShown: Boolean = false,
    val isLinkDialogShown: Boolean = false,
    val isPhotoDialogShown: Boolean = false,
)
