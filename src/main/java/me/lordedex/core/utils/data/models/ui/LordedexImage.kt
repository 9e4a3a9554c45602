/*
 * Describes one image attached to a message and loads it into an ImageView with Glide. The image
 * can come from a file on the device, a file id or file-server link plus cookie, base64 preview
 * bytes, or a GIF url or preview. `fromMessage` fills the fields according to the message type.
 * `showChannelImage` picks a loading path depending on whether the local file exists, and uses the
 * decoded base64 preview as a placeholder when it can be decoded. `buildGlideSource` returns one
 * Glide model for callers that do their own loading.
 */
package me.lordedex.core.utils.data.models.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import extensions.decodeBase64
import extensions.isExistingFile
import utils.setVisible
import extensions.toLogString
import listeners.SimpleRequestListener
import me.lordedex.core.utils.image.AvatarUrlBuilder
import logging.Logger
import me.lordedex.core.R
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageType

/**
 * `gifPreview` is the only `var`. Equality and copying use all seven constructor fields, but
 * `toString` is overridden below.
 */
data class LordedexImage(
    val base64: String? = null,
    val localPath: String? = null,
    val fileId: String?,
    val cookieString: String,
    val isDownloaded: Boolean = false,
    val gifUrl: String? = null,
    var gifPreview: String? = null
) {

    /**
     * Fails when base64 is blank, cannot be decoded, or its bytes do not form a bitmap. Callers
     * use the result only for an optional placeholder, so a failure just means no placeholder is
     * shown.
     */
    private fun decodeBitmap(): Result<Bitmap> {
        val b64 = base64
        if (b64.isNullOrBlank()) {
            return Result.failure(Exception("base64.isNullOrBlank()"))
        }

        val imgData = b64.decodeBase64() ?: return Result.failure(Exception("base64.isNullOrBlank()"))

        val bitmap = AvatarUrlBuilder.bitmapFromBytes(imgData)

        return if (bitmap == null) {
            Result.failure(Exception("getBitmapFromBase64.isNullOrBlank()"))
        } else {
            Result.success(bitmap)
        }
    }

    /**
     * Both values must be non-blank. The cookie is checked first, so when both are blank the
     * failure reports the cookie.
     */
    private fun buildFileIdCookie(): Result<FileIdCookie> {

        if (cookieString.isBlank()) return Result.failure(Exception("cookie is null or empty"))

        val fId = fileId
        if (fId.isNullOrBlank()) return Result.failure(Exception("file Id is null or empty"))

        return Result.success(
            FileIdCookie(
                fId,
                cookieString
            )
        )
    }

    /**
     * Keying the cache on the file id makes the same id reuse the cached entry even if the built
     * URL changes. DATA keeps the original fetched bytes on disk.
     */
    private fun Context.glideRequestFromFileId(data: FileIdCookie): RequestBuilder<Drawable> {
        return Glide.with(this)
            .load(buildFileSource(data.fileId, data.cookie))
            .signature(ObjectKey(data.fileId))
            .diskCacheStrategy(DiskCacheStrategy.DATA)
    }

    private fun Context.glideRequestFromLocalPath(): RequestBuilder<Drawable> {
        return Glide.with(this)
            .load(localPath)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    }

    // Full file server links and bare file ids are turned into different URLs.
    private fun buildFileSource(fileId: String, cookie: String): GlideUrl {
        return if (fileId.startsWith("http")) {
            Logger.info("-> return case for file server link: ${fileId}")
            AvatarUrlBuilder.buildFileServerUrl(fileId, cookie)
        } else {
            Logger.info("-> return case for fileId: ${fileId}")
            AvatarUrlBuilder.buildFileIdUrl(fileId, cookie)
        }
    }

    private fun ImageView.imageFromFileId(
        hideProgress: () -> Unit,
    ) {
        // Remote-only path: without a file id and cookie the view is hidden; otherwise it loads
        // from the network with the decoded preview as placeholder.
        val fCookieResult = buildFileIdCookie()

        if (fCookieResult.isSuccess) {

            val fCookie = fCookieResult.getOrNull()

            // After `isSuccess`, `getOrNull` returns the non-null `FileIdCookie`, so this branch
            // is only a guard.
            if (fCookie == null) {
                Logger.error("-> failed to build fileId/cookie for: ${this@LordedexImage} - it must not be happened")
                return
            }

            val bitmapResult = decodeBitmap()

            val ctx = context

            val request = ctx.glideRequestFromFileId(fCookie)
            // The view is shown before the request starts, so the placeholder is visible while the
            // download runs.
            setVisible(true)

            // The placeholder step is chosen once as a lambda with receiver, so the request chain
            // below is written a single time for both cases.
            val addPlaceholder: RequestBuilder<Drawable>.() -> RequestBuilder<Drawable> =
                if (bitmapResult.isFailure) {
                    { this }
                } else {
                    { placeholder(BitmapDrawable(ctx.resources, bitmapResult.getOrThrow())) }
                }

            // `hideProgress` runs on success and on failure, so the progress indicator does not
            // stay up after either outcome.
            request.addPlaceholder()
                .listener(
                    SimpleRequestListener<Drawable>().apply {
                        onResourceReady { hideProgress() }
                        onLoadFailed { hideProgress() }
                    }
                )
                .into(this)

        } else {
            Logger.warn("-> failed to build fileId/cookie for: ${this@LordedexImage}")
            // On this branch `hideProgress` is not called; only the view's visibility changes.
            setVisible(false)
        }
    }

    /**
     * Reached only when the local file exists. Whether the remote source can also be used depends
     * only on the file id and cookie check.
     */
    private fun ImageView.loadFromLocalPath(
        hideProgress: () -> Unit
    ) {
        val bitmapResult = decodeBitmap()
        val fileCookieResult = buildFileIdCookie()

        if (fileCookieResult.isSuccess) {
            imageFromLocalPathWithFileIdCookie(fileCookieResult, bitmapResult, hideProgress)
        } else {
            imageFromLocalPathWithoutFileIdCookie(bitmapResult, hideProgress)
        }
    }

    /**
     * The local file is the main request and the remote file-id request is its Glide thumbnail.
     * Glide runs both and shows the thumbnail only if it finishes before the local image.
     */
    private fun ImageView.imageFromLocalPathWithFileIdCookie(
        fileCookieResult: Result<FileIdCookie>,
        bitmapResult: Result<Bitmap>,
        hideProgress: () -> Unit
    ) {
        val ctx = context

        val data = fileCookieResult.getOrNull()

        if (data == null) {
            Logger.error("-> failed to build fileId/cookie for: ${this@LordedexImage} - it must not be happened")
            return
        }

        val requestLocalFile = ctx.glideRequestFromLocalPath()
        val fileIdRequest = ctx.glideRequestFromFileId(data)

        setVisible(true)

        // In the success branch `bitmapResult` holds a bitmap, so `getOrNull` yields non-null
        // here.
        val addPlaceholder: RequestBuilder<Drawable>.() -> RequestBuilder<Drawable> =
            if (bitmapResult.isFailure) {
                {
                    this
                        .thumbnail(fileIdRequest)
                }
            } else {
                {
                    this
                        .placeholder(BitmapDrawable(ctx.resources, bitmapResult.getOrNull()))
                        .thumbnail(fileIdRequest)
                }
            }

        requestLocalFile.addPlaceholder()
            .listener(
                SimpleRequestListener<Drawable>().apply {
                    onResourceReady { hideProgress() }
                    onLoadFailed { hideProgress() }
                }
            )
            .into(this)
    }

    /**
     * Without a file id and cookie there is no remote fallback; if the local load fails, Glide
     * shows `ia_placeholder`, with or without a decoded preview.
     */
    private fun ImageView.imageFromLocalPathWithoutFileIdCookie(
        bitmapResult: Result<Bitmap>,
        hideProgress: () -> Unit
    ) {
        val ctx = context

        val requestLocalFile = ctx.glideRequestFromLocalPath()

        setVisible(true)

        val addPlaceholder: RequestBuilder<Drawable>.() -> RequestBuilder<Drawable> =
            if (bitmapResult.isFailure) {
                {
                    this
                        .error(R.drawable.ia_placeholder)
                }
            } else {
                {
                    this
                        .placeholder(
                            BitmapDrawable(
                                ctx.resources,
                                bitmapResult.getOrThrow()
                            )
                        )
                        .error(R.drawable.ia_placeholder)
                }
            }
        requestLocalFile.addPlaceholder()
            .listener(
                SimpleRequestListener<Drawable>().apply {
                    onResourceReady { hideProgress() }
                    onLoadFailed { hideProgress() }
                }
            )
            .into(this)
    }

    // Picks the first usable source: gif url, gif preview, local file, file id with cookie, then base64 bytes.
    fun buildGlideSource(): Any? {
        // The return type varies: a String for GIFs and local paths, the decoded base64 value, or
        // a GlideUrl. That is why the function returns `Any?`, which is handed to Glide's `load`.
        if (!gifUrl.isNullOrBlank()) {
            return gifUrl
        }

        if (!gifPreview.isNullOrBlank()) {
            return gifPreview
        }

        // Unlike `showChannelImage`, this uses `isExistingFile` with its default argument.
        if (localPath.isExistingFile()) {
            Logger.info("-> return case for local path: $localPath")
            return localPath
        }

        val fId = fileId

        // A blank file id falls back to base64. Null is returned only when neither a file id nor
        // base64 is present.
        if (fId.isNullOrBlank()) {
            val b64 = base64
            if (b64.isNullOrBlank()) {
                Logger.info("-> failed to build glide source from: localPath: $localPath, fileId: $fileId, cookieString: <hidden>")
                return null
            }

            Logger.info("-> return case for base64: $base64")
            return b64.decodeBase64()
        }

        // A file id without a cookie cannot build a URL, so the base64 preview is used, or null
        // when that is blank too.
        if (cookieString.isBlank()) {
            Logger.info("-> fileId is OK: ${fileId} but cookie is null/blank")
            return base64?.takeIf { it.isNotBlank() }?.decodeBase64()
        }

        // Both the id and the cookie are non-blank here, so `buildFileSource` gets valid
        // arguments.
        return buildFileSource(fId, cookieString)
    }

    /**
     * GIF fields are not consulted here. Without an existing local file, everything goes through
     * the file-id path, which hides the view when the id or cookie is missing.
     */
    fun showChannelImage(imageView: ImageView, hideProgress: () -> Unit) {
        val isLocalPath = localPath.isExistingFile(false)

        if (isLocalPath) {
            imageView.loadFromLocalPath(hideProgress)
        } else {
            imageView.imageFromFileId(hideProgress)
        }
    }

    companion object {
        /**
         * Maps each message type to the fields it can supply. For example, a GIF message yields
         * null base64, localPath and fileId, and only its url and preview are set. An IMAGE
         * message gets the file preview or `msgInfo`, the local path and the file id.
         */
        fun fromMessage(message: Message, cookieString: String): LordedexImage {
            Logger.info("-> args: message: $message, cookieString: <hidden>")
            val messageType = MessageType.fromOrdinal(message.messageEntity.type)

            // For CONTACT1, FILE, STICKER and LOCATION only the file preview counts. Other types
            // except GIF fall back to `messageEntity.msgInfo` when the file has no preview.
            val base64: String? = when (messageType) {
                MessageType.CONTACT1, MessageType.FILE, MessageType.STICKER, MessageType.LOCATION -> {
                    Logger.info("-> msgInfo here not contains base64 data for type: $messageType")
                    message.fileEntity?.previewBase64
                }

                MessageType.GIF -> {
                    null
                }

                else -> {
                    Logger.info("-> try get base64 here for type: $messageType from\nfile: ${message.fileEntity} and\nmessage: ${message.messageEntity}")
                    message.fileEntity?.previewBase64
                        ?: message.messageEntity.msgInfo
                }
            }

            // Only LOCATION and IMAGE messages carry a local path, so only they can take the
            // local-file loading path in `showChannelImage`.
            val localPath: String? = when (messageType) {
                MessageType.LOCATION, MessageType.IMAGE -> {
                    message.fileEntity?.fileLocalPath
                }

                MessageType.GIF -> {
                    null
                }

                else -> {
                    Logger.info("-> implement here local path for type: $messageType")
                    null
                }
            }

            // FILE, VIDEO, VOICE and GIF get no file id. STICKER prefers `messageText` over the
            // file's id.
            val fileId: String? = when (messageType) {
                MessageType.FILE, MessageType.VIDEO, MessageType.VOICE -> {
                    Logger.info("-> fileId here not contains image data for type: $messageType")
                    null
                }

                MessageType.STICKER -> {
                    Logger.info("-> try get fileId here for type: $messageType from\nmessage: ${message.messageEntity}\nand file: ${message.fileEntity}")
                    message.messageEntity.messageText ?: message.fileEntity?.fileId
                }

                MessageType.GIF -> {
                    null
                }

                else -> {
                    Logger.info("-> try get fileId here for type: $messageType\nfrom file: ${message.fileEntity}")
                    message.fileEntity?.fileId
                }
            }

            // The GIF entity is read only for GIF messages, so other types never fill `gifUrl` or
            // `gifPreview`.
            val gif = if (messageType == MessageType.GIF) message.gifEntity else null
            val gifUrl: String? = gif?.url
            val gifPreview: String? = gif?.preview

            // `isDownloaded` is left at its default of false.
            return LordedexImage(
                base64 = base64,
                localPath = localPath,
                fileId = fileId,
                cookieString = cookieString,
                gifUrl = gifUrl,
                gifPreview = gifPreview
            )
        }
    }

    /**
     * The cookie is hidden and base64 goes through `toLogString`, which makes this text suitable
     * for the `Logger` calls above. The GIF fields are not included.
     */
    override fun toString(): String {
        return "LordedexImage(base64=${base64?.toLogString()}, localPath=$localPath, fileId=$fileId, cookieString=<hidden>, isDownloaded=$isDownloaded)"
    }
}
