package channel

/**
 * What a channel's info screen shows: its header colour, name, categories, description and link,
 * whether the user may edit it and follows it, its avatar and its followers; a message to show
 * once.
 */
data class ChannelInfoUiState(
    /** The header's colour resource. */
    val color: Int,
    val title: String,
    val categoryName: String,
    val subcategoryName: String,
    val description: String,
    val publicLink: String,
    val linkText: String,
    val canEdit: Boolean,
    val isMember: Boolean,
    /** The avatar's local path. */
    val icon: String?,
    /** The avatar's file id on the file server. */
    val fileIdUrl: String?,
    /** The file server's cookie for the avatar. */
    val path: String,
    val subscribers: String,
    /** The avatar placeholder's colour. */
    val iconColor: Int?,
    val isLoading: Boolean = false,
    val message: String? = null,
)
