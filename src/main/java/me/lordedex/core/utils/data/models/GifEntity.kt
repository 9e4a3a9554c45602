/*
 * Models one GIF attached to a message and converts it to and from an Android Parcel and the JSON
 * carried in a server message. writeToParcel and CREATOR.createFromParcel must handle the fields
 * in the same order, and each nullable number is preceded by a 0/1 presence flag. JSON parsing
 * first tries the shape with id, url, preview and dims. On any exception it retries the same
 * string with the shape that has lordedexFileId and dims, building the url from the file id and
 * taking the preview from the message info. Both paths return null instead of throwing.
 */
package me.lordedex.core.utils.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import logging.Logger
import me.lordedex.core.utils.data.models.server.ServerMessage
import media.MediaUrlUtils

/**
 * msgId is a var, so it can be reassigned after construction. Both JSON paths leave next, created
 * and size at their defaults.
 */
data class GifEntity(

    val id: String,

    var msgId: String = "",

    val next: String? = null,

    val created: Double? = null,

    val preview: String,

    val url: String,

    val width: Int,

    val height: Int,

    val size: Int? = null,

) : Parcelable {

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(msgId)
        out.writeString(next)
        // A nullable Double cannot be written directly, so a flag comes first: 0 means null and
        // nothing follows, 1 means a double follows. For example, created=12.5 writes 1 and then
        // 12.5.
        created.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeDouble(it)
            }
        }
        out.writeString(preview)
        out.writeString(url)
        out.writeInt(width)
        out.writeInt(height)
        // Same flag scheme for size: null writes only 0, and size=2048 writes 1 and then 2048.
        size.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(it)
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<GifEntity> =
            object : Parcelable.Creator<GifEntity> {

                // Reads in exactly the order writeToParcel writes. id, msgId, preview and url are
                // written from non-null values, so the !! holds for parcels produced by
                // writeToParcel.
                override fun createFromParcel(parcel: Parcel): GifEntity {
                    return GifEntity(
                        id = parcel.readString()!!,
                        msgId = parcel.readString()!!,
                        next = parcel.readString(),
                        created = parcel.readInt().let {
                            // A flag of 0 means nothing else was written for created, so the next
                            // read starts at preview.
                            if (it == 0) null
                            else parcel.readDouble()
                        },
                        preview = parcel.readString()!!,
                        url = parcel.readString()!!,
                        width = parcel.readInt(),
                        height = parcel.readInt(),
                        size = parcel.readInt().let {
                            if (it == 0) null
                            else parcel.readInt()
                        },
                    )
                }

                override fun newArray(size: Int): Array<GifEntity?> {
                    return arrayOfNulls(size)
                }
            }

        //<editor-fold desc="Json Parsing/Mapping">

        private val gifJsonInfoAdapter = Moshi.Builder().build()
            .adapter(GifJsonInfo::class.java)
            .lenient()
        /**
         * Both adapters are built once in the companion and are lenient, so relaxed JSON such as
         * unquoted names is accepted.
         */
        private val gifJsonInfo2Adapter = Moshi.Builder().build()
            .adapter(GifJsonInfo2::class.java)
            .lenient()

        /**
         * Only msg, msgId and msgInfo are used, and msgInfo becomes the preview only when the
         * second JSON shape is needed.
         */
        fun fromServerMessage(serverMessage: ServerMessage): GifEntity? {
            Logger.d("-> before parse GIF json")
            return fromJsonString(
                jsonString = serverMessage.msg,
                msgId = serverMessage.msgId,
                msgInfoPreview = serverMessage.msgInfo,
            )
        }

        fun fromJsonString(
            jsonString: String?,
            msgId: String,
            msgInfoPreview: String? = null
        ): GifEntity? {
            // A null payload returns null at once, without logging or trying the fallback.
            if (jsonString == null) return null

            return try {
                // requireNotNull turns a JSON literal null into an exception, so that input takes
                // the fallback path just like malformed input.
                requireNotNull(gifJsonInfoAdapter.fromJson(jsonString)).also {
                    Logger.d("-> GIF parse success")
                }.run {
                    // Inside run, id, preview and url refer to the parsed GifJsonInfo, with
                    // dims[0] as width and dims[1] as height. For example, dims [480, 270] gives
                    // width 480 and height 270. A dims list with fewer than two items throws an
                    // index exception, which is caught below.
                    GifEntity(
                        id = id,
                        msgId = msgId,
                        preview = preview,
                        url = url,
                        width = this.dims[0],
                        height = this.dims[1],
                    )
                }
            } catch (exception: Exception) {
                // Any failure of the first shape, such as a missing key or a short dims list, is
                // logged, and the same string is retried as the second shape.
                Logger.e(exception, "#PARSE >> #GIF 1 >> msgId=$msgId")
                parseFallbackGif(jsonString, msgId, msgInfoPreview)
            }
        }

        private fun parseFallbackGif(
            jsonString: String?,
            msgId: String,
            msgInfoPreview: String?
        ): GifEntity? {
            if (jsonString == null) return null
            return try {
                requireNotNull(gifJsonInfo2Adapter.fromJson(jsonString))
                    .also { Logger.d("-> GIF parse success") }
                    .run {
                        // The file id serves as the id and is the source of the url through
                        // MediaUrlUtils.url. The preview is an empty string when the message has
                        // no info.
                        GifEntity(
                            id = lordedexFileId,
                            msgId = msgId,
                            preview = msgInfoPreview ?: "",
                            url = MediaUrlUtils.url(lordedexFileId),
                            width = this.dims[0],
                            height = this.dims[1],
                        )
                    }
            } catch (exception: Exception) {
                // When both shapes fail, only this second failure leads to a null result.
                Logger.e(exception, "#PARSE >> #GIF 2 >> msgId=$msgId")
                null
            }
        }

        /**
         * `GifEntity` json structure 1 model
         */
        @JsonClass(generateAdapter = true)
        data class GifJsonInfo(
            val id: String,
            val url: String,
            val preview: String,
            val dims: List<Int>,
        )

        /**
         * `GifEntity` json structure 2 model
         */
        @JsonClass(generateAdapter = true)
        data class GifJsonInfo2(
            val lordedexFileId: String,
            val dims: List<Int>,
        )

        //</editor-fold>
    }
}
