/*
 * Converts GroupCallMembersMessageInfo to and from a JSON object with Moshi. Reading matches each
 * key against a fixed name table and hands its value to a delegate adapter built once in the
 * constructor. A bit mask records which properties appeared, and it decides between the primary
 * constructor and a cached reflective constructor that fills in defaults for absent keys. Writing
 * emits all five properties in a fixed order through the same delegates.
 */
package me.lordedex.core.utils.data.models.server.engine

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.ArrayList

class GroupCallMembersMessageInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<GroupCallMembersMessageInfo>() {
    /**
     * Cached lazily by fromJson on the first partial object; concurrent first calls may each look
     * it up, and each stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<GroupCallMembersMessageInfo>? = null

    /**
     * selectName returns the index into this list, so the order must match the when branches in
     * fromJson; names not listed yield -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "callId",
        "roomName",
        "videoOn",
        "membersIds",
        "joinedMemberList"
    )

    /**
     * Shared by callId and roomName.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "callId")

    /**
     * Uses the boxed Integer type so a JSON null can map to a null videoOn.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "videoOn")
    private val nullableArrayListOfGroupCallJoinedMemberAdapter: JsonAdapter<ArrayList<GroupCallJoinedMember>?> =
        moshi.adapter(
            Types.newParameterizedType(
                ArrayList::class.java,
                GroupCallJoinedMember::class.java
            ),
            emptySet(),
            "membersIds"
        )
    private val nullableArrayListOfStringAdapter: JsonAdapter<ArrayList<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                ArrayList::class.java,
                String::class.java
            ),
            emptySet(),
            "joinedMemberList"
        )

    override fun toString(): String {
        return "GeneratedJsonAdapter(GroupCallMembersMessageInfo)"
    }

    override fun fromJson(reader: JsonReader): GroupCallMembersMessageInfo {
        var callId: String? = null
        var roomName: String? = null
        var videoOn: Int? = null
        var membersIds: ArrayList<GroupCallJoinedMember>? = null
        var joinedMemberList: ArrayList<String>? = null
        // Each cleared bit marks a property read from JSON; set bits fall back to the constructor defaults
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    callId = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so the property becomes null
                    // rather than its declared default.
                    mask = mask and 1.inv()
                }
                1 -> {
                    roomName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    videoOn = nullableIntAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    membersIds = nullableArrayListOfGroupCallJoinedMemberAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    joinedMemberList = nullableArrayListOfStringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields do not fail the
                    // read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -32 is -1 with the low five bits cleared, meaning every key appeared; the locals then
        // hold all values and no defaults are needed. A repeated key keeps the last value read.
        if (mask == -32) {
            return GroupCallMembersMessageInfo(
                callId = callId,
                roomName = roomName,
                videoOn = videoOn,
                membersIds = membersIds,
                joinedMemberList = joinedMemberList
            )
        }
        // Looks up Kotlin's synthetic defaults constructor: the five properties, then an int mask
        // and a marker parameter.
        val localConstructor: Constructor<GroupCallMembersMessageInfo> = this.constructorRef
            ?: GroupCallMembersMessageInfo::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                ArrayList::class.java,
                ArrayList::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Each set bit in mask tells the constructor to use that property's default. Example: JSON
        // with only callId gives mask -2, so roomName becomes "", videoOn -1 and both lists null.
        return localConstructor.newInstance(
            callId,
            roomName,
            videoOn,
            membersIds,
            joinedMemberList,
            mask,
            null
        )
    }

    /**
     * Null input throws, so nullable values must go through nullSafe(); null properties are
     * written as JSON null and kept or dropped according to the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: GroupCallMembersMessageInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("callId")
        nullableStringAdapter.toJson(writer, value.callId)
        writer.name("roomName")
        nullableStringAdapter.toJson(writer, value.roomName)
        writer.name("videoOn")
        nullableIntAdapter.toJson(writer, value.videoOn)
        writer.name("membersIds")
        nullableArrayListOfGroupCallJoinedMemberAdapter.toJson(writer, value.membersIds)
        writer.name("joinedMemberList")
        nullableArrayListOfStringAdapter.toJson(writer, value.joinedMemberList)
        writer.endObject()
    }
}
