/*
 * Converts between JSON objects and ServerConferenceCall.Member. fromJson matches each name
 * against the prebuilt options, keeps each value in a nullable local, and builds the Member only
 * after the object closes. toJson writes the same three names in a fixed order, so its output can
 * be read back by fromJson.
 */
package me.lordedex.core.utils.data.models.server

// Moshi adapter that reads and writes ServerConferenceCall.Member as a JSON object with userId, id and state.
class ServerConferenceCall_MemberJsonAdapter(
  moshi: com.squareup.moshi.Moshi
) : com.squareup.moshi.JsonAdapter<ServerConferenceCall.Member>() {
  /**
   * The position of each name here is the index selectName returns, which the branches 0, 1 and 2
   * in fromJson rely on, so reordering this list would swap fields.
   */
  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("userId",
      "id",
      "state")

  private val stringAdapter: com.squareup.moshi.JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "userId")

  /**
   * One int adapter serves both id and state.
   */
  private val intAdapter: com.squareup.moshi.JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "id")

  /**
   * 49 is only an initial capacity hint for the builder; the result is always
   * GeneratedJsonAdapter(ServerConferenceCall.Member).
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ServerConferenceCall.Member").append(')') }

  override fun fromJson(reader: com.squareup.moshi.JsonReader): ServerConferenceCall.Member {
    var userId: String? = null
    var id: Int? = null
    var state: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here, not at the end, so null and absent give different
        // errors. A repeated key overwrites the earlier value.
        0 -> userId = stringAdapter.fromJson(reader) ?: throw
            com.squareup.moshi.internal.Util.unexpectedNull("userId", "userId", reader)
        1 -> id = intAdapter.fromJson(reader) ?: throw
            com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
        2 -> state = intAdapter.fromJson(reader) ?: throw
            com.squareup.moshi.internal.Util.unexpectedNull("state", "state", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any of the three fields that never appeared throws missingProperty; there are no defaults.
    return ServerConferenceCall.Member(
        userId = userId ?: throw
            com.squareup.moshi.internal.Util.missingProperty("userId", "userId", reader),
        id = id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
        state = state ?: throw
            com.squareup.moshi.internal.Util.missingProperty("state", "state", reader)
    )
  }

  override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: ServerConferenceCall.Member?) {
    // A null Member throws instead of writing JSON null, unless this adapter is wrapped with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("state")
    intAdapter.toJson(writer, value_.state)
    writer.endObject()
  }
}
