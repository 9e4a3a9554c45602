package me.lordedex.core.utils.ui.views.mentions

import android.text.style.ForegroundColorSpan

/**
 * Colours a mention's "@name" in a text and keeps whom it names.
 */
class MentionSpan(color: Int, val mention: Mentionable) : ForegroundColorSpan(color)
