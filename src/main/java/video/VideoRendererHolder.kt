package video

import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV

/**
 * The views the call's video is drawn on, by stream ("0" is the remote party's).
 */
class VideoRendererHolder private constructor() {

    private val renderers = HashMap<String, NativeGL20RendererYUV>()

    fun getmRenderers(): MutableMap<String, NativeGL20RendererYUV> = renderers

    companion object {
        private val instance = VideoRendererHolder()

        @JvmStatic
        fun getInstance(): VideoRendererHolder = instance
    }
}
