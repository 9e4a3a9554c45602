/*
 * Reads and writes FileEntity as a JSON object with fourteen named fields through Moshi. fromJson
 * walks the object, matching each name against options by index, reading the value with the
 * adapter for its type and clearing that field's bit in a mask. When every field was seen it calls
 * the primary constructor; otherwise it calls the Kotlin default-argument constructor, which is
 * looked up once by reflection and cached. toJson writes all fourteen fields in the same order as
 * options. Required fields reject JSON null with unexpectedNull, while the two path fields and the
 * preview accept it.
 */
package me.lordedex.core.utils.data.models.db.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class FileEntityJsonAdapter(moshi: Moshi) : JsonAdapter<FileEntity>() {
    /**
     * The index of each name is the value selectName returns, so this list must stay in step with
     * the when branches in fromJson and with the bit each branch clears: the name at index i
     * clears bit i.
     */
    private val options: Options = Options.of(
        "fileId", "fileType", "fileName", "fileSize",
        "msgId",
        "ownerFileId", "fileRemotePath", "fileLocalPath", "previewBase64",
        "isDownloaded",
        "chatWith", "msgType", "tsCreation", "canBeRemoved"
    )

    /**
     * Both string adapters come from the same String type, so the difference between required and
     * nullable strings is kept only by fromJson, where required ones throw unexpectedNull on a
     * JSON null.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "fileId")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "fileSize")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "fileRemotePath")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isDownloaded")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "msgType")

    @Volatile
    private var constructorRef: Constructor<FileEntity>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(FileEntity)".toString()

    override fun fromJson(reader: JsonReader): FileEntity {
        var fileId: String? = null
        var fileType: String? = null
        var fileName: String? = null
        // Primitive fields start at placeholder zero or false values; when a field is absent these
        // are passed to the default-argument constructor, which ignores them because that field's
        // bit is still set.
        var fileSize: Long = 0L
        var msgId: String? = null
        var ownerFileId: String? = null
        var fileRemotePath: String? = null
        var fileLocalPath: String? = null
        var previewBase64: String? = null
        var isDownloaded: Boolean = false
        var chatWith: String? = null
        var msgType: Int = 0
        var tsCreation: Long = 0L
        var canBeRemoved: Boolean = false

        // The mask starts with every bit set (-1); bit i still set after the loop means the name
        // at index i of options never appeared, which is exactly the flag the default-argument
        // constructor reads to substitute that parameter's default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matched index in options, or -1 for a name not in the list.
            when (reader.selectName(options)) {
                0 -> {
                    fileId = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull(
                            "fileId",
                            "fileId",
                            reader
                        )

                    // 0xfffffffe is every bit except bit 0, so this clears the fileId flag; each
                    // later branch clears the next bit, up to 0xffffdfff for bit 13
                    // (canBeRemoved).
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    fileType = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull(
                            "fileType",
                            "fileType",
                            reader
                        )

                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    fileName = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull(
                            "fileName",
                            "fileName",
                            reader
                        )

                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    fileSize =
                        longAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "fileSize",
                            "fileSize", reader
                        )

                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    msgId = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("msgId", "msgId", reader)

                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    ownerFileId = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull(
                            "ownerFileId",
                            "ownerFileId",
                            reader
                        )

                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    // A JSON null here is stored and still clears bit 6, so an explicit null
                    // overrides any constructor default, whereas a missing key leaves the default
                    // in place.
                    fileRemotePath = nullableStringAdapter.fromJson(reader)

                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    fileLocalPath = nullableStringAdapter.fromJson(reader)

                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    previewBase64 = nullableStringAdapter.fromJson(reader)

                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    isDownloaded =
                        booleanAdapter.fromJson(
                            reader
                        ) ?: throw unexpectedNull("isDownloaded", "isDownloaded", reader)

                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    chatWith = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull(
                            "chatWith",
                            "chatWith",
                            reader
                        )

                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    msgType = intAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "msgType",
                        "msgType", reader
                    )

                    mask = mask and 0xfffff7ff.toInt()
                }
                12 -> {
                    tsCreation =
                        longAdapter.fromJson(reader) ?: throw unexpectedNull(
                            "tsCreation", "tsCreation", reader
                        )

                    mask = mask and 0xffffefff.toInt()
                }
                13 -> {
                    canBeRemoved = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "canBeRemoved", "canBeRemoved", reader
                    )

                    mask = mask and 0xffffdfff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffc000 is the mask with bits 0 to 13 all cleared, reached only when all fourteen
        // names were read. The required-string casts below then cannot fail, because each of those
        // branches either assigned a non-null value or threw. A repeated key just overwrites the
        // earlier value.
        return if (mask == 0xffffc000.toInt()) {
            FileEntity(
                fileId as String,
                fileType as String,
                fileName as String,
                fileSize,
                msgId as String,
                ownerFileId as String,
                fileRemotePath,
                fileLocalPath,
                previewBase64,
                isDownloaded,
                chatWith as String,
                msgType,
                tsCreation,
                canBeRemoved,
            )
        } else {
            // Example: an object holding only fileId and fileName clears bits 0 and 2, leaving
            // mask 0xfffffffa, so this branch runs and FileEntity's own defaults fill the
            // parameters whose bits are still set. The parameter list mirrors the primary
            // constructor plus the int mask and the DefaultConstructorMarker that Kotlin appends
            // to the synthetic constructor.
            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            val localConstructor: Constructor<FileEntity> =
                this.constructorRef
                    ?: FileEntity::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Long::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // The mask goes in the int slot and null in the marker slot; flagged fields get their
            // defaults whatever placeholder values are passed beside them.
            localConstructor.newInstance(
                fileId,
                fileType,
                fileName,
                fileSize,
                msgId,
                ownerFileId,
                fileRemotePath,
                fileLocalPath,
                previewBase64,
                isDownloaded,
                chatWith,
                msgType,
                tsCreation,
                canBeRemoved,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FileEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        val value = value_
        writer.beginObject()
        // Fields are written in options order, and all fourteen are written on every call; the two
        // path fields and the preview go through nullableStringAdapter so a null value there does
        // not throw.
        writer.name("fileId")
        stringAdapter.toJson(
            writer,
            value.fileId
        )
        writer.name("fileType")
        stringAdapter.toJson(
            writer,
            value.fileType
        )
        writer.name("fileName")
        stringAdapter.toJson(
            writer,
            value.fileName
        )
        writer.name("fileSize")
        longAdapter.toJson(
            writer,
            value.fileSize
        )
        writer.name("msgId")
        stringAdapter.toJson(
            writer,
            value.msgId
        )
        writer.name("ownerFileId")
        stringAdapter.toJson(
            writer,
            value.ownerFileId
        )
        writer.name("fileRemotePath")
        nullableStringAdapter.toJson(
            writer,
            value.fileRemotePath
        )
        writer.name("fileLocalPath")
        nullableStringAdapter.toJson(
            writer,
            value.fileLocalPath
        )
        writer.name("previewBase64")
        nullableStringAdapter.toJson(
            writer,
            value.previewBase64
        )
        writer.name("isDownloaded")
        booleanAdapter.toJson(
            writer,
            value.isDownloaded
        )
        writer.name("chatWith")
        stringAdapter.toJson(
            writer,
            value.chatWith
        )
        writer.name("msgType")
        intAdapter.toJson(
            writer,
            value.msgType
        )
        writer.name("tsCreation")
        longAdapter.toJson(
            writer,
            value.tsCreation
        )
        writer.name("canBeRemoved")
        booleanAdapter.toJson(
            writer,
            value.canBeRemoved
        )
        writer.endObject()
    }
}
