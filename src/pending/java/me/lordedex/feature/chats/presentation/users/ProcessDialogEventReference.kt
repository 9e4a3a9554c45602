/*
 * Bound reference that forwards a DialogDataTextWithButtons to the fragment's processDialogEvent.
 * Its arity 1 and JVM descriptor, both passed to FunctionReferenceImpl, must match that method's
 * single parameter.
 */
package me.lordedex.feature.chats.presentation.users

import kotlin.jvm.internal.FunctionReferenceImpl

import me.lordedex.core.utils.ui.dialog.text_with_buttons.DialogDataTextWithButtons

internal class ProcessDialogEventReference(receiver: MultipleSelectUsersFragment) : FunctionReferenceImpl(
    1,
    receiver,
    MultipleSelectUsersFragment::class.java,
    "processDialogEvent",
    "processDialogEvent(Lme/lordedex/core/utils/ui/dialog/text_with_buttons/DialogDataTextWithButtons;)V",
    0
), Function1<DialogDataTextWithButtons, Unit> {
    override fun invoke(p1: DialogDataTextWithButtons) {
        onDialogEvent(p1)
    }

    /**
     * Casts the base class's receiver to the fragment and passes the dialog data through
     * unchanged.
     */
    fun onDialogEvent(p0: DialogDataTextWithButtons) {
        (this.receiver as MultipleSelectUsersFragment).processDialogEvent(p0)
    }
}
