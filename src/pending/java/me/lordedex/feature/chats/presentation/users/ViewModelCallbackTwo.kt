/*
 * Behaves like ViewModelCallbackOne: when invoked, it reads the fragment's view model and reports
 * a click on the captured popup tab.
 */
package me.lordedex.feature.chats.presentation.users

import me.lordedex.core.utils.ui.dialog.popup.BaseTabFragment

internal class ViewModelCallbackTwo(
    private val fragment: MultipleSelectUsersFragment,
    private val tab: BaseTabFragment,
) : Function0<Unit> {
    override fun invoke() {
        fragment.viewModel.onPopupItemClick(tab)
    }
}
