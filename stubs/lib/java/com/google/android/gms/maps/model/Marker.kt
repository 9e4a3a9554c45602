/*
 * Stand-in for Google Maps' Marker (play-services-maps), a marker on GoogleMap's stand-in.
 */
package com.google.android.gms.maps.model

class Marker internal constructor(val position: LatLng, private val onRemove: (Marker) -> Unit) {

    /** The text map draws no pictures. */
    fun setIcon(descriptor: BitmapDescriptor?) = Unit

    fun remove() = onRemove(this)
}
