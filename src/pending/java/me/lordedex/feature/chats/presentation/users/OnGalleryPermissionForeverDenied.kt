/*
 * Suspending callback that, like the camera case, calls onPermissionForeverDenied on the view
 * model from the fragment's viewModelOf.
 */
package me.lordedex.feature.chats.presentation.users

class OnGalleryPermissionForeverDenied(
    private val fragment: MultipleSelectUsersFragment
) : suspend () -> Unit {

    override suspend fun invoke() {
        fragment.viewModelOf().onPermissionForeverDenied()
    }
}
