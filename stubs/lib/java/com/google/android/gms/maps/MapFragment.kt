/*
 * Stand-in for Google Maps' MapFragment (play-services-maps), the platform fragment's map, as
 * SupportMapFragment's stand-in is the support fragment's: a plain map written as text.
 */
@file:Suppress("DEPRECATION")

package com.google.android.gms.maps

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class MapFragment : Fragment() {

    private val holder = MapHolder()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        holder.createView(inflater.context)

    fun getMapAsync(callback: OnMapReadyCallback) = holder.getMapAsync(callback)
}
