/*
 * Holds a message's sender, alias and optional message id, and can parse it from JSON text.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class MessagingBaseModel(
        val msgId: String? = null,
        val from: String?,
        val alias: String?) {

  override fun toString(): String {
    return "MessagingServiceModel(msgId=$msgId, from=$from, alias=$alias)"
  }

  // to object
  companion object {
    /**
     * Builds a new Moshi on every call; returns null for the JSON literal null and throws on
     * malformed input.
     */
    fun toObject(stringValue: String): MessagingBaseModel? {

      val moshi: Moshi = Moshi.Builder().build()
      val jsonModelAdapter = moshi.adapter(MessagingBaseModel::class.java)

      return jsonModelAdapter.fromJson(stringValue)
    }
  }
}
