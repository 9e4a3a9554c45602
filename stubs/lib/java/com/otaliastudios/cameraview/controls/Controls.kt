package com.otaliastudios.cameraview.controls

/* Stand-in for CameraView's controls (com.otaliastudios:cameraview), see CameraView.kt. */

/** Which camera: the back or the front one. */
enum class Facing { BACK, FRONT }

/** What the camera takes: pictures or videos. */
enum class Mode { PICTURE, VIDEO }
