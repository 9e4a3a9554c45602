/*
 * Lists the kinds of user-search sections. It maps a stored ordinal back to that section's
 * localized title.
 */
package me.lordedex.core.utils.data.models.adapter.user_search

import android.content.Context
import logging.Logger
import com.zalrebex.lordedex.R

enum class DisplayableSearchItemType {
    GlobalSearch, Conversation, RecentCall, Contact;

    companion object {
        /**
         * Matching is by ordinal, so reordering the constants changes which title a given number
         * yields. A number outside 0..3 is logged and returns an empty title.
         */
        fun getTitleByTypeOrdinal(context: Context, ordinal: Int): String {
            return when (ordinal) {
                GlobalSearch.ordinal -> {
                    context.getString(R.string.title_search_global)
                }
                Conversation.ordinal -> {
                    context.getString(R.string.title_search_private_chat)
                }
                RecentCall.ordinal -> {
                    context.getString(R.string.title_search_recent_calls)
                }
                Contact.ordinal -> {
                    context.getString(R.string.title_search_contacts)
                }
                else -> {
                    Logger.log("unknown DisplayableUserSearchItemType title. ordinal = $ordinal")
                    ""
                }
            }
        }
    }
}
