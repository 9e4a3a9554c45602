package me.lordedex.feature.chats.presentation.settings

import com.zalrebex.lordedex.R

/**
 * View ids the settings screens look up in their layouts.
 */
object ViewIds {
    val rootView = R.id.rootView
}
