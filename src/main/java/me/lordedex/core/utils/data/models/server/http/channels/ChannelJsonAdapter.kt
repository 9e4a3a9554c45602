/*
 * Converts between JSON objects and Channel values using Moshi's streaming reader and writer. The
 * init block builds the key table and one delegate adapter per field type. fromJson maps each key
 * to an index in that table and decodes it with the matching delegate, while toJson writes all
 * seven keys back in a fixed order. Required fields are checked only after the object ends, so
 * optional fields simply stay null when absent.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.util.Objects

class ChannelJsonAdapter(moshi: Moshi) : JsonAdapter<Channel>() {
    private val nullableStringAdapter: JsonAdapter<String>

    private val nullableBooleanAdapter: JsonAdapter<Boolean>

    private val stringAdapter: JsonAdapter<String>

    private val intAdapter: JsonAdapter<Int>

    /**
     * Key table whose order fixes the indexes handled in fromJson, so reordering these names
     * requires changing the when branches to match.
     */
    private val options: JsonReader.Options

    public override fun toString(): String {
        // Returns GeneratedJsonAdapter(Channel), and 29 is only the builder's starting capacity.
        val value = StringBuilder(29).append("GeneratedJsonAdapter(").append("Channel").append(')').toString()
        var result = value
        return result
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Channel {
        reader.beginObject()
        // Each field starts as null, so a required field that is still null after the loop means
        // its key never appeared.
        var subscribersCount: Int? = null
        var description: String? = null
        var icon: String? = null
        var member: Boolean? = null
        var pid: String? = null
        var subject: String? = null
        var avatarFileId: String? = null
        while (true) {
            if (!reader.hasNext()) {
                reader.endObject()
                // Required fields are checked in the order pid, subject, subscribersCount, so when
                // several are missing only the first of these is reported.
                if (pid == null) {
                    val exception = Util.missingProperty("pid", "pid", reader)
                    throw exception
                } else if (subject == null) {
                    val exception = Util.missingProperty("subject", "subject", reader)
                    throw exception
                } else if (subscribersCount == null) {
                    val exception = Util.missingProperty("subscribersCount", "subscribersCount", reader)
                    throw exception
                } else {
                    val channel = Channel(
                        description, icon, member, pid, subject, subscribersCount, avatarFileId
                    )
                    return channel
                }
            } else {
                // selectName gives the key's position in options, or -1 for a key not in the
                // table. A repeated key overwrites the earlier value.
                when (reader.selectName(options)) {
                    -1 -> {
                        // Unknown keys are dropped together with their values, which keeps the
                        // reader aligned on the next key.
                        reader.skipName()
                        reader.skipValue()
                    }
                    0 -> description = nullableStringAdapter.fromJson(reader)
                    1 -> icon = nullableStringAdapter.fromJson(reader)
                    2 -> member = nullableBooleanAdapter.fromJson(reader)
                    3 -> {
                        // An explicit JSON null for pid fails at once, unlike the optional fields,
                        // which accept null.
                        val pidValue = stringAdapter.fromJson(reader)
                        if (pidValue == null) {
                            val exception = Util.unexpectedNull("pid", "pid", reader)
                            throw exception
                        }
                        pid = pidValue
                    }
                    4 -> {
                        val temp = stringAdapter.fromJson(reader)
                        if (temp == null) {
                            val exception = Util.unexpectedNull("subject", "subject", reader)
                            throw exception
                        }
                        subject = temp
                    }
                    5 -> {
                        val count = intAdapter.fromJson(reader)
                        if (count == null) {
                            val exception = Util.unexpectedNull("subscribersCount", "subscribersCount", reader)
                            throw exception
                        }
                        subscribersCount = count
                    }
                    6 -> avatarFileId = nullableStringAdapter.fromJson(reader)
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, channel: Channel?) {
        // A null Channel throws here with this message instead of being written as JSON null.
        val nonNullChannel = Objects.requireNonNull(channel, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("description")
        nullableStringAdapter.toJson(writer, nonNullChannel!!.description)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, nonNullChannel.icon)
        writer.name("member")
        nullableBooleanAdapter.toJson(writer, nonNullChannel.member)
        writer.name("pid")
        stringAdapter.toJson(writer, nonNullChannel.pid)
        writer.name("subject")
        stringAdapter.toJson(writer, nonNullChannel.subject)
        writer.name("subscribersCount")
        intAdapter.toJson(writer, Integer.valueOf(nonNullChannel.subscribersCount))
        writer.name("avatarFileId")
        nullableStringAdapter.toJson(writer, nonNullChannel.avatarFileId)
        writer.endObject()
    }

    /**
     * Runs when the adapter is built, so the key table and all four delegates are ready before any
     * fromJson or toJson call.
     */
    init {
        var names = JsonReader.Options.of(
            "description",
            "icon",
            "member",
            "pid",
            "subject",
            "subscribersCount",
            "avatarFileId"
        )
        this.options = names
        var adapter = moshi.adapter<String>(String::class.java, emptySet(), "description")
        this.nullableStringAdapter = adapter
        // The boxed Boolean type is requested so that member can hold null.
        var booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaObjectType, emptySet(), "member")
        this.nullableBooleanAdapter = booleanAdapter
        // Uses the same String type as nullableStringAdapter, and required values are enforced by
        // the explicit null checks in fromJson.
        var requiredStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "pid")
        this.stringAdapter = requiredStringAdapter
        var integerAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "subscribersCount")
        this.intAdapter = integerAdapter
    }
}
