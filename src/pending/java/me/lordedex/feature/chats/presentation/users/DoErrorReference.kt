/*
 * Bound callable reference to the view model's doError. It stores the receiver, name and JVM
 * descriptor in FunctionReferenceImpl, and invoking it forwards a possibly null error string.
 */
package me.lordedex.feature.chats.presentation.users

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DoErrorReference(receiver: MultipleSelectUsersViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    MultipleSelectUsersViewModel::class.java,
    "doError",
    "doError(Ljava/lang/String;)V",
    0
), Function1<String?, Unit> {
    override fun invoke(p1: String?) {
        onError(p1)
    }

    /**
     * A null error is passed on unchanged, because doError's signature accepts String?.
     */
    fun onError(error: String?) {
        (this.receiver as MultipleSelectUsersViewModel).doError(error)
    }
}
