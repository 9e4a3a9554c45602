/*
 * Resolves a tab index to its ScreenTab and falls back to Chats when no tab matches.
 */
package me.lordedex.core_utils.data.models.ui

import q.a.a

class ScreenTabsLogic {
    private val tabs: List<ScreenTab>

    init {
        tabs = listOf(ScreenTab.Channels, ScreenTab.Recent, ScreenTab.Chats, ScreenTab.More)
    }

    /**
     * Searches the four tabs in order, so index 7 matches none, a.c receives the message, and
     * Chats (index 2) is returned.
     */
    fun fromIndexOrDefault(index: Int = defaultTabIndex): ScreenTab = tabs.firstOrNull { it.index == index }
            ?: defaultTab.also { a.c("-> trying open tab with incorrect index: $index - using default\nexisting tabs: $tabs") }

    companion object {
        val defaultTab: ScreenTab.Chats = ScreenTab.Chats
        val defaultTabIndex: Int = defaultTab.index
    }
}
