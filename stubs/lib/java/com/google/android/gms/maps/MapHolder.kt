/*
 * The map of the map fragments' stand-ins (SupportMapFragment, MapFragment): GoogleMap's stand-in on the
 * fragment's view, handed to the fragment's callers once the view exists.
 */
package com.google.android.gms.maps

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

internal class MapHolder {

    private var map: GoogleMap? = null
    private val waiting = ArrayList<OnMapReadyCallback>()

    /** The map's view; the map goes with it when the view leaves the screen for good (its fragment's view destroyed). */
    fun createView(context: Context): View =
        TextView(context).also { view ->
            map = GoogleMap(view)
            waiting.forEach(::getMapAsync)
            waiting.clear()
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(attached: View) = Unit

                override fun onViewDetachedFromWindow(detached: View) {
                    map = null
                }
            })
        }

    /** Called back on the main thread, later, with the map once the view exists. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        val ready = map
        if (ready == null) {
            waiting.add(callback)
            return
        }
        Handler(Looper.getMainLooper()).post { callback.onMapReady(ready) }
    }
}
