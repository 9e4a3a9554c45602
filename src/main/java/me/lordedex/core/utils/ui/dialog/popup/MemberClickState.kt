package me.lordedex.core.utils.ui.dialog.popup

/**
 * The conference member whose card opens over the call: the chat it opens and the lines it shows.
 */
data class MemberClickState(
    val id: String,
    val number: String?,
    val name: String?,
    val profileId: String,
    val email: String? = null,
    val shortLink: String? = null,
)
