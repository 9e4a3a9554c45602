/*
 * Function object whose every call passes false to the view model's setSearchEnabled.
 */
package me.lordedex.feature.chats.presentation.users

class DisableSearchAction(
    private val model: MultipleSelectUsersViewModel
) : () -> Unit {

    override fun invoke() {
        model.setSearchEnabled(false)
    }
}
