/*
 * Bound reference that forwards PopupData to the fragment's processPopupEvent.
 * FunctionReferenceImpl records arity 1, the receiver, the method name and a JVM descriptor that
 * must match that method.
 */
package me.lordedex.feature.chats.presentation.users

import kotlin.jvm.internal.FunctionReferenceImpl

import me.lordedex.core.utils.ui.dialog.popup.PopupData

internal class ProcessPopupEventReference(receiver: MultipleSelectUsersFragment) : FunctionReferenceImpl(
    1,
    receiver,
    MultipleSelectUsersFragment::class.java,
    "processPopupEvent",
    "processPopupEvent(Lme/lordedex/core/utils/ui/dialog/popup/PopupData;)V",
    0
), Function1<PopupData, Unit> {
    override fun invoke(p1: PopupData) {
        onPopupEvent(p1)
    }

    /**
     * Delegates through the receiver held by the base class, cast to the fragment.
     */
    fun onPopupEvent(p0: PopupData) {
        (this.receiver as MultipleSelectUsersFragment).processPopupEvent(p0)
    }
}
