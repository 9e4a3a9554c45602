/*
 * MediatorLiveData that combines three sources into a Triple, pairing each new value with the
 * current values of the other two; those stay null until their source has a value. Sources are
 * observed only while the mediator itself has active observers.
 */
package me.lordedex.core_utils.arch

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

// Emits the latest triple of values whenever any source changes
class TripleLiveData<A, B, C>(
    first: LiveData<A>,
    second: LiveData<B>,
    third: LiveData<C>,
) : MediatorLiveData<Triple<A?, B?, C?>>() {
    init {
        addSource(first) { value = Triple(it, second.value, third.value) }
        addSource(second) { value = Triple(first.value, it, third.value) }
        addSource(third) { value = Triple(first.value, second.value, it) }
    }
}
