package me.lordedex.core_utils.arch

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

// Emits the latest pair of values whenever either source changes
class DoubleTrigger<A, B>(a: LiveData<A>, b: LiveData<B>) : MediatorLiveData<Pair<A?, B?>>() {
    /**
     * The other source is read as its current value, which is null until it first emits.
     */
    init {
        addSource(a) { value = it to b.value }
        addSource(b) { value = a.value to it }
    }
}
