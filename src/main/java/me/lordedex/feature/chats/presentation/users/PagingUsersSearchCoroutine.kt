/*
 * Pairs the expanded flag with the search text, with the flag first.
 */
package me.lordedex.feature.chats.presentation.users

private fun createSearchPair(expanded: Boolean, search: String): Pair<Boolean, String> {
    return expanded to search
}
