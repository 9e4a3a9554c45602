/*
 * Suspending callback that, like the camera case, calls onPermissionDenied on the view model from
 * the fragment's viewModelOf.
 */
package me.lordedex.feature.chats.presentation.users

class OnGalleryPermissionDenied(
    private val fragment: MultipleSelectUsersFragment
) : suspend () -> Unit {

    override suspend fun invoke() {
        fragment.viewModelOf().onPermissionDenied()
    }
}
