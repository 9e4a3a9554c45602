/*
 * Stand-in for Google Maps' BitmapDescriptorFactory and BitmapDescriptor (play-services-maps), whose served
 * classes need the map of Google Play services: a marker's picture, a bitmap or a drawable resource.
 */
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val picture: Any)

object BitmapDescriptorFactory {

    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)

    @JvmStatic
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}
