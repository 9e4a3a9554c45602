/*
 * Suspending callback that calls takePhoto on the view model that the fragment's viewModelOf
 * returns.
 */
package me.lordedex.feature.chats.presentation.users

class OnCameraPickAction(
    private val fragment: MultipleSelectUsersFragment
) : suspend () -> Unit {

    override suspend fun invoke() {
        fragment.viewModelOf().takePhoto()
    }
}
