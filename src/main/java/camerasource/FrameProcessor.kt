package camerasource

import java.nio.ByteBuffer

/**
 * Reads what the camera sees, frame by frame: the frame's luminance plane, width x height bytes.
 */
interface FrameProcessor {

    fun process(data: ByteBuffer, width: Int, height: Int)

    fun stop()
}
