/*
 * Function object whose every call passes true to the view model's setSearchEnabled.
 */
package me.lordedex.feature.chats.presentation.users

class EnableSearchAction(
    private val model: MultipleSelectUsersViewModel
) : () -> Unit {

    override fun invoke() {
        model.setSearchEnabled(true)
    }
}
