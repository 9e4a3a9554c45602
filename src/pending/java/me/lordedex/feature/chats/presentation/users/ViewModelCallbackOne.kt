/*
 * Zero-argument callback that reports a click on the captured popup tab to the fragment's view
 * model, which is read when the callback runs rather than when it is created.
 */
package me.lordedex.feature.chats.presentation.users

import me.lordedex.core.utils.ui.dialog.popup.BaseTabFragment

internal class ViewModelCallbackOne(
    private val fragment: MultipleSelectUsersFragment,
    private val tab: BaseTabFragment,
) : Function0<Unit> {
    override fun invoke() {
        fragment.viewModel.onPopupItemClick(tab)
    }
}
