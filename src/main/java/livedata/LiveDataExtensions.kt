package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The read-only side of a view model's LiveData, as its screen observes it. */
fun <T> MutableLiveData<T>.asLiveData(): LiveData<T> = this
