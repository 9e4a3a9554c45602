/*
 * Reads and writes UserProfile as a JSON object with two keys, handing each value to the adapter
 * Moshi supplies for that field's type. Reading accepts the keys in any order, skips unknown keys,
 * and fails if either field is null or absent. Writing emits both keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.hybrid_models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.server.ServerUserProfile
import com.squareup.moshi.internal.Util

internal class UserProfileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserProfile>() {
    /**
     * The index order here sets the numbers selectName returns below: 0 for profileEntity and 1
     * for serverUserProfile.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("profileEntity", "serverUserProfile")

    private val profileEntityAdapter: JsonAdapter<ProfileEntity> =
        moshi.adapter(
            ProfileEntity::class.java, emptySet(), "profileEntity"
        )

    private val serverUserProfileAdapter: JsonAdapter<ServerUserProfile> =
        moshi.adapter(
            ServerUserProfile::class.java, emptySet(), "serverUserProfile"
        )

    override fun toString(): String = "GeneratedJsonAdapter(${"UserProfile"})"

    override fun fromJson(reader: JsonReader): UserProfile {
        reader.beginObject()
        var profileEntity: ProfileEntity? = null
        var serverUserProfile: ServerUserProfile? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // An unknown key is skipped along with its value, so the reader stays aligned
                    // on the next name.
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null fails at once, since the model field is non-null.
                0 -> profileEntity =
                    this.profileEntityAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "profileEntity", "profileEntity", reader
                        )

                1 -> serverUserProfile =
                    this.serverUserProfileAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "serverUserProfile", "serverUserProfile", reader
                        )
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local still null, and that is reported as a missing
        // property rather than as an unexpected null.
        return UserProfile(
            profileEntity = profileEntity ?: throw Util.missingProperty(
                "profileEntity", "profileEntity", reader
            ),
            serverUserProfile = serverUserProfile ?: throw Util.missingProperty(
                "serverUserProfile", "serverUserProfile", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserProfile?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both fields are written every time, so this output reads back through fromJson without a
        // missing-property error.
        writer.beginObject()
        writer.name("profileEntity")
        this.profileEntityAdapter.toJson(writer, value_.profileEntity)
        writer.name("serverUserProfile")
        this.serverUserProfileAdapter.toJson(writer, value_.serverUserProfile)
        writer.endObject()
    }
}
