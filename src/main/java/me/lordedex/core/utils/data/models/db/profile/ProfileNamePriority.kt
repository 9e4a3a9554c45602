/*
 * Three name sources; ShortProfile.displayName passes CONTACT_BOOK.
 */
package me.lordedex.core.utils.data.models.db.profile

enum class ProfileNamePriority {
    LORDEDEX, CONTACT_BOOK, NAME_FOR_AVATAR
}
