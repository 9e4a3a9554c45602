/*
 * Suspending callback that calls onPermissionForeverDenied on the view model that the fragment's
 * viewModelOf returns.
 */
package me.lordedex.feature.chats.presentation.users

class OnCameraPermissionForeverDenied(
    private val fragment: MultipleSelectUsersFragment
) : suspend () -> Unit {

    override suspend fun invoke() {
        fragment.viewModelOf().onPermissionForeverDenied()
    }
}
