/*
 * Stand-in for Google Maps' CameraUpdateFactory and CameraUpdate (play-services-maps), whose served
 * classes need the map of Google Play services: a camera update is the camera position it leads to.
 */
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

class CameraUpdate internal constructor(internal val move: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {

    @JvmStatic
    fun newCameraPosition(position: CameraPosition) = CameraUpdate { position }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition.fromLatLngZoom(latLng, zoom) }
}
