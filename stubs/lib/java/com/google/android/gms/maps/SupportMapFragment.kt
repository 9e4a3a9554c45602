/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps): the served fragment's map needs
 * Google Play services, which this host does not have. This one's view is GoogleMap's stand-in, a plain
 * map written as text, handed to its callers once the view exists.
 */
package com.google.android.gms.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {

    private val holder = MapHolder()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        holder.createView(inflater.context)

    fun getMapAsync(callback: OnMapReadyCallback) = holder.getMapAsync(callback)
}
