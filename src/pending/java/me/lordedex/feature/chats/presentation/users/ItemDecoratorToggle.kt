/*
 * Function that turns the fragment's contacts item decorator on or off, routing invoke(Boolean)
 * through setDecoratorEnabled.
 */
package me.lordedex.feature.chats.presentation.users

internal class ItemDecoratorToggle(private val fragment: MultipleSelectUsersFragment) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        setDecoratorEnabled(p1)
    }

    fun setDecoratorEnabled(enabled: Boolean) {
        fragment.contactsAdapterItemDecorator.setEnabled(enabled)
    }
}
