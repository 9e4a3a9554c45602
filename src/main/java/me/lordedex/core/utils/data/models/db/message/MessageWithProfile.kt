/*
 * Pairs a Message with a ProfileEntity, which may be null.
 */
package me.lordedex.core.utils.data.models.db.message

import me.lordedex.core.utils.data.models.db.profile.ProfileEntity

data class MessageWithProfile(
    val message: Message,
    val profile: ProfileEntity?
)
