/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps): the served map draws through Google Play
 * services, which this host does not have. This plain map keeps its camera and markers and shows them as
 * text on its view; a camera move tells the camera listeners at once, as a map does once the camera has
 * stopped, and a snapshot is a picture of the map's view.
 */
package com.google.android.gms.maps

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor(private val view: TextView) {

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition)
    }

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    fun interface SnapshotReadyCallback {
        fun onSnapshotReady(snapshot: Bitmap?)
    }

    var cameraPosition: CameraPosition = CameraPosition.fromLatLngZoom(LatLng(0.0, 0.0), MIN_ZOOM)
        private set
    val maxZoomLevel: Float = MAX_ZOOM
    var isMyLocationEnabled: Boolean = false
    val uiSettings = UiSettings()
    private val markers = ArrayList<Marker>()
    private var idleListener: OnCameraIdleListener? = null
    private var changeListener: OnCameraChangeListener? = null

    init {
        show()
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        idleListener = listener
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        changeListener = listener
    }

    /** A click on the map's view is a click on the camera's target. */
    fun setOnMapClickListener(listener: OnMapClickListener?) {
        view.setOnClickListener(listener?.let { View.OnClickListener { _ -> it.onMapClick(cameraPosition.target) } })
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.move(cameraPosition)
        show()
        changeListener?.onCameraChange(cameraPosition)
        idleListener?.onCameraIdle()
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions): Marker = Marker(options.position) { markers.remove(it); show() }.also {
        markers.add(it)
        show()
    }

    fun clear() {
        markers.clear()
        show()
    }

    /** The map's view as a picture, handed over once the view has been drawn. */
    fun snapshot(callback: SnapshotReadyCallback) {
        view.post {
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            callback.onSnapshotReady(bitmap)
        }
    }

    private fun show() {
        view.text = (listOf(cameraPosition.target) + markers.map { it.position }).joinToString("\n") { "${it.latitude}, ${it.longitude}" }
    }

    private companion object {
        const val MIN_ZOOM = 2f
        const val MAX_ZOOM = 21f
    }
}
