package me.lordedex.feature.chats.presentation.users

import kotlin.jvm.internal.FunctionReferenceImpl

import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI

/**
 * Bound reference to processLordedexOutDialogEvent; arity 1 and the LordedexOutPriceUI signature
 * must match the fragment method for this reference to describe it correctly.
 */
internal class ProcessLordedexOutDialogEventReference(receiver: MultipleSelectUsersFragment) : FunctionReferenceImpl(
    1,
    receiver,
    MultipleSelectUsersFragment::class.java,
    "processLordedexOutDialogEvent",
    "processLordedexOutDialogEvent(Lme/lordedex/core/utils/data/models/ui/LordedexOutPriceUI;)V",
    0
), Function1<LordedexOutPriceUI, Unit> {
    override fun invoke(p1: LordedexOutPriceUI) {
        onLordedexOutDialogEvent(p1)
    }

    fun onLordedexOutDialogEvent(p0: LordedexOutPriceUI) {
        (this.receiver as MultipleSelectUsersFragment).processLordedexOutDialogEvent(p0)
    }
}
