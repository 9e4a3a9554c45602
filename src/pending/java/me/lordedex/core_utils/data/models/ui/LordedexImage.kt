/*
 * Turns a chat message into an image source made of an optional base64 preview, local path and
 * remote file ID with cookie, then picks among them to give Glide a model or to load an ImageView.
 * fromMessage fills each of the three sources separately according to the message type.
 * buildGlideSource ranks them local path first, then file ID with cookie, then base64.
 * showChannelImage sizes the view and then loads either the local file, falling back to the remote
 * request when file ID and cookie are both usable, or the remote file directly. A decoded base64
 * bitmap serves as the placeholder whenever it decodes, and the private builders return Outcome
 * values so each load path branches on success or failure.
 */
package me.lordedex.core_utils.data.models.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.signature.ObjectKey

import lib.app.utils.ImageUtils
import lib.app.utils.MediaUtils.applyPlaceholderBackground
import lib.app.utils.MediaUtils.isFileExists
import lib.app.utils.MediaUtils.isLocalPath
import lib.app.utils.MediaUtils.toGlideModel
import lib.app.utils.MediaUtils.toShortString
import lib.app.utils.Outcome
import lib.app.utils.R
import lib.app.utils.getOrThrow

import me.lordedex.core_utils.data.models.db.message.Message
import me.lordedex.core_utils.data.models.db.message.MessageType
import me.lordedex.core_utils.image.ImageLoader
import me.lordedex.core_utils.image.ImageRequest

/**
 * Image source built from a base64 preview, a local file path or a remote file ID.
 */
data class LordedexImage(
    val base64: String? = null,
    val localPath: String? = null,
    val fileID: String?,
    val cookieString: String,
    val isDownloaded: Boolean = false
) {
    companion object {
        /**
         * Example: for a STICKER the base64 comes from the file entity preview, the local path is
         * null and the file ID is the message text if it is non-null; isDownloaded is always left
         * at false.
         */
        fun fromMessage(
            message: Message,
            cookieString: String
        ): LordedexImage {

            q.a.a.i("-> args: message: $message, cookieString blank: ${cookieString.isBlank()}")

            val type = MessageType.fromOrdinal(message.messageEntity.type)

            // base64 preview
            val base64 = when (type) {
                // These types read only the file preview and never msgInfo, so the base64 is null
                // whenever the file entity or its preview is missing.
                MessageType.LOCATION, MessageType.STICKER,
                MessageType.FILE, MessageType.CONTACT1 -> {
                    q.a.a.i("-> msgInfo here not contains base64 data for type: $type")
                    message.fileEntity?.previewBase64
                }

                else -> {
                    q.a.a.i(
                        "-> try get base64 here for type: $type from\n" +
                                "file: ${message.fileEntity} and\nmessage: ${message.messageEntity}"
                    )
                    // falls back to msgInfo, which may hold base64 data
                    if (message.fileEntity?.previewBase64 != null) {
                        message.fileEntity?.previewBase64
                    } else {
                        // Any other type without a file preview takes msgInfo unchanged, so
                        // whatever string it holds becomes the base64 field.
                        message.messageEntity.msgInfo
                    }
                }
            }

            // local path
            val localPath = when (type) {
                // Only LOCATION and IMAGE get a local path, and every other type leaves it null.
                MessageType.LOCATION, MessageType.IMAGE -> message.fileEntity?.fileLocalPath
                else -> {
                    q.a.a.i("-> implement here local path for type: $type")
                    null
                }
            }

            // file ID
            val fileId: String? = when (type) {
                MessageType.STICKER -> {
                    q.a.a.i(
                        "-> try get fileID here for type: $type from\n" +
                                "message: ${message.messageEntity}\nand file: ${message.fileEntity}"
                    )
                    // An empty message text is non-null and is kept, so the file entity ID is used
                    // only when the text is null.
                    message.messageEntity.messageText ?: message.fileEntity?.fileId
                }

                // These types get no file ID, and VIDEO, VOICE and FILE also get no local path
                // here, so the base64 preview is their only source.
                MessageType.VIDEO, MessageType.VOICE, MessageType.FILE -> {
                    q.a.a.i("-> fileID here not contains image data for type: $type")
                    null
                }

                else -> {
                    q.a.a.i(
                        "-> try get fileID here for type: $type\n" +
                                "from file: ${message.fileEntity}"
                    )
                    message.fileEntity?.fileId
                }
            }

            return LordedexImage(base64, localPath, fileId, cookieString)
        }
    }

    /**
     * Non-null pair that is built only after buildFileIdCookie has checked that both values are
     * non-blank.
     */
    private data class FileIdCookie(
        val fileId: String,
        val cookie: String
    )

    /**
     * Returns a Glide model representing the image source.
     *
     * @return base64/fileId/local path image source or `null` if all sources are invalid.
     */
    fun buildGlideSource(): Any? {
        /**
         * Order decides the result. A local path wins even when a file ID exists, and a non-blank
         * file ID with a blank cookie returns null without trying base64. Example: fileID "abc",
         * cookie "", base64 present gives null.
         */
        return when {
            localPath.isLocalPath() -> {
                q.a.a.i("-> return case for local path: $localPath")
                localPath
            }

            !fileID.isNullOrBlank() -> {
                if (cookieString.isBlank()) {
                    q.a.a.i("-> fileID is OK: $fileID but cookie is null/blank")
                    null
                } else resolveFileSource(fileID, cookieString)
            }

            !base64.isNullOrBlank() -> {
                q.a.a.i("-> return case for base64: $base64")
                base64.toGlideModel()
            }

            else -> {
                q.a.a.i(
                    "-> failed to build glide source from: " +
                            "localPath: $localPath, fileID: $fileID, " +
                            "cookieString blank: ${cookieString.isBlank()}"
                )
                null
            }
        }
    }

    /**
     * Checks whether any valid image data is available.
     *
     * @return `true` if there is at least one valid source (base64, fileId+cookie, or local path).
     */
    fun isImagePossible(): Boolean {
        // Uses isNullOrEmpty and isNotEmpty, so whitespace-only values count here even though
        // buildGlideSource rejects them. For example, a fileID of " " with cookie "x" is true
        // here, while buildGlideSource skips the file ID case. A local path must also be an image
        // file.
        val hasBase64 = !base64.isNullOrEmpty()
        val hasLocalFile = localPath.isLocalPath() && ImageUtils.isImageFile(localPath)
        val hasFileIdAndCookie = fileID?.isNotEmpty() == true && cookieString.isNotEmpty()

        return hasBase64 || hasLocalFile || hasFileIdAndCookie
    }

    /**
     * Loads the image into the provided ImageView with optional height constraint.
     *
     * @param imageView The ImageView to load the image into.
     * @param height Desired height in pixels for resizing. If `<= 0`, no resize is applied.
     */
    fun showChannelImage(
        imageView: ImageView,
        height: Int
    ) {
        imageView.applyViewHeight(height)

        // The branch depends on whether the file exists on disk, not on isDownloaded.
        if (localPath.isFileExists(false)) {

            // state: local file exists, else -> fileID
            loadWithBase64Fallback(imageView, height)
        } else {
            loadFromFileId(imageView, height)
        }
    }

    /**
     * Resolves fileID source with priority to server link.
     *
     * @return Glide FileID Source (server)
     */
    private fun resolveFileSource(
        fileId: String,
        cookie: String
    ): GlideUrl {
        // The "http" prefix also matches "https" links, which go to buildServerUrl. Anything else
        // is treated as a bare ID.
        return if (fileId.startsWith("http")) {
            q.a.a.i("-> return case for file server link: $fileId")
            ImageUtils.buildServerUrl(fileId, cookie)
        } else {
            q.a.a.i("-> return case for fileID: $fileId")
            ImageUtils.buildFileIdUrl(fileId, cookie)
        }
    }

    /**
     * Applies the specified height to the view layout if valid and different.
     */
    private fun ImageView.applyViewHeight(height: Int) {
        // A height of 0 or less leaves the layout alone. The comparison is against the view's
        // current height, which is 0 before layout, so a positive height is always written then.
        if (height > 0 && this.height != height) {
            layoutParams.height = height
        }
    }

    /**
     * Constructs a valid FileID + cookie pair.
     *
     * @return Result of FileIdCookie or error if invalid.
     */
    private fun buildFileIdCookie(): Outcome<FileIdCookie> {
        // The cookie is checked first, so when both values are missing the failure names the
        // cookie.
        return when {
            cookieString.isBlank() -> {
                Outcome.failure(Exception("cookie is null or empty"))
            }

            fileID.isNullOrBlank() -> {
                Outcome.failure(Exception("file ID is null or empty"))
            }

            else -> {
                Outcome.success(
                    FileIdCookie(
                        fileId = fileID,
                        cookie = cookieString
                    )
                )
            }
        }
    }

    /**
     * Constructs a Base64 decoded bitmap.
     *
     * @return Result of decoded bitmap or error if invalid.
     */
    private fun buildBase64Bitmap(height: Int): Outcome<Bitmap> {
        return when {
            base64.isNullOrBlank() -> {
                Outcome.failure(Exception("base64.isNullOrBlank()"))
            }

            else -> {
                // The target height is passed to the decoder so the bitmap is sized for the view.
                ImageUtils.decodeBase64Bitmap(base64, height)
            }
        }
    }

    /**
     * Loads the image by file ID, with the base64 preview as placeholder when available.
     */
    private fun loadFromFileId(
        view: ImageView,
        height: Int
    ) {
        val fileIdToken = buildFileIdCookie()
        // A failure here means a blank cookie or file ID, so control falls through to the error
        // state below.
        if (fileIdToken.isSuccess()) {
            val fileIdCookie = fileIdToken.getOrNull()
            if (fileIdCookie == null) {
                // getOrNull returns null here only if a success Outcome carries no value, which
                // buildFileIdCookie never creates.
                q.a.a.n("-> failed to build fileId/cookie for: $this - it must not be happened")
                return
            }

            val base64 = buildBase64Bitmap(height)
            val context = view.context

            val blobUrl = buildFileRequest(context, fileIdCookie)
            view.applyPlaceholderBackground(true)

            if (base64.isFailure()) {
                // When the preview fails to decode, the remote image loads with no placeholder.
                blobUrl.into(view)
            } else {
                blobUrl.placeholder(BitmapDrawable(context.resources, base64.getOrThrow()))
                    .into(view)
            }
            return
        }

        // state: total error
        q.a.a.c("-> failed to build fileId/cookie for: $this")
        // Passes false instead of true, and nothing is loaded into the view.
        view.applyPlaceholderBackground(false)
    }

    /**
     * Loads the local file, with the file ID as fallback when available.
     */
    private fun loadWithBase64Fallback(
        view: ImageView,
        height: Int
    ) {
        // Both results are built up front, so the base64 decode runs even when the local file
        // later loads fine.
        val base64Bitmap = buildBase64Bitmap(height)
        val fileIdToken = buildFileIdCookie()

        if (fileIdToken.isSuccess()) {
            loadWithLocalPlaceholder(fileIdToken, base64Bitmap, view)
        } else {
            loadWithoutFileId(base64Bitmap, view)
        }
    }

    private fun loadWithLocalPlaceholder(
        fileIdToken: Outcome<FileIdCookie>,
        base64Bitmap: Outcome<Bitmap>,
        view: ImageView
    ) {
        val context = view.context
        val cookieData = fileIdToken.getOrNull()

        if (cookieData != null) {

            // state: local & local Base64 & file ID
            val localRequest = buildLocalRequest(context)
            val fullHqRequest = buildFileRequest(context, cookieData)

            view.applyPlaceholderBackground(true)

            if (base64Bitmap.isFailure()) {
                // The error request means Glide starts the remote load only if the local file
                // fails to load.
                localRequest.error(fullHqRequest).into(view)
            } else {
                localRequest
                    .placeholder(BitmapDrawable(context.resources, base64Bitmap.getOrNull()))
                    .error(fullHqRequest)
                    .into(view)
            }
        } else {
            // state: total error
            q.a.a.n("-> failed to build fileId/cookie for: $this - it must not be happened")
        }
    }

    private fun loadWithoutFileId(
        base64Bitmap: Outcome<Bitmap>,
        view: ImageView
    ) {
        val context = view.context
        // state: local & local Base64
        val localRequest = buildLocalRequest(context)
        view.applyPlaceholderBackground(true)

        if (base64Bitmap.isFailure()) {
            // With no usable file ID, a failed local load shows the image_error drawable instead.
            localRequest.error(R.drawable.image_error)
                .into(view)
        } else {
            localRequest.placeholder(BitmapDrawable(context.resources, base64Bitmap.getOrThrow()))
                .error(R.drawable.image_error)
                .into(view)
        }
    }

    /**
     * Request for the file ID source.
     */
    private fun buildFileRequest(
        context: Context,
        fileIdToken: FileIdCookie
    ): ImageRequest<Drawable> {

        // The ObjectKey signature adds the file ID to the cache key, and DATA caches the fetched
        // source bytes rather than the transformed result.
        return ImageLoader.with(context)
            .load(
                resolveFileSource(
                    fileIdToken.fileId,
                    fileIdToken.cookie
                )
            )
            .signature(ObjectKey(fileIdToken.fileId))
            .diskCacheStrategy(DiskCacheStrategy.DATA)
    }

    /**
     * Request for the local path.
     */
    private fun buildLocalRequest(context: Context): ImageRequest<Drawable> {
        // Loads localPath as a plain string model and leaves the cache choice to Glide with
        // AUTOMATIC.
        return ImageLoader.with(context)
            .load(localPath)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    }

    /**
     * The cookie value is never printed, only whether it is blank, and base64 is shortened. The
     * messages in this class that interpolate this rely on that.
     */
    override fun toString(): String {
        return "LordedexImage(" +
                "base64=${base64?.toShortString()}, " +
                "localPath=$localPath, " +
                "fileID=$fileID, " +
                "cookieString blank=${cookieString.isBlank()}, " +
                "isDownloaded=$isDownloaded" +
                ")"
    }
}
