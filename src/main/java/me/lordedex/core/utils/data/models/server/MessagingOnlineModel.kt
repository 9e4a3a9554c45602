/*
 * Carries a sender's alias, status code and last activity value, parses it from JSON, and maps the
 * status code to an enum by position.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class MessagingOnlineModel(
    val from: String?,
    val alias: String?,
    val status: Int? = 0,
    val lastActivity: Long? = 0
) {

  override fun toString(): String {
    return "MessagingOnlineModel(status=$status, lastActivity=$lastActivity, from=$from, alias=$alias)"
  }

  // to object
  companion object {
    fun toObject(stringValue: String): MessagingOnlineModel? {

      val moshi: Moshi = Moshi.Builder().build();
      val jsonModelAdapter = moshi.adapter(MessagingOnlineModel::class.java);

      return jsonModelAdapter.fromJson(stringValue);
    }
  }

  enum class OnlineStatusEnum {
    ONLINE, TAB_FOR_INFO, LAST_VISIT, GROUP, SYSTEM_MESSAGE, FOLLOWERS_COUNT, TYPING, PREV, PERSONAL, KICKED_OR_LEAVED_USER;
  }

  /**
   * The status indexes the ten constants in declaration order, so 0 gives ONLINE; values outside 0
   * to 9 throw, and reordering constants changes the mapping.
   */
  fun getStatusEnumFromOrdinal(status: Int): OnlineStatusEnum {
    return OnlineStatusEnum.values()[status]
  }
}
