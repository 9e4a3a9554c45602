/*
 * Stand-in for Google Maps' UiSettings (play-services-maps), the settings of GoogleMap's stand-in.
 */
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isMyLocationButtonEnabled: Boolean = false
}
