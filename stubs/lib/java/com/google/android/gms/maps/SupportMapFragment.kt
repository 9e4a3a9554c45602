/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps): the served fragment's map needs
 * Google Play services, which this host does not have. This one's view is GoogleMap's stand-in, a plain
 * map written as text, handed to its callers once the view exists.
 */
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {

    private var map: GoogleMap? = null
    private val waiting = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).also { view ->
            map = GoogleMap(view)
            waiting.forEach(::getMapAsync)
            waiting.clear()
        }

    override fun onDestroyView() {
        super.onDestroyView()
        map = null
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
