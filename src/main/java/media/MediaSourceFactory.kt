package media

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import logging.Logger
import me.lordedex.core.utils.data.models.ui.AudioMetadata
import javax.inject.Inject

/**
 * Media sources of a chat's videos: a downloaded file from its local uri, else the file server's
 * link, which the player streams; the tags of its audio files.
 */
class MediaSourceFactory @Inject constructor(@ApplicationContext private val context: Context) {

    private val dataSourceFactory by lazy { DefaultDataSourceFactory(context, USER_AGENT, null) }

    fun createFromLocalUri(uri: Uri): MediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)

    /**
     * A link of the file server, streamed by the player.
     */
    fun createFromRemoteUri(uri: Uri, cookie: String, chatWith: String): MediaSource {
        Logger.debug("-> remote media of chat $chatWith: $uri")
        val httpFactory = DefaultHttpDataSourceFactory(USER_AGENT).apply { defaultRequestProperties.set("Cookie", cookie) }
        return ExtractorMediaSource.Factory(httpFactory).createMediaSource(uri)
    }

    /** The tags of an audio file: its title, artist, album and cover. */
    fun getAudioMetadata(path: String): AudioMetadata {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            return AudioMetadata(
                name = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                singer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                avatar = retriever.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) },
            )
        } finally {
            retriever.release()
        }
    }

    private companion object {
        const val USER_AGENT = "Lordedex"
    }
}
