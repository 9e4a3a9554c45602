/*
 * Mute record with nullable fields that toMap flattens into a map of strings.
 */
package me.lordedex.core_utils.data.models.server.http.mutes

data class ServerMuteModel(
    val target: String?,
    val timeCreate: String?,
    val type: String?
){
    fun toMap(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        hashMap["target"] = target ?: ""
        // Unlike target and type, a null timeCreate becomes the text "null", not an empty string.
        hashMap["timeCreate"] = timeCreate.toString()
        hashMap["type"] = type ?: ""
        return hashMap
    }
}
