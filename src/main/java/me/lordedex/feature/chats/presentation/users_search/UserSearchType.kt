/*
 * Selects what a user search pages through: chats, contacts or recent calls; @Keep stops code
 * shrinkers from removing or renaming it.
 */
package me.lordedex.feature.chats.presentation.users_search

import androidx.annotation.Keep

@Keep
enum class UserSearchType {
    CHATS, CONTACTS, RECENT_CALLS;
}
