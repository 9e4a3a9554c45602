/*
 * Lists the categories of user search results, and maps a category's ordinal back to its localized
 * section title.
 */
package me.lordedex.core_utils.data.models.adapter.user_search

import android.content.Context

import lib.app.core.R

import q.a.a

/**
 * Ordinals act as keys, so reordering these constants changes which title a stored ordinal maps
 * to.
 */
enum class DisplayableSearchItemType {
    GlobalSearch,
    Conversation,
    RecentCall,
    Contact;

    companion object {
        /**
         * An out-of-range ordinal such as 4 or -1 reaches the else branch. That branch passes a
         * message to a.c and returns an empty title instead of throwing.
         */
        fun getTitleByTypeOrdinal(context: Context, typeOrdinal: Int): String = when (typeOrdinal) {
            GlobalSearch.ordinal -> context.getString(R.string.search_users_type_title_global)
            Conversation.ordinal -> context.getString(R.string.search_users_type_title_chat)
            RecentCall.ordinal -> context.getString(R.string.search_users_type_title_recent_calls)
            Contact.ordinal -> context.getString(R.string.search_users_type_title_contacts)
            else -> {
                a.c("unknown DisplayableUserSearchItemType title. ordinal = $typeOrdinal")
                ""
            }
        }
    }
}
