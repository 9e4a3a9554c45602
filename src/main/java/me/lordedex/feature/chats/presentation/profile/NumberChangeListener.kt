package me.lordedex.feature.chats.presentation.profile

/**
 * Told when a number of the profile is checked or unchecked.
 */
interface NumberChangeListener {
    fun onNumberChecked(number: String, checked: Boolean)
}
