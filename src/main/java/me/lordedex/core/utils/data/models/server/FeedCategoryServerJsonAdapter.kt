/*
 * Converts FeedCategoryServer to and from a JSON object with the keys fileId, channelsCount,
 * subcategories, name and id. fromJson walks the object once, matching each key against a fixed
 * option table and storing its value in a nullable local. It builds the instance only after the
 * object is closed. String, Long and list values go through adapters taken from the Moshi passed
 * to the constructor. toJson writes the same five keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util

class FeedCategoryServerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeedCategoryServer>() {

    /**
     * The order here fixes the indexes that selectName returns, from fileId at 0 to id at 4, so
     * any reordering must be matched in the when branches of fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fileId",
            "channelsCount",
            "subcategories",
            "name",
            "id")

    /**
     * Shared by fileId and name, since both are plain strings.
     */
    private val stringAdapter: JsonAdapter<kotlin.String> = moshi.adapter(kotlin.String::class.java,
            emptySet(), "fileId")

    /**
     * Shared by channelsCount and id.
     */
    private val longAdapter: JsonAdapter<kotlin.Long> = moshi.adapter(kotlin.Long::class.java,
            emptySet(), "channelsCount")

    private val listOfFeedSubcategoryServerAdapter:
            JsonAdapter<kotlin.collections.List<FeedSubcategoryServer>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    FeedSubcategoryServer::class.java), emptySet(), "subcategoryServers")

    /**
     * A capacity of 40 is exactly the length of the text GeneratedJsonAdapter(FeedCategoryServer).
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("FeedCategoryServer").append(')')
    }

    override fun fromJson(reader: JsonReader): FeedCategoryServer {
        var fileId: kotlin.String? = null
        var channelsCount: kotlin.Long? = null
        var subcategoryServers: kotlin.collections.List<FeedSubcategoryServer>? = null
        var name: kotlin.String? = null
        var id: kotlin.Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key returns -1 and is skipped along with its value. A key that repeats is
            // read again, and the later value replaces the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here at once, and the error names the Kotlin
                    // property first and then the JSON key.
                    fileId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileId", "fileId", reader)
                }
                1 -> {
                    channelsCount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelsCount", "channelsCount", reader)
                }
                2 -> {
                    // The JSON key subcategories fills the property subcategoryServers, which is
                    // why the two names in this error differ.
                    subcategoryServers = listOfFeedSubcategoryServerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subcategoryServers", "subcategories", reader)
                }
                3 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                4 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
            }
        }
        reader.endObject()
        // A key that never appears leaves its local null, so a missing field throws only here,
        // after the whole object has been consumed; for example, input with no id key throws
        // missingProperty for id.
        return FeedCategoryServer(
                fileId = fileId ?: throw Util.missingProperty("fileId", "fileId", reader),
                channelsCount = channelsCount ?: throw Util.missingProperty("channelsCount", "channelsCount", reader),
                subcategoryServers = subcategoryServers ?: throw Util.missingProperty("subcategoryServers", "subcategories", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, server: FeedCategoryServer?) {
        // The signature allows null, so the non-null rule is enforced by hand here; a caller that
        // needs JSON null output must wrap the adapter with nullSafe().
        if (server == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fileId")
        stringAdapter.toJson(writer, server.fileId)
        writer.name("channelsCount")
        longAdapter.toJson(writer, server.channelsCount)
        writer.name("subcategories")
        listOfFeedSubcategoryServerAdapter.toJson(writer, server.subcategoryServers)
        writer.name("name")
        stringAdapter.toJson(writer, server.name)
        writer.name("id")
        longAdapter.toJson(writer, server.id)
        writer.endObject()
    }
}
