/*
 * Maps a tab index to its ScreenTab and falls back to Chats, index 2, with a log line when no tab
 * matches.
 */
package me.lordedex.core.utils.data.models.ui

import logging.Logger

class ScreenTabsLogic {
    private val tabs: List<ScreenTab> = listOf(ScreenTab.Channels, ScreenTab.Recent, ScreenTab.Chats, ScreenTab.More)

    /**
     * For example, index 5 matches nothing and returns Chats, and a call with no argument also
     * yields Chats.
     */
    fun fromIndexOrDefault(index: Int = defaultTabIndex): ScreenTab = tabs.find { it.index == index }
            ?: defaultTab.also { Logger.d("-> trying open tab with incorrect index: $index - using default\nexisting tabs: $tabs") }

    companion object {
        val defaultTab = ScreenTab.Chats
        val defaultTabIndex = defaultTab.index
    }
}
