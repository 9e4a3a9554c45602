package me.lordedex.feature.chats.presentation.balance

import com.zalrebex.lordedex.R

/**
 * String ids the view models hand to ResourceManager.
 */
object StringIds {
    val BALANCE_INFO = R.string.balance_info
    val ITEM_UNAVAILABLE = R.string.item_unavailable
}
