package recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * Told when the adapter it is registered on turns empty or stops being empty.
 */
abstract class EmptyListObserver : RecyclerView.AdapterDataObserver() {

    /** Set on registering; a new adapter's first answer is reported, whatever the last one's was. */
    internal var adapter: RecyclerView.Adapter<*>? = null
        set(value) { field = value; empty = null }
    private var empty: Boolean? = null

    abstract fun onEmptyStateChanged(isEmpty: Boolean)

    /** Whether the observed adapter has no rows now. */
    val isListEmpty: Boolean get() = (adapter?.itemCount ?: 0) == 0

    override fun onChanged() = check()

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = check()

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = check()

    private fun check() {
        val isEmpty = (adapter?.itemCount ?: 0) == 0
        if (isEmpty != empty) {
            empty = isEmpty
            onEmptyStateChanged(isEmpty)
        }
    }
}

fun RecyclerView.Adapter<*>.registerEmptyListObserver(observer: EmptyListObserver) {
    observer.adapter = this
    registerAdapterDataObserver(observer)
}
