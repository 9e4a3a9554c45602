/*
 * Bound reference that forwards a list of strings to the fragment's
 * processNumberConfirmationEvent. The descriptor names only java/util/List because generic type
 * arguments are erased on the JVM.
 */
package me.lordedex.feature.chats.presentation.users

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ProcessNumberConfirmationReference(receiver: MultipleSelectUsersFragment) : FunctionReferenceImpl(
    1,
    receiver,
    MultipleSelectUsersFragment::class.java,
    "processNumberConfirmationEvent",
    "processNumberConfirmationEvent(Ljava/util/List;)V",
    0
), Function1<List<String>, Unit> {
    override fun invoke(p1: List<String>) {
        onNumberConfirmation(p1)
    }

    /**
     * Casts the stored receiver to the fragment and hands the list over as is.
     */
    fun onNumberConfirmation(p0: List<String>) {
        (this.receiver as MultipleSelectUsersFragment).processNumberConfirmationEvent(p0)
    }
}
