/*
 * Holds one participant in a group call; isAddUserHolder marks a placeholder row for adding a
 * user.
 */
package me.lordedex.core_utils.data.models.adapter.profile

import me.lordedex.core_utils.data.models.db.group.GroupCallStatus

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
        // A null name becomes empty, and trim removes the leftover space: "Ann" with a null last
        // name gives "Ann". If both names are empty or null, idProfile is returned.
        return "${firstName ?: ""} ${lastName ?: ""}".trim().ifEmpty { idProfile }
    }
}
