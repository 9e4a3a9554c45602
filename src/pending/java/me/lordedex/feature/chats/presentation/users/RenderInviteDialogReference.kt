/*
 * Bound reference that passes a DisplayableUserSearchItem to the fragment's
 * renderInviteWithDialog. The method name recorded in FunctionReferenceImpl is
 * renderInviteWithDialog, not the class name, and the descriptor must match that method's
 * parameter type.
 */
package me.lordedex.feature.chats.presentation.users

import kotlin.jvm.internal.FunctionReferenceImpl

import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem

internal class RenderInviteDialogReference(receiver: MultipleSelectUsersFragment) : FunctionReferenceImpl(
    1,
    receiver,
    MultipleSelectUsersFragment::class.java,
    "renderInviteWithDialog",
    "renderInviteWithDialog(Lme/lordedex/core/utils/data/models/adapter/user_search/DisplayableUserSearchItem;)V",
    0
), Function1<DisplayableUserSearchItem, Unit> {
    override fun invoke(p1: DisplayableUserSearchItem) {
        onRenderInvite(p1)
    }

    /**
     * Casts the stored receiver to the fragment and forwards the selected search item.
     */
    fun onRenderInvite(p0: DisplayableUserSearchItem) {
        (this.receiver as MultipleSelectUsersFragment).renderInviteWithDialog(p0)
    }
}
