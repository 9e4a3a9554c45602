/*
 * Suspending callback that calls onPermissionDenied on the view model that the fragment's
 * viewModelOf returns.
 */
package me.lordedex.feature.chats.presentation.users

class OnCameraPermissionDenied(
    private val fragment: MultipleSelectUsersFragment
) : suspend () -> Unit {

    override suspend fun invoke() {
        fragment.viewModelOf().onPermissionDenied()
    }
}
