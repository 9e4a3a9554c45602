/*
 * Bound reference to the fragment's doInvite, typed as a one-argument function over
 * InviteUserData. The arity 1 and the descriptor given to FunctionReferenceImpl must match that
 * method for the reference to describe it correctly.
 */
package me.lordedex.feature.chats.presentation.users

import kotlin.jvm.internal.FunctionReferenceImpl

import me.lordedex.feature.chats.domain.InviteUserData

internal class DoInviteReference(receiver: MultipleSelectUsersFragment) : FunctionReferenceImpl(
    1,
    receiver,
    MultipleSelectUsersFragment::class.java,
    "doInvite",
    "doInvite(Lme/lordedex/feature/chats/domain/InviteUserData;)V",
    0
), Function1<InviteUserData, Unit> {
    override fun invoke(p1: InviteUserData) {
        onInvite(p1)
    }

    /**
     * Reads the receiver held by the base class and casts it back to the fragment before
     * delegating.
     */
    fun onInvite(p0: InviteUserData) {
        (this.receiver as MultipleSelectUsersFragment).doInvite(p0)
    }
}
