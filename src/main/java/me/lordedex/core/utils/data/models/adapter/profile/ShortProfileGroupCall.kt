/*
 * Holds a participant's profile and live state for a group call display, with a name fallback.
 */
package me.lordedex.core.utils.data.models.adapter.profile

import me.lordedex.core.utils.data.models.db.group.GroupCallStatus

data class ShortProfileGroupCall(
    var idProfile: String = "",
    var firstName: String? = "",
    var lastName: String? = "",
    var avatarPath: String? = null,

    var groupCallStatus: GroupCallStatus? = null,
    var isTalking: Boolean = false,

    val isAddUserHolder: Boolean = false
) {
    fun fullName(): String {
        // Both names null gives " ", trimmed to empty, so idProfile is shown instead.
        return "${(firstName ?: "")} ${(lastName ?: "")}".trim().ifEmpty { idProfile }
    }
}
