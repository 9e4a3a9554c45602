/*
 * Bound reference that forwards a crop event string to the fragment's processCropEvent, with the
 * method name and JVM descriptor recorded in FunctionReferenceImpl.
 */
package me.lordedex.feature.chats.presentation.users

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ProcessCropEventReference(receiver: MultipleSelectUsersFragment) : FunctionReferenceImpl(
    1,
    receiver,
    MultipleSelectUsersFragment::class.java,
    "processCropEvent",
    "processCropEvent(Ljava/lang/String;)V",
    0
), Function1<String, Unit> {
    override fun invoke(p1: String) {
        onCropEvent(p1)
    }

    /**
     * Delegates through the receiver stored by the base class, cast to the fragment.
     */
    fun onCropEvent(p0: String) {
        (this.receiver as MultipleSelectUsersFragment).processCropEvent(p0)
    }
}
