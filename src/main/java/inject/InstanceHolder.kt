package inject

/**
 * An injected instance that is created on its first get() and kept after that.
 */
typealias InstanceHolder<T> = dagger.Lazy<T>
