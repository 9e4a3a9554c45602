/*
 * Suspending callback that calls pickImage on the view model that the fragment's viewModelOf
 * returns.
 */
package me.lordedex.feature.chats.presentation.users

class OnGalleryPickAction(
    private val fragment: MultipleSelectUsersFragment
) : suspend () -> Unit {

    override suspend fun invoke() {
        fragment.viewModelOf().pickImage()
    }
}
