package listeners

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * A Glide listener set up with lambdas; neither handles the event, so Glide still sets the
 * image or the error drawable itself.
 */
class SimpleRequestListener<T> : RequestListener<T> {

    private var resourceReady: (T) -> Unit = {}
    private var loadFailed: (GlideException?) -> Unit = {}

    fun onResourceReady(action: (T) -> Unit) {
        resourceReady = action
    }

    fun onLoadFailed(action: (GlideException?) -> Unit) {
        loadFailed = action
    }

    override fun onResourceReady(resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        resourceReady(resource)
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
        loadFailed(e)
        return false
    }
}
