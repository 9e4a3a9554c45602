package com.otaliastudios.cameraview.size

/* Stand-in for CameraView's sizes (com.otaliastudios:cameraview), see CameraView.kt. */

/** A width and height in pixels, ordered by area. */
data class Size(val width: Int, val height: Int) : Comparable<Size> {

    fun flip() = Size(height, width)

    override fun compareTo(other: Size) = (width * height).compareTo(other.width * other.height)

    override fun toString() = "${width}x$height"
}

/** Picks the sizes to use out of those the camera offers. */
fun interface SizeSelector {
    fun select(source: List<Size>): List<Size>
}
